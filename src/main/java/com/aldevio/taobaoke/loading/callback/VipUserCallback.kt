/*
 * VIP partner content page that hands its root ViewGroup to showViewBlock on each show.
 */
package com.aldevio.taobaoke.loading.callback

import android.view.ViewGroup
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.loading.Callback

/**
 * VIP合伙人内容显示
 */
class VipUserCallback : Callback() {

 /**
  * Invoked with the root ViewGroup as receiver; by default it does nothing.
  */
 var showViewBlock: ViewGroup.() -> Unit = {}

 override fun onShowCallbackView() {
  super.onShowCallbackView()
  (contentView as? ViewGroup)?.let { showViewBlock(it) }
 }

    override fun contentLayoutRes(): Int = R.layout.include_fragment_mine_content_partner
}
