/*
 * Main screen of the recorder companion app: it switches between four tab fragments and keeps the
 * phone's Bluetooth headset audio link to the recorder in step with the recorder's serial link,
 * phone calls, network, location, permissions and licence checks. State is shared through static
 * flags in Constant that other screens also read and write, plus EventBus events and app-private
 * broadcasts. A connection event with status 4 sets the device MAC and posts handler message 1
 * after 2 s; that calls initBt, which requests the headset profile proxy. The proxy arrives in
 * mProfileListener, which checks the headset state and, while recording, opens the
 * voice-recognition channel through startBtVoice. Broadcasts, call-state changes and a
 * delayed-message Handler restart or cancel these steps, and onDestroy undoes every registration
 * made in onCreate.
 */
package com.caltadex.philips.vtr5102.ui;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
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
import com.caltadex.philips.vtr5102.bean.DeviceEntry;
import com.caltadex.philips.vtr5102.bean.Event;
import com.caltadex.philips.vtr5102.manager.GPSManager;
import com.caltadex.philips.vtr5102.tool.ActivityCollector;
import com.caltadex.philips.vtr5102.tool.Constant;
import com.caltadex.philips.vtr5102.tool.FileUtils;
import com.caltadex.philips.vtr5102.tool.HttpUtils;
import com.caltadex.philips.vtr5102.tool.Logger;
import com.caltadex.philips.vtr5102.tool.SharedPreferencesUtils;
import com.caltadex.philips.vtr5102.tool.Tool;
import com.caltadex.philips.vtr5102.tool.audio.AudioFileFunc;
import com.caltadex.philips.vtr5102.tool.audio.AudioRecordFunc;
import com.caltadex.philips.vtr5102.ui.fragment.FileFragment;
import com.caltadex.philips.vtr5102.ui.fragment.RealTranFragment;
import com.caltadex.philips.vtr5102.ui.fragment.RecordingFragment;
import com.caltadex.philips.vtr5102.ui.fragment.SyncFragment;
import com.caltadex.philips.vtr5102.view.LoadingDialog;
import com.caltadex.philips.vtr5102.view.MessageShowDialog;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * App主界面
 */

public class MainActivity extends FragmentActivity implements GPSManager.LocationManagerListener {

    String TAG = "MainActivity";
    /**
     * 录音
     */
    @BindView(R.id.main_recording)
    LinearLayout mainRecording;
    @BindView(R.id.main_tranFile)
    LinearLayout mainTranFile;
    @BindView(R.id.main_recordFile)
    LinearLayout mainRecordFile;
    /**
     * Bound to the sync tab container; addMyFragment gives it the selected background and the
     * other three add methods give it the unselected one.
     */
    @BindView(R.id.main_syncFile)
    LinearLayout mainRecordMy;
    @BindView(R.id.main_recordText)
    TextView recording;
    @BindView(R.id.tranFile)
    TextView tranFile;
    @BindView(R.id.recordFile)
    TextView recordFile;
    @BindView(R.id.syncFile)
    TextView recordMy;
    /**
     * 下方图标
     */
    @BindView(R.id.img_record)
    ImageView imgRecording;
    @BindView(R.id.img_tran_file)
    ImageView imgTranFile;
    @BindView(R.id.img_recordFile)
    ImageView imgRecordFile;
    @BindView(R.id.img_recordMy)
    ImageView imgRecordMy;
    /**
     * 功能切换显示
     */
    @BindView(R.id.main_content)
    FrameLayout mainContent;

    /**
     * Despite its name, it handles Bluetooth adapter, ACL and headset broadcasts, connectivity
     * changes, locale changes and the app's own actions; it is registered in initReceiver and
     * unregistered at the end of onDestroy.
     */
    private UsbReceiver mUsbReceiver;
    /**
     * Shared by every prompt in this screen, so it holds one prompt at a time; callers dismiss it
     * before showing a new message where the old one must not stay.
     */
    private MessageShowDialog messageDialog;
    /**
     * Progress overlay shown while the audio channel, file saving or licence check is pending;
     * handler messages 3 and 100 and several broadcasts dismiss it.
     */
    private LoadingDialog loadingDialog;
    //位置
    private LocationManager locationManager;
    /**
     * True only between onResume and onPause of this activity; static, so it can be read without a
     * reference to the instance.
     */
    public static boolean isResume = false;//录音界面是否在前台
    /**
     * Time of the first back press in milliseconds; 0 means no pending press, so the next press
     * always counts as a first one.
     */
    long exitTime = 0;
    /**
     * 4个fragment
     */
    private RecordingFragment recordingFragment;
    private RealTranFragment realTranFragment;
    private FileFragment fileFragment;
    private SyncFragment syncFragment;

    //电话
    private TelephonyManager mTelephonyManager;
    private MyPhoneStateListener myPhoneStateListener;
    //sco通道
    private AudioManager mAudioManager = null;
    /**
     * Set from the profile proxy in mProfileListener and cleared when the proxy service
     * disconnects or in onDestroy; startBtVoice and stopBtVoice only log and return while it is
     * null.
     */
    private BluetoothHeadset mBluetoothHeadset;
    /**
     * Resolved from Constant.BT_DEVICE_MAC each time the proxy connects, and used as the target of
     * every voice-recognition start and stop call.
     */
    private BluetoothDevice mBluetoothDevice;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Becomes true the first time the proxy reports the recorder's headset as connected, and is
     * reset when that device's ACL link drops or the adapter turns off. It decides whether
     * START_VOICE opens the channel at once or polls initBt first, and it ends the message 100
     * loop.
     */
    private boolean isSuccess = false;

    /**
     * Last headset connection state seen, written by onServiceConnected and the headset connection
     * broadcast; TO_OPEN_AUDIO shows the settings prompt while it is not STATE_CONNECTED.
     */
    private int state;

    /**
     * Asynchronous result of getProfileProxy in initBt; each call to initBt can deliver a new
     * proxy here.
     */
    private BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            Logger.error(TAG, "onServiceConnected: ==========" + profile);
            if (profile == BluetoothProfile.HEADSET) {
                // initBt can run many times (handler messages 1 and 100, returns from settings,
                // headset disconnecting), so an older, different proxy is closed before it is
                // replaced.
                if (mBluetoothHeadset != null && mBluetoothHeadset != proxy)
                    mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
                mBluetoothHeadset = (BluetoothHeadset) proxy;
                // Needs the MAC stored by updateBtStatus or the ACL connected broadcast; without
                // it the proxy is kept but nothing else happens.
                if (!TextUtils.isEmpty(Constant.BT_DEVICE_MAC) && mBluetoothHeadset != null) {
                    mBluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(Constant.BT_DEVICE_MAC);
                    //判断当前连接的蓝牙设备与系统的蓝牙音频是否已连接
                    state = mBluetoothHeadset.getConnectionState(mBluetoothDevice);
                    Logger.error(TAG, "onServiceConnected: " + state);
                    // 2 is BluetoothProfile.STATE_CONNECTED; the audio link is usable, so noAudio
                    // is cleared and the 5 s timeout message 3 posted by updateBtStatus is
                    // cancelled.
                    if (state == 2) {
                        Logger.error(TAG, "onServiceConnected: 蓝牙录音是否打开" + mBluetoothHeadset.isAudioConnected(mBluetoothDevice));
                        Constant.noAudio = false;
                        handler.removeMessages(3);
                        // The isSuccess guard lets the setup steps below run once per connection;
                        // later proxies for the same connection only dismiss the dialogs.
                        if (!isSuccess) {
                            isSuccess = true;
                            try {
                                // Ends any running voice-recognition session first, then blocks
                                // the main thread for 500 ms before further requests; the returned
                                // flag is only logged.
                                boolean isOff=mBluetoothHeadset.stopVoiceRecognition(mBluetoothDevice);
                                Logger.error(TAG, "onServiceConnected: ===第一次关闭蓝牙mic===" + isOff);
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            //查询录音状态
                            if (!Constant.isRecord) {
                                Logger.error(TAG, "onServiceConnected: 查询录音状态");
                                sendBroadcast(new Intent("com.caltadex.philips.vtr5102.SELECT"));
                            }
                            // When a speech or file recording is already active, the channel is
                            // reopened after a further 200 ms pause so audio keeps coming from the
                            // recorder.
                            if (Constant.isSpeech || Constant.isRecord) {
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                Log.e(TAG, "onServiceConnected: 正在录音 打开蓝牙通道");
                                startBtVoice();
                            }
                        }
                        messageDialog.dismiss();
                        loadingDialog.dismiss();
                    } else if (state == 3) {
                        if (Constant.isConnected) {
                            Constant.noAudio = true;
                            toBtSetting();
                        }
                    } else {
                        Logger.error(TAG, "onServiceConnected: 未打开蓝牙手机音频");
                        Constant.noAudio = true;
                    }
                } else {
                    Logger.error(TAG, "onServiceConnected: 设备未连接");
                }
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            // Only the headset profile is tracked; after this, channel start and stop requests are
            // logged and skipped until a new proxy arrives.
            if (profile == BluetoothProfile.HEADSET) {
                Logger.error(TAG, "onServiceDisconnected: 蓝牙耳机断开");
                mBluetoothHeadset = null;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate: ");
        // Lock-screen and keep-screen-on flags let this window appear and stay lit when the
        // receiver below brings the app forward with Tool.wakeUpAndUnlock after a reconnect.
        getWindow().getDecorView().setFitsSystemWindows(true);//状态栏沉浸模式，可改变状态栏背景图
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        // Matched by unregister in onDestroy; updateBtStatus and recordStatus receive events only
        // while registered.
        EventBus.getDefault().register(this);
        //初始化权限
        initPermission();
        // Creates the app folders; it is called again when storage permission is granted, because
        // this first call can run before the user answers the permission request.
        FileUtils.CreateFile();//文件夹

        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        //初始化view
        initView();
        //初始化广播
        initReceiver();
        //定位初始化
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Runs after initView because the GPS-off prompt uses messageDialog, which initView
        // creates.
        openLocation();

        //蓝牙自启动传递的设备
        BluetoothDevice device = getIntent().getParcelableExtra("SppDevice");
        // The 300 ms delay lets the layout and receivers finish setting up. If the serial link is
        // already up, the device goes through the same status 4 path as a normal connection;
        // otherwise the scan screen is opened.
        if (device != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Constant.isConnected) {
                        DeviceEntry deviceEntry = new DeviceEntry(device, 11);
                        Log.e(TAG, "onCreate: 111111111111111111111");
                        Event.sendMsg(new Event.EventConnectBt(4, deviceEntry));
                    } else {
                        Intent i = new Intent(MainActivity.this, ScanBtActivity.class);
                        i.putExtra("isMain", true);
                        startActivity(i);
                    }
                }
            }, 300);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.error(TAG, "onNewIntent: ");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause, which sets the flag back to false.
        isResume = true;
    }

    //检测GPS
    private void openLocation() {
        // 判断GPS是否打开
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // Request code 0 returns to onActivityResult, which starts locating if GPS was
            // switched on and no city is known; cancel leaves location off.
            messageDialog.showDialog(getString(R.string.open_location_info), false, new MessageShowDialog.ClickCallBack() {
                @Override
                public void doSure() {
                    Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(i, 0);
                }

                @Override
                public void doCancel() {
                }
            });
        } else {
            //开始定位
            GPSManager.getInstance().startLocation(MainActivity.this);
        }
    }

    /**
     * 检查蓝牙是否连接
     */
    private void isBtEnabled() {
        // Reached through the TO_OPEN_BT broadcast. A disabled adapter is switched on and settings
        // opened; with the adapter on but no recorder connected, only settings are opened. Both
        // use request code 1.
        if (!mBluetoothAdapter.isEnabled()) {
            //提示弹出窗口
            messageDialog.showDialog(getString(R.string.app_open_bt), new MessageShowDialog.ClickCallBack() {
                @Override
                public void doSure() {
                    if (mBluetoothAdapter != null)
                        mBluetoothAdapter.enable();
                    Intent i = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                    startActivityForResult(i, 1);
                }

                @Override
                public void doCancel() {
                }
            });
        } else if (!Constant.isConnected) {
            //提示连接蓝牙
            messageDialog.showDialog(getString(R.string.please_conn_device), new MessageShowDialog.ClickCallBack() {
                @Override
                public void doSure() {
                    Intent i = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                    startActivityForResult(i, 1);
                }

                @Override
                public void doCancel() {
                }
            });
        }
    }

    /**
     * Does nothing while the adapter is off; the proxy is delivered later to mProfileListener, so
     * callers cannot rely on mBluetoothHeadset being set when this returns.
     */
    private void initBt() {
        if (mBluetoothAdapter == null) {
            Tool.showToast(MainActivity.this, "该设备不支持蓝牙");
            return;
        }
        if (!mBluetoothAdapter.isEnabled()) return;

        Logger.error(TAG, "initBt: 初始化蓝牙录音");
        mBluetoothAdapter.getProfileProxy(MyApplication.getAppContext(), mProfileListener, BluetoothProfile.HEADSET);
    }

    /**
     * 初始化广播
     */
    private void initReceiver() {
        // All actions listed here are handled in one if-else chain in UsbReceiver.onReceive, so an
        // action added to the filter also needs a branch there.
        mUsbReceiver = new UsbReceiver();
        //注册广播
        IntentFilter ReceiverFilter = new IntentFilter();
        ReceiverFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);//蓝牙断开
        ReceiverFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);//手机蓝牙开关
        ReceiverFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);//蓝牙连接状态
        ReceiverFilter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);//蓝牙音频状态改变
        ReceiverFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        ReceiverFilter.addAction("com.caltadex.philips.vtr5102.START_VOICE");
        ReceiverFilter.addAction("com.caltadex.philips.vtr5102.START_VOICE_ERROR");
        ReceiverFilter.addAction("com.caltadex.philips.vtr5102.STOP_VOICE");
        ReceiverFilter.addAction("com.caltadex.philips.vtr5102.TO_OPEN_AUDIO");
        ReceiverFilter.addAction("com.caltadex.philips.vtr5102.WRITE_FILE_START");
        ReceiverFilter.addAction("com.caltadex.philips.vtr5102.WRITE_FILE_END");
        ReceiverFilter.addAction("com.caltadex.philips.vtr5102.AUTH_SUCCESS");
        ReceiverFilter.addAction("com.caltadex.philips.vtr5102.AUTH_ERROR");
        ReceiverFilter.addAction("com.caltadex.philips.vtr5102.TO_AUTH");
        ReceiverFilter.addAction("init_spp_devices");
        ReceiverFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        ReceiverFilter.addAction("com.caltadex.philips.vtr5102.TO_OPEN_BT");
        ReceiverFilter.addAction(Intent.ACTION_LOCALE_CHANGED);//切换语言
        ReceiverFilter.addAction("com.caltadex.philips.vtr5102.CLOSE_MAIN");
        if (Build.VERSION.SDK_INT >= 33) {
            //Context.RECEIVER_NOT_EXPORTED，仅接收本应用及系统广播
            registerReceiver(mUsbReceiver, ReceiverFilter, 0x4);
        } else {
            registerReceiver(mUsbReceiver, ReceiverFilter);
        }

        //电话状态的监听
        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        myPhoneStateListener = new MyPhoneStateListener();
        // Call states go to MyPhoneStateListener until onDestroy switches listening off with
        // LISTEN_NONE.
        mTelephonyManager.listen(myPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }


    /**
     * gps定位成功
     *
     * @param location
     * @param city
     */
    @Override
    public void onLocationSuccess(Location location, String city) {
        // The fix is stored in Constant first; the address upload runs only when both a device
        // name and an app model are stored, so a fix taken before first pairing is kept locally
        // and not sent.
        Constant.city = city;
        Constant.longitude = location.getLongitude();
        Constant.latitude = location.getLatitude();
        Logger.error(TAG, "onLocationChanged: 定位成功" + Constant.city + "\n" + Constant.longitude + "==" + Constant.latitude);
        String deviceName = SharedPreferencesUtils.getDeviceName();
        String userName = SharedPreferencesUtils.getAppModel();
        Log.e(TAG, "onLocationChanged: =====" + deviceName + "==" + userName);
        if (!TextUtils.isEmpty(deviceName) && !TextUtils.isEmpty(userName)) {
            HttpUtils.getAddress(userName, deviceName, "android", Constant.longitude, Constant.latitude);
        }
    }

    /**
     * Nothing happens here; a disabled GPS is handled by openLocation and onActivityResult
     * instead.
     */
    @Override
    public void onLocationDisabled() {

    }

    /**
     * 初始化页面
     */
    private void initView() {
        // Both dialogs must exist before openLocation, the receiver callbacks and the Bluetooth
        // paths use them.
        messageDialog = new MessageShowDialog(this);
        loadingDialog = new LoadingDialog(this);
        //设置录音为第一视图
        addRecordFragment();
    }

    /**
     * 点击切换视图fragment
     *
     * @param v
     */
    @OnClick({R.id.main_recording, R.id.main_tranFile, R.id.main_recordFile, R.id.main_syncFile})
    public void OnClick(View v) {
        // Each tab id maps to one add method that shows its fragment and recolours all four tabs.
        switch (v.getId()) {
            case R.id.main_syncFile://同步文件
                addMyFragment();//同步界面
                break;
            case R.id.main_recording://录音
                addRecordFragment();
                break;
            case R.id.main_tranFile://实时翻译
                addTranFragment();
                break;
            case R.id.main_recordFile://录音播放
                addFileFragment();
                break;
        }
    }

    /**
     * 连接设置更新UI
     *
     * @param connectBtEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateBtStatus(Event.EventConnectBt connectBtEvent) {
        // Only status 2 (show the disconnected dialog) and status 4 (connection with device entry)
        // are handled; other statuses are ignored here.
        switch (connectBtEvent.status) {
            case 2:
                disDeviceInfo();
                break;
            case 4:
                if (connectBtEvent.deviceEntry != null) {
                    DeviceEntry entry = connectBtEvent.deviceEntry;
                    // Entries with any other state value are ignored.
                    if (entry.state == 11) {
                        Constant.BT_DEVICE_MAC = entry.device.getAddress();
                        messageDialog.dismissDialog();
                        Log.e(TAG, "updateBtStatus: 连接成功后");
                        // First use only: with no licence yet and no stored key, the last four
                        // characters of the device name become the key; a 12-character name gives
                        // start 8 and keeps characters 8 to 11.
                        if (!Constant.haveAuth && TextUtils.isEmpty(SharedPreferencesUtils.getAuthMac())) {
                            int start = entry.device.getName().length() - 4;
                            String authMac = entry.device.getName().substring(start);
                            SharedPreferencesUtils.setAuthMac(authMac);
                            Logger.error(TAG, "updateBtStatus: 连接成功去授权" + authMac);
                            MyApplication.getInstance().auth(authMac);
                        }
                        // init blocks a second setup: while true, headset connection broadcasts
                        // are ignored. Pending message 0 (resume after a call) is cancelled,
                        // message 1 clears init and calls initBt after 2 s, and message 3 closes
                        // the loading view after 5 s unless onServiceConnected cancels it first.
                        if (!init) {
                            init = true;
                            loadingDialog.showLoading(getString(R.string.app_init));
                            handler.removeMessages(0);
                            handler.sendEmptyMessageDelayed(1, 2000);
                            handler.sendEmptyMessageDelayed(3, 5000);
                        }
                    }
                }
                break;
        }
    }

    //设备断开连接
    private void disDeviceInfo() {
        // Closes any open prompt so the disconnected message replaces it rather than queueing
        // behind it.
        if (messageDialog.isShow())
            messageDialog.dismiss();
        messageDialog.showDialog(getString(R.string.device_dis_conn), false, null);
    }

    /**
     * Posts a status-only connect event; status 2 comes back to updateBtStatus on the main thread
     * and shows the disconnected dialog.
     */
    private void sendEventMsg(int status) {
        EventBus.getDefault().post(new Event.EventConnectBt(status));
    }


    /**
     * Set when a connection starts the delayed setup, cleared by handler message 1.
     */
    boolean init = false;
    /**
     * Created while the activity is constructed on the main thread, so every message below runs on
     * the main thread, as the dialogs and fragment calls require.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Posted 1 s after a call ends. With the recorder still connected, the channel is
                // reopened and speech resumes via START_REC; file recording resumes only when
                // AudioFileFunc.isStatus is 2.
                case 0://挂断电话
                    if (Constant.isConnected) {
                        Logger.error(TAG, "handleMessage: 挂断电话正在录音");
                        startBtVoice();
                        if (Constant.isSpeech) {
                            sendBroadcast(new Intent("com.caltadex.philips.vtr5102.START_REC"));
                        } else if (Constant.isRecord) {
                            if (AudioFileFunc.isStatus == 2) {
                                Logger.error(TAG, "handleMessage: 挂掉电话继续录音");
                                AudioRecordFunc.getInstance().startRecord();
                            }
                        }
                    }
                    break;
                // Clearing init lets headset connection broadcasts be processed again once the
                // proxy request has been made.
                case 1://订阅蓝牙音频
                    init = false;
                    Logger.error(TAG, "handleMessage: 连接成功去初始化蓝牙录音");
                    initBt();//初始化蓝牙
                    break;
                case 2:
                    loadingDialog.dismiss();
                    sendBroadcast(new Intent("com.caltadex.philips.vtr5102.TO_OPEN_AUDIO"));
                    break;
                case 3:
                    Logger.error(TAG, "handleMessage: 超时");
                    loadingDialog.dismiss();
                    break;
                // Polling loop started by startBtVoice and START_VOICE: every 200 ms it requests
                // the proxy again until isSuccess is true, then closes the loading view. The
                // audio-connected broadcast and onDestroy remove it; otherwise it keeps repeating.
                case 100:
                    if (isSuccess)
                        loadingDialog.dismiss();
                    else {
                        handler.sendEmptyMessageDelayed(100, 200);
                        initBt();
                    }
                    break;
                case 101:
                    if (!Constant.isHfp) {
                        Logger.error(TAG, "handleMessage: 101");
                        startBtVoice();
                    }
                    break;
            }
        }
    };

    /**
     * 打开蓝牙录音通道
     */

    public void startBtVoice() {
        // Three guards run in order: no off-call SCO support, no proxy, or a device that is not
        // the recorder or already has the channel open; in each case nothing is started.
        if (mAudioManager != null && !mAudioManager.isBluetoothScoAvailableOffCall()) {
            Logger.error(TAG, "系统不支持蓝牙录音");
        } else if (mBluetoothHeadset == null) {
            Logger.error(TAG, "startBtVoice: 蓝牙耳机对象null");
        } else if (mBluetoothDevice != null && mBluetoothDevice.getName().contains("PHILIPS-VTR5102")
                && !Constant.isHfp) {
            // isHfp takes the request result at once, so a second call before the audio broadcast
            // arrives does not issue another start.
            Constant.isHfp = mBluetoothHeadset.startVoiceRecognition(mBluetoothDevice);
            Logger.error(TAG, "startBtVoice: 开启蓝牙通道" + Constant.isHfp);
            // On success a loading view appears and message 100 fires after 3 s; if the
            // audio-connected broadcast has not removed it by then, the loop calls initBt and
            // dismisses once isSuccess is true. A failed start is reported only when no file
            // recording is running.
            if (Constant.isHfp) {
                loadingDialog.showLoading(getString(R.string.loading_init));
                handler.removeMessages(100);
                handler.sendEmptyMessageDelayed(100, 3000);
            } else if (!Constant.isRecord) {
                Tool.showLengthToast(MainActivity.this, getString(R.string.mic_error));
            }
        }
    }

    /**
     * 关闭蓝牙录音通道
     */
    public void stopBtVoice() {
        // Mirrors startBtVoice; it stops only when isHfp says the channel is open, and clears the
        // flag without waiting for the audio broadcast.
        if (mAudioManager != null && !mAudioManager.isBluetoothScoAvailableOffCall()) {
            Logger.error(TAG, "系统不支持蓝牙录音");
        } else if (mBluetoothHeadset == null) {
            Logger.error(TAG, "蓝牙耳机对象null");
        } else if (mBluetoothDevice != null && mBluetoothDevice.getName().contains("PHILIPS-VTR5102")
                && Constant.isHfp) {
            mBluetoothHeadset.stopVoiceRecognition(mBluetoothDevice);
            Constant.isHfp = false;
            Logger.error(TAG, "startBtVoice: 关闭蓝牙通道");
        }
    }


    /**
     * Hides every created fragment in its own transaction, committed before the caller's;
     * transactions run in commit order, so the caller's later show leaves exactly one fragment
     * visible.
     */
    private void hindAllFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (recordingFragment != null) {
            ft.hide(recordingFragment);
        }
        if (realTranFragment != null) {
            ft.hide(realTranFragment);
        }
        if (fileFragment != null) {
            ft.hide(fileFragment);
        }
        if (syncFragment != null) {
            ft.hide(syncFragment);
        }
        // Allows commits after onSaveInstanceState without throwing, at the price of losing this
        // change if the state is restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * 录音
     */
    private void addRecordFragment() {
        //获取fragment管理器对象
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        //如果fragment为null就创建，然后添加到Activity里面
        if (recordingFragment == null) {
            // Each fragment is created and added to main_content once; later visits only show the
            // same instance, so its state survives tab switches.
            recordingFragment = new RecordingFragment();
            ft.add(R.id.main_content, recordingFragment);
        }
        hindAllFragment();
        //显示fragment
        ft.show(recordingFragment);
        ft.commitAllowingStateLoss();
        // The selected tab gets white text and the main_bg_color3 background, and the other three
        // get the unselected colour and main_bg_color1; the other add methods repeat this pattern
        // for their own tab.
        recording.setTextColor(ContextCompat.getColor(this, R.color.white));
        tranFile.setTextColor(ContextCompat.getColor(this, R.color.no_selected_textColor));
        recordFile.setTextColor(ContextCompat.getColor(this, R.color.no_selected_textColor));
        recordMy.setTextColor(ContextCompat.getColor(this, R.color.no_selected_textColor));
        mainRecording.setBackground(ContextCompat.getDrawable(this, R.color.main_bg_color3));
        mainTranFile.setBackground(ContextCompat.getDrawable(this, R.color.main_bg_color1));
        mainRecordFile.setBackground(ContextCompat.getDrawable(this, R.color.main_bg_color1));
        mainRecordMy.setBackground(ContextCompat.getDrawable(this, R.color.main_bg_color1));
    }

    /**
     * 实时翻译
     */
    public void addTranFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (realTranFragment == null) {
            realTranFragment = new RealTranFragment();
            ft.add(R.id.main_content, realTranFragment);
        }
        hindAllFragment();
        ft.show(realTranFragment);
        ft.commitAllowingStateLoss();
        recording.setTextColor(ContextCompat.getColor(this, R.color.no_selected_textColor));
        tranFile.setTextColor(ContextCompat.getColor(this, R.color.white));
        recordFile.setTextColor(ContextCompat.getColor(this, R.color.no_selected_textColor));
        recordMy.setTextColor(ContextCompat.getColor(this, R.color.no_selected_textColor));
        mainRecording.setBackground(ContextCompat.getDrawable(this, R.color.main_bg_color1));
        mainTranFile.setBackground(ContextCompat.getDrawable(this, R.color.main_bg_color3));
        mainRecordFile.setBackground(ContextCompat.getDrawable(this, R.color.main_bg_color1));
        mainRecordMy.setBackground(ContextCompat.getDrawable(this, R.color.main_bg_color1));
    }

    /**
     * 录音列表
     */
    private void addFileFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (fileFragment == null) {
            fileFragment = new FileFragment();
            ft.add(R.id.main_content, fileFragment);
        }
        hindAllFragment();
        ft.show(fileFragment);
        ft.commitAllowingStateLoss();
        recording.setTextColor(ContextCompat.getColor(this, R.color.no_selected_textColor));
        tranFile.setTextColor(ContextCompat.getColor(this, R.color.no_selected_textColor));
        recordFile.setTextColor(ContextCompat.getColor(this, R.color.white));
        recordMy.setTextColor(ContextCompat.getColor(this, R.color.no_selected_textColor));
        mainRecording.setBackground(ContextCompat.getDrawable(this, R.color.main_bg_color1));
        mainTranFile.setBackground(ContextCompat.getDrawable(this, R.color.main_bg_color1));
        mainRecordFile.setBackground(ContextCompat.getDrawable(this, R.color.main_bg_color3));
        mainRecordMy.setBackground(ContextCompat.getDrawable(this, R.color.main_bg_color1));
    }

    /**
     * 同步文件界面
     */
    private void addMyFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (syncFragment == null) {
            syncFragment = new SyncFragment();
            ft.add(R.id.main_content, syncFragment);
        }
        hindAllFragment();
        ft.show(syncFragment);
        ft.commitAllowingStateLoss();

        recording.setTextColor(ContextCompat.getColor(this, R.color.no_selected_textColor));
        tranFile.setTextColor(ContextCompat.getColor(this, R.color.no_selected_textColor));
        recordFile.setTextColor(ContextCompat.getColor(this, R.color.no_selected_textColor));
        recordMy.setTextColor(ContextCompat.getColor(this, R.color.white));
        mainRecording.setBackground(ContextCompat.getDrawable(this, R.color.main_bg_color1));
        mainTranFile.setBackground(ContextCompat.getDrawable(this, R.color.main_bg_color1));
        mainRecordFile.setBackground(ContextCompat.getDrawable(this, R.color.main_bg_color1));
        mainRecordMy.setBackground(ContextCompat.getDrawable(this, R.color.main_bg_color3));
    }

    /**
     * 去授权
     */
    public void ToAuth() {
        //判断权限
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without storage permission on API 23 and later, the request ends silently and the
            // loading view is never shown.
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Logger.error(TAG, "startRecord: 没有读写权限");
                return;
            }
        }

        String authMac = SharedPreferencesUtils.getAuthMac();
        // Runs only with a stored key and no licence yet. authError is reset so AUTH_ERROR allows
        // its full set of retries for this request, and the loading view stays until AUTH_SUCCESS
        // or the retry limit.
        if (!TextUtils.isEmpty(authMac) && !Constant.haveAuth) {
            Logger.error(TAG, "ToAuth: 开始授权");
            loadingDialog.showLoading(getString(R.string.to_auth));
            authError = 0;
            MyApplication.getInstance().auth(authMac);
        } else {
            Log.e(TAG, "onReceive: 第一次使用");
        }
    }


    //去设置
    private void toBtSetting() {
        // Closes the current prompt before asking the user to enable phone audio; request code 1
        // brings the return through onActivityResult.
        messageDialog.dismiss();
        messageDialog.showDialog(getString(R.string.to_open_a2dp), new MessageShowDialog.ClickCallBack() {
            @Override
            public void doSure() {
                Intent i = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivityForResult(i, 1);
            }

            @Override
            public void doCancel() {
            }
        });
    }

    /**
     * 返回请求
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from Bluetooth settings retries the proxy only if audio was marked missing;
        // with audio already working nothing is redone.
        if (requestCode == 1) {//开蓝牙
            Logger.error(TAG, "onActivityResult: 返回app==" + requestCode + "===" + Constant.noAudio);
            if (Constant.noAudio) {
                initBt();
            }
        } else if (requestCode == 0) {//定位
            Logger.error(TAG, "onActivityResult: 定位==" + resultCode);
            // Location is restarted only if GPS is now on and no city was stored yet, so a fix
            // that already succeeded is not repeated.
            boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (gps) {
                Logger.error(TAG, "onActivityResult: 打开了定位");
                if (TextUtils.isEmpty(Constant.city)) {
                    Logger.error(TAG, "onReceive: 重新定位");
                    GPSManager.getInstance().startLocation(MainActivity.this);
                }
            }
        }
    }


    //点击两次退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Two presses within 2000 ms exit. A first press at 10,000 ms stores the time and
            // shows the toast; a second at 11,500 ms gives 1,500 and reaches the exit branch,
            // while a second at 13,000 ms gives 3,000 and starts over.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                exitTime = System.currentTimeMillis();
                Toast.makeText(this, R.string.tv_exit_app, Toast.LENGTH_SHORT).show();
                return false;
            } else {
                // While recording, exit needs confirmation plus the recording-finished reply;
                // otherwise the confirm dialog ends the app and the key is consumed.
                exitTime = 0;//防止多次点击退出时，不会退出
                if (Constant.isRecord) {
                    //提示录音dialog
                    recExit(getString(R.string.app_record_exit), false);
                    return false;
                } else {
                    recExit(getString(R.string.dialog_exit_info), true);
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    //录音是否完成
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void recordStatus(Event.EventSendMsg eventSendMsg) {
        // Only type 1 replies are read: the text is split on spaces and the second and third
        // fields are compared, so a reply like "XX 20 02" gives array[1] "20" and array[2] "02".
        switch (eventSendMsg.type) {
            case 1://回复数据
                String[] array = eventSendMsg.msg.split(" ");
                if (array[1].equals("20")) {
                    switch (array[2]) {
                        case "02"://合成音频完成
                            // Finishes the app only if recExit asked for it; a finished recording
                            // outside the exit flow leaves the screen open.
                            if (isFinish) {
                                isFinish = false;
                                sendBroadcast(new Intent("app_exit"));
                                finish();
                            }
                            break;
                    }
                }
                break;
        }
    }

    /**
     * With isExit the app closes at once. Otherwise the confirm button stops the current recording
     * (speech by broadcast, file mode by the serial command with a loading view) and sets
     * isFinish, so recordStatus closes the app when the device replies.
     */
    private void recExit(String msg, boolean isExit) {
        messageDialog.showDialog(msg, new MessageShowDialog.ClickCallBack() {
            @Override
            public void doSure() {
                if (isExit) {
                    sendBroadcast(new Intent("app_exit"));
                    finish();
                } else {
                    if (Constant.isRecord) {
                        if (Constant.isSpeech)
                            sendBroadcast(new Intent("com.caltadex.philips.vtr5102.STOP"));
                        else {
                            loadingDialog.showLoading(MainActivity.this.getString(R.string.loading_send));
                            Event.sendMsg(new Event.SendBtSppMsg(3, "AE 08 02 00 00 0A 00 BF"));//停止录音
                        }
                    }
                    isFinish = true;
                }
            }

            @Override
            public void doCancel() {

            }
        });
    }

    /**
     * Set by recExit and cleared by recordStatus when it finishes the activity.
     */
    boolean isFinish = false;

    /**
     * 初始化全部权限
     */
    private void initPermission() {
        // Only permissions not yet granted are requested, all in one request with code 1; the
        // result arrives in onRequestPermissionsResult.
        String permissions[] = {Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE,
        };
        ArrayList<String> toApplyList = new ArrayList<String>();
        for (String perm : permissions) {
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(MainActivity.this, perm)) {
                toApplyList.add(perm);
            }
        }
        // Sized to the list so toArray fills this array instead of allocating another.
        String tmpList[] = new String[toApplyList.size()];
        if (!toApplyList.isEmpty()) {
            ActivityCompat.requestPermissions(MainActivity.this, toApplyList.toArray(tmpList), 1);
            //获取定位权限
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Checked right after the batch request, before the user can answer, so a missing
                // coarse location permission is asked for again in a second request with the same
                // code.
                if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    String[] strings = new String[1];
                    strings[0] = Manifest.permission.ACCESS_COARSE_LOCATION;
                    requestPermissions(strings, 1);
                }
            }
        }
    }

    /**
     * Shared by storage and audio denials; one result that denies both raises it by two, and
     * prompting stops once it reaches 4.
     */
    int permissionCount = 0;//记录权限拒绝次数

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Each entry is handled by name, so the order of permissions in the result does not
        // matter.
        if (requestCode == 1) {
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Logger.error(TAG, "读写权限打开");
                        FileUtils.CreateFile();
                    } else {
                        Logger.error(TAG, "读写权限未打开");
                        // Trace: first denial gives 1 and re-requests, then 2 and 3 also
                        // re-request, and the fourth denial gives 4 and only logs.
                        permissionCount++;
                        if (permissionCount < 4) {
                            //手动授权弹出提示
                            initPermission();
                        } else {
                            Logger.error(TAG, "onRequestPermissionsResult: 读写权限被拒绝");
                        }
                    }
                } else if (permissions[i].equals(Manifest.permission.RECORD_AUDIO)) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Logger.error(TAG, "录音权限打开");
                        // 已经获取权限
                        if (Constant.isRecord && !Constant.isSpeech
                                && AudioFileFunc.isStatus == 0) {
                            Logger.error(TAG, "onRequestPermissionsResult: 权限打开开始录音");
                            AudioRecordFunc.getInstance().startRecord();
                        }
                    } else {
                        Logger.error(TAG, "读写权限未打开");
                        permissionCount++;
                        if (permissionCount < 4) {
                            //再次获取权限提示
                            initPermission();
                        } else {
                            Logger.error(TAG, "onRequestPermissionsResult: 读写权限被拒绝");
                        }
                    }
                } else if (permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION)
                        || permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // The prompt being closed here can be the GPS-off dialog from openLocation,
                    // since both share messageDialog.
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Logger.error(TAG, "onRequestPermissionsResult: 定位权限");
                        messageDialog.dismiss();
                    }
                }
            }
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        Logger.error(TAG, "onSaveInstanceState: ");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume.
        isResume = false;
    }


    @Override
    protected void onDestroy() {
        // Resets the global flags this screen owns, cancels the handler messages it posts, closes
        // the headset proxy, stops call listening and sends serial message 1. EventBus and the
        // receiver are unregistered last, after the other cleanup is done.
        super.onDestroy();
        Logger.error(TAG, "onDestroy: 销毁");
        Constant.haveAuth = false;
        Constant.noAudio = false;
        Constant.city = "";
        handler.removeMessages(0);
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
        handler.removeMessages(100);
        if (mBluetoothAdapter != null && mBluetoothHeadset != null) {
            mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
            mBluetoothHeadset = null;
        }
        loadingDialog.dismissDialog();
        messageDialog.dismissDialog();
        if (mTelephonyManager != null && myPhoneStateListener != null)
            mTelephonyManager.listen(myPhoneStateListener, PhoneStateListener.LISTEN_NONE);//.LISTEN_NONE不再监听电话状态
        Event.sendMsg(new Event.SendBtSppMsg(1));

        EventBus.getDefault().unregister(this);
        unregisterReceiver(mUsbReceiver);
    }

    /**
     * 广播接受器
     */
    public class UsbReceiver extends BroadcastReceiver {
        /**
         * Runs on the main thread; only the first matching branch of the chain is executed for
         * each broadcast.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.info(TAG, "onReceive: 广播" + action);
            if (TextUtils.isEmpty(action)) {
                return;
            }

            // Sets isExit and closes only this screen.
            if (action.equals("com.caltadex.philips.vtr5102.CLOSE_MAIN")) {
                Log.e(TAG, "onReceive: 切换，销毁主界面");
                isExit = true;
                finish();
            } else if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {
                Logger.error(TAG, "onReceive: 系统语言切换");
                // Every activity in the collector is closed and then this one too, so the screens
                // are rebuilt with the new language.
                ActivityCollector.finishAll();//销毁所有的页面
                finish();
            } else if (action.equals("com.caltadex.philips.vtr5102.TO_OPEN_BT")) {
                isBtEnabled();
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();
                Log.e(TAG, "onReceive: NetworkInfo============");
                // With a network available, location is retried if no city is known yet, and a
                // licence request is sent if a key is stored and no licence exists; losing the
                // network only clears isNetwork.
                if (info != null && info.isAvailable()) {
                    Constant.isNetwork = true;
                    if (TextUtils.isEmpty(Constant.city)) {
                        Logger.error(TAG, "onReceive: 网络打开重新定位");
                        GPSManager.getInstance().startAgainLocation();
                    }
                    //网络打开去授权
                    String authMac = SharedPreferencesUtils.getAuthMac();
                    if (!TextUtils.isEmpty(authMac)) {
                        if (!Constant.haveAuth) {
                            Log.e(TAG, "onReceive: 网络打开授权");
                            MyApplication.getInstance().auth(authMac);
                        }
                    } else {
                        Log.e(TAG, "onReceive: 第一次使用");
                    }
                } else {
                    Constant.isNetwork = false;
                }
            } else if ("com.caltadex.philips.vtr5102.START_VOICE".equals(action)) {//蓝牙打开录音
                Logger.error(TAG, "onReceive: 打开蓝牙录音" + isSuccess);
                // With the proxy ready, a closed channel gets a loading view and a 2 s message 100
                // before startBtVoice runs; startBtVoice then replaces it with its own 3 s message
                // on success.
                if (isSuccess) {
                    if (!Constant.isHfp) {
                        loadingDialog.showLoading(getString(R.string.loading_init));
                        handler.removeMessages(100);
                        handler.sendEmptyMessageDelayed(100, 2000);
                    }
                    startBtVoice();
                } else {
                    Logger.error(TAG, "onReceive: " + Constant.noAudio);
                    // Without a proxy yet, polling starts after 200 ms and calls initBt every 200
                    // ms until onServiceConnected sets isSuccess; nothing happens when the
                    // recorder is not connected or audio is marked missing.
                    if (Constant.isConnected && !Constant.noAudio) {
                        loadingDialog.showLoading(getString(R.string.loading_init));
                        handler.removeMessages(100);
                        handler.sendEmptyMessageDelayed(100, 200);
                        Logger.error(TAG, "onReceive: 正在初始化audio");
                    }
                }
            } else if ("com.caltadex.philips.vtr5102.START_VOICE_ERROR".equals(action)) {//无法写入文件
                Tool.showToast(MainActivity.this, getString(R.string.sd_card_full));
            } else if ("com.caltadex.philips.vtr5102.STOP_VOICE".equals(action)) {//蓝牙关闭录音
                Logger.error(TAG, "onReceive: 关闭蓝牙录音");
                stopBtVoice();
            } else if ("com.caltadex.philips.vtr5102.TO_OPEN_AUDIO".equals(action)) {//去打开audio弹窗
                Logger.error(TAG, "onReceive: 手机音频没打开");
                // Shows the settings prompt only while the recorder is connected and the last
                // headset state seen is not connected.
                if (Constant.isConnected && state != BluetoothProfile.STATE_CONNECTED)
                    toBtSetting();
            } else if ("init_spp_devices".equals(action)) {
                Logger.error(TAG, "onReceive: =====蓝牙初始化====");
                // Serial message 1 is sent before message 0, in that order.
                Event.sendMsg(new Event.SendBtSppMsg(1));
                Event.sendMsg(new Event.SendBtSppMsg(0));
            }
            //断开蓝牙
            else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String device = bluetoothDevice.getAddress();
                Logger.error(TAG, "收到蓝牙断开广播:" + device + "==" + Constant.BT_DEVICE_MAC);
                // Disconnects of other devices are ignored. For the recorder, all link flags are
                // cleared, status 2 makes updateBtStatus show the disconnected dialog, and a scan
                // restart (message 0) is sent only while scanning.
                if (!TextUtils.isEmpty(Constant.BT_DEVICE_MAC) && device.equals(Constant.BT_DEVICE_MAC)) {
                    Logger.error(TAG, "蓝牙断开");
                    messageDialog.dismiss();//断开
                    loadingDialog.dismiss();
                    isSuccess = false;
                    Constant.sppConn = false;
                    Constant.isHfp = false;
                    Constant.isConnected = false;

                    Event.sendMsg(new Event.SendBtSppMsg(1));
                    sendEventMsg(2);
                    if (Constant.isScan)
                        Event.sendMsg(new Event.SendBtSppMsg(0));
                    // Brings the app to the front and wakes the screen when it was in the
                    // background.
                    if (!Constant.isForeground) {
                        Logger.error(TAG, "onReceive: 锁屏");
                        Tool.setTopApp(MainActivity.this);
                        Tool.wakeUpAndUnlock(MainActivity.class);
                    }
                } else {
                    Logger.error(TAG, "断开其他蓝牙，不处理...");
                }
            } else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String device = bluetoothDevice.getAddress();
                String deviceName = bluetoothDevice.getName();
                // Reacts only to a recorder whose name contains the model string while no link is
                // up; this name check is case-sensitive, unlike the one for bonded devices below.
                if (!Constant.isConnected && !TextUtils.isEmpty(bluetoothDevice.getName()) && bluetoothDevice.getName().contains("PHILIPS-VTR5102")) {
                    Logger.error(TAG, "onReceive: 蓝牙连接成功" + deviceName + "==" + device);
                    Constant.BT_DEVICE_MAC = device;
                    Constant.sppConn = true;
                    if (!Constant.isForeground) {
                        Logger.error(TAG, "onReceive: 锁屏");
                        Tool.setTopApp(MainActivity.this);
                        Tool.wakeUpAndUnlock(MainActivity.class);
                    }
                    try {
                        // Blocks the main thread for 500 ms before the scan screen is started.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (!Constant.isScan) {
                        Logger.error(TAG, "onReceive: 断开回连");
                        //断开重连扫描蓝牙
                        Event.sendMsg(new Event.SendBtSppMsg(0));
                        Intent i = new Intent(MainActivity.this, ScanBtActivity.class);
                        i.putExtra("isConn", true);
                        i.putExtra("isMain", true);
                        // The activity is started from the application context, which needs
                        // FLAG_ACTIVITY_NEW_TASK.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MyApplication.getAppContext().startActivity(i);
                        Log.e(TAG, "onReceive: 跳转");
                    }
                }
            }
            //监听系统蓝牙变化
            else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (blueState) {
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Log.d(TAG, "STATE_TURNING_ON 手机蓝牙正在开启");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Logger.error(TAG, "STATE_ON 手机蓝牙开启");
                        boolean contian = false;
                        for (BluetoothDevice device : mBluetoothAdapter.getBondedDevices()) {
                            // Bonded names are compared in upper case; without a bonded recorder
                            // the return ends onReceive and nothing else happens.
                            if (device.getName() != null && device.getName().toUpperCase().contains("PHILIPS-VTR5102")) {
                                contian = true;
                                break;
                            }
                        }
                        if (!contian) {
                            Logger.error(TAG, "onReceive: 没有VTR5102配对");
                            return;
                        }

                        Event.sendMsg(new Event.SendBtSppMsg(0));
                        if (!Constant.isForeground) {
                            Logger.error(TAG, "onReceive: APP在后台回连 置位前台");
                            Tool.setTopApp(MainActivity.this);
                            Tool.wakeUpAndUnlock(MainActivity.class);
                        }
                        // The scan screen is opened only if a scan is not already running.
                        if (!Constant.isScan) {
                            Logger.error(TAG, "onReceive: 重新初始化");
                            Intent i = new Intent(MainActivity.this, ScanBtActivity.class);
                            i.putExtra("isMain", true);
                            MainActivity.this.startActivity(i);
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log.d(TAG, "STATE_TURNING_OFF 手机蓝牙正在关闭");
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        Logger.error(TAG, "STATE_OFF 手机蓝牙关闭");
                        // All audio and link flags are cleared; the disconnect path with status 2
                        // runs only if the recorder was still marked connected.
                        Constant.isHfp = false;
                        Constant.noAudio = true;
                        Constant.sppConn = false;
                        isSuccess = false;
                        loadingDialog.dismiss();
                        if (Constant.isConnected) {
                            Event.sendMsg(new Event.SendBtSppMsg(1));
                            sendEventMsg(2);
                        }
                        break;
                }
            } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {//蓝牙连接广播
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                // The state used is the adapter's overall headset profile state, not the state
                // carried by this intent.
                int i = adapter.getProfileConnectionState(BluetoothHeadset.HEADSET);
                BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String name = bluetoothDevice.getName();
                Log.e(TAG, "onReceive: ");
                if (TextUtils.isEmpty(name)) return;
                Logger.error(TAG, "onReceive: ==================" + i + "==" + name);
                if (name.toUpperCase().contains("PHILIPS-VTR5102")) {
                    // Broadcasts are ignored while the serial link is down or while the delayed
                    // setup posted by updateBtStatus is pending.
                    if (!Constant.isConnected || init) return;
                    Logger.error(TAG, "onReceive: ==" + i + "==" + name);
                    state = i;
                    handler.removeMessages(2);
                    // On connect, any message 1 already queued is replaced, so a burst of
                    // broadcasts leads to a single initBt 1.5 s after the last one.
                    if (i == BluetoothProfile.STATE_CONNECTED) {
                        Logger.error(TAG, "onReceive: hfp========");
                        messageDialog.dismiss();
                        loadingDialog.dismiss();
                        Constant.noAudio = false;
                        handler.removeMessages(1);
                        handler.sendEmptyMessageDelayed(1, 1500);
                    }
                    //如果蓝牙设备与手机音频正在断开
                    else if (i == BluetoothProfile.STATE_DISCONNECTING) {
                        Logger.error(TAG, "onReceive: hfp没打开");
                        if (!Constant.isConnected) {
                            return;
                        }
                        // Before audio goes away, a running speech session is stopped by broadcast
                        // and a file recording by the same stop command recExit sends; the user is
                        // then asked to re-enable phone audio.
                        if (Constant.isSpeech)
                            sendBroadcast(new Intent("com.caltadex.philips.vtr5102.STOP_REC2"));
                        if (Constant.isRecord) {
                            Event.sendMsg(new Event.SendBtSppMsg(3, "AE 08 02 00 00 0A 00 BF"));
                        }
                        Constant.noAudio = true;
                        toBtSetting();
                        initBt();
                    } else if (i == BluetoothProfile.STATE_CONNECTING) {
                        if (!Constant.isConnected) return;
                        // Marks audio as missing until the connection completes, shows progress
                        // and schedules the same debounced message 1.
                        Constant.noAudio = true;
                        loadingDialog.showLoading(getString(R.string.loading_init));
                        handler.removeMessages(1);
                        handler.sendEmptyMessageDelayed(1, 1500);
                    }
                }
            } else if (action.equals(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED)) {//蓝牙音频变化
                int i = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);
                // A connected audio state confirms the channel: the polling message 100 is
                // cancelled and isHfp set. Any other value, including the -1 default, clears
                // isHfp.
                if (i == BluetoothHeadset.STATE_AUDIO_CONNECTED) {
                    Logger.error(TAG, "==============开始蓝牙语音识别==============");
                    loadingDialog.dismiss();
                    handler.removeMessages(100);
                    handler.removeMessages(101);
                    Constant.isHfp = true;
                    sendBroadcast(new Intent("com.caltadex.philips.vtr5102.FINISH_PLAY"));
                } else {
                    Constant.isHfp = false;
                    Logger.error(TAG, "==============未打开蓝牙语音识别==============");
                }
            }
            //录音
            else if (action.equals("com.caltadex.philips.vtr5102.WRITE_FILE_START")) {
                loadingDialog.showLoading(getString(R.string.save_audio_file));
                // Progress while a recording is saved; if WRITE_FILE_END does not arrive, message
                // 3 closes the view after 8 s.
                handler.sendEmptyMessageDelayed(3, 8000);
            } else if (action.equals("com.caltadex.philips.vtr5102.WRITE_FILE_END")) {
                handler.removeMessages(3);
                loadingDialog.dismiss();
            }
            //授权
            else if ("com.caltadex.philips.vtr5102.AUTH_ERROR".equals(action)) {
                // Retries up to four times: authError goes 0, 1, 2, 3, 4 across four failures,
                // each followed by a new request, and the fifth failure shows the error toast and
                // resets the counter.
                if (authError > 3) {
                    Tool.showLengthToast(MainActivity.this, getString(R.string.auth_error));
                    authError = 0;
                    loadingDialog.dismissDialog();
                } else {
                    authError++;
                    String authCode = SharedPreferencesUtils.getAuthMac();
                    // A retry is sent only with a network connection, a stored key and no licence
                    // yet; otherwise the counter still rises without a new request.
                    if (Tool.isNetworkConnected(MainActivity.this) && !TextUtils.isEmpty(authCode) && !Constant.haveAuth) {
                        Logger.error(TAG, "onReceive: 授权失败，重新授权");
                        MyApplication.getInstance().auth(authCode);
                    }
                }
            } else if ("com.caltadex.philips.vtr5102.AUTH_SUCCESS".equals(action)) {
                // Only licence checks started by TO_AUTH close the loading view; automatic checks
                // from connection and network changes leave it as is.
                if (isAuth) {
                    isAuth = false;
                    loadingDialog.dismiss();
                }
            } else if ("com.caltadex.philips.vtr5102.TO_AUTH".equals(action)) {
                isAuth = true;
                if (Tool.isNetworkConnected(MainActivity.this)) {
                    // ToAuth shows the loading view that AUTH_SUCCESS or the retry limit later
                    // closes.
                    ToAuth();
                } else {
                    Tool.showToast(MainActivity.this, getString(R.string.no_network));
                }
            }
        }
    }

    /**
     * Set to true when the CLOSE_MAIN broadcast closes this screen.
     */
    boolean isExit = false;
    /**
     * Set by TO_AUTH and cleared by AUTH_SUCCESS.
     */
    boolean isAuth = false;
    /**
     * Failure count for the current licence request; reset by ToAuth and when the retry limit is
     * reached.
     */
    int authError = 0;

    //监听电话
    class MyPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // A ringing call only logs; only an answered or outgoing call sets isPhone, so a call
            // rejected while ringing never triggers the resume step.
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING://来电
                    Logger.error(TAG, "响铃:" + incomingNumber);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK://接听电话
                    Logger.error(TAG, "接听");
                    // Only the first matching activity is paused, in this order: speech, file
                    // recording, then file sync while SyncFragment.playStatus is 1.
                    Constant.isPhone = true;
                    Tool.showLengthToast(MainActivity.this, getString(R.string.is_on_phone));
                    //如果正在录音
                    if (Constant.isSpeech) {
                        sendBroadcast(new Intent("com.caltadex.philips.vtr5102.STOP_REC"));
                    } else if (Constant.isRecord) {
                        AudioRecordFunc.getInstance().pauseRecord();
                    } else if (SyncFragment.playStatus == 1) { //停止同步文件
                        Logger.error(TAG, "onCallStateChanged: 接通电话正在同步文件");
                        sendBroadcast(new Intent("com.caltadex.philips.vtr5102.STOP_SYNC"));
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE://是指通话结束后的空闲状态
                    Logger.error(TAG, "未打电话或挂断电话");
                    // Resumes only after a call seen as off-hook; the 1 s delay lets the call
                    // audio settle before handler message 0 reopens the channel.
                    if (Constant.isPhone) {
                        Constant.isPhone = false;
                        //启动录音
                        handler.sendEmptyMessageDelayed(0, 1000);
                    }
                    break;
            }
        }
    }
}
