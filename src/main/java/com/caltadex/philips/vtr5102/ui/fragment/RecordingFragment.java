/*
 * Drives a Bluetooth voice recorder from one screen and keeps a local audio capture and the
 * recording UI in step with it. User taps and external broadcasts send hex command strings over
 * SPP through EventBus. Device replies arrive as EventSendMsg and are dispatched to numbered
 * Handler messages. Those messages update the static Constant flags (isRecord, isPause,
 * isContinue), the elapsed-time counter, the spinning ring and AudioRecordFunc. Each command that
 * expects a reply shows a loading dialog and schedules a timeout message, which a reply cancels.
 * Registrations made in onCreateView are undone in onDestroyView, which also resets the shared
 * recording flags.
 */
package com.caltadex.philips.vtr5102.ui.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.caltadex.philips.vtr5102.R;
import com.caltadex.philips.vtr5102.bean.Event;
import com.caltadex.philips.vtr5102.tool.Constant;
import com.caltadex.philips.vtr5102.tool.FileUtils;
import com.caltadex.philips.vtr5102.tool.Logger;
import com.caltadex.philips.vtr5102.tool.SharedPreferencesUtils;
import com.caltadex.philips.vtr5102.tool.Tool;
import com.caltadex.philips.vtr5102.tool.audio.AudioFileFunc;
import com.caltadex.philips.vtr5102.tool.audio.AudioRecordFunc;
import com.caltadex.philips.vtr5102.ui.ScanBtActivity;
import com.caltadex.philips.vtr5102.ui.SettingActivity;
import com.caltadex.philips.vtr5102.view.LoadingDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Holds no recording state of its own beyond the timer, the counters and the pending flags; the
 * recording state lives in static Constant fields that other screens also read.
 */
public class RecordingFragment extends Fragment {
    private final String TAG = "RecordingFragment";
    @BindView(R.id.device_tv)
    TextView deviceTv;
    @BindView(R.id.img_record_pause)
    ImageView imgRecordPause;
    @BindView(R.id.img_record_start)
    ImageView imgRecordStart;
    @BindView(R.id.img_record_stop)
    ImageView imgRecordStop;
    @BindView(R.id.layout_recording)
    LinearLayout layoutRecording;
    @BindView(R.id.record_right)
    TextView recordRight;
    @BindView(R.id.record_left)
    TextView recordLeft;
    @BindView(R.id.recording_ring)
    ImageView recordingRing;
    @BindView(R.id.time_tv)
    TextView timeTv;
    /**
     * Elapsed recording seconds. Message 0 increments it, device status replies overwrite it, and
     * it is shown as time * 1000 milliseconds.
     */
    private long time = 0;
    @BindView(R.id.setting_tv)
    TextView settingTv;
    @BindView(R.id.device_name)
    TextView deviceName;
    @BindView(R.id.device_status)
    TextView deviceStatus;
    @BindView(R.id.test)
    TextView test;
     Unbinder unbinder;
    View mainView;
    boolean isResume = false;
    private ObjectAnimator mCircleAnimator;
    private LoadingDialog loadingDialog;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Number of status queries sent by the message -1 poll; reset when the poll ends or a status
     * reply arrives.
     */
    int send = 0;
    private MyReceiver mReceiver;

    public RecordingFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_record_fragment, null);
        unbinder = ButterKnife.bind(this, view);
        // Enables the MAIN-thread subscribers updateBtStatus and recordStatus; onDestroyView
        // unregisters them.
        EventBus.getDefault().register(this);
        loadingDialog = new LoadingDialog(getActivity());
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Runs after ButterKnife.bind because the animator targets the bound recordingRing view.
        initRing();
        initReceiver();
        return view;
    }

    /**
     * Listens for external START, STOP and SELECT actions; the receiver is unregistered in
     * onDestroyView.
     */
    private void initReceiver() {
        mReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.caltadex.philips.vtr5102.START");
        filter.addAction("com.caltadex.philips.vtr5102.STOP");
        filter.addAction("com.caltadex.philips.vtr5102.SELECT");
        getActivity().registerReceiver(mReceiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        isResume = true;
    }

    /**
     * Mirrors the button paths for broadcast requests, but a start sets toStart so message 1 hands
     * off through START_RECORD instead of starting local capture.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.caltadex.philips.vtr5102.START")) {
                // When paused, sends the same command the start button uses to resume, without
                // showing the loading dialog.
                if (Constant.isPause) {
                    Log.e(TAG, "onReceive: 继续录音");
                    count = 0;
                    sendBtMsg("AE 08 03 00 00 0B 00 BF");
                } else {
                    Log.e(TAG, "onReceive: 开启录音");
                    // While the first-record preference is set, a time-sync command goes first,
                    // and the 400 ms sleep spaces it from the start command that follows.
                    if (SharedPreferencesUtils.getFirstRecord()) {
                        sendBtMsg(Tool.syncRecordTime());
                        try {
                            Thread.sleep(400);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    count = 0;
                    // Marks this start as broadcast-driven; message 1 then skips
                    // AudioRecordFunc.startRecord and sends START_RECORD.
                    toStart = true;
                    sendBtMsg(Tool.startRecordSyncTime());
                    startRecordLoading(getString(R.string.wait_start_record));
                }
            } else if (intent.getAction().equals("com.caltadex.philips.vtr5102.STOP")) {
                Log.e(TAG, "onReceive: 完成录音");
                count = 0;
                toStop = true;
                // Cleared before stopping; the timeout in message 10 sets it back only when
                // Constant.isSpeech is set.
                RealTranFragment.isReal = false;
                sendBtMsg("AE 08 02 00 00 0A 00 BF");
                startRecordLoading(getString(R.string.wait_stop_record));
            } else if (intent.getAction().equals("com.caltadex.philips.vtr5102.SELECT")) {
                // Only when connected: shows the loading dialog and starts the status-query poll
                // handled by message -1.
                if (Constant.isConnected) {
                    loadingDialog.showLoading(getActivity().getString(R.string.loading_init));
                    mHandler.sendEmptyMessage(-1);
                }
            }
        }
    }

    /**
     * Ring spins one full turn per 5000 ms at constant speed, forever. Messages 1 and 5 start it,
     * 2 and 4 pause or resume it, and 3 ends it.
     */
    private void initRing() {
        mCircleAnimator = ObjectAnimator.ofFloat(recordingRing, "rotation", 0f, 360.0f);
        mCircleAnimator.setDuration(5000);
        mCircleAnimator.setInterpolator(new LinearInterpolator());
        mCircleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mCircleAnimator.setRepeatMode(ValueAnimator.RESTART);
    }

    /**
     * Start doubles as pause and resume depending on the Constant flags; pause and stop send their
     * commands directly.
     */
    @OnClick({R.id.img_record_start, R.id.img_record_pause, R.id.img_record_stop, R.id.setting_tv, R.id.device_status})
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.img_record_start:
                //开始录音
                if (!mBluetoothAdapter.isEnabled()) {
                    getActivity().sendBroadcast(new Intent("com.caltadex.philips.vtr5102.TO_OPEN_BT"));
                    return;
                }
                if (Constant.isConnected) {
                    if (Constant.isPhone) {
                        Tool.showToast(getActivity(), getString(R.string.wait_phone));
                        return;
                    }
                    // Cleared so that message 1, on the device's confirmation, starts local
                    // capture and sends no START_RECORD broadcast.
                    toStart = false;
                    // The flags choose the command: not recording and paused means resume, neither
                    // flag means a new start, and recording means pause.
                    if (!Constant.isRecord) {
                        if (Constant.isPause) {
                            //继续录音
                            count = 0;
                            sendBtMsg("AE 08 03 00 00 0B 00 BF");
                        } else {
                            //开始录音
                            if (System.currentTimeMillis() - mTime < 2000) {
                                Toast.makeText(getActivity(), R.string.click_wait, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            mTime = System.currentTimeMillis();
                            //判断内存
                            if (Tool.isSDCardFull()) {
                                getActivity().sendBroadcast(new Intent("com.caltadex.philips.vtr5102.START_VOICE_ERROR"));
                                return;
                            }

                            if (SharedPreferencesUtils.getFirstRecord()) {
                                sendBtMsg(Tool.syncRecordTime());
                                try {
                                    Thread.sleep(400);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The local file is prepared before the device confirms, so message 1
                            // can begin capture into it.
                            AudioRecordFunc.getInstance().initFile();
                            // Resets the resend budget that message 100 counts against.
                            count = 0;
                            sendBtMsg(Tool.startRecordSyncTime());
                            startRecordLoading(getString(R.string.wait_start_record));
                        }
                    } else {
                        //暂停
                        count = 0;
                        sendBtMsg("AE 08 03 00 00 0B 00 BF");
                    }
                } else {
                    getActivity().sendBroadcast(new Intent("com.caltadex.philips.vtr5102.TO_OPEN_BT"));
                    Tool.showToast(getActivity(), getString(R.string.tv_not_connected));
                }
                break;
            // Sends the same command as the start button's pause branch; the device's "03" reply
            // reaches message 2, which toggles on isRecord.
            case R.id.img_record_pause:
                if (Constant.isPhone) {
                    Tool.showToast(getActivity(), getString(R.string.wait_phone));
                    return;
                }
                count = 0;
                sendBtMsg("AE 08 03 00 00 0B 00 BF");
                break;
            case R.id.img_record_stop:
                if (Constant.isPhone) {
                    Tool.showToast(getActivity(), getString(R.string.wait_phone));
                    return;
                }
                if (System.currentTimeMillis() - mTime < 4000) {
                    Toast.makeText(getActivity(), R.string.click_wait, Toast.LENGTH_SHORT).show();
                    return;
                }
                mTime = System.currentTimeMillis();
                // Stop is sent only if some active flag is set; otherwise the user is told there
                // is no recording.
                if (Constant.isRecord || Constant.isContinue || Constant.isPause) {
                    count = 0;
                    RealTranFragment.isReal = false;
                    sendBtMsg("AE 08 02 00 00 0A 00 BF");
                    startRecordLoading(getString(R.string.wait_stop_record));
                } else {
                    Tool.showToast(getActivity(), getString(R.string.tv_no_record));
                }
                break;
            case R.id.setting_tv:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.device_status:
                Intent intent = new Intent(getActivity(), ScanBtActivity.class);
                intent.putExtra("isMain", true);
                startActivity(intent);
                break;
        }
    }

    /**
     * Sends nothing when disconnected. When Constant.noAudio is set, the command is replaced by a
     * TO_OPEN_AUDIO broadcast; otherwise it goes out as a type-3 SendBtSppMsg event.
     */
    public void sendBtMsg(String msg) {
        Tool.HexCommandtoByte(msg);
        if (Constant.isConnected) {
            Logger.error(TAG, "sendBtMsg: " + msg);
            //录音笔
            if (!Constant.noAudio) {
                Event.sendMsg(new Event.SendBtSppMsg(3, msg));
            } else {
                //蓝牙耳机
                getActivity().sendBroadcast(new Intent("com.caltadex.philips.vtr5102.TO_OPEN_AUDIO"));
            }
        }
    }

    /**
     * Arms a 5000 ms timeout as message 10 and shows the dialog, only when noAudio is not set.
     * Messages 0, 1, 3 and 11, and the reply handlers, cancel the timeout.
     */
    private void startRecordLoading(String s) {
        if (!Constant.noAudio) {
            mHandler.sendEmptyMessageDelayed(10, 5000);
            loadingDialog.showLoading(s);
        }
    }

    /**
     * True while a start came from a broadcast or a file-resave reply with isReal set; it is
     * consumed by message 1 and cleared by 11 or a status reply.
     */
    boolean toStart = false;
    /**
     * 处理蓝牙连接状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateBtStatus(Event.EventConnectBt eventConnectBt) {
        switch (eventConnectBt.status) {
            case 1:
                Log.e(TAG, "updateBtStatus: 蓝牙连接中");
                break;
            case 4:
                // Acts only when an entry is present and its state equals 11. It stores the device
                // name and MAC both in Constant and in preferences, and hides the reconnect
                // prompt.
                if (eventConnectBt.deviceEntry != null && eventConnectBt.deviceEntry.state == 11) {
                    Constant.isConnected = true;
                    BluetoothDevice device = eventConnectBt.deviceEntry.device;
                    Constant.BT_DEVICE_MAC = device.getAddress();
                    Constant.BT_DEVICE_NAME = device.getName();
                    SharedPreferencesUtils.setDeviceName(device.getName());
                    SharedPreferencesUtils.setSppMac(device.getAddress());
                    SharedPreferencesUtils.setFirst(false);
                    SharedPreferencesUtils.setAppModel("VTR5102");
                    deviceTv.setText(R.string.device_conn2);
                    deviceStatus.setVisibility(View.GONE);
                    if (mainView != null) {
                        mainView.setVisibility(View.GONE);
                    }
                }
                break;
            case 2:
                Log.e(TAG, "updateBtStatus: 蓝牙已断开");
                // On disconnect, message 3 returns everything to idle, stops the local recorder
                // unless speech is active and broadcasts STOP_RECORD; the stored MAC is then
                // cleared.
                Constant.isConnected = false;
                deviceStatus.setVisibility(View.VISIBLE);
                if (mainView != null) {
                    mainView.setVisibility(View.VISIBLE);
                }
                deviceTv.setText(R.string.device_dis_conn2);
                Tool.showToast(getActivity(), getString(R.string.device_dis_conn));
                mHandler.sendEmptyMessage(3);
                Constant.BT_DEVICE_MAC = "";
                break;
            case 3:
                Log.e(TAG, "updateBtStatus: 蓝牙连接失败");
                break;
        }
    }

    /**
     * Resends made for the current command by message 100; every command path resets it to 0
     * first.
     */
    int count = 0;
    /**
     * Message codes: 0 ticks the timer, 1 enters recording, 5 resumes recording after a new file,
     * 2 toggles pause, 3 resets to idle, 4 applies a paused status, 10 is the reply timeout, 11
     * cancels a pending start, 100 resends and -1 polls status.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The first tick also closes the loading dialog and cancels the timeout.
                case 0:
                    loadingDialog.dismiss();
                    time++;
                    timeTv.setText(FileUtils.toTime(time * 1000));
                    mHandler.removeMessages(10);
                    mHandler.removeMessages(0);
                    // Removing pending ticks before reposting keeps at most one tick queued, so a
                    // second trigger (case "04" posts 5 then 0) cannot speed the clock up.
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                    break;
                case 1:
                    //开始录音
                    Constant.isRecord = true;
                    Constant.isPause = false;
                    Constant.isContinue = false;
                    time = 0;
                    loadingDialog.dismiss();
                    mHandler.removeMessages(10);
                    mHandler.removeMessages(1);
                    mHandler.removeMessages(0);
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                    recordLeft.setText(R.string.tv_pause_record);
                    imgRecordStart.setBackground(getResources().getDrawable(R.drawable.select_record));
                    if (!mCircleAnimator.isRunning()) {
                        mCircleAnimator.start();
                    }
                    // Local capture is skipped for broadcast-driven starts and while speech or a
                    // phone call is active.
                    if (toStart || Constant.isSpeech || Constant.isPhone) {
                    } else {
                        AudioRecordFunc.getInstance().startRecord();
                    }
                    if (toStart) {
                        toStart = false;
                        getActivity().sendBroadcast(new Intent("com.caltadex.philips.vtr5102.START_RECORD"));
                    }
                    // A warning toast appears whenever Constant.isHfp is false.
                    if (!Constant.isHfp) {
                        Tool.showLengthToast(getActivity(), getString(R.string.mic_error));
                    }
                    break;
                // Unlike message 1, this leaves time alone, so elapsed seconds restored from a
                // status reply survive. A new local file is opened and captured unless a call is
                // active.
                case 5:
                    //重新保存文件
                    Constant.isRecord = true;
                    recordLeft.setText(R.string.tv_pause_record);
                    imgRecordStart.setBackground(getResources().getDrawable(R.drawable.select_record));
                    if (!mCircleAnimator.isRunning()) {
                        mCircleAnimator.start();
                    }
                    getActivity().sendBroadcast(new Intent("com.caltadex.philips.vtr5102.START_VOICE"));
                    if (Constant.isPhone) {
                    } else {
                        AudioRecordFunc.getInstance().initFile();
                        AudioRecordFunc.getInstance().startRecord();
                    }
                    break;
                case 2:
                    //暂停录音
                    if (Constant.isRecord) {
                        Constant.isPause = true;
                        Constant.isRecord = false;
                        Constant.isContinue = false;
                        mHandler.removeMessages(0);
                        recordLeft.setText(R.string.tv_continue_record);
                        imgRecordStart.setBackground(getResources().getDrawable(R.drawable.select_record_pause));
                        if (mCircleAnimator.isRunning()) {
                            mCircleAnimator.pause();
                        }
                        if (Constant.isSpeech) {
                        } else {
                            AudioRecordFunc.getInstance().pauseRecord();//暂停录音
                        }
                    } else {
                        // Resume shows the held time at once, then restarts the tick. The animator
                        // resumes from its paused angle, or starts from zero if it was never
                        // paused.
                        Constant.isRecord = true;
                        Constant.isContinue = true;
                        Constant.isPause = false;
                        timeTv.setText(FileUtils.toTime(time * 1000));
                        mHandler.sendEmptyMessageDelayed(0, 1000);
                        recordLeft.setText(R.string.tv_pause_record);
                        imgRecordStart.setBackground(getResources().getDrawable(R.drawable.select_record));
                        if (mCircleAnimator.isPaused()) {
                            mCircleAnimator.resume();
                        } else {
                            mCircleAnimator.start();
                        }
                        if (Constant.isSpeech || Constant.isPhone) {
                        } else {
                            AudioRecordFunc.getInstance().startRecord();//开始录音
                        }
                    }
                    break;
                // Full return to idle: the flags, dialog, timeout, timer and ring are reset. The
                // local recorder stops unless speech is active, and STOP_RECORD is broadcast.
                case 3:
                    Constant.isRecord = false;
                    Constant.isPause = false;
                    Constant.isContinue = false;
                    loadingDialog.dismiss();
                    mHandler.removeMessages(10);
                    mHandler.removeMessages(0);
                    time = 0;
                    timeTv.setText("00:00:00");
                    recordLeft.setText(R.string.tv_start_record);
                    imgRecordStart.setBackground(getResources().getDrawable(R.drawable.select_record_start));
                    if (mCircleAnimator.isRunning() || mCircleAnimator.isPaused()) {
                        mCircleAnimator.end();
                    }
                    if (Constant.isSpeech) {
                    } else {
                        AudioRecordFunc.getInstance().stopRecord();
                    }
                    getActivity().sendBroadcast(new Intent("com.caltadex.philips.vtr5102.STOP_RECORD"));
                    break;
                // Applies a paused status reported by the device. A new local file is prepared,
                // but capture stays off until a resume.
                case 4:
                    Constant.isRecord = false;
                    Constant.isContinue = false;
                    Constant.isPause = true;
                    mHandler.removeMessages(0);
                    timeTv.setText(FileUtils.toTime(time * 1000));
                    recordLeft.setText(R.string.tv_continue_record);
                    imgRecordStart.setBackground(getResources().getDrawable(R.drawable.select_record_pause));
                    if (mCircleAnimator.isRunning()) {
                        mCircleAnimator.pause();
                    }
                    getActivity().sendBroadcast(new Intent("com.caltadex.philips.vtr5102.START_VOICE"));
                    AudioRecordFunc.getInstance().initFile();
                    break;
                // No reply arrived in time: the dialog closes with an error toast, and isReal is
                // restored if speech was active.
                case 10:
                    if (Constant.isSpeech) {
                        RealTranFragment.isReal = true;
                    }
                    Tool.showToast(getActivity(), getString(R.string.send_error));
                    loadingDialog.dismiss();
                    break;
                // Drops a pending start, used when the device reports it cannot or need not start.
                case 11:
                    toStart = false;
                    mHandler.removeMessages(10);
                    loadingDialog.dismiss();
                    break;
                // Resends the command in msg.obj while count stays below 3. Because count starts
                // at 0, that allows at most two resends per command, each rearming a 3000 ms
                // timeout.
                case 100:
                    String s = (String) msg.obj;
                    count++;
                    if (count < 3) {
                        Log.e(TAG, "handleMessage: 重新发送指令" + s);
                        sendBtMsg(s);
                        mHandler.removeMessages(10);
                        mHandler.sendEmptyMessageDelayed(10, 3000);
                    }
                    break;
                // Sends a query while send <= 3, that is at send 0, 1, 2 and 3: four queries one
                // second apart. The fifth firing resets the counter and closes the dialog, unless
                // a "04" reply stopped the poll first.
                case -1:
                    if (send <= 3) {
                        send++;
                        sendBtMsg("AE 08 04 00 00 0C 00 BF");
                        Log.e(TAG, "handleMessage: 查询状态");
                        mHandler.sendEmptyMessageDelayed(-1, 1000);
                    } else {
                        send = 0;
                        loadingDialog.dismiss();
                    }
                    break;
            }
        }
    };


    /**
     * Time of the last accepted start or stop tap; both debounces compare against it.
     */
    private long mTime = 0;

    /**
     * 处理录音笔返回的指令
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void recordStatus(Event.EventSendMsg sendBtSppMsg) {
        if (sendBtSppMsg.type == 1) {
            String msg = sendBtSppMsg.msg;
            String[] msgs = msg.split(" ");
            // Token 3 is read right below, so shorter replies are ignored.
            if (msgs.length > 3) {
                // Outside the settings screen, token 3 "31" shows a success toast and "32" shows
                // an error and ends processing of the reply.
                if (!Constant.isSetting) {
                    if (msgs[3].equals("31")) {
                        Tool.showToast(getString(R.string.send_success));
                    } else if (msgs[3].equals("32")) {
                        Tool.showToast(getString(R.string.send_error));
                        loadingDialog.dismiss();
                        return;
                    }
                }
                // Any such frame cancels a pending resend (message 100).
                if (msgs[1].equals("20")) {
                    mHandler.removeMessages(100);
                    Log.e(TAG, "recordStatus: ==指令==" + msgs[2]);
                    switch (msgs[2]) {
                        // Confirmed start: message 1 is re-queued for one second after the
                        // START_VOICE broadcast, so repeated confirmations still trigger it only
                        // once.
                        case "01":
                            mHandler.removeMessages(10);
                            mHandler.removeMessages(1);
                            getActivity().sendBroadcast(new Intent("com.caltadex.philips.vtr5102.START_VOICE"));
                            mHandler.sendEmptyMessageDelayed(1, 1000);
                            break;
                        // Confirmed stop goes straight to the idle reset.
                        case "02":
                            toStop = true;
                            mHandler.removeMessages(10);
                            mHandler.sendEmptyMessage(3);
                            break;
                        // Pause or resume confirmed; message 2 decides which by isRecord.
                        case "03":
                            mHandler.removeMessages(10);
                            mHandler.sendEmptyMessage(2);
                            break;
                        // Status reply: it ends the message -1 poll and any pending start. Token 3
                        // then selects idle ("03"), recording ("01") or paused ("02"), with tokens
                        // 4 to 6 as hours, minutes and seconds in hex.
                        case "04":
                            send = 0;
                            toStart = false;
                            loadingDialog.dismiss();
                            mHandler.removeMessages(-1);
                            if (msgs.length > 6) {
                                int h;
                                int mm;
                                int s;
                                if (msgs[3].equals("03")) {
                                    //未录音
                                    Log.e(TAG, "recordStatus: 未录音");
                                    mHandler.sendEmptyMessage(3);
                                } else {
                                    if (msgs[3].equals("01") && !msgs[7].equals("BF")) {
                                        //正在录音
                                        Log.e(TAG, "recordStatus: 正在录音");
                                        // Already recording locally means nothing changes.
                                        // Otherwise message 5 restarts the UI and capture without
                                        // zeroing time, and 0 starts ticking at once.
                                        if (!Constant.isRecord) {
                                            Constant.isRecord = true;
                                            // Example: tokens "01" "1E" "05" give h=1, mm=30 and
                                            // s=5, so time = 3600 + 1800 + 5 = 5405 seconds.
                                            h = Integer.valueOf(msgs[4], 16);
                                            mm = Integer.valueOf(msgs[5], 16);
                                            s = Integer.valueOf(msgs[6], 16);
                                            time = h * 60 * 60 + mm * 60 + s;
                                            mHandler.removeMessages(0);
                                            mHandler.sendEmptyMessage(5);
                                            mHandler.sendEmptyMessage(0);
                                        }
                                    } else if (msgs[3].equals("02") && !msgs[7].equals("BF")) {
                                        //暂停录音
                                        h = Integer.valueOf(msgs[4], 16);
                                        mm = Integer.valueOf(msgs[5], 16);
                                        s = Integer.valueOf(msgs[6], 16);
                                        time = h * 60 * 60 + mm * 60 + s;
                                        // Paused on the device: only the held time is restored,
                                        // then message 4 updates the UI.
                                        mHandler.sendEmptyMessage(4);
                                    } else {
                                        Log.e(TAG, "updateBtStatus: 指令返回有误");
                                    }
                                }
                            } else {
                                Log.e(TAG, "updateBtStatus: 错误指令");
                            }
                            break;
                        // Token 3 "00" or "01" cancels the pending start, each with its own toast;
                        // "02" resets to idle.
                        case "09":
                            if (msgs[3].equals("00")) {
                                mHandler.sendEmptyMessage(11);
                                Tool.showToast(getActivity(), getString(R.string.voicePen_record_open));
                            } else if (msgs[3].equals("01")) {
                                mHandler.sendEmptyMessage(11);
                                Tool.showToast(getActivity(), getString(R.string.voicePen_isRecord));
                            } else if (msgs[3].equals("02")) {
                                mHandler.sendEmptyMessage(3);
                            }
                            break;
                        // Device-initiated start: when enough tokens are present, the local file
                        // name is built from six hex fields. For example, hour "09", minute "1E"
                        // and second "05" end the name as 09_30_05.
                        case "08":
                            //开始录音
                            mHandler.removeMessages(10);
                            mHandler.removeMessages(1);
                            if (msgs.length > 10) {
                                int year = Integer.valueOf(msgs[3], 16);
                                int month = Integer.valueOf(msgs[4], 16);
                                int day = Integer.valueOf(msgs[5], 16);
                                int h = Integer.valueOf(msgs[6], 16);
                                int mm = Integer.valueOf(msgs[7], 16);
                                int s = Integer.valueOf(msgs[8], 16);
                                String time = "20" + checkTime(year) + "-" + checkTime(month) + "-" + checkTime(day) + " " + checkTime(h) + "_" + checkTime(mm) + "_" + checkTime(s);
                                AudioFileFunc.AUIO_NAME = time;
                                Log.e(TAG, "recordStatus: 开始录音" + AudioFileFunc.AUIO_NAME);
                            }
                            // Message 1, one second later, closes the dialog and enters recording.
                            loadingDialog.showLoading(getString(R.string.wait_start_record));
                            getActivity().sendBroadcast(new Intent("com.caltadex.philips.vtr5102.START_VOICE"));
                            mHandler.sendEmptyMessageDelayed(1, 1000);
                            break;
                        // Only a "31" result clears the first-record flag, so later starts skip
                        // the time-sync command.
                        case "07":
                            if (msgs[3].equals("31")) {
                                Log.e(TAG, "recordStatus: 同步时间成功");
                                SharedPreferencesUtils.setFirstRecord(false);
                            }
                            break;
                        // Device storage is full: the pending start is dropped. Token 3 "35" picks
                        // the disk-full message; any other value picks the directory-full message.
                        case "11":
                            Log.e(TAG, "recordStatus: " + getString(R.string.voicePen_disk_full));
                            mHandler.removeMessages(1);
                            mHandler.sendEmptyMessage(11);
                            if (msgs[3].equals("35")) {
                                Tool.showToast(getString(R.string.voicePen_disk_full));
                            } else {
                                Tool.showToast(getString(R.string.voicePen_dir_full));
                            }
                            break;
                        // Device reports recording over, and the screen returns to idle.
                        case "12":
                            mHandler.sendEmptyMessage(3);
                            break;
                        // The device began a new file mid-recording. If isReal is set, toStart
                        // makes message 1 broadcast START_RECORD instead of starting local
                        // capture.
                        case "13":
                            loadingDialog.showLoading(getString(R.string.wait_start_record));
                            //同步录音文件
                            mHandler.removeMessages(1);
                            if (msgs.length > 10) {
                                Log.e(TAG, "recordStatus: 一小时重新保存文件");
                                int year = Integer.valueOf(msgs[3], 16);
                                int month = Integer.valueOf(msgs[4], 16);
                                int day = Integer.valueOf(msgs[5], 16);
                                int h = Integer.valueOf(msgs[6], 16);
                                int mm = Integer.valueOf(msgs[7], 16);
                                int s = Integer.valueOf(msgs[8], 16);
                                String time = "20" + checkTime(year) + "-" + checkTime(month) + "-" + checkTime(day) + " " + checkTime(h) + "_" + checkTime(mm) + "_" + checkTime(s);
                                AudioFileFunc.AUIO_NAME = time;
                                Log.e(TAG, "recordStatus: 开始录音" + AudioFileFunc.AUIO_NAME);
                            }
                            if (RealTranFragment.isReal) {
                                toStart = true;
                            }
                            getActivity().sendBroadcast(new Intent("com.caltadex.philips.vtr5102.START_VOICE"));
                            mHandler.sendEmptyMessageDelayed(1, 1000);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Pads 0 to 9 to two digits: checkTime(7) gives "07", checkTime(12) gives "12" and
     * checkTime(-3) gives "-3".
     */
    private String checkTime(int h) {
        if (h >= 0 && h < 10) {
            return "0" + h;
        }
        return String.valueOf(h);
    }

    /**
     * Set when a stop is requested by broadcast or confirmed by the device.
     */
    private boolean toStop = false;

    @Override
    public void onPause() {
        super.onPause();
        isResume = false;
    }

    /**
     * Undoes everything onCreateView set up, and clears the shared recording state.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeMessages(0);
        mHandler.removeMessages(1);
        mHandler.removeMessages(10);
        // Clears every pending message, including the tick, timeout, resend and status poll.
        mHandler.removeCallbacksAndMessages(null);
        // While speech transcription is active, or nothing is recording or paused, the recorder is
        // closed. Otherwise the recording in progress is stopped.
        if (Constant.isSpeech || !(Constant.isRecord || Constant.isPause)) {
            //还在转写 不停止录音
            AudioRecordFunc.getInstance().close();
        } else {
            AudioRecordFunc.getInstance().stopRecord();
        }
        // These Constant flags are static, so without this reset they would outlive this view and
        // misdirect the next one.
        Constant.isRecord = false;
        Constant.isContinue = false;
        Constant.isPause = false;
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
        // Pairs with registerReceiver in initReceiver.
        getActivity().unregisterReceiver(mReceiver);
    }
}
