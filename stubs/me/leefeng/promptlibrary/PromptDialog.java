// Stand-in for me.leefeng.promptlibrary.PromptDialog (not served by any registry here), written from
// this app's caller vtr5102 ui.SettingActivity: it is created over the activity and asked, on Back,
// whether the activity may close. The app shows no prompt through it.
package me.leefeng.promptlibrary;

import android.app.Activity;

public class PromptDialog {

    public PromptDialog(Activity activity) {
    }

    /**
     * True when Back is left to the activity: no prompt is showing over it (the app shows none
     * through this dialog), so this is always true.
     */
    public boolean onBackPressed() {
        return true;
    }
}
