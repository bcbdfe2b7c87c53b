// Stand-in for Tencent X5's WebResourceRequest (com.tencent.smtt.export.external.interfaces): a request a page makes.
package com.tencent.smtt.export.external.interfaces

import android.net.Uri

interface WebResourceRequest {
    val url: Uri
    val isForMainFrame: Boolean
}
