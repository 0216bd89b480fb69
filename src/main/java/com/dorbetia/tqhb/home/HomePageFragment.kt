/*
 * Shows the home list in a RecyclerView through an AdvListAdapter and fills it from three
 * services. Each load builds one request from the current location and paging values and sends it
 * for the list page, the nearby count and the top list, and each response is written into the
 * adapter and redrawn. Paging state and onRefresh come from SwipeBaseFragment. Between
 * onActivityCreated and onDestroy the fragment listens on EventBus for string events that update
 * the claimed state of the last opened entry. It also sends the push client id to PushService once
 * the activity exists.
 */
package com.dorbetia.tqhb.home

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.igexin.sdk.PushManager
import com.dorbetia.publib.manager.MyLocationManager
import com.dorbetia.tqhb.R
import com.dorbetia.tqhb.api.home.AdvResp
import com.dorbetia.tqhb.api.home.AdvertiseService
import com.dorbetia.tqhb.api.home.HomeService
import com.dorbetia.tqhb.api.push.PushService
import com.dorbetia.tqhb.app.SwipeBaseFragment
import com.dorbetia.tqhb.event.EventString

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class HomePageFragment : SwipeBaseFragment() {
    /**
     * Created with the fragment, so loaded rows survive the view being rebuilt.
     */
    val adapter = AdvListAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    = inflater.inflate(R.layout.activity_only_list, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val recyclerView : RecyclerView = view!!.findViewById(R.id.recyclerView)
        recyclerView.adapter = adapter
        var req = PushService.BindPushReq()
        // Registration pairs with unregister in onDestroy; a view rebuilt for the same instance
        // comes here again, and registering twice would make EventBus throw.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        req.client_id = PushManager.getInstance().getClientid(activity)
        // The callback is empty, so the binding result is ignored.
        PushService.bindPush(req){

        }
    }

    override fun onRefresh() {
        page = 0
        loadData()
        // Old rows are dropped, because initAdv appends and would otherwise add the first page
        // after stale rows.
        adapter.data.clear()
        adapter.notifyDataSetChanged()
    }
    override fun loadData() {
        // The spinner is turned off only in the list callback, not by the count or top-list
        // responses.
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true

        var req : AdvertiseService.AdvReq = AdvertiseService.AdvReq()
        val location = MyLocationManager.getInstance().getLocation(activity)
        // Without a location fix, 0.0 is sent for both coordinates, as the map page does.
        req.user_latitude = location?.latitude ?: 0.0
        req.user_longitude = location?.longitude ?: 0.0
        req.page = page
        req.size = size
        // The callback uses view?. because the view may be gone by the time the response arrives.
        AdvertiseService.loadList(req){
            resp : AdvResp? ->

            view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
            if (resp != null){
                initAdv(resp)
            }
            // Reports how many entries arrived, e.g. 10 gives loadFinish(10); a null response or
            // list counts as 0.
            loadFinish(if (resp?.data == null) 0 else resp?.data?.size!!)
        }


        // The same request, including page and size, is reused for the count and top-list calls.
        HomeService.advCount(req){
            resp : HomeService.AdvCountResp? ->
            if (resp != null) {
                adapter.count = resp
                adapter.notifyDataSetChanged()
            }
        }

        HomeService.getTopList(req){
            resp : AdvResp? ->
            if (resp != null) {
                adapter.topList = resp
                adapter.notifyDataSetChanged()
            }
        }


    }

    private fun initAdv(resp : AdvResp){
        if (resp.data != null) {
            // Appends rather than replaces, so successive pages accumulate in one list.
            adapter.data.addAll(resp.data!!)
            adapter.notifyDataSetChanged()
        }

    }
    /**
     * Receives every String posted on the default bus; values other than the two below are
     * ignored.
     */
    @Subscribe
    fun advGetEvent(str : String) {
        if (str == EventString.EVENT_GET_ADV_SUCCESS) {
            adapter.notifyItemData()
        } else if (str == EventString.EVENT_GET_ADV_ONDESTROY) {
            adapter.clearData()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register in onActivityCreated.
        EventBus.getDefault().unregister(this)
    }

}
