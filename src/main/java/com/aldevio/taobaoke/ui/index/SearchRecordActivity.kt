/*
 * The search entry screen has a keyword box with live suggestions, plus history and hot-word chip
 * lists, all fed by the presenter through the view callbacks. Every route to a search ends in
 * search(): the button, the keyboard action, a history chip, a hot chip and a suggestion. search()
 * records the keyword and opens SearchActivity with it and the searchType this screen was opened
 * with. History reloads in onResume and hot words load once in initData. The three history
 * callbacks share showSearchRecord.
 */
package com.aldevio.taobaoke.ui.index

import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.core.view.isVisible
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.adapter.SearchInputAdapter
import com.aldevio.taobaoke.adapter.SearchRecordAdapter
import com.aldevio.taobaoke.base.MvpActivity
import com.aldevio.taobaoke.contract.IndexContract
import com.aldevio.taobaoke.entity.SearchKeywordEntity
import com.aldevio.taobaoke.entity.SearchRecordKeywordEntity
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.presenter.index.SearchRecordPresenter
import com.aldevio.taobaoke.widget.TitleBar
import com.blankj.utilcode.util.KeyboardUtils
import com.raltevex.network.entity.BaseResult
import kotlinx.android.synthetic.main.activity_search_record.*

/**
 * 搜索入口：输入关键词（显示联想词）、历史搜索和热门搜索，搜索时带着关键词和平台类型进入SearchActivity
 */
@ContentView(R.layout.activity_search_record)
class SearchRecordActivity : MvpActivity<IndexContract.ISearchRecordPresenter>(), IndexContract.ISearchRecordView {

    // The platform of the screen that opened this one; the home search bar passes Complex.
    private val searchType by lazy {
        // The as? cast means a missing extra, or one of another type, falls back to Complex
        // instead of throwing.
        intent.getSerializableExtra("searchType") as? SearchType ?: SearchType.Complex
    }

    private val recordAdapter by lazy { SearchRecordAdapter() }

    // Hot words reuse the history adapter type; onGetHotSearchKeywordListData wraps each keyword
    // in a SearchRecordKeywordEntity to fit it.
    private val hotAdapter by lazy { SearchRecordAdapter() }

    override fun createPresenter(): IndexContract.ISearchRecordPresenter = SearchRecordPresenter(this)

    override fun initView() {
        config { darkFont = true }
        TitleBar.setStatusColorS(statusView, Color.WHITE)
        backBtn.singleClick { finishWithAnimation() }
        // The text is trimmed here, so a query of only spaces reaches search() blank and is
        // dropped.
        searchBtn.singleClick { search(keywordInput.text.toString().trim()) }
        keywordInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search(keywordInput.text.toString().trim())
            }
            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs after the search.
            false
        }
        keywordInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                /*获输入联想词*/
                if (s.isNullOrBlank()) {
                    inputRelativeRv.visibility = View.GONE
                } else {
                    mPresenter?.getInputRelativeListData(s.toString().trim())
                    // The list is shown before the presenter answers, so it holds the previous
                    // suggestions until onGetInputRelativeListData refreshes it.
                    inputRelativeRv.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        clearRecordBtn.singleClick { mPresenter?.clearSearchRecord() }
        // Set before the adapters are attached, since BaseAdapter wires the listener when it
        // creates a holder.
        recordAdapter.setOnItemClickListener { adapter, _, position -> search(adapter.data[position].keyWord) }
        hotAdapter.setOnItemClickListener { adapter, _, position -> search(adapter.data[position].keyWord) }
        recordRv.adapter = recordAdapter
        hotRv.adapter = hotAdapter
        // Passing ::search makes a tapped suggestion take the same path as the search button.
        inputRelativeRv.adapter = SearchInputAdapter(::search)
    }

    override fun initData() {
        super.initData()
        // Hot words are fetched once each time the screen is created; unlike the history, they are
        // not reloaded on resume.
        mPresenter?.getHotSearchKeywordListData()
    }

    override fun onResume() {
        super.onResume()
        // Read again on each return, as SearchActivity adds its own searches to the history.
        mPresenter?.getSearchRecordKeywordListData()
    }

    private fun search(keyword: String) {
        // A blank query is neither recorded nor searched.
        if (keyword.isBlank()) return
        // The keyboard and suggestion list are closed first, so the suggestions stay hidden when
        // the user returns to this screen.
        KeyboardUtils.hideSoftInput(this)
        inputRelativeRv.visibility = View.GONE
        /*添加搜索记录*/
        mPresenter?.insertSearchRecord(SearchRecordKeywordEntity(keyword))
        // The keyword is recorded before SearchActivity starts; the updated history comes back
        // through onInsertSearchRecord.
        val intent = Intent(this, SearchActivity::class.java)
        intent.putExtra("keyword", keyword)
        intent.putExtra("searchType", searchType)
        startActivityWithAnimation(intent)
    }

    private fun showSearchRecord(result: BaseResult<List<SearchRecordKeywordEntity>>) {
        if (result.isSuccess) {
            recordAdapter.refresh(result.data)
            // Visibility follows the list after the refresh, so an empty or cleared history hides
            // the whole section.
            recordGroup.isVisible = recordAdapter.data.isNotEmpty()
        } else {
            toast(result.msg)
        }
    }

    override fun onInsertSearchRecord(result: BaseResult<List<SearchRecordKeywordEntity>>) {
        showSearchRecord(result)
    }

    override fun onClearSearchRecord(result: BaseResult<List<SearchRecordKeywordEntity>>) {
        showSearchRecord(result)
        // Clearing also shows the server's message on success, which the other history callbacks
        // do not.
        toast(result.msg)
    }

    override fun onGetSearchRecordKeywordListData(result: BaseResult<List<SearchRecordKeywordEntity>>) {
        showSearchRecord(result)
    }

    override fun onGetHotSearchKeywordListData(result: BaseResult<List<SearchKeywordEntity>>) {
        // The hot words share the history's chips; a failure just leaves the section hidden.
        if (result.isSuccess) {
            hotAdapter.refresh(result.data?.map { SearchRecordKeywordEntity(it.keyword) })
            hotGroup.isVisible = hotAdapter.data.isNotEmpty()
        }
    }

    override fun onGetInputRelativeListData(result: BaseResult<List<String>>) {
        if (result.isSuccess) {
            (inputRelativeRv.adapter as? SearchInputAdapter)?.refresh(result.data)
        } else {
            toast(result.msg)
        }
    }

    companion object {
        /**
         * 搜索的平台。Each value has its own body, so each has its own class: SearchActivity picks
         * the starting tab by comparing classes.
         */
        enum class SearchType {
            Complex {
                override val label = "综合"
            },
            Ali {
                override val label = "淘宝"
            },
            Pdd {
                override val label = "拼多多"
            },
            Jd {
                override val label = "京东"
            },
            Vip {
                override val label = "唯品会"
            };

            /**
             * Each constant gives its own label text.
             */
            abstract val label: String
        }

        /**
         * SearchActivity的标签页，顺序同综合搜索合并结果的顺序
         */
        val typeList = SearchType.values().toList()
    }
}
