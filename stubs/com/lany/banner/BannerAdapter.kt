// Stand-in for lany Banner (com.lany.banner): the items of a BannerView and how each one is shown and clicked.
package com.lany.banner

import android.widget.ImageView
import android.widget.TextView

abstract class BannerAdapter<T>(internal val list: List<T>) {

    abstract fun bindImage(imageView: ImageView, item: T)

    abstract fun bindTitle(titleText: TextView?, item: T?)

    abstract fun onItemClicked(position: Int, item: T?)
}
