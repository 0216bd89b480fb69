/*
 * Builds the fixed list of rows for the mine screen, pairing each drawable with a TMineItemType.
 */
package com.dorbetia.tqhb.mine

import com.dorbetia.tqhb.R

class MinePresenter {

    /**
     * Returns a new list on each call, in display order from notifications to settings; the ABOUT
     * type is never added here.
     */
    fun getMineConfig(): ArrayList<MineItem> {
        val items = ArrayList<MineItem>()

        addItem(items,R.drawable.icon_tongzhi,TMineItemType.NOTIFICATION)
        addItem(items,R.drawable.icon_redpacket,TMineItemType.MYSEND)
        addItem(items,R.drawable.icon_qianbao,TMineItemType.WALLET)
        addItem(items,R.drawable.icon_zhuanpan,TMineItemType.DRAW)
        addItem(items,R.drawable.icon_daili,TMineItemType.AGENT)
        addItem(items,R.drawable.icon_shangjiarenzheng,TMineItemType.AUTHENTICATION)
        addItem(items,R.drawable.icon_mine_kefu,TMineItemType.SERVICE)
        addItem(items,R.drawable.icon_shezhi,TMineItemType.SETTING)

        return items
    }

    private fun addItem(items: ArrayList<MineItem>, icon: Int, type:TMineItemType) {
        items.add(MineItem(icon,type))
    }



}
