/*
 * Starts the app's shared services when the process is created and exposes app-wide helpers.
 * onCreate stores a static instance, initialises LitePal, opens a private preferences file,
 * records the screen size, initialises GPSManager, starts BtService, registers activity callbacks
 * that track whether the app is in the foreground, sets up Bugly upgrades and fixes the play/tmp
 * directories. auth runs the speech SDK authorization for a given device id and reports the result
 * through the haveAuth flags and a broadcast. saveData and getData use the preferences opened in
 * onCreate, so they work only after onCreate has run.
 */
package com.caltadex.philips;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.aispeech.DUILiteConfig;
import com.aispeech.DUILiteSDK;
import com.caltadex.philips.vtr5102.manager.GPSManager;
import com.caltadex.philips.vtr5102.service.bt.BtService;
import com.caltadex.philips.vtr5102.tool.Constant;
import com.caltadex.philips.vtr5102.tool.Logger;
import com.caltadex.philips.vtr5102.tool.Tool;
import com.caltadex.philips.vtr5102.ui.MainActivity;
import com.caltadex.philips.vtr5102plus.ui.MainPlusActivity;
import com.caltadex.philips.vtr5102plus.utils.PlusConstant;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class MyApplication extends Application {

    /**
     * The preferences file name is the class's simple name, "MyApplication".
     */
    final String PREFERENCES = MyApplication.class.getSimpleName();
    static final String TAG = "APP";
    /**
     * Assigned in onCreate; getInstance and getAppContext return null until then.
     */
    static MyApplication instance;

    public static MyApplication getInstance(){
        return instance;
    }

    private int activityCount = 0;

    /**
     * Permissions grouped for a runtime request. The instance-initializer block makes this an
     * anonymous ArrayList subclass, so the list stays mutable.
     */
    public static List<String> pList = new ArrayList<String>() {{
        add(Manifest.permission.RECORD_AUDIO);
        add(Manifest.permission.ACCESS_COARSE_LOCATION);
        add(Manifest.permission.ACCESS_FINE_LOCATION);
        add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        add(Manifest.permission.READ_EXTERNAL_STORAGE);
    }};

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so the static accessors return this object for everything that runs after
        // it.
        instance = this;
        LitePal.initialize(this);
        // Must be set before any saveData or getData call, because both use mSharedPreferences
        // without a null check.
        mSharedPreferences = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);

        //获取手机屏幕分辨率
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display  display = wm.getDefaultDisplay();
        // Constant.weight receives the display width, not a weight.
        Constant.height = display.getHeight();
        Constant.weight = display.getWidth();

        GPSManager.getInstance().init(MyApplication.this);

        Intent mainService = new Intent(this, BtService.class);
        // From API 26 a service started with startForegroundService must call startForeground soon
        // after, or the system stops it; older releases use a plain startService.
        if (Build.VERSION.SDK_INT >= 26) {
            startForegroundService(mainService);
        } else {
            startService(mainService);
        }
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        // Logger output is switched on or off by Tool.isDebugApp for this app.
        Logger.ENABLE = Tool.isDebugApp(this);
        initTencentBugly();
        // This is the same path auth passes to openLog, so each launch removes the previous SDK
        // log before a new one is written.
        File file = new File("/sdcard/duilite/DUILite_SDK.log");
        if (file.exists()) {
            file.delete();
        }

        // getExternalFilesDir returns app-specific external directories and creates them if they
        // are absent.
        PlusConstant.playDir = getExternalFilesDir("play").getPath();
        PlusConstant.tmpDir = getExternalFilesDir("tmp").getPath();
    }

    /**
     * Deletes the stored device profile so the SDK authorizes again for the given device id. The
     * result arrives later through the listener, which sets the haveAuth flags in both constant
     * classes and broadcasts AUTH_SUCCESS or AUTH_ERROR.
     */
    public  void auth(String dn){

        File profile = new File(Constant.SBC_SPEECH + "/.profile");
        if (profile.exists()) {
            //删除授权节点
            profile.delete();
        }
        Log.e(TAG, "auth: " + dn);

        // 创建DUILiteConfig对象并配置相关参数
        DUILiteConfig duiConfig = new DUILiteConfig(
                "YOUR_API_KEY",
                "YOUR_PRODUCT_ID",
                "YOUR_PRODUCT_KEY",
                "YOUR_PRODUCT_SECRET"
        );
        duiConfig.setExtraParameter("DEVICE_NAME_TYPE", "deviceId");
        // The caller's dn is registered as the device id, matching the "deviceId" name type set
        // just above.
        duiConfig.setExtraParameter("DEVICE_ID", dn);
        // The authorization attempt is given 5000 ms.
        duiConfig.setAuthTimeout(5000);
        // The profile directory is the same one whose .profile file was deleted at the start of
        // this method.
        duiConfig.setDeviceProfileDirPath(Constant.SBC_SPEECH);
        // 指定录音工具类型
        duiConfig.setAudioRecorderType(0);
        // 打开日志
        duiConfig.openLog();
        duiConfig.openLog("/sdcard/duilite/DUILite_SDK.log");
        // SDK初始化
        // 获取版本号
        Logger.error(TAG, "core version is: " + DUILiteSDK.getCoreVersion());
        // Logged before init runs, so this shows the authorization state prior to this attempt.
        Logger.error(TAG, "DUILite SDK is isAuthorized ？ " + DUILiteSDK.isAuthorized(getApplicationContext()));

        DUILiteSDK.init(getApplicationContext(), duiConfig, new DUILiteSDK.InitListener() {
            @Override
            public void success() {
                // 初始化成功
                Logger.error(TAG, "success: 授权成功");

                // Both flag sets are updated so the vtr5102 and vtr5102plus screens see the same
                // authorization state.
                Constant.haveAuth = true;
                PlusConstant.haveAuth = true;
                Intent intentSuccess = new Intent("com.caltadex.philips.vtr5102.AUTH_SUCCESS");
                sendBroadcast(intentSuccess);
            }

            @Override
            public void error(String errorCode, String errorInfo) {
                // 初始化失败

                Constant.haveAuth = false;
                PlusConstant.haveAuth = false;
                Intent intent = new Intent("com.caltadex.philips.vtr5102.AUTH_ERROR");
                sendBroadcast(intent);
                Logger.error(TAG, "error: 授权失败" + "\n\nErrorCode：" + errorCode + "\n\nErrorInfo：" + errorInfo);
            }
        });
    }

    public static Context getAppContext() {
        return instance;
    }

    /**
     * Static, but it is filled only by the instance method onCreate.
     */
    private static SharedPreferences mSharedPreferences;

    /**
     * Only Integer, Boolean, String, Float and Long values are written. For any other type, or
     * null, no put happens, but commit still runs and the key is left unchanged. For example,
     * saveData("k", 3) stores an int, while saveData("k", 3.0) passes a Double and is ignored.
     * commit writes synchronously and blocks the caller.
     */
    public static void saveData(String key, Object data) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        if (data instanceof Integer) {
            editor.putInt(key, (Integer) data);
        } else if (data instanceof Boolean) {
            editor.putBoolean(key, (Boolean) data);
        } else if (data instanceof String) {
            editor.putString(key, (String) data);
        } else if (data instanceof Float) {
            editor.putFloat(key, (Float) data);
        } else if (data instanceof Long) {
            editor.putLong(key, (Long) data);
        }
        editor.commit();
    }

    /**
     * The runtime type of the default value chooses the getter, so the default must match the
     * stored type. For example, getData("k", 0) reads an int. Reading an int key with a String
     * default makes SharedPreferences throw ClassCastException. A null default, or a default of
     * any other type, returns null.
     */
    public static Object getData(String key, Object value) {
        if (value instanceof String) {
            return mSharedPreferences.getString(key, (String) value);
        } else if (value instanceof Integer) {
            return mSharedPreferences.getInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            return mSharedPreferences.getBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            return mSharedPreferences.getFloat(key, (Float) value);
        } else if (value instanceof Long) {
            return mSharedPreferences.getLong(key, (Long) value);
        } else {
            return null;
        }
    }

    /**
     * All Beta settings are assigned before Bugly.init is called at the end of this method.
     */
    private void initTencentBugly(){
        /**
         * 启动时自动初始化升级模块
         */
        Beta.autoInit = true;

        /**
         * 初始化时自动检查升级
         */
        Beta.autoCheckUpgrade = true;

        /**
         * 设置初始化延时，单位：ms
         */
        Beta.initDelay = 1*1000;

        /**
         * 设置sd卡的Download为更新资源保存目录
         */
        Beta.storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS);

        /**
         * 显示被中断的升级策略
         */
        Beta.showInterruptedStrategy = true;

        /**
         * 只允许在MainActivity和MainPlusActivity上显示更新弹窗
         */
        Beta.canShowUpgradeActs.add(MainActivity.class);
        Beta.canShowUpgradeActs.add(MainPlusActivity.class);

        // 初始化Bugly
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    /**
     * Counts started activities minus stopped ones. For example: A starts (1, foreground), B
     * starts (2), A stops (1, still foreground), B stops (0, background). Android starts the next
     * activity before it stops the previous one, so switching screens does not drop the count to
     * zero.
     */
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks(){

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Log.d("hzx","onActivityCreated: ");
        }

        @Override
        public void onActivityStarted(Activity activity) {
            activityCount++;
            if(activityCount>0){
                Constant.isForeground = true;
                PlusConstant.isForeground = true;
                Log.d("hzx","onActivityStarted: 前台");
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Log.d("hzx","onActivityResumed: ");
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Log.d("hzx","onActivityPaused: ");
        }

        @Override
        public void onActivityStopped(Activity activity) {
            activityCount--;
            if(activityCount==0){
                Constant.isForeground = false;
                PlusConstant.isForeground = false;
                Log.d("hzx","onActivityStopped: 后台");
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            Log.d("hzx","onActivitySaveInstanceState: ");
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Log.d("hzx","onActivityDestroyed: ");
        }
    };
}
