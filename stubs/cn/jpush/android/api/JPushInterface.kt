// Stand-in for the JPush push SDK's cn.jpush.android.api.JPushInterface: only setTags, which the app's
// JPush/TagAliasOperatorHelper calls. Push is a service, so nothing is sent: the tags of this device are
// kept in memory for the running process, as the push service would keep them.
package cn.jpush.android.api

import android.content.Context

object JPushInterface {

    var tags: Set<String> = emptySet()
        private set

    @JvmStatic
    fun setTags(context: Context, sequence: Int, tags: Set<String>) {
        this.tags = tags.toSet()
    }
}
