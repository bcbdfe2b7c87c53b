/*
 * Makes the list measure its full content height by replacing whatever height spec the parent
 * gives with a very large AT_MOST limit.
 */
package com.aldevio.taobaoke.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

class WrapHeightRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RecyclerView(context, attrs, defStyleAttr) {
    companion object{
        /**
         * Integer.MAX_VALUE shr 2 fits in MeasureSpec's 30-bit size field.
         */
        const val SIZE =Integer.MAX_VALUE shr 2
    }
    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(SIZE, MeasureSpec.AT_MOST))
    }
}
