/*
 * Binds search-record keywords into rows whose root view is a BLTextView, showing each entry's
 * keyWord as the text.
 */
package com.aldevio.taobaoke.adapter

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.entity.SearchRecordKeywordEntity
import com.aldevio.taobaoke.inject.ItemView
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.noober.background.view.BLTextView

@ItemView(R.layout.item_list_search_keyword_hot)
class SearchRecordAdapter : BaseAdapter<SearchRecordKeywordEntity>() {

    /**
     * Unlike SearchInputAdapter, this override does not call super.bindData.
     */
    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: SearchRecordKeywordEntity) {
        (holder.itemView as BLTextView).text = entity.keyWord
    }
}
