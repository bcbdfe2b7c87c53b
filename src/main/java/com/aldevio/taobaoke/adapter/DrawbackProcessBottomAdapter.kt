/*
 * Renders the bottom action row of a drawback process page as one vlayout item with fixed top and
 * bottom margins. Two buttons are registered for child clicks when the adapter is built. bindData
 * then uses the entity's drawbackType and drawbackStatus to decide which one is visible, and in
 * each handled case exactly one is shown.
 */
package com.aldevio.taobaoke.adapter

import android.content.Context
import android.view.View
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.entity.DrawbackProcessEntity
import com.aldevio.taobaoke.inject.ItemView
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.util.DimenUtils
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.noober.background.view.BLTextView

@ItemView(value = R.layout.item_list_drawback_process_bottom)
class DrawbackProcessBottomAdapter(private val context: Context) :
    BaseAdapter<DrawbackProcessEntity>() {

    init {
        // Both buttons are registered as child-click targets; their ids must exist in the layout
        // named by @ItemView.
        addChildClickViewIds(R.id.commitDeliveryInfoBtn, R.id.orderDetailBtn)
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        return SingleLayoutHelper().apply {
            marginTop = DimenUtils.dip2px(context, 50f)
            marginBottom = DimenUtils.dip2px(context, 60f)
        }
    }

    override fun bindData(
        holder: RecyclerViewHolder,
        position: Int,
        entity: DrawbackProcessEntity
    ) {
        super.bindData(holder, position, entity)
        // A drawbackType of 0 is decided by type alone, and any other type is decided by
        // drawbackStatus. For example, type 1 with status 3 shows the delivery-info button, while
        // type 0 with status 3 shows order detail.
        when (entity.drawbackType) {
            0 -> {
                // INVISIBLE rather than GONE keeps the hidden button's space, so the row layout
                // stays the same whichever button shows.
                holder.containerView.findViewById<BLTextView>(R.id.commitDeliveryInfoBtn).visibility =
                    View.INVISIBLE

                holder.containerView.findViewById<BLTextView>(R.id.orderDetailBtn).visibility =
                    View.VISIBLE
            }
            else -> {
                // Statuses 0, 1 and 2 give the same result as type 0, and only status 3 swaps the
                // buttons. A status outside 0 to 3 matches no branch and leaves both visibilities
                // as they were before this bind.
                when (entity.drawbackStatus) {
                    0 -> {
                        holder.containerView.findViewById<BLTextView>(R.id.commitDeliveryInfoBtn).visibility =
                            View.INVISIBLE

                        holder.containerView.findViewById<BLTextView>(R.id.orderDetailBtn).visibility =
                            View.VISIBLE
                    }
                    1 -> {
                        holder.containerView.findViewById<BLTextView>(R.id.commitDeliveryInfoBtn).visibility =
                            View.INVISIBLE

                        holder.containerView.findViewById<BLTextView>(R.id.orderDetailBtn).visibility =
                            View.VISIBLE
                    }
                    2 -> {
                        holder.containerView.findViewById<BLTextView>(R.id.commitDeliveryInfoBtn).visibility =
                            View.INVISIBLE

                        holder.containerView.findViewById<BLTextView>(R.id.orderDetailBtn).visibility =
                            View.VISIBLE
                    }
                    3 -> {
                        holder.containerView.findViewById<BLTextView>(R.id.commitDeliveryInfoBtn).visibility =
                            View.VISIBLE

                        holder.containerView.findViewById<BLTextView>(R.id.orderDetailBtn).visibility =
                            View.INVISIBLE
                    }
                }
            }
        }
    }
}
