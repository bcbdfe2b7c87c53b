/*
 * Shows a centred toast, either with a custom view or with the system text view carrying a
 * message. Calls made on the main thread build and show the toast at once. Calls from other
 * threads are posted to a main-looper Handler, which runs the same steps on the main thread. Both
 * paths hand the finished Toast to ToastCompat.toast.
 */
package com.aldevio.taobaoke.util

import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.Toast
import com.aldevio.taobaoke.application.MyApp
import com.aldevio.taobaoke.widget.ToastCompat
import kotlin.jvm.JvmStatic

/**
 * description: 自定义消息类
 */
object ToastUtils {

    /**
     * Bound to the main looper, so anything posted here runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    private fun toast(view: View?, message: CharSequence, duration: Int) {
        if (Thread.currentThread() == handler.looper.thread) { //判断当前线程是否为主线程
            // Created with empty text, and the message is set only when no custom view is given.
            val result = Toast.makeText(MyApp.instance, "", duration) //拿到Toast对象
            // The toast sits one fifth of the screen height away from the centre.
            result.setGravity(Gravity.CENTER, 0, MyApp.screenHeight / 5) //重新设置Toast居中
            //如果view不为空设置view给Toast，反之用它自带的
            val toastView = view ?: result.view.also { result.setText(message) }
            result.view = toastView
            ToastCompat.toast(result)
        } else {
            // Posting moves the toast work onto the main thread when the caller is on another
            // thread.
            handler.post(object : Runnable {
                override fun run() {
                    val result = Toast.makeText(MyApp.instance, "", duration) //拿到Toast对象
                    result.setGravity(Gravity.CENTER, 0, MyApp.screenHeight / 5) //重新设置Toast居中
                    //如果view不为空设置view给Toast，反之用它自带的
                    val toastView = view ?: result.view.also { result.setText(message) }
                    result.view = toastView
                    ToastCompat.toast(result)
                }
            })
        }
    }

    @JvmStatic
    fun shortToast(view: View?) {
        // With a custom view the message is ignored, which is why an empty string is passed.
        toast(view, "", Toast.LENGTH_SHORT)
    }

    @JvmStatic
    fun longToast(view: View?) {
        toast(view, "", Toast.LENGTH_LONG)
    }

    @JvmStatic
    fun shortToast(message: CharSequence) {
        toast(null, message, Toast.LENGTH_SHORT)
    }

    @JvmStatic
    fun longToast(message: CharSequence) {
        toast(null, message, Toast.LENGTH_LONG)
    }

}
