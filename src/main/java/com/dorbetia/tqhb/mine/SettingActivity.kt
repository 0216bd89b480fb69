/*
 * Settings screen that wires up five rows. They open the account screen, the about page in a web
 * view and the system details page for this app, plus a logout button behind a confirmation
 * dialog. After a confirmed logout the login state is cleared and the app is relaunched from its
 * launcher entry in a new process.
 */
package com.dorbetia.tqhb.mine

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Button

import com.dorbetia.publib.base.BaseActivity
import com.dorbetia.publib.common.DialogUtil
import com.dorbetia.publib.viewkit.ArrowItemView
import com.dorbetia.tqhb.R
import com.dorbetia.tqhb.user.LoginManager
import com.dorbetia.tqhb.user.MyAccountActivity
import com.dorbetia.tqhb.web.WebViewActivity

class SettingActivity : BaseActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        findViewById<ArrowItemView>(R.id.myAccount).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startActivity(this@SettingActivity, MyAccountActivity::class.java)
            }
        })

        setListener()
    }

    private fun setListener() {
        findViewById<Button>(R.id.btn_logout).setOnClickListener(View.OnClickListener {
            // logout runs only from the dialog's button listener, so dismissing the dialog leaves
            // the user logged in.
            DialogUtil.showDialog(this, "提示", "是否退出登录？", true, true, null,
                    DialogInterface.OnClickListener { _, _ -> logout() })
        })

        findViewById<ArrowItemView>(R.id.tv_about).setOnClickListener(View.OnClickListener {
            WebViewActivity.openActivity("http://h5.example/#/introduce", "关于我们", this)
        })

        findViewById<ArrowItemView>(R.id.tv_clear).setOnClickListener(View.OnClickListener {
            val intent = Intent()
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // On API level 9 and up, the public details-settings action is used with a "package:"
            // URI for this app. On level 8 and below, the older settings component is opened and
            // given the package name as an extra.
            if (Build.VERSION.SDK_INT >= 9) {
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.data = Uri.fromParts("package", packageName, null)
            } else if (Build.VERSION.SDK_INT <= 8) {
                intent.action = Intent.ACTION_VIEW
                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails")
                intent.putExtra("com.android.settings.ApplicationPkgName", packageName)
            }
            startActivity(intent)
        })
    }

    /**
     * Clears the login, relaunches this app with CLEAR_TOP and CLEAR_TASK so no old screens stay
     * on the back stack, then ends the process with System.exit(0) so the new launch starts from
     * fresh process state.
     */
    internal fun logout() {
        LoginManager.logOut()
        val intent = packageManager
                .getLaunchIntentForPackage(baseContext.packageName)
        // Throws a NullPointerException if the package has no launcher activity.
        intent!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        System.exit(0)
        finish()
    }
}
