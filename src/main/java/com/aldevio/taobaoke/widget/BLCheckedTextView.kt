/*
 * Renders a checked text view whose background is applied by BackgroundFactory from the XML
 * attributes it was inflated with.
 */
package com.aldevio.taobaoke.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatCheckedTextView
import com.noober.background.BackgroundFactory

class BLCheckedTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatCheckedTextView(context, attrs, defStyleAttr) {

    init {
        // The inflation attributes go to BackgroundFactory, which uses them to set this view's
        // background.
        BackgroundFactory.setViewBackground(context, attrs, this)
    }
}
