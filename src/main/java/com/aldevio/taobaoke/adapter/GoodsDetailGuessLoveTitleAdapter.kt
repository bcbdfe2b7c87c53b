/*
 * Shows the recommendations header once when its string list has any entry, and nothing when the
 * list is empty.
 */
package com.aldevio.taobaoke.adapter

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.inject.ItemView

@ItemView(R.layout.item_list_goods_detail_guess_love_title)
class GoodsDetailGuessLoveTitleAdapter : BaseAdapter<String>() {


    override fun getItemCount(): Int {
        return if (data.isNotEmpty()) {
            1
        } else {
            0
        }
    }
}
