/*
 * Lists search-input suggestions as plain strings and, on tap, hands the row's trimmed text to the
 * callback given to the constructor.
 */
package com.aldevio.taobaoke.adapter

import android.widget.TextView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.inject.ItemView
import com.aldevio.taobaoke.recycler.RecyclerViewHolder

@ItemView(R.layout.item_list_search_input)
class SearchInputAdapter(private val clickCallBackBlock: (String) -> Unit) : BaseAdapter<String>() {
    init {
        // The clicked view is cast to TextView, so the item layout's root must be a TextView, or
        // the cast fails.
        setOnItemClickListener { _, view, _ ->
            val keyword = (view as TextView).text.toString().trim()
            clickCallBackBlock.invoke(keyword)
        }
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: String) {
        super.bindData(holder, position, entity)
        (holder.itemView as TextView).text = entity
    }
}
