/*
 * Holds the string constants used as event names, each equal to its own name, so receivers can
 * compare a posted string against them.
 */
package com.dorbetia.tqhb.event

class EventString {
    companion object {
        val EVENT_LOGIN : String = "EVENT_LOGIN"
        val EVENT_LOGOUT : String = "EVENT_LOGOUT"//退出登录
        val EVENT_LOAD_AMOUNT : String = "EVENT_LOAD_AMOUNT"
        val EVENT_SEND_ADV_SUCCESS : String = "EVENT_SEND_ADV_SUCCESS"//发布成功
        val EVENT_GET_ADV_SUCCESS : String = "EVENT_GET_ADV_SUCCESS"
        val EVENT_GET_ADV_ONDESTROY : String = "EVENT_GET_ADV_ONDESTROY"
    }
}
