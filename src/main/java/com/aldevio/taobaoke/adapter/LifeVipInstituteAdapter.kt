/*
 * Lays out VipFragInnerEntity courses as a two-column card grid showing cover, title and learner
 * count. onCreateLayoutHelper sets padding, margins and gaps. It also registers a bind listener
 * that gives the grid's background view a white shape with rounded bottom corners, and an unbind
 * listener that removes it. bindData fills each card.
 */
package com.aldevio.taobaoke.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.view.View
import android.widget.TextView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.application.MyApp
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.entity.VipFragInnerEntity
import com.aldevio.taobaoke.inject.ItemView
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.util.DimenUtils
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.BaseLayoutHelper
import com.alibaba.android.vlayout.layout.GridLayoutHelper
import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView

@ItemView(R.layout.item_list_vip_institute)
class LifeVipInstituteAdapter(private val context: Context) : BaseAdapter<VipFragInnerEntity>() {
    override fun onCreateLayoutHelper(): LayoutHelper {
        return GridLayoutHelper(2).apply {
            // Cells stay half width even when the last row holds a single course.
            setAutoExpand(false)

            paddingLeft = DimenUtils.dip2px(context, 13f)
            paddingRight = DimenUtils.dip2px(context, 13f)
            paddingBottom = DimenUtils.dip2px(context, 13f)
            marginBottom = DimenUtils.dip2px(context, 15f)

            // The horizontal margin copies the 13dp horizontal padding. The white background
            // therefore sits 13dp in from the screen edges, and the cards sit another 13dp inside
            // it.
            marginLeft = paddingLeft
            marginRight = marginLeft

            // setGap applies the same 10dp between columns and between rows.
            setGap(DimenUtils.dip2px(context, 10f))
            setLayoutViewBindListener(object : BaseLayoutHelper.LayoutViewBindListener {
                override fun onBind(view: View?, helper: BaseLayoutHelper?) {
                    // The listener gets the view drawn behind the grid; the null check skips a
                    // call without one.
                    if (view is View) {
                        val r =
                            DimenUtils.dip2px(MyApp.getInstance(), 12f).toFloat()
                        // The eight outer radii are x/y pairs for top-left, top-right,
                        // bottom-right and bottom-left. Zeros in the first four keep the top
                        // corners square, and r rounds only the bottom two.
                        val roundShape = RoundRectShape(
                            floatArrayOf(
                                0f,
                                0f, 0f, 0f, r, r, r, r
                            ), null, null
                        )
                        val drawable = ShapeDrawable(roundShape)
                        drawable.paint.color = Color.WHITE
                        drawable.paint.style = Paint.Style.FILL
                        view.background = drawable
                    }
                }

            })
            setLayoutViewUnBindListener(object : BaseLayoutHelper.LayoutViewUnBindListener {
                override fun onUnbind(view: View?, helper: BaseLayoutHelper?) {
                    // Removes the drawable when the layout releases the view, so a reused
                    // background view does not keep this grid's rounded white shape.
                    view?.background = null
                }

            })
        }
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: VipFragInnerEntity) {
        super.bindData(holder, position, entity)
        Glide.with(holder.itemView).load(entity.cover)
            .into(holder.getView<ShapeableImageView>(R.id.image))
        holder.getView<TextView>(R.id.title).run { text = entity.title }

        holder.getView<TextView>(R.id.learnedCount).run {
            // For example, learnTimes 30 shows as "30人已学习".
            text = "${entity.learnTimes}人已学习"
        }
    }
}
