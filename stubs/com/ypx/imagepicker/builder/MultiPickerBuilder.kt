// Stand-in for ypx ImagePicker (com.ypx.imagepicker): the options of a pick from the gallery. The system picker has
// its own single-pick screen, so the camera, preview, original, select-mode and crop-shape options change nothing;
// the mime types and where the crop is kept do.
package com.ypx.imagepicker.builder

import android.app.Activity
import android.content.Intent
import com.ypx.imagepicker.ImagePicker
import com.ypx.imagepicker.bean.MimeType
import com.ypx.imagepicker.data.OnImagePickCompleteListener
import com.ypx.imagepicker.presenter.IPickerPresenter
import java.io.File

class MultiPickerBuilder(private val presenter: IPickerPresenter) {
    private var mimeTypes: Set<MimeType> = MimeType.ofImage()
    private var cropInDCIM = false

    fun mimeTypes(types: Set<MimeType>) = apply { mimeTypes = types }

    fun mimeTypes(vararg types: MimeType) = apply { mimeTypes = types.toSet() }

    fun cropSaveInDCIM(inDCIM: Boolean) = apply { cropInDCIM = inDCIM }

    fun setCropRatio(x: Int, y: Int) = this

    fun cropStyle(style: Int) = this

    fun setSinglePickWithAutoComplete(autoComplete: Boolean) = this

    fun setSelectMode(mode: Int) = this

    fun showCamera(show: Boolean) = this

    fun setPreview(preview: Boolean) = this

    fun setOriginal(original: Boolean) = this

    fun pick(activity: Activity, listener: OnImagePickCompleteListener) =
        pickInto(activity, File(activity.cacheDir, "picker"), listener)

    fun crop(activity: Activity, listener: OnImagePickCompleteListener) =
        pickInto(activity, ImagePicker.cropDir(activity, cropInDCIM), listener)

    private fun pickInto(activity: Activity, dir: File, listener: OnImagePickCompleteListener) {
        val intent = Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*")
            .putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.map { it.mimeType }.toTypedArray())
        ImagePicker.startForResult(activity, presenter, intent) { ok, data ->
            val uri = data?.data
            if (ok && uri != null) ImagePicker.deliver(activity, presenter, uri, dir, listener)
        }
    }
}
