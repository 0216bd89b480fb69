/*
 * Base activity for a vertical RecyclerView with pull-to-refresh and page-by-page loading. A
 * subclass provides onBaseCreate, loadData and onRefresh. The scroll listener calls loadData near
 * the end of the list when hasMore is true and isLoading is false. After each page, the subclass
 * reports the number of items loaded through loadFinish, which advances page and clears isLoading.
 * Pull-to-refresh resets page to 0, then calls onRefresh and loadData.
 */
package com.dorbetia.tqhb.app

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator

import com.dorbetia.publib.base.BaseActivity
import com.dorbetia.tqhb.R

abstract class SwipeBaseActivity : BaseActivity() {
    abstract fun loadData()
    abstract fun onBaseCreate(savedInstanceState: Bundle?)
    abstract fun onRefresh()

    val ITEM = 111111
    var mTotalScrolled = 0
    var visibleItemCount: Int = 0
    var totalItemCount: Int = 0
    var firstVisibleItem: Int = 0

    /**
     * Zero-based page index: loadFinish advances it and a refresh resets it.
     */
    var page: Int = 0
    /**
     * Starts false, so scrolling loads nothing until the first loadFinish call receives a positive
     * count.
     */
    var hasMore: Boolean = false
    /**
     * The scroll listener sets this to true and only loadFinish clears it. If a load ends without
     * calling loadFinish, scroll-triggered loading stops.
     */
    var isLoading: Boolean = false
    var size = 10
    /**
     * The parameter shadows the size field, which stays unchanged. For example, loadFinish(3)
     * moves page from 0 to 1 and keeps hasMore true, while loadFinish(0) keeps page and stops
     * further scroll loads.
     */
    fun loadFinish(size : Int){
        if(size > 0)  {
            hasMore = true
            page += 1
        } else{
            hasMore = false
        }
        isLoading = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before initSwipe, so the layout containing recyclerView and swipeRefreshLayout must
        // be set here for the lookups below to find them.
        onBaseCreate(savedInstanceState)
        initSwipe()
    }

    private fun initSwipe() {
        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = manager
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener { onBaseRefresh() }
        val animator = findViewById<RecyclerView>(R.id.recyclerView).itemAnimator as SimpleItemAnimator
        // Without change animations, updated items are rebound in place instead of crossfading.
        animator.supportsChangeAnimations = false

        findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                mTotalScrolled += dy
                firstVisibleItem = manager.findFirstVisibleItemPosition()
                visibleItemCount = recyclerView!!.childCount
                totalItemCount = manager.itemCount

                // Load the next page once the list is scrolled near its end
                if (dy > 0 && this@SwipeBaseActivity.hasMore && !this@SwipeBaseActivity.isLoading) {
                    // Example: with 20 items, the first visible at position 10 and 6 children on
                    // screen, 10 + 6 = 16 ≥ 20 − 4, so the next page loads.
                    if (firstVisibleItem + visibleItemCount >= totalItemCount - 4) {
                        this@SwipeBaseActivity.isLoading = true
                        loadData()
                    }
                }
            }
        })
    }

    private fun onBaseRefresh() {
        // page is reset before onRefresh, so the subclass can clear its list and loadData then
        // fetches page 0.
        page = 0
        onRefresh()
        loadData()
    }

}
