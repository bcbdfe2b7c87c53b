/*
 * Copies text to and reads text from the system clipboard. Each successful copy also stores the
 * text in SavedData.copiedText and can confirm with a toast. The View overload only borrows the
 * view's context.
 */
package com.aldevio.taobaoke.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import com.aldevio.taobaoke.ext.log
import com.aldevio.taobaoke.ext.toast

/**
 * copy剪贴板内容
 */
object CopyUtil {
    @JvmStatic
    fun copyText(context: Context, text: String, showToast: Boolean, label: String = "") {
        //复制
        try {
            // Puts a plain-text clip under the given label, which is empty by default.
            ContextCompat.getSystemService(context, ClipboardManager::class.java)
                    ?.setPrimaryClip(ClipData.newPlainText(label, text))
                    ?: throw Throwable("复制失败")
            val savedData = SavedData.getInstance()
            // Stored only after the clip call returns, so SavedData tracks what this helper last
            // copied.
            savedData.copiedText = text
            if (showToast) toast("复制成功")
        } catch (e: Exception) {
            toast("复制失败")
        }
    }
    @JvmStatic
    fun copyText(view: View, text: String, showToast: Boolean, label: String = "") = copyText(view.context, text, showToast, label)
    @JvmStatic
    fun getCopyText(context: Context): String {
        var text = ""
        try {
            val clipboardManager = ContextCompat.getSystemService(context, ClipboardManager::class.java)
                    ?: throw Throwable("复制失败")
            // Reads only the first item's text; a missing clip or null text gives "".
            text = clipboardManager.primaryClip?.getItemAt(0)?.text?.toString() ?: ""
        } catch (e: Exception) {
            log(e.message ?: "复制失败")
        }
        // Returns "" whenever an exception was caught and logged above.
        return text
    }
}
