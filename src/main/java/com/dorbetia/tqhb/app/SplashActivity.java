/*
 * Full-screen entry screen that decides whether the app may continue to MainActivity. onCreate
 * checks connectivity first. When the device is online, it fetches the version record and either
 * moves on after a one-second delay or shows an upgrade dialog. When it is offline, it registers a
 * connectivity receiver and shows a dialog that cannot be dismissed. When the receiver sees the
 * network come back, recreate() runs onCreate again, and the check repeats. onDestroy clears the
 * pending delayed launch and unregisters the receiver if one was registered.
 */
package com.dorbetia.tqhb.app;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.WindowManager;

import com.android.volley.Response;
import com.dorbetia.publib.base.BaseActivity;
import com.dorbetia.publib.common.DialogUtil;
import com.dorbetia.publib.common.utils.LogUtils;
import com.dorbetia.publib.common.utils.ToastUtil;
import com.dorbetia.publib.common.utils.Util;
import com.dorbetia.tqhb.R;
import com.dorbetia.tqhb.api.user.UserService;

public class SplashActivity extends BaseActivity {


    /**
     * Created during field initialisation on the main thread, so the delayed Runnable runs on the
     * UI thread.
     */
    private Handler handler = new Handler();

    private NetworkReceiver networkReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        checkNetwork();

    }


    /**
     * 检查版本
     */
    private void checkVersion() {
        UserService.getAppVersion(new Response.Listener<UserService.VersionResp>() {
            @Override
            public void onResponse(UserService.VersionResp response ) {
                // A missing response or missing data lets the user in rather than blocking
                // startup.
                if (response == null || response.data == null){
                    startMainActivity();
                    return;
                }
                // The built-in number 201810401 passes whenever minVersion is less than or equal
                // to it. For example, minVersion 201810401 gives 0 and proceeds, while 201810402
                // gives -1 and shows the dialog.
                if (201810401 - response.data.minVersion >= 0){
                    startMainActivity();
                }else {
                    // The first listener either stops the app or continues, based on hint: only
                    // hint 2 shows a toast and finishes. The second listener opens data.url with
                    // an ACTION_VIEW intent and closes the splash screen.
                    DialogUtil.showDialog(SplashActivity.this, "新版本提醒", response.data.tip, true, true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (response.data.hint == 2){
                                ToastUtil.showLongToast("你必须升级新版本才能使用！");
                                finish();
                            }else {
                                startMainActivity();
                            }
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(response.data.url));
                            startActivity(intent);
                            finish();
                        }
                    });

                }

            }
        });
    }

    private void startMainActivity() {

        // The main screen opens 1000 ms later. onDestroy removes this Runnable, so finishing
        // earlier cancels the launch.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                // Called right after startActivity so the custom enter and exit animations replace
                // the default transition.
                overridePendingTransition(R.anim.shopping_activity_in, R.anim.splash_activity_out);
                finish();
            }
        }, 1000);

    }

    /**
     * 1.判断网络是否可用
     *  1.1 网络可用，继续运行
     *  1.2 网络不可用，提示用户进行网络设置
     */
    private void checkNetwork() {
        if(Util.isNetworkAvailable(this)){
            checkVersion();
        }else{
            // The receiver is created only on the offline path, which is why onDestroy checks for
            // null before unregistering it.
            networkReceiver = new NetworkReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkReceiver, intentFilter);

            // Non-cancelable, so the user has to choose. Both buttons finish the splash screen,
            // and the one labelled OK also opens the system Settings screen.
            new AlertDialog.Builder(this)
                    .setMessage("当前网络不可用，请检查网络设置。")
                    .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //跳转到设置界面
                            startActivity(new Intent(Settings.ACTION_SETTINGS));
                            finish();
                        }
                    })
                    .setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A closed splash no longer opens the main screen a second later.
        handler.removeCallbacksAndMessages(null);
        // Null when the network was available at start, because no receiver was registered then.
        if (networkReceiver != null){
            unregisterReceiver(networkReceiver);
        }
    }

    public class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // recreate() destroys and rebuilds this activity. onDestroy unregisters this receiver,
            // and the new onCreate calls checkNetwork, which now goes on to the version check.
            if (Util.isNetworkAvailable(context)) {
                LogUtils.d("NetworkReceiver", "网络可用");
                recreate();
            } else {
                LogUtils.d("NetworkReceiver", "网络不可用");
            }
        }
    }

}
