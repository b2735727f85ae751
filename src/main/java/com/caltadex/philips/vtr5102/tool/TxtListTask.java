/*
 * Collects every .txt file under a given folder into TxtFileBean entries with name, modification
 * time, path, content and size, then sends the list to the caller's Handler. initData adds
 * top-level .txt files and those inside each subfolder. Its FileFilter, as a side effect during
 * listFiles, calls initData on deeper folders, so files at every depth land in the one shared
 * mTxtFileList. Each call that finds entries sorts the list newest first, and the outermost call
 * sorts last.
 */
package com.caltadex.philips.vtr5102.tool;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.caltadex.philips.vtr5102.bean.TxtFileBean;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TxtListTask extends AsyncTask<Void, Void, String> {
    private Handler mHandler;
    private int what;
    private String txtDir;
    private static final String TAG = "TxtListTask";
    /**
     * Shared by every recursive initData call; it is created once per task, and an AsyncTask runs
     * at most once.
     */
    List<TxtFileBean> mTxtFileList;
    public TxtListTask(Handler mHandler, String txtDir,int what) {
        this.mHandler = mHandler;
        this.what = what;
        this.txtDir = txtDir;
        mTxtFileList = new ArrayList<>();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... voids) {

        // listFiles returns null for a missing folder or a plain file, and then the handler gets
        // an empty list.
        initData(new File(txtDir));


        // Carries only what and obj, with no Bundle.
        Message message = new Message();

        message.obj = mTxtFileList;
        message.what = what;
        mHandler.sendMessage(message);

        return "";
    }

    private void initData(File file) {
        Log.e(TAG, "initData: 开始获取" + file.getPath() );
        File[] TxtFiles = file.listFiles();
        if(TxtFiles != null&&TxtFiles.length>0){
            for (File txtFile:TxtFiles) {
                if(txtFile.isDirectory()){
                    // The filter recurses into each deeper folder before returning false for it,
                    // so that folder's files are added before this subfolder's own .txt files.
                    File[] realFiles = txtFile.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File file) {
                            // Upper-casing the name lets both .txt and .TXT endings pass.
                            if (file.getName().toUpperCase().endsWith(".TXT")) {
                                return true;
                            }else {
                                // 更深一层的文件夹递归查找
                                if (file.isDirectory()){
                                    Log.e(TAG, "accept: 文件夹"+file.getName() );
                                    initData(file);
                                }
                                return false;
                            }
                        }
                    });

                    if(realFiles != null&&realFiles.length>0){
                        for (File realFile:realFiles) {
                            TxtFileBean txtFileBean = new TxtFileBean();
                            // Zero-padded, fixed-width date text, so the string comparison in the
                            // sort follows time order.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                            Calendar cal = Calendar.getInstance();
                            cal.setTimeInMillis(realFile.lastModified());
                            String desTime = sdf.format(cal.getTime());

                            txtFileBean.set_title(realFile.getName());
                            txtFileBean.set_date(desTime);
                            txtFileBean.set_path(realFile.getPath());
                            txtFileBean.set_content(FileUtils.readTxtContent(realFile.getPath()));
                            txtFileBean.set_size(FileUtils.getFileSize(realFile.getPath()));

                            mTxtFileList.add(txtFileBean);
                        }
                    }
                }else {
                    if (txtFile.getName().toUpperCase().endsWith(".TXT")) {
                        TxtFileBean txtFileBean = new TxtFileBean();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(txtFile.lastModified());
                        String desTime = sdf.format(cal.getTime());

                        txtFileBean.set_title(txtFile.getName());
                        txtFileBean.set_date(desTime);
                        txtFileBean.set_path(txtFile.getPath());
                        txtFileBean.set_content(FileUtils.readTxtContent(txtFile.getPath()));
                        txtFileBean.set_size(FileUtils.getFileSize(txtFile.getPath()));

                        mTxtFileList.add(txtFileBean);
                    }
                }
            }
            // Nested calls sort as well, but this sort runs after all their adds, so the final
            // list is newest first.
            if (mTxtFileList.size() > 0) {
                Collections.sort(mTxtFileList, new Comparator<TxtFileBean>() {
                    @Override
                    public int compare(TxtFileBean o1, TxtFileBean o2) {
                        // Comparing o2 to o1 gives descending dates.
                        return o2.get_date().compareTo(o1.get_date());
                    }
                });
            }
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        Log.i(TAG, "onPostExecute: 结束");
    }
}
