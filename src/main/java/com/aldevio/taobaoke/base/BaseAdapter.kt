/*
 * Base RecyclerView adapter for a vlayout DelegateAdapter that inflates one item layout for every
 * row, taken from the @ItemView annotation on the concrete subclass, and leaves binding to
 * bindData. Rows come from the mutable data list, which refresh replaces completely. Click,
 * long-click and child-view handlers are wired once per holder in onCreateViewHolder through
 * setEventListeners, so they must be set before holders are created. Positions passed to handlers
 * are made local to this adapter by subtracting its start offset inside the DelegateAdapter, which
 * is found through the attached RecyclerView.
 */
package com.aldevio.taobaoke.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView
import com.aldevio.taobaoke.inject.ItemView
import com.aldevio.taobaoke.inject.UnBindLayoutResException
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import java.util.LinkedHashSet

@Suppress("UNCHECKED_CAST")
/**
 * 对于不使用[VLayou]的情况下，同样可以对其扩展的[LayoutHelper]来解决分割线，分组等基本功能
 * [VLayout]的3大作用：1. 布局管理器, 2. 适配器数据分割管理器,3. 事件分发代理
 * <T>:真实的数据对象 ； RecyclerViewHolder 你的viewHolder需要继承自RecyclerViewHolder
 * 次适配器使用@[ItemView]注解来绑定每个Item.layout。
 */
abstract class BaseAdapter<T> : DelegateAdapter.Adapter<RecyclerViewHolder>() {

    // ListView的子条目集合
    val data: MutableList<T> = mutableListOf()
    /**
     * Set when the adapter is attached and cleared on detach; while it is null, refresh skips
     * scrolling and getStartPosition returns 0.
     */
    protected var recyclerView: RecyclerView? = null

    // 进行布局加载的工具
    private var inflater: LayoutInflater? = null
    private var itemViewLayoutRes: Int = 0 // 对应条目的Item布局文件

    /**
     * Each handler is checked for null only when a holder is created, so setting one later does
     * not reach holders that already exist.
     */
    private var onItemClickListener: ((adapter: BaseAdapter<T>, itemView: View, position: Int) -> Unit)? = null
    var onItemLongClickListener: ((adapter: BaseAdapter<T>, itemView: View, position: Int) -> Boolean)? = null
    private var onItemChildClickListener: ((adapter: BaseAdapter<T>, childView: View, position: Int) -> Unit)? = null
    var onItemChildLongClickListener: ((adapter: BaseAdapter<T>, childView: View, position: Int) -> Boolean)? = null
    /**
     * The linked sets drop repeated ids and keep the order in which ids were added, which is the
     * order setEventListeners looks them up.
     */
    val childClickViewIds: LinkedHashSet<Int> = LinkedHashSet()
    val childLongClickViewIds: LinkedHashSet<Int> = LinkedHashSet()

    /**
     * 利用注解来给bind我们的layout,需要用@ItemView来标示ViewHolder的 Layout
     */
    init {
        // The annotation is read from the runtime subclass, so a subclass without @ItemView, or
        // with value 0, fails at construction with UnBindLayoutResException.
        val itemView = this::class.java.getAnnotation(ItemView::class.java)
        if (itemView == null || itemView.value == 0) {
            throw UnBindLayoutResException()
        } else {
            itemViewLayoutRes = itemView.value
        }
    }

    /**
     * 在recyclerView 添加适配器的时候，onAttachToRecyclerView会被回调
     * @param recyclerView RecyclerView
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        inflater = LayoutInflater.from(recyclerView.context)
        this.recyclerView = recyclerView
    }

    /**
     * recyclerView 从窗体上移除的时候，释放一下 inflater对象和 recyclerView
     * @param recyclerView RecyclerView
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Because the inflater is null again after detach, a later onCreateViewHolder runs
        // onAttachedToRecyclerView again.
        inflater = null
        this.recyclerView = null
    }

    /**
     * 刷新数据源
     */
    open infix fun refresh(data: List<T>?) {
        this.data.clear()
        // A null or empty list leaves the adapter empty rather than failing.
        if (!data.isNullOrEmpty()) {
            this.data.addAll(data)
        }
        // With no RecyclerView attached the scroll is skipped, but the change is still notified.
        recyclerView?.scrollToPosition(0)
        notifyDataSetChanged()
    }

    /**
     * 复写，滚动条往下走 LinearLayoutHelper
     */
    override fun onCreateLayoutHelper(): LayoutHelper {
        return LinearLayoutHelper()
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * onCreateViewHolder 相应的就是我们的ViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        // vlayout's DelegateAdapter does not pass onAttachedToRecyclerView on to its adapters; the
        // parent of a holder is the RecyclerView itself.
        if (inflater == null) onAttachedToRecyclerView(parent as RecyclerView)
        // Inflating with attachToRoot false lets the RecyclerView add the view itself; the
        // non-null assertion holds because the line above fills the inflater.
        val view = inflater!!.inflate(itemViewLayoutRes, parent, false)
        val viewHolder = RecyclerViewHolder(view)
        setEventListeners(viewHolder)
        return viewHolder
    }

    /**
     * onCreateViewHolder 之后，就是 onBindViewHolder,这里只是接一下动作，和数据绑定的逻辑在bindData自行实现
     */
    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        // position indexes data directly, so it must be within 0 until data.size.
        bindData(holder, position, data[position])
    }

    /**
     * 数据适配
     * @param holder 数据放置位置
     * @param position position of RecyclerView
     * @param entity 真实数据
     */
    open fun bindData(holder: RecyclerViewHolder, position: Int, entity: T) {

    }

    fun setOnItemClickListener(listener: (adapter: BaseAdapter<T>, itemView: View, position: Int) -> Unit) {
        onItemClickListener = listener
    }

    fun setOnItemChildClickListener(listener: (adapter: BaseAdapter<T>, childView: View, position: Int) -> Unit) {
        onItemChildClickListener = listener
    }

    fun addChildClickViewIds(@IdRes vararg viewIds: Int) {
        for (viewId in viewIds) {
            childClickViewIds.add(viewId)
        }
    }

    fun addChildLongClickViewIds(@IdRes vararg viewIds: Int) {
        for (viewId in viewIds) {
            childLongClickViewIds.add(viewId)
        }
    }

    /**
     * 注册一些操作事件监听器
     * @param holder The object of viewHolder
     */
    open fun setEventListeners(holder: RecyclerViewHolder) {
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener {
                val position = holder.adapterPosition
                if (position == RecyclerView.NO_POSITION) {
                    return@setOnClickListener
                } else {
                    val startPosition = getStartPosition()
                    // Example: if this adapter starts at 4 in the DelegateAdapter and the holder's
                    // adapterPosition is 6, the handler receives 2.
                    onItemClickListener?.invoke(this@BaseAdapter, it, position - startPosition)
                }
            }
        }
        if (onItemLongClickListener != null) {
            holder.itemView.setOnLongClickListener {
                val position = holder.adapterPosition
                if (position == RecyclerView.NO_POSITION) {
                    return@setOnLongClickListener false
                } else {
                    val startPosition = getStartPosition()
                    // Returns false, leaving the long click unconsumed, when no handler is set at
                    // the moment of the click.
                    return@setOnLongClickListener onItemLongClickListener?.invoke(
                        this@BaseAdapter,
                        it,
                        position - startPosition
                    ) ?: false
                }
            }
        }
        if (onItemChildClickListener != null) {
            for (childViewId in childClickViewIds) {
                val childView: View? = holder.itemView.findViewById(childViewId)
                if (childView != null) {
                    // Child views named in childClickViewIds are made clickable so the listener
                    // fires even on views that are not clickable by default; ids not found in the
                    // item layout are skipped.
                    if (!childView.isClickable) {
                        childView.isClickable = true
                    }
                    childView.setOnClickListener {
                        val position = holder.adapterPosition
                        if (position == RecyclerView.NO_POSITION) {
                            return@setOnClickListener
                        } else {
                            val startPosition = getStartPosition()
                            onItemChildClickListener?.invoke(
                                this@BaseAdapter,
                                it,
                                position - startPosition
                            )
                        }
                    }
                }
            }
        }
        if (onItemChildLongClickListener != null) {
            for (childViewId in childLongClickViewIds) {
                val childView: View? = holder.itemView.findViewById(childViewId)
                if (childView != null) {
                    if (!childView.isLongClickable) {
                        childView.isLongClickable = true
                    }
                    childView.setOnLongClickListener { v: View ->
                        val position = holder.adapterPosition
                        if (position == RecyclerView.NO_POSITION) {
                            return@setOnLongClickListener false
                        } else {
                            val startPosition = getStartPosition()
                            return@setOnLongClickListener onItemChildLongClickListener?.invoke(
                                this@BaseAdapter,
                                v,
                                position - startPosition
                            ) ?: false
                        }
                    }
                }
            }
        }
    }

    /**
     * 本适配器在[DelegateAdapter]中的起始位置，未挂在DelegateAdapter上时为0
     */
    private fun getStartPosition(): Int {
        // Returns 0 when the RecyclerView's adapter is not a DelegateAdapter, so positions stay as
        // the RecyclerView reports them.
        val delegateAdapter = recyclerView?.adapter as? DelegateAdapter
        if (delegateAdapter == null) {
            return 0
        }
        var index = -1
        for (i in 0 until delegateAdapter.adaptersCount) {
            // The loop does not break, so if this adapter were added more than once the last index
            // would win; if no index matches, IllegalArgumentException is thrown.
            if (delegateAdapter.findAdapterByIndex(i) == this) {
                index = i
            }
        }
        if (index == -1) {
            throw IllegalArgumentException()
        }
        // range.lower of the matching layout helper is the first global position of this adapter's
        // rows; for example, after a preceding adapter with 3 items it is 3.
        return delegateAdapter.layoutHelpers[index].range.lower
    }
}
