// Stand-in for Tencent X5's WebSettings (com.tencent.smtt.sdk): the settings of the android.webkit view below.
package com.tencent.smtt.sdk

class WebSettings internal constructor(private val settings: android.webkit.WebSettings) {

    enum class PluginState { ON, ON_DEMAND, OFF }

    var javaScriptEnabled: Boolean
        get() = settings.javaScriptEnabled
        set(value) { settings.javaScriptEnabled = value }

    var javaScriptCanOpenWindowsAutomatically: Boolean
        get() = settings.javaScriptCanOpenWindowsAutomatically
        set(value) { settings.javaScriptCanOpenWindowsAutomatically = value }

    var allowContentAccess: Boolean
        get() = settings.allowContentAccess
        set(value) { settings.allowContentAccess = value }

    var builtInZoomControls: Boolean
        get() = settings.builtInZoomControls
        set(value) { settings.builtInZoomControls = value }

    var useWideViewPort: Boolean
        get() = settings.useWideViewPort
        set(value) { settings.useWideViewPort = value }

    var supportMultipleWindows: Boolean
        get() = settings.supportMultipleWindows()
        set(value) = settings.setSupportMultipleWindows(value)

    var domStorageEnabled: Boolean
        get() = settings.domStorageEnabled
        set(value) { settings.domStorageEnabled = value }

    var cacheMode: Int
        get() = settings.cacheMode
        set(value) { settings.cacheMode = value }

    /** android.webkit dropped plugins (API 18), so the state is only kept. */
    var pluginState = PluginState.OFF

    fun setGeolocationEnabled(flag: Boolean) = settings.setGeolocationEnabled(flag)

    /** android.webkit dropped the application cache (API 33): nothing to switch. */
    fun setAppCacheEnabled(flag: Boolean) {
    }

    /** android.webkit dropped the application cache (API 33): nothing to size. */
    fun setAppCacheMaxSize(size: Long) {
    }

    companion object {
        const val LOAD_NO_CACHE = android.webkit.WebSettings.LOAD_NO_CACHE
    }
}
