/*
 * Item view holder that passes its item view to LayoutContainer as containerView, so synthetic
 * view lookups resolve against that item.
 */
package com.aldevio.taobaoke.recycler

import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import kotlinx.android.extensions.LayoutContainer
import java.lang.reflect.Method

class RecyclerViewHolder(itemView : View) : BaseViewHolder(itemView), LayoutContainer{

    override val containerView = itemView

    private var method: Method? = null
}
