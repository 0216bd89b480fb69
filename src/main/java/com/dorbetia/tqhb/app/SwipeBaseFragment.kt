/*
 * Fragment counterpart of the swipe list base: a vertical RecyclerView with pull-to-refresh and
 * loading near the end of the list. It is set up in onActivityCreated, once the fragment's view
 * exists. Instead of an isLoading flag, it clears hasMore as soon as it calls loadData and skips
 * loading while the refresh spinner is active. loadFinish re-enables loading when a page returns
 * items. A refresh only resets page and calls onRefresh, so reloading the first page has to happen
 * there.
 */
package com.dorbetia.tqhb.app

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator

import com.dorbetia.publib.base.BaseFragment
import com.dorbetia.tqhb.R

abstract class SwipeBaseFragment : BaseFragment() {
    abstract fun loadData()

    abstract fun onRefresh()

    /**
     * Also acts as the guard against duplicate loads: it is false from the moment a load starts
     * until loadFinish reports a non-empty page.
     */
    var hasMore: Boolean = false
    var page: Int = 0
    var size = 10

    /**
     * The parameter shadows the size field. Example: loadFinish(5) moves page from 2 to 3 and
     * re-arms loading, while loadFinish(0) leaves page at 2 and keeps loading off.
     */
    fun loadFinish(size: Int) {
        if (size > 0) {
            hasMore = true
            page += 1
        } else {
            hasMore = false
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // requireView() in initSwipe needs the view created by onCreateView, which this callback
        // follows.
        initSwipe()
    }

    var mTotalScrolled = 0
    var visibleItemCount: Int = 0
    var totalItemCount: Int = 0
    var firstVisibleItem: Int = 0
    val ITEM = 1
    private fun initSwipe() {
        val manager = LinearLayoutManager(activity)
        manager.orientation = LinearLayoutManager.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = manager
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener { onBaseRefresh() }
        val animator = requireView().findViewById<RecyclerView>(R.id.recyclerView).itemAnimator as SimpleItemAnimator
        // Disabling change animations makes updated items rebind in place instead of crossfading.
        animator.supportsChangeAnimations = false

        requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                mTotalScrolled += dy
                firstVisibleItem = manager.findFirstVisibleItemPosition()
                visibleItemCount = recyclerView!!.childCount
                totalItemCount = manager.itemCount

                // Load the next page once the list is scrolled near its end and no refresh is running
                if (dy > 0 && this@SwipeBaseFragment.hasMore) {
                    if(!requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing){
                        // Example: with 30 items, the first visible at position 20 and 6 children
                        // on screen, 26 ≥ 26, so a load starts.
                        if (firstVisibleItem + visibleItemCount >= totalItemCount - 4) {
                            this@SwipeBaseFragment.loadData()
                            // Clearing hasMore right away stops the scroll events that follow from
                            // starting more loads before loadFinish runs.
                            this@SwipeBaseFragment.hasMore = false
                        }
                    }
                }
            }
        })
    }

    private fun onBaseRefresh() {
        // Unlike the activity version, loadData is not called here, and hasMore is left as it is.
        page = 0
        onRefresh()
    }
}
