/*
 * Lets the user pick an address by panning a map. Whenever the map stops moving, the point under
 * the map view's centre is reverse-geocoded and the result is shown in the address text view. The
 * map is first centred from a cached location and then from a single fix taken by the location
 * client, and each of these also triggers a reverse geocode. All geocode results reach the one
 * listener set in initMap, which stores the latest address; tapping the address view returns it to
 * the caller and closes the screen.
 */
package com.dorbetia.tqhb.send

import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.geocode.GeoCodeResult
import com.baidu.mapapi.search.geocode.GeoCoder
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult
import com.dorbetia.publib.base.BaseActivity
import com.dorbetia.publib.manager.MyLocationManager
import com.dorbetia.tqhb.R

class SelectMapAddressActivity:BaseActivity() {
    /**
     * Created lazily on first use, which is the listener registration in onCreate, once
     * applicationContext is available.
     */
    val mLocationClient by lazy { LocationClient(applicationContext) }
    private val myListener = MyLocationListener()
    val option = LocationClientOption()
    /**
     * One geocoder serves every request, so results arrive at a single listener in whatever order
     * they complete, and the last to arrive wins.
     */
    val geoCoder = GeoCoder.newInstance()
    /**
     * Stays empty until a reverse geocode succeeds, so tapping the address view before then
     * returns an empty string.
     */
    var address = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mLocationClient.registerLocationListener(myListener)
        setContentView(R.layout.activty_map_select)
        initMap()
        findViewById<MapView>(R.id.mmap).map.setOnMapStatusChangeListener(object :BaiduMap.OnMapStatusChangeListener{
            override fun onMapStatusChangeStart(p0: MapStatus?) {

            }

            override fun onMapStatusChangeStart(p0: MapStatus?, p1: Int) {
            }

            override fun onMapStatusChangeFinish(p0: MapStatus?) {
                var p: Point = Point()
                // Centre point in the map view's own pixels, which the projection takes: a map
                // view sized 1080 by 1600 gives p = (540, 800) wherever it sits on the screen.
                p.x = findViewById<MapView>(R.id.mmap).getWidth() / 2
                p.y = findViewById<MapView>(R.id.mmap).getHeight() / 2
                var latlng = findViewById<MapView>(R.id.mmap).map?.projection?.fromScreenLocation(p)
                // If the map or its projection yields null, no request is sent and the shown
                // address stays as it was.
                if (latlng!=null){
                    geoCoder.reverseGeoCode(ReverseGeoCodeOption().location(latlng))
                }

            }

            override fun onMapStatusChange(p0: MapStatus?) {
            }
        })

        findViewById<TextView>(R.id.tv_address).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                val intent = Intent()
                intent.putExtra("address",address)
                // Result code 123, with the address under the "address" extra; the caller must
                // match both to read the pick.
                setResult(123,intent)
                finish()
            }
        })
    }

    private fun initMap() {
        initLocation()
        geoCoder.setOnGetGeoCodeResultListener(object : OnGetGeoCoderResultListener {
            override fun onGetReverseGeoCodeResult(result: ReverseGeoCodeResult?) {

                // Failed or null results are ignored, which leaves the previous address and text
                // in place.
                if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                    // 根据坐标逆地理编码结果获取对应的位置信息
                    address = result.address
                    findViewById<TextView>(R.id.tv_address).text = "选择："+result.address
                    return
                }
            }

            override fun onGetGeoCodeResult(p0: GeoCodeResult?) {

            }

        })
        val mBaiduMap: BaiduMap = findViewById<MapView>(R.id.mmap).getMap()
        //普通地图
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL)
        findViewById<MapView>(R.id.mmap).showZoomControls(false)
        //开启地图的定位图层
        mBaiduMap.setMyLocationEnabled(true)


        // The cached location, if there is one, gives an immediate start position before the live
        // fix arrives; without it, the map keeps its default view until onReceiveLocation runs.
        val tqLocation = MyLocationManager.getInstance().getLocation(this)
        tqLocation?.let {
            var latLng = LatLng(tqLocation.latitude, tqLocation.longitude)
            var update = MapStatusUpdateFactory.newLatLngZoom(latLng, 17f)
            mBaiduMap.animateMapStatus(update)
            geoCoder.reverseGeoCode(ReverseGeoCodeOption().location(latLng))
        }
    }
    private fun initLocation() {
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy)//可选，设置定位模式，默认高精度LocationMode.Hight_Accuracy：高精度；LocationMode. Battery_Saving：低功耗；LocationMode. Device_Sensors：仅使用设备；
        option.setCoorType("bd09ll")//可选，设置返回经纬度坐标类型，默认gcj02gcj02：国测局坐标；bd09ll：百度经纬度坐标；bd09：百度墨卡托坐标；海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
        option.setScanSpan(100)//可选，设置发起定位请求的间隔，int类型，单位ms如果设置为0，则代表单次定位，即仅定位一次，默认为0如果设置非0，需设置1000ms以上才有效
        option.setOpenGps(true)//可选，设置是否使用gps，默认falsegps的精度更高，消耗流量更多；
        option.setLocationNotify(true)//可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果，默认false
        option.setIgnoreKillProcess(false)//可选，定位SDK内部是一个service，并放到了独立进程。设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)
        option.SetIgnoreCacheException(false)//可选，设置是否收集Crash信息，默认收集，即参数为false
        option.setEnableSimulateGps(false)//可选，设置是否需要过滤gps仿真结果，默认需要，即参数为false
        mLocationClient.setLocOption(option)
        //需将配置好的LocationClientOption对象，通过setLocOption方法传递给LocationClient对象使用
        //更多LocationClientOption的配置，请参照类参考中LocationClientOption类的详细说明
        mLocationClient.start()
        // Requests a fix right away rather than waiting for the first scan interval.
        mLocationClient.requestLocation()
    }
    /**
     * Inner class, so it can reach the activity's map view, geocoder and location client.
     */
    inner class MyLocationListener : BDAbstractLocationListener() {
        override fun onReceiveLocation(location: BDLocation) {
            var latLng = LatLng(location.latitude, location.longitude)
            var update = MapStatusUpdateFactory.newLatLngZoom(latLng, 17f)
            findViewById<MapView>(R.id.mmap).map.animateMapStatus(update)
            geoCoder.reverseGeoCode(ReverseGeoCodeOption().location(latLng))
            // Stopping after the first fix means later updates never re-centre the map, so they
            // cannot override the user's panning.
            mLocationClient.stop()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Leaving before the first fix: no fix or address may reach the closed screen.
        mLocationClient.stop()
        geoCoder.destroy()
    }
}
