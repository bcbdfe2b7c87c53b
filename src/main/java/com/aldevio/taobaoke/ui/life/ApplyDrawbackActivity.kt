/*
 * Shows a refund application screen for one order. It reads the serialized order from the
 * launching intent and stacks a goods-group adapter above a choose-type adapter in one
 * RecyclerView, filling both after a 300 ms delay. Tapping operate1 or operate2 opens the reason
 * screen with type 0 or 1 and the same order. This screen finishes itself once it stops with the
 * reason screen on top.
 */
package com.aldevio.taobaoke.ui.life

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.adapter.ApplyDrawbackChooseTypeAdapter
import com.aldevio.taobaoke.adapter.ApplyDrawbackGoodsGroupAdapter
import com.aldevio.taobaoke.base.BaseActivity
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.entity.SelfOperationOrderEntity
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.recycler.attachAdapterForRecyclerView
import com.aldevio.taobaoke.util.CommonUtil
import com.aldevio.taobaoke.widget.TitleBar
import com.blankj.utilcode.util.ActivityUtils

@ContentView(R.layout.activity_common_recyclerview)
class ApplyDrawbackActivity : BaseActivity() {

    private val order: SelfOperationOrderEntity by lazy {
        // Resolved on first access; the cast throws if the "order" extra is missing or holds
        // another type.
        intent.getSerializableExtra("order") as SelfOperationOrderEntity
    }

    private val goodsGroupAdapter: ApplyDrawbackGoodsGroupAdapter by lazy {
        ApplyDrawbackGoodsGroupAdapter(this)
    }
    private val chooseTypeAdapter: ApplyDrawbackChooseTypeAdapter by lazy {
        ApplyDrawbackChooseTypeAdapter()
    }

    override fun initView() {
        config {
            darkFont = true
        }
        TitleBar.getTitleBar(this, "申请退款")
            .setStatusColor(Color.TRANSPARENT)

        findViewById<ImageView>(R.id.leftImage).singleClick {
            finishWithAnimation()
        }

        val loadingView: RecyclerView = findViewById(R.id.recyclerView)
        configLoading(loadingView)

        // Only the choose-type section gets child-click handling, so the goods rows react to no
        // operate buttons here.
        chooseTypeAdapter.setOnItemChildClickListener(::onItemChildClick)

        // List order is display order: goods group first, then the type choice.
        findViewById<RecyclerView>(R.id.recyclerView).attachAdapterForRecyclerView {
            return@attachAdapterForRecyclerView listOf(
                goodsGroupAdapter,
                chooseTypeAdapter
            )
        }

        // After 300 ms the loading state switches to success and each adapter gets a one-element
        // list.
        findViewById<RecyclerView>(R.id.recyclerView).postDelayed({
            loadingService?.showSuccess()
            goodsGroupAdapter.refresh(listOf(order))
            chooseTypeAdapter.refresh(listOf("type"))
        }, 300)
    }

    private fun onItemChildClick(
        adapter: BaseAdapter<*>, view: View, position: Int
    ) {
        when (view.id) {
            R.id.operate1 -> {
                // operate1 sends type 0 and operate2 sends type 1, each carrying the same order
                // along.
                startActivityWithAnimation(Intent(this, ApplyDrawbackReasonActivity::class.java).apply {
                    putExtra("type", 0)
                    putExtra("order", order)
                })
            }
            R.id.operate2 -> {
                startActivityWithAnimation(Intent(this, ApplyDrawbackReasonActivity::class.java).apply {
                    putExtra("type", 1)
                    putExtra("order", order)
                })
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Finishing only when the reason screen covers this one removes it from the back stack,
        // while backgrounding the app leaves it alive.
        if (ActivityUtils.getTopActivity() as? ApplyDrawbackReasonActivity != null) {
            finish()
        }
    }
}
