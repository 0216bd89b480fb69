/*
 * Opens each activity the package lists, running it through Robolectric's create, start and resume
 * setup. Before that, the test logs in and gives LoginManager an empty user record. Three screens
 * get the extras kept for them in a map. The test then checks that each screen put views into
 * android.R.id.content, with AboutMeActivity excused.
 */
package com.dorbetia.tqhb

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.view.ViewGroup
import com.dorbetia.tqhb.api.home.AdvResp
import com.dorbetia.tqhb.api.send.CreatAdvService
import com.dorbetia.tqhb.api.user.UserService
import com.dorbetia.tqhb.mine.AboutMeActivity
import com.dorbetia.tqhb.user.LoginManager
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** Every screen the manifest registers opens and inflates its layout. */
class ScreensTest : AppTest() {

    @Test
    fun everyRegisteredScreenInflatesItsLayout() {
        loginAs("13800000009")
        LoginManager.userInfo = UserService().UserInfoResp().apply { data = UserService.DataBean() }
        val extras = mapOf(
            "com.dorbetia.tqhb.home.AdvPlayerActivity" to Intent().putExtra("data", AdvResp.DataBean()),
            "com.dorbetia.tqhb.web.WebViewActivity" to Intent().putExtra("weburl", server.baseUrl()),
            "com.dorbetia.tqhb.send.Send2Activity" to Intent().putExtra("CreatAdvReq", CreatAdvService.CreatAdvReq()))
        val screens = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES).activities!!
        // Guards against a listing that came back short, which would let the loop pass while
        // opening almost nothing.
        assertTrue(screens.size > 20)
        for (screen in screens) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(screen.name) as Class<out Activity>
            // The map is keyed by the manifest's class names; screens not in it get an empty
            // intent, and setClass points either kind at the screen itself.
            val intent = (extras[screen.name] ?: Intent()).setClass(app, type)
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            val content = activity.findViewById<ViewGroup>(android.R.id.content)
            // the about screen sets no layout of its own
            assertTrue(screen.name, content.childCount > 0 || type == AboutMeActivity::class.java)
        }
    }
}
