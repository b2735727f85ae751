/*
 * Translates message on a background thread through TransApi and JsonParse.parseTransResult, then
 * posts the joined text to mHandler. A text over 200 characters is split into chunks, each ending
 * at the latest comma or period (Chinese or ASCII) in its 200-character window, or cut at exactly
 * 200 characters when none is found. Each chunk's parsed result is appended in order while message
 * is shortened in place. The Message code depends on isLater, and nothing is sent when the joined
 * text is empty.
 */
package com.caltadex.philips.vtr5102.baidu;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.caltadex.philips.vtr5102.tool.JsonParse;

public class TransAsyncTask extends AsyncTask<Void,Void,String> {
	private Handler mHandler;
	private String message;
	private String toLan;
	private String fromLan;
	/**
	 * Selects Message.what: 0 sends 12, 1 sends 10, 2 sends 11; any other value sends nothing.
	 */
	int isLater;
    
    /**
     * Takes fromLan before toLan; both go unchanged to every TransApi.getTransResult call.
     */
    public TransAsyncTask(Handler mHandler ,String message,String fromLan,String toLan, int isLater){
    	this.mHandler = mHandler;
    	this.message = message;
    	this.toLan =  toLan;
    	this.fromLan = fromLan;
		this.isLater=isLater;
    }

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected String doInBackground(Void... arg0) {
    	Log.i("alen","开始翻译....");
		final String APP_ID = "YOUR_TRANS_APP_ID";
		final String SECURITY_KEY = "YOUR_TRANS_SECURITY_KEY";
		TransApi api = new TransApi(APP_ID, SECURITY_KEY);
		StringBuilder resultsb = new StringBuilder();
		String result = "";
		// Each pass translates one chunk and trims it from message; the loop exits once the
		// remainder fits in 200 characters and has been translated.
		if(message.length() > 200){
			// 超过200字时按最后一个标点分段翻译
			for (int i = 0;; i++){
				if(message.length() <= 200){
					break;
				}
				String tstring = message.substring(0,200);
				int index1 = tstring.lastIndexOf("，");
				int index2 = tstring.lastIndexOf("。");
				int index3 = tstring.lastIndexOf(",");
				int index4 = tstring.lastIndexOf(".");
				// index starts at the last '，' (or 0) and moves to the latest of the four marks
				// within the first 200 chars. Example: if the last '.' is at 150, chars 0–150 are
				// sent, the '.' included, and the next chunk starts at 151.
				int index = index1;
				if(index1 == -1){
					index = 0;
				}
				if(index < index2){
					index = index2;
				}
				if(index < index3){
					index = index3;
				}
				if(index < index4){
					index = index4;
				}
				// A mark found only at position 0, or no mark at all, leaves index at 0, so the
				// window is cut at exactly 200 characters instead. E.g. 450 characters without
				// punctuation go out as 200, 200 and 50.
				if(index > 0){
					result = api.getTransResult(message.substring(0,index + 1),fromLan,toLan);
					result = JsonParse.parseTransResult(result);
            		Log.e("alen", "翻译结果111："+result);
            		resultsb.append(result);
					message = message.substring(index + 1);
					// Once the remainder is 200 characters or fewer it is translated as the last
					// chunk; otherwise the loop takes another window.
					if(message.length() <= 200){
						result = api.getTransResult(message,fromLan,toLan);
						result = JsonParse.parseTransResult(result);
	            		Log.e("alen", "翻译结果222："+result);
						resultsb.append(result);
						break;
					}
				}else{
					result = api.getTransResult(tstring,fromLan,toLan);
					result = JsonParse.parseTransResult(result);
            		Log.e("alen", "翻译结果333："+result);
					resultsb.append(result);
					message = message.substring(200);
					if(message.length() <= 200){
						result = api.getTransResult(message,fromLan,toLan);
						result = JsonParse.parseTransResult(result);
	            		Log.e("alen", "翻译结果444："+result);
						resultsb.append(result);
						break;
					}
				}
			}
		}else{
    		Log.i("alen","翻译内容："+message);
			result = api.getTransResult(message,fromLan,toLan);
			result = JsonParse.parseTransResult(result);
    		Log.e("alen", "翻译结果："+result);
			resultsb.append(result);
		}
		
		// Chunk results are concatenated without separators; an empty concatenation sends no
		// message.
		if(!resultsb.toString().equals("")){
			if (isLater==0){
				Message msg=new Message();
				msg.what=12;
				msg.obj=resultsb.toString();
				mHandler.sendMessage(msg);
			}else if (isLater==1){
				Message msg=new Message();
				msg.what=10;
				msg.obj=resultsb.toString();
				mHandler.sendMessage(msg);

			}else if (isLater==2){
				Message msg=new Message();
				msg.what=11;
				msg.obj=resultsb.toString();
				mHandler.sendMessage(msg);
			}
		}
		
		// The translation reaches callers only through mHandler; the returned value is always
		// empty.
		return "";
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
	}
	
	
}
