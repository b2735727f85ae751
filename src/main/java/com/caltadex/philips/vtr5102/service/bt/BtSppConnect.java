/*
 * Runs a classic Bluetooth SPP link through the IBluz device library and is driven by EventBus
 * messages. The status code in each SendBtSppMsg selects one of five actions: init, release,
 * connect, send, or open the data stream. Opening the stream, either by status 4 or by the
 * SPP-connected callback, fetches the IO object, starts a background reader thread and sends a
 * fixed hex command. The reader turns each chunk into a spaced uppercase hex string and hands it
 * to the handler, where dealReceOrder strips a fixed trailer, rebuilds AE…BF frames across chunks
 * in msgRes, checks the checksum token and posts accepted frames as EventSendMsg. The doRead flag
 * and the readThread field together stop the reader on release, disconnect or a read failure.
 */
package com.caltadex.philips.vtr5102.service.bt;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.actions.ibluz.factory.BluzDeviceFactory;
import com.actions.ibluz.factory.IBluzDevice;
import com.actions.ibluz.factory.IBluzIO;
import com.caltadex.philips.vtr5102.bean.DeviceEntry;
import com.caltadex.philips.vtr5102.bean.Event;
import com.caltadex.philips.vtr5102.tool.Constant;
import com.caltadex.philips.vtr5102.tool.Logger;
import com.caltadex.philips.vtr5102.tool.Tool;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BtSppConnect extends Service {
    final String TAG = BtSppConnect.class.getSimpleName();
    /**
     * Stays null until initSppConnect or openIO creates it, and release sets it back to null, so
     * most methods check it before use.
     */
    private IBluzDevice mBluzConnector;
    private boolean mDiscoveryStarted = false;
    /**
     * Filled by onConnectionStateChanged and searched by findEntry; startDiscovery replaces it
     * with an empty list.
     */
    private List<DeviceEntry> mDeviceEntries = new ArrayList<>();
    /**
     * The reader loop compares this field with its own thread, so nulling or replacing the field
     * ends the old loop after its current read returns.
     */
    private volatile Thread readThread;
    private IBluzIO iBluzIO;
    private IBluzDevice.OnConnectionListener mConnectionListener = new IBluzDevice.OnConnectionListener() {
        @Override
        public void onConnected(BluetoothDevice device) {
        }

        @Override
        public void onDisconnected(BluetoothDevice device) {
            Log.e(TAG, "onDisconnected: 断开设备" + device.getName() + device.getAddress());
        }
    };

    public BtSppConnect() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.error(TAG, "onCreate: 启动经典蓝牙服务");
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand: ");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Runs on the main thread; a status other than 0 to 4 does nothing, and status 3 turns the hex
     * text in msg.msg into bytes before sending.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void BtStatus(Event.SendBtSppMsg msg) {
        DeviceEntry deviceEntry = msg.device;
        switch (msg.status) {
            case 0://初始化蓝牙
                initSppConnect();
                break;
            case 1://断开蓝牙
                release();
                break;
            case 2:
                //连接蓝牙
                connectBt(deviceEntry);
                break;
            case 3://发送指令
                sendBtMsg(Tool.HexCommandtoByte(msg.msg));
                break;
            case 4://开启数据接收
                openIO(deviceEntry);
                break;
        }
    }

    //初始化蓝牙服务
    public void initSppConnect() {
        // The null check makes repeated init calls no-ops, so the listeners are attached only once
        // per connector.
        if (mBluzConnector == null) {
            Log.e(TAG, "initSppConnect: 初始化spp");
            mBluzConnector = BluzDeviceFactory.getDevice(this);
            mBluzConnector.setOnDiscoveryListener(mOnDiscoveryListener);
            mBluzConnector.setOnConnectionListener(mConnectionListener);
        }
    }

    public IBluzDevice getmBluzConnector() {
        return mBluzConnector;
    }

    public void optenBt() {
        mBluzConnector.enable();
    }

    public boolean isEnabled() {
        if (mBluzConnector != null) {
            return mBluzConnector.isEnabled();
        } else {
            Log.e(TAG, "isEnabled: 蓝牙未初始化");
            return false;
        }
    }

    /**
     * Clears doRead and interrupts the reader before releasing the connector, so the read loop
     * stops instead of reading from a released device; does nothing if init never ran.
     */
    public void release() {
        if (mBluzConnector != null) {
            Log.e(TAG, "release: 断开数据连接");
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

    /**
     * Only resets the flag and the recorded entries, so findEntry starts from an empty list.
     */
    public void startDiscovery() {
        if (mBluzConnector != null) {
            mDiscoveryStarted = false;
            mDeviceEntries = new ArrayList<>();
        }
    }

    //连接蓝牙
    public void connectBt(DeviceEntry deviceEntry) {
        if (mBluzConnector != null) {
            mBluzConnector.connect(deviceEntry.device);
        }
    }

    //连接蓝牙重载
    public void connectBt(BluetoothDevice device) {
        if (mBluzConnector != null) {
            mBluzConnector.connect(device);
        } else {
            Log.e(TAG, "connectBt: 蓝牙未初始化");
        }
    }


    //断开蓝牙连接
    public void disConnectBt() {
        // The reader is stopped whatever the device, but disconnect is called only when the
        // connected device's name contains "VTR5102".
        if (mBluzConnector != null) {
            BluetoothDevice bluetoothDevice = mBluzConnector.getConnectedDevice();
            doRead = false;
            if (readThread != null) {
                readThread.interrupt();
                readThread = null;
            }
            if (bluetoothDevice != null) {
                if (bluetoothDevice.getName() != null && bluetoothDevice.getName().contains("VTR5102")) {
                    mBluzConnector.disconnect(bluetoothDevice);
                    Log.e(TAG, "run: 进行断开经典蓝牙操作");
                }
            }
        }
    }

    //数据传送
    public void openIO(DeviceEntry deviceEntry) {
        Log.e(TAG, "openIO: ");
        // doRead must be true before readBtMsg starts the thread, or the loop condition fails at
        // once.
        doRead = true;
        if (mBluzConnector != null) {
            iBluzIO = mBluzConnector.getIO();
        } else {
            Log.e(TAG, "openIO: mBluzConnector为空");
            // Same setup as initSppConnect, so a stream can be opened even when init was skipped.
            mBluzConnector = BluzDeviceFactory.getDevice(this);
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
        // If the first write returns false, it waits 200 ms and tries once more; the connect event
        // below is posted whatever the result.
        if (!sendBtMsg(Tool.HexCommandtoByte("AE 08 04 00 00 0C 00 BF"))) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            sendBtMsg(Tool.HexCommandtoByte("AE 08 04 00 00 0C 00 BF"));
        }

        Event.sendMsg(new Event.EventConnectBt(4, deviceEntry));
    }

    /**
     * Returns true only when write completes without throwing, and false when either the IO or the
     * connector is null or the write throws.
     */
    public boolean sendBtMsg(byte[] req) {
        if (iBluzIO != null && mBluzConnector != null) {
            Log.i(TAG, "sendBtMsg: spp success");
            try {
                iBluzIO.write(req);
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
     * Volatile because the main thread clears it while the reader thread polls it.
     */
    private volatile boolean doRead = false;

    private void readBtMsg() {
        Log.e(TAG, "读蓝牙消息");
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
     * Reads up to 1024 bytes and copies only the count returned; a zero or negative count just
     * logs, and the loop tries again.
     */
    public void readByte() {
        try {
            if (iBluzIO != null) {
                byte buffer[] = new byte[1024];
                int bytes = iBluzIO.read(buffer, 0, buffer.length);
                if (bytes > 0) {
                    byte temp[] = new byte[bytes];
                    for (int i = 0; i < bytes; i++) {
                        temp[i] = buffer[i];
                    }
                    Log.i(TAG, "read key:" + bytesToHexString(temp));
                    String key = bytesToHexString(temp);
                    // dealReceOrder runs on the handler's thread, so msgRes and the timeout
                    // message are handled on one thread rather than the reader's.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dealReceOrder(key);
                        }
                    });
                } else {
                    Log.e(TAG, "read result fail");
                }
            } else {
                Log.e(TAG, "readByte: 未打开io流");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "read result Exception:" + e.getLocalizedMessage());
            // Any read exception ends the loop; reading resumes only after a new openIO or SPP
            // connect.
            doRead = false;
        }
    }

    /**
     * Example: chunk "AE 08 04" starts a frame, so msgRes becomes "AE 08 04 " and a 1 s timeout is
     * set; the next chunk "00 00 0C 00 BF" ends with BF, so msgRes becomes "AE 08 04 00 00 0C 00
     * BF", the timeout is removed, and the joined frame is checked and posted.
     */
    public void dealReceOrder(String key) {
        Logger.info(TAG, "dealReceOrder: 收到蓝牙信息" + key);
        if (key.equals("6D 65 72 67 65 21 0A 0A")) return;//如果是merge，直接抛弃
        // When a space comes before the trailer, cutting one character earlier also drops that
        // space, so the kept text ends on a hex token.
        if (key.contains(" 6D 65 72 67 65 21 0A 0A")) {
            key = key.substring(0, key.indexOf("6D 65 72 67 65 21 0A 0A") - 1);
            Logger.info(TAG, "dealReceOrder: ==" + key);
        } else if (key.contains("6D 65 72 67 65 21 0A 0A")) {
            key = key.substring(0, key.indexOf("6D 65 72 67 65 21 0A 0A"));
            Logger.info(TAG, "dealReceOrder: ==" + key);
        }
        // Also catches a chunk that begins with the trailer, since cutting at index 0 leaves an
        // empty string.
        if (TextUtils.isEmpty(key)) return;//如果放完为空，直接抛弃

        String[] res = key.split(" ");
        //完整的指令
        if (res[0].equals("AE") && res[res.length - 1].equals("BF") && checkMes(res, key)) {
            EventBus.getDefault().post(new Event.EventSendMsg(1, key));
            msgRes = "";
        } else {
            //不完整的指令  "AE 08 04 00 00 0C 00 "
            if (res[0].equals("AE") && !res[res.length - 1].equals("BF")) {
                msgRes = msgRes + key + " ";
                handler.sendEmptyMessageDelayed(1, 1000);
                Logger.info(TAG, "dealReceOrder: 不完整的指令" + msgRes);
            } else if (res[res.length - 1].equals("BF")) {//结尾指令 BF
                msgRes = msgRes + key;
                handler.removeMessages(1);
                Logger.info(TAG, "dealReceOrder: 拼接完整指令" + msgRes);
            } else if (!msgRes.isEmpty()) {
                msgRes = msgRes + key + " ";
            }
            res = msgRes.split(" ");
            //如果完整且正确，跳出，如果不正确，重新拼接 校验位,
            if (res[0].equals("AE") && res[res.length - 1].equals("BF")) {
                if (checkMes(res, msgRes)) {
                    EventBus.getDefault().post(new Event.EventSendMsg(1, msgRes));
                } else if (msgRes.length() > 9) {
                    // The substring drops "AE " and the last nine characters (" 0C 00 BF"), so for
                    // "AE 08 04 00 00 0C 00 BF" it gives "08 04 00 00".
                    String param = msgRes.substring(3, msgRes.length() - 9);
                    String newres[] = param.split(" ");
                    Tool.checkCode(newres);
                    res[res.length - 3] = Tool.checkCode(newres);
                    Log.e(TAG, "=====" + msgRes);
                    Log.e(TAG, "=====: " + res[res.length - 3] + "=" + Tool.checkCode(newres));
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int i = 0; i < res.length; i++) {
                        if (i < res.length - 1) {
                            stringBuilder.append(res[i]);
                            stringBuilder.append(" ");
                        } else {
                            stringBuilder.append(res[i]);
                        }
                    }
                    Logger.info(TAG, "dealReceOrder:===== " + stringBuilder.toString());
                    msgRes = stringBuilder.toString();
                    EventBus.getDefault().post(new Event.EventSendMsg(1, msgRes));
                } else {
                    Logger.info(TAG, "错误===== " + msgRes);
                }
                msgRes = "";
            }
        }
    }

    /**
     * Holds the frame being rebuilt as space-separated tokens; it is cleared after a complete
     * frame, a valid single chunk, or the timeout.
     */
    String msgRes = "";
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is the 1 s timeout set by dealReceOrder, which drops a frame whose BF end
            // never came.
            if (msg.what == 1) msgRes = "";
        }
    };

    //校验验证位
    private boolean checkMes(String[] msgarr, String mes) {
        String param[] = null;
        if (mes.length() > 9) {
            param = mes.substring(3, mes.length() - 9).split(" ");
            Tool.checkCode(param);
            Logger.info(TAG, "dealReceOrder: 验证异或" + Tool.checkCode(param));
        }
        if (param != null && Tool.checkCode(param).equals(msgarr[msgarr.length - 3])) {
            Logger.info(TAG, "checkMes: 指令正确");
            return true;
        } else {
            Logger.info(TAG, "checkMes: 指令错误");
            return false;
        }
    }


    /**
     * Matches by address and returns the first match, or null if the device has not been recorded.
     */
    private synchronized DeviceEntry findEntry(BluetoothDevice device) {
        DeviceEntry entry = null;
        for (DeviceEntry temp : mDeviceEntries) {
            if (temp.device.getAddress().equals(device.getAddress())) {
                entry = temp;
                break;
            }
        }
        return entry;
    }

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
            if (device == null) {
                return;
            }
            DeviceEntry entry = findEntry(device);
            // A new entry is recorded only when the device has both a name and an address.
            if (entry == null) {
                if (TextUtils.isEmpty(device.getName()) || TextUtils.isEmpty(device.getAddress())) {
                    return;
                }
                entry = new DeviceEntry(device, state);
                mDeviceEntries.add(entry);
            }
            // Covers a device already in the list that now lacks a name or address; no event is
            // posted for it.
            if (TextUtils.isEmpty(device.getName()) || TextUtils.isEmpty(device.getAddress()))
                return;
            Log.e(TAG, "onConnectionStateChanged:" + state + "==" + device.getName());
            // A2DP states are mapped onto the plain connection states
            switch (state) {
                case 14:
                    Log.e(TAG, "onConnectionStateChanged: A2DP_CONNECTED");
                    state = 1;
                    break;
                case 4:
                    state = 3;
                    Log.e(TAG, "onConnectionStateChanged: A2DP_DISCONNECTED");
                    break;
                case 11:
                    Log.e(TAG, "onConnectionStateChanged: SPP_CONNECTED");
                    doRead = true;
                    iBluzIO = mBluzConnector.getIO();
                    readBtMsg();
                    sendBtMsg(Tool.HexCommandtoByte("AE 08 04 00 00 0C 00 BF"));
                    break;
            }
            entry.state = state;
            Event.sendMsg(new Event.EventConnectBt(4, entry));
        }
    };

    //byte数组转换为16进制字符串 EE AA 02 60 70 03
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            String hex = Integer.toHexString(src[i] & 0xFF);
            if (hex.length() < 2) {
                stringBuilder.append(0);
            }
            if (i == src.length - 1) {
                stringBuilder.append(hex);
            } else {
                stringBuilder.append(hex);
                stringBuilder.append(" ");
            }
        }
        return stringBuilder.toString().toUpperCase();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
        Log.e(TAG, "onDestroy: btSppService");
        EventBus.getDefault().unregister(this);
    }
}
