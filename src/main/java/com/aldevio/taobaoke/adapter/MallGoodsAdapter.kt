/*
 * Self-operated goods list built on BaseQuickAdapter, where each row fades from transparent to
 * opaque every time it is attached to the window. The add-to-cart button and the image are
 * registered as child clicks. convert binds nothing, so rows show only their layout's own content.
 */
package com.aldevio.taobaoke.adapter

import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.LinearInterpolator
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.chad.library.adapter.base.BaseQuickAdapter

class MallGoodsAdapter : BaseQuickAdapter<String, RecyclerViewHolder>(R.layout.item_list_mall_self_operation_goods) {
    private val duration = 1000L
    private val interpolator = LinearInterpolator()
    init {
        addChildClickViewIds(R.id.addGoodsCartBtn,R.id.image)
    }
    override fun convert(holder: RecyclerViewHolder, item: String) {
    }

    /**
     * Creates a new animator on each call: a linear alpha fade from 0 to 1 over 1000 ms. this@ is
     * needed because the apply receiver has its own duration and interpolator.
     */
    private fun getEnterAnimation(view: View): ObjectAnimator {
        return ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).apply {
            duration = this@MallGoodsAdapter.duration
            interpolator = this@MallGoodsAdapter.interpolator
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Runs on every attach, including rows scrolled back into view, so those rows fade in
        // again.
        getEnterAnimation(holder.itemView).start()
    }
}
