/*
 * Search results screen. It reads a keyword and a search type from the intent, creates one
 * SearchFragment per entry of SearchRecordActivity.typeList seeded with that keyword, and pages
 * them under tabs labelled by type, opening on the tab whose type class matches. The search field
 * is also the input: typing shows a clear icon and, while searchBtn.isSelected is false, asks the
 * presenter for suggestion words shown in inputRelativeRv. Submitting from the keyboard or tapping
 * a suggestion records the keyword through the presenter and passes it only to the visible
 * fragment. isSelected serves as a flag that stops suggestion requests during text changes made by
 * the code itself.
 */
package com.aldevio.taobaoke.ui.index

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.DividerItemDecoration
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.adapter.FragmentAdapter
import com.aldevio.taobaoke.adapter.SearchInputAdapter
import com.aldevio.taobaoke.base.MvpActivity
import com.aldevio.taobaoke.contract.IndexContract.ISearchRecordPresenter
import com.aldevio.taobaoke.contract.IndexContract.ISearchRecordView
import com.aldevio.taobaoke.entity.SearchKeywordEntity
import com.aldevio.taobaoke.entity.SearchRecordKeywordEntity
import com.aldevio.taobaoke.ext.drawableClickAtPosition
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.presenter.index.SearchRecordPresenter
import com.aldevio.taobaoke.util.CommonUtil
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.util.ImageUtils
import com.aldevio.taobaoke.widget.TitleBar
import com.blankj.utilcode.util.KeyboardUtils
import com.raltevex.network.entity.BaseResult
import kotlinx.android.synthetic.main.activity_search.*

@ContentView(value = R.layout.activity_search)
class SearchActivity : MvpActivity<ISearchRecordPresenter>(), ISearchRecordView {

    // Current search term, taken from the intent and replaced on each submit; fragments get the
    // first value through their arguments and later values through updateKeyword.
    var keyword: String = ""

    // setCompoundDrawables draws using the drawable's existing bounds, so initView sizes this icon
    // to 12dp square before it is ever attached.
    private var clearInputDrawable: Drawable? = null

    // Kept in the same order as typeList, so a ViewPager page index is also an index into this
    // list, which updateKeyword relies on.
    private val fragments: MutableList<SearchFragment> = arrayListOf()

    // Cast to a non-null type, so a missing "searchType" extra makes the first read, in the tab
    // loop of initView, throw.
    private val searType: SearchRecordActivity.Companion.SearchType by lazy {
        intent.getSerializableExtra("searchType") as SearchRecordActivity.Companion.SearchType
    }

    override fun createPresenter(): ISearchRecordPresenter {
        return SearchRecordPresenter(this)
    }

    override fun initView() {
        config { it.darkFont = true }
        keyword = intent.getStringExtra("keyword") ?: ""
        TitleBar.setStatusColorS(statusView, Color.WHITE)
        backBtn.singleClick {
            finishWithAnimation()
        }
        clearInputDrawable = ImageUtils.getDrawable(this, R.mipmap.ic_clear_input)
        val wh = DimenUtils.dip2px(this, 12f)
        clearInputDrawable?.setBounds(0, 0, wh, wh)
        // Position 2 is the right-hand drawable (see the index note in onTextChanged), i.e. the
        // clear icon; clearing the text sends onTextChanged down its blank branch, which removes
        // the icon and hides suggestions.
        searchBtn.drawableClickAtPosition { position ->
            if (position == 2) {
                searchBtn.setText("")
            }
            true
        }
        // Set before setText(keyword) below so that putting the initial keyword into the field
        // does not request suggestions.
        searchBtn.isSelected = true
        searchBtn.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val drawables = searchBtn.compoundDrawables // 0为左边的图标  1为上边的图片 2为右边的图标  3为下边的图标

                if (s.isNullOrBlank()) {
                    searchBtn.setCompoundDrawables(drawables[0], null, null, null)
                    inputRelativeRv.visibility = View.GONE
                } else {
                    // 显示清除按钮
                    searchBtn.setCompoundDrawables(drawables[0], null, clearInputDrawable, null)

                    // Suggestions are fetched only for text the user typed; the code sets the flag
                    // to true around its own setText calls.
                    if (!searchBtn.isSelected) {
                        /*获输入联想词*/
                        mPresenter?.getInputRelativeListData(s.toString())

                        if (inputRelativeRv.visibility == View.GONE) {
                            inputRelativeRv.visibility = View.VISIBLE
                        }
                    }
                }
            }
        })
        // A blank or whitespace-only entry is ignored; returning false leaves the editor action
        // unconsumed.
        searchBtn.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                /*隐藏键盘*/
                KeyboardUtils.hideSoftInput(this)
                // 隐藏输入联想提示列表
                val textKeyword = searchBtn.text.toString().trim()
                if (textKeyword.isNotBlank()) {
                    val entity = SearchRecordKeywordEntity(textKeyword)
                    inputRelativeRv.visibility = View.GONE
                    /*添加搜索记录*/
                    mPresenter?.insertSearchRecord(entity)
                    keyword = textKeyword
                    updateKeyword()
                }
            }
            false
        }

        searchBtn.setText(keyword)
        // Places the cursor at the trimmed length, so for "shoe " (length 5) it lands at 4, before
        // the trailing space.
        searchBtn.setSelection(searchBtn.text.toString().trim().length)

        //将类型加入窗口适配器
        var index = 0
        var selectIndex = 0
        for (type in SearchRecordActivity.typeList) {
            // Compares runtime classes rather than values; if no type matches, selectIndex stays 0
            // and the first tab opens.
            if (searType::class.java == type::class.java) {
                selectIndex = index
            }
            val argus = bundleOf(
                "searchType" to type,
                "keyword" to keyword
            )
            // Created through the no-argument constructor, with all input passed in the arguments
            // bundle.
            val fragment = SearchFragment::class.java.newInstance()
            fragment.arguments = argus
            fragments.add(fragment)
            index++
        }
        viewPager.adapter = FragmentAdapter(supportFragmentManager, fragments)

        tabLayout.setupWithViewPager(
            SearchRecordActivity.typeList.map {
                it.label
            }.toTypedArray(), viewPager
        )

        viewPager.setCurrentItem(selectIndex, false)

        // 输入联想列表
        inputRelativeRv.adapter = SearchInputAdapter(::inputRvClickCallBack)
        val decoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        //代码设置 Drawable
        val shape = RectShape()
        // A plain rectangle, screen-wide and 0.5dp tall in the divider colour; its intrinsic
        // height sets the divider thickness.
        val drawable = ShapeDrawable(shape)
        drawable.intrinsicWidth = DimenUtils.getScreenWidth(this)
        drawable.intrinsicHeight = DimenUtils.dip2px(this, .5f)
        drawable.paint.color = CommonUtil.getColor(R.color.dividerCor)
        decoration.setDrawable(drawable)
        inputRelativeRv.addItemDecoration(decoration)
    }

    // Only the visible page is told about the new keyword; other tabs keep the keyword they last
    // received.
    private fun updateKeyword() {
        fragments[viewPager.currentItem].updateKeyword(keyword)
    }

    override fun onResume() {
        super.onResume()
        // Clearing the flag on resume lets typing from now on request suggestions.
        searchBtn.isSelected = false
    }

    // The flag is set to true before setText so this programmatic change fetches no suggestions,
    // then cleared once the list is hidden.
    private fun inputRvClickCallBack(content: String) {
        searchBtn.isSelected = true
        searchBtn.setText(content)
        searchBtn.setSelection(searchBtn.text.toString().trim().length)
        // 隐藏输入联想提示列表
        inputRelativeRv.visibility = View.GONE
        val entity = SearchRecordKeywordEntity(content)
        /*添加搜索记录*/
        mPresenter?.insertSearchRecord(entity)
        /*隐藏键盘*/
        KeyboardUtils.hideSoftInput(this)
        searchBtn.isSelected = false
        keyword = content
        updateKeyword()
    }

    /*
     *  获取输入相关联想词返回结果
     */
    override fun onGetInputRelativeListData(result: BaseResult<List<String>>) {
        // On success the list is refreshed and the flag cleared so further typing keeps fetching;
        // on failure only the message is shown.
        if (result.isSuccess) {
            (inputRelativeRv.adapter as? SearchInputAdapter)?.refresh(result.data)
            searchBtn.isSelected = false
        } else {
            toast(result.msg)
        }
    }

    /*
     *  添加用户搜索历史结果返回
     */
    override fun onInsertSearchRecord(result: BaseResult<List<SearchRecordKeywordEntity>>) {
    }

    /*
     *  请求热搜数据请求结果返回
     */
    override fun onGetHotSearchKeywordListData(result: BaseResult<List<SearchKeywordEntity>>) {
    }

    /**
     * 获取用户历史搜索接口结果返回
     */
    override fun onGetSearchRecordKeywordListData(result: BaseResult<List<SearchRecordKeywordEntity>>) {
    }

    /*
     *  清空用户搜索历史结果返回
     */
    override fun onClearSearchRecord(result: BaseResult<List<SearchRecordKeywordEntity>>) {
    }
}
