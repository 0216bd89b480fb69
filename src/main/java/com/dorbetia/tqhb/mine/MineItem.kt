/*
 * Holds one row's drawable resource id and its type, and is used as a view tag.
 */
package com.dorbetia.tqhb.mine

class MineItem(val icon: Int, val type: TMineItemType) {

}
