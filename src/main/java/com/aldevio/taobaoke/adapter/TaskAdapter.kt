/*
 * Binds task rows with image, title, description and coin reward, then picks whether the complete
 * button or the done label shows. Unless showAll is true, the list is cut to its first three tasks
 * through the item count alone, while data still holds every entry. Taps on the complete button
 * reach the base adapter's child click listener.
 */
package com.aldevio.taobaoke.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.entity.TaskEntity
import com.aldevio.taobaoke.inject.ItemView
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.bumptech.glide.Glide
import com.noober.background.view.BLTextView

@ItemView(R.layout.item_list_task)
class TaskAdapter(private var showAll : Boolean = false) : BaseAdapter<TaskEntity>() {

    init {
        // Registers the complete button as a child click target.
        addChildClickViewIds(com.aldevio.taobaoke.R.id.complete)
    }

    override fun getItemCount(): Int {
        // With 5 tasks and showAll false this returns 3; with 2 tasks it returns 2, since the cap
        // applies only above three.
        return if (data.size > 3 && !showAll) 3 else data.size
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: TaskEntity) {
        super.bindData(holder, position, entity)
        Glide.with(holder.itemView).load(entity.image)
                .placeholder(R.mipmap.ic_task_bind_wechat)
                .error(R.mipmap.ic_task_bind_wechat)
                .into(holder.containerView.findViewById<ImageView>(R.id.image))
        holder.containerView.findViewById<TextView>(R.id.name).text = entity.title
        holder.containerView.findViewById<TextView>(R.id.desc).text = entity.desc
        holder.containerView.findViewById<TextView>(R.id.coin).text = entity.coin.toString()

        // Video tasks are judged by daily view counts and overwrite the desc set above; every
        // other type uses the completed flag.
        if (entity.type == "video") {
            if (entity.enableTimes == entity.alreadyTimes) {
                holder.containerView.findViewById<TextView>(R.id.desc).text = "今天已看完,明天可看${entity.enableTimes}个"
                // Each branch sets both views because recycled holders keep the previous row's
                // visibility; INVISIBLE keeps the layout space.
                holder.containerView.findViewById<BLTextView>(R.id.complete).visibility = View.INVISIBLE
                holder.containerView.findViewById<TextView>(R.id.hasComplete).visibility = View.VISIBLE
            } else {
                // With enableTimes 5 and alreadyTimes 2 this reads that 3 remain today.
                holder.containerView.findViewById<TextView>(R.id.desc).text = "今天剩余可看${entity.enableTimes - entity.alreadyTimes}个"
                holder.containerView.findViewById<BLTextView>(R.id.complete).visibility = View.VISIBLE
                holder.containerView.findViewById<TextView>(R.id.hasComplete).visibility = View.INVISIBLE
            }
        } else {
            if (entity.completed) {
                holder.containerView.findViewById<BLTextView>(R.id.complete).visibility = View.INVISIBLE
                holder.containerView.findViewById<TextView>(R.id.hasComplete).visibility = View.VISIBLE
            } else {
                holder.containerView.findViewById<BLTextView>(R.id.complete).visibility = View.VISIBLE
                holder.containerView.findViewById<TextView>(R.id.hasComplete).visibility = View.INVISIBLE
            }
        }
    }
}
