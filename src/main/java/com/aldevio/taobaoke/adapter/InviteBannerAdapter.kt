/*
 * Binds invite banner pages: each URL string loads into bannerIv through Glide. The shared
 * qrCodeBitmap loads into every page's QR code view.
 */
package com.aldevio.taobaoke.adapter

import android.graphics.Bitmap
import android.widget.ImageView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.inject.ItemView
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.bumptech.glide.Glide

@ItemView(R.layout.item_list_invite_banner)
class InviteBannerAdapter : BaseAdapter<String>() {
    /**
     * Read on every bind, so a change reaches only pages bound afterwards.
     */
    var qrCodeBitmap: Bitmap? = null

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: String) {
        super.bindData(holder, position, entity)
        Glide.with(holder.itemView).load(entity).placeholder(
            when (position) {
                1 -> R.mipmap.ic_invite_friend_image2
                2 -> R.mipmap.ic_invite_friend_image3
                else -> R.mipmap.ic_invite_friend_image1
            }
        ).into(holder.getView<ImageView>(R.id.bannerIv))
        Glide.with(holder.itemView).load(qrCodeBitmap).into(holder.getView<ImageView>(R.id.ivInviteQRCode))
    }
}
