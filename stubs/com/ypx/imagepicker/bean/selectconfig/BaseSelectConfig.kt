// Stand-in for ypx ImagePicker (com.ypx.imagepicker): the options of a pick. The crop here is a copy of the picked
// image, so the crop ratio and style are accepted and change nothing.
package com.ypx.imagepicker.bean.selectconfig

open class BaseSelectConfig

class CropConfig : BaseSelectConfig() {
    fun setCropRatio(x: Int, y: Int) {
    }

    fun setCropStyle(style: Int) {
    }
}
