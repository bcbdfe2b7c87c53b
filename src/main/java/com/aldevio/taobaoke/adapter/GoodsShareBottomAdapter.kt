/*
 * Shows the bottom button row of a goods share screen, with one button for copying share text and
 * one for sharing images. The copy button reads the current text from the
 * GoodsShareShowTextAdapter passed in. The share button counts the checked images on the entity,
 * the QR image plus the small images. It invokes the callback only when at least one image is
 * checked and otherwise shows a prompt toast. Because goodsShareType is mutable and read at bind
 * time, changing it takes effect on the next bind.
 */
package com.aldevio.taobaoke.adapter

import android.view.View

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.entity.GoodsShareInfoEntity
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.inject.ItemView
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.ui.index.GoodsShareActivity
import com.aldevio.taobaoke.util.CopyUtil
import kotlinx.android.synthetic.main.item_list_goods_share_bottom_button.*

@ItemView(R.layout.item_list_goods_share_bottom_button)
class GoodsShareBottomAdapter(
        var goodsShareType: GoodsShareActivity.GoodsShareType,
        private val showShowTextAdapter: GoodsShareShowTextAdapter,
        private val callback: () -> Unit
) : BaseAdapter<GoodsShareInfoEntity>() {
    init {
        addChildClickViewIds(R.id.copyWxCopyText, R.id.shareImage)
        setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.copyWxCopyText -> {
                    // shareText is read at click time, so it reflects whatever the text adapter
                    // holds at that moment.
                    CopyUtil.copyText(view, showShowTextAdapter.shareText, true)
                }
                else -> {
                    val entity = data[position]
                    // For example, an unchecked QR image with two checked small images gives 2 and
                    // proceeds, while nothing checked gives 0 and shows the toast.
                    var checkCount = if (entity.qrUrl.checked) 1 else 0
                    entity.smallImages.forEach {
                        if (it.checked) checkCount++
                    }
                    if (checkCount < 1) {
                        toast("请选择分享图片")
                        // Leaves only this lambda invocation, and the listener stays registered
                        // for later taps.
                        return@setOnItemChildClickListener
                    } else {
                        callback.invoke()
                    }
                }
            }
        }
    }

    override fun getItemCount() = if (data.size <= 0) 0 else 1

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: GoodsShareInfoEntity) {
        super.bindData(holder, position, entity)
        // VIP sharing deselects the copy button and hides the normal share button background, and
        // every other share type selects the button and shows the background.
        if (goodsShareType is GoodsShareActivity.GoodsShareType.VipGoodsShare) {
            holder.copyShareText.isSelected = false
            holder.normalShareBtnBg.visibility = View.GONE
        } else {
            holder.copyShareText.isSelected = true
            holder.normalShareBtnBg.visibility = View.VISIBLE
        }
    }
}
