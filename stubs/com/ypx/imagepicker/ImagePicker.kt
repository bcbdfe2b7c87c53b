// Stand-in for ypx ImagePicker (com.ypx.imagepicker): picks through the system's picker (ACTION_GET_CONTENT) or takes
// a photo through the system camera (ACTION_IMAGE_CAPTURE into MediaStore), copies the image into a file of the
// app's own and hands it back as an ImageItem. The crop is that copy.
package com.ypx.imagepicker

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.ypx.imagepicker.bean.ImageItem
import com.ypx.imagepicker.bean.selectconfig.CropConfig
import com.ypx.imagepicker.builder.MultiPickerBuilder
import com.ypx.imagepicker.data.OnImagePickCompleteListener
import com.ypx.imagepicker.presenter.IPickerPresenter
import java.io.File

object ImagePicker {

    @JvmStatic
    fun withMulti(presenter: IPickerPresenter) = MultiPickerBuilder(presenter)

    @JvmStatic
    fun takePhotoAndCrop(activity: Activity, presenter: IPickerPresenter, cropConfig: CropConfig, listener: OnImagePickCompleteListener) {
        val photo = activity.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_${System.currentTimeMillis()}.jpg")
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        })
        if (photo == null) {
            presenter.tip(activity, "无法保存照片")
            return
        }
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, photo)
        startForResult(activity, presenter, intent) { ok, _ ->
            if (ok) deliver(activity, presenter, photo, cropDir(activity, false), listener)
            else activity.contentResolver.delete(photo, null, null)
        }
    }

    internal fun cropDir(context: Context, inDCIM: Boolean): File =
        if (inDCIM) Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        else File(context.cacheDir, "crop")

    /** Starts intent from a fragment of the activity's, which receives the result. */
    internal fun startForResult(activity: Activity, presenter: IPickerPresenter, intent: Intent, onResult: (Boolean, Intent?) -> Unit) {
        val fragment = ResultFragment()
        fragment.request = intent
        fragment.onResult = onResult
        fragment.onNoApp = { presenter.tip(activity, "没有可以打开的应用") }
        (activity as FragmentActivity).supportFragmentManager.beginTransaction().add(fragment, null).commitAllowingStateLoss()
    }

    /** Copies the image at uri into a new file in dir and hands it on as an ImageItem. */
    internal fun deliver(activity: Activity, presenter: IPickerPresenter, uri: Uri, dir: File, listener: OnImagePickCompleteListener) {
        val type = activity.contentResolver.getType(uri) ?: "image/jpeg"
        val file = File(dir.apply { mkdirs() }, "${System.currentTimeMillis()}.${MimeTypeMap.getSingleton().getExtensionFromMimeType(type) ?: "jpg"}")
        val copied = activity.contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
        if (copied == null) {
            presenter.tip(activity, "图片读取失败")
            return
        }
        listener.onImagePickComplete(arrayListOf(ImageItem(file.absolutePath)))
    }

    class ResultFragment : Fragment() {
        internal var request: Intent? = null
        internal var onResult: ((Boolean, Intent?) -> Unit)? = null
        internal var onNoApp: (() -> Unit)? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // after the process was restarted nobody waits for the result any more
            val request = request ?: return remove()
            try {
                startActivityForResult(request, 1)
            } catch (e: ActivityNotFoundException) {
                onNoApp?.invoke()
                onResult?.invoke(false, null)
                remove()
            }
        }

        @Deprecated("Deprecated in Java")
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            onResult?.invoke(resultCode == Activity.RESULT_OK, data)
            remove()
        }

        private fun remove() {
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }
}
