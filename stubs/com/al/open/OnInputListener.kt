// Stand-in for SplitEditTextView (com.al.open): told when every box of the field is filled.
package com.al.open

interface OnInputListener {
    fun onInputFinished(content: String?)
}
