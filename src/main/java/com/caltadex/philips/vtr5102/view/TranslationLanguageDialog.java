/*
 * Shows a cancellable list of language names and reports which row the user tapped. The
 * constructor builds the window and wires up the cancel button and the list. showDialog must then
 * be called to supply the callback, the names and the current position, which go into a fresh
 * adapter. Tapping a row passes its position to the callback and closes the dialog, while cancel
 * closes it without reporting anything.
 */
package com.caltadex.philips.vtr5102.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.caltadex.philips.vtr5102.R;
import com.caltadex.philips.vtr5102.adapter.LanguageListAdapter;
import com.caltadex.philips.vtr5102.tool.Constant;

public class TranslationLanguageDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Context mContext;
    private TranslationLanguageDialogCallBack mCallBack;
    private TextView cancel;
    private ListView listView;
    private LanguageListAdapter mLanguageListAdapter;

    public interface TranslationLanguageDialogCallBack {
        void chooseLanguage(int pos);
    }

    public TranslationLanguageDialog(Context context) {
        super(context, R.style.AlertDialogStyle);
        // This must run before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_translation_language);
        this.mContext = context;

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The size comes from the Constant values; for example, a weight of 1080 gives a width of
        // 864.
        params.width = (int) (Constant.weight * 0.8);
        params.height = (int) (Constant.height * 0.6);
        initView();
    }

    private void initView() {
        cancel = (TextView) findViewById(R.id.button_cancel);
        cancel.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.list_language);
        listView.setOnItemClickListener(this);
    }

    public void showDialog(TranslationLanguageDialogCallBack callBack,String[] listString,int pos){
        this.mCallBack = callBack;
        mLanguageListAdapter = new LanguageListAdapter(mContext,listString,pos);
        listView.setAdapter(mLanguageListAdapter);
        show();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.button_cancel) {
            dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
        // If no callback has been set, a tap is ignored and the dialog stays open.
        if (mCallBack != null) {
            mCallBack.chooseLanguage(pos);
            dismiss();
        }
    }
}
