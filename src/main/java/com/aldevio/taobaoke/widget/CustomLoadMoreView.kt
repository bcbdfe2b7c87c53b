/*
 * Supplies the load-more footer for the list adapter from R.layout.view_load_more and maps each
 * load state to its own child view in that layout, which the base class shows or hides according
 * to the state. The layout must contain all four ids.
 */
package com.aldevio.taobaoke.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.aldevio.taobaoke.R
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CustomLoadMoreView : BaseLoadMoreView() {

    override fun getRootView(parent: ViewGroup): View {
        // attachToRoot is false because the list adds the footer view itself.
        return LayoutInflater.from(parent.context).inflate(R.layout.view_load_more, parent, false)
    }

    override fun getLoadingView(holder: BaseViewHolder): View {
        return holder.getView(R.id.load_more_loading_view)
    }

    override fun getLoadComplete(holder: BaseViewHolder): View {
        return holder.getView(R.id.load_more_load_complete_view)
    }

    override fun getLoadEndView(holder: BaseViewHolder): View {
        return holder.getView(R.id.load_more_load_end_view)
    }

    override fun getLoadFailView(holder: BaseViewHolder): View {
        return holder.getView(R.id.load_more_load_fail_view)
    }
}
