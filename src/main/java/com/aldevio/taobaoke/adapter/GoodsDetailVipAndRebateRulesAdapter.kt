/*
 * Builds a row on goods detail pages with two tap targets, one for becoming a VIP member and one
 * for opening the rebate rules. The click handling registered in init casts context to
 * BaseActivity, so the adapter must be created with a BaseActivity. The rebate-rules intent
 * carries a "platform" extra whose value depends on which detail activity hosts the adapter. Each
 * new view holder gets a fixed earnings line coloured by host type. Each bind shows or hides the
 * VIP banner according to the Boolean entity.
 */
package com.aldevio.taobaoke.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseActivity
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.inject.ItemView
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.ui.index.GoodsDetailActivity
import com.aldevio.taobaoke.ui.index.RebateRulesActivity
import com.aldevio.taobaoke.ui.index.jd.JDGoodsDetailActivity
import com.aldevio.taobaoke.ui.index.pdd.PddGoodsDetailActivity
import com.aldevio.taobaoke.ui.index.vip.VipGoodsDetailActivity
import com.aldevio.taobaoke.ui.vip.OpenVipGuideActivity
import com.aldevio.taobaoke.widget.TextSpan
import kotlinx.android.synthetic.main.item_list_goods_detail_vip_and_rebate_rules.*
import kotlinx.android.synthetic.main.item_list_goods_detail_vip_and_rebate_rules.view.*

@ItemView(R.layout.item_list_goods_detail_vip_and_rebate_rules)
class GoodsDetailVipAndRebateRulesAdapter(private val context: Context) : BaseAdapter<Boolean>() {

    // Child click ids and the listener are set once at construction, so every row created later
    // shares the same handling.
    init {
        addChildClickViewIds(R.id.becomeVipBg, R.id.rebateRulesBg)
        setOnItemChildClickListener { _, view, _ ->
            when (view.id) {
                R.id.becomeVipBg -> {
                    (context as BaseActivity).jumpActivity(OpenVipGuideActivity::class.java)
                }
                R.id.rebateRulesBg -> {
                    val intent = Intent(context, RebateRulesActivity::class.java).apply {
                        // The platform label comes from the concrete host activity class, and any
                        // other host gets a generic label.
                        val appName = when (context) {
                            is GoodsDetailActivity -> "阿里巴巴"
                            is VipGoodsDetailActivity -> "唯品会"
                            is PddGoodsDetailActivity -> "拼多多"
                            is JDGoodsDetailActivity -> "京东"
                            else -> "电商平台"
                        }
                        putExtra("platform", appName)
                    }
                    (context as BaseActivity).startActivityWithAnimation(intent)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        val viewHolder = super.onCreateViewHolder(parent, viewType)
        // One colour is used when the host is the VIP goods detail activity and another for every
        // other host.
        val mainColor = if (context is VipGoodsDetailActivity) Color.parseColor("#FFE1037F") else Color.parseColor("#FFB60000")
        // Set once per holder rather than on every bind because the text never depends on the
        // entity, and only the amount substring gets the colour.
        viewHolder.itemView.money.text = TextSpan("预计全年可赚 ¥17885").first("¥17885").textColor(mainColor)
        return viewHolder
    }

    //填充数据
    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: Boolean) {
        super.bindData(holder, position, entity)
        // False uses GONE rather than INVISIBLE, so the banner also gives up its space in the
        // layout.
        holder.becomeVipBg.visibility = if (entity) View.VISIBLE else View.GONE
    }
}
