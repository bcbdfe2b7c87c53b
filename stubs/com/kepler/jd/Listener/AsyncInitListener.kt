// Stand-in for JD Kepler (com.kepler.jd), the JD shopping SDK: the result of initialising it.
package com.kepler.jd.Listener

interface AsyncInitListener {
    fun onSuccess()

    fun onFailure()
}
