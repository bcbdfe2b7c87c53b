// Stand-in for lany Banner's BannerView (com.lany.banner): pages the adapter's images in a ViewPager, shows the
// current item's title and a "current/total" indicator (id numIndicator), and turns the page every few seconds
// while it autoplays.
package com.lany.banner

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

class BannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    private val pager = ViewPager(context)
    private val titleText = TextView(context).apply { setTextColor(Color.WHITE) }
    private var numIndicator = TextView(context).apply {
        id = resources.getIdentifier("numIndicator", "id", context.packageName)
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER
    }
    private var adapter: BannerAdapter<*>? = null
    private var autoPlay = true
    private val turnPage = object : Runnable {
        override fun run() {
            val count = pager.adapter?.count ?: 0
            if (count > 1) pager.currentItem = (pager.currentItem + 1) % count
            postDelayed(this, INTERVAL)
        }
    }

    init {
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(titleText, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.START))
        addView(numIndicator, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.END))
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = showPage(position)
        })
    }

    /** A layout may bring its own indicator under the same id: that one is used instead. */
    override fun onFinishInflate() {
        super.onFinishInflate()
        val own = (0 until childCount).map { getChildAt(it) }
            .firstOrNull { it !== numIndicator && it.id == numIndicator.id && it is TextView } ?: return
        removeView(numIndicator)
        numIndicator = own as TextView
    }

    fun <T> setAdapter(adapter: BannerAdapter<T>) {
        this.adapter = adapter
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = adapter.list.size

            override fun isViewFromObject(view: View, any: Any) = view === any

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val item = adapter.list[position]
                val imageView = ImageView(container.context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
                adapter.bindImage(imageView, item)
                imageView.setOnClickListener { adapter.onItemClicked(position, item) }
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                return imageView
            }

            override fun destroyItem(container: ViewGroup, position: Int, any: Any) = container.removeView(any as View)
        }
        showPage(0)
        restartAutoPlay()
    }

    fun isAutoPlay(autoPlay: Boolean) {
        this.autoPlay = autoPlay
        restartAutoPlay()
    }

    @Suppress("UNCHECKED_CAST")
    private fun showPage(position: Int) {
        val adapter = adapter as BannerAdapter<Any?>? ?: return
        val size = adapter.list.size
        adapter.bindTitle(titleText, adapter.list.getOrNull(position))
        numIndicator.text = if (size > 0) "${position + 1}/$size" else ""
    }

    private fun restartAutoPlay() {
        removeCallbacks(turnPage)
        if (autoPlay) postDelayed(turnPage, INTERVAL)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(turnPage)
        super.onDetachedFromWindow()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        restartAutoPlay()
    }

    companion object {
        private const val INTERVAL = 3000L
    }
}
