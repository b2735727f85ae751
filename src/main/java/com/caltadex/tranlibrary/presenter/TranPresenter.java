/*
 * Drives translation and text-to-speech requests for an attached view. Translation text longer
 * than 200 characters is cut into chunks by NTool.getCutText and sent one at a time. Each success
 * removes the head of allList and appends its result to stringBuilder until the list is empty and
 * the joined text is delivered. Speech text longer than 1000 characters is split the same way into
 * ttsList, and each chunk's decoded audio is appended to one mp3 file before the next chunk is
 * requested. Because the lists and builder are fields, starting another long request replaces
 * them.
 */
package com.caltadex.tranlibrary.presenter;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.caltadex.tranlibrary.base.BasePresenter;
import com.caltadex.tranlibrary.contract.TranContract;
import com.caltadex.tranlibrary.model.TranModel;
import com.caltadex.tranlibrary.net.ApiException;
import com.caltadex.tranlibrary.net.CustomException;
import com.caltadex.tranlibrary.net.GoogleVoiceControl;
import com.caltadex.tranlibrary.net.RxScheduler;
import com.caltadex.tranlibrary.util.Base64;
import com.caltadex.tranlibrary.util.NTool;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class TranPresenter extends BasePresenter<TranContract.View> implements TranContract.Presenter {
    String TAG = TranPresenter.class.getSimpleName();
    /**
     * Root of external storage, read once at construction; speech audio is always written to
     * tts.mp3 under it.
     */
    private final String SD_PATH = Environment.getExternalStorageDirectory().toString();
    private TranContract.Model model;

    private List<String> allList = new ArrayList<>();
    private List<String> ttsList = new ArrayList<>();
    private StringBuilder stringBuilder = new StringBuilder();
    /**
     * Passed to NTool.getCutText as the chunk limit, and text at or below it goes out as a single
     * request.
     */
    private final int MAX_LENGTH = 200;

    public TranPresenter(TranContract.View view) {
        model = new TranModel();
        attachView(view);
    }

    /**
     * This overload carries an index through to the view's onSuccess; -1 is turned into 0, so -1
     * from this path means the languages matched and no request was made.
     */
    public void tranText(String type, int index, String from, String to, String msg) {
        if (!isViewAttached()) {
            Log.e(TAG, "tranText: 未绑定");
            return;
        }
        if (TextUtils.isEmpty(msg)) {
            Log.e(TAG, "tranText: 翻译内容为空");
            return;
        }
        // Identical source and target skip the network: the original text comes back with index -1
        // and the error flag true, followed by onComplete.
        if (from.equals(to)) {
            if (isViewAttached()) {
                mView.onSuccess(-1,true, msg);
                mView.onComplete();
            }
            return;
        }
        if(index==-1){
            index = 0;
        }
        tran(type,index, from, to, msg);
    }

    @Override
    public void tranText(String type, String from, String to, String msg) {
        if (!isViewAttached()) {
            Log.e(TAG, "tranText: 未绑定");
            return;
        }
        if (TextUtils.isEmpty(msg)) {
            Log.e(TAG, "tranText: 翻译内容为空");
            return;
        }
        if (from.equals(to)) {
            if (isViewAttached()) {
                mView.onSuccess(-1,true, msg);
                mView.onComplete();
            }
            return;
        }
        // Sends -1 as the index, so the view receives -1 with every result from this overload.
        tran(type,-1, from, to, msg);
    }

    @Override
    public void ttsTextStr(final String type, final String to, String msg) {
        final String path = SD_PATH + "/tts.mp3";
        File file = new File(path);
        if (file.exists()) {
            // The old audio must go first because long mode opens the file in append mode and
            // would otherwise extend the previous recording.
            file.delete();
        }
        // Above 1000 characters only the first chunk is requested here, and saveFile chains the
        // rest.
        if (msg.length() > 1000) {
            ttsList = NTool.getCutText(msg, 1000);
            tts(type,path, to, ttsList.get(0));
        } else {
            model.ttsTextStr(GoogleVoiceControl.googleTtsControl(type, to, msg))
                    .compose(RxScheduler.Obs_io_main())
                    .subscribe(new Observer<ResponseBody>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            if (isViewAttached()) mView.onSubscribe();
                        }

                        @Override
                        public void onNext(ResponseBody value) {
                            // Passing isLong false makes saveFile overwrite the file and report
                            // onTts at once.
                            saveFile(type,path, to, value, false);
                        }

                        @Override
                        public void onError(Throwable e) {
                            ApiException apiException = CustomException.handleException(e);
                            if (isViewAttached()) {
                                mView.onError(apiException);
                            }
                        }

                        @Override
                        public void onComplete() {
                            if (isViewAttached()) {
                                mView.onComplete();
                            }
                        }
                    });
        }
    }

    /**
     * Short text uses a MyObserver with isLong false, so that observer calls the view's onComplete
     * itself.
     */
    private void tran(final String type,final int index, final String from, final String to, final String msg) {
        if (TextUtils.isEmpty(msg)) {
            Log.e(TAG, "tran: 翻译内容为空");
            return;
        }
        // Long text is split into chunks and translated one after another
        if (msg.length() > MAX_LENGTH) {
            // The builder is reset before the first chunk so that text from an earlier long
            // request is not carried over.
            allList = NTool.getCutText(msg, MAX_LENGTH);
            stringBuilder = new StringBuilder();
            tran2(type, index,from,to,allList.get(0));
        } else {
            model.tranTextStr(GoogleVoiceControl.googleTranslateControl(type, from, to, msg))
                    .compose(RxScheduler.Obs_io_main())
                    .subscribe(new MyObserver(false,mView, new MyObserver.ResponseImpl() {
                        @Override
                        public void onSuccess(String result) {
                            if (isViewAttached()) mView.onSuccess(index,false, result);
                        }

                        @Override
                        public void onTranError(ApiException e) {
                            if (isViewAttached()) {
                                // MyObserver reports 1001 when the text could not be extracted and
                                // the shared limit is not reached, and that code triggers a resend
                                // of the same text. The view still receives onError for the failed
                                // attempt. After six consecutive failures the code becomes 101 and
                                // the resends stop.
                                if(e.getCode()==1001){
                                    Log.e(TAG, "onError: 重新翻译");
                                    tran(type, index,from,to,msg);
                                }
                                mView.onError(e);
                            }
                        }
                    }));
        }
    }

    /**
     * Sends one chunk with isLong true, so MyObserver never calls onComplete; this method calls it
     * itself after the last chunk.
     */
    private void tran2(final String type,final int index, final String from, final String to, final String msg) {
        if (TextUtils.isEmpty(msg)) {
            Log.e(TAG, "tran2: 翻译内容为空");
            return;
        }
        model.tranTextStr(GoogleVoiceControl.googleTranslateControl(type, from, to, msg))
                .compose(RxScheduler.Obs_io_main())
                .subscribe(new MyObserver(true,mView, new MyObserver.ResponseImpl() {
                    @Override
                    public void onSuccess(String result) {
                        if (isViewAttached()) {
                            // The head of allList is the chunk just translated. For example, with
                            // three chunks, the first success leaves two and sends the second, and
                            // the third success empties the list and delivers the joined text.
                            if (allList.size() > 0) {
                                allList.remove(0);
                            }
                            stringBuilder.append(result);
                            if (allList.size() == 0) {
                                mView.onSuccess(index,false, stringBuilder.toString());
                                mView.onComplete();
                            } else {
                                tran2(type, index,from, to, allList.get(0));
                            }
                        }
                    }

                    @Override
                    public void onTranError(ApiException e) {
                        if (isViewAttached()) {
                            if(e.getCode()==1001){
                                Log.e(TAG, "onError: 重新翻译");
                                // The resend repeats this same chunk, and allList is untouched on
                                // error, so the chunk order is kept.
                                tran2(type, index,from,to,msg);
                            }
                            mView.onError(e);
                        }
                    }
                }));
    }

    /**
     * Requests one speech chunk and hands the body to saveFile in long mode, which appends it and
     * requests the next chunk.
     */
    private void tts(final String type,final String path, final String to, final String msg) {
        model.ttsTextStr(GoogleVoiceControl.googleTtsControl(type, to, msg))
                .compose(RxScheduler.Obs_io_main())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        if (isViewAttached()) mView.onSubscribe();
                    }

                    @Override
                    public void onNext(ResponseBody value) {
                        saveFile(type,path, to, value, true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ApiException apiException = CustomException.handleException(e);
                        if (isViewAttached()) {
                            mView.onError(apiException);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // saveFile runs in onNext before this, so ttsList is empty here only after
                        // the last chunk has been written.
                        if (isViewAttached() && ttsList.isEmpty()) {
                            mView.onComplete();
                        }
                    }
                });
    }

    // Writes the Base64 audio of the response to path; in long mode chunks are appended and the next one is requested
    private void saveFile(final String type,final String path, final String to, ResponseBody body, boolean isLong) {
        FileOutputStream fos = null;
        try {
            // The body is JSON in which Code 0 means success and Msg holds the Base64 audio.
            String str = body.string();
            JSONObject json = new JSONObject(str);
            if (json.optInt("Code") == 0) {
                String msg = json.optString("Msg");
                if (isViewAttached()) {
                    byte[] mp3SoundByte = Base64.decode(msg);
                    if (mp3SoundByte != null) {
                        // The append flag equals isLong, so short mode replaces the file and long
                        // mode writes each chunk after the previous ones.
                        fos = new FileOutputStream(path, isLong);
                        fos.write(mp3SoundByte);
                        if (isLong) {
                            if (ttsList.size() > 0) {
                                ttsList.remove(0);
                            }
                            // Once the last chunk is removed, onTts fires a single time with the
                            // path to the full file.
                            if (ttsList.size() == 0) {
                                mView.onTts(path);
                            } else {
                                tts(type,path, to, ttsList.get(0));
                            }
                        } else {
                            mView.onTts(path);
                        }
                    } else {
                        // A null decode result is reported with code 100, the same code used below
                        // for a nonzero Code.
                        ApiException apiException = new ApiException(100, "");
                        if (isViewAttached()) {
                            mView.onError(apiException);
                        }
                    }
                }
            } else {
                ApiException apiException = new ApiException(100, "");
                if (isViewAttached()) {
                    mView.onError(apiException);
                }
            }
        } catch (Throwable e) {
            // Read, parse and write failures are mapped through CustomException, and in long mode
            // the chain stops because the next chunk is requested only after a successful write.
            e.printStackTrace();
            ApiException apiException = CustomException.handleException(e);
            if (isViewAttached()) {
                mView.onError(apiException);
            }
        } finally {
            // The stream is closed on every path and stays null when no write was attempted.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
