/*
 * Bottom popup for picking a region in three levels. The lower list (cityAdapter) shows the
 * choices for the current level. The upper horizontal strip (chooseAdapter) holds the path chosen
 * so far, which ends in a placeholder tab. Picking an entry goes through callback, which rebuilds
 * the path and loads that entry's children, while tapping a tab goes through chooseCallback, which
 * reloads that level. The third pick sends one CityItem to callbackBlock and closes the popup.
 */
package com.aldevio.taobaoke.dialog

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.adapter.ChooseCityAdapter
import com.aldevio.taobaoke.adapter.CityAdapter
import com.aldevio.taobaoke.entity.CityItem
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.ui.index.SearchActivity
import com.aldevio.taobaoke.ui.index.SearchRecordActivity
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.widget.HorizontalItemDividerDecoration
import razerdp.basepopup.BasePopupWindow

class ChooseCityDialog(
    context: Context,
    private val cityItemList: List<CityItem>,
    private val callbackBlock: (CityItem) -> Unit
) :
    BasePopupWindow(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
    /**
     * This runs before chooseAdapter and cityAdapter below are initialized, so building the
     * content view must not touch them; they are first used in onBeforeShow.
     */
    init { setContentView(onCreateContentView()) }

    private val chooseAdapter = ChooseCityAdapter {
        chooseCallback(it)
    }

    private val cityAdapter = CityAdapter(context) { callback(it) }

    init {
        popupGravity = Gravity.BOTTOM

        // This runs on every show, so the strip and the list go back to the first level each time
        // the popup opens.
        setOnBeforeShowCallback(object : OnBeforeShowCallback {
            override fun onBeforeShow(contentView: View, anchorView: View?, isAnimate: Boolean): Boolean {

                (contentView.findViewById<RecyclerView>(R.id.addressList).layoutManager as? LinearLayoutManager)?.orientation =
                    LinearLayoutManager.HORIZONTAL
                // The count check stops repeated shows from stacking a second divider on the same
                // RecyclerView.
                contentView.findViewById<RecyclerView>(R.id.addressList).takeIf { it.itemDecorationCount == 0 }
                    ?.addItemDecoration(
                        HorizontalItemDividerDecoration(
                            DimenUtils.dip2px(context, 20f),
                            DimenUtils.dip2px(context, 15f),
                            DimenUtils.dip2px(context, 20f)
                        )
                    )
                contentView.findViewById<RecyclerView>(R.id.addressList).adapter = chooseAdapter
                //默认值
                val cityItemDefault = CityItem().apply {
                    name = "请选择"
                    level = 10000
                }
                chooseAdapter.refresh(mutableListOf(cityItemDefault))
                contentView.findViewById<RecyclerView>(R.id.recyclerView).adapter = cityAdapter
                cityAdapter.refresh(cityItemList)
                return true
            }
        })

    }

    fun onCreateContentView(): View {
        val view = createPopupById(R.layout.dialog_choose_city)

        view.findViewById<ImageView>(R.id.closeBtn).singleClick {
            dismiss()
        }

        return view
    }

    // A tab in the selected path was clicked: show the choices of that level again
    private fun chooseCallback(cityItem: CityItem) {
        when (cityItem.level) {
            1 -> {
                cityAdapter.refresh(cityItemList)
            }
            2 -> {
                // A second-level tab stores its parent's id in pid, so its sibling list is found
                // among the top-level items.
                val list = cityItemList.filter {
                    it.id == cityItem.pid
                }

                if (list.isNotEmpty()) {
                    val data = list[0]
                    if (!data.list.isNullOrEmpty()) {
                        cityAdapter.refresh(data.list)
                    }
                }
            }
            else -> {
                // The else branch covers level 3 and the placeholder and shows the children of the
                // item just before the last tab. With the path [A, B, placeholder], index 1 gives
                // B's list; with only the placeholder, the size of 1 skips the reload.
                if (chooseAdapter.data.size > 1) {
                    val list = chooseAdapter.data[chooseAdapter.data.lastIndex - 1]
                    if (!list.list.isNullOrEmpty()) {
                        cityAdapter.refresh(list.list)
                    }
                }

            }
        }
    }

    // An entry of the list was picked: update the selected path, or finish on the last level
    private fun callback(cityItem: CityItem) {
        val addressList = chooseAdapter.data
        val iterator = addressList.listIterator()

        when (cityItem.level) {
            1 -> {
                while (iterator.hasNext()) {
                    // Everything except the placeholder is dropped, so a new first-level pick
                    // discards any deeper choices.
                    if (iterator.next().name != "请选择") iterator.remove()
                }
                // Level minus one gives the slot, so level 1 goes to index 0 in front of the
                // placeholder, and clickPosition 1 marks the placeholder as the active tab.
                addressList.add(cityItem.level - 1, cityItem)
                chooseAdapter.clickPosition = 1
                chooseAdapter.notifyDataSetChanged()
                if (!cityItem.list.isNullOrEmpty()) {
                    cityAdapter.refresh(cityItem.list)
                }
            }
            2 -> {
                while (iterator.hasNext()) {
                    val item = iterator.next()
                    // The first-level item and the placeholder are kept, so after the insert at
                    // index 1 the path is [first, second, placeholder].
                    if (item.name != "请选择" && item.level != 1) iterator.remove()
                }
                addressList.add(cityItem.level - 1, cityItem)
                chooseAdapter.clickPosition = 2
                chooseAdapter.notifyDataSetChanged()
                if (!cityItem.list.isNullOrEmpty()) {
                    cityAdapter.refresh(cityItem.list)
                }
            }
            3 -> {
                val areaName = StringBuilder()
                // Inserting at index 2 makes the path [first, second, third, placeholder]; the
                // joined name skips the placeholder, so picks A, B and C give "ABC".
                addressList.add(cityItem.level - 1, cityItem)
                addressList.forEach {
                    if (it.name != "请选择") areaName.append(it.name)
                }
                // Index 2 is the third-level item just inserted, and its zipCode and id are
                // returned; the two search screens get only its own name instead of the joined
                // path.
                val item = CityItem().apply {
                    //搜索页直接返回区域名称
                    name =
                        if (context is SearchRecordActivity || context is SearchActivity) addressList[2].name else areaName.toString()
                    zipCode = addressList[2].zipCode
                    id = addressList[2].id
                }
                callbackBlock.invoke(item)
                dismiss()
            }
            else -> { /*do nothing */
            }
        }

    }

    /**
     * The content starts one popup height below its rest position and slides to 0 over 300 ms; the
     * dismiss animator runs the reverse.
     */
    override fun onCreateShowAnimator(): Animator? {
        return ObjectAnimator.ofFloat(
            displayAnimateView, View.TRANSLATION_Y, 1f * height, 0f
        ).setDuration(300)

    }

    override fun onCreateDismissAnimator(): Animator? {
        return ObjectAnimator.ofFloat(
            displayAnimateView, View.TRANSLATION_Y, 0f, 1f * height
        ).setDuration(300)
    }

}
