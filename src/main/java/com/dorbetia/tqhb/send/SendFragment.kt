/*
 * The pager's send page. The send tab opens SendActivity instead of showing it, so it stays an
 * empty view.
 */
package com.dorbetia.tqhb.send

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.dorbetia.publib.base.BaseFragment

class SendFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        FrameLayout(inflater.context)
}
