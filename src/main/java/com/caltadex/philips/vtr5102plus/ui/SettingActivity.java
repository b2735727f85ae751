/*
 * Settings screen for a connected recorder that shows stored choices, sends command strings when
 * the user picks a new value, and updates labels and stored preferences when replies arrive.
 * onCreate binds views, registers for EventBus events and fills the labels from
 * SharedPreferencesUtils; when connected, it also sends the APP&SET and APP&SPACE commands. Each
 * user command goes through sendBtMsg, which shows a loading dialog and arms a 3-second timeout on
 * mHandler. recordStatus parses replies of the form "x&NAME&...", cancels that timeout and updates
 * labels, mostly through setRecordSetting. Backlight and switch choices are held in lItem and
 * sItem between the send and the reply.
 */
package com.caltadex.philips.vtr5102plus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.caltadex.philips.vtr5102.R;
import com.caltadex.philips.vtr5102.bean.Event;
import com.caltadex.philips.vtr5102.tool.Logger;
import com.caltadex.philips.vtr5102.tool.SharedPreferencesUtils;
import com.caltadex.philips.vtr5102.tool.Tool;
import com.caltadex.philips.vtr5102.ui.AboutActivity;
import com.caltadex.philips.vtr5102.ui.BaseActivity;
import com.caltadex.philips.vtr5102.view.ActionSheetDialog;
import com.caltadex.philips.vtr5102.view.LoadingDialog;
import com.caltadex.philips.vtr5102.view.MessageShowDialog;
import com.caltadex.philips.vtr5102.view.SheetDialog;
import com.caltadex.philips.vtr5102plus.utils.PlusConstant;
import com.tencent.bugly.beta.Beta;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingActivity extends BaseActivity {
    String TAG = "SettingActivity";
    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.layout_record_type)
    RelativeLayout layoutRecordType;
    @BindView(R.id.layout_back_light)
    RelativeLayout layoutBackLight;
    @BindView(R.id.version_name)
    TextView versionName;
    @BindView(R.id.layout_app_guide)
    RelativeLayout layoutAppGuide;
    @BindView(R.id.layout_app_update)
    RelativeLayout layoutAppUpdate;
    @BindView(R.id.layout_about)
    RelativeLayout layoutAbout;
    @BindView(R.id.record_type)
    TextView recordType;
    @BindView(R.id.light_time)
    TextView lightTime;
    @BindView(R.id.layout_record_quality)
    RelativeLayout layoutRecordQuality;
    @BindView(R.id.record_quality)
    TextView recordQuality;
    @BindView(R.id.layout_switch)
    LinearLayout layoutSwitch;
    @BindView(R.id.device_size)
    TextView deviceSize;
    @BindView(R.id.img_on)
    ImageView imgOn;
    @BindView(R.id.img_off)
    ImageView imgOff;
    @BindView(R.id.dis_devices)
    Button disDevices;
    @BindView(R.id.layout_light)
    RelativeLayout layoutLight;
    @BindView(R.id.layout_time)
    RelativeLayout layoutTime;
    @BindView(R.id.layout_play)
    RelativeLayout layoutPlay;
    @BindView(R.id.play_type)
    TextView playType;
    private SheetDialog sheetDialog;
    /**
     * Option labels, loaded once in initData; the position of each label is the same index that is
     * stored in preferences and sent back by the device in the SET reply, so every stored or
     * reported index must be within its array.
     */
    private String[] pTypeArray, lTypeArray, rTypeArray, qTypeArray;
    private LoadingDialog loadingDialog;
    private MessageShowDialog messageShowDialog;

    /**
     * Hold the backlight and switch choices sent most recently, because the LIGHT and LED replies
     * do not carry the value and the reply handlers read these instead.
     */
    private int lItem = 0, sItem = 0;
    /**
     * Mirrors which of imgOn and imgOff is visible; only switchTurn writes it.
     */
    private boolean isSwitch = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_p);
        ButterKnife.bind(this);
        // Registration must happen before any command is sent so that replies reach recordStatus;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        initData();
        if (PlusConstant.isConnection) {
            // The two startup commands go out on a background thread so that the 300 ms pause
            // between them does not block the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Event.sendMsg(new Event.RecordEvent("APP&SET"));
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The SET and SPA branches of recordStatus handle the settings and
                    // storage-space replies.
                    Event.sendMsg(new Event.RecordEvent("APP&SPACE"));
                }
            }).start();
        }
    }

    /**
     * Does nothing when disconnected, so no dialog or timeout appears. Otherwise the what=0
     * message fires after 3000 ms and shows send_error unless a reply branch in recordStatus
     * removes it first.
     */
    private void sendBtMsg(String command, String param) {
        if (PlusConstant.isConnection) {
            loadingDialog.showLoading(getString(R.string.loading_send));
            mHandler.sendEmptyMessageDelayed(0, 3000);
            EventBus.getDefault().post(new Event.RecordEvent(command, param));
        }
    }

    private void initData() {
        loadingDialog = new LoadingDialog(this);
        sheetDialog = new SheetDialog(this);
        messageShowDialog = new MessageShowDialog(this);

        // 录音质量默认值
        qTypeArray = getResources().getStringArray(R.array.record_quality);
        // The stored index selects the label directly, e.g. a stored quality of 2 shows
        // qTypeArray[2].
        int recordQualityTemp = SharedPreferencesUtils.getRecordQuality();
        recordQuality.setText(qTypeArray[recordQualityTemp]);
        // 录音模式默认值
        rTypeArray = getResources().getStringArray(R.array.record_type_p);
        int recordTypeTemp = SharedPreferencesUtils.getRecordType();
        recordType.setText(rTypeArray[recordTypeTemp]);
        // 背光时间数据
        lTypeArray = getResources().getStringArray(R.array.light_type_p);
        int temp = SharedPreferencesUtils.getMinuteItem();
        lightTime.setText(lTypeArray[temp]);
        // 播放模式数据
        pTypeArray = getResources().getStringArray(R.array.play_type);
        int playTypeTemp = SharedPreferencesUtils.getPlayType();
        playType.setText(pTypeArray[playTypeTemp]);
        // 关机默认值
        switchTurn(SharedPreferencesUtils.getShutdown());

        versionName.setText(Tool.getVersionCode(this));
    }

    /**
     * Keeps isSwitch, the stored shutdown flag and the two images in step; used both for the
     * stored value at startup and for device replies.
     */
    private void switchTurn(boolean o) {
        isSwitch = o;
        if (isSwitch) {
            SharedPreferencesUtils.saveShutdown(true);
            imgOn.setVisibility(View.VISIBLE);
            imgOff.setVisibility(View.GONE);
        } else {
            SharedPreferencesUtils.saveShutdown(false);
            imgOn.setVisibility(View.GONE);
            imgOff.setVisibility(View.VISIBLE);
        }
    }

    @OnClick({R.id.img_back, R.id.layout_record_type, R.id.layout_back_light,
            R.id.layout_app_guide, R.id.layout_app_update, R.id.layout_about, R.id.layout_record_quality
            , R.id.layout_switch, R.id.dis_devices, R.id.layout_time, R.id.layout_play})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.layout_play:// 播放模式
                // With no connection the tap is ignored silently; the row does not open the sheet.
                if (!PlusConstant.isConnection) return;
                sheetDialog.show(
                        getString(R.string.dialog_set_play_type),
                        new String[]{
                                pTypeArray[0],
                                pTypeArray[1],
                                pTypeArray[2],
                                pTypeArray[3]
                        },
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onSheetItemClick(int which) {
                                // The switch treats which as 1-based, so the first row of the
                                // sheet is case 1. The final label comes from the SHUF, DIR, LOOP
                                // or SING reply, which maps back to pTypeArray indices 0 to 3.
                                switch (which) {
                                    case 1:// 随机
                                        sendBtMsg("APP&SHUF", "");
                                        break;
                                    case 2:// 顺序
                                        sendBtMsg("APP&DIR", "");
                                        break;
                                    case 3:// 循环
                                        sendBtMsg("APP&LOOP", "");
                                        break;
                                    case 4:// 单曲
                                        sendBtMsg("APP&SING", "");
                                        break;
                                }
                            }
                        });
                break;
            case R.id.dis_devices:// 断开连接
                // While recording or syncing, the user is asked to confirm first through
                // disDevice; otherwise the disconnect event is posted and the bound MAC is cleared
                // at once.
                if (PlusConstant.isConnection) {
                    if (PlusConstant.isRecord) {
                        disDevice(getString(R.string.dis_device_record_info));
                    } else if (PlusConstant.isSync) {
                        disDevice(getString(R.string.dis_device_sync_info));
                    } else {
                        EventBus.getDefault().post(new Event.SendBtMsg(0));
                        SharedPreferencesUtils.setBleMac("");
                    }
                } else {
                    Tool.showToast(SettingActivity.this, getString(R.string.tv_not_connected));
                }
                break;
            case R.id.layout_switch:// 开关
                if (!PlusConstant.isConnection) return;
                // Asks for the opposite of the current state, e.g. isSwitch true gives sItem 0 and
                // sends APP&LED with "0". The images change only when the LED reply arrives.
                sItem = isSwitch ? 0 : 1;
                sendBtMsg("APP&LED", String.valueOf(sItem));
                break;
            case R.id.layout_record_quality:// 录音质量
                // Quality cannot be changed while a recording is running or paused; this check
                // runs before the connection check, so the toast shows even when disconnected.
                if (PlusConstant.isRecord || PlusConstant.isPause) {
                    Tool.showToast(this, getString(R.string.record_no_operate));
                    return;
                }
                if (!PlusConstant.isConnection) return;
                sheetDialog.show(
                        getString(R.string.dialog_set_record_quality),
                        new String[]{
                                qTypeArray[0],
                                qTypeArray[1],
                                qTypeArray[2],
                        },
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onSheetItemClick(int which) {
                                switch (which) {
                                    case 1:// 低
                                        sendBtMsg("APP&LOW", "");
                                        break;
                                    case 2:// 中
                                        sendBtMsg("APP&MID", "");
                                        break;
                                    case 3:// 高
                                        sendBtMsg("APP&HIGH", "");
                                        break;
                                }
                            }
                        });
                break;
            case R.id.layout_about:// 关于我们
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.layout_app_update:// 应用更新
                Beta.checkUpgrade();
                break;
            case R.id.img_back:// 返回
                finish();
                break;
            case R.id.layout_app_guide:// 应用引导页
                startActivity(new Intent(this, SettingGuideActivity.class));
                break;
            case R.id.layout_record_type:// 录音模式
                if (!PlusConstant.isConnection) return;
                if (PlusConstant.isRecord || PlusConstant.isPause) {
                    Tool.showToast(this, getString(R.string.record_no_operate));
                    return;
                }
                // The rows are shown in a different order from the array: row 1 is rTypeArray[3]
                // (MEET), row 2 is [0] (VIEW), row 3 is [2] (DIA) and row 4 is [4] (TEAC). The
                // reply branches map back to those same indices, and rTypeArray[1] (NOS) is not
                // offered here.
                sheetDialog.show(
                        getString(R.string.dialog_set_record_scenario),
                        new String[]{
                                rTypeArray[3],
                                rTypeArray[0],
                                rTypeArray[2],
                                rTypeArray[4],
                        },
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onSheetItemClick(int which) {
                                switch (which) {
                                    case 1:// meet
                                        sendBtMsg("APP&MEET", "");
                                        break;
                                    case 2:// view
                                        sendBtMsg("APP&VIEW", "");
                                        break;
                                    case 3:// dia
                                        sendBtMsg("APP&DIA", "");
                                        break;
                                    case 4:// teac
                                        sendBtMsg("APP&TEAC", "");
                                        break;
                                }
                            }
                        });

                break;
            case R.id.layout_time:// 时间同步
                // There is no connection check in this branch; sendBtMsg skips the send when
                // disconnected.
                sendBtMsg("APP&T", Tool.getSyncTimeMillis());
                break;
            case R.id.layout_back_light:// 背光设置
                if (!PlusConstant.isConnection) return;
                // The rows are ordered 15, 30 and 60 minutes, then always-on, which is
                // lTypeArray[0]. Each choice stores its array index in lItem so the LIGHT reply
                // can show it, e.g. row 2 sets lItem 2 and sends "30".
                sheetDialog.show(
                        getString(R.string.dialog_set_backlight),
                        new String[]{lTypeArray[1], lTypeArray[2], lTypeArray[3],
                                lTypeArray[0]},
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onSheetItemClick(int which) {
                                switch (which) {
                                    case 1:// 15min
                                        lItem = 1;
                                        sendBtMsg("APP&LIGHT", "15");
                                        break;
                                    case 2:// 30min
                                        lItem = 2;
                                        sendBtMsg("APP&LIGHT", "30");
                                        break;
                                    case 3:// 60min
                                        lItem = 3;
                                        sendBtMsg("APP&LIGHT", "60");
                                        break;
                                    case 4:// always on
                                        lItem = 0;
                                        sendBtMsg("APP&LIGHT", "0");
                                        break;
                                }
                            }
                        });
                break;
        }
    }

    /**
     * Shows a confirmation. On confirm it sends a stop command for an active recording, pause or
     * speech, or a shutdown command during sync, then posts what=2 after 500 ms so mHandler clears
     * the bound MAC and posts the disconnect event. The stop or shutdown command also arms the
     * 3-second timeout, which the STO or SHUT reply cancels.
     */
    private void disDevice(String strInfo) {
        messageShowDialog.showDialog(strInfo,
                new MessageShowDialog.ClickCallBack() {
                    @Override
                    public void doSure() {
                        // 断开连接
                        if (PlusConstant.isRecord || PlusConstant.isPause || PlusConstant.isSpeech) {
                            sendBtMsg("APP&STO", "");
                        } else if (PlusConstant.isSync) {
                            sendBtMsg("APP&SHUT", "");
                        }
                        mHandler.sendEmptyMessageDelayed(2, 500);

                    }

                    @Override
                    public void doCancel() {

                    }
                });
    }

    /**
     * Runs on the main thread because it touches views and dialogs. Only type 1 events are parsed;
     * other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void recordStatus(Event.EventSendMsg msgEvent) {
        if (msgEvent.type == 1) {
            // Without an "&", split would give a single element and msg[1] would throw, so such
            // messages are logged and dropped.
            if (!msgEvent.msg.contains("&")) {
                Logger.error(TAG, "updateBtStatus: 错误指令" + msgEvent.msg);
                return;
            }
            String[] msg = msgEvent.msg.split("&");

            switch (msg[1]) {
                case "SET":// 返回设置数据
                    // Expects seven fields: switch, backlight, record type, play type and quality
                    // in fields 2 to 6. For example "x&SET&1&2&3&0&1" turns the switch on and
                    // shows lTypeArray[2], rTypeArray[3], pTypeArray[0] and qTypeArray[1]. Only
                    // the switch state is saved to preferences here.
                    if (msg.length == 7) {
                        // Removes the what=1 message; the other branches remove what=0.
                        mHandler.removeMessages(1);
                        loadingDialog.dismiss();
                        switchTurn(Integer.valueOf(msg[2]) == 0 ? false : true);
                        recordQuality.setText(qTypeArray[Integer.valueOf(msg[6])]);
                        recordType.setText(rTypeArray[Integer.valueOf(msg[4])]);
                        lightTime.setText(lTypeArray[Integer.valueOf(msg[3])]);
                        playType.setText(pTypeArray[Integer.valueOf(msg[5])]);
                    }
                    break;
                case "STO":// 停止
                case "SHUT":// 停止
                    loadingDialog.dismissDialog();
                    mHandler.removeMessages(0);
                    break;
                case "LED":// led灯
                    mHandler.removeMessages(0);
                    loadingDialog.dismiss();
                    // Applies the state that was requested in layout_switch, since the reply does
                    // not carry it.
                    switchTurn(sItem == 0 ? false : true);
                    Tool.showToast(this, getString(R.string.setting_success));
                    break;
                case "LIGHT":// 灯光time
                    // Uses lItem from the backlight sheet, so the label shows the row chosen last
                    // before this reply.
                    setRecordSetting(lightTime, lTypeArray, lItem);
                    break;
                case "T":
                    // Only an "OK" third field is treated as success; any other value leaves the
                    // timeout running, so send_error appears after 3 s.
                    if (msg[2].equals("OK")) {
                        mHandler.removeMessages(0);
                        loadingDialog.dismiss();
                        Tool.showToast(this, getString(R.string.setting_success));
                    }
                    break;
                case "SPA":// 已用空间/总空间
                    // Expects used and total space in fields 2 and 3, e.g. "x&SPA&120&4096"
                    // displays "120M/4096M".
                    if (msg.length == 4) {
                        int u = Integer.parseInt(msg[2]);
                        int p = Integer.parseInt(msg[3]);
                        deviceSize.setText(u + "M/" + p + "M");
                    }
                    break;
                case "LOW":// 低
                    setRecordSetting(recordQuality, qTypeArray, 0);
                    break;
                case "MID":// 中
                    setRecordSetting(recordQuality, qTypeArray, 1);

                    break;
                case "HIGH":// 高
                    setRecordSetting(recordQuality, qTypeArray, 2);

                    break;
                case "VIEW":// view
                    setRecordSetting(recordType, rTypeArray, 0);

                    break;
                case "NOS":// nos
                    setRecordSetting(recordType, rTypeArray, 1);

                    break;
                case "DIA":// dia
                    setRecordSetting(recordType, rTypeArray, 2);

                    break;
                case "MEET":// meet
                    setRecordSetting(recordType, rTypeArray, 3);

                    break;
                case "TEAC":// teac
                    setRecordSetting(recordType, rTypeArray, 4);

                    break;
                case "DIR":// 正序
                    setRecordSetting(playType, pTypeArray, 1);

                    break;
                case "SHUF":// 随机
                    setRecordSetting(playType, pTypeArray, 0);

                    break;
                case "LOOP":// 循环
                    setRecordSetting(playType, pTypeArray, 2);

                    break;
                case "SING":// 单曲
                    setRecordSetting(playType, pTypeArray, 3);

                    break;
            }
        }

    }

    /**
     * Chooses which preference to write by comparing the TextView reference, and falls back to the
     * play type for any other view. It then cancels the send timeout, dismisses the loading dialog
     * and shows arr[index], so index must be valid for arr.
     */
    private void setRecordSetting(TextView obj, String[] arr, int index) {
        if (obj == recordQuality) {// 质量
            SharedPreferencesUtils.saveRecordQuality(index);
        } else if (obj == recordType) {// 模式
            Log.e(TAG, "setRecordSetting: 录音模式 " + index);
            SharedPreferencesUtils.saveRecordType(index);
        } else if (obj == lightTime) {// 背光
            Log.e(TAG, "setRecordSetting: 背光 " + index);
            SharedPreferencesUtils.saveMinuteItem(index);
        } else {// 播放
            Log.e(TAG, "setRecordSetting: 播放模式 " + index);
            SharedPreferencesUtils.savePlayType(index);
        }
        Tool.showToast(this, getString(R.string.setting_success));
        mHandler.removeMessages(0);
        loadingDialog.dismiss();
        obj.setText(arr[index]);
    }

    /**
     * what=0 is the 3-second command timeout from sendBtMsg, what=1 is removed by the SET reply,
     * and what=2 is the delayed disconnect step posted by disDevice.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:// 发送指令超时
                    loadingDialog.dismiss();
                    Tool.showToast(SettingActivity.this, getString(R.string.send_error));
                    break;
                case 1:// 获取设置超时
                    loadingDialog.dismiss();
                    Tool.showToast(SettingActivity.this, getString(com.chad.library.R.string.loading));
                    break;
                case 2:// 断开连接，删除绑定的mac
                    loadingDialog.dismiss();
                    // The MAC is cleared and the disconnect event is posted only if the connection
                    // still exists 500 ms after the user confirmed.
                    if (PlusConstant.isConnection) {
                        SharedPreferencesUtils.setBleMac("");
                        EventBus.getDefault().post(new Event.SendBtMsg(0));
                    }
                    break;
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending messages are removed so that their handlers do not touch dialogs of a destroyed
        // activity. A disconnect scheduled by disDevice is dropped if the screen closes within 500
        // ms.
        mHandler.removeMessages(2);
        mHandler.removeMessages(0);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (messageShowDialog != null && messageShowDialog.isShow()) {
            messageShowDialog.dismiss();
        }
        if (sheetDialog != null) {
            sheetDialog.dismiss();
        }
        // After this, replies no longer reach recordStatus, so updates that arrive after the
        // screen closes are not applied to its views.
        EventBus.getDefault().unregister(this);
    }

}
