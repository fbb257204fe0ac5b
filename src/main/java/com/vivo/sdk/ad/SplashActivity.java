/*
 * Splash screen: it makes sure runtime permissions are settled, then builds splash-ad params from
 * SettingSp, loads the splash ad and finally starts UnityPlayerNativeActivity. On API 23 and up
 * the path is checkAndRequestPermissions, then onRequestPermissionsResult, then fetchSplashAD and
 * loadAd; older devices call the last two directly. fetchSplashAD must run before loadAd, because
 * loadAd builds from the builder field it sets. Leaving goes through toNextActivity, either
 * directly when there is no ad or building fails, or through next() after dismissal, with canJump
 * holding the jump until the activity is resumed.
 */
package com.vivo.sdk.ad;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tudou.jmqs.vivo.UnityPlayerNativeActivity;
import com.vivo.ad.model.AdError;
import com.vivo.ad.splash.SplashAdListener;
import com.vivo.mobilead.model.BackUrlInfo;
import com.vivo.mobilead.splash.SplashAdParams;
import com.vivo.mobilead.splash.VivoSplashAd;
import com.vivo.mobilead.util.VADLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 开屏活动类
 */
public class SplashActivity extends Activity {

    private static final String TAG = "SplashActivity";
    /**
     * Set true in onResume and by next(), cleared in onPause; decides whether next() leaves now or
     * only arms itself.
     */
    public boolean canJump = false;
    //开屏id
    private String VIVO_SPLASH_ID = Constans.SPLASH_POSITION_ID;

    /**
     * Permissions found missing by checkAndRequestPermissions, requested together in one call.
     */
    private List<String> mNeedRequestPMSList = new ArrayList<>();
    protected VivoSplashAd vivoSplashAd;
    /**
     * Set by fetchSplashAD and read by loadAd; it stays null if fetchSplashAD never ran.
     */
    protected SplashAdParams.Builder builder;

    /**
     * 开屏广告回调
     */
    private SplashAdListener mSplashAdListener = new SplashAdListener() {
        /**
         * 广告被关闭
         */
        @Override
        public void onADDismissed() {
            VADLog.d(TAG, "onADDismissed");

            showTip("广告消失");
            // Goes through next() so leaving waits while the activity is paused.
            next();
        }

        @Override
        public void onNoAD(AdError error) {
            VADLog.d(TAG, "onNoAD:" + error.getErrorMsg());
            showTip("没有广告：" + error.getErrorMsg());
            if (vivoSplashAd != null) {
                // Closes the ad object before leaving, since no ad will be shown.
                vivoSplashAd.close();
            }
            toNextActivity();
        }

        @Override
        public void onADPresent() {
            VADLog.d(TAG, "onADPresent");
            showTip("广告展示成功");
        }

        @Override
        public void onADClicked() {
            VADLog.d(TAG, "onADClicked");
            showTip("广告被点击");
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runtime permission requests exist from API 23 (M); below that, permissions are granted
        // at install, so the ad loads at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkAndRequestPermissions();
        } else {
            fetchSplashAD(this, VIVO_SPLASH_ID, mSplashAdListener);
            loadAd(this, mSplashAdListener);
        }
    }

    /**
     * 授予权限
     */
    private void checkAndRequestPermissions() {
        //先判断有木有READ_PHONE_STATE权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add(Manifest.permission.WRITE_CALENDAR);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        //全部已授权，则直接加载广告
        if (mNeedRequestPMSList.size() == 0) {
            fetchSplashAD(this, VIVO_SPLASH_ID, mSplashAdListener);
            loadAd(this, mSplashAdListener);
        } else {
            String[] permissions = new String[mNeedRequestPMSList.size()];
            mNeedRequestPMSList.toArray(permissions);
            ActivityCompat.requestPermissions(this, permissions, 100);
        }
    }

    @Override
    @SuppressLint("Override")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 100) {
            //必要权限未授予时，跳转到应用程序详情页，让用户手动授权
            if (hasNecessaryPMSGranted()) {
                fetchSplashAD(this, VIVO_SPLASH_ID, mSplashAdListener);
                loadAd(this, mSplashAdListener);
            } else {
                // Opens this app's details settings and finishes, so neither the ad nor
                // UnityPlayerNativeActivity is started from this path.
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * 判断必要权限是否已授予
     */
    private boolean hasNecessaryPMSGranted() {
        // Returns true only when both permissions are granted. Example: phone state granted and
        // storage denied gives false.
        boolean readPhoneState = false;
        boolean writeStorage = false;
        //判断是否授权
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            readPhoneState = true;
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            writeStorage = true;
        }
        return readPhoneState && writeStorage;
    }

    /**
     * 获取广告信息
     */
    protected void fetchSplashAD(final Activity activity, String splashAdUnitId, SplashAdListener listener) {
        try {
            // Each value falls back to its literal default when SettingSp has none; the fetch
            // timeout defaults to 3.
            String splashPid = SettingSp.getInstance().getStringValue(VIVO_SPLASH_ID, "YOUR_SPLASH_POSITION_ID");
            builder = new SplashAdParams.Builder(splashPid);
            builder.setFetchTimeout(SettingSp.getInstance().getInt("splash_ad_time", 3));
            builder.setAppTitle(SettingSp.getInstance().getStringValue("app_title", "绝命枪手"));
            builder.setAppDesc(SettingSp.getInstance().getStringValue("app_desc", "娱乐休闲首选游戏"));
            // 设置唤起url
            builder.setBackUrlInfo(new BackUrlInfo("vivobrowser://browser.vivo.com?i=12", "test"));

            // 设置开屏方向
            builder.setSplashOrientation(2);
        } catch (Exception e) {
            VADLog.e("----------", "error", e);
            e.printStackTrace();
            // Any exception while building skips the ad and goes straight to the next screen.
            toNextActivity();
        }
    }

    /**
     * 加载广告
     */
    protected void loadAd(final Activity activity, SplashAdListener listener) {

        // Builds from the builder set by fetchSplashAD, so the two must be called in that order;
        // when fetchSplashAD failed it has already gone on to the next screen, and nothing loads.
        if (activity.isFinishing()) return;
        vivoSplashAd = new VivoSplashAd(activity, listener, builder.build());
        vivoSplashAd.loadAd();

    }

    /**
     * 展示下一个页面
     */
    private void next() {
        // The first call with canJump false only arms it. Trace: dismissed while paused sets it
        // true, and the following onResume calls next(), which then leaves.
        if (canJump) {
            toNextActivity();
        } else
            canJump = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing it makes a dismissal during pause wait for onResume instead of starting an
        // activity from the background.
        canJump = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (canJump) {
            next();
        }
        canJump = true;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so Back does not leave the splash.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * finish() removes the splash, so Back from UnityPlayerNativeActivity does not return to it.
     */
    private void toNextActivity() {
        Intent intent = new Intent(this, UnityPlayerNativeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 提示，目前不做任何显示
     *
     * @param msg 提示内容
     */
    private void showTip(String msg) {
    }
}
