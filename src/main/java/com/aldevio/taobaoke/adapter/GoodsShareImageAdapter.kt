/*
 * Shows a goods item's share images as a single card. The first image appears large with its own
 * selection checkbox, and any further images go into a nested two-column grid run by
 * GoodsShareImageItemAdapter. Both adapters use the same GoodsShareShowScreenAdapter for the
 * checked and unchecked icons, and each toggles the checked flag on the CheckStringValue it was
 * given. The card's white rounded background is attached by the vlayout bind listener and removed
 * on unbind. Each time the card is bound, bindData() pushes the images from index 1 onward into
 * the inner adapter.
 */
package com.aldevio.taobaoke.adapter

import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.application.MyApp
import com.aldevio.taobaoke.base.BaseAdapter
import com.alibaba.android.vlayout.DelegateAdapter
import com.aldevio.taobaoke.entity.CheckStringValue
import com.aldevio.taobaoke.inject.ItemView
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.util.DimenUtils
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.BaseLayoutHelper
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.bumptech.glide.Glide

@ItemView(R.layout.item_list_goods_share_image)
class GoodsShareImageAdapter(private val showScreenAdapter: GoodsShareShowScreenAdapter) :
    BaseAdapter<CheckStringValue>() {

    /**
     * A single inner adapter instance is kept for this adapter's lifetime and attached to the
     * nested RecyclerView in onCreateViewHolder.
     */
    private val imageItemAdapter = GoodsShareImageItemAdapter(
        showScreenAdapter
    )

    init {
        // The click swaps the checkbox icon in place instead of rebinding. If the row's view
        // holder is not currently laid out, findViewHolderForAdapterPosition returns null and the
        // flag stays unchanged.
        setOnItemClickListener { adapter, view, position ->
            (recyclerView?.findViewHolderForAdapterPosition(position) as? RecyclerViewHolder)?.run {
                val checkImageView = containerView.findViewById<ImageView>(R.id.checkbox)
                data[position]
                    .apply {
                        checked = !checked
                        checkImageView.setImageDrawable(showScreenAdapter.getDrawableLeft(checked))
                    }
            }
        }
    }

    override fun getItemCount(): Int {
        // Collapses the whole list into at most one row. For example, five images give a count of
        // 1, and the other four are drawn by the inner grid. An empty list shows no card at all.
        return if (data.size < 1) 0 else 1
    }

    override fun onCreateLayoutHelper(): LinearLayoutHelper {
        return LinearLayoutHelper().apply {
            // The outer margins are 13dp on every side except the bottom, which gets 14dp. The
            // padding is 13dp on the left, right and bottom, with none on top.
            val margin = DimenUtils.dip2px(MyApp.getInstance(), 13f)
            setMargin(
                margin, margin, margin, DimenUtils.dip2px(MyApp.getInstance(), 14f)
            )
            setPadding(
                margin, 0, margin, margin
            )
            setLayoutViewBindListener(object : BaseLayoutHelper.LayoutViewBindListener {
                override fun onBind(view: View, helper: BaseLayoutHelper) {
                    val radius =
                        DimenUtils.dip2px(MyApp.getInstance(), 12f).toFloat()
                    // Eight entries are needed because RoundRectShape takes an x and a y radius
                    // for each of the four corners, which gives 12dp rounding on every corner.
                    val radii: FloatArray = FloatArray(8) {
                        radius
                    }
                    view.background = ShapeDrawable(RoundRectShape(radii, null, null)).apply {
                        paint.color = Color.WHITE
                        paint.style = Paint.Style.FILL
                    }
                }
            })
            setLayoutViewUnBindListener(object : BaseLayoutHelper.LayoutViewUnBindListener {
                override fun onUnbind(view: View?, helper: BaseLayoutHelper) {
                    // Removes the background that onBind set, so the layout view no longer carries
                    // this card's shape once it is unbound.
                    view?.background = null
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        return super.onCreateViewHolder(parent, viewType)
            .apply {
                // The nested list gets its own VirtualLayoutManager and a DelegateAdapter wrapping
                // imageItemAdapter. This is set up once per view holder, not on every bind.
                containerView.findViewById<RecyclerView>(R.id.innerRecycler)
                    .apply {
                        val layoutManager = VirtualLayoutManager(context)
                        setLayoutManager(layoutManager)
                        val delegateAdapter = DelegateAdapter(layoutManager)
                        delegateAdapter.addAdapters(listOf(imageItemAdapter))
                        setAdapter(delegateAdapter)
                    }
            }
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, item: CheckStringValue) {
        with(holder) {
            Glide.with(containerView)
                .load(item.value)
                .into(containerView.findViewById<ImageView>(R.id.image))
            containerView.findViewById<ImageView>(R.id.checkbox)
                .setImageDrawable(showScreenAdapter.getDrawableLeft(item.checked))
            // With four images, indices 1 to 3 are handed to the grid, and the first image stays
            // in the large slot above it.
            if (data.size > 1) {
                containerView.findViewById<RecyclerView>(R.id.innerRecycler)
                    .visibility = View.VISIBLE
                imageItemAdapter.refresh(data.subList(1, data.size))
            } else {
                // INVISIBLE rather than GONE keeps the grid's space in the layout when only one
                // image exists.
                containerView.findViewById<RecyclerView>(R.id.innerRecycler)
                    .visibility = View.INVISIBLE
            }
        }
    }

}
