/*
 * Adapter for the share-screen row that holds three toggles (earnings, invite code, link) and
 * forwards each toggle's state to the other share adapters. Taps on the three child views flip the
 * tapped view's selected state, swap its left icon between a normal and a selected drawable, and
 * then pass the new state on. Earnings go to earningsAdapter. Invite code and link go to
 * shareShowTextAdapter, whose setters trigger a full rebind of the share text. Each new view
 * holder starts with all three toggles selected, which matches the text adapter's default of true
 * for both flags.
 */
package com.aldevio.taobaoke.adapter

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.application.MyApp
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.entity.GoodsShareInfoEntity
import com.aldevio.taobaoke.inject.ItemView
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.ui.index.GoodsShareActivity
import com.aldevio.taobaoke.util.ImageUtils
import com.aldevio.taobaoke.widget.ResizeDrawableTextView

@ItemView(R.layout.item_list_goods_share_show_screen)
class GoodsShareShowScreenAdapter(var goodsShareType: GoodsShareActivity.GoodsShareType, var earningsAdapter: GoodsShareEarningsAdapter, var shareShowTextAdapter: GoodsShareShowTextAdapter) :
        BaseAdapter<GoodsShareInfoEntity>() {
    /**
     * Built lazily on first use and then reused for every toggle; the unselected icon is the same
     * for both share types.
     */
    private val drawableLeftNormal by lazy { ImageUtils.getDrawable(MyApp.getInstance(), R.mipmap.ic_goods_share_ali_normal) }
    private val drawableLeftSelected by lazy {
        // Only the selected icon depends on the share type: VipGoodsShare gets the vip icon, and
        // every other type gets the ali icon.
        val resId = if (goodsShareType is GoodsShareActivity.GoodsShareType.VipGoodsShare) R.mipmap.ic_goods_share_vip_selected else R.mipmap.ic_goods_share_ali_selected
        ImageUtils.getDrawable(MyApp.getInstance(), resId)
    }

    init {
        addChildClickViewIds(R.id.showEarnings, R.id.showInviteCode, R.id.showLink)
        setOnItemChildClickListener { _, view, position ->
            if (recyclerView?.findViewHolderForAdapterPosition(position) is RecyclerViewHolder) {
                when (view.id) {
                    R.id.showEarnings -> {
                        (view as TextView).apply {
                            // The state flips before the icon is looked up, so getDrawableLeft
                            // sees the new value: a selected view becomes unselected and shows the
                            // normal icon.
                            isSelected = !isSelected
                            earningsAdapter.visibility(this.isSelected)
                            setCompoundDrawablesWithIntrinsicBounds(getDrawableLeft(this), null, null, null)
                        }
                    }
                    R.id.showInviteCode -> {
                        (view as TextView).apply {
                            isSelected = !isSelected
                            // This setter calls notifyDataSetChanged on the text adapter, so the
                            // share text is rebuilt with or without the invite code line.
                            shareShowTextAdapter.mShowInviteCode = this.isSelected
                            setCompoundDrawablesWithIntrinsicBounds(getDrawableLeft(this), null, null, null)
                        }
                    }
                    R.id.showLink -> {
                        (view as TextView).apply {
                            isSelected = !isSelected
                            shareShowTextAdapter.mShowLink = this.isSelected
                            setCompoundDrawablesWithIntrinsicBounds(getDrawableLeft(this), null, null, null)
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the selected state straight from the view.
     */
    private fun getDrawableLeft(currentView: View): Drawable  = getDrawableLeft(currentView.isSelected)

    /**
     * Public, so callers can pick the icon from a plain flag: true gives the selected icon and
     * false gives the normal one.
     */
    fun getDrawableLeft(selected: Boolean) = if (selected) drawableLeftSelected else drawableLeftNormal

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        return super.onCreateViewHolder(parent, viewType).apply {
            // Holders start selected to match mShowInviteCode and mShowLink, which both default to
            // true.
            containerView.findViewById<ResizeDrawableTextView>(R.id.showEarnings).isSelected = true
            containerView.findViewById<ResizeDrawableTextView>(R.id.showInviteCode).isSelected = true
            containerView.findViewById<ResizeDrawableTextView>(R.id.showLink).isSelected = true

            // All toggles start selected, so each icon follows the state of showEarnings
            containerView.findViewById<ResizeDrawableTextView>(R.id.showEarnings).setCompoundDrawablesWithIntrinsicBounds(getDrawableLeft(containerView.findViewById(R.id.showEarnings)), null, null, null)
            containerView.findViewById<ResizeDrawableTextView>(R.id.showInviteCode).setCompoundDrawablesWithIntrinsicBounds(getDrawableLeft(containerView.findViewById(R.id.showEarnings)), null, null, null)
            containerView.findViewById<ResizeDrawableTextView>(R.id.showLink).setCompoundDrawablesWithIntrinsicBounds(getDrawableLeft(containerView.findViewById(R.id.showEarnings)), null, null, null)

        }
    }
}
