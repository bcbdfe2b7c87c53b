/*
 * Network API bound to the base address from the "taobaoke.baseUrl" system property, or to the
 * default host when it is unset. Long request bodies are logged in pieces.
 */
package com.aldevio.taobaoke.http

import com.aldevio.taobaoke.ext.log
import com.raltevex.network.NetworkApi

object LifeNetworkApi : NetworkApi(System.getProperty("taobaoke.baseUrl") ?: "https://api.appservice.example/"){
    // logs the request content in chunks of 2000 characters
    override fun logHttpRequestContent(string: String) {
        if (string.isBlank()) return
        var tempString: String = string
        var index = 0
        // For example, 4500 characters are logged as 2000, 2000 and then the last 500, each after
        // a numbered divider. Exactly 4000 characters log their second piece without a divider,
        // because the inner check requires fewer than 2000.
        while (tempString.length > 2000) {
            log("OkHttp", "-----------------request content line:" + (++index) + "-------")
            val requestContentOfLimit = tempString.substring(0, 2000)
            log("OkHttp", requestContentOfLimit)
            tempString = tempString.substring(2000)
            if (tempString.length < 2000) {
                log("OkHttp", "------------------request content line:" + (++index) + " -----")
            }
        }
        log("OkHttp", tempString)
    }
}
