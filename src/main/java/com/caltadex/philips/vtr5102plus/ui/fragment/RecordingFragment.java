/*
 * Drives the recording screen for a Bluetooth recorder. Button taps send text commands such as
 * "APP&STA" to the device, and the device's '&'-separated replies arrive over EventBus. Those
 * replies update the timer, the spinning ring and the start button. Changes to the timer, ring and
 * buttons go through mHandler message codes: 0 is a tick, 1 is start, 2 is stop/reset and 3
 * toggles pause and resume. The static PlusConstant flags isConnection, isRecord and isPause are
 * shared state; the reply handlers write them and onViewClicked reads them to choose the next
 * command. Views must be bound before initRing runs and before any event is delivered, since both
 * touch bound views.
 */
package com.caltadex.philips.vtr5102plus.ui.fragment;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.caltadex.philips.vtr5102.R;
import com.caltadex.philips.vtr5102.bean.Event;
import com.caltadex.philips.vtr5102.tool.FileUtils;
import com.caltadex.philips.vtr5102.tool.Logger;
import com.caltadex.philips.vtr5102.tool.SharedPreferencesUtils;
import com.caltadex.philips.vtr5102.tool.Tool;
import com.caltadex.philips.vtr5102.ui.ScanBtActivity;
import com.caltadex.philips.vtr5102.ui.TestActivity;
import com.caltadex.philips.vtr5102plus.ui.SettingActivity;
import com.caltadex.philips.vtr5102plus.utils.PlusConstant;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecordingFragment extends Fragment {
    private final String TAG="RecordingFragment";
    /**
     * Seconds elapsed in the current recording. Each tick (code 0) adds one, and codes 1 and 2
     * reset it to 0; pausing leaves it unchanged so the count carries on after resume.
     */
    private int time=0;

    @BindView(R.id.setting_tv)
    TextView settingTv;
    @BindView(R.id.device_tv)
    TextView deviceTv;
    @BindView(R.id.device_status)
    TextView deviceStatus;
    @BindView(R.id.recording_ring)
    ImageView recordingRing;
    @BindView(R.id.time_tv)
    TextView timeTv;
    @BindView(R.id.layout_recording)
    LinearLayout layoutRecording;
    @BindView(R.id.img_record_start)
    ImageView imgRecordStart;
    @BindView(R.id.record_left)
    TextView recordLeft;
    @BindView(R.id.img_record_stop)
    ImageView imgRecordStop;
    @BindView(R.id.record_right)
    TextView recordRight;
    @BindView(R.id.test)
    TextView test;
    @BindView(R.id.btElectric)
    ImageView btElectric;
    @BindView(R.id.status_layout)
    RelativeLayout statusLayout;
    @BindView(R.id.device_name)
    TextView deviceName;
    /**
     * Spins recordingRing while a recording runs. It is started by code 1, paused or resumed by
     * code 3, and ended by code 2.
     */
    private ObjectAnimator mCircleAnimator;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, the root's layout_ attributes are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.activity_record_fragment_p, null);
        // Binding must happen before initRing, which targets recordingRing, and before
        // registering, since events write to bound views.
        ButterKnife.bind(this, view);
        // onCreateView can run again on the same instance while the registration lasts until
        // onDestroy, and EventBus throws if a subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initRing();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initRing() {
        // One full turn every 5000 ms at constant speed, restarting from 0 forever. Rotations 0
        // and 360 look the same, so the restart shows no jump.
        mCircleAnimator = ObjectAnimator.ofFloat(recordingRing, "rotation", 0.0F, 360.0F);
        mCircleAnimator.setDuration(5000);
        mCircleAnimator.setInterpolator(new LinearInterpolator());
        mCircleAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        mCircleAnimator.setRepeatMode(ObjectAnimator.RESTART);
    }

    /**
     * 设备连接状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateBtStatus(Event.EventConnectBt event) {
        // Status 3 and status 2 share one disconnect path, status 4 is a successful connection,
        // and any other status is ignored.
        switch (event.status) {
            case 3:
            case 2:
                // Only status 2 also posts SendBtMsg(0); status 3 just resets the screen.
                if (event.status==2) {
                    Logger.error("RecordingFragment", "updateBtStatus: 设备断开");
                    EventBus.getDefault().post(new Event.SendBtMsg(0));
                }
                Logger.error("RecordingFragment", "updateBtStatus: BLE连接失败或断开");
                // Both flags are cleared so the next tap on the start button is refused until a
                // new connection is made.
                PlusConstant.isConnection = false;
                PlusConstant.isRecord = false;
                statusLayout.setVisibility(View.VISIBLE);
                btElectric.setVisibility(View.GONE);
                deviceStatus.setVisibility(View.GONE);
                deviceName.setVisibility(View.GONE);
                deviceStatus.setText(getString(R.string.device_dis_conn2));
                Tool.showToast(getActivity(), getString(R.string.device_dis_conn));
                // Code 2 stops the timer and ring, so a recording in progress on screen does not
                // keep counting after the link is lost.
                mHandler.sendEmptyMessage(2);
                break;
            case 4:
                // A connect event that carries a deviceEntry is skipped entirely: no flag change
                // and no toast.
                if (event.deviceEntry != null) {
                    return;
                }
                Logger.error("RecordingFragment", "updateBtStatus:ble连接成功");
                PlusConstant.isConnection = true;
                deviceStatus.setVisibility(View.VISIBLE);
                deviceStatus.setText(getString(R.string.device_conn2));
                deviceName.setVisibility(View.GONE);
                deviceName.setText(PlusConstant.connName);
                statusLayout.setVisibility(View.GONE);
                Tool.showToast(getActivity(), getString(R.string.device_conn_success));
                break;
        }
    }

    /**
     * All recording views change here, on the main thread. Message codes: 0 adds one second and
     * re-arms itself, 1 starts from zero, 2 stops and resets, 3 toggles between paused and running
     * according to isPause.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    time++;
                    Logger.info(TAG, "handleMessage: 计时"+time);
                    // Example: time 59 becomes 60, and FileUtils.toTime receives 60000 ms.
                    timeTv.setText(FileUtils.toTime(time*1000));
                    // Pending ticks are removed before re-posting so only one tick is ever queued.
                    // Without this, a second start or resume would make the clock count twice per
                    // second.
                    mHandler.removeMessages(10);
                    mHandler.removeMessages(0);
                    mHandler.sendEmptyMessageDelayed(0,1000);
                    break;
                case 1:
                    time=0;
                    PlusConstant.isRecord=true;
                    PlusConstant.isPause = false;
                    // The first tick fires after one second, so the display reads one second at
                    // the first tick.
                    mHandler.sendEmptyMessageDelayed(0,1000);
                    recordLeft.setText(getString(R.string.tv_pause_record));
                    imgRecordStart.setBackground(getResources().getDrawable(R.drawable.select_record));
                    if(!mCircleAnimator.isRunning()){
                        mCircleAnimator.start();
                    }
                    break;
                case 2:
                    time=0;
                    mHandler.removeMessages(0);
                    timeTv.setText("00:00:00");
                    recordLeft.setText(getString(R.string.tv_start_record));
                    imgRecordStart.setBackground(getResources().getDrawable(R.drawable.select_record_start));
                    // end() is also used when the ring is paused, so a paused ring is stopped as
                    // well.
                    if(mCircleAnimator.isRunning()||mCircleAnimator.isPaused()){
                        mCircleAnimator.end();
                    }
                    PlusConstant.isRecord = false;
                    PlusConstant.isPause = false;
                    break;
                case 3:
                    // Which way the toggle goes depends only on the current isPause, not on
                    // whether the device said PAU or RESU.
                    if(!PlusConstant.isPause){
                        PlusConstant.isRecord = false;
                        PlusConstant.isPause = true;
                        mHandler.removeMessages(0);
                        imgRecordStart.setBackground(getResources().getDrawable(R.drawable.select_record_pause));
                        recordLeft.setText(getString(R.string.tv_continue_record));
                        if(mCircleAnimator.isRunning()){
                            mCircleAnimator.pause();
                        }
                    }else {
                        // The tick is sent at once rather than after a delay, so the count
                        // advances by one second as soon as recording resumes.
                        PlusConstant.isRecord = true;
                        PlusConstant.isPause = false;
                        mHandler.sendEmptyMessage(0);
                        recordLeft.setText(getString(R.string.tv_pause_record));
                        imgRecordStart.setBackground(getResources().getDrawable(R.drawable.select_record));
                        // A paused ring continues from its angle; one that was never started, for
                        // example after a stop, starts fresh.
                        if(mCircleAnimator.isPaused()){
                            mCircleAnimator.resume();
                        }else if(!mCircleAnimator.isRunning()){
                            mCircleAnimator.start();
                        }
                    }
                    break;
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void recordStatus(Event.EventSendMsg event){
        // Only type 1 messages are device replies; any other type is ignored here.
        if(event.type==1){
            if(!event.msg.contains("&")){
                Logger.info(TAG, "updateBtStatus: 错误指令"+event.msg);
                return;
            }
            // The field before the first '&' is ignored, ss[1] names the reply, and ss[2], when
            // present, carries its value. Example: "X&BAT&7" gives ss = [X, BAT, 7] and battery
            // icon 7.
            String[] ss = event.msg.split("&");
            switch (ss[1]){
                case "REC":
                    // Only a three-field "REC" reply ending in "ERR" resets the screen; any other
                    // REC reply is ignored.
                    if (ss.length == 3) {
                        if (ss[2].equals("ERR")) {
                            mHandler.sendEmptyMessage(2);
                            Tool.showLengthToast(getActivity(), getString(R.string.record_error));
                        }
                    }
                    break;
                case "STA"://开始录音
                    Logger.error(TAG, "updateBtStatus: 开始录音");
                    PlusConstant.isRecord = true;
                    PlusConstant.isPause = false;
                    // The flags are set at once, but the screen changes 500 ms later through code
                    // 1. Until then, a STO, PAU or AUTO STO reply can cancel that pending start.
                    mHandler.sendEmptyMessageDelayed(1, 500);
                    break;
                case "STO":
                    Logger.error(TAG, "updateBtStatus: 结束录音");
                    // Dropping a queued start keeps a start that is still waiting out its 500 ms
                    // delay from undoing this stop.
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessage(2);
                    break;
                case "PAU":
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessage(3);
                    Logger.error(TAG, "updateBtStatus: 暂停录音");
                    break;
                // Uses the same toggle as PAU; because code 3 reads isPause, this resumes only if
                // the screen is currently paused.
                case "RESU":
                    mHandler.sendEmptyMessage(3);
                    Logger.error(TAG, "updateBtStatus: 继续录音");
                    break;
                case "STE"://设备录音状态;未同步过时间时同步时间
                    if(ss[2].equals("0")){
                        Logger.error(TAG, "recordStatus: 未录音");
                        // The time sync command is sent only while the device is idle ("0") and no
                        // sync has been recorded yet. A value of "1" means recording, and any
                        // other value is treated as paused.
                        if(!SharedPreferencesUtils.getSyncTime()){
                            Event.sendMsg(new Event.RecordEvent("APP&T", Tool.getSyncTimeMillis()));
                        }
                    }else if(ss[2].equals("1")){
                        Logger.error(TAG, "recordStatus: 正在录音");
                    }else {
                        Logger.error(TAG, "recordStatus: 暂停录音");
                    }
                    break;
                case "BAT":
                    Logger.error(TAG, "recordStatus: 剩余电量"+ss[2]);
                    getBtElectric(ss[2]);
                    break;
                // Mirrors the STA and STO branches for the device's own automatic restart; any
                // other value of ss[2] is ignored.
                case "AUTO":
                    if(ss[2].equals("STA")){
                        Logger.error(TAG, "updateBtStatus: 一小时重新开始录音");
                        PlusConstant.isRecord = true;
                        PlusConstant.isPause = false;
                        mHandler.sendEmptyMessageDelayed(1, 500);
                    }else if(ss[2].equals("STO")){
                        Logger.error(TAG, "updateBtStatus: 一小时结束录音");
                        mHandler.removeMessages(1);
                        mHandler.sendEmptyMessage(2);
                    }
                    break;
            }
        }
    }

    /**
     * Maps a battery level from "0" to "10" onto nine icons, with "10" and "9" sharing one icon
     * and "1" and "0" sharing another. Any other string makes the view visible but keeps its
     * previous image.
     */
    private void getBtElectric(String s){
        btElectric.setVisibility(View.VISIBLE);
        switch (s){
            case "10":
            case "9":
                btElectric.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_beterry_9));
                break;
            case "8":
                btElectric.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_beterry_8));
                break;
            case "7":
                btElectric.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_beterry_7));
                break;
            case "6":
                btElectric.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_beterry_6));
                break;
            case "5":
                btElectric.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_beterry_5));
                break;
            case "4":
                btElectric.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_beterry_4));
                break;
            case "3":
                btElectric.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_beterry_3));
                break;
            case "2":
                btElectric.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_beterry_2));
                break;
            case "1":
            case "0":
                btElectric.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_beterry_1));
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in onCreateView. Codes 0, 1 and 2 are
        // dropped so no queued message touches views after destruction.
        EventBus.getDefault().unregister(this);
        mHandler.removeMessages(0);
        mHandler.removeMessages(1);
        mHandler.removeMessages(2);
        Logger.error(TAG, "onDestroy: 销毁录音界面");
    }

    /**
     * Record commands are only sent to the device here; the screen changes when the device's reply
     * reaches recordStatus.
     */
    @OnClick({R.id.setting_tv, R.id.device_tv, R.id.img_record_start, R.id.img_record_stop,R.id.test})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.setting_tv:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.device_tv:
                Intent intent = new Intent(getActivity(), ScanBtActivity.class);
                intent.putExtra("isMain", true);
                startActivity(intent);
                break;
            case R.id.img_record_start:
                // The checks run in order: connected, then no file sync in progress, then enough
                // free storage. The first one that fails shows its toast and sends nothing.
                if(!PlusConstant.isConnection){
                    Tool.showToast(getActivity(), getString(R.string.tv_not_connected));
                    return;
                }
                if(PlusConstant.isSync){
                    Tool.showToast( getActivity(), getString(R.string.syncing_file));
                    return;
                }
                if(Tool.isSDCardFull()){
                    Log.e(TAG, "onViewClicked: 剩余空间不足300M");
                    Tool.showToast(getActivity(), getString(R.string.sd_card_full));
                    return;
                }
                // While not recording, the tap sends RESU if paused and STA otherwise; while
                // recording, it sends PAU.
                if(!PlusConstant.isRecord){
                    if (PlusConstant.isPause) {
                        Event.sendMsg(new Event.RecordEvent("APP&RESU"));
                    }else {
                        Event.sendMsg(new Event.RecordEvent("APP&STA"));
                    }
                }else {//录音中时发送暂停
                    Event.sendMsg(new Event.RecordEvent("APP&PAU"));
                }
                break;
            case R.id.img_record_stop:
                if(!PlusConstant.isConnection){
                    Tool.showToast( getActivity(), getString(R.string.tv_not_connected));
                    return;
                }
                // Stop is sent only when something is recording or paused; otherwise the tap does
                // nothing.
                if(PlusConstant.isRecord||PlusConstant.isPause){
                    Event.sendMsg(new Event.RecordEvent("APP&STO"));
                }
                break;
            case R.id.test:
                startActivity(new Intent(getActivity(), TestActivity.class));
                break;
        }
    }
}
