/*
 * Hosts the main screen: four bottom tabs swap fragments inside main_content, and the activity
 * links device commands, authorization, location and phone-call state. Device traffic runs over
 * EventBus. Outgoing commands arrive as RecordEvent and are forwarded as SendBtMsg, and device
 * replies arrive as EventSendMsg, which clear the loading dialog and its timeout. Handler message
 * 1 is a command timeout that showLoading arms and each matching reply cancels. A
 * BroadcastReceiver and a PhoneStateListener react to app broadcasts and to network, locale and
 * call changes. Shared flags live in static PlusConstant fields, which onDestroy resets.
 */
package com.caltadex.philips.vtr5102plus.ui;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.caltadex.philips.MyApplication;
import com.caltadex.philips.vtr5102.R;
import com.caltadex.philips.vtr5102.bean.Event;
import com.caltadex.philips.vtr5102.bean.Event.EventConnectBt;
import com.caltadex.philips.vtr5102.bean.Event.EventSendMsg;
import com.caltadex.philips.vtr5102.bean.Event.RecordEvent;
import com.caltadex.philips.vtr5102.bean.Event.SendBtMsg;
import com.caltadex.philips.vtr5102.manager.GPSManager;
import com.caltadex.philips.vtr5102.tool.ActivityCollector;
import com.caltadex.philips.vtr5102.tool.HttpUtils;
import com.caltadex.philips.vtr5102.tool.Logger;
import com.caltadex.philips.vtr5102.tool.SharedPreferencesUtils;
import com.caltadex.philips.vtr5102.tool.Tool;
import com.caltadex.philips.vtr5102.ui.ScanBtActivity;
import com.caltadex.philips.vtr5102.view.LoadingDialog;
import com.caltadex.philips.vtr5102.view.MessageShowDialog;
import com.caltadex.philips.vtr5102plus.ui.fragment.FileFragment;
import com.caltadex.philips.vtr5102plus.ui.fragment.RealTranFragment;
import com.caltadex.philips.vtr5102plus.ui.fragment.RecordingFragment;
import com.caltadex.philips.vtr5102plus.ui.fragment.Sync2Fragment;
import com.caltadex.philips.vtr5102plus.ui.fragment.SyncFragment;
import com.caltadex.philips.vtr5102plus.utils.PlusConstant;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements GPSManager.LocationManagerListener so that GPSManager.startLocation(this) reports
 * back through onLocationSuccess and onLocationDisabled.
 */
public class MainPlusActivity extends FragmentActivity implements GPSManager.LocationManagerListener {
    /**
     * Value of Context.RECEIVER_NOT_EXPORTED (API 33)
     */
    private static final int FLAG_RECEIVER_NOT_EXPORTED = 0x4;
    /**
     * Compared with Build.VERSION.SDK_INT in initReceiver to choose the registerReceiver overload
     * that takes flags.
     */
    private static final int SDK_TIRAMISU = 33;
    String TAG = "MainPlusActivity";
    private LoadingDialog loadingDialog;
    private MessageShowDialog messageShowDialog;
    private RecordingFragment recordingFragment;
    private RealTranFragment realTranFragment;
    private FileFragment fileFragment;
    private SyncFragment syncFragment;
    private Sync2Fragment sync2Fragment;
    private LocationManager locationManager;

    @BindView(R.id.main_recording)
    LinearLayout mainRecording;
    @BindView(R.id.main_tranFile)
    LinearLayout mainTranFile;
    @BindView(R.id.main_recordFile)
    LinearLayout mainRecordFile;
    @BindView(R.id.main_syncFile)
    LinearLayout mainSyncFile;
    @BindView(R.id.imgRecording)
    ImageView imgRecording;
    @BindView(R.id.imgTranFile)
    ImageView imgTranFile;
    @BindView(R.id.imgRecordFile)
    ImageView imgRecordFile;
    @BindView(R.id.imgSyncFile)
    ImageView imgSyncFile;
    @BindView(R.id.recording)
    TextView recording;
    @BindView(R.id.tranFile)
    TextView tranFile;
    @BindView(R.id.recordFile)
    TextView recordFile;
    @BindView(R.id.syncFile)
    TextView syncFile;
    @BindView(R.id.main_content)
    FrameLayout mainContent;

    /**
     * Time in milliseconds of the first back press in a double-press exit; 0 means no press is
     * pending.
     */
    long exitTime;
    long len;
    /**
     * Set in onCreate on Android 8.0 and later and never set back to false here. It chooses
     * between SyncFragment and Sync2Fragment. Because it is static, it outlives this activity
     * instance.
     */
    public static boolean isHighVersion = false;
    private TelephonyManager mTelephonyManager;
    private MyPhoneStateListener myPhoneStateListener;
    private MyReceiver myReceiver;
    /**
     * Built on the main thread during construction, so delayed messages and posted runnables run
     * on the UI thread. What 1 is the command timeout. What -1 has no action and is only removed
     * on disconnect.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    break;
                // Fires only if no device reply removed the message first. It clears the pending
                // exit and posts a type-2 "APP&ERR" message. In this class the type-2 branch
                // reacts only to "APP&EXIT", so any effect of that post comes from other
                // subscribers.
                case 1:
                    //指令超时
                    isFinish = false;
                    loadingDialog.dismissDialog();
                    EventBus.getDefault().post(new EventSendMsg(2, "", "APP&ERR"));
                    Tool.showToast(MainPlusActivity.this, getString(R.string.send_out_time));

                    break;
            }
        }
    };
    /**
     * Counts AUTH_ERROR broadcasts since the last ToAuth. Errors one to four raise it from 0 to 4
     * and retry. The fifth sees 4 > 3, shows auth_error, resets it to 0 and stops retrying.
     */
    int authError = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        // Registered before any step below that could post an event. onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // Must be set before openLocation, which calls isProviderEnabled on it.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        initView();
        initReceiver();
        initPermission();
        // openLocation uses messageShowDialog, which initView creates.
        openLocation();

        // This threshold must match the one the sync tab and hindAllFragment rely on, because only
        // the variant chosen here is ever created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //Android 8.0
            Log.e(TAG, "onCreate: 高版本");
            isHighVersion = true;
        }

        // A device passed in the "BleDevice" extra is handled 300 ms later, after onCreate has
        // returned. If already connected, it posts a synthetic status-4 event so updateBtStatus
        // stores the device and may start authorization. Otherwise it opens the scan screen with
        // "isMain" set. The local device variable is captured by the anonymous Runnable, so it
        // must stay effectively final.
        BluetoothDevice device = getIntent().getParcelableExtra("BleDevice");
        if (device != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (PlusConstant.isConnection) {
                        EventBus.getDefault().post(new EventConnectBt(4, device));
                    } else {
                        Intent intent = new Intent(MainPlusActivity.this, ScanBtActivity.class);
                        intent.putExtra("isMain", true);
                        startActivity(intent);
                    }
                }
            }, 300);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.error(TAG, "onResume: ");
    }

    /**
     * Non-static inner receiver that dispatches on the action string, so it can reach the dialogs,
     * authError and finish(). It only gets the seven actions added in initReceiver.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.caltadex.philips.VTR5102Plus.CLOSE_MAIN")) {
                Log.e(TAG, "onReceive: 切换，销毁主界面");
                isExit = true;
                finish();
            } else if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {
                Log.e(TAG, "onReceive: 系统语言切换");
                if (PlusConstant.isRecord) {
                    Event.sendMsg(new RecordEvent("APP&STO"));
                } else if (PlusConstant.isSync) {
                    Event.sendMsg(new RecordEvent("APP&SHUT"));
                } else {
                    //下载声音，同步电话本
                    if (PlusConstant.isSyncSpeech) {
                        PlusConstant.isSyncSpeech = !PlusConstant.isSyncSpeech;
                    }
                    Log.e(TAG, "onReceive: 退出APP");
                }
                ActivityCollector.finishAll();
                MainPlusActivity.this.finish();
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Acts only when an active network exists and is available. If no city is known
                // yet, location restarts. ToAuth is called every time and itself returns early
                // when there is no stored auth MAC or authorization is already done.
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                    if (TextUtils.isEmpty(PlusConstant.city)) {
                        Logger.error(TAG, "onReceive: 网络打开重新定位");
                        GPSManager.getInstance().startAgainLocation();
                    }

                    ToAuth();
                }
            } else if (action.equals("com.caltadex.philips.vtr5102.TO_AUTH")) {
                // An explicit authorization request runs only with a network; otherwise it shows
                // the no_network toast.
                if (Tool.isNetworkConnected(getApplicationContext())) {
                    ToAuth();
                } else {
                    Tool.showToast(MainPlusActivity.this, getString(R.string.no_network));
                }

            } else if (action.equals("com.caltadex.philips.vtr5102.AUTH_ERROR")) {
                // Retry limit for failed authorization, traced in the comment on authError. The
                // loading dialog opened by ToAuth stays up until this branch gives up or
                // AUTH_SUCCESS arrives.
                if (authError > 3) {
                    Tool.showLengthToast(MainPlusActivity.this, getString(R.string.auth_error));
                    authError = 0;
                    loadingDialog.dismissDialog();
                } else {
                    authError++;
                    String authMac = SharedPreferencesUtils.getAuthMac();
                    // The counter still rises when these conditions fail, so error broadcasts with
                    // no network or no stored MAC still count toward the limit.
                    if (Tool.isNetworkConnected(getApplicationContext()) && !TextUtils.isEmpty(authMac) && !PlusConstant.haveAuth) {
                        Logger.error(TAG, "onReceive: 授权失败，重新授权");
                        MyApplication.getInstance().auth(authMac);
                    }
                }

            } else if (action.equals("com.caltadex.philips.vtr5102.AUTH_SUCCESS")) {
                // Only closes the dialog. authError is not reset here; the next ToAuth resets it.
                if (loadingDialog != null) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismissDialog();
                    }
                }
            } else if (action.equals("com.caltadex.philips.VTR5102Plus.OPEN_LOCATION")) {
                // Location was turned on elsewhere, so the prompt from openLocation is closed. A
                // fix is requested only while no city has been stored.
                Logger.error(TAG, "onReceive: 定位打开，关闭对话框");
                messageShowDialog.dismissDialog();
                if (TextUtils.isEmpty(PlusConstant.city)) {
                    Logger.error(TAG, "onReceive: 重新定位");
                    GPSManager.getInstance().startLocation(MainPlusActivity.this);
                }
            }
        }

    }

    /**
     * Registers the receiver for seven actions and starts listening for call-state changes.
     * onDestroy undoes both, and must keep doing so while registration happens here.
     */
    private void initReceiver() {
        myReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.caltadex.philips.vtr5102.TO_AUTH");
        intentFilter.addAction("com.caltadex.philips.vtr5102.AUTH_SUCCESS");
        intentFilter.addAction("com.caltadex.philips.vtr5102.AUTH_ERROR");
        intentFilter.addAction("com.caltadex.philips.VTR5102Plus.OPEN_LOCATION");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        intentFilter.addAction("com.caltadex.philips.VTR5102Plus.CLOSE_MAIN");
        // From API 33, the flags overload marks the receiver as not exported. Broadcasts from
        // other apps are then not delivered, while system broadcasts such as connectivity and
        // locale changes still are.
        if (Build.VERSION.SDK_INT >= SDK_TIRAMISU) {
            registerReceiver(myReceiver, intentFilter, FLAG_RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(myReceiver, intentFilter);
        }
        mTelephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        myPhoneStateListener = new MyPhoneStateListener();
        mTelephonyManager.listen(myPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Creates both dialogs before anything can show them, then selects the recording tab as the
     * default screen.
     */
    private void initView() {
        messageShowDialog = new MessageShowDialog(this);
        loadingDialog = new LoadingDialog(this);
        addRecordFragment();
    }

    /**
     * Posts SendBtMsg(0) to drop the Bluetooth link. It resets the static session flags and the
     * city so the next MainPlusActivity starts unconnected, unauthorized and without a location.
     * It then closes the dialogs, stops the call listener, unregisters the receiver and leaves
     * EventBus.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.error(TAG, "onDestroy: 销毁主界面");
        EventBus.getDefault().post(new SendBtMsg(0));
        PlusConstant.isSpeech = false;
        PlusConstant.isSyncSpeech = false;
        PlusConstant.isDecode = false;
        PlusConstant.isRecord = false;
        PlusConstant.isConnection = false;
        PlusConstant.isSync = false;
        PlusConstant.haveAuth = false;
        PlusConstant.isPhone = false;
        PlusConstant.city = "";
        loadingDialog.dismissDialog();
        messageShowDialog.dismissDialog();
        if (mTelephonyManager != null && myPhoneStateListener != null) {
            mTelephonyManager.listen(myPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }


        unregisterReceiver(myReceiver);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Stores the city and coordinates in PlusConstant for the rest of the app. The report to
     * HttpUtils.getAddress goes out only after a device name and app model are saved, which
     * updateBtStatus does on a status-4 connection. A fix before the first connection is therefore
     * stored but not reported.
     */
    @Override
    public void onLocationSuccess(Location location, String city) {
        PlusConstant.city = city;
        PlusConstant.longitude = location.getLongitude();
        PlusConstant.latitude = location.getLatitude();
        Logger.error(TAG, "onLocationChanged: 定位成功" + PlusConstant.city + "\n" + PlusConstant.longitude + "==" + PlusConstant.latitude);
        String deviceName = SharedPreferencesUtils.getDeviceName();
        String appModel = SharedPreferencesUtils.getAppModel();
        Log.e(TAG, "onLocationChanged: =====" + deviceName + "==" + appModel);
        if (!TextUtils.isEmpty(deviceName) && !TextUtils.isEmpty(appModel)) {
            HttpUtils.getAddress(appModel, deviceName, "android", PlusConstant.longitude, PlusConstant.latitude);
        }
    }

    /**
     * Left empty, so a disabled provider reported by GPSManager changes no state here.
     */
    @Override
    public void onLocationDisabled() {

    }

    /**
     * Turns a UI command into a Bluetooth message. With a non-empty info, it sends "recMsg&info"
     * and shows no loading dialog or timeout. Without info, some commands first show a loading
     * dialog with a timeout. For example, RecordEvent("APP&STO") shows wait_stop_record, arms a
     * 5000 ms timeout and posts SendBtMsg("APP&STO").
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void recordStatus(RecordEvent recordEvent) {
        if (!TextUtils.isEmpty(recordEvent.info)) {
            sendBtMsg(recordEvent.recMsg + "&" + recordEvent.info);
        } else {
            //录音状态监听
            switch (recordEvent.recMsg) {
                case "APP&STA":
                    showLoading(getString(R.string.wait_start_record), 5 * 1000);
                    break;
                case "APP&STO":
                    showLoading(getString(R.string.wait_stop_record), 5 * 1000);
                    break;
                // Falls through, so pause uses the same 3-second loading dialog as resume.
                case "APP&PAU":

                case "APP&RESU":
                    showLoading(getString(R.string.loading_send), 3 * 1000);
                    break;
                // Any other command is sent without a loading dialog or timeout.
                default:
                    break;
            }
            sendBtMsg(recordEvent.recMsg);
        }

    }

    /**
     * Removing any pending timeout first keeps at most one timeout active, and a newer command
     * restarts the clock. For example, a start at t=0 followed by a pause at t=2 s fires at t=5 s,
     * unless a reply removes it.
     */
    private void showLoading(String msg, long time) {
        loadingDialog.showLoading(msg);
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessageDelayed(1, time);
    }

    /**
     * Wraps the raw command string in SendBtMsg for whichever subscriber writes to the device.
     */
    private void sendBtMsg(String msg) {
        Logger.error(TAG, "sendBtMsg: 发送指令" + msg);
        EventBus.getDefault().post(new SendBtMsg(msg));
    }

    /**
     * Set to true by recExit after the user confirms leaving during a recording or sync. A later
     * "SHUT" reply or an "APP&EXIT" message then finishes the app. The timeout and the "U"/"C"
     * replies clear it.
     */
    boolean isFinish = false;

    /**
     * 接收蓝牙发送的指令
     *
     * @param recordEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void recordStatus(EventSendMsg recordEvent) {
        // Type 1 carries device replies split on "&". The second field picks the case and an
        // optional third field flags an error. For example, "X&DISK&ERR" gives split[1]="DISK" and
        // split[2]="ERR". Type-1 text without "&" is only logged.
        if (recordEvent.type == 1) {
            if (recordEvent.msg.contains("&")) {
                String[] split = recordEvent.msg.split("&");
                switch (split[1]) {
                    // Both upgrade replies fall through to clear a pending exit.
                    case "U":
                        //强制升级，升级中更新APP进行更新
                    case "C":
                        //提示升级
                        isFinish = false;
                        break;
                    case "STA":
                        //开始录音返回
                    case "PAU":
                        //暂停录音
                    case "RESU":
                        //恢复录音
                        mHandler.removeMessages(1);
                        loadingDialog.dismissDialog();
                        break;
                    case "STO":
                        //停止录音
                        mHandler.removeMessages(1);
                        loadingDialog.dismissDialog();
                        messageShowDialog.dismissDialog();
                        if (!PlusConstant.isForeground) {
                            Log.e(TAG, "handleMessage:唤醒 ");
                            Tool.setTopApp(this);
                            Tool.wakeUpAndUnlock(MainPlusActivity.class);
                        }
                        break;
                    case "STE":
                        //同步声音结束
                        mHandler.removeMessages(1);
                        loadingDialog.dismissDialog();
                        break;
                    case "REC":
                        // Only a three-field reply whose last field is "ERR" counts as a failure.
                        // It ends the wait, shows the error and clears the recording and speech
                        // flags. Other "REC" replies change nothing here.
                        if (split.length == 3) {
                            if (split[2].equals("ERR")) {
                                mHandler.removeMessages(1);
                                loadingDialog.dismissDialog();
                                Tool.showToast(MainPlusActivity.this, getString(R.string.record_error));
                                PlusConstant.isRecord = false;
                                PlusConstant.isSpeech = false;
                            }
                        }
                        break;
                    case "DIR":
                        if (split.length == 3) {
                            if (split[2].equals("ERR")) {
                                mHandler.removeMessages(1);
                                loadingDialog.dismissDialog();
                                Tool.showToast(MainPlusActivity.this, getString(R.string.voicePen_dir_full));
                                PlusConstant.isRecord = false;
                                PlusConstant.isSpeech = false;
                            }
                        }
                        break;
                    case "DISK":
                        if (split.length == 3) {
                            if (split[2].equals("ERR")) {
                                mHandler.removeMessages(1);
                                loadingDialog.dismissDialog();
                                Tool.showToast(MainPlusActivity.this, getString(R.string.voicePen_disk_full));
                                PlusConstant.isRecord = false;
                                PlusConstant.isSpeech = false;
                            }
                        }
                        break;
                    case "T":
                        // Records in preferences that the device acknowledged the time sync.
                        SharedPreferencesUtils.setSyncTime(true);
                        break;
                    case "SHUT":
                        // Finishes only when an exit was confirmed. The "app_exit" broadcast
                        // reaches other app components that listen for it.
                        if (isFinish) {
                            sendBroadcast(new Intent("app_exit"));
                            finish();
                        }
                        break;
                }
            } else {
                Logger.info(TAG, "updateBtStatus: 错误指令" + recordEvent.msg);
            }
        } else {
            // Non-type-1 messages are ignored except "APP&EXIT", and that one also needs a
            // confirmed exit.
            if (recordEvent.msg.equals("APP&EXIT")) {
                if (isFinish) {
                    Log.e(TAG, "recordStatus: 退出APP");
                    sendBroadcast(new Intent("app_exit"));
                    finish();
                }
            }


        }
    }

    /**
     * 连接蓝牙
     *
     * @param status 蓝牙状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateBtStatus(EventConnectBt status) {
        // Status 2 and 3 are handled as a disconnect, 4 as a completed connection, and 1 is
        // ignored.
        switch (status.status) {
            case 2:
            case 3:
                //断开信号
                loadingDialog.dismissDialog();
                mHandler.removeMessages(1);
                mHandler.removeMessages(-1);
                //断开蓝牙发送数据
                EventBus.getDefault().post(new SendBtMsg(0));
                if (!PlusConstant.isForeground) {
                    Log.e(TAG, "onReceive: 唤醒");
                    Tool.setTopApp(this);
                    Tool.wakeUpAndUnlock(MainPlusActivity.class);
                }
                disDeviceInfo();
                break;
            case 1:
                break;
            case 4:
                // Only events without a deviceEntry are treated as a BLE connection; the synthetic
                // event from onCreate is one of them. The saved device name and app model are what
                // onLocationSuccess needs before it reports a location.
                if (status.deviceEntry == null) {
                    messageShowDialog.dismissDialog();
                    BluetoothDevice bleDevice = status.bleDevice;
                    Logger.error(TAG, "updateBtStatus:ble连接成功");
                    SharedPreferencesUtils.setBleMac(bleDevice.getAddress());
                    SharedPreferencesUtils.setDeviceName(bleDevice.getName());
                    SharedPreferencesUtils.setFirst(false);
                    SharedPreferencesUtils.setAppModel("VTR5102_PLUS");
                    Logger.error(TAG, "BleStatus: ==蓝牙连接成功==" + bleDevice.getName() + "==" + bleDevice.getAddress());
                    // The first connection stores the device name, not its address, as the auth
                    // key and starts authorization. Later connections keep the stored key.
                    if (TextUtils.isEmpty(SharedPreferencesUtils.getAuthMac())) {
                        Log.e(TAG, "onConnectionChanged: 第一次连接成功，开始授权");
                        SharedPreferencesUtils.setAuthMac(bleDevice.getName());
                        ToAuth();
                    }
                }
                break;
            default:
                break;
        }

    }

    /***********************************************片段切换**************************************************************************/

    /**
     * 隐藏片段
     */

    private void hindAllFragment() {
        // Hides every fragment created so far in a transaction of its own. The caller's
        // transaction then shows the chosen one. Each sync variant is hidden only under the same
        // isHighVersion value that adSyncFragment uses to create it.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (recordingFragment != null) {
            transaction.hide(recordingFragment);
        }
        if (realTranFragment != null) {
            transaction.hide(realTranFragment);
        }
        if (fileFragment != null) {
            transaction.hide(fileFragment);
        }
        if (isHighVersion) {
            if (syncFragment != null) {
                transaction.hide(syncFragment);
            }
        } else {
            if (sync2Fragment != null) {
                transaction.hide(sync2Fragment);
            }
        }

        // commitAllowingStateLoss does not throw when called after onSaveInstanceState, but the
        // change may then be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 录音片段
     */
    private void addRecordFragment() {
        // Creates and adds the fragment only on first use; later selections reuse the same
        // instance. The hide transaction from hindAllFragment is committed before this one. Both
        // are queued in order, so the target ends up shown even though it was just hidden.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (recordingFragment == null) {
            recordingFragment = new RecordingFragment();
            transaction.add(R.id.main_content, recordingFragment);
        }
        hindAllFragment();
        transaction.show(recordingFragment);
        transaction.commitAllowingStateLoss();
        // The selected tab gets white text and main_bg_color3, and the other three get
        // no_selected_textColor and main_bg_color1. Each tab method repeats this pattern for its
        // own tab.
        recording.setTextColor(ContextCompat.getColor(this, R.color.white));
        tranFile.setTextColor(ContextCompat.getColor(this, R.color.no_selected_textColor));
        recordFile.setTextColor(ContextCompat.getColor(this, R.color.no_selected_textColor));
        syncFile.setTextColor(ContextCompat.getColor(this, R.color.no_selected_textColor));
        mainRecording.setBackground(ContextCompat.getDrawable(this, R.color.main_bg_color3));
        mainTranFile.setBackground(ContextCompat.getDrawable(this, R.color.main_bg_color1));
        mainRecordFile.setBackground(ContextCompat.getDrawable(this, R.color.main_bg_color1));
        mainSyncFile.setBackground(ContextCompat.getDrawable(this, R.color.main_bg_color1));
    }

    /**
     * 实时转写片段
     */
    public void addTranFragment() {
        // Same lazy create-hide-show sequence as the recording tab, for the real-time
        // transcription fragment.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (realTranFragment == null) {
            realTranFragment = new RealTranFragment();
            transaction.add(R.id.main_content, realTranFragment);
        }
        hindAllFragment();
        transaction.show(realTranFragment);
        transaction.commitAllowingStateLoss();
        recording.setTextColor(ContextCompat.getColor(this, R.color.no_selected_textColor));
        tranFile.setTextColor(ContextCompat.getColor(this, R.color.white));
        recordFile.setTextColor(ContextCompat.getColor(this, R.color.no_selected_textColor));
        syncFile.setTextColor(ContextCompat.getColor(this, R.color.no_selected_textColor));
        mainRecording.setBackground(ContextCompat.getDrawable(this, R.color.main_bg_color1));
        mainTranFile.setBackground(ContextCompat.getDrawable(this, R.color.main_bg_color3));
        mainRecordFile.setBackground(ContextCompat.getDrawable(this, R.color.main_bg_color1));
        mainSyncFile.setBackground(ContextCompat.getDrawable(this, R.color.main_bg_color1));
    }

    /**
     * 文件管理片段
     */
    private void adFileFragment() {
        // Same lazy sequence for the file list fragment.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (fileFragment == null) {
            fileFragment = new FileFragment();
            transaction.add(R.id.main_content, fileFragment);
        }
        hindAllFragment();
        transaction.show(fileFragment);
        transaction.commitAllowingStateLoss();
        recording.setTextColor(ContextCompat.getColor(this, R.color.no_selected_textColor));
        tranFile.setTextColor(ContextCompat.getColor(this, R.color.no_selected_textColor));
        recordFile.setTextColor(ContextCompat.getColor(this, R.color.white));
        syncFile.setTextColor(ContextCompat.getColor(this, R.color.no_selected_textColor));
        mainRecording.setBackground(ContextCompat.getDrawable(this, R.color.main_bg_color1));
        mainTranFile.setBackground(ContextCompat.getDrawable(this, R.color.main_bg_color1));
        mainRecordFile.setBackground(ContextCompat.getDrawable(this, R.color.main_bg_color3));
        mainSyncFile.setBackground(ContextCompat.getDrawable(this, R.color.main_bg_color1));
    }

    /**
     * 沟通过程和离线语音片段
     */
    private void adSyncFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Only the variant matching isHighVersion is created and shown, so one of syncFragment and
        // sync2Fragment stays null for the whole activity.
        if (isHighVersion) {
            if (syncFragment == null) {
                syncFragment = new SyncFragment();
                transaction.add(R.id.main_content, syncFragment);
            }
            hindAllFragment();
            transaction.show(syncFragment);
            transaction.commitAllowingStateLoss();
        } else {
            Log.e(TAG, "adSyncFragment: 低版本");
            if (sync2Fragment == null) {
                sync2Fragment = new Sync2Fragment();
                transaction.add(R.id.main_content, sync2Fragment);
            }
            hindAllFragment();
            transaction.show(sync2Fragment);
            transaction.commitAllowingStateLoss();
        }

        recording.setTextColor(ContextCompat.getColor(this, R.color.no_selected_textColor));
        tranFile.setTextColor(ContextCompat.getColor(this, R.color.no_selected_textColor));
        recordFile.setTextColor(ContextCompat.getColor(this, R.color.no_selected_textColor));
        syncFile.setTextColor(ContextCompat.getColor(this, R.color.white));
        mainRecording.setBackground(ContextCompat.getDrawable(this, R.color.main_bg_color1));
        mainTranFile.setBackground(ContextCompat.getDrawable(this, R.color.main_bg_color1));
        mainRecordFile.setBackground(ContextCompat.getDrawable(this, R.color.main_bg_color1));
        mainSyncFile.setBackground(ContextCompat.getDrawable(this, R.color.main_bg_color3));
    }

    /**
     * ButterKnife attaches this handler to the four tab layouts, and each id maps to one tab
     * method.
     */
    @OnClick({R.id.main_recording, R.id.main_tranFile, R.id.main_recordFile, R.id.main_syncFile})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.main_recording:
                addRecordFragment();
                break;
            case R.id.main_tranFile:
                addTranFragment();
                break;
            case R.id.main_recordFile:
                adFileFragment();
                break;
            case R.id.main_syncFile:
                adSyncFragment();
                break;
        }
    }

    /**
     * 判断定位是否打开
     */
    private void openLocation() {
        // With the GPS provider off, the user is prompted. Sure opens the location settings with
        // request code 0, which onActivityResult handles; Cancel does nothing. With GPS on, a fix
        // is requested right away with this activity as listener.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            messageShowDialog.showDialog(getString(R.string.open_location_info), new MessageShowDialog.ClickCallBack() {
                @Override
                public void doSure() {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 0);
                }

                @Override
                public void doCancel() {

                }
            });
        } else {
            GPSManager.getInstance().startLocation(this);
        }
    }

    /**
     * 授权
     */
    public void ToAuth() {
        // Authorization needs the storage write permission on API 23 and later. Without it, this
        // returns silently, and onRequestPermissionsResult calls it again after the storage
        // prompt. Authorization starts only with a stored auth MAC and no completed authorization.
        // It shows the loading dialog and resets authError, and the AUTH_SUCCESS and AUTH_ERROR
        // branches of the receiver close the dialog or retry.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Logger.error(TAG, "startRecord: 没有读写权限");
                return;
            }
        }
        String authMac = SharedPreferencesUtils.getAuthMac();
        if (!TextUtils.isEmpty(authMac) && !PlusConstant.haveAuth) {
            Logger.error(TAG, "ToAuth: 网络打开开始授权");
            loadingDialog.showLoading(getString(R.string.to_auth));
            authError = 0;
            MyApplication.getInstance().auth(authMac);
        } else {
            Log.e(TAG, "onReceive: 第一次使用");
        }
    }

    private void disDeviceInfo() {
        // Any open message dialog is closed first so the disconnect notice replaces it rather than
        // stacking on it.
        if (messageShowDialog.isShow()) {
            messageShowDialog.dismiss();
        }
        messageShowDialog.showDialog(getString(R.string.device_dis_conn), false, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 comes from the settings screen opened by openLocation. resultCode is only
        // logged, and the provider is checked directly instead.
        if (requestCode == 0) {
            //定位回调
            Logger.error(TAG, "onActivityResult: 定位==" + resultCode);
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Logger.error(TAG, "onActivityResult: 打开了定位");
                if (TextUtils.isEmpty(PlusConstant.city)) {
                    Logger.error(TAG, "onReceive: 重新定位");
                    GPSManager.getInstance().startLocation(this);
                }
            }
        }
    }

    /**
     * 授权&权限申请
     */
    private void initPermission() {
        // Collects the permissions not yet granted and asks for all of them at once with request
        // code 1. Nothing is requested when every permission is already granted.
        String permissions[] = {Manifest.permission.ACCESS_NETWORK_STATE
                , Manifest.permission.INTERNET
                , Manifest.permission.RECORD_AUDIO
                , Manifest.permission.WRITE_EXTERNAL_STORAGE
                , Manifest.permission.BLUETOOTH
                , Manifest.permission.BLUETOOTH_ADMIN
                , Manifest.permission.MODIFY_AUDIO_SETTINGS
                , Manifest.permission.ACCESS_COARSE_LOCATION
                , Manifest.permission.ACCESS_FINE_LOCATION
                , Manifest.permission.READ_PHONE_STATE};
        List<String> mPermissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                //添加还未授予的权限
                mPermissionList.add(permission);
            }
        }
        // Sized to the list so toArray fills this array instead of allocating a new one.
        String[] requestPermissions = new String[mPermissionList.size()];
        if (!mPermissionList.isEmpty()) {//未授予的权限为空，表示都授予了

            ActivityCompat.requestPermissions(this, mPermissionList.toArray(requestPermissions), 1);
            // On API 23 and later, coarse location gets its own request with the same code 1 if it
            // is still not granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    //申请ACCESS_COARSE_LOCATION权限
                    requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                }
            }
        }
    }


    /**
     * 权限申请回调
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Acts on the permission names that were requested, without reading grantResults. A
        // coarse-location entry closes the message dialog and reruns openLocation, which checks
        // the provider itself. A storage entry calls ToAuth, which checks the permission again and
        // returns early if it was denied.
        if (requestCode == 1) {
            for (String permission : permissions) {
                if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    Logger.error(TAG, "onRequestPermissionsResult: 定位权限");
                    messageShowDialog.dismiss();
                    openLocation();
                } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) || permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    Logger.error(TAG, "onRequestPermissionsResult: 读写权限");
                    ToAuth();
                }
            }
        }

    }


    /**
     * 屏幕旋转回调方法
     *
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The platform calls this only for configuration changes the activity declares it handles;
        // here the orientation is only logged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {    //横屏
            Log.e(TAG, "onConfigurationChanged: 横屏");
        } else {    //竖屏
            Log.e(TAG, "onConfigurationChanged: 竖屏");
        }
        super.onConfigurationChanged(newConfig);
    }

    boolean isExit = false;

    /**
     * The parameter isExit shadows the field of the same name, and the callback reads the
     * parameter. With true, Sure exits at once. With false, it stops an active recording or sync,
     * or exits if neither is running, then sets isFinish so the device's later reply can end the
     * app.
     */
    private void recExit(String msg, boolean isExit) {
        messageShowDialog.showDialog(msg, new MessageShowDialog.ClickCallBack() {
            @Override
            public void doSure() {
                if (isExit) {
                    sendBroadcast(new Intent("app_exit"));
                    finish();
                } else {
                    if (PlusConstant.isRecord) {
                        Event.sendMsg(new RecordEvent("APP&STO"));
                    } else if (PlusConstant.isSync) {
                        Event.sendMsg(new RecordEvent("APP&SHUT"));
                    } else {
                        //下载声音，同步电话本
                        if (PlusConstant.isSyncSpeech) {
                            PlusConstant.isSyncSpeech = !PlusConstant.isSyncSpeech;
                        }
                        Log.e(TAG, "doSure: 退出APP");
                        sendBroadcast(new Intent("app_exit"));
                        finish();
                    }
                    isFinish = true;
                }
            }

            @Override
            public void doCancel() {

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //双击退出APP
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Double-press rule. With exitTime 0, a press at t=10000 gives a difference over 2000,
            // so the time is stored and the hint shown. A press at t=11500 differs by 1500, so
            // exitTime resets and the exit dialog opens. The dialog text depends on whether
            // recording, syncing or neither is active.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                exitTime = System.currentTimeMillis();
                Toast.makeText(this, getString(R.string.tv_exit_app), Toast.LENGTH_SHORT).show();
                return false;
            }
            exitTime = 0;
            if (PlusConstant.isRecord) {
                recExit(getString(R.string.app_record_exit), false);
            } else if (PlusConstant.isSync || PlusConstant.isSyncSpeech) {
                recExit(getString(R.string.app_sync_exit), false);
            } else {
                recExit(getString(R.string.dialog_exit_info), true);
                return true;
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Mirrors call state to the device. Off-hook sets isPhone and posts "APP&PHONE&ON". Idle posts
     * "APP&PHONE&OFF" only when isPhone was set, so one OFF follows each answered call. Ringing is
     * only logged. Within this class these type-2 posts reach recordStatus, which acts only on
     * "APP&EXIT".
     */
    class MyPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    Logger.error(TAG, "未打电话或挂断电话");
                    if (PlusConstant.isPhone) {
                        PlusConstant.isPhone = false;
                        //发送挂断电话指令
                        EventBus.getDefault().post(new EventSendMsg(2, "", "APP&PHONE&OFF"));
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Logger.error(TAG, "接听");
                    PlusConstant.isPhone = true;
                    Tool.showLengthToast(MainPlusActivity.this, getString(R.string.is_on_phone));
                    //发送在通话指令
                    EventBus.getDefault().post(new EventSendMsg(2, "", "APP&PHONE&ON"));

                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    Logger.error(TAG, "响铃:" + incomingNumber);
                    break;
            }
        }
    }
}
