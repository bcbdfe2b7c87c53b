/*
 * Shows a full-width task-list popup that slides up from the bottom edge and lists the tasks in a
 * TaskAdapter. On each show, the before-show callback adds the divider decoration once, totals the
 * unfinished tasks and their coins into the prompt text, and binds the adapter to the list. A
 * child click on an item closes the popup first and then passes the click on to the caller's
 * lambda.
 */
package com.aldevio.taobaoke.dialog

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.view.Gravity
import android.view.View

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.adapter.TaskAdapter
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.entity.TaskEntity
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.widget.ItemDividerDecoration

import kotlinx.android.synthetic.main.dialog_task_list.view.*

import razerdp.basepopup.BasePopupWindow

/**
 * @Description:任务列表
 */
class TaskListDialog(
    context: Context,
    private val taskList: List<TaskEntity>,
    private val itemChildClick: (adapter: BaseAdapter<*>, view: View, position: Int) -> Unit
) : BasePopupWindow(context, MATCH_PARENT, WRAP_CONTENT) {
    /**
     * This block runs before the next one, so the content view exists when the before-show
     * callback later reads recyclerView and prompt from it.
     */
    init { setContentView(onCreateContentView()) }

    private val adapter by lazy {
        TaskAdapter(true)
    }

    init {
        setAlignBackgroundGravity(Gravity.BOTTOM)
        setAlignBackground(true)
        setPopupGravity(Gravity.TOP)

        setOnBeforeShowCallback(object : OnBeforeShowCallback {
            override fun onBeforeShow(contentView: View, anchorView: View, isAnchor: Boolean): Boolean {
                val vGap = DimenUtils.dip2px(context, 14f)
                // The count check keeps repeated shows from stacking another divider decoration
                // onto the same RecyclerView.
                if (contentView.recyclerView.itemDecorationCount == 0) contentView.recyclerView.addItemDecoration(
                    ItemDividerDecoration.Builder()
                        .setVGap(vGap)
                        .setLastRowMarginBottom(vGap)
                        .build()
                )
                // Only tasks that are not completed count here. For example, open tasks worth 10
                // and 20 plus a completed one worth 5 give count 2 and num 30.
                var (count, num) = 0 to 0
                for (entity in taskList) {
                    if (!entity.completed) {
                        count++
                        num += entity.coin
                    }
                }
                contentView.prompt.text = "还有${count}个任务，可赚${num}金币"
                // The listener, adapter binding and refresh all run again on every show, so the
                // list always reflects taskList as it is at that moment.
                adapter.setOnItemChildClickListener(::clickCallback)
                contentView.recyclerView.adapter = adapter
                adapter.refresh(taskList)
                return true
            }
        })
    }
    /**
     * The popup closes before the caller's handler runs, so that handler never sees this dialog
     * still open.
     */
    private fun clickCallback(adapter: BaseAdapter<*>, view: View, position: Int) {
        dismiss()
        itemChildClick.invoke(adapter, view, position)
    }

    fun onCreateContentView(): View {
        return createPopupById(R.layout.dialog_task_list).apply {
            close.singleClick { dismiss() }
        }
    }

    /**
     * Slides in over 300 ms from one popup height below its place up to translationY 0, using the
     * height at the moment the animator is built.
     */
    override fun onCreateShowAnimator(): Animator {
        return ObjectAnimator.ofFloat(
            displayAnimateView,
            View.TRANSLATION_Y,
            height * 1.0f,
            0f
        ).setDuration(300)
    }

    /**
     * Mirrors the show animation, moving from 0 down by the popup's height over 300 ms.
     */
    override fun onCreateDismissAnimator(): Animator {
        return ObjectAnimator.ofFloat(
            displayAnimateView,
            View.TRANSLATION_Y,
            0f,
            height * 1.0f
        ).setDuration(300)
    }

}
