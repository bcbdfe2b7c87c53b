// Stand-in for UpdateAppUtils (com.raltevex.updateapputils): the update dialog's look ("CUSTOM": the given layout).
package com.raltevex.updateapputils.model

data class UiConfig(
    var uiType: String = "CUSTOM",
    var customLayoutId: Int = 0
)
