/*
 * Persists login state, profile fields and one-off UI flags in the default MMKV store. Each is
 * exposed as a typed property whose getter reads with a fixed default and whose setter writes
 * through saveValue. All access goes through one shared object obtained via instance or
 * getInstance, so every caller reads and writes the same keys. saveLoginResult and
 * saveUserInfoData copy server entities into those properties one write at a time. clearUserInfo
 * deletes the session keys, and hasLoginIn derives logged-in state from the stored token.
 */
package com.aldevio.taobaoke.util

import com.aldevio.taobaoke.entity.LoginResult
import com.aldevio.taobaoke.entity.UserInfoEntity
import com.tencent.mmkv.MMKV

/**
 * 使用mmkv保存数据
 */

class SavedData {
    /**
     * mmkv本地保存
     */
    private val mmkv by lazy {
        // Resolved on first use, so MMKV must already be initialized before any property here is
        // read or written; every accessor shares this one handle.
        MMKV.defaultMMKV()
    }

    /**
     * 保存数据
     */
    fun saveValue(key: String, value: Any): SavedData {
        // Picks the encode overload by runtime type; a value of any other type, such as a Char,
        // Short or List, matches no branch and is silently not stored. Returns this so writes can
        // be chained.
        when (value) {
            is ByteArray -> {
                mmkv.encode(key, value)
            }
            is Double -> {
                mmkv.encode(key, value)
            }
            is Float -> {
                mmkv.encode(key, value)
            }
            is Boolean -> {
                mmkv.encode(key, value)
            }
            is Int -> {
                mmkv.encode(key, value)
            }
            is Long -> {
                mmkv.encode(key, value)
            }
            is String -> {
                mmkv.encode(key, value)
            }
            is Set<*> -> {
                // Only String elements survive: setOf("a", 1, null) is saved as {"a"}, and a set
                // holding no strings is saved empty.
                val setOfString = value.mapNotNull {
                    it as? String
                }
                mmkv.encode(key, setOfString.toMutableSet())
            }
        }
        return this
    }

    /**
     * 删除数据
     */
    private fun removeValue(key: String): SavedData {
        // Once the key is gone, later getters fall back to their defaults, e.g. token reads as "".
        mmkv.remove(key)
        return this
    }

    private fun getByteArray(key: String): ByteArray? {
        return mmkv.decodeBytes(key)
    }

    private fun getDouble(key: String, default: Double): Double {
        return mmkv.decodeDouble(key, default)
    }

    private fun getFloat(key: String, default: Float): Float {
        return mmkv.decodeFloat(key, default)
    }

    private fun getBoolean(key: String, default: Boolean): Boolean {
        return mmkv.decodeBool(key, default)
    }

    private fun getInt(key: String, default: Int): Int {
        return mmkv.decodeInt(key, default)
    }

    private fun getLong(key: String, default: Long): Long {
        return mmkv.decodeLong(key, default)
    }

    private fun getSet(key: String, default: MutableSet<String>): MutableSet<String>? {
        return mmkv.decodeStringSet(key, default)
    }

    /**
     * Returns the stored string for the key, or default when the key was never written or was
     * removed.
     */
    fun getString(key: String, default: String) = mmkv.decodeString(key, default)

    companion object {
        /**
         * token过期时间
         */
        private const val KEY_TOKEN_EXPIRE_TIME = "tokenExpireTime"

        /**
         * 用户信息
         */
        private const val KEY_TOKEN = "token"
        private const val KEY_INVITE_CODE = "inviteCode"
        private const val KEY_REGISTER_TIME = "registerTime"
        private const val KEY_RELATION_ID = "relationId"
        private const val KEY_IS_PARTNER = "is_partner"
        private const val KEY_GUID_SHOW = "guidShow"
        private const val KEY_PHONE = "phone"
        private const val KEY_USER_ID = "user_id"

        /**
         * 微信授权得到的code
         */
        private const val KEY_WECHAT_AUTH_CODE = "wechat_auth_code"

        /**
         * 显示用户协议
         */
        private const val KEY_SHOW_AGREEMENT = "showAgreement"

        /**
         * 权限提示界面
         */
        private const val KEY_PERMISSION_NET_PAGE = "permissionNetPager"

        /**
         * 订阅模块分享数据
         */
        private const val KEY_SHARE_GOODS_ID = "share_goods_id"

        /**
         * 我的人民币&我的淘豆刷新
         */
        private const val KEY_NEED_REFRESH_MINE = "refresh_mine"

        /**
         * 我的收藏
         */
        private const val KEY_NEED_REFRESH_COLLECT = "refresh_collect"

        /**
         * 我的足迹
         */
        private const val KEY_NEED_REFRESH_FOOTPRINT = "refresh_footprint"

        // Names the JVM getter instance() for Java callers; getInstance() returns the same object.
        // Both go through Holder, whose INSTANCE is created once on first access.
        @get:JvmName("instance")
        val instance: SavedData by lazy { Holder.INSTANCE }

        fun getInstance() = instance
    }

    /**
     * 单例的静态内部类
     */
    private object Holder {
        val INSTANCE = SavedData()
    }

    /**
     * Reads false until something stores true; hasShowAgreement below follows the same rule.
     */
    var hasShowGuid: Boolean
        get() = getBoolean(KEY_GUID_SHOW, false)
        set(value) {
            saveValue(KEY_GUID_SHOW, value)
        }

    var hasShowAgreement: Boolean
        get() = getBoolean(KEY_SHOW_AGREEMENT, false)
        set(value) {
            saveValue(KEY_SHOW_AGREEMENT, value)
        }

    var relationId: String?
        get() = getString(KEY_RELATION_ID, "")
        set(value) {
            // Null and blank input are both stored as "", e.g. "  " becomes "", so a cleared
            // relation id always reads back as an empty string.
            if (value.isNullOrBlank()) {
                saveValue(KEY_RELATION_ID, "")
            } else {
                saveValue(KEY_RELATION_ID, value)
            }
        }

    /**
     * Stored under the is_partner key, which clearUserInfo deletes, so this reads false after
     * logout.
     */
    var isVip: Boolean
        get() = getBoolean(KEY_IS_PARTNER, false)
        set(value) {
            saveValue(KEY_IS_PARTNER, value)
        }

    /**
     * 是否填入过邀请码
     */
    var hasInvited: Boolean
        get() = getBoolean("hasInvited", false)
        set(value) {
            saveValue("hasInvited", value)
        }

    var token: String
        get() = getString(KEY_TOKEN, "")
        set(value) {
            saveValue(KEY_TOKEN, value)
        }

    /**
     * 头像
     */
    var avatar: String
        get() = getString("avatar", "")
        set(value) {
            saveValue("avatar", value)
        }

    /**
     * 昵称
     */
    var nickname: String
        get() = getString("nickname", "")
        set(value) {
            saveValue("nickname", value)
        }

    /**
     * The setter reads the stored value first and skips the write when it is equal: stored 5000
     * and new 5000 leaves the store untouched. A missing key reads as 0.
     */
    private var tokenExpireTime: Long
        get() = getLong(KEY_TOKEN_EXPIRE_TIME, 0L)
        set(value) {
            if (value != tokenExpireTime) {
                saveValue(KEY_TOKEN_EXPIRE_TIME, value)
            }
        }

    var registerTime: Long
        get() = getLong(KEY_REGISTER_TIME, 0L)
        set(value) {
            saveValue(KEY_REGISTER_TIME, value)
        }

    /**
     * 邀请码
     */
    var inviteCode: String
        get() = getString(KEY_INVITE_CODE, "")
        set(value) {
            saveValue(KEY_INVITE_CODE, value)
        }

    /**
     * 自定义的邀请码
     */
    var customInviteCode: String
        get() = getString("customInviteCode", "")
        set(value) {
            saveValue("customInviteCode", value)
        }

    var phone: String
        get() = getString(KEY_PHONE, "")
        set(value) {
            saveValue(KEY_PHONE, value)
        }

    var userId: String
        get() = getString(KEY_USER_ID, "")
        set(value) {
            saveValue(KEY_USER_ID, value)
        }

    /**
     * 我的收藏需要刷新
     */
    var needRefreshCollection: Boolean
        get() = getBoolean(KEY_NEED_REFRESH_COLLECT, false)
        set(value) {
            saveValue(KEY_NEED_REFRESH_COLLECT, value)
        }

    /**
     * 我的足迹需要刷新
     */
    var needRefreshFootprint: Boolean
        get() = getBoolean(KEY_NEED_REFRESH_FOOTPRINT, false)
        set(value) {
            saveValue(KEY_NEED_REFRESH_FOOTPRINT, value)
        }

    /**
     * 我的-人民币&淘豆刷新
     */
    var needRefreshMine: Boolean
        get() = getBoolean(KEY_NEED_REFRESH_MINE, false)
        set(value) {
            saveValue(KEY_NEED_REFRESH_MINE, value)
        }

    /**
     * 订阅模块分享数据
     */
    var shareGoodsId: String
        get() = getString(KEY_SHARE_GOODS_ID, "")
        set(value) {
            saveValue(KEY_SHARE_GOODS_ID, value)
        }

    /**
     * 微信授权获取的code
     */
    var wechatAuthCode: String
        get() = getString(KEY_WECHAT_AUTH_CODE, "")
        set(value) {
            saveValue(KEY_WECHAT_AUTH_CODE, value)
        }

    /**
     * 是否设置了支付密码
     */
    var hasPwdOfPayment: Boolean
        get() = getBoolean("hasPwdOfPayment", false)
        set(value) {
            saveValue("hasPwdOfPayment", value)
        }

    /**
     * 淘豆数量
     */
    var coin: Int
        get() = getInt("coin", 0)
        set(value) {
            saveValue("coin", value)
        }

    /**
     * 任务
     */
    var task: String
        get() = getString("task", "")
        set(value) {
            saveValue("task", value)
        }

    /**
     * 是否成功升级为高级会员
     */
    var hasHigherLevel: Boolean
        get() = getBoolean("hasHigherLevel", false)
        set(value) {
            saveValue("hasHigherLevel", value)
        }

    /**
     * 账户余额
     */
    var balance: String
        get() = getString("balance", "")
        set(value) {
            saveValue("balance", value)
        }

    /**
     * 是否已经提醒开启通知
     */
    var hasPromptOpenNotification: Boolean
        get() = getBoolean("hasPromptOpenNotification", false)
        set(value) {
            saveValue("hasPromptOpenNotification", value)
        }

    /**
     * 复制到剪切板的文字
     */
    var copiedText: String
        get() = getString("copiedText", "")
        set(value) {
            saveValue("copiedText", value)
        }

    /**
     * 上一次展示广告的时间
     */
    var lastShowAdTime: Long
        get() = getLong("lastShowAdTime", 0L)
        set(value) {
            // Reads 0 until a time has been stored.
            saveValue("lastShowAdTime", value)
        }

    /**
     * 保存登录信息
     */
    fun saveLoginResult(loginResult: LoginResult) {
        // Each assignment runs its property setter as a separate write, so the fields are not
        // saved as one unit, and relationId gets its blank-to-empty normalization.
        token = loginResult.token
        userId = loginResult.user.id
        phone = loginResult.user.phone
        inviteCode = loginResult.user.inviteCode
        relationId = loginResult.user.relationId
        hasPwdOfPayment = loginResult.user.hasPwdOfPayment
        // Stores the current epoch milliseconds plus expireTime.timeStamp: a clock of 1000 and a
        // timeStamp of 500 store 1500.
        tokenExpireTime = System.currentTimeMillis() + loginResult.expireTime.timeStamp
        balance = loginResult.user.balance
    }

    /**
     * 保存用户信息
     */
    fun saveUserInfoData(entity: UserInfoEntity) {
        // Overwrites profile fields but leaves token and tokenExpireTime as they are; registerTime
        // keeps only the timestamp and avatar only the image url.
        userId = entity.id
        phone = entity.phone
        isVip = entity.isVip
        registerTime = entity.registerTime.timeStamp
        inviteCode = entity.inviteCode
        customInviteCode=entity.customInviteCode
        relationId = entity.relationId
        coin = entity.coin
        avatar = entity.avatar.url
        nickname = entity.nickName
        hasPwdOfPayment = entity.hasPwdOfPayment
        hasHigherLevel=entity.hasHigherLevel
        balance =entity.balance
    }

    /**
     * 清除用户信息
     */
    fun clearUserInfo() {
        // Removes eight session keys. avatar, nickname, coin, balance, customInviteCode,
        // hasPwdOfPayment and the UI flags stay stored and keep returning their last values.
        removeValue(KEY_TOKEN)
        removeValue(KEY_TOKEN_EXPIRE_TIME)
        removeValue(KEY_REGISTER_TIME)
        removeValue(KEY_RELATION_ID)
        removeValue(KEY_INVITE_CODE)
        removeValue(KEY_IS_PARTNER)
        removeValue(KEY_PHONE)
        removeValue(KEY_USER_ID)
    }

    /**
     * token是否为空，空代表未登录
     */
    fun hasLoginIn(): Boolean {
        // A missing token reads as "" and a whitespace-only one is blank too, so both mean logged
        // out; after clearUserInfo this returns false.
        return token.isNotBlank()
    }
}
