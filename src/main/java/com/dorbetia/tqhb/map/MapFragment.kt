/*
 * Shows ads as markers on a Baidu map, with a detail card for the selected ad. The list comes from
 * MainActivity's advData when the page becomes visible, or from AdvertiseService.loadList around
 * the user's location. Each load first removes every marker kept in arrayList, then draws the new
 * list. currMarker is the selected marker, and its Bundle extra carries the DataBean that setItem
 * renders into the card. Tapping another marker swaps the icons, the card and the camera. EventBus
 * strings either trigger a refresh through MainActivity or clear currData.
 */
package com.dorbetia.tqhb.map

import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.Bundle
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.android.volley.Response
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptor
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.MyLocationConfiguration
import com.baidu.mapapi.map.OverlayOptions
import com.baidu.mapapi.model.LatLng
import com.bumptech.glide.Glide
import com.dorbetia.publib.base.BaseFragment
import com.dorbetia.publib.common.utils.DoubleUtil
import com.dorbetia.publib.common.utils.LogUtils
import com.dorbetia.publib.manager.MyLocationManager
import com.dorbetia.tqhb.R
import com.dorbetia.tqhb.api.home.AdvResp
import com.dorbetia.tqhb.api.home.AdvertiseService
import com.dorbetia.tqhb.app.MainActivity
import com.dorbetia.tqhb.event.EventString
import com.dorbetia.tqhb.home.AdvPlayerActivity
import kotlinx.android.synthetic.main.fragment_map.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MapFragment : BaseFragment() {
    /**
     * The marker drawn with selectIcon and shown in the card. It stays set across reloads, so the
     * next draw keeps the same ad selected, matched by adv_uid.
     */
    var currMarker:Marker? = null
    /**
     * Every marker this fragment has added, currMarker included, so a reload can remove them all
     * from the map before drawing the new list.
     */
    val arrayList = arrayListOf<Marker>()

    val selectIcon:BitmapDescriptor
    val unselectIcon:BitmapDescriptor


    /**
     * Both icons are built once per fragment instance from the drawables, shrunk to half size by
     * resizeBitmap, and shared by all markers.
     */
    init {
        selectIcon = BitmapDescriptorFactory.fromBitmap(resizeBitmap(BitmapDescriptorFactory.fromResource(R.drawable.red_checked).bitmap))
        unselectIcon = BitmapDescriptorFactory.fromBitmap(resizeBitmap(BitmapDescriptorFactory.fromResource(R.drawable.red_uncheck).bitmap))
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_map, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this);
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Registering here and unregistering in onDestroy means events arrive while this fragment
        // exists; a view rebuilt for the same instance comes here again. initMap needs the view,
        // which exists by onActivityCreated.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        initMap();
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The pager may report the page before the fragment is attached and its view exists.
        if (isVisibleToUser && view != null){
            // advData may be null, in which case initData requests the list from the server
            // instead.
            initData((activity as MainActivity).advData);
        }
    }

    /**
     * Receives plain String events posted on the default EventBus; any string other than the two
     * constants is ignored.
     */
    @Subscribe
    fun advGetEvent(eventString: String) {
        if (eventString == EventString.EVENT_GET_ADV_SUCCESS) {
            (activity as MainActivity).refreshData();
        } else if (eventString == EventString.EVENT_GET_ADV_ONDESTROY) {
            clearData();
        }
    }

    var currData: AdvResp.DataBean? = null;
    /**
     * Marks the card's ad as drawn and redraws the card, so the button shows the drawn state; does
     * nothing while currData is null.
     */
    fun notifyItemData(){
        currData?.let {
            currData!!.adv_drawed = 1
            setItem(currData!!);
        }
    }
    fun clearData() {
        currData = null;
    }

    /**
     * Non-null data replaces the markers on the map; null means nothing was passed in, so the list
     * is requested from the server.
     */
    private fun initData(data: ArrayList<AdvResp.DataBean>?) {
        if (data != null) {
            for (item in arrayList) {
                item.remove()
            }
            arrayList.clear()
            setListData(data)
        } else {
            loadData();
        }
    }


    /**
     * Asks for the first page of up to 50 ads around the user; without a known location both
     * coordinates are sent as 0.0. A response with null data leaves the map untouched.
     */
    private fun loadData() {
        val req = AdvertiseService.AdvReq()
        val location = MyLocationManager.getInstance().getLocation(activity)
        req.size = 50;
        req.page = 0;
        req.user_latitude = location?.latitude ?: 0.0;
        req.user_longitude =  location?.longitude ?: 0.0;
        AdvertiseService.loadList(req, Response.Listener<AdvResp> {
            it?.let {
                if (it.data != null) {
                    for (item in arrayList) {
                        item.remove()
                    }
                    arrayList.clear()
                    setListData(it.data!!)
                }
            }
        })
    }


    /**
     * An empty list draws nothing and leaves the card and divider with their current visibility,
     * although the caller has already removed the old markers. A non-empty list guarantees that
     * root[0] exists for initMapData.
     */
    private fun setListData(root: List<AdvResp.DataBean>) {
        if (root.isNotEmpty()) {
            initMapData(root);
            requireView().item.visibility = View.VISIBLE
            requireView().line.visibility = View.VISIBLE
        }
    }

    /**
     * Fills the card from one ad; called on each draw of the list, on a marker tap and from
     * notifyItemData.
     */
    private fun setItem(data: AdvResp.DataBean) {
        Glide.with(this).load(data.account_img).into(requireView().iv_icon);
        requireView().seller_name.text = data.account_name
        requireView().distance.text = DoubleUtil.formatDistance(data.user_dis)
        requireView().play_count.text = "" + data.play_count
        requireView().adv_title.text = data.adv_title
        Glide.with(this).load(data.adv_thumbnails).into(requireView().image);

        // fl_player shows only for a video (content_type 1).
        if (data.content_type != 1) {
            requireView().fl_player.visibility = View.GONE
        } else {
            requireView().fl_player.visibility = View.VISIBLE
        }
        // adv_drawed above zero switches to the unred_bg background and the "已领取" label; zero or
        // less shows red_bg and "领取".
        if (data.adv_drawed > 0) {
            requireView().ll_get.setBackgroundDrawable(resources.getDrawable(R.drawable.unred_bg))
            requireView().btn_get.text = "已领取"
        } else {
            requireView().ll_get.setBackgroundDrawable(resources.getDrawable(R.drawable.red_bg))
            requireView().btn_get.text = "领取"
        }
        // The listener is replaced on each call, so tapping the card opens the player for the ad
        // shown last, passing it under the key "data".
        requireView().item.setOnClickListener {
            val intent = Intent(context , AdvPlayerActivity::class.java);
            intent.putExtra("data" , data)
            startActivity(intent)
        }
    }

    /**
     * Precondition: root is non-empty. Adds one marker per entry to the map and to arrayList, with
     * exactly one of them drawn selected.
     */
    private fun initMapData(root: List<AdvResp.DataBean>) {
        val mMapView = requireView().mmap;
        val mBaiduMap = mMapView.map;
        // First draw: root[0] becomes the selection. With three entries, entries 1 and 2 are added
        // unselected, then entry 0 selected, so arrayList ends as [m1, m2, m0].
        if (currMarker == null) {
            for (i in 1 until root.size) {
                val data = root[i]

                val adv_latitude = data.adv_latitude
                val adv_longitude = data.adv_longitude
                val llA = LatLng(adv_latitude, adv_longitude)


                val ooA: OverlayOptions = MarkerOptions()
                    .position(llA)
                    .extraInfo(getExtraInfo(data))
                    .icon(unselectIcon);

                arrayList.add(mBaiduMap.addOverlay(ooA) as Marker)

            }
            val data = root[0]

            val adv_latitude = data.adv_latitude
            val adv_longitude = data.adv_longitude
            val llA = LatLng(adv_latitude, adv_longitude)
            val ooA: OverlayOptions = MarkerOptions()
                .position(llA)
                .extraInfo(getExtraInfo(data))
                .icon(selectIcon);


            currMarker = mBaiduMap.addOverlay(ooA) as Marker
            arrayList.add(currMarker!!)


        } else {
            // With an earlier selection kept, the new list's entry for that ad (same adv_uid) is
            // the selected one, or root[0] when the list no longer holds it; the others are drawn
            // unselected.
            val old = currMarker!!.extraInfo["extraInfo"] as AdvResp.DataBean
            val selected = root.firstOrNull { it.adv_uid == old.adv_uid } ?: root[0]
            for (i in root.indices) {
                val data = root[i]
                // The check is by identity, so the selected entry is skipped here and drawn once
                // below, even if another entry has equal fields.
                if (data === selected) continue

                val adv_latitude = data.adv_latitude
                val adv_longitude = data.adv_longitude
                val llA = LatLng(adv_latitude, adv_longitude)


                val ooA: OverlayOptions = MarkerOptions()
                    .position(llA)
                    .extraInfo(getExtraInfo(data))
                    .icon(unselectIcon);

                arrayList.add(mBaiduMap.addOverlay(ooA) as Marker)

            }

            // The selection survives a refresh, drawn from the new data with one marker only.
            val data = selected

            val adv_latitude = data.adv_latitude
            val adv_longitude = data.adv_longitude
            val llA = LatLng(adv_latitude, adv_longitude)


            val ooA: OverlayOptions = MarkerOptions()
                .position(llA)
                .extraInfo(getExtraInfo(data))
                .icon(selectIcon);
            currMarker = mBaiduMap.addOverlay(ooA) as Marker
            arrayList.add(currMarker!!)

        }

        // Centers the camera on the selected ad and fills the card with it, whichever branch chose
        // it.
        if (currMarker != null && currMarker!!.extraInfo["extraInfo"] != null) {
            val data = currMarker!!.extraInfo["extraInfo"] as AdvResp.DataBean
            setItem(data)
            val status = MapStatusUpdateFactory
                .newLatLng(LatLng(data.adv_latitude, data.adv_longitude))
            mBaiduMap.animateMapStatus(status)
        }



        // Set again on each draw. Tapping the selected marker, or a marker without the bundled
        // DataBean, changes nothing.
        mBaiduMap.setOnMarkerClickListener(object : BaiduMap.OnMarkerClickListener {
            override fun onMarkerClick(marker: Marker): Boolean {
                if (currMarker != marker && marker.extraInfo != null && marker.extraInfo["extraInfo"] != null) {
                    val data = marker.extraInfo["extraInfo"] as AdvResp.DataBean
                    setItem(data)

                    val status = MapStatusUpdateFactory
                        .newLatLng(LatLng(data.adv_latitude, data.adv_longitude))


                    // Only two icons change per tap: the tapped marker gets selectIcon, and the
                    // previous selection goes back to unselectIcon.
                    marker.setIcon(selectIcon)
                    currMarker?.setIcon(unselectIcon)

                    currMarker = marker;
                    mBaiduMap.animateMapStatus(status)
                    mBaiduMap.setMapStatus(status);
                }

                return false
            }
        })

    }

    /**
     * Wraps the ad under the key "extraInfo"; every reader of Marker.extraInfo in this class casts
     * that entry back to DataBean.
     */
    private fun getExtraInfo(data: AdvResp.DataBean): Bundle {
        val bundle = Bundle();
        bundle.putSerializable("extraInfo", data)
        return bundle;
    }

    /**
     * Scales to half on each axis with filtering, so an 80×100 bitmap becomes 40×50.
     */
    fun resizeBitmap(bitmap: Bitmap): Bitmap {
        val matrix = Matrix()
        matrix.postScale(0.5f, 0.5f) //长和宽放大缩小的比例
        return Bitmap.createBitmap(
            bitmap, 0, 0, bitmap.width, bitmap.height,
            matrix, true
        )
    }

    /**
     * 初始化地图的UI控制
     */
    private fun initMap() {
        var mMapView = requireView().mmap;
        val mBaiduMap = mMapView.map;

        // 地图的类型
        mBaiduMap.mapType = BaiduMap.MAP_TYPE_NORMAL;
        requireView().mmap.showZoomControls(false);

        //开启允许空间和个人图标定位：范围
        mBaiduMap.isMyLocationEnabled = true;

        //定位初始化
        val location = MyLocationManager.getInstance().getLocation(activity)
        // Without a known location, the map keeps its default center.
        if (location != null) {
            val status = MapStatusUpdateFactory
                .newLatLng(LatLng(location.latitude, location.longitude))
            mBaiduMap.animateMapStatus(status)
            mBaiduMap.setMapStatus(status)
            LogUtils.d("PCX", "定位已设置")
        }

        // The my-location layer is configured with NORMAL mode, direction shown and the
        // ic_launcher_background drawable as its icon. The layer is then switched off at the end
        // of this method.
        val mCurrentMarker = BitmapDescriptorFactory
            .fromResource(R.drawable.ic_launcher_background)
        val config = MyLocationConfiguration(
            MyLocationConfiguration.LocationMode.NORMAL, true,
            mCurrentMarker
        )
        mBaiduMap.setMyLocationConfiguration(config)
        mBaiduMap.isMyLocationEnabled = false
    }
}
