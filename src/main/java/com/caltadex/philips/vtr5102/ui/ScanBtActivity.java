/*
 * Drives the device-selection screen for a Bluetooth recorder, which comes in two models. It finds
 * the device, connects to it and then opens the main screen that matches the model. On resume it
 * checks for an adapter, GPS location and an enabled adapter, in that order. It then asks for the
 * headset profile proxy and starts a discovery scan. Results reach it from three sources: the
 * broadcast receiver, the headset proxy callback and EventBus connection events. The classic SPP
 * path is chosen by an SPP event and the BLE path by a BLE event. Flags shared across these paths
 * (toConn, isPause, isCancel, toBtSetting) decide which callback may change the UI. Handler
 * message 2 acts as the connection timeout.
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
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.ServiceUtils;
import com.caltadex.philips.MyApplication;
import com.caltadex.philips.vtr5102.R;
import com.caltadex.philips.vtr5102.adapter.DeviceListAdapter;
import com.caltadex.philips.vtr5102.bean.DeviceEntry;
import com.caltadex.philips.vtr5102.bean.Event;
import com.caltadex.philips.vtr5102.service.bt.BtService;
import com.caltadex.philips.vtr5102.tool.Constant;
import com.caltadex.philips.vtr5102.tool.FileUtils;
import com.caltadex.philips.vtr5102.tool.Logger;
import com.caltadex.philips.vtr5102.tool.SharedPreferencesUtils;
import com.caltadex.philips.vtr5102.tool.Tool;
import com.caltadex.philips.vtr5102.view.MessageShowDialog;
import com.caltadex.philips.vtr5102.view.loadText.FadeInTextView;
import com.caltadex.philips.vtr5102plus.ui.MainPlusActivity;
import com.caltadex.philips.vtr5102plus.utils.PlusConstant;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Every callback here runs on the main thread: lifecycle methods, the receiver, the handler built
 * on the main looper and MAIN-mode EventBus subscribers. That is why the flag fields are shared
 * without locking. onCreate must bind views, create the dialog and adapter, and fetch the
 * LocationManager and BluetoothAdapter before onResume calls refresh(), because refresh() uses all
 * of them.
 */
public class ScanBtActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private final String TAG = "ScanBtActivity";

    @BindView(R.id.btn_conn)
    Button btnConn;
    @BindView(R.id.btn_search)
    Button btnSearch;

    /**
     * Set when the user declines the enable-Bluetooth dialog. The next onResume then shows the
     * Bluetooth-off screen once instead of refreshing, and clears the flag. STATE_ON and the
     * headset callback also clear it.
     */
    boolean isCancel;

    @BindView(R.id.btList)
    ListView btListView;
    @BindView(R.id.deviceStatus)
    FadeInTextView deviceStatus;
    @BindView(R.id.status)
    LinearLayout statusLayout;
    @BindView(R.id.btnLayout)
    LinearLayout btnLayout;
    @BindView(R.id.next)
    TextView next;
    @BindView(R.id.tv_bottom)
    TextView tvBottom;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout refreshLayout;

    /**
     * Null on hardware without Bluetooth. refresh() and the pull-to-refresh listener check for
     * this first and show the not-supported message.
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Newly discovered devices
     **/
    private DeviceListAdapter deviceListAdapter;
    /**
     * A single dialog instance serves both the enable-Bluetooth and the open-location prompts.
     * onDestroy dismisses it if it is still showing.
     */
    private MessageShowDialog showDialog;

    /**
     * The GPS provider is checked before every scan. If it is off, the flow goes to openLocation
     * instead of discovery.
     */
    private LocationManager locationManager;
    /**
     * 连接经典蓝牙
     **/
    private boolean isBleConn;
    /**
     * 是否在扫描
     **/
    private boolean isSearch;
    /**
     * Counts restarts of discovery runs that ended with an empty list. onResume resets it to 0,
     * and so does any path that cancels discovery to connect or ends with results.
     */
    private int count;
    /**
     * 去系统蓝牙设置界面
     **/
    private boolean toBtSetting;

    /**
     * 是否是回连
     **/
    private boolean isConn;
    /**
     * 是否在主界面被点击蓝牙
     **/
    private boolean isMain;
    /**
     * Read from preferences. "VTR5102" selects the SPP address and main screen. Any other
     * non-empty value selects the BLE address and the Plus main screen. When it is empty, the next
     * button is hidden.
     */
    private String AppModel;
    /**
     * Incremented each time the handler's connection timeout fires without an SPP connection.
     */
    private int Count = 0;

    /**
     * SPP蓝牙地址
     **/
    private String sppMac;
    /**
     * Compared with each found address to start a BLE connection. It is also rebuilt from the SPP
     * address when a headset is already connected.
     */
    private String bleMac;
    /**
     * 去连接蓝牙
     **/
    private boolean toConn;

    // 初始化蓝牙监听类，分别实现两个回调方法
    private BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener() {


        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            switch (profile){
                case BluetoothProfile.HEADSET:
                    // The proxy is requested through the application context, so it can arrive
                    // after onDestroy. In that case it is closed at once and not stored.
                    if (destroyed) {
                        mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, proxy);
                        return;
                    }
                    // If an earlier proxy is still held, it is closed before the new one is
                    // stored. That way at most one headset proxy is held at a time.
                    if (mHeadsetProxy != null && mHeadsetProxy != proxy) {
                        mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mHeadsetProxy);
                    }
                    mHeadsetProxy = proxy;
                    //连接耳机
                    List<BluetoothDevice> deviceList = ((BluetoothHeadset) proxy).getConnectedDevices();
                    // Only the first connected headset is examined. With zero connected headsets
                    // the flow either keeps showing the connecting state or starts a scan.
                    if (deviceList.size() > 0) {
                        BluetoothDevice device = deviceList.get(0);
                        Logger.error(TAG, "onServiceConnected: 已连接蓝牙" + device.getName());
                        // Auto-connect only happens when exactly one headset is connected, the
                        // screen is not paused, and its name contains VTR5102 in any case.
                        // Otherwise toBtSetting is set, which turns the search button into a
                        // shortcut to the system Bluetooth settings.
                        if (deviceList.size() != 1 || isPause ||
                                TextUtils.isEmpty(device.getName()) || !device.getName().toUpperCase().contains("VTR5102")) {
                            Logger.error(TAG, "onServiceConnected: 已连接其他设备");
                            isCancel = false;
                            toBtSetting = true;

                            deviceStatus.setText(R.string.no_conn_to_dis_device);
                            btListView.setVisibility(View.GONE);
                            statusLayout.setVisibility(View.VISIBLE);
                            btnLayout.setVisibility(View.VISIBLE);
                            btnConn.setVisibility(View.GONE);
                            btnSearch.setText(R.string.to_dis_devices);
                            refreshLayout.setRefreshing(false);
                            if (deviceStatus.isLoading()) {
                                deviceStatus.stopFadeInAnimation();
                            }

                        } else {
                            // An ongoing scan is cancelled so that its finished broadcast and its
                            // found devices cannot take over the UI. toConn is only raised if a
                            // scan was running.
                            if (mBluetoothAdapter.isDiscovering()) {
                                mBluetoothAdapter.cancelDiscovery();
                                Logger.error(TAG, "onServiceConnected: 已经连接蓝牙，取消搜索");
                                // 如果系统蓝牙配对了，再次进行取消搜索，并连接
                                toConn = true;
                            }
                            // Any pending timeout from an earlier attempt is dropped, because a
                            // fresh five-second connect sequence starts below.
                            mHandler.removeMessages(2);
                            toBtSetting = false;
                            DeviceEntry entry = new DeviceEntry(device, 11);
                            // The BLE address is the SPP address with its first two characters
                            // replaced by "CB". For a standard 17-character address, the last 15
                            // characters, from the first colon onward, are kept unchanged.
                            bleMac = "CB" + device.getAddress().substring(2, device.getAddress().length());
                            // 记录连接的SPP蓝牙
                            sppMac = device.getAddress();
                            // Both addresses are persisted. The next launch and the reconnect
                            // button then read them back through the getters used in onCreate.
                            SharedPreferencesUtils.setBleMac(bleMac);
                            SharedPreferencesUtils.setSppMac(sppMac);
                            startAnimation(getString(R.string.conn_device_info));
                            // Message 1 carries the entry to the handler after 5 seconds. The
                            // handler forwards it as SPP message 4 and arms a 4-second timeout.
                            // Removing any pending message 1 first means repeated proxy callbacks
                            // leave only one scheduled connect.
                            Message message = new Message();
                            message.what = 1;
                            message.obj = entry;
                            mHandler.removeMessages(1);
                            mHandler.sendMessageDelayed(message, 5 * 1000);
                        }

                    } else {
                        // With no connected headset, an attempt already under way (toConn) or a
                        // reconnect launch (isConn) keeps the connecting animation instead of
                        // scanning over it.
                        if (toConn || isConn) {
                            Logger.error(TAG, "onServiceConnected: 正在回连" + toConn + "=" + isConn);
                            // 正在强制连接
                            startAnimation(getString(R.string.conn_device_info));
                        } else {
                            toBtSetting = false;
                            Logger.error(TAG, "onServiceConnected: 没有连接的设备开始搜索");
                            startDiscovery();
                        }
                    }
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            // A scan restarts whenever any profile proxy disconnects, before the profile is even
            // checked.
            Logger.error(TAG, "onServiceDisconnected: ");
            startDiscovery();
            switch (profile){
                case BluetoothProfile.HEADSET:
                    Logger.error(TAG, "onServiceDisconnected: 蓝牙耳机");
                    break;
            }
        }
    };

    /**
     * Holds discovered devices whose names contain VTR5102. findEntry keeps it to one entry per
     * address. startDiscovery clears it, and the list adapter is given it again after each change.
     */
    private List<DeviceEntry> mDeviceEntries = new ArrayList<>();

    /**
     * Number of times storage permission has been denied in this screen. It limits how often the
     * request is repeated.
     */
    int permissionCount;
    /**
     * True between onPause and onResume. Headset auto-connect and finished-scan handling check it.
     */
    boolean isPause;
    private BluetoothProfile mHeadsetProxy;
    /**
     * Set at the end of onDestroy so that a proxy delivered afterwards is closed at once.
     */
    private boolean destroyed;

    /**
     * EventBus registration happens here and is undone in onDestroy. The receiver is also
     * registered here, before the adapter field is assigned at the end. Nothing uses that field
     * until onResume or a broadcast arrives, and both come after onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanbt);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        initPermission();
        initView();
        // Register for broadcasts when a device is discovered
        initReceiver();
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        bleMac = SharedPreferencesUtils.getBleMac();
        sppMac = SharedPreferencesUtils.getSppMac();
        AppModel = SharedPreferencesUtils.getAppModel();
        // isConn and isMain come from the launching intent and default to false. They change the
        // reconnect behaviour and what happens after a successful connection.
        isConn = getIntent().getBooleanExtra("isConn", false);
        isMain = getIntent().getBooleanExtra("isMain", false);
        // The next button is hidden on first run or when no model was saved, because it has no
        // main screen to go to.
        if (SharedPreferencesUtils.getFirst() || TextUtils.isEmpty(AppModel)) {
            next.setVisibility(View.GONE);
        }

        // SPP messages with codes 1 then 0 are sent at startup. The receiver sends the same pair
        // after the tracked device disconnects.
        Event.sendMsg(new Event.SendBtSppMsg(1));
        Event.sendMsg(new Event.SendBtSppMsg(0));
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Logger.error(TAG, "onCreate: 是否是回连" + isConn);
    }

    /**
     * Covers adapter state changes, discovery start, discovery finish and found devices, plus ACL
     * connect, ACL disconnect and headset connection state changes. onDestroy unregisters the
     * receiver.
     */
    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!ServiceUtils.isServiceRunning(BtService.class)) {
            Log.e(TAG, "onCreate: 服务没有启动，重新启动");
            Intent startIntent = new Intent(getApplicationContext(), BtService.class);
            // API 26 及以上以前台服务方式启动
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(startIntent);
            } else {
                startService(startIntent);
            }
        }

        Logger.error(TAG, "onResume: 是否在扫描" + isSearch);
        count = 0;
        isPause = false;
        Constant.isScan = true;
        // A user who has just declined enabling Bluetooth sees the Bluetooth-off screen instead of
        // being asked again straight away.
        if (!isCancel) {
            refresh();
        } else {
            isCancel = false;
            deviceStatus.setText(getString(R.string.no_bluetooth));
            btListView.setVisibility(View.GONE);
            statusLayout.setVisibility(View.VISIBLE);
            btnLayout.setVisibility(View.VISIBLE);
            btnConn.setVisibility(View.GONE);
            btnSearch.setText(getString(R.string.open_bluetooth));
            if (deviceStatus.isLoading()) {
                deviceStatus.stopFadeInAnimation();
            }
        }
    }

    /**
     * The checks run in a fixed order: no adapter, then GPS off, then adapter enabled, then
     * disabled. For example, with an enabled adapter but GPS off, the location prompt is shown and
     * no scan starts.
     */
    public void refresh() {
        if (mBluetoothAdapter == null) {
            deviceStatus.setText("该设备不支持蓝牙");
            btListView.setVisibility(View.GONE);
            statusLayout.setVisibility(View.VISIBLE);
            btnLayout.setVisibility(View.GONE);
            btnConn.setVisibility(View.GONE);
            Tool.showToast(this, "该设备不支持蓝牙");
            refreshLayout.setRefreshing(false);

        } else if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            openLocation();
            refreshLayout.setRefreshing(false);
        } else if (mBluetoothAdapter.isEnabled()) {
            isSearch = mBluetoothAdapter.isDiscovering();
            // A new headset check and scan start only when no scan is running and no connection is
            // in progress. Otherwise the running work is left alone.
            if (!isSearch && !toConn) {
                initEntry();
            }
        } else {
            refreshLayout.setRefreshing(false);
            openBlueTeeth();
        }
    }

    // 弹窗请求开启蓝牙
    public void openBlueTeeth() {
        // Confirming calls enable() and shows the opening animation. When the adapter later
        // broadcasts STATE_ON, the receiver calls refresh(). Cancelling posts handler message 0 to
        // show the Bluetooth-off screen.
        showDialog.showDialog(getString(R.string.app_open_bt), new MessageShowDialog.ClickCallBack() {
            @Override
            public void doSure() {
                if (mBluetoothAdapter != null) {
                    mBluetoothAdapter.enable();
                }
                // 动态展示正在开启蓝牙
                startAnimation(getString(R.string.open_bt));
            }

            @Override
            public void doCancel() {
                Logger.error(TAG, "doCancel: 取消打开蓝牙");
                isCancel = true;
                mHandler.sendEmptyMessage(0);
            }
        });
    }

    // 跳转打开位置界面
    private void openLocation() {
        //判断定位操作是否被打开
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            isSearch = false;
            // Confirming opens the system location settings with request code 0, which
            // onActivityResult matches. Cancelling posts handler message -1, which shows the
            // open-location-service screen.
            showDialog.showDialog(getString(R.string.open_location_info), new MessageShowDialog.ClickCallBack() {
                @Override
                public void doSure() {
                    Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(locationIntent, 0);
                }

                @Override
                public void doCancel() {
                    mHandler.sendEmptyMessage(-1);
                }
            });
        }
    }

    /**
     * Does nothing unless the adapter exists and is enabled. The list is emptied and any running
     * scan is cancelled before the new one starts, so each call begins from an empty list. It also
     * drops any pending timeout message 2.
     */
    private void startDiscovery() {
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            refreshLayout.setRefreshing(true);
            startAnimation(getString(R.string.search_device_info));
            // Request discover from BluetoothAdapter
            mDeviceEntries.clear();
            deviceListAdapter.setDeviceList(mDeviceEntries);
            if (mBluetoothAdapter.isDiscovering()) {
                mBluetoothAdapter.cancelDiscovery();
            }
            isSearch = true;
            mHandler.removeMessages(2);
            Log.e(TAG, "startDiscovery: 开始搜索" + mBluetoothAdapter.startDiscovery());
        }
    }

    /**
     * The proxy request is asynchronous and the scan starts at once. If a matching headset turns
     * out to be connected, the proxy callback later cancels this scan and takes over with the
     * connect sequence.
     */
    private void initEntry() {
        // 获取耳机协议代理，使用应用上下文
        mBluetoothAdapter.getProfileProxy(MyApplication.getAppContext(), mProfileListener, BluetoothHeadset.HEADSET);
        startDiscovery();
    }


    /**
     * 和列表中的蓝牙比对之前的状态
     */
    private int getEntryState(BluetoothDevice device, int defaultState) {
        for (final DeviceEntry entry : mDeviceEntries) {
            if (entry.device.equals(device)) {
                return entry.state;
            }
        }
        return defaultState;
    }

    /**
     * Linear search by address that returns the first match or null. ACTION_FOUND uses it to keep
     * one list entry per device.
     */
    private synchronized DeviceEntry findEntry(BluetoothDevice device) {
        DeviceEntry entry = null;
        for (final DeviceEntry e : mDeviceEntries) {
            if (e.device.getAddress().equals(device.getAddress())) {
                entry = e;
                break;
            }
        }
        return entry;
    }

    // 初始化视图
    private void initView() {
        showDialog = new MessageShowDialog(this);
        mDeviceEntries = new ArrayList<>();
        deviceListAdapter = new DeviceListAdapter(this, mDeviceEntries);
        btListView.setAdapter(deviceListAdapter);
        btListView.setOnItemClickListener(ScanBtActivity.this);
        // 下拉刷新
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mBluetoothAdapter == null) {
                    deviceStatus.setText("该设备不支持蓝牙");
                    btListView.setVisibility(View.GONE);
                    statusLayout.setVisibility(View.VISIBLE);
                    btnLayout.setVisibility(View.GONE);
                    btnConn.setVisibility(View.GONE);
                    Tool.showToast(ScanBtActivity.this, "该设备不支持蓝牙");
                    refreshLayout.setRefreshing(false);

                } else if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    openLocation();
                    refreshLayout.setRefreshing(false);
                } else if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
                    refreshLayout.setRefreshing(false);
                    openBlueTeeth();
                } else if (!toConn) {
                    startDiscovery();
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Handles the reconnect, search and next buttons by view id.
     */
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.btn_conn:
                if (!isBleConn) {
                    // The model decides which saved address is used for the reconnect. If that
                    // address is empty, the button falls back to scanning or to the
                    // enable-Bluetooth prompt.
                    String mac = AppModel.equals("VTR5102") ? sppMac : bleMac;
                    if (!TextUtils.isEmpty(mac)) {
                        Logger.error(TAG, "initEntry: 进行重新连接");
                        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
                        // The reconnect uses the model's stored address: the SPP one through the
                        // SPP event for VTR5102, the BLE one through the BLE event for any other.
                        if (AppModel.equals("VTR5102")) {
                            DeviceEntry entry = new DeviceEntry(device, -1);
                            Event.sendMsg(new Event.SendBtSppMsg(2, entry));
                        } else {
                            EventBus.getDefault().post(new Event.SendBtMsg(device));
                        }
                        startAnimation(getString(R.string.conn_device_info));
                        mHandler.removeMessages(2);
                        // If no SPP connection is reported within 10 seconds, handler message 2
                        // shows the failure screen.
                        mHandler.sendEmptyMessageDelayed(2, 10 * 1000);
                    } else if (mBluetoothAdapter.isEnabled()) {
                        startDiscovery();
                    } else {
                        openBlueTeeth();
                    }
                }
                break;
            case R.id.btn_search:

                if (mBluetoothAdapter.isEnabled()) {
                    // After the headset callback found some other device connected, the search
                    // button opens the system Bluetooth settings instead of rescanning.
                    if (toBtSetting) {
                        Intent btIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                        startActivity(btIntent);
                    } else {
                        refresh();
                    }
                } else {
                    openBlueTeeth();
                }
                break;
            case R.id.next:
                // Ignored during a connection attempt. When launched from the main screen it only
                // finishes. Otherwise it opens the main screen for the saved model and finishes.
                if (!toConn) {
                    if (!TextUtils.isEmpty(AppModel)) {
                        if (isMain) {
                            finish();
                        } else {
                            if (AppModel.equals("VTR5102")) {
                                startActivity(new Intent(this, MainActivity.class));
                                finish();
                            } else {
                                startActivity(new Intent(this, MainPlusActivity.class));
                                finish();
                            }
                        }
                    } else {
                        next.setVisibility(View.GONE);
                    }
                } else {
                    Tool.showToast(this, getString(R.string.notice_device_connecting));
                }
                break;
        }
    }

    /**
     * The on-click listener for all devices in the ListViews
     */
    @Override
    public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {
        // The scan is cancelled before connecting. A name containing PHILIPS-VTR5102 takes the SPP
        // path (message 2 with the entry), and any other listed device takes the BLE path. The
        // device address is recorded as sppMac on both paths. A 10-second timeout is armed
        // afterwards.
        DeviceEntry entry = (DeviceEntry) av.getItemAtPosition(arg2);
        Logger.error(TAG, "onItemClick: 开始连接蓝牙" + entry.device.getAddress() + "\n" + entry.device.getName());
        if (mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
        // 发起蓝牙连接
        if (entry.device.getName().contains("PHILIPS-VTR5102")) {
            Event.sendMsg(new Event.SendBtSppMsg(2, entry));
        } else {
            bleMac = entry.device.getAddress();
            EventBus.getDefault().post(new Event.SendBtMsg(entry.device));
        }
        toConn = true;
        // 记录蓝牙mac
        sppMac = entry.device.getAddress();
        startAnimation(getString(R.string.conn_device_info));
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessageDelayed(2, 10 * 1000);
    }


    // 动态展示文字
    private void startAnimation(String status) {
        // Hides the list and the buttons and shows status followed by a fading ellipsis. A running
        // animation is stopped first so the new text starts from the beginning.
        btListView.setVisibility(View.GONE);
        statusLayout.setVisibility(View.VISIBLE);
        deviceStatus.setTextString(status + ".", "...");
        btnLayout.setVisibility(View.GONE);
        if (deviceStatus.isLoading()) {
            deviceStatus.stopFadeInAnimation();
        }
        deviceStatus.startFadeInAnimation();
    }

    // 没有搜索到设备时的显示
    private void noDevice() {
        // Shown after the retries for an empty scan run out. It stops the spinner and offers a
        // search-again button.
        refreshLayout.setRefreshing(false);
        btListView.setVisibility(View.GONE);
        statusLayout.setVisibility(View.VISIBLE);
        if (deviceStatus.isLoading()) {
            deviceStatus.stopFadeInAnimation();
        }
        deviceStatus.setText(getString(R.string.no_device));
        btnLayout.setVisibility(View.VISIBLE);
        btnSearch.setText(getString(R.string.again_search_device));
        btnConn.setVisibility(View.GONE);
    }

    // 停止动画
    private void stopAnimation() {
        // Shown after a failure or timeout. It leaves the list visibility as it is and offers
        // search again in place of reconnect.
        refreshLayout.setRefreshing(false);
        deviceStatus.setText(getString(R.string.device_conn_error));
        if (deviceStatus.isLoading()) {
            deviceStatus.stopFadeInAnimation();
        }
        btnLayout.setVisibility(View.VISIBLE);
        btnSearch.setText(getString(R.string.again_search_device));
        btnConn.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateBtStatus(Event.EventConnectBt status) {
        switch (status.status) {
            case 4:
                if (status.deviceEntry != null) {
                    // Only entries whose device name contains VTR5102 are handled. Within that,
                    // the entry's state picks the branch.
                    if (status.deviceEntry.device.getName().contains("VTR5102")) {
                        Logger.error(TAG, "updateBtStatus: " + status.deviceEntry.state);
                        //原始的蓝牙连接
                        if (status.deviceEntry.state == 11) {
                            // The classic path goes ahead only if no BLE connection is flagged. It
                            // then sets the global connected flag and address, drops pending
                            // connect and timeout messages, and sends the CLOSE_MAIN broadcast
                            // named for the Plus model. Otherwise it only logs.
                            if (!PlusConstant.isConnection) {
                                Constant.isConnected = true;
                                Constant.BT_DEVICE_MAC = status.deviceEntry.device.getAddress();
                                mHandler.removeMessages(1);
                                mHandler.removeMessages(2);
                                sendBroadcast(new Intent("com.caltadex.philips.VTR5102Plus.CLOSE_MAIN"));
                                // When launched from a VTR5102 main screen, finishing returns to
                                // it. Otherwise MainActivity is started with the device in the
                                // "SppDevice" extra.
                                if (isMain && !TextUtils.isEmpty(AppModel) && AppModel.equals("VTR5102")) {
                                    Logger.error(TAG, "updateBtStatus: 5102主界面");
                                    finish();
                                } else {
                                    Intent intent = new Intent(this, MainActivity.class);
                                    intent.putExtra("SppDevice", status.deviceEntry.device);
                                    startActivity(intent);
                                    finish();
                                }
                            } else {

                                Log.e(TAG, "updateBtStatus: 经典蓝牙连接错乱~~~~");
                            }
                        } else if (status.deviceEntry.state == 3) {
                            // State 3 does not fail at once. It re-arms the timeout at 4 seconds,
                            // so handler message 2 decides the outcome from Constant.sppConn.
                            isBleConn = false;
                            Logger.error(TAG, "updateBtStatus: A2DP断开连接");
                            mHandler.removeMessages(2);
                            mHandler.sendEmptyMessageDelayed(2, 4 * 1000);

                        } else if (status.deviceEntry.state == 2) {
                            // State 2 cancels any scan, marks the attempt in progress and allows 8
                            // seconds before the timeout check.
                            Logger.error(TAG, "updateBtStatus: A2DP正在连接");
                            if (mBluetoothAdapter.isDiscovering()) {
                                count = 0;
                                isSearch = false;
                                mBluetoothAdapter.cancelDiscovery();
                            }
                            toConn = true;
                            startAnimation(getString(R.string.conn_device_info));
                            mHandler.removeMessages(2);
                            mHandler.sendEmptyMessageDelayed(2, 8 * 1000);

                        } else if (status.deviceEntry.state == 5) {
                            // State 5 shows the pairing text instead of the connecting text and
                            // allows 10 seconds before the timeout check.
                            isBleConn = false;
                            toConn = true;
                            if (mBluetoothAdapter.isDiscovering()) {
                                count = 0;
                                isSearch = false;
                                mBluetoothAdapter.cancelDiscovery();
                            }
                            startAnimation(getString(R.string.pair_device_info));
                            mHandler.removeMessages(2);
                            mHandler.sendEmptyMessageDelayed(2, 10 * 1000);

                        } else {
                            // Any other state shows the connecting animation but arms no timeout.
                            toConn = true;
                            if (mBluetoothAdapter.isDiscovering()) {
                                count = 0;
                                isSearch = false;
                                mBluetoothAdapter.cancelDiscovery();
                            }
                            startAnimation(getString(R.string.conn_device_info));
                        }
                    }
                } else if (status.bleDevice != null) {
                    String conName = status.bleDevice.getName();
                    Log.e(TAG, "updateBtStatus:ble连接成功" + conName);
                    PlusConstant.connName = conName;
                    Log.e(TAG, "updateBtStatus: " + PlusConstant.connName);
                    // This mirrors the classic branch: BLE success counts only while no classic
                    // connection is flagged. The device name is stored before that check, so it is
                    // recorded even when the event is ignored.
                    if (!Constant.isConnected) {
                        PlusConstant.isConnection = true;
                        PlusConstant.BT_DEVICE_MAC = status.bleDevice.getAddress();
                        mHandler.removeMessages(1);
                        mHandler.removeMessages(2);
                        sendBroadcast(new Intent("com.caltadex.philips.vtr5102.CLOSE_MAIN"));

                        // When launched from a VTR5102_PLUS main screen, finishing returns to it.
                        // Otherwise MainPlusActivity is started with the device in the "BleDevice"
                        // extra.
                        if (isMain && !TextUtils.isEmpty(AppModel) && AppModel.equals("VTR5102_PLUS")) {
                            Logger.error(TAG, "updateBtStatus: 5102_Plus主界面");
                            finish();
                        } else {
                            Intent intent = new Intent(this, MainPlusActivity.class);
                            intent.putExtra("BleDevice", status.bleDevice);
                            startActivity(intent);
                            finish();
                        }

                    } else {
                        Log.e(TAG, "updateBtStatus: ble蓝牙连接错乱~~~~");
                    }
                } else {
                    Tool.showToast("连接异常");
                }
                break;
            // There is no break here, so status 2 falls through and runs the status 3 reset below.
            case 2:
                Log.e(TAG, "updateBtStatus: 连接失败");
                // 继续执行失败处理
            case 3:
                Logger.error(TAG, "updateBtStatus: BLE连接失败或断开");
                // Both models' global connected flags are cleared, along with every local attempt
                // flag, so the next click or scan is free to start a new connection.
                Constant.isConnected = false;
                PlusConstant.isConnection = false;
                isBleConn = false;
                toConn = false;
                isConn = false;
                Tool.showToast(this, getString(R.string.device_conn_error));
                mHandler.removeMessages(2);
                stopAnimation();
                break;
            case 1:
                Logger.error(TAG, "updateBtStatus: 蓝牙连接中");
                toConn = true;
                break;
        }
    }


    /**
     * 处理页面消息
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 蓝牙没有开启
                case 0:
                    deviceStatus.setText(getString(R.string.no_bluetooth));
                    btListView.setVisibility(View.GONE);
                    statusLayout.setVisibility(View.VISIBLE);
                    btnLayout.setVisibility(View.VISIBLE);
                    btnConn.setVisibility(View.GONE);
                    btnSearch.setText(getString(R.string.open_bluetooth));
                    if (deviceStatus.isLoading()) {
                        deviceStatus.stopFadeInAnimation();
                    }
                    break;
                case 1:
                    // Forwards the entry scheduled by the headset callback as SPP message 4. The
                    // 4-second timeout is armed first, so a silent failure still reaches the
                    // failure screen.
                    DeviceEntry entry = (DeviceEntry) msg.obj;
                    mHandler.removeMessages(2);
                    mHandler.sendEmptyMessageDelayed(2, 4 * 1000);
                    Event.sendMsg(new Event.SendBtSppMsg(4, entry));

                    break;
                case 2:
                    // On timeout, a missing SPP connection ends the attempt with the failure
                    // screen. If the SPP connection is already up, a new scan starts instead.
                    if (!Constant.sppConn) {
                        isBleConn = false;
                        isConn = false;
                        toConn = false;
                        Logger.error(TAG, "handleMessage: 蓝牙连接超时");
                        Tool.showToast(ScanBtActivity.this, getString(R.string.device_conn_error));
                        stopAnimation();
                        Count++;
                    } else {
                        Logger.error(TAG, "handleMessage: 已经连接成功");
                        startDiscovery();
                    }
                    break;
                case -1:
                    deviceStatus.setText(R.string.open_location_service);
                    btListView.setVisibility(View.GONE);
                    statusLayout.setVisibility(View.VISIBLE);
                    btnLayout.setVisibility(View.VISIBLE);
                    btnConn.setVisibility(View.GONE);
                    btnSearch.setText(R.string.to_open_location_service);
                    if (deviceStatus.isLoading()) {
                        deviceStatus.stopFadeInAnimation();
                    }
                    break;

            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 comes from openLocation. This only clears isSearch. The rescan happens in
        // the onResume that follows the return from settings.
        if (requestCode == 0) {
            Logger.error(TAG, "onActivityResult: 定位==" + resultCode);
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Logger.error(TAG, "onActivityResult: 打开了定位");
                isSearch = false;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initPermission() {
        // The list contains READ_PHONE_STATE twice. All ungranted entries are requested together
        // with request code 1.
        String[] permissions = {Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.READ_PHONE_STATE};
        List<String> mPermissionList = new ArrayList<>();
        for (String permission : permissions) {
            // 检查权限是否打开
            int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permission);
            }
        }
        String[] mStartStrings = new String[mPermissionList.size()];
        if (!mPermissionList.isEmpty()) {
            //请求权限
            ActivityCompat.requestPermissions(this, mPermissionList.toArray(mStartStrings), 1);

            // 申请定位权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                            1);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Only the storage permission result is acted on. A grant creates the app's files
                // through FileUtils. Each denial increments permissionCount and asks again while
                // it is below 4, so denials 1 to 3 re-request and the 4th only logs.
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            Logger.error(TAG, "读写权限打开");
                            FileUtils.CreateFile();
                        } else {
                            Logger.error(TAG, "读写权限未打开");
                            permissionCount++;
                            if (permissionCount < 4) {
                                initPermission();
                            } else {
                                Logger.error(TAG, "onRequestPermissionsResult: 读写权限被拒绝");
                            }
                        }
                    }
                }
                break;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The scan is cancelled so that discovery does not run while the screen is hidden.
        // onResume starts a new one through refresh().
        if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
        // Until onResume clears it, finished-scan handling and headset auto-connect are skipped.
        isPause = true;
        refreshLayout.setRefreshing(false);
    }

    @Override
    protected void onDestroy() {
        // Pending messages are removed so that a delayed timeout or connect cannot touch views
        // after destruction. destroyed is set before the held proxy is closed, so a proxy that
        // arrives later closes itself in the listener.
        super.onDestroy();
        mHandler.removeMessages(0);
        mHandler.removeMessages(1);
        mHandler.removeMessages(2);
        Constant.isScan = false;
        // 取消 EventBus 注册
        EventBus.getDefault().unregister(this);
        if (showDialog != null && showDialog.isShow()) {
            showDialog.dismiss();
        }
        unregisterReceiver(mReceiver);
        destroyed = true;
        if (mHeadsetProxy != null) {
            mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mHeadsetProxy);
            mHeadsetProxy = null;
        }
    }

    /**
     * The BroadcastReceiver that listens for discovered devices and changes the
     * title when discovery is finished
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String mac = device.getAddress();
                String name = device.getName();
                Logger.error(TAG, "onReceive: 蓝牙连接成功=======" + name);
                // An incoming ACL connection starts an automatic reconnect only when no attempt is
                // running, neither model is flagged as connected, and the name contains
                // PHILIPS-VTR5102. The address is recorded as the tracked device and the SPP link
                // is flagged up.
                if (!toConn && !Constant.isConnected && !PlusConstant.isConnection && !TextUtils.isEmpty(device.getName()) &&
                        device.getName().contains("PHILIPS-VTR5102")) {
                    Logger.error(TAG, "onReceive: 蓝牙连接成功" + name + "==" + mac);
                    Constant.BT_DEVICE_MAC = mac;
                    Constant.sppConn = true;
                    // 应用不在前台时唤醒屏幕并将应用置前
                    if (!Constant.isForeground) {
                        Logger.error(TAG, "onReceive: 锁屏");
                        Tool.setTopApp(ScanBtActivity.this);
                        Tool.wakeUpAndUnlock(ScanBtActivity.class);
                        isConn = true;
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // 正在扫描时取消扫描
                    if (mBluetoothAdapter.isDiscovering()) {
                        count = 0;
                        isSearch = false;
                        Logger.error(TAG, "onReceive: 取消扫描,开始连接蓝牙222");
                        mBluetoothAdapter.cancelDiscovery();
                    }
                    // SPP message 0 is sent, and then initEntry asks the headset proxy whether the
                    // device is connected and should be auto-connected.
                    Event.sendMsg(new Event.SendBtSppMsg(0));
                    initEntry();
                }
            }

            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {//蓝牙连接状态改变
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String name = device.getName();
                //得到蓝牙与手机的连接状态
                int status = adapter.getProfileConnectionState(BluetoothHeadset.HEADSET);
                // Only a PHILIPS-VTR5102 headset reaching the connected state, while neither model
                // is flagged as connected, re-runs initEntry to start the proxy-driven connect.
                if (!Constant.isConnected && !PlusConstant.isConnection && !TextUtils.isEmpty(name) &&
                        name.contains("PHILIPS-VTR5102")) {
                    Logger.error(TAG, "onReceive: ******" + status);
                    if (status == BluetoothHeadset.STATE_CONNECTED) {
                        initEntry();
                    }
                }
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {//蓝牙自身的状态改变
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF: // 手机蓝牙关闭
                        Logger.error(TAG, "STATE_OFF 手机蓝牙关闭");
                        // When Bluetooth turns off, every attempt flag is cleared and the
                        // Bluetooth-off screen is shown, because no scan or connection can
                        // continue.
                        isSearch = false;
                        toConn = false;
                        isBleConn = false;
                        deviceStatus.setText(getString(R.string.no_bluetooth));
                        btListView.setVisibility(View.GONE);
                        statusLayout.setVisibility(View.VISIBLE);
                        btnLayout.setVisibility(View.VISIBLE);
                        btnConn.setVisibility(View.GONE);
                        btnSearch.setText(getString(R.string.open_bluetooth));
                        refreshLayout.setRefreshing(false);
                        if (deviceStatus.isLoading()) {
                            deviceStatus.stopFadeInAnimation();
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON: // 手机蓝牙正在开启
                        Log.d(TAG, "STATE_TURNING_ON 手机蓝牙正在开启");
                        isSearch = false;
                        isBleConn = false;
                        deviceStatus.setText(R.string.open_bt);
                        btListView.setVisibility(View.GONE);
                        statusLayout.setVisibility(View.VISIBLE);
                        btnLayout.setVisibility(View.GONE);
                        break;
                    case BluetoothAdapter.STATE_ON: // 手机蓝牙开启
                        Logger.error(TAG, "STATE_ON 手机蓝牙开启");
                        btnSearch.setText(getString(R.string.again_search_device));
                        // STATE_ON clears isCancel and runs refresh(). This is how enabling from
                        // the dialog leads into the headset check and the scan.
                        isCancel = false;
                        refresh();
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF: // 手机蓝牙正在关闭
                        Log.d(TAG, "STATE_TURNING_OFF 手机蓝牙正在关闭");
                        break;
                }
            } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                //设备连接断开
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String mac = device.getAddress();
                Logger.error(TAG, "收到蓝牙断开广播:" + mac + "==" + Constant.BT_DEVICE_MAC);
                // Only a disconnect of the tracked address counts, and only when not launched from
                // the main screen. The reset posts EventConnectBt(2), which this screen's own
                // subscriber handles as a failure.
                if (!isMain && !TextUtils.isEmpty(Constant.BT_DEVICE_MAC) && mac.equals(Constant.BT_DEVICE_MAC)) {
                    Logger.error(TAG, "蓝牙断开");
                    Constant.sppConn = false;
                    Constant.isHfp = false;
                    Constant.isConnected = false;
                    EventBus.getDefault().post(new Event.EventConnectBt(2));
                    Event.sendMsg(new Event.SendBtSppMsg(1));
                    Event.sendMsg(new Event.SendBtSppMsg(0));
                } else {
                    Logger.error(TAG, "断开其他蓝牙，不处理...");
                }
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // 发现设备
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String name = device.getName();
                // Devices without a name are skipped. A named device is added only if its address
                // is not listed yet and its name contains VTR5102 in any case. Adding it shows the
                // list and hides the status panel.
                if (!TextUtils.isEmpty(name)) {
                    Logger.error(TAG, "蓝牙" + device.getName() + "==" + device.getAddress() + "\n==mac" + device.getAddress().substring(0, 2));
                    // 判断是否已经添加
                    DeviceEntry entry = findEntry(device);
                    if (entry == null) {
                        if (name.toUpperCase().contains("VTR5102")) {
                            refreshLayout.setRefreshing(false);
                            entry = new DeviceEntry(device, 0);
                            btListView.setVisibility(View.VISIBLE);
                            statusLayout.setVisibility(View.GONE);
                            mDeviceEntries.add(entry);
                            deviceListAdapter.setDeviceList(mDeviceEntries);

                            //连接SPP蓝牙
                            if (!toConn) {
                                if (device.getAddress().equals(sppMac)) {
                                    if (mBluetoothAdapter.isDiscovering()) {
                                        count = 0;
                                        isSearch = false;
                                        Logger.error(TAG, "onReceive: 取消扫描,开始连接蓝牙1111111");
                                        mBluetoothAdapter.cancelDiscovery();
                                    }
                                    Logger.error(TAG, "onReceive: VTR5102连接");
                                    //获取所有的配对的蓝牙
                                    Set<BluetoothDevice> deviceSet = mBluetoothAdapter.getBondedDevices();
                                    boolean isBonded = false;
                                    for (BluetoothDevice device1 : deviceSet) {
                                        if (!TextUtils.isEmpty(device1.getName()) && device1.getName().toUpperCase().contains("PHILIPS-VTR5102")) {
                                            isBonded = true;
                                            break;
                                        }
                                    }
                                    if (isBonded) {
                                        toConn = true;
                                        Event.sendMsg(new Event.SendBtSppMsg(2, entry));
                                        startAnimation(getString(R.string.conn_device_info));
                                        mHandler.removeMessages(2);
                                        mHandler.sendEmptyMessageDelayed(2, 10 * 1000);
                                        return;
                                    } else {
                                        Logger.error(TAG, "onReceive: 系统中取消了配对,开始搜索");
                                        // With no such bond, a new scan is started.
                                        mBluetoothAdapter.startDiscovery();
                                    }
                                }
                                // A match on the saved BLE address cancels the scan and posts a
                                // BLE connect with a 10-second timeout.
                                if (device.getAddress().equals(bleMac)) {
                                    if (mBluetoothAdapter.isDiscovering()) {
                                        count = 0;
                                        isSearch = false;
                                        Logger.error(TAG, "onReceive: 取消扫描,开始连接蓝牙222222222222");
                                        mBluetoothAdapter.cancelDiscovery();
                                    }
                                    Logger.error(TAG, "onReceive: VTR5102_PLUS连接");
                                    toConn = true;
                                    EventBus.getDefault().post(new Event.SendBtMsg(entry.device));
                                    startAnimation(getString(R.string.conn_device_info));
                                    mHandler.removeMessages(2);
                                    mHandler.sendEmptyMessageDelayed(2, 10 * 1000);
                                }
                            }
                        }
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                Logger.error(TAG, "onReceive: 开始搜索");
                isSearch = true;
                // The searching animation is shown only while nothing has been listed yet, so
                // restarts do not hide devices already found.
                if (mDeviceEntries.size() == 0) {
                    startAnimation(getString(R.string.search_device_info));
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                Logger.error(TAG, "onReceive: 搜索结束" + mDeviceEntries.size());
                // Finished-scan results are ignored while a connection is in progress or the
                // screen is paused, so they cannot overwrite the connecting status.
                if (!toConn && !isPause) {
                    // An empty result restarts discovery while count is below 3. Starting from 0,
                    // three finishes raise it to 1, 2 and 3, and the fourth empty finish shows
                    // noDevice. That makes four scans in total. A non-empty result resets count
                    // and shows the list.
                    if (mDeviceEntries.size() == 0) {
                        if (count < 3) {
                            count++;
                            startDiscovery();
                        } else {
                            count = 0;
                            isSearch = false;
                            noDevice();
                            Logger.error(TAG, "onReceive: 未搜索到蓝牙");
                        }
                    } else {
                        count = 0;
                        isSearch = false;
                        btListView.setVisibility(View.VISIBLE);
                        statusLayout.setVisibility(View.GONE);
                        deviceListAdapter.setDeviceList(mDeviceEntries);
                    }
                }
            }
        }
    };
}
