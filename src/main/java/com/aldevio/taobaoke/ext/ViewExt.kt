/*
 * Extension helpers for Android views: click throttling, double-click detection, login-gated
 * clicks, touches on a TextView's compound drawables, replacing one compound drawable, and setting
 * span text. Click state lives in two view tags, a last-click timestamp and a first-tap flag, so
 * each view keeps its own state. Every singleClick and doubleClick listener writes the same
 * lastClickTime tag, so calling more than one of them on one view makes them share one timestamp.
 * Each setter installs a new listener and replaces any earlier one.
 */
package com.aldevio.taobaoke.ext

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.util.CommonUtil
import com.aldevio.taobaoke.util.SavedData
import com.aldevio.taobaoke.widget.TextSpan

/**
 * 双击判断
 * @return 标志
 */
var View.firstClicked: Boolean
    get() {
        // The tag holds a Boolean, read back through toString; a missing tag reads as false.
        return getTag(R.id.idTagDoubleClick)?.toString()?.toBoolean() ?: false
    }
    set(value) {
        setTag(R.id.idTagDoubleClick, value)
    }

var View.lastClickTime: Long
    get() {
        // A missing or non-numeric tag reads as 0, so the first click on a view always passes the
        // interval check.
        return getTag(R.id.idTagSingleClick)?.toString()?.toLongOrNull() ?: 0
    }
    set(value) {
        setTag(R.id.idTagSingleClick, value)
    }

/**
 * 判断是否可以点击
 * @return 受否可以点击
 */
private fun View.canClick(duration: Long = 1000): Boolean {
    // Example: last click at 5000 ms, now 5800 ms, duration 1000, so 800 < 1000 and the click is
    // refused.
    return System.currentTimeMillis() - lastClickTime >= duration
}

fun View.canClick(checkLogin: Boolean): Boolean {
    val result = canClick() &&
            (SavedData.getInstance().hasLoginIn() || !checkLogin)
    // The timestamp is refreshed even when the click is refused, so repeated fast taps keep
    // restarting the window.
    lastClickTime = System.currentTimeMillis()
    return result
}

fun View.singleClick(block: () -> Unit) {
    singleClick(1000, block)
}

@JvmName("singleClickOn")
fun singleClick(view: View, block: () -> Unit) = view.singleClick(block)

fun View.singleClick(checkLogin: Boolean, block: () -> Unit) {
    singleClick(1000, checkLogin, block)
}

/**
 * This overload always routes through CommonUtil.checkLogin, and the timestamp is only set inside
 * its lambda, so it changes only if that lambda runs.
 */
fun View.singleClick(duration: Long, block: () -> Unit) {
    this.setOnClickListener {
        if (canClick(duration))
            CommonUtil.checkLogin {
                block()
                lastClickTime = System.currentTimeMillis()
            }
    }
}

fun View.singleClick(duration: Long, checkLogin: Boolean, block: () -> Unit) {
    this.setOnClickListener {
        if (canClick(duration))
            if (checkLogin)
                CommonUtil.checkLogin {
                    block()
                    lastClickTime = System.currentTimeMillis()
                }
            else {
                block()
                lastClickTime = System.currentTimeMillis()
            }
    }
}

/**
 * 判断是否是双击
 * @param duration 判定时长
 * @return 是否双击
 */
fun View.isDoubleClick(duration: Long): Boolean {
    return System.currentTimeMillis() - lastClickTime <= duration
}

fun View.doubleClick(block: () -> Unit) {
    doubleClick(1000, block)
}

fun View.doubleClick(duration: Long, block: () -> Unit) {
    setOnClickListener {
        // Trace: the first tap sets the flag; a second tap within duration runs block and clears
        // it; a third tap starts over. A second tap after duration just sets the flag again as a
        // new first tap.
        firstClicked = if (firstClicked && isDoubleClick(duration)) {
            block()
            false
        } else
            true
        lastClickTime = System.currentTimeMillis()
    }
}

@SuppressLint("ClickableViewAccessibility")
fun TextView.drawableClick(block: TextView.() -> Boolean) {
    setOnTouchListener { v, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                compoundDrawables[0]?.let {
                    // Only x is tested: the left drawable's hit band runs from paddingLeft to
                    // paddingLeft plus its width. The Boolean returned by block is ignored.
                    if (event.x <= paddingLeft + it.bounds.width() && event.x >= paddingLeft) {
                        block(v as TextView)
                    }
                }
                compoundDrawables[2]?.let {
                    if (event.x >= (v.width - paddingRight - it.bounds.width()) && event.x <= (v.width - paddingRight)) {
                        block(v as TextView)
                    }
                }
            }
        }
        // Returning false leaves the touch to the TextView's normal handling.
        false
    }
}

/**
 * 下标 left 0、top 1、right 2、bottom 3
 */
@SuppressLint("ClickableViewAccessibility")
fun TextView.drawableClickAtPosition(block: TextView.(position: Int) -> Boolean) {
    this.setOnTouchListener { v, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                compoundDrawables[0]?.let {
                    if (event.x <= paddingLeft + it.bounds.width() && event.x >= paddingLeft) {
                        block(v as TextView, 0)
                    }
                }
                compoundDrawables[1]?.let {
                    // Only y is tested for the top drawable, so a tap anywhere across the width
                    // within that band matches.
                    if (event.y <= paddingTop + it.bounds.height() && event.y >= paddingTop) {
                        block(v as TextView, 1)
                    }
                }
                compoundDrawables[2]?.let {
                    if (event.x >= (v.width - paddingRight - it.bounds.width()) && event.x <= (v.width - paddingRight)) {
                        block(v as TextView, 2)
                    }
                }

                compoundDrawables[3]?.let {
                    if (event.y >= (v.height - paddingBottom - it.bounds.height()) && event.y <= (v.height - paddingBottom)) {
                        block(v as TextView, 3)
                    }
                }

            }
        }
        false
    }
}

// 左上右下 0123
fun TextView.updateDrawable(position: Int, drawable: Drawable?) {
    // Positions outside 0 to 3 are silently ignored.
    if (position >= 0 && 4 > position) {
        val drawables = compoundDrawables
        drawables[position] = drawable
        // setCompoundDrawables keeps each drawable's current bounds.
        setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3])
    }
}

// 左上右下 0123
fun TextView.updateDrawableWithIntrinsicBounds(position: Int, drawable: Drawable?) {
    if (position >= 0 && 4 > position) {
        val drawables = compoundDrawables
        drawables[position] = drawable
        // Each drawable's bounds are set to its intrinsic size.
        setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3])
    }
}

fun TextView.setTextSpan(textSpan: TextSpan): TextView {
    // Returning the view allows call chaining.
    text = textSpan
    return this
}
