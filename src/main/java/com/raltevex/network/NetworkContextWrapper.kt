/*
 * Process-wide holder of the application context. attachContext must run before context is read,
 * or lateinit throws.
 */
package com.raltevex.network

import android.content.Context

class NetworkContextWrapper {
    companion object {
        lateinit var context: Context

        fun attachContext(context: Context) {
            // Storing applicationContext rather than the passed context avoids holding an Activity
            // in this static field.
            this.context = context.applicationContext
        }
    }
}
