// Stand-in for JD Kepler (com.kepler.jd): the status of opening a JD page.
package com.kepler.jd.Listener

interface OpenAppAction {
    fun onStatus(status: Int, url: String)
}
