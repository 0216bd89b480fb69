package com.dorbetia.tqhb.mine

/**
 * Lists the item kinds, each holding a display label; value and toString both return that label.
 */
enum class TMineItemType(val type: String) {
    NOTIFICATION("通知"), MYSEND("我的微推"), WALLET("我的钱包"), DRAW("幸运大转盘"),
    AGENT("合伙人"), AUTHENTICATION("商家认证"), SERVICE("联系客服"),
    SETTING("设置"), ABOUT("关于我们");


    val value: String
        get() = type

    override fun toString(): String {
        return type
    }
}
