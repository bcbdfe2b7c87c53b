// Stand-in for Tencent X5's WebResourceError (com.tencent.smtt.export.external.interfaces): why a load failed.
package com.tencent.smtt.export.external.interfaces

interface WebResourceError {
    val errorCode: Int
    val description: CharSequence
}
