// Stand-in for ypx ImagePicker (com.ypx.imagepicker): the hooks its own picker screens hand to a presenter (this
// stand-in has no such screens) and the listener that gets the picked images.
package com.ypx.imagepicker.data

import com.ypx.imagepicker.bean.ImageItem

interface ICameraExecutor

interface IReloadExecutor

enum class ProgressSceneEnum

fun interface OnImagePickCompleteListener {
    fun onImagePickComplete(items: ArrayList<ImageItem>)
}
