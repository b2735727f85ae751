/*
 * Getters and setters for persisted app settings, each pair reading and writing one key through
 * MyApplication.saveData and getData. Each getter passes a default of the same type with its key
 * and casts the returned Object to that type. A key must therefore always be written with the one
 * type its getter casts to, or the cast throws ClassCastException.
 */
package com.caltadex.philips.vtr5102.tool;

import com.caltadex.philips.MyApplication;

/**
 * Only static methods and no fields; every value lives where MyApplication keeps it.
 */
public class SharedPreferencesUtils {
    public static void saveMinuteItem(int i){
        MyApplication.saveData("isMinuteItem",i);
    }
    public static int getMinuteItem(){
        // Default 1. The value is unboxed as an int, so it must have been saved through
        // saveMinuteItem, not as a long or string.
        int isMinuteItem = (int) MyApplication.getData("isMinuteItem",1);
        return isMinuteItem;
    }

    public static void saveShutdown(boolean isShutdown){
        MyApplication.saveData("isShutdown",isShutdown);
    }
    public static boolean getShutdown(){
        // Default true, so this switch reads as on until saveShutdown(false) is called.
        boolean isShutdown = (boolean) MyApplication.getData("isShutdown",true);
        return isShutdown;
    }

    public static void saveRecordQuality(int i){
        MyApplication.saveData("isRecordQuality",i);
    }
    public static int getRecordQuality(){
        int isRecordQuality = (int) MyApplication.getData("isRecordQuality",1);
        return isRecordQuality;
    }
//录音类型
    public static void saveRecordType(int i){
        MyApplication.saveData("isRecordType",i);
    }
    public static int getRecordType(){
        // Default 0, like getFromLan, while the other int settings here default to 1.
        int isRecordType = (int) MyApplication.getData("isRecordType",0);
        return isRecordType;
    }
//播放类型
    public static void savePlayType(int i){
        MyApplication.saveData("isPlayType",i);
    }
    public static int getPlayType(){
        int isPlayType = (int) MyApplication.getData("isPlayType",1);
        return isPlayType;
    }
//翻译开关
    public static void saveTran(boolean i){
        MyApplication.saveData("isTran",i);
    }
    public static boolean getTran(){

        // Default true, as with the recording and directional switches below.
        boolean isTran = (boolean) MyApplication.getData("isTran",true);
        return isTran;
    }
//录音翻译开关
    public static void saveRecTran(boolean i){
        MyApplication.saveData("isRecTran",i);
    }
    public static boolean getRecTran(){

        boolean isRecTran= (boolean) MyApplication.getData("isRecTran",true);
        return isRecTran;
    }
//定向录音开关
    public static void savePeopleRec(boolean i){
        MyApplication.saveData("isPeopleRec",i);
    }
    public static boolean getPeopleRec(){

        boolean isPeopleRec = (boolean) MyApplication.getData("isPeopleRec",true);
        return isPeopleRec;
    }

//翻译来源
    public static void fromLan(int i){
        MyApplication.saveData("fromLan",i);
    }
    public static int getFromLan(){
        // Default 0 while getToLan defaults to 1, so source and target start at different indexes.
        int fromLan= (int) MyApplication.getData("fromLan",0);
        return fromLan;
    }
    //翻译目标
    public static void toLan(int i){
        MyApplication.saveData("toLan",i);
    }
    public static int getToLan(){
        int toLan= (int) MyApplication.getData("toLan",1);
        return toLan;
    }
    //录音翻译目标
    public static void recToLan(int i){
        MyApplication.saveData("toLan",i);
    }
    public static int getRecToLan(){
        int toLan= (int) MyApplication.getData("toLan",1);
        return toLan;
    }
    //首次启动
    public static void setFirst(boolean i){
        MyApplication.saveData("isFirst",i);
    }
    public static boolean getFirst(){
        // Default true, so any read before setFirst(false) sees a first start.
        boolean first= (boolean) MyApplication.getData("isFirst",true);
        return first;
    }
    //首次录音
    public static void setFirstRecord(boolean i){
        MyApplication.saveData("isFirstRecord",i);
    }
    public static boolean getFirstRecord(){
        // Kept under its own key, separate from isFirst, so the two first-time flags change
        // independently.
        boolean first= (boolean) MyApplication.getData("isFirstRecord",true);
        return first;
    }
//保存蓝牙Mac
    public static void setSppMac(String Mac){
        MyApplication.saveData("sppMac",Mac);
    }

    public static String getSppMac(){
        // Default empty string when no address was saved, so callers can test the result with
        // isEmpty instead of for null.
        String mac= (String) MyApplication.getData("sppMac","");
        return mac;
    }

    //保存蓝牙Mac
    public static void setAuthMac(String Mac){
        MyApplication.saveData("authMac",Mac);
    }

    public static String getAuthMac(){
        String mac= (String) MyApplication.getData("authMac","");
        return mac;
    }
    //保存蓝牙Mac
    public static void setBleMac(String Mac){
        MyApplication.saveData("bleMac",Mac);
    }

    public static String getBleMac(){
        String mac= (String) MyApplication.getData("bleMac","");
        return mac;
    }

//会议模式人数
    public static void setPeopleNum(int i){
        MyApplication.saveData("isNum",i);
    }
    public static int getPeopleNum(){
        // Default 1, read as an int like the other counters.
        int isNum = (int) MyApplication.getData("isNum",1);
        return isNum;
    }
    //保存图片
    public static void setPic(String Mac){
        MyApplication.saveData("pic",Mac);
    }

    public static String getPic(){
        String mac= (String) MyApplication.getData("pic","");
        return mac;
    }

    //保存地址
    public static void setUrl(String Mac){
        MyApplication.saveData("url",Mac);
    }

    public static String getUrl(){
        String mac= (String) MyApplication.getData("url","");
        return mac;
    }
    //保存同步状态
    public static void setSyncTime(boolean b){
        MyApplication.saveData("syncTime",b);
    }

    public static boolean getSyncTime(){
        // Unlike the boolean switches above, the sync state defaults to false.
        boolean mac= (boolean) MyApplication.getData("syncTime",false);
        return mac;
    }
    //设置设备名字
    public static void setDeviceName(String deviceName){
        MyApplication.saveData("deviceName",deviceName);
    }
    public static String getDeviceName(){
        // Default empty string, as with the other string settings here.
        String mak= (String) MyApplication.getData("deviceName","");
        return mak;
    }

    //设置设备型号
    public static void setAppModel(String mode){
        MyApplication.saveData("appModel",mode);
    }
    public static String getAppModel(){
        String mak= (String) MyApplication.getData("appModel","");
        return mak;
    }
}
