// Stand-in for UpdateAppUtils (com.raltevex.updateapputils): how an update is downloaded.
package com.raltevex.updateapputils.model

data class UpdateConfig(
    var isDebug: Boolean = false,
    var apkSaveName: String = "",
    var forcedUpgrade: Boolean = false,
    var isShowNotification: Boolean = true,
    var notifyImgRes: Int = 0
)
