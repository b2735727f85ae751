/*
 * Runs as a sticky foreground Android service that keeps a recorder device's Bluetooth links open
 * and turns their traffic into audio files, recognition feeds and EventBus events. Requests arrive
 * as EventBus posts handled on the main thread. A BLE GATT link is opened, its service searched,
 * notifications enabled one characteristic at a time and text commands written to it. A second
 * link through IBluzDevice is read on a background thread, and its AE…BF frames are rejoined and
 * checked. Text commands from the BLE link set the shared flags isStart and isDecode and create a
 * decode thread, while audio notifications are appended to a growing byte array that the matching
 * thread reads, turns into PCM, feeds to AsrManager and finally converts to WAV.
 */
package com.caltadex.philips.vtr5102.service.bt;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Log;

import com.actions.asc.jni.ASCDecoder;
import com.actions.ibluz.factory.BluzDeviceFactory;
import com.actions.ibluz.factory.IBluzDevice;
import com.actions.ibluz.factory.IBluzIO;
import com.aispeech.AIError;
import com.caltadex.philips.MyApplication;
import com.caltadex.philips.vtr5102.R;
import com.caltadex.philips.vtr5102.asr.AsrManager;
import com.caltadex.philips.vtr5102.asr.AudioRecognitionCallback;
import com.caltadex.philips.vtr5102.asr.RealRecognitionCallback;
import com.caltadex.philips.vtr5102.bean.DeviceEntry;
import com.caltadex.philips.vtr5102.bean.Event;
import com.caltadex.philips.vtr5102.tool.Constant;
import com.caltadex.philips.vtr5102.tool.Logger;
import com.caltadex.philips.vtr5102.tool.SharedPreferencesUtils;
import com.caltadex.philips.vtr5102.tool.Tool;
import com.caltadex.philips.vtr5102plus.bean.Lyrics;
import com.caltadex.philips.vtr5102plus.bean.RecorderActions;
import com.caltadex.philips.vtr5102plus.ui.MainPlusActivity;
import com.caltadex.philips.vtr5102plus.ui.fragment.RealTranFragment;
import com.caltadex.philips.vtr5102plus.ui.fragment.Sync2Fragment;
import com.caltadex.philips.vtr5102plus.utils.PlusConstant;
import com.caltadex.philips.vtr5102plus.utils.ShortByteUtil;
import com.caltadex.philips.vtr5102plus.utils.audio.AudioFileFunc;
import com.caltadex.philips.vtr5102plus.utils.audio.AudioRecordFunc;
import com.caltadex.philips.vtr5102plus.utils.ble.AppProtocol;
import com.sogou.speech.opus.OpusUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.ArrayUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BtService extends Service {
    private static BtService instance;
    private static String TAG = "BtService";
    /**
     * The service UUID and the three characteristic UUIDs below are matched by comparing their
     * toString() forms, so only characteristics inside this one service are picked up.
     */
    private UUID mUUIDService = UUID.fromString("001120a0-2233-4455-6677-889912345678");
    /**
     * Notifications from this characteristic carry raw audio and go to dealReceOrder(byte[]);
     * notifications from any other enabled characteristic, in practice notify2, are treated as
     * text commands.
     */
    private UUID notify = UUID.fromString("001120a1-2233-4455-6677-889912345678");
    private UUID notify2 = UUID.fromString("001120a3-2233-4455-6677-889912345678");
    /**
     * The characteristic every sendBtMsg call writes to; it stays null until service discovery
     * finds it, and until then sendBtMsg only logs.
     */
    private UUID write = UUID.fromString("001120a2-2233-4455-6677-889912345678");
    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattCharacteristic mCharaWrite;
    /**
     * Index of the next characteristic in mCharaNotificationList whose notifications still need
     * enabling; serviceDiscovers sets it to 1 after enabling the first, and each onDescriptorWrite
     * enables one more, so descriptor writes go out one after another instead of all at once.
     */
    private int mNotifyIndex = 0;
    private List<BluetoothGattCharacteristic> mCharaNotificationList;
    /**
     * Every audio byte received since the last start command, emptied on each start command; the
     * array is replaced on each packet and the new reference is handed to the recording thread.
     */
    private byte[] mRecBytesReceived;
    /**
     * Sync audio gathered since the current sync thread was built, whose constructor resets it to
     * empty; appended on the GATT callback thread and read by the sync thread, hence volatile so
     * the reader sees each replaced array.
     */
    private volatile byte[] mSyncBytesReceived;
    /**
     * The same value goes to ASCDecoder.init in onCreate and to every decode call in the
     * 82-byte-frame threads.
     */
    short codec = 6;
    /**
     * True while a recording stream is live; the recording threads loop on it, and
     * dealReceOrder(byte[]) checks it before isDecode, so recording shadows sync while it is set.
     */
    volatile boolean isStart;
    /**
     * Set when a start, upload or sync command arrives; used only to log how long the decode
     * threads ran.
     */
    private long time;
    private RecDecodeThread recDecodeThread;
    private RecDecodeThread2 recDecodeThread2;
    private SyncDecodeThread syncDecodeThread;
    private SyncDecodeThread2 syncDecodeThread2;
    private NotificationManager nm;
    private int notificationId = 5102;
    private NotificationCompat.Builder mBuilder;
    private Notification notification;
    /**
     * True while sync audio is expected: set by the U and C commands, cleared by stop, off, shut
     * and every disconnect path, and looped on by both sync threads.
     */
    private volatile boolean isDecode = false;
    /**
     * Marks that the app stopped a device recording itself after an STE reply; the next stop
     * command clears it and sends APP&STA to start recording again.
     */
    private boolean isRecStop = false;
    /**
     * Sync output used only when MainPlusActivity.isHighVersion is true; raw packets are appended
     * to it undecoded.
     */
    private FileOutputStream opusOutStream = null;
    /**
     * Bytes of audio received since the last start-type command, counted for every packet whatever
     * its routing, and logged when the device sends MCU&SHUT.
     */
    private long dataLength = 0;


    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate: 启动BLE蓝牙服务");
        // Registering with EventBus lets BtStatus, sppBtStatus and recordStatus receive posts;
        // onDestroy unregisters it, and likewise unregisters the broadcast receiver set up below.
        EventBus.getDefault().register(this);
        IntentFilter filter = new IntentFilter();
        mBluetoothReceiver = new BluetoothReceiver();
        // 设备连接成功的广播过滤
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        // 设备连接断开的广播过滤
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        //蓝牙状态变化
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // 注册广播接收器
        registerReceiver(mBluetoothReceiver, filter);
        // Both audio decoders are set up once for the service's lifetime and shared by every
        // decode thread; onDestroy releases them through ASCDecoder.destroy and destroyDec.
        ASCDecoder.getInstance().init(codec);
        /***************华丽的分割线============sogou============*****************/
        OpusUtil.getInstance().createOpusDecoder(16000, 1);
        // nm is null only on the first run, so the foreground notification is built once per
        // service instance.
        if (nm == null) {
            Logger.error(TAG, "onStartCommand: 通知栏");
            nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            showProgressNotify();
        }
    }

    /**
     * Builds the ongoing notification and hands it to startForeground; on API 26 and above channel
     * "1" is created first, since from Android 8.0 a notification must name an existing channel.
     */
    public void showProgressNotify() {
        Log.i("down", "showProgressNotify:");
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
//       创建渠道名称等信息。
            NotificationChannel notificationChannel =
                    new NotificationChannel("1", "channelname", android.app.NotificationManager.IMPORTANCE_HIGH);
            nm.createNotificationChannel(notificationChannel);
        }
        mBuilder = new NotificationCompat.Builder(this, "1");
        mBuilder.setContentTitle(getResources().getString(R.string.app_name)).setContentText(getString(R.string.app_running)).setTicker("").setWhen(System.currentTimeMillis())
                .setPriority(8).setOngoing(true).setVisibility(Notification.VISIBILITY_SECRET).setChannelId("1")
                .setSmallIcon(R.mipmap.icon_app2);
        Notification notification = mBuilder.build();
        // Plain assignment replaces whatever flags the builder set, and the next two lines add
        // no-clear and foreground-service on top of ongoing.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        startForeground(notificationId, notification);
        boolean isEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
        Log.e(TAG, "showProgressNotify: ===" + isEnabled);
        // Uses the same id as startForeground, so this re-posts the notification already shown
        // rather than adding a second one.
        nm.notify(notificationId, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand: btService");
        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again, possibly with a null intent, which this method ignores.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.error(TAG, "onBind:绑定服务");
        // No binder is returned, so binding clients get no interface; all requests come through
        // the EventBus subscribers instead.
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.error(TAG, "onUnbind: 解绑服务");
        // Unbinding tears down the BLE link through disConnect; the classic link is left as it is.
        disConnect();
        return super.onUnbind(intent);
    }

    /**
     * Status codes posted through this helper: 1 when a connection callback reports success, 2 on
     * disconnect, 3 on a failed connection; status 4, with a device attached, is posted elsewhere
     * once notifications are ready.
     */
    private void sendEventMsg(int status) {
        EventBus eventBus = EventBus.getDefault();
        Event.EventConnectBt eventConnectBt = new Event.EventConnectBt(status);
        eventBus.post(eventConnectBt);
    }


    /**
     * 建立蓝牙连接状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void BtStatus(Event.SendBtMsg msg) {
        // Runs on the main thread. Status -1 with a device opens a GATT link to it; -1 without one
        // frames msg.msg with AppProtocol.sendBtMsg and writes it; any other status drops the BLE
        // link.
        BluetoothDevice device = msg.device;
        if (msg.status == -1) {
            if (device != null) {
                connectBt(device);
            } else {
                byte[] bytes = AppProtocol.sendBtMsg(msg.msg);
                sendBtMsg(bytes);
            }
        } else {
            disConnect();
        }
    }

    /**
     * Stores the MAC first so BluetoothReceiver can match a later ACL disconnect, then opens a
     * direct GATT connection (autoConnect false) with a new callback; the callbacks run off the
     * main thread and change this service's shared state.
     */
    public void connectBt(BluetoothDevice mBluetoothDevice) {
        //获取该设备进行连接
        String mac = mBluetoothDevice.getAddress();
        PlusConstant.BT_DEVICE_MAC = mac;
        Logger.error(TAG, "connectBt: 正在连接" + mac);
        mBluetoothGatt = mBluetoothDevice.connectGatt(MyApplication.getAppContext(), false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);
                Log.e(TAG, "onConnectionStateChange: " + status + "==" + newState);
                // Status 1 is posted for every successful callback before newState is checked, so
                // listeners see it even when the success is a clean disconnect, which then also
                // posts 2.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    sendEventMsg(1);
                    if (newState == BluetoothProfile.STATE_CONNECTED) {//连接成功
                        Logger.error(TAG, "蓝牙连接成功,开始搜索服务");
                        try {
                            // Discovery starts 500 ms after the connected callback; the sleep
                            // blocks the callback's own thread for that time.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        mBluetoothGatt.discoverServices();

                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        Logger.error(TAG, "BLE蓝牙连接断开STATE_DISCONNECTED");
                        // A clean disconnect clears the connection flags, ends both decode loops
                        // by clearing isDecode and isStart, marks sync paused so a sync thread
                        // leaves its raw file unconverted, drops pending polls, closes the GATT
                        // object and posts 2.
                        PlusConstant.isConnection = false;
                        PlusConstant.BT_DEVICE_MAC = "";
                        isDecode = false;
                        isStart = false;
                        PlusConstant.isSyncPause = true;
                        mHandler.removeMessages(0);
                        mHandler.removeMessages(1);
                        disConnect();
                        sendEventMsg(2);
                    }
                } else if (status == 133) {//状态码133时先断开再重新连接
                    // disConnect closes and nulls mBluetoothGatt before connectBt opens a fresh
                    // one to the same device captured by this callback; each further 133 repeats
                    // the cycle.
                    disConnect();
                    connectBt(mBluetoothDevice);
                } else {
                    // Any other failed status gets the same reset as a disconnect but reports 3.
                    Logger.error(TAG, "onConnectionStateChange: 连接失败");
                    PlusConstant.isConnection = false;
                    PlusConstant.BT_DEVICE_MAC = "";
                    isDecode = false;
                    isStart = false;
                    PlusConstant.isSyncPause = true;
                    mHandler.removeMessages(0);
                    mHandler.removeMessages(1);
                    disConnect();
                    sendEventMsg(3);
                }

            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                super.onServicesDiscovered(gatt, status);
                Logger.error(TAG, "onServicesDiscovered: ");
                // Results go to serviceDiscovers, which starts the notification chain only when
                // status is GATT_SUCCESS; otherwise nothing more happens on this link.
                serviceDiscovers(gatt, mBluetoothDevice, status);

            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicRead(gatt, characteristic, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicWrite(gatt, characteristic, status);
                // The write outcome is only logged; sendBtMsg has already returned by the time
                // this callback arrives.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    Logger.info(TAG, "写入成功");
                } else if (status == BluetoothGatt.GATT_FAILURE) {
                    Logger.info(TAG, "写入失败");
                } else if (status == BluetoothGatt.GATT_WRITE_NOT_PERMITTED) {
                    Logger.info(TAG, "没权限");
                }
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorWrite(gatt, descriptor, status);
                // Each finished descriptor write enables the next characteristic. With two
                // characteristics, serviceDiscovers enables index 0 and sets the index to 1; this
                // callback then enables index 1 and moves the index to 2, which equals the size
                // and triggers the ready event; a later callback finds 2 not below 2 and does
                // nothing.
                if (mNotifyIndex < mCharaNotificationList.size()) {
                    Logger.error(TAG, "onDescriptorWrite: 设置成功" + descriptor.getUuid().toString() + "\n" + gatt.getDevice().getName() + "=" + gatt.getDevice().getAddress());
                    Logger.error(TAG, "onDescriptorWrite: " + mNotifyIndex);
                    setCharacteristicNotification(mCharaNotificationList.get(mNotifyIndex));
                    mNotifyIndex++;
                    if (mNotifyIndex == mCharaNotificationList.size()) {
                        // 回调处理监听
                        EventBus eventBus = EventBus.getDefault();
                        Event.EventConnectBt eventConnectBt = new Event.EventConnectBt(4, gatt.getDevice());
                        eventBus.post(eventConnectBt);
                        mHandler.removeMessages(0);
                        mHandler.removeMessages(1);
                        // Status 4 tells listeners the link is usable. The device state query
                        // (message 0) goes out 300 ms later and the battery poll (message 1) 1 s
                        // later, after any earlier ones are dropped so only one of each is pending.
                        mHandler.sendEmptyMessageDelayed(0, 300);
                        mHandler.sendEmptyMessageDelayed(1, 1000);

                    }
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);
                if (characteristic == null)
                    return;
                byte[] bytes = characteristic.getValue();
                // UUIDs are compared as strings. Audio bytes go straight to the byte overload,
                // while anything else is first turned into space-separated hex so the string
                // overload can rebuild the command text.
                if (characteristic.getUuid().toString().equals(notify.toString())) {
                    dealReceOrder(bytes);
                } else {
                    String recString = Tool.bytesToHexString(bytes);
                    dealReceOrder(recString);
                }

            }
        });
    }

    /**
     * 处理收到的蓝牙信息
     *
     * @param s
     */
    private void dealReceOrder(String s) {
        // Each hex token is turned back into text and the pieces joined, so mzg holds the command
        // text while s keeps the hex form for the event posted at the end.
        String[] arr = s.split(" ");
        StringBuilder stringBuilder = new StringBuilder();
        for (String s1 : arr) {
            stringBuilder.append(Tool.AsciiHexToStr(s1));
        }
        String mzg = stringBuilder.toString();
        Logger.error(TAG, "dealReceOrder: 收到的指令" + mzg);
        // MCU&OFF ends a sync: the sync thread leaves its loop and, unless sync is paused,
        // converts the raw file and posts APP&OFF; a high-version opus file is closed here.
        if (mzg.equals("MCU&OFF")) {
            isDecode = false;
            closeOpusStream();
        } else if (mzg.equals("MCU&SHUT")) {
            // MCU&SHUT also marks sync paused, so the sync thread keeps its raw file unconverted
            // when isDecode drops.
            isDecode = false;
            PlusConstant.isSyncPause = true;
            closeOpusStream();
            Logger.error(TAG, "dealReceOrder: 同步中断" + dataLength);
        } else if (mzg.contains("MCU&STA") || mzg.contains("MCU&AUTO&STA") ||
                mzg.contains("MCU&U") || mzg.contains("MCU&C") || mzg.contains("MCU&STE&1") || mzg.contains("MCU&STE&2")) {
            // contains matches these texts anywhere in the command. isStartDecode is cleared here
            // and set again by a recording thread once it writes its first PCM.
            PlusConstant.isStartDecode = false;
            // Split on &: MCU&STA&<name> gives that[1] = STA and that[2] = <name>, while
            // MCU&AUTO&STA&<name> gives AUTO, STA and <name> at 1 to 3. that[2] is read whenever
            // that[1] isn't STA, so every command reaching the later checks needs at least three
            // fields.
            String[] that = stringBuilder.toString().split("&");
            if (that[1].equals("STA")) {
                //开始录音
                AudioFileFunc.MCU_NAME = that[2];
                AudioFileFunc.AUIO_NAME = Tool.dateTosiData(AudioFileFunc.MCU_NAME);
                Logger.error(TAG, "dealReceOrder: 文件名" + AudioFileFunc.AUIO_NAME);
                // A fresh buffer and a fresh, unstarted thread for each start;
                // AppProtocol.checkBle picks the 82-byte-frame thread or the 80-byte Opus one, and
                // the first audio packet after isStart goes true starts it.
                mRecBytesReceived = new byte[0];
                if (AppProtocol.checkBle()) {
                    recDecodeThread2 = new RecDecodeThread2();
                } else {
                    recDecodeThread = new RecDecodeThread(AudioFileFunc.AUIO_NAME);
                }
                isStart = true;
            } else if (that[2].equals("STA")) {//一键上传
                // The upload variant takes its file name from the fourth field and otherwise sets
                // up recording exactly as a plain start.
                AudioFileFunc.MCU_NAME = that[3];
                AudioFileFunc.AUIO_NAME = Tool.dateTosiData(AudioFileFunc.MCU_NAME);
                Logger.error(TAG, "dealReceOrder: 一键录音文件名" + AudioFileFunc.AUIO_NAME);
                mRecBytesReceived = new byte[0];
                if (AppProtocol.checkBle()) {
                    recDecodeThread2 = new RecDecodeThread2();
                } else {
                    recDecodeThread = new RecDecodeThread(AudioFileFunc.AUIO_NAME);
                }
                isStart = true;
            } else if (that[1].equals("STE")) {
                // An STE reply while the app's flags show neither recording nor paused makes the
                // app send APP&STO and set isRecStop, so the stop reply that follows starts
                // recording again.
                if (!PlusConstant.isRecord && !PlusConstant.isPause) {
                    Logger.error(TAG, "dealReceOrder: 连接上蓝牙，正在录音，停止录音");
                    isRecStop = true;
                    byte[] buttonComman = AppProtocol.sendBtMsg("APP&STO");
                    sendBtMsg(buttonComman);
                }
            } else if (that[1].equals("U") || that[1].equals("C")) {
                // U and C start a sync. isStart is cleared so audio routes to the sync branch.
                // When isHighVersion is false a new sync thread is built, whose constructor
                // empties mSyncBytesReceived; otherwise the opus file is reopened in append mode,
                // so bytes from earlier syncs stay at its front.
                PlusConstant.isSyncPause = false;
                isStart = false;
                isDecode = true;
                if (!MainPlusActivity.isHighVersion) {
                    if (AppProtocol.checkBle()) {
                        syncDecodeThread2 = new SyncDecodeThread2();
                    } else {
                        syncDecodeThread = new SyncDecodeThread();
                    }
                } else {
                    try {
                        closeOpusStream();
                        opusOutStream = new FileOutputStream(AudioFileFunc.getOpusFilePath(), true);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Reset for every command in this group, STE included.
            time = System.currentTimeMillis();
            dataLength = 0;

        } else if (mzg.equals("MCU&STO") || mzg.equals("MCU&AUTO&STO")) {
            Logger.error(TAG, "dealReceOrder: 结束录音");
            // Clearing both flags ends whichever decode loop is running; a recording thread then
            // converts its PCM to WAV and posts APP&EXIT.
            isDecode = false;
            isStart = false;
            if (isRecStop) {
                //连接时停止的录音，重新开始
                isRecStop = false;
                Logger.error(TAG, "dealReceOrder: 重新打开录音");
                sendBtMsg(AppProtocol.sendBtMsg("APP&STA"));
            }
        }

        // Every notification, matched or not, is posted after the state changes, with both its hex
        // form and its decoded text.
        Event.EventSendMsg eventSendMsg = new Event.EventSendMsg(1, s, mzg);
        EventBus.getDefault().post(eventSendMsg);


    }


    /**
     * 关闭文件流
     */
    private void closeOpusStream() {
        // Nulling after a successful close makes repeat calls do nothing; if close throws, the
        // field keeps the old stream.
        if (opusOutStream != null) {
            try {
                opusOutStream.close();
                opusOutStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void dealReceOrder(byte[] b) {
        // Counted before routing, so bytes arriving while neither flag is set still add to
        // dataLength and are otherwise dropped.
        dataLength = dataLength + b.length;
        if (isStart) {
            // ArrayUtils.addAll returns a new array holding the old bytes followed by b; the
            // recording thread gets that new reference and sees the longer length on its next
            // check.
            mRecBytesReceived = ArrayUtils.addAll(mRecBytesReceived, b);
            if (AppProtocol.checkBle()) {
                if (recDecodeThread2 != null) {
                    recDecodeThread2.mRecBytesReceived = mRecBytesReceived;
                    // A decode thread is started lazily on the first audio packet after its start
                    // command. Only a thread that was never started is started, and each
                    // start command creates a new thread object.
                    if (recDecodeThread2.getState() == Thread.State.NEW) {
                        Logger.error(TAG, "dealReceOrder: 启动录音线程2");
                        recDecodeThread2.start();
                    }
                }
            } else {
                if (recDecodeThread != null) {
                    recDecodeThread.mRecBytesReceived = mRecBytesReceived;
                    if (recDecodeThread.getState() == Thread.State.NEW) {
                        Logger.error(TAG, "dealReceOrder: 启动录音线程");
                        recDecodeThread.start();
                    }
                }

            }

        } else if (isDecode) {
            // Low-version sync appends to mSyncBytesReceived and starts the thread built at the U
            // or C command once sync isn't paused and the thread isn't running; while paused,
            // bytes keep piling up.
            if (!MainPlusActivity.isHighVersion) {
                mSyncBytesReceived = ArrayUtils.addAll(mSyncBytesReceived, b);
                if (AppProtocol.checkBle()) {
                    if (!PlusConstant.isSyncPause) {
                        if (syncDecodeThread2 != null && !syncDecodeThread2.isAlive()) {
                            Logger.error(TAG, "dealReceOrder2: 启动解码线程");
                            syncDecodeThread2.start();
                        }
                    }
                } else {
                    if (!PlusConstant.isSyncPause) {
                        if (syncDecodeThread != null && !syncDecodeThread.isAlive()) {
                            Logger.error(TAG, "dealReceOrder: 启动解码线程");
                            syncDecodeThread.start();
                        }
                    }
                }
            } else {
                // High-version sync writes each packet as received; packets arriving while no
                // stream is open are dropped.
                if (opusOutStream != null) {
                    try {
                        opusOutStream.write(b);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Services from the last successful discovery; read only inside serviceDiscovers.
     */
    List<BluetoothGattService> serviceList;

    //发现服务与特征
    private void serviceDiscovers(BluetoothGatt gatt, BluetoothDevice mBluetoothDevice, int status) {
        // Collects the write characteristic and the two notify characteristics from the matching
        // service, then enables notifications on the first; onDescriptorWrite carries on with the
        // rest.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            serviceList = gatt.getServices();
            mCharaNotificationList = new ArrayList<>();
            Logger.info(TAG, "serviceDiscovers: 服务UUID==" + serviceList.size());
            // An empty result leaves mCharaNotificationList empty and the write characteristic
            // unchanged, so no ready event is posted.
            if (serviceList.size() == 0) {
                Logger.info(TAG, "serviceDiscovers: 获取服务失败");
                return;
            }
            for (BluetoothGattService service : serviceList) {
                if (service.getUuid().toString().equals(mUUIDService.toString())) {
                    List<BluetoothGattCharacteristic> charaList = service.getCharacteristics();
                    for (BluetoothGattCharacteristic chara : charaList) {
                        if (chara.getUuid().toString().equals(write.toString())) {
                            Logger.info(TAG, "serviceDiscovers: 写" + chara.getUuid().toString());
                            mCharaWrite = chara;
                        } else if (chara.getUuid().toString().equals(notify.toString()) || chara.getUuid().toString().equals(notify2.toString())) {
                            mCharaNotificationList.add(chara);
                        }
                    }
                }
            }
            // The chain restarts at 0 because the list was just rebuilt, including on a reconnect.
            mNotifyIndex = 0;
            if (mCharaNotificationList.size() > 0) {
                setCharacteristicNotification(mCharaNotificationList.get(0));//启动通知0
                mNotifyIndex++;
                Logger.error(TAG, "serviceDiscovers: ==" + mCharaNotificationList.size());
            }
        }

    }

    //设置特征通知。
    private void setCharacteristicNotification(BluetoothGattCharacteristic chara) {
        //设置通知特征
        boolean bzz = mBluetoothGatt.setCharacteristicNotification(chara, true);
        Logger.info(TAG, "serviceDiscovers: 通知特征" + bzz);
        // The local setCharacteristicNotification call only routes notifications to this app; the
        // device starts sending them once ENABLE_NOTIFICATION_VALUE is written to its descriptor,
        // and here every descriptor the characteristic has gets that value. All results are only
        // logged.
        List<BluetoothGattDescriptor> descriptorList = chara.getDescriptors();
        for (BluetoothGattDescriptor descriptor : descriptorList) {
            boolean bl = descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            boolean blo = mBluetoothGatt.writeDescriptor(descriptor);
            Logger.info(TAG, "serviceDiscovers:通知特征" + bl + "==" + blo);
        }

    }

    /**
     * 发送蓝牙数据
     */
    public void sendBtMsg(byte[] bytes) {
        // Writes with the characteristic's current write type; both fields must be set, which
        // means a link is open and discovery has found the write characteristic at least once.
        if (mCharaWrite != null && mBluetoothGatt != null) {
            mCharaWrite.setValue(bytes);//写数据类
            mBluetoothGatt.writeCharacteristic(mCharaWrite);
        } else {
            Logger.error(TAG, "sendBtMsg: 设备未连接");
        }
    }

    /**
     * 断开连接
     */
    public void disConnect() {
        // Acts only while a GATT object exists, so a second call does nothing. The cache refresh
        // comes first, then the same flag reset as the disconnect callback, then disconnect and
        // close; any exception is caught and logged, leaving mBluetoothGatt as it was.
        try {
            if (mBluetoothGatt != null) {
                boolean b = refreshDeviceCache(mBluetoothGatt);
                Logger.error(TAG, "disConnect: 断开ble " + b);
                isDecode = false;
                isStart = false;
                PlusConstant.isSyncPause = true;
                mHandler.removeMessages(0);
                mHandler.removeMessages(1);
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
                // Nulling here lets connectBt's callbacks and sendBtMsg tell that no live link is
                // left.
                mBluetoothGatt = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls BluetoothGatt's hidden refresh() by reflection to drop the device's cached services;
     * if the method is missing or throws, getMethod or invoke throws and the result is false.
     */
    private boolean refreshDeviceCache(BluetoothGatt gatt) {
        try {
            BluetoothGatt localBluetoothGatt = gatt;
            Method localMethod = localBluetoothGatt.getClass().getMethod("refresh", new Class[0]);
            if (localMethod != null) {
                boolean bool = ((Boolean) localMethod.invoke(localBluetoothGatt, new Object[0])).booleanValue();
                return bool;
            }
        } catch (Exception localException) {
            Log.e(TAG, "An exception occurred while refreshing device");
        }
        return false;
    }


    //主界面查询状态
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Created without a Looper while the service is built on the main thread, so messages
            // run there. Message 0 sends one state query; message 1 sends a battery query and
            // schedules itself again, repeating until a disconnect path or onDestroy removes it.
            switch (msg.what) {
                case 0:
                    Logger.error(TAG, "handleMessage: 查询状态");
                    byte[] comman = AppProtocol.sendBtMsg("APP&STE");
                    sendBtMsg(comman);
                    break;
                case 1:
                    Logger.error(TAG, "server: 获取电量");
                    byte[] comman2 = AppProtocol.sendBtMsg("APP&BAT");
                    sendBtMsg(comman2);
                    // 600000 ms is ten minutes between battery queries.
                    mHandler.sendEmptyMessageDelayed(1, 600000);
                    break;
            }
        }
    };

    /**
     * Classic devices seen by onConnectionStateChanged, one entry per address, holding the state
     * last reported.
     */
    private List<DeviceEntry> mDeviceEntries = new ArrayList<>();
    /**
     * IO of the classic link; set when SPP connects or openIO runs, then used by readByte and
     * sendSppBtMsg.
     */
    private IBluzIO iBluzIO;

    private BluetoothReceiver mBluetoothReceiver;//蓝牙广播接收器
    /**
     * Only logs; connection state for the classic link is handled by the discovery listener's
     * onConnectionStateChanged.
     */
    private IBluzDevice.OnConnectionListener mConnectionListener = new IBluzDevice.OnConnectionListener() {

        @Override
        public void onDisconnected(BluetoothDevice device) {
            Log.e(TAG, "onDisconnected: 断开设备" + device.getName() + device.getAddress());
        }

        @Override
        public void onConnected(BluetoothDevice device) {

        }


    };

    /**
     * The current reader thread; a reader loop exits as soon as this no longer points to it.
     */
    private volatile Thread readThread;
    /**
     * Cleared by release, disConnectSpp and any read exception to stop the reader loop.
     */
    private volatile boolean doRead = false;
    private IBluzDevice mBluzConnector;
    private IBluzDevice.OnDiscoveryListener mOnDiscoveryListener = new IBluzDevice.OnDiscoveryListener() {
        @Override
        public void onDiscoveryStarted() {
            Log.e(TAG, "onDiscoveryStarted: 开始扫描");
        }

        @Override
        public void onDiscoveryFinished() {
            Log.e(TAG, "onDiscoveryFinished:扫描结束 ");
        }

        @Override
        public void onFound(BluetoothDevice device) {

        }

        @Override
        public void onConnectionStateChanged(BluetoothDevice device, int state) {
            // A device is added only when it has both a name and an address, and updates for
            // unnamed devices are dropped before the state is stored.
            if (device == null) {
                return;
            }

            DeviceEntry entry = findEntry(device);
            if (entry == null) {
                if (TextUtils.isEmpty(device.getName()) || TextUtils.isEmpty(device.getAddress())) {
                    return;
                }
                entry = new DeviceEntry(device, state);
                mDeviceEntries.add(entry);
            }
            if (TextUtils.isEmpty(device.getName()) || TextUtils.isEmpty(device.getAddress())) {
                return;
            }
            Log.e(TAG, "onConnectionStateChanged:" + state + "==" + device.getName());
            // States are remapped before storage: 4, logged as A2DP disconnected, becomes 3, and
            // 14, logged as A2DP connected, becomes 1.
            if (state == 4) {
                state = 3;
                Log.e(TAG, "onConnectionStateChanged: A2DP_DISCONNECTED");
            } else if (state == 14) {
                Log.e(TAG, "onConnectionStateChanged: A2DP_CONNECTED");
                state = 1;
            } else if (state != 1
                    && state == 11) {
                // The test reduces to state == 11, logged as SPP connected: reading starts, a
                // fixed hex command is sent, and the entry keeps state 11.
                Log.e(TAG, "onConnectionStateChanged: SPP_CONNECTED");
                doRead = true;
                iBluzIO = mBluzConnector.getIO();
                readBtMsg();
                byte[] comman = Tool.HexCommandtoByte("AE 08 04 00 00 0C 00 BF");
                sendSppBtMsg(comman);

            }
            // Every accepted update, unchanged ones included, is stored and posted as status 4
            // with the entry.
            entry.state = state;
            // 回调处理监听
            Event.sendMsg(new Event.EventConnectBt(4, entry));


        }


    };

    /**
     * Linear search by MAC address; returns null when the device was never added.
     */
    private synchronized DeviceEntry findEntry(BluetoothDevice device) {
        DeviceEntry entry = null;
        for (DeviceEntry e : mDeviceEntries) {
            if (e.device.getAddress().equals(device.getAddress())) {
                entry = e;
                break;
            }
        }
        return entry;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sppBtStatus(Event.SendBtSppMsg msg) {
        // Runs on the main thread. 0 creates the connector, 1 releases it, 2 connects to
        // msg.device, 3 sends msg.msg parsed from hex, 4 opens the IO; any other status is
        // ignored.
        DeviceEntry device = msg.device;
        switch (msg.status) {
            case 0:
                initSppConnect();
                break;
            case 1:
                release();
                break;
            case 2:
                connectSpp(device);
                break;
            case 3:
                byte[] comman = Tool.HexCommandtoByte(msg.msg);
                sendSppBtMsg(comman);
                break;
            case 4:
                openIO(device);
                break;
        }
    }

    /**
     * 初始化spp连接
     */
    public void initSppConnect() {
        // Creates the connector only once; later calls keep the existing one and its listeners
        // until release clears it.
        if (mBluzConnector == null) {
            Log.e(TAG, "initSppConnect: 初始化spp");
            mBluzConnector = BluzDeviceFactory.getDevice(MyApplication.getAppContext());
            mBluzConnector.setOnDiscoveryListener(mOnDiscoveryListener);
            mBluzConnector.setOnConnectionListener(mConnectionListener);
        }
    }

    public IBluzDevice getmBluzConnector() {
        return mBluzConnector;
    }

    public void optenBt() {
        // Needs initSppConnect first, since mBluzConnector is used here without a null check.
        mBluzConnector.enable();
    }


    public boolean isEnabled() {
        // Returns false whenever the connector isn't set up, whatever the adapter's real state.
        if (mBluzConnector != null) {
            return mBluzConnector.isEnabled();
        } else {
            Log.e(TAG, "isEnabled: 蓝牙未初始化");
        }
        return false;
    }

    public void release() {
        // Stops the reader three ways (flag, interrupt, and clearing readThread so its loop check
        // fails), then releases the connector and nulls it so initSppConnect can build a new one.
        if (mBluzConnector != null) {
            Log.e(TAG, "release: 断开数据连接");
            //断开连接，设置为不允许读取数据
            doRead = false;
            Constant.isConnected = false;
            if (readThread != null) {
                readThread.interrupt();
                readThread = null;
            }
            mBluzConnector.release();
            mBluzConnector = null;
        }

    }

    public void connectSpp(DeviceEntry deviceEntry) {
        if (mBluzConnector != null) {
            mBluzConnector.connect(deviceEntry.device);
        }
    }

    public void connectSpp(BluetoothDevice device) {
        if (mBluzConnector != null) {
            mBluzConnector.connect(device);
        } else {
            Log.e(TAG, "connectBt: 蓝牙未初始化");
        }
    }

    public void disConnectSpp() {
        // Stops the reader whatever is connected, but disconnects only a connected device whose
        // name contains the text checked below; the connector itself stays for reuse.
        if (mBluzConnector != null) {
            BluetoothDevice device = mBluzConnector.getConnectedDevice();
            doRead = false;
            if (readThread != null) {
                readThread.interrupt();
                readThread = null;
            }
            if (device != null && device.getName() != null && device.getName().contains("VTR5102")) {
                mBluzConnector.disconnect(device);
                Log.e(TAG, "run: 进行断开经典蓝牙操作");
            }

        }
    }


    /**
     * 打开iO
     */
    public void openIO(DeviceEntry deviceEntry) {
        // Runs on its own thread so the waits don't block the main thread. It builds the connector
        // if missing, waits 500 ms, starts the reader, sends the fixed hex command and, if that
        // write fails, retries once after 200 ms. Status 4 is posted whatever the writes returned.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "openIO: ");
                doRead = true;
                if (mBluzConnector != null) {
                    iBluzIO = mBluzConnector.getIO();
                } else {
                    Log.e(TAG, "openIO: mBluzConnector为空");
                    mBluzConnector = BluzDeviceFactory.getDevice(MyApplication.getAppContext());
                    mBluzConnector.setOnDiscoveryListener(mOnDiscoveryListener);
                    mBluzConnector.setOnConnectionListener(mConnectionListener);
                    iBluzIO = mBluzConnector.getIO();

                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                readBtMsg();
                byte[] comman = Tool.HexCommandtoByte("AE 08 04 00 00 0C 00 BF");
                boolean b = sendSppBtMsg(comman);
                if(!b){
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    sendSppBtMsg(comman);
                }
                Event.sendMsg(new Event.EventConnectBt(4, deviceEntry));
            }
        }).start();

    }

    /**
     * 发送蓝牙数据
     */
    public boolean sendSppBtMsg(byte[] bytes) {
        // True only when both the connector and its IO exist and write returns without throwing; a
        // throw is logged and reported as false.
        if (iBluzIO != null && mBluzConnector != null) {
            Log.i(TAG, "sendBtMsg: spp success");
            try {
                iBluzIO.write(bytes);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(TAG, "sendBtMsg: 写入异常，进行蓝牙断开操作" + e.getLocalizedMessage());
                return false;
            }

        } else {
            Log.e(TAG, "sendBtMsg:无法通讯");
            return false;
        }

    }

    /**
     * 读蓝牙消息
     */
    private void readBtMsg() {
        Log.e(TAG, "读蓝牙消息");
        // Each call starts a new reader thread that loops while doRead is true and no later call
        // has replaced it. An exception in readByte clears doRead and ends it.
        readThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (doRead && readThread == Thread.currentThread()) {
                    readByte();
                }
            }
        });
        readThread.start();

    }

    /**
     * 读取阅读器返回的数据,读取一次数据,如果没有数据,会阻塞直到读到数据为止
     */
    public void readByte() {
        // Blocks in read until data arrives. Only the ret bytes actually read are copied, so a
        // 3-byte read yields a 3-byte key and a string such as "AE 01 BF".
        try {
            if (iBluzIO != null) {
                byte[] buf = new byte[1024];
                int ret = iBluzIO.read(buf, 0, buf.length);
                if (ret > 0) {
                    byte[] key = new byte[ret];
                    System.arraycopy(buf, 0, key, 0, ret);
                    Log.i(TAG, "read key:" + bytesToHexString(key));
                    String s = bytesToHexString(key);
                    // The hex string goes to the main thread through handler, where dealReceOrder2
                    // and the timeout that clears msgRes both run, so msgRes is touched only on
                    // that thread.
                    handler.post(new Runnable() {//将数据传递主线程
                        @Override
                        public void run() {
                            dealReceOrder2(s);
                        }
                    });
                } else {
                    // A zero or negative result is logged and the loop simply reads again.
                    Log.e(TAG, "read result fail");
                }

            }else{
                Log.e(TAG, "readByte: 未打开io流");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "read result Exception:" + e.getLocalizedMessage());
            // Any exception ends the reader loop; a new one starts only through openIO or another
            // state 11 report.
            doRead = false;
        }
    }

    /**
     * Partial frame gathered across reads: a head piece starts it, middle pieces extend it and a
     * tail completes it.
     */
    String msgRes = "";

    //清空未拼接完整的指令
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is the one-second timeout armed when a frame head arrives without its
            // tail; it discards the unfinished frame.
            if (msg.what == 1) {
                msgRes = "";
            }
        }
    };

    public void dealReceOrder2(String s) {
        Logger.info(TAG, "dealReceOrder: 收到蓝牙信息" + s);
        // A chunk made only of this trailer sequence carries no frame and is dropped.
        if (s.equals("6D 65 72 67 65 21 0A 0A")) {
            return;
        }
        // When the trailer follows other bytes, the cut also removes the space before it: "AE 01
        // BF" followed by the trailer becomes "AE 01 BF". A chunk starting with the trailer
        // reaches the second branch, is cut to empty and is dropped below.
        if (s.contains(" 6D 65 72 67 65 21 0A 0A")) {
            s = s.substring(0, s.indexOf("6D 65 72 67 65 21 0A 0A") - 1);
            Logger.info(TAG, "dealReceOrder: ==" + s);
        } else if (s.contains("6D 65 72 67 65 21 0A 0A")) {
            s = s.substring(0, s.indexOf("6D 65 72 67 65 21 0A 0A"));
            Logger.info(TAG, "dealReceOrder: ==" + s);
        }
        if (TextUtils.isEmpty(s)) {
            return;
        }
        String[] arr = s.split(" ");
        //判断指令首位是否正确,判断是否需要相加
        if (arr[0].equals("AE") && arr[arr.length - 1].equals("BF") && checkMes(arr, s)) {
            EventBus.getDefault().post(new Event.EventSendMsg(1, s));
            msgRes = "";
        } else {
            // Head without tail: msgRes is started or extended with a trailing space and the clear
            // timeout armed. For example "AE 01" then "02 03 00 BF" builds "AE 01 02 03 00 BF".
            if (arr[0].equals("AE") && !arr[arr.length - 1].equals("BF")) {
                msgRes += s + " ";
                handler.sendEmptyMessageDelayed(1, 1000);
                Logger.info(TAG, "dealReceOrder: 不完整的指令" + msgRes);
            } else if (arr[arr.length - 1].equals("BF")) {
                msgRes += s;
                handler.removeMessages(1);
                Logger.info(TAG, "dealReceOrder: 拼接完整指令" + msgRes);

            } else if (!TextUtils.isEmpty(msgRes)) {
                msgRes += s + " ";
            }
            //判断msgRes 是否为启用指令，校验正确是发出通知
            String[] strings = msgRes.split(" ");
            // Once msgRes spans a whole frame it is checked; a frame that fails gets its check
            // token recomputed and is posted anyway.
            if (strings[0].equals("AE") && strings[strings.length - 1].equals("BF")) {
                boolean bb = checkMes(strings, msgRes);
                if (bb) {
                    EventBus.getDefault().post(new Event.EventSendMsg(1, msgRes));
                } else {
                    if (msgRes.length() > 9) {
                        // The body lies between the leading "AE " (3 characters) and the last 9
                        // characters, which hold the last three tokens; the third-last token is
                        // replaced by the freshly computed check code and the tokens are rejoined
                        // with single spaces.
                        String substring = msgRes.substring(3, msgRes.length() - 9);
                        String[] arrs = substring.split(" ");
                        String func = Tool.checkCode(arrs);
                        strings[strings.length - 3] = func;
                        Log.e(TAG, "=====" + msgRes);
                        Log.e(TAG, "=====: " + strings[strings.length - 3] + "=" + Tool.checkCode(arrs));
                        StringBuilder builder = new StringBuilder();
                        for (int i = 0; i < strings.length; i++) {
                            if (i < strings.length - 1) {
                                builder.append(strings[i]).append(" ");
                            } else {
                                builder.append(strings[i]);
                            }
                        }
                        Logger.info(TAG, "dealReceOrder:===== " + builder.toString());
                        msgRes = builder.toString();
                        EventBus.getDefault().post(new Event.EventSendMsg(1, msgRes));
                    } else {
                        Logger.info(TAG, "错误===== " + msgRes);

                    }
                }
                // The joined frame is done with, so the next reply starts afresh.
                msgRes = "";

            }
        }
    }

    /**
     * 检验异或
     */
    private boolean checkMes(String[] arr, String s) {
        // Compares Tool.checkCode over the body tokens with the third-from-last token. For "AE 01
        // 02 03 00 BF" the body is "01 02" (characters 3 up to length - 9) and its result must
        // equal "03". Strings of 9 characters or fewer have no body and fail.
        boolean bb = false;
        String substring;
        String[] arr2 = null;
        String func = null;
        if (s.length() > 9) {
            substring = s.substring(3, s.length() - 9);
            arr2 = substring.split(" ");
            func = Tool.checkCode(arr2);
            Logger.info(TAG, "dealReceOrder: 验证异或" + func);
        }
        if (arr2 != null && Tool.checkCode(arr2).equals(arr[arr.length - 3])) {
            Logger.info(TAG, "checkMes: 指令正确");
            bb = true;
        } else {
            Logger.info(TAG, "checkMes: 指令错误");
        }
        return bb;
    }

    /**
     * Masking with 0xff maps negative bytes to 0 to 255, single digits get a leading 0, and bytes
     * are joined by single spaces then uppercased: {0x0A, (byte) 0xBF} gives "0a bf" and then "0A
     * BF". Null or empty input returns null rather than an empty string.
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xff;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            if (i == src.length - 1) {
                stringBuilder.append(hv);
            } else {
                stringBuilder.append(hv);
                stringBuilder.append(" ");
            }

        }
        return stringBuilder.toString().toUpperCase();
    }


    /**
     * Watches ACL and adapter changes. A connect is only logged; an ACL disconnect of the device
     * stored in PlusConstant.BT_DEVICE_MAC, or the adapter turning off while
     * PlusConstant.isConnection is set, resets the same flags as the GATT disconnect path and
     * posts 2 without closing the GATT object.
     */
    class BluetoothReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                BluetoothDevice device = null;
                device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String deviceMac = device.getAddress();
                Logger.error(TAG, "onReceive: 已连接蓝牙" + device.getName() + "\n" + deviceMac);
            } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {

                BluetoothDevice device = null;
                device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String deviceMac = device.getAddress();
                Logger.error(TAG, "onReceive: 已断开蓝牙" + device.getName() + "\n" + deviceMac+"=="+PlusConstant.BT_DEVICE_MAC);
                if (!TextUtils.isEmpty(deviceMac) && !TextUtils.isEmpty(PlusConstant.BT_DEVICE_MAC)) {
                    if (deviceMac.equals(PlusConstant.BT_DEVICE_MAC)) {
                        mHandler.removeMessages(0);
                        mHandler.removeMessages(1);
                        PlusConstant.BT_DEVICE_MAC = "";
                        isDecode = false;
                        isStart = false;
                        PlusConstant.isSyncPause = true;
                        sendEventMsg(2);
                    }
                }

            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // ERROR is the fallback when the extra is missing, and it matches no case.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        Logger.error(TAG, "onReceive: 手机蓝牙关闭");
                        if (PlusConstant.isConnection) {
                            mHandler.removeMessages(0);
                            mHandler.removeMessages(1);
                            PlusConstant.BT_DEVICE_MAC = "";
                            isDecode = false;
                            isStart = false;
                            PlusConstant.isSyncPause = true;
                            sendEventMsg(2);
                        }

                        break;
                    case BluetoothAdapter.STATE_ON:
                        Logger.error(TAG, "STATE_ON 手机蓝牙开启");
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Log.d(TAG, "STATE_TURNING_ON 手机蓝牙正在开启");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log.d(TAG, "STATE_TURNING_OFF 手机蓝牙正在关闭");
                        break;
                }
            }
        }

    }

    /***************华丽的分割线============录音状态,同步语音识别============*****************/

    RealRecognitionCallback realRecognitionCallback = new RealRecognitionCallback() {
        // Relays real-time recognition to the UI as RecTranEvent posts: partial and final text,
        // start and errors; end is only logged.
        @Override
        public void recognitionTemResult(String msg) {
            Event.sendMsg(new Event.RecTranEvent(RecorderActions.BACK_REC_TEMPRESULT, msg));
        }

        @Override
        public void recognitionAllResult(String msg) {
            Event.sendMsg(new Event.RecTranEvent(RecorderActions.BACK_REC_LASTRESULT, msg));
        }

        @Override
        public void recognitionStart() {
            Log.e(TAG, "recognitionStart--> ");
            Event.sendMsg(new Event.RecTranEvent(RecorderActions.BACK_REC_START_FEED));

        }

        @Override
        public void recognitionEnd() {
            Log.e(TAG, "recognitionEnd--> ");

        }

        @Override
        public void recognitionError() {
            Event.sendMsg(new Event.RecTranEvent(RecorderActions.BACK_REC_ERROR));

        }

        @Override
        public void recognitionError(AIError error) {
            Event.sendMsg(new Event.RecTranEvent(RecorderActions.BACK_REC_ERROR, error.toString()));

        }

    };

    /**
     * Decodes live recording audio on the BLE path. Each 82-byte frame holds a header short
     * checked by readHead and 40 shorts for ASCDecoder; decoded PCM goes to a raw file and, when
     * speech is on, pairs of frames go to the recognizer. It runs until isStart drops, then
     * converts the file to WAV.
     */
    private class RecDecodeThread2 extends Thread {
        /**
         * Replaced by the service on every packet; volatile so the loop reads the newest array
         * each time.
         */
        private volatile byte[] mRecBytesReceived;
        private int recNum = 0;
        private FileChannel fileChannel;
        /**
         * Two 640-byte halves: odd-numbered frames fill the first, even-numbered frames the
         * second, and the full 1280 bytes are fed at once.
         */
        private byte[] audioByte = new byte[1280];
        /**
         * Holds one decoded frame; the copy into it needs the decoder's output to be at most 320
         * shorts.
         */
        private short[] audioShorts = new short[320];
        private short[] decodeShorts = new short[640];
        private String pcmFilePath;
        private String wavFilePath;

        public RecDecodeThread2() {
            audioByte = new byte[1280];
            // Paths are fixed when the thread is built, at the start command.
            pcmFilePath = AudioFileFunc.getRawFilePath();
            wavFilePath = AudioFileFunc.getWavFilePath();
        }

        @Override
        public void run() {
            super.run();
            recNum = 0;
            try {
                File file = new File(pcmFilePath);
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                // Deleting first means each recording starts from an empty raw file even though
                // the stream is opened to append.
                if (file.exists()) {
                    file.delete();
                }
                fileChannel = new FileOutputStream(file, true).getChannel();
                int codes = 82;
                byte[] codeByte = new byte[82];
                long start = 0;
                int offset = 0;
                // The outer loop keeps polling while isStart is true and no whole frame is
                // waiting, and ends once isStart drops.
                while (isStart) {
                    // Whole frames available after the skip offset, compared with frames consumed:
                    // with 410 bytes and offset 0 there are 5 frames, recNum 0 to 4; with offset 1
                    // only 409 bytes count, giving 4.
                    while ((mRecBytesReceived.length - offset) / codes > recNum) {

                        // Each bad header shifts every later read one more byte past the frame
                        // boundary. The shift is kept after a good header, so the stream can
                        // realign.
                        System.arraycopy(mRecBytesReceived, recNum * codes+offset, codeByte, 0, codes);
                        // recNum counts a frame even when its header is bad: a bad first frame
                        // leaves recNum 1 and offset 1, so the next read starts at 1 * 82 + 1 =
                        // 83.
                        recNum++;

                        short[] shorts = new short[codeByte.length / 2];

                        ByteBuffer.wrap(codeByte).order(ByteOrder.LITTLE_ENDIAN)
                                .asShortBuffer().get(shorts);

                        int num = ASCDecoder.getInstance().readHead(shorts);
                        if (num == 0) {
                            offset++;
                            Log.e(TAG, "Head error, skip one byte, offset: " + offset);
                            continue;
                        }
                        // The header short is dropped and the remaining 40 shorts are decoded.
                        short[] head = new short[codeByte.length / 2 - 1];
                        System.arraycopy(shorts, 1, head, 0, shorts.length - 1);
                        decodeShorts = ASCDecoder.getInstance().decode(head, (short) head.length, codec);
                        // A frame the decoder rejects is consumed and skipped.
                        if (decodeShorts == null) {
                            Log.e(TAG, "Opus Decoder decode() fail, offset: ");
                            continue;
                        }
                        // Putting through the short view doesn't move the byte buffer's position,
                        // so write sends all decodeShorts.length * 2 bytes.
                        ByteBuffer byteBuffer = ByteBuffer.allocate(decodeShorts.length * 2);
                        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                        byteBuffer.asShortBuffer().put(decodeShorts);
                        // While PlusConstant.isPhone is set nothing is saved and, because the feed
                        // below checks it too, nothing is fed; pacing still runs.
                        if (!PlusConstant.isPhone) {
                            fileChannel.write(byteBuffer);
                            PlusConstant.isStartDecode = true;
                        }
                        int fromLan = SharedPreferencesUtils.getFromLan();
                        // The backlog in frames divided by 20 shortens each pause: 100 frames
                        // behind takes 5 ms off, and 800 or more removes the pause.
                        int delay = (mRecBytesReceived.length / 82 - recNum) / 20;
                        Logger.info(TAG, "RecDecodeThread2: 写入数据" + mRecBytesReceived.length / 82 + "==" + recNum + "==" + (mRecBytesReceived.length / 82 - recNum) + "==" + mRecBytesReceived.length);
                        // Feeding needs PlusConstant.isSpeech and a false result from the Tool
                        // check on the language read from SharedPreferencesUtils.getFromLan.
                        if (PlusConstant.isSpeech) {
                            if (!Tool.isBaiduRec(fromLan)) {
                                System.arraycopy(decodeShorts, 0, audioShorts, 0, decodeShorts.length);
                                byte[] shortToBytes = new byte[640];
                                for (int i = 0; i < audioShorts.length; i++) {
                                    short value = audioShorts[i];
                                    // Manual little-endian conversion, low byte first and then
                                    // high byte, giving 640 bytes for 320 shorts.
                                    shortToBytes[2 * i] = Integer.valueOf(value & 0xFF).byteValue();
                                    shortToBytes[2 * i + 1] = (Integer.valueOf((value >> 8) & 0xFF).byteValue());
                                }
                                // Pacing allows one pair per about 40 ms minus the backlog
                                // allowance: after 10 ms of work with delay 5 the thread sleeps 40
                                // - 10 - 5 = 25 ms.
                                if (recNum % 2 == 0) {
                                    System.arraycopy(shortToBytes, 0, audioByte, 640, shortToBytes.length);
                                    if (RealTranFragment.speechStart && !PlusConstant.isPhone) {
                                        AsrManager.getInstance().upSibichiFeed(audioByte, audioByte.length);
                                    }
                                    long consume = System.currentTimeMillis() - start;
                                    if (consume < 40 -delay) {
                                        Thread.sleep(40 - consume -delay);
                                    }
                                    start = System.currentTimeMillis();

                                } else {
                                    System.arraycopy(shortToBytes, 0, audioByte, 0, shortToBytes.length);
                                }
                            }
                        }

                    }
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Logger.error(TAG, "run: 异常" + e.getLocalizedMessage());
            } catch (IOException e) {
                e.printStackTrace();
                Logger.error(TAG, "RecDecodeThread2: IO异常" + e.getLocalizedMessage());
            } catch (Exception e) {
                Logger.error(TAG, "RecDecodeThread2: 解码异常" + e.getLocalizedMessage());
                EventBus.getDefault().post(new Event.SendBtMsg("APP&STO"));

            } finally {
                if (fileChannel != null) {
                    try {
                        fileChannel.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Reached on a normal end and after any caught error: the raw file is converted to WAV
            // and APP&EXIT is posted with code 2.
            AudioRecordFunc.getInstance().pcmAudioToWav(pcmFilePath, wavFilePath);
            Logger.error(TAG, "RecDecodeThread2: 接收数据完成 ");
            Event.EventSendMsg msg = new Event.EventSendMsg(2, "", "APP&EXIT");
            EventBus.getDefault().post(msg);


        }
    }

    /**
     * BLE-path sync decoder with the same 82-byte framing as RecDecodeThread2, but it reads
     * mSyncBytesReceived, holds at a pause, and converts to WAV only when sync ended without one.
     */
    private class SyncDecodeThread2 extends Thread {
        private int syncNum = 0;
        private FileChannel fileChannel;
        private byte[] mBytesReceived = new byte[80];
        private short[] decodeShorts = new short[320];
        private byte[] audioByte = new byte[1280];


        public SyncDecodeThread2() {
            // Built when the U or C command arrives, so the shared sync buffer is empty before the
            // first sync packet is appended.
            mSyncBytesReceived = new byte[0];
            mBytesReceived = new byte[80];
            decodeShorts = new short[320];
            audioByte = new byte[1280];

        }

        @Override
        public void run() {
            super.run();
            syncNum = 0;
            try {
                File file = new File(AudioFileFunc.getSyncRawFilePath());
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                // Kept, as in SyncDecodeThread: a resumed sync goes on adding to the raw file of
                // its start (a fresh one has it deleted before its U command).
                fileChannel = new FileOutputStream(file, true).getChannel();
                int codes = 82;
                byte[] codeByte = new byte[82];
                long start = 0;
                int offset = 0;
                boolean pauseSent = false;
                // Keeps running while paused, so the same thread continues once isSyncPause
                // clears; only a cleared isDecode ends it.
                while (isDecode) {
                    while ((mSyncBytesReceived.length - offset) / codes > syncNum) {
                        // Progress and the pause point as in SyncDecodeThread, in 82-byte frames.
                        if (PlusConstant.isSyncPause) {
                            if (!pauseSent) {
                                Event.sendMsg(new Event.EventSyncUiMsg(syncNum * codes, true));
                                pauseSent = true;
                            }
                            break;
                        }
                        pauseSent = false;
                        Event.sendMsg(new Event.EventSyncUiMsg(syncNum * codes, false));
                        System.arraycopy(mSyncBytesReceived, syncNum * codes + offset, codeByte, 0, codes);
                        syncNum++;

                        short[] shorts = new short[codeByte.length / 2];

                        ByteBuffer.wrap(codeByte).order(ByteOrder.LITTLE_ENDIAN)
                                .asShortBuffer().get(shorts);

                        int num = ASCDecoder.getInstance().readHead(shorts);
                        if (num == 0) {
                            offset++;
                            Log.e(TAG, "Head error, skip one byte, offset: " + offset);
                            continue;
                        }
                        short[] head = new short[codeByte.length / 2 - 1];
                        System.arraycopy(shorts, 1, head, 0, shorts.length - 1);
                        short[] decoded = ASCDecoder.getInstance().decode(head, (short) head.length, codec);
                        if (decoded == null) {
                            Log.e(TAG, "Opus Decoder decode() fail, offset: ");
                            continue;
                        }
                        ByteBuffer byteBuffer = ByteBuffer.allocate(decoded.length * 2);
                        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                        byteBuffer.asShortBuffer().put(decoded);

                        // Every decoded frame is saved; unlike recording, isPhone isn't checked.
                        fileChannel.write(byteBuffer);
                        SharedPreferencesUtils.getFromLan();
                        int delay = (mSyncBytesReceived.length / 82 - syncNum) / 20;
                        Logger.info(TAG, "SyncDecodeThread2: 写入数据" + mSyncBytesReceived.length / 82 + "==" + syncNum + "==" + (mSyncBytesReceived.length / 82 - syncNum) + "==" + mSyncBytesReceived.length);

                        // Feeding happens only while Sync2Fragment.speechStart is set, but the
                        // pacing sleep runs whenever isSyncSpeech is on.
                        if (PlusConstant.isSyncSpeech) {
                            System.arraycopy(decoded, 0, decodeShorts, 0, decoded.length);
                            byte[] shortToBytes = new byte[640];
                            for (int i = 0; i < decodeShorts.length; i++) {
                                short value = decodeShorts[i];
                                shortToBytes[2 * i] = Integer.valueOf(value & 0xFF).byteValue();
                                shortToBytes[2 * i + 1] = (Integer.valueOf((value >> 8) & 0xFF).byteValue());
                            }
                            if (syncNum % 2 == 0) {
                                System.arraycopy(shortToBytes, 0, audioByte, 640, shortToBytes.length);
                                Logger.info(TAG, "SyncDecodeThread2: 同步上传数据");
                                if (Sync2Fragment.speechStart) {
                                    AsrManager.getInstance().upSibichiFeed(audioByte, audioByte.length);
                                }
                                long consume = System.currentTimeMillis() - start;
                                if (consume < 40 -delay) {
                                    Thread.sleep(40 - consume -delay);
                                }
                                start = System.currentTimeMillis();
                            } else {
                                System.arraycopy(shortToBytes, 0, audioByte, 0, shortToBytes.length);
                            }

                        }


                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
                Logger.error(TAG, "SyncDecodeThread2: IO异常" + e.getLocalizedMessage());
            } catch (Exception e) {

                // Errors are only logged here; the pause check below then decides whether to
                // convert.
                Logger.error(TAG, "SyncDecodeThread2: 解码异常" + e.getLocalizedMessage());

            } finally {
                if (fileChannel != null) {
                    try {
                        fileChannel.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // A paused sync leaves its raw file unconverted for the next U or C command to extend.
            if (!PlusConstant.isSyncPause) {//同步全程时，转化wav，退出
                AudioRecordFunc.getInstance().pcmToWav();
                Event.sendMsg(new Event.EventSendMsg(2, "", "APP&OFF"));
            }
            Logger.error(TAG, "SyncDecodeThread2: 接收数据完成 " + (System.currentTimeMillis() - time));

        }
    }

    //录音解码线程
    private class RecDecodeThread extends Thread {
        private volatile byte[] mRecBytesReceived;
        private int recNum = 0;
        private byte[] mBytesReceived = new byte[80];
        private short[] decodeShorts = new short[320];
        private FileOutputStream recFileOutputStream = null;
        private byte[] audioByte = new byte[1280];
        private String pcmFilePath;
        private String wavFilePath;

        public RecDecodeThread(String audio) {
            mBytesReceived = new byte[80];
            decodeShorts = new short[320];
            audioByte = new byte[1280];
            // Files are named from the start command's converted name under
            // PlusConstant.mLocalAudioPath.
            pcmFilePath = PlusConstant.mLocalAudioPath + "/" + audio + ".pcm";
            wavFilePath = PlusConstant.mLocalAudioPath + "/" + audio + ".wav";

        }

        @Override
        public void run() {
            super.run();
            recNum = 0;
            try {
                File file = new File(pcmFilePath);
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                if (file.exists()) {
                    file.delete();
                }
                recFileOutputStream = new FileOutputStream(pcmFilePath, true);
                long start = 0;
                while (isStart) {
                    while (mRecBytesReceived.length / 80 > recNum) {

                        System.arraycopy(mRecBytesReceived, recNum * 80, mBytesReceived, 0, 80);
                        recNum++;
                        // The decoder fills decodeShorts and returns the sample count; only that
                        // many samples, at two bytes each, are written.
                        int pcm_audio_real_size = OpusUtil.getInstance().decodeByteArray(mBytesReceived, decodeShorts);
                        byte[] shortToBytes;
                        try {
                            shortToBytes = ShortByteUtil.shortArray2ByteArray(decodeShorts);
                            // A failed conversion breaks to the outer loop, which re-enters the
                            // inner one at the next packet, since recNum was already advanced.
                            if (shortToBytes == null) {
                                break;
                            }
                        } catch (Exception e) {
                            Logger.error(TAG, "run: ===解码异常===" + e.getLocalizedMessage());
                            break;
                        }
                        if (!PlusConstant.isPhone) {
                            recFileOutputStream.write(shortToBytes, 0, pcm_audio_real_size * 2);
                            PlusConstant.isStartDecode = true;
                        }
                        int delay = (mRecBytesReceived.length / 80 - recNum) / 20;
                        int fromLan = SharedPreferencesUtils.getFromLan();
                        if (PlusConstant.isSpeech) {
                            if (!Tool.isBaiduRec(fromLan)) {
                                if (recNum % 2 == 0) {
                                    // Relies on shortToBytes being 640 bytes or less so it fits
                                    // the second half of audioByte.
                                    System.arraycopy(shortToBytes, 0, audioByte, 640, shortToBytes.length);
                                    if (RealTranFragment.speechStart && !PlusConstant.isPhone) {
                                        AsrManager.getInstance().upSibichiFeed(audioByte, audioByte.length);
                                    }
                                    long consume = System.currentTimeMillis() - start;
                                    if (consume < 40 -delay) {
                                        Thread.sleep(40 - consume -delay);
                                    }
                                    start = System.currentTimeMillis();

                                } else {
                                    System.arraycopy(shortToBytes, 0, audioByte, 0, shortToBytes.length);
                                }
                            }


                        }
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Logger.error(TAG, "run: 异常" + e.getLocalizedMessage());
            } catch (IOException e) {
                e.printStackTrace();
                Logger.error(TAG, "RecDecodeThread: IO异常" + e.getLocalizedMessage());
            } catch (Exception e) {

                Logger.error(TAG, "RecDecodeThread: 解码异常" + e.getLocalizedMessage());
                EventBus.getDefault().post(new Event.SendBtMsg("APP&STO"));

            } finally {
                if (recFileOutputStream != null) {
                    try {
                        recFileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            AudioRecordFunc.getInstance().pcmAudioToWav(pcmFilePath, wavFilePath);
            Logger.error(TAG, "RecDecodeThread: 接收数据完成 " + (System.currentTimeMillis() - time));
            Event.EventSendMsg msg = new Event.EventSendMsg(2, "", "APP&EXIT");
            EventBus.getDefault().post(msg);


        }
    }

    //同步解码线程
    private class SyncDecodeThread extends Thread {
        private int syncNum = 0;
        private byte[] mBytesReceived = new byte[80];
        private short[] decodeShorts = new short[320];
        private FileOutputStream syncFileOutputStream = null;
        private byte[] audioByte = new byte[1280];

        public SyncDecodeThread() {
            mSyncBytesReceived = new byte[0];
            mBytesReceived = new byte[80];
            decodeShorts = new short[320];
            audioByte = new byte[1280];

        }

        @Override
        public void run() {
            super.run();
            syncNum = 0;
            try {
                // Append mode with no delete keeps audio from before a pause at the start of the
                // file.
                syncFileOutputStream = new FileOutputStream(AudioFileFunc.getSyncRawFilePath(), true);
                long start = 0;
                boolean pauseSent = false;
                while (isDecode) {
                    while (mSyncBytesReceived.length / 80 > syncNum) {
                        // A pause is checked before each packet. It reports the byte offset
                        // reached (syncNum * 80; for example 25 packets is offset 2000) once, with
                        // the paused flag set, then waits in the outer loop while isDecode stays
                        // true.
                        if (PlusConstant.isSyncPause) {
                            if (!MainPlusActivity.isHighVersion && !pauseSent) {

                                Logger.error(TAG, "SyncDecodeThread: 断点位置" + syncNum * 80);
                                Event.sendMsg(new Event.EventSyncUiMsg(syncNum * 80, true));
                                pauseSent = true;
                            }
                            break;
                        }
                        pauseSent = false;
                        if (!MainPlusActivity.isHighVersion) {
                            Event.sendMsg(new Event.EventSyncUiMsg(syncNum * 80, false));
                        }
                        System.arraycopy(mSyncBytesReceived, syncNum * 80, mBytesReceived, 0, 80);
                        syncNum++;
                        int pcm_audio_real_size = OpusUtil.getInstance().decodeByteArray(mBytesReceived, decodeShorts);
                        byte[] shortToBytes = ShortByteUtil.shortArray2ByteArray(decodeShorts);
                        syncFileOutputStream.write(shortToBytes, 0, pcm_audio_real_size * 2);
                        // Same backlog allowance as the other threads, counted in 80-byte packets.
                        int delay = (mSyncBytesReceived.length / 80 - syncNum) / 20;
                        SharedPreferencesUtils.getFromLan();

                        if (PlusConstant.isSyncSpeech) {
                            if (syncNum % 2 == 0) {
                                System.arraycopy(shortToBytes, 0, audioByte, 640, shortToBytes.length);
                                Logger.info(TAG, "SyncDecodeThread: 同步上传数据");
                                if (Sync2Fragment.speechStart) {
                                    AsrManager.getInstance().upSibichiFeed(audioByte, audioByte.length);
                                }
                                long consume = System.currentTimeMillis() - start;
                                if (consume < 40 -delay) {
                                    Thread.sleep(40 - consume -delay);
                                }
                                start = System.currentTimeMillis();
                            } else {
                                System.arraycopy(shortToBytes, 0, audioByte, 0, shortToBytes.length);
                            }

                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                Logger.error(TAG, "SyncDecodeThread: IO异常" + e.getLocalizedMessage());
            } catch (Exception e) {

                Logger.error(TAG, "SyncDecodeThread: 解码异常" + e.getLocalizedMessage());
                // Any decode failure marks sync paused, so the raw file is left unconverted; while
                // PlusConstant.isSync is set a RecordEvent with APP&SHUT is also posted.
                if (PlusConstant.isSync) {
                    PlusConstant.isSyncPause = true;
                    Event.sendMsg(new Event.RecordEvent("APP&SHUT"));
                } else {
                    PlusConstant.isSyncPause = true;
                }
            } finally {
                if (syncFileOutputStream != null) {
                    try {
                        syncFileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (!PlusConstant.isSyncPause) {//同步全程时，转化wav，退出
                AudioRecordFunc.getInstance().pcmToWav();
                Event.sendMsg(new Event.EventSendMsg(2, "", "APP&OFF"));
            }
            Logger.error(TAG, "SyncDecodeThread: 接收数据完成 " + (System.currentTimeMillis() - time));

        }
    }

    /**
     * Relays file recognition results, progress and upload progress to the UI; start and end are
     * ignored.
     */
    AudioRecognitionCallback audioRecognitionCallback = new AudioRecognitionCallback() {
        @Override
        public void recognitionStart() {

        }

        @Override
        public void recognitionEnd() {

        }

        @Override
        public void recognitionError(AIError error) {
            Event.sendMsg(new Event.RecTranEvent(RecorderActions.BACK_AUDIO_ERROR, error.toString()));
        }

        @Override
        public void recognitionResult(String msg, ArrayList<Lyrics> lyricsList) {
            Event.sendMsg(new Event.RecTranEvent(RecorderActions.BACK_AUDIO_LASTRESULT, lyricsList));
        }

        @Override
        public void recognitionProcess(int process) {
            Event.sendMsg(new Event.RecTranEvent(RecorderActions.BACK_START_AUDIO_TXT_PROGRESS, process));

        }

        @Override
        public void uploadFileProcess(int process) {
            Event.sendMsg(new Event.RecTranEvent(RecorderActions.BACK_UPLOAD_AUDIO_FILE_PROGRESS, process));
        }
    };

    /**
     * 录音service 事件处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void recordStatus(Event.RecTranEvent event) {
        // Runs on the main thread and maps RecTranEvent statuses to AsrManager calls; other
        // statuses are ignored.
        Log.i(TAG, "recordStatus--> " + event.status);
        switch (event.status) {
            case START_RECORD_TRANING://开始录音转文字
                AsrManager.getInstance().startSibichiRealAsr(true, realRecognitionCallback);
                break;
            case STOP_RECORD_TRANING://结束录音转文字
                AsrManager.getInstance().stopSibichiRealAsr();
                break;
            case START_RECORD_FEED_DATA://喂数据
                AsrManager.getInstance().upSibichiFeed(event.data, event.data.length);
                break;
            case START_AUDIO_TXT://音频转文字
                int pNum = event.pNum;
                String tranFile = event.tranFile;
                int lang = event.lang;
                // lang 1 passes "en", 2 and 3 pass the two mixed models named below, and any other
                // value uses the overload without a language.
                if (lang == 1) {
                    AsrManager.getInstance().startSibichiAudioAsr("en", pNum, tranFile, audioRecognitionCallback);
                } else if (lang == 2) {
                    AsrManager.getInstance().startSibichiAudioAsr("sichuantone-mix", pNum, tranFile, audioRecognitionCallback);
                } else if (lang == 3) {
                    AsrManager.getInstance().startSibichiAudioAsr("cantonese-mix", pNum, tranFile, audioRecognitionCallback);
                } else {
                    AsrManager.getInstance().startSibichiAudioAsr(pNum, tranFile, audioRecognitionCallback);
                }
                break;
            default:
                break;
        }
    }


    /**************服务销毁*************************/
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.error(TAG, "onDestroy: Ble服务销毁");
        // Teardown order: stop polls, remove the notification, close the opus file, drop the BLE
        // link, release the classic link, free both decoders, then stop listening for broadcasts
        // and events.
        mHandler.removeMessages(0);
        mHandler.removeMessages(1);
        if(nm != null){
            nm.cancel(notificationId);
        }
        closeOpusStream();
        disConnect();
        release();
        ASCDecoder.destroy();
        OpusUtil.getInstance().destroyDec();
        unregisterReceiver(mBluetoothReceiver);
        EventBus.getDefault().unregister(this);
    }
}
