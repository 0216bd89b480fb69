/*
 * Builds a bottom tab bar in which each tab is a LinearLayout whose first child is its icon.
 * Clicking a tab marks that icon selected, clears the previously selected one, and passes the
 * tab's position to the registered ChangeFragmentListener. The send tab opens SendActivity instead
 * and leaves the selection unchanged. The home icon starts selected. If no listener has been set,
 * clicks only change which icon is highlighted.
 */
package com.dorbetia.tqhb.app

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.dorbetia.publib.base.BaseFragment
import com.dorbetia.tqhb.R
import com.dorbetia.tqhb.send.SendActivity

class MainTabFragment : BaseFragment(), View.OnClickListener {

    /**
     * Set through setChangeFragmentListener. While it is null, onClick still updates the icons but
     * reports nothing.
     */
    private var changeFragmentListener: ChangeFragmentListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main_tab, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<LinearLayout>(R.id.home_page_fragment).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.banner_page).setOnClickListener(this)
        // The send tab does not go through onClick, so it neither moves the highlight nor notifies
        // the listener.
        requireView().findViewById<LinearLayout>(R.id.send_fragment).setOnClickListener { if (activity != null) activity!!.startActivity(Intent(activity, SendActivity::class.java)) }
        requireView().findViewById<LinearLayout>(R.id.mine_fragment).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.map_fragment).setOnClickListener(this)

        requireView().findViewById<ImageView>(R.id.iv_home).apply { isSelected = true }
        // Records the initially selected home icon so the first click on another tab can clear its
        // highlight.
        currImageView = requireView().findViewById<ImageView>(R.id.iv_home)
    }

    private var currImageView: View? = null
    fun setChangeFragmentListener(changeFragmentListener: ChangeFragmentListener) {
        this.changeFragmentListener = changeFragmentListener
    }

    interface ChangeFragmentListener {
        fun onTabChanged(position: Int)
    }

    override fun onClick(v: View) {
        // Expects v to be a ViewGroup whose first child is the icon. Any other view fails this
        // cast.
        val viewGroup = v as ViewGroup
        val childAt = viewGroup.getChildAt(0)
        if (currImageView != null) currImageView!!.isSelected = false
        childAt.isSelected = true
        currImageView = childAt
        // The reported position is the tab's index among all children of its parent, so it follows
        // the layout's child order, including children that are not tabs.
        if (changeFragmentListener != null) changeFragmentListener!!.onTabChanged(((v.parent) as ViewGroup).indexOfChild(v))
    }
}
