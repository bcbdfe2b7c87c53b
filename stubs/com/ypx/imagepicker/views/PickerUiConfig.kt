// Stand-in for ypx ImagePicker (com.ypx.imagepicker): the look of its picker screens. The system picker draws its
// own, so these settings are accepted and change nothing.
package com.ypx.imagepicker.views

class PickerUiConfig {
    fun setShowStatusBar(show: Boolean) {}
    fun setStatusBarColor(color: Int) {}
    fun setPickerBackgroundColor(color: Int) {}
    fun setSingleCropBackgroundColor(color: Int) {}
    fun setPreviewBackgroundColor(color: Int) {}
    fun setCropViewBackgroundColor(color: Int) {}
    fun setPickerUiProvider(provider: PickerUiProvider) {}
    fun setFolderListOpenDirection(direction: Int) {}
    fun setFolderListOpenMaxMargin(margin: Int) {}
}
