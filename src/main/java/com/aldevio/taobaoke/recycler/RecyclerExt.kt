/*
 * Installs a VirtualLayoutManager on the RecyclerView, builds a DelegateAdapter bound to that
 * manager, adds the sub-adapters returned by block in order, and sets it as the adapter.
 */
package com.aldevio.taobaoke.recycler

import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager

fun RecyclerView.attachAdapterForRecyclerView(block : () -> List<DelegateAdapter.Adapter<*>>){
    val layoutManager = VirtualLayoutManager(context)
    this.layoutManager = layoutManager
    val delegateAdapter = DelegateAdapter(layoutManager)
    delegateAdapter.addAdapters(block.invoke())
    this.adapter = delegateAdapter
}
