/*
 * Hosts five main screens in a pager that a tab fragment switches, and takes one location fix at
 * startup. onCreate connects the tab listener and the pager, shows a loading indicator, then
 * either starts the location client or asks for permission. If permission is still denied, the
 * user is sent to the app's settings and this activity closes; if granted, the client starts. When
 * the first fix arrives the client stops, the fix is stored in MyLocationManager, the home page
 * refreshes and loading is dismissed. Back must be pressed twice within two seconds to leave.
 */
package com.dorbetia.tqhb.app

import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.igexin.sdk.PushManager
import com.dorbetia.publib.base.BaseActivity
import com.dorbetia.publib.common.DialogUtil
import com.dorbetia.publib.common.utils.LogUtils
import com.dorbetia.publib.common.utils.ToastUtil
import com.dorbetia.publib.manager.MyLocationManager
import com.dorbetia.publib.viewkit.NoScrollViewPager
import com.dorbetia.tqhb.R
import com.dorbetia.tqhb.api.home.AdvResp
import com.dorbetia.tqhb.home.HomePageFragment
import com.dorbetia.tqhb.map.MapFragment
import com.dorbetia.tqhb.mine.MineFragment
import com.dorbetia.tqhb.push.TQPushIntentService
import com.dorbetia.tqhb.push.TQPushService
import com.dorbetia.tqhb.send.SendFragment

class MainActivity : BaseActivity(), MainTabFragment.ChangeFragmentListener {


    /**
     * The fragment last chosen by onTabChanged; it is null at first, so the first tab change
     * always moves the pager.
     */
    private var currentFragment: Fragment? = null
    /**
     * Each lazy fragment is created once on first use and then shared by getFragments, getAdvData,
     * refreshData and the location listener.
     */
    private val homePageFragment: HomePageFragment by lazy { HomePageFragment() }
    private val bannerFragment: BannerFragment by lazy { BannerFragment() }
    private val sendFragment: SendFragment by lazy { SendFragment() }
    private val mineFragment: MineFragment by lazy { MineFragment() }
    private val mapFragment: MapFragment by lazy { MapFragment() }
    /**
     * The order in getFragments sets the tab positions: 0 banner, 1 home, 2 send, 3 map, 4 mine.
     */
    private val adapter by lazy {
        MainPageAdapter(supportFragmentManager, getFragments())
    }


    /**
     * Time in ms of the last back press that showed the exit hint; starting at 0 makes the first
     * press always show the hint.
     */
    var exitTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        (supportFragmentManager.findFragmentById(R.id.tab_fragment) as MainTabFragment).setChangeFragmentListener(this)
        findViewById<NoScrollViewPager>(R.id.viewpager).adapter = adapter
        // A limit of 4 with five pages keeps every page alive once created, so switching tabs does
        // not rebuild them.
        findViewById<NoScrollViewPager>(R.id.viewpager).offscreenPageLimit = 4
        // Opens on the home page, the tab that MainTabFragment highlights at start.
        findViewById<NoScrollViewPager>(R.id.viewpager).currentItem = 1
        showLoading()
        // Registered before either start path below, so every fix reaches MyLocationListener.
        mLocationClient.registerLocationListener(myListener) //注册监听函数
        if (!MyLocationManager.getInstance().isLocationGranted(this)) {
            MyLocationManager.getInstance().requestPermission(this)
        } else {
            mLocationClient.start()
        }
        PushManager.getInstance().initialize(this.applicationContext, TQPushService::class.java)
        PushManager.getInstance().registerPushIntentService(this.applicationContext, TQPushIntentService::class.java)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            MyLocationManager.REQUEST_LOCATION -> {
                if (!MyLocationManager.getInstance().isLocationGranted(this)) {
                    DialogUtil.showDialog(this, "", "必须开启定位才能使用！", true, DialogInterface.OnClickListener { _, _ ->
                        val intent = Intent()
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        // API 9 and later open the app details screen through a package URI; older
                        // versions name the settings activity directly.
                        if (Build.VERSION.SDK_INT >= 9) {
                            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                            intent.data = Uri.fromParts("package", this.packageName, null)
                        } else if (Build.VERSION.SDK_INT <= 8) {
                            intent.action = Intent.ACTION_VIEW
                            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails")
                            intent.putExtra("com.android.settings.ApplicationPkgName", this.packageName)
                        }
                        startActivity(intent)
                        // Finishing means the location check runs again from onCreate the next
                        // time this activity is created.
                        finish()
                    })
                } else {
                    mLocationClient.start()
                }
            }
        }
    }

    class MainPageAdapter(fm: FragmentManager, val fragments: ArrayList<Fragment>) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment = fragments[position]

        override fun getCount(): Int = fragments.size
    }

    override fun onTabChanged(position: Int) {
        val fragment = adapter.fragments[position]
        // Choosing the tab that is already showing only logs and leaves the pager as it is.
        if (currentFragment == fragment) {
            LogUtils.d("MainActivity", "不要切换")
            return
        }
        currentFragment = fragment
        // Passing false jumps straight to the page with no scrolling animation.
        findViewById<NoScrollViewPager>(R.id.viewpager).setCurrentItem(position, false)
    }

    private fun getFragments(): ArrayList<Fragment> {
        return ArrayList<Fragment>().apply {
            add(bannerFragment)
            add(homePageFragment)
            add(sendFragment)
            add(mapFragment)
            add(mineFragment)
        }
    }

    /**
     * Calling this creates the home fragment through its lazy delegate if it does not exist yet.
     */
    val advData: ArrayList<AdvResp.DataBean> get() = homePageFragment.adapter.data

    fun refreshData() {
        homePageFragment.onRefresh()
    }


    override fun onBackPressed() {
        // With exitTime 0, a press at 10000 ms shows the hint and stores 10000; a press at 11500
        // ms (1500 apart) exits, while one at 12500 ms (2500 apart) shows the hint again.
        if (System.currentTimeMillis() - exitTime > 2000) {
            ToastUtil.showToast("再次点击将会退出应用")
            exitTime = System.currentTimeMillis()
        } else {
            doubleClickExitApp()
        }
    }

    fun doubleClickExitApp() {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Leaving before the first fix: the client no longer runs for the closed screen.
        mLocationClient.stop()
    }

    /**
     * Lazy, so applicationContext is read after the activity is attached rather than when the
     * field is initialized.
     */
    val mLocationClient by lazy { LocationClient(applicationContext) }

    private val myListener = MyLocationListener()

    inner class MyLocationListener : BDAbstractLocationListener() {

        // The client stops on the first fix, so each start yields a single location.
        override fun onReceiveLocation(location: BDLocation) {
            mLocationClient.stop()
            // Only longitude and latitude are copied, into a Location labelled GPS_PROVIDER
            // whatever the fix's actual source.
            val newLocation = Location(LocationManager.GPS_PROVIDER)
            newLocation.longitude = location.longitude
            newLocation.latitude = location.latitude
            MyLocationManager.getInstance().setMyLocation(newLocation)
            // The home page refreshes only after the new location has been stored.
            homePageFragment.onRefresh()
            dismissLoading()
        }
    }
}
