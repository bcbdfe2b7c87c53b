/*
 * Swaps the private handler inside a Toast's mTN object for a wrapper that catches and drops
 * exceptions thrown while a message is dispatched. The companion reflects both fields once when it
 * loads. toast() does the swap before show(). If any lookup or swap fails, the toast is shown with
 * its original handler.
 */
package com.aldevio.taobaoke.widget

import android.os.Handler
import android.os.Message
import android.widget.Toast
import java.lang.reflect.Field

class ToastCompat {
    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread
     * calling toast().
     */
    private class SafelyHandlerWrapper(private val impl: Handler) : Handler() {

        override fun dispatchMessage(msg: Message) {
            try {
                super.dispatchMessage(msg)
            } catch (e: Exception) {
            }

        }

        override fun handleMessage(msg: Message) {
            //需要委托给原Handler执行
            impl.handleMessage(msg)
        }
    }

    companion object {

        private var sField_TN: Field? = null
        private var sField_TN_Handler: Field? = null

        init {
            try {
                sField_TN = Toast::class.java.getDeclaredField("mTN")
                sField_TN!!.isAccessible = true
                sField_TN_Handler = sField_TN!!.type.getDeclaredField("mHandler")
                sField_TN_Handler!!.isAccessible = true
            } catch (e: Exception) {
            }

        }

        private fun hook(toast: Toast) {
            try {
                val tn = sField_TN!!.get(toast)
                val preHandler = sField_TN_Handler!!.get(tn) as Handler
                sField_TN_Handler!!.set(tn, SafelyHandlerWrapper(preHandler))
            } catch (e: Exception) {
            }

        }

        /**
         * 调用Toast.makeText后通过该方法调用，可隐藏异常信息
         */
        fun toast(toast: Toast) {
            hook(toast)
            toast.show()
        }
    }
}
