/*
 * Shows and changes a recorder's settings by sending hex command strings as Event.SendBtSppMsg
 * events and reading the replies, which arrive as Event.EventSendMsg on the main thread in
 * updateBtStatus. When Constant.isConnected is true on creation, initDate queues four repeating
 * queries on mHandler, and each query stops once its reply is handled. Every change made from a
 * bottom sheet sets a 1-based choice field (rType, lType or pType), sends a command and, through
 * showLog, arms a 2-second error timeout; the reply handler then persists and displays that
 * choice. State is shared through the static Constant flags, SyncFragment.playStatus and
 * SharedPreferencesUtils, and the EventBus registration made in onCreate is undone in onDestroy.
 */
package com.caltadex.philips.vtr5102.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
import com.caltadex.philips.vtr5102.tool.Constant;
import com.caltadex.philips.vtr5102.tool.Logger;
import com.caltadex.philips.vtr5102.tool.SharedPreferencesUtils;
import com.caltadex.philips.vtr5102.tool.Tool;
import com.caltadex.philips.vtr5102.ui.fragment.SyncFragment;
import com.caltadex.philips.vtr5102.view.ActionSheetDialog;
import com.caltadex.philips.vtr5102.view.LoadingDialog;
import com.caltadex.philips.vtr5102.view.MessageShowDialog;
import com.caltadex.philips.vtr5102.view.SheetDialog;
import com.caltadex.philips.vtr5102plus.ui.SettingGuideActivity;
import com.tencent.bugly.beta.Beta;

import me.leefeng.promptlibrary.PromptDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Relies on the static Constant.isConnected flag before sending anything, so rows that change
 * device settings do nothing while it is false.
 */
public class SettingActivity extends BaseActivity {

    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.layout_back_light)
    RelativeLayout layoutBackLight;
    @BindView(R.id.light_time)
    TextView lightTime;
    @BindView(R.id.layout_light)
    RelativeLayout layoutLight;
    @BindView(R.id.record_type)
    TextView recordType;
    @BindView(R.id.layout_record_type)
    RelativeLayout layoutRecordType;
    @BindView(R.id.play_type)
    TextView playType;
    @BindView(R.id.layout_play)
    RelativeLayout layoutPlay;
    @BindView(R.id.versionName)
    TextView versionName;
    @BindView(R.id.layout_about)
    RelativeLayout layoutAbout;
    @BindView(R.id.layout_app_guide)
    RelativeLayout layoutAppGuide;
    @BindView(R.id.img_off)
    ImageView imgOff;
    @BindView(R.id.img_on)
    ImageView imgOn;
    @BindView(R.id.layout_switch)
    LinearLayout layoutSwitch;
    @BindView(R.id.layout_app_update)
    RelativeLayout layoutAppUpdate;
    @BindView(R.id.layout_time)
    RelativeLayout layoutTime;
    @BindView(R.id.dis_devices)
    Button disDevices;
    @BindView(R.id.device_size)
    TextView deviceSize;

    /**
     * Created in onCreate and consulted only by onBackPressed.
     */
    private PromptDialog promptDialog;

    final String TAG = "SettingActivity";
    /**
     * Mirrors the on/off image state; flipped only by switchTurnOn and switchTurnOff, never
     * directly by a tap.
     */
    private boolean isSwitch = false;
    /**
     * Shared by every send and query; any path that dismisses it early must also remove message 5,
     * or the timeout toast still appears.
     */
    private LoadingDialog loadingDialog;
    private MessageShowDialog messageShowDialog;
    private SheetDialog mSheetDialog;

    /**
     * Label arrays loaded in initDate; the sheets and reply handlers index them with choice minus
     * one, so each must hold at least as many items as its sheet shows (4, 5 and 4).
     */
    private String[] rTypeArray, lTypeArray, pTypeArray;
    /**
     * 1-based positions that match the sheet item numbers; for example rType 3 shows rTypeArray[2]
     * and is stored as 2.
     */
    private int rType = 1, lType = 1, pType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Views must be bound before initDate runs, because initDate writes to them straight away.
        ButterKnife.bind(this);
        // Registered before initDate queues its queries, so that the replies reach updateBtStatus.
        EventBus.getDefault().register(this);
        mSheetDialog = new SheetDialog(SettingActivity.this);
        loadingDialog = new LoadingDialog(this);
        messageShowDialog = new MessageShowDialog(this);
        promptDialog = new PromptDialog(this);
        initDate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stays true until onDestroy clears it, so it also stays true while AboutActivity or the
        // guide is on top.
        Constant.isSetting = true;
    }

    /**
     * The queries are spaced 300 ms apart (0, 300, 600 and 900 ms), and message 4 at 4000 ms ends
     * all polling and removes the loading dialog even if some replies never come.
     */
    private void initDate() {
        versionName.setText(getVersionCode(this));
        if (Constant.isConnected) {
            loadingDialog.showLoading(getString(R.string.loading_init));
            mHandler.sendEmptyMessage(0);
            mHandler.sendEmptyMessageDelayed(1, 300);
            mHandler.sendEmptyMessageDelayed(2, 600);
            mHandler.sendEmptyMessageDelayed(3, 900);
            mHandler.sendEmptyMessageDelayed(4, 4000);
        }

        // Stored indexes are 0-based and the fields are 1-based; for example getRecordType()
        // returning 2 sets rType to 3 and shows rTypeArray[2]. A stored index past the array end
        // throws here.
        rTypeArray = getResources().getStringArray(R.array.record_type);
        int mRecordType = SharedPreferencesUtils.getRecordType();
        rType = mRecordType + 1;
        recordType.setText(rTypeArray[mRecordType]);

        lTypeArray = getResources().getStringArray(R.array.light_type);
        int mLightType = SharedPreferencesUtils.getMinuteItem();
        lType = mLightType + 1;
        lightTime.setText(lTypeArray[mLightType]);

        pTypeArray = getResources().getStringArray(R.array.play_type);
        int mPlayType = SharedPreferencesUtils.getPlayType();
        pType = mPlayType + 1;
        playType.setText(pTypeArray[mPlayType]);

        // Both branches also write the value back to preferences, so this only redraws the switch
        // from the saved state.
        if (SharedPreferencesUtils.getShutdown()) {
            switchTurnOn();
        } else {
            switchTurnOff();
        }
    }

    /**
     * Each row that talks to the device checks Constant.isConnected itself, and a tap while
     * disconnected is ignored without feedback.
     */
    @OnClick({R.id.img_back, R.id.layout_back_light, R.id.layout_record_type, R.id.layout_play
            , R.id.layout_about, R.id.layout_app_guide, R.id.layout_switch, R.id.layout_app_update, R.id.layout_time,
            R.id.dis_devices})
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.layout_back_light:
                if (Constant.isConnected) {
                    // The sheet numbers its items from 1, so which is 1 to 4 for the four labels
                    // in order, and lType is set before sending so that the "04" reply can save
                    // it.
                    mSheetDialog.show(getString(R.string.dialog_set_backlight),
                            new String[]{lTypeArray[0], lTypeArray[1], lTypeArray[2], lTypeArray[3]}
                            , new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onSheetItemClick(int which) {
                                    switch (which) {
                                        case 1:
                                            lType = 1;
                                            sendBtMsg("AE 10 04 0F 00 1B 00 BF");
                                            // After each send, shows the sending dialog and starts
                                            // the 2-second failure timeout.
                                            showLog();
                                            break;
                                        case 2:
                                            lType = 2;
                                            sendBtMsg("AE 10 04 1E 00 0A 00 BF");
                                            showLog();
                                            break;
                                        case 3:
                                            lType = 3;
                                            sendBtMsg("AE 10 04 3C 00 28 00 BF");
                                            showLog();
                                            break;
                                        case 4:
                                            lType = 4;
                                            sendBtMsg("AE 10 04 00 00 14 00 BF");
                                            showLog();
                                            break;
                                    }
                                }
                            });
                }
                break;
            case R.id.layout_record_type:
                if (Constant.isConnected) {
                    // Five choices. The fourth token of each command ("03", "04", "02", "00", "01"
                    // in item order) is the same token that the "05" query reply maps back to
                    // rType 1 to 5.
                    mSheetDialog.show(getString(R.string.dialog_set_record_quality),
                            new String[]{rTypeArray[0], rTypeArray[1], rTypeArray[2], rTypeArray[3], rTypeArray[4]}
                            , new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onSheetItemClick(int which) {
                                    switch (which) {
                                        case 1:
                                            rType = 1;
                                            sendBtMsg("AE 08 05 03 00 0E 00 BF");
                                            showLog();
                                            break;
                                        case 2:
                                            rType = 2;
                                            sendBtMsg("AE 08 05 04 00 09 00 BF");
                                            showLog();
                                            break;
                                        case 3:
                                            rType = 3;
                                            sendBtMsg("AE 08 05 02 00 0F 00 BF");
                                            showLog();
                                            break;
                                        case 4:
                                            rType = 4;
                                            sendBtMsg("AE 08 05 00 00 0D 00 BF");
                                            showLog();
                                            break;
                                        case 5:
                                            rType = 5;
                                            sendBtMsg("AE 08 05 01 00 0C 00 BF");
                                            showLog();
                                            break;
                                    }
                                }
                            });
                }
                break;
            case R.id.layout_play:
                if (Constant.isConnected) {
                    // Item n sends a command whose fourth token is n minus one in hex, which is
                    // the same mapping the "0A" query reply decodes.
                    mSheetDialog.show(getString(R.string.play_type),
                            new String[]{pTypeArray[0], pTypeArray[1], pTypeArray[2], pTypeArray[3]
                            }, new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onSheetItemClick(int which) {
                                    switch (which) {
                                        case 1:
                                            pType = 1;
                                            sendBtMsg("AE 08 0A 00 00 02 00 BF");
                                            showLog();
                                            break;
                                        case 2:
                                            pType = 2;
                                            sendBtMsg("AE 08 0A 01 00 03 00 BF");
                                            showLog();
                                            break;
                                        case 3:
                                            pType = 3;
                                            sendBtMsg("AE 08 0A 02 00 00 00 BF");
                                            showLog();
                                            break;
                                        case 4:
                                            pType = 4;
                                            sendBtMsg("AE 08 0A 03 00 01 00 BF");
                                            showLog();
                                            break;
                                    }
                                }
                            });
                }

                break;
            case R.id.layout_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.layout_app_guide:
                startActivity(new Intent(this, SettingGuideActivity.class));
                break;
            case R.id.layout_switch:
                if (Constant.isConnected) {
                    // The command chosen depends on the current isSwitch. The image flips only
                    // when the "21 06" reply reports "31", and not when the tap happens.
                    if (isSwitch) {
                        sendBtMsg("AE 10 06 02 00 14 00 BF");
                        showLog();
                    } else {
                        sendBtMsg("AE 10 06 01 00 17 00 BF");
                        showLog();
                    }
                }
                break;
            case R.id.layout_app_update:
                // Hands the upgrade check to the Bugly Beta module; this screen neither shows nor
                // tracks its result.
                Beta.checkUpgrade();
                break;
            case R.id.layout_time:
                if (Constant.isConnected) {
                    // The command text is built by Tool.syncRecordTime, and its reply is handled
                    // only by the generic "20" status branch.
                    sendBtMsg(Tool.syncRecordTime());
                    showLog();
                }
                break;
            case R.id.dis_devices:
                // Cancels the pending queries and the message-4 cleanup so that none of them runs
                // after a disconnect. A pending message 5 timeout is left in place.
                mHandler.removeMessages(0);
                mHandler.removeMessages(1);
                mHandler.removeMessages(2);
                mHandler.removeMessages(3);
                mHandler.removeMessages(4);
                if (Constant.isConnected) {
                    // While recording, the user is asked to confirm first. Otherwise the
                    // disconnect command is sent at once and the saved address is cleared, with no
                    // loading dialog or timeout.
                    if (Constant.isRecord) {
                        disDevice(getString(R.string.dis_device_record_info));
                    } else {
                        sendBtMsg("AE 10 08 00 00 18 00 BF");
                        SharedPreferencesUtils.setSppMac("");
                    }
                }
                break;
        }
    }

    /**
     * Shows a confirm dialog. Cancel does nothing, and confirm sends a stop request chosen from
     * the recording and playback flags as they are when the user taps, not when the dialog opened.
     */
    private void disDevice(String content) {
        messageShowDialog.showDialog(content, new MessageShowDialog.ClickCallBack() {
            @Override
            public void doSure() {
                if (Constant.isRecord) {
                    // Sends a broadcast with the "com.caltadex.philips.vtr5102.STOP" action when
                    // Constant.isSpeech is set, and sends a device command otherwise.
                    if (Constant.isSpeech) {
                        sendBroadcast(new Intent("com.caltadex.philips.vtr5102.STOP"));
                    } else {
                        sendBtMsg("AE 08 02 00 00 0A 00 BF");
                    }
                } else {
                    // A command is sent only when playStatus is non-zero; when it is zero,
                    // confirming sends nothing.
                    if (SyncFragment.playStatus != 0) {
                        sendBtMsg("AE 13 02 00 00 11 00 BF");
                    }
                }
            }

            @Override
            public void doCancel() {
            }
        });
    }

    /**
     * Arms message 5 for 2000 ms. Every reply path that completes a setting removes message 5, so
     * the error toast shows only when no answer arrives in time.
     */
    private void showLog() {
        loadingDialog.showLoading(getString(R.string.loading_send));
        mHandler.sendEmptyMessageDelayed(5, 2000);
    }

    /**
     * Handles only events of type 1. The message is split on single spaces into hex tokens: token
     * 1 picks the reply family ("21" or "20"), token 2 picks the setting, and token 3 carries
     * either a status ("31" or "32") or a value.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateBtStatus(Event.EventSendMsg event) {
        int type = event.type;
        switch (type) {
            case 1:
                String[] file = event.msg.split(" ");
                // The length check makes sure token 3 exists before it is read. Token 1 is
                // compared first, so the message needs at least two tokens.
                if (file[1].equals("21") && file.length > 5) {
                    // On "31" a success toast shows and processing continues into the per-setting
                    // switch. On "32" the dialog and timeout are cleared and the method returns
                    // before the switch.
                    if (file[3].equals("31")) {
                        Tool.showToast(this, getString(R.string.setting_success));
                    } else if (file[3].equals("32")) {
                        loadingDialog.dismiss();
                        mHandler.removeMessages(5);
                        Tool.showToast(this, getString(R.string.setting_error));
                        return;
                    }
                    switch (file[2]) {
                        case "03":
                            mHandler.removeMessages(2);
                            // Token 3 is read as hex: "0F" gives 15 and lType 1, "1E" gives 30 and
                            // lType 2, "3C" gives 60 and lType 3, and any other value, such as
                            // "00", gives lType 4.
                            int record = Integer.valueOf(file[3], 16);
                            if (record == 15) {
                                lType = 1;
                            } else if (record == 30) {
                                lType = 2;
                            } else if (record == 60) {
                                lType = 3;
                            } else {
                                lType = 4;
                            }

                            // Both the saved index and the label use lType minus one; for example
                            // lType 2 saves 1 and shows lTypeArray[1].
                            SharedPreferencesUtils.saveMinuteItem(lType - 1);
                            lightTime.setText(lTypeArray[lType - 1]);
                            break;
                        case "06":
                            // A confirmed toggle flips the image from whatever isSwitch currently
                            // holds. The handler does not read the new state from the reply.
                            if (file[3].equals("31")) {
                                if (isSwitch) {
                                    switchTurnOff();
                                } else {
                                    switchTurnOn();
                                }
                                loadingDialog.dismiss();
                                mHandler.removeMessages(5);
                            } else if (file[3].equals("32")) {
                                loadingDialog.dismiss();
                                mHandler.removeMessages(5);
                            }
                            break;
                        // This reply carries only a status, so the lType chosen in the sheet is
                        // what gets saved and shown on "31".
                        case "04":
                            mHandler.removeMessages(5);
                            if (file[3].equals("31")) {
                                loadingDialog.dismiss();
                                lightTime.setText(lTypeArray[lType - 1]);
                                SharedPreferencesUtils.saveMinuteItem(lType - 1);
                            } else if (file[3].equals("32")) {
                                loadingDialog.dismiss();
                            }
                            break;
                        case "05":
                            // This reply to the record query stops the repeating message 0.
                            mHandler.removeMessages(0);
                            // Token 3 maps to rType as "03"→1, "04"→2, "02"→3, "00"→4 and "01"→5.
                            // Any other token leaves rType as it was, and that old value is then
                            // saved again; for example "02" saves 2 and shows rTypeArray[2].
                            if (file[3].equals("00")) {
                                rType = 4;
                            } else if (file[3].equals("01")) {
                                rType = 5;
                            } else if (file[3].equals("02")) {
                                rType = 3;
                            } else if (file[3].equals("03")) {
                                rType = 1;
                            } else if (file[3].equals("04")) {
                                rType = 2;
                            }
                            SharedPreferencesUtils.saveRecordType(rType - 1);
                            recordType.setText(rTypeArray[rType - 1]);
                            break;
                        case "0A":
                            // This reply to the play query stops message 1 and maps "00" to "03"
                            // onto pType 1 to 4. An unknown token keeps the previous pType.
                            mHandler.removeMessages(1);
                            if (file[3].equals("00")) {
                                pType = 1;
                            } else if (file[3].equals("01")) {
                                pType = 2;
                            } else if (file[3].equals("02")) {
                                pType = 3;
                            } else if (file[3].equals("03")) {
                                pType = 4;
                            }
                            loadingDialog.dismiss();
                            SharedPreferencesUtils.savePlayType(pType - 1);
                            playType.setText(pTypeArray[pType - 1]);
                            break;
                    }
                } else if (file[1].equals("20") && file.length > 3) {
                    if (file[3].equals("31")) {
                        if (file[2].equals("06") || file[2].equals("02")) {
                            Log.e(TAG, "updateBtStatus: 不提示");
                        } else {
                            loadingDialog.dismiss();
                            mHandler.removeMessages(5);
                            Tool.showToast(this, getString(R.string.setting_success));
                        }
                    } else if (file[3].equals("32")) {
                        loadingDialog.dismiss();
                        mHandler.removeMessages(5);
                        Tool.showToast(this, getString(R.string.setting_error));
                        return;
                    }
                    // The "0A" and "05" replies carry only a status, so the pType or rType set by
                    // the sheet tap is what gets persisted.
                    switch (file[2]) {
                        case "0A":
                            if (file[3].equals("31")) {
                                mHandler.removeMessages(5);
                                loadingDialog.dismiss();
                                SharedPreferencesUtils.savePlayType(pType - 1);
                                playType.setText(pTypeArray[pType - 1]);
                            } else if (file[3].equals("32")) {
                                mHandler.removeMessages(5);
                                loadingDialog.dismiss();
                                Tool.showToast(this, getString(R.string.setting_error));
                            }
                            break;
                        case "05":
                            // Removes the timeout before checking the status, so even an
                            // unrecognised status cancels the error toast.
                            mHandler.removeMessages(5);
                            if (file[3].equals("31")) {
                                loadingDialog.dismiss();
                                SharedPreferencesUtils.saveRecordType(rType - 1);
                                recordType.setText(rTypeArray[rType - 1]);
                            } else if (file[3].equals("32")) {
                                loadingDialog.dismiss();
                                Tool.showToast(this, getString(R.string.setting_error));
                            }
                            break;
                        case "06":
                            if (file[3].equals("31")) {
                                // A successful "06" reply ends all polling at once, including the
                                // message-4 cleanup, since it makes the 4000 ms fallback
                                // unnecessary.
                                mHandler.removeMessages(0);
                                mHandler.removeMessages(1);
                                mHandler.removeMessages(2);
                                mHandler.removeMessages(3);
                                mHandler.removeMessages(4);
                                loadingDialog.dismiss();
                                // Tokens 4 to 13 are read only when the reply has at least 15
                                // tokens; shorter replies leave the size text unchanged.
                                if (file.length > 14) {
                                    // Bytes 4-8 and 9-13 hold the two storage sizes; leading zeros are dropped
                                    String w3 = getHexStr(file[4]) + getHexStr(file[5]) + getHexStr(file[6]) + getHexStr(file[7]) + getHexStr(file[8]);
                                    StringBuilder wStr3 = new StringBuilder();
                                    boolean w3Finish = false;
                                    // Copies from the first non-zero digit onward, so zeros inside
                                    // or after the number are kept; the last digit always stays.
                                    for (int i = 0; i < w3.length(); i++) {
                                        if (w3.charAt(i) != '0' || w3Finish || i == w3.length() - 1) {
                                            wStr3.append(w3.charAt(i));
                                            w3Finish = true;
                                        }
                                    }
                                    // Continuing the example above, "001210" becomes "1210", while
                                    // "00 00 00 00 00" gives "00000" and keeps its last digit, so
                                    // it becomes "0".
                                    String w33 = wStr3.toString();
                                    String s3 = getHexStr(file[9]) + getHexStr(file[10]) + getHexStr(file[11]) + getHexStr(file[12]) + getHexStr(file[13]);
                                    StringBuilder wStr4 = new StringBuilder();
                                    boolean sFinish = false;
                                    for (int i = 0; i < s3.length(); i++) {
                                        if (s3.charAt(i) != '0' || sFinish || i == s3.length() - 1) {
                                            wStr4.append(s3.charAt(i));
                                            sFinish = true;
                                        }
                                    }
                                    String w44 = wStr4.toString();
                                    // With the two trimmed values "1210" and "64", the label reads
                                    // "1210M / 64M".
                                    String deviceS = w33 + "M / " + w44 + "M";
                                    deviceSize.setText(deviceS);
                                }
                            } else if (file[3].equals("32")) {
                                mHandler.removeMessages(4);
                                loadingDialog.dismiss();
                                Tool.showToast(this, getString(R.string.setting_error));
                            }
                            break;
                    }
                }
        }
    }

    /**
     * Parses one token as base 16 and returns its decimal text, so "3C" gives "60" and "00" gives
     * "0". A token that is not hex throws NumberFormatException.
     */
    private String getHexStr(String w) {
        int i = Integer.valueOf(w, 16);
        return String.valueOf(i);
    }

    /**
     * Public, and used both by the UI and by the polling handler. The event is posted only while
     * Constant.isConnected is true, so queued queries go silent after a disconnect.
     */
    public void sendBtMsg(String content) {
        Tool.HexCommandtoByte(content);
        if (Constant.isConnected) {
            Logger.error(TAG, "sendBtMsg: " + content);
            Event.sendMsg(new Event.SendBtSppMsg(3, content));
        }
    }

    // Messages 0-3 repeat their device query every second until a reply removes them
    private Handler mHandler = new Handler() {
        // Built with no explicit Looper while the activity is being constructed, so it runs on
        // that thread's looper (the main thread) and can touch views and dialogs.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    sendBtMsg("AE 08 05 05 00 08 00 BF");
                    // Removing any copy before re-posting keeps at most one pending message per
                    // query, so an extra trigger cannot start a second loop.
                    mHandler.removeMessages(0);
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                    break;
                case 1:
                    sendBtMsg("AE 08 0A 04 00 06 00 BF");
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessageDelayed(1, 1000);
                    break;
                case 2:
                    sendBtMsg("AE 10 03 00 00 13 00 BF");
                    mHandler.removeMessages(2);
                    mHandler.sendEmptyMessageDelayed(2, 1000);
                    break;
                case 3:
                    sendBtMsg("AE 08 06 00 00 0E 00 BF");
                    mHandler.removeMessages(3);
                    mHandler.sendEmptyMessageDelayed(3, 1000);
                    break;
                // A fallback that fires 4000 ms after initDate. It stops all four query loops
                // whether or not they were answered, but leaves any armed timeout.
                case 4:
                    mHandler.removeMessages(0);
                    mHandler.removeMessages(1);
                    mHandler.removeMessages(2);
                    mHandler.removeMessages(3);
                    loadingDialog.dismiss();
                    break;
                // Runs only if no reply removed it within 2000 ms of showLog.
                case 5:
                    Tool.showToast(SettingActivity.this, getString(R.string.setting_error));
                    loadingDialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Saves the state to preferences as well as redrawing, so the saved value always follows the
     * last confirmed toggle.
     */
    private void switchTurnOn() {
        isSwitch = true;
        SharedPreferencesUtils.saveShutdown(true);
        imgOn.setVisibility(View.VISIBLE);
        imgOff.setVisibility(View.GONE);
    }

    private void switchTurnOff() {
        isSwitch = false;
        SharedPreferencesUtils.saveShutdown(false);
        imgOn.setVisibility(View.GONE);
        imgOff.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the package's versionName (not its version code), which initDate puts in the about
     * row.
     */
    public String getVersionCode(Context ctx) {
        return getPackageInfo(ctx).versionName;
    }

    /**
     * Any exception is printed and null is returned, and getVersionCode then reads versionName
     * from that result.
     */
    private PackageInfo getPackageInfo(Context ctx) {
        PackageInfo pi = null;
        try {
            pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }

    @Override
    public void onBackPressed() {
        // The normal back handling runs only when promptDialog.onBackPressed() returns true.
        if (promptDialog.onBackPressed())
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Clears every handler message, including the 2-second timeout, so no toast or send runs
        // against a destroyed activity. It also unregisters from EventBus, matching the
        // registration in onCreate.
        super.onDestroy();
        Constant.isSetting = false;
        mHandler.removeMessages(0);
        mHandler.removeMessages(1);
        mHandler.removeMessages(2);
        mHandler.removeMessages(3);
        mHandler.removeMessages(4);
        mHandler.removeMessages(5);
        EventBus.getDefault().unregister(this);
    }
}
