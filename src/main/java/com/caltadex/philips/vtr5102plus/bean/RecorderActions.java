package com.caltadex.philips.vtr5102plus.bean;

/**
 * Each value carries its meaning in its name only. The BACK_ values are results that are reported
 * back rather than commands.
 */
public enum RecorderActions {
    START_RECORD_TRANING,//开始实时录音翻译
    PAUSE_RECORD_TRANING,//暂停实时录音翻译录音
    RESUME_RECORD_TRANING,//重新开始实时录音翻译
    STOP_RECORD_TRANING,//停止实时录音翻译

    START_RECORD_FEED_DATA,//开启流式语音识别

    START_RECORD_16K,//使用16k采样率录音
    START_RECORD_96K,//使用96k采样
    START_RECORD_REALTIME_16K,//使用16k实时录音结果
    STOP_RECORD_16K,//停止录音

    BACK_REC_START_FEED,//流式语音识别开启成功
    BACK_REC_ERROR,
    BACK_REC_TEMPRESULT,//流式语音识别中间结果
    BACK_REC_LASTRESULT,//流式语音识别最终结果

    START_AUDIO_TXT,//音频转文字开始
    BACK_AUDIO_LASTRESULT,//音频转文字结果
    BACK_START_AUDIO_TXT_PROGRESS,//获取音频远程解析进度
    BACK_UPLOAD_AUDIO_FILE_PROGRESS,//上传音频文件进度
    BACK_AUDIO_ERROR,//音频转文字异常

    SAVE_AUDIO_TXT
}
