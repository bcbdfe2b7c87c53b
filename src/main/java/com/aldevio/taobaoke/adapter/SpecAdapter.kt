/*
 * Shows a single-choice list of specs: tapping a row moves checkedPosition, whose setter redraws
 * every row so only the matching row looks checked, then reports the new index through
 * checkCallback.
 */
package com.aldevio.taobaoke.adapter

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.entity.SpecEntity
import com.aldevio.taobaoke.inject.ItemView
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.widget.BLCheckedTextView

@ItemView(R.layout.item_list_spec)
class SpecAdapter(val checkCallback : (position: Int) -> Unit) : BaseAdapter<SpecEntity>() {

    init {
        setOnItemClickListener { _, _, position ->
            if (position != checkedPosition) {
                checkedPosition = position
            }
        }
    }

    /**
     * -1 means nothing is checked; the initializer writes the field directly, so construction
     * never fires checkCallback, and tapping the already checked row is ignored by the click
     * listener.
     */
    var checkedPosition: Int = -1
        set(value) {
            field = value
            notifyDataSetChanged()
            if (field >= 0) {
                checkCallback(field)
            }
        }

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: SpecEntity) {
        super.bindData(holder, position, entity)
        // The item layout's root view must be a BLCheckedTextView or this cast throws.
        val view = holder.itemView as BLCheckedTextView
        view.isChecked = position == checkedPosition
        view.text = entity.describe
    }
}
