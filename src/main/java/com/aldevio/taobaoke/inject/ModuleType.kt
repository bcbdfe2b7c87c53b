package com.aldevio.taobaoke.inject

/**
 * TYPE_POPULARITY :人气热卖
 * TYPE_TOP_SALE :最热爆款
 * TYPE_MAKE_MONEY :高佣赚钱
 * TYPE_BRAND : 品质品牌
 * TYPE_BARGAINING :聚划算
 * TYPE_TMALL : 天猫
 * TYPE_TMALL_INTERNATIONAL : 天猫国际
 * TYPE_VIP : 唯品会
 * TYPE_SOLD_LIST :销量榜单
 *
 * TYPE_JING_DONG :京东
 * TYPE_PIN_DUO_DUO  : 拼多多
 * TYPE_MEI_TUAN : 美团
 * TYPE_ELE_ME : 饿了么
 * TYPE_HIGH_INCOME : 高佣
 * TYPE_HEALTHY :健康
 * TYPE_FEI_ZHU : 飞猪出行
 *
 * TYPE_RECHARGE : 超级充值
 * TYPE_SHIPPING : 九块自营
 * */
@Retention(AnnotationRetention.RUNTIME)
annotation class ModuleType{
	/**
	 * The annotation has no members; it only groups these string codes. As const strings they can
	 * be used in annotation arguments and when branches. TYPE_ALI is not in the list above, and
	 * TYPE_HIGH_INCOME is listed there under a different group.
	 */
	companion object {
		const val TYPE_POPULARITY = "bestsales" //人气热卖
		const val TYPE_TOP_SALE = "baokuan" //最热爆款
		const val TYPE_MAKE_MONEY = "ttzq" //高佣赚钱

		const val TYPE_ALI = "tb" //阿里
		const val TYPE_HIGH_INCOME = "gaoyong" //高佣
		const val TYPE_BRAND = "pinpai" //品质品牌
		const val TYPE_BARGAINING = "juhuasuan" //聚划算
		const val TYPE_TMALL = "tmall" //天猫
		const val TYPE_TMALL_INTERNATIONAL = "tmallguoji" //天猫国际
		const val TYPE_VIP = "wph" //唯品会
		const val TYPE_SOLD_LIST = "paihang" //销量榜单

		const val TYPE_JING_DONG = "jd" //京东
		const val TYPE_PIN_DUO_DUO = "pinduoduo" //拼多多
		const val TYPE_MEI_TUAN = "mt" //美团
		const val TYPE_ELE_ME = "ele" //饿了么
		const val TYPE_HEALTHY = "aljk" //健康
		const val TYPE_FEI_ZHU = "feizhu" //飞猪出行

		const val TYPE_RECHARGE = "recharge" //超级充值
		const val TYPE_SHIPPING = "nine"  //九块自营

	}
}
