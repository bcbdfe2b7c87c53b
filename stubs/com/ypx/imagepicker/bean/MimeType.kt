// Stand-in for ypx ImagePicker (com.ypx.imagepicker): the image types a pick may return.
package com.ypx.imagepicker.bean

enum class MimeType(val mimeType: String) {
    JPEG("image/jpeg"), PNG("image/png"), GIF("image/gif"), BMP("image/bmp"), WEBP("image/webp");

    companion object {
        @JvmStatic
        fun ofImage(): Set<MimeType> = values().toSet()
    }
}
