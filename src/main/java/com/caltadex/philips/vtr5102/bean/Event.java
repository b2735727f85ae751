/*
 * Groups the message classes posted through EventBus, plus sendMsg, which posts any object to the
 * default bus. Subscribers pick events by class, so each nested class acts as its own channel.
 * Every field is public and mutable, and each constructor sets only some of them. The rest keep
 * Java defaults (0, false, null) or the -1 status declared in SendBtMsg and SendBtSppMsg.
 */
package com.caltadex.philips.vtr5102.bean;

import android.bluetooth.BluetoothDevice;

import com.caltadex.philips.vtr5102plus.bean.Lyrics;
import com.caltadex.philips.vtr5102plus.bean.RecorderActions;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class Event {
	
	/**
	 * Posts to EventBus.getDefault(), the process-wide bus; how each subscriber receives it
	 * follows that subscriber's registration, not anything set here.
	 */
	public static void sendMsg(Object obj){
		EventBus.getDefault().post(obj);
	}
	
	public static class RecordEvent{
		public String recMsg;
		public String info;
		public RecordEvent(String recMsg){
			this.recMsg = recMsg;
		}
		public RecordEvent(String recMsg, String info){
			this.recMsg = recMsg;
			this.info = info;
		}
	}

    /**
     * status is set by every constructor, and the other arguments pick which payload field is
     * filled, e.g. (status, 40) sets pro and leaves result, data and mList null.
     */
    public static class RecTranEvent{
        public RecorderActions status;
        public int pNum;
        public int pro;
	    public String tranFile;
	    public int lang;
	    public String result;
	    public byte[] data;
	    public ArrayList<Lyrics> mList;
	    public RecTranEvent(RecorderActions status,String result){
	        this.status = status;
	        this.result = result;
        }
        public RecTranEvent(RecorderActions status){
            this.status = status;
        }
        public RecTranEvent(RecorderActions status,byte[] data){
            this.status = status;
            this.data = data;
        }
        public RecTranEvent(RecorderActions status,int pNum,String tranFile,int lang){
            this.status = status;
            this.pNum = pNum;
            this.tranFile = tranFile;
            this.lang = lang;
        }
        public RecTranEvent(RecorderActions status,ArrayList<Lyrics> mList){
            this.status = status;
            this.mList = mList;
        }
        public RecTranEvent(RecorderActions status,int pro){
            this.status = status;
            this.pro = pro;
        }
    }
	
	public static class RecSendMsg{
		public  float pro;
		public  String msg;
		public  int what;
		public int volume;
		/**
		 * The int and float overloads are chosen at compile time: new RecSendMsg(3, 5) sets volume
		 * to 5 and leaves pro at 0, while new RecSendMsg(3, 5f) sets pro instead.
		 */
		public RecSendMsg(int what, int volume){
			this.what = what;
			this.volume = volume;
		}
		public RecSendMsg(int what, float pro){
			this.what = what;
			this.pro = pro;
		}
		public RecSendMsg(int what, String msg){
			this.what = what;
			this.msg = msg;
		}

	}
	
	public static class WakenClickMsg{
		public int status;
		public String result;
		public WakenClickMsg(int status){
			this.status = status;
		}
		public WakenClickMsg(int status, String result){
			this.status = status;
			this.result = result;
		}
	}

	/**
	 * status keeps -1 when built from a message or a device, and device stays null unless the
	 * device constructor is used.
	 */
	public static class SendBtMsg{
		public BluetoothDevice device = null;
		public int status = -1;
		public String msg;
		public SendBtMsg(int status){
			this.status = status;
		}
		public SendBtMsg(String msg){
			this.msg = msg;
		}
		public SendBtMsg(BluetoothDevice device){
			this.device = device;
		}
	}

	/**
	 * The two-argument constructor leaves inputStr2 null.
	 */
	public static class WakenRecMsg{
		public int what;
		public String inputStr;
		public String inputStr2;
		public WakenRecMsg(int what, String inputStr, String inputStr2){
			this.what = what;
			this.inputStr = inputStr;
			this.inputStr2 = inputStr2;
		}
		public WakenRecMsg(int what,String inputStr){
			this.what = what;
			this.inputStr = inputStr;
		}
	}
	
	/**
	 * The String-only constructor leaves type at 0, and success stays false unless the (type,
	 * success) constructor is used.
	 */
	public static class EventSendMsg{
		public int type;
		public String msg;
		public byte[] data;
		public boolean success;
		public String ascii;
		
		public EventSendMsg(String msg){
			this.msg = msg;
		}
		public EventSendMsg(int type,String ascii,String msg){
			this.type = type;
			this.ascii = ascii;
			this.msg = msg;
		}
		
		public EventSendMsg(int type,byte[] data){
			this.type = type;
			this.data = data;
		}
		public EventSendMsg(int type,String msg){
			this.type = type;
			this.msg = msg;
		}
		public EventSendMsg(int type,boolean success){
			this.type = type;
			this.success = success;
		}
		
	}

	/**
	 * status is always set; at most one of bleDevice and deviceEntry is filled, depending on the
	 * constructor.
	 */
	public static class EventConnectBt{
		public int status;
		public BluetoothDevice bleDevice;
		public DeviceEntry deviceEntry;

		public EventConnectBt(int status){
			this.status = status;
		}
		public EventConnectBt(int status,BluetoothDevice bleDevice){
			this.bleDevice = bleDevice;
			this.status = status;
		}

		public EventConnectBt(int status,DeviceEntry deviceEntry){
			this.status = status;
			this.deviceEntry = deviceEntry;
		}

	}
	public static class EventScanBt{
		public String name;
		public String mac;
		public EventScanBt(String name,String mac){
			this.name=name;
			this.mac=mac;
		}
	}

	/**
	 * Like SendBtMsg, but the device is a DeviceEntry and status is set by every constructor
	 * except the device-free defaults, which keep -1 only when never passed.
	 */
	public static class SendBtSppMsg{
		public DeviceEntry device = null;
		public int status = -1;
		public String msg;
		public SendBtSppMsg(int status){
			this.status = status;
		}
		public SendBtSppMsg(int status,String msg){
			this.status = status;
			this.msg = msg;
		}
		public SendBtSppMsg(int status, DeviceEntry device){
			this.device = device;
			this.status = status;
		}
	}

	public static class EventSyncUiMsg {
		public long point;
		public boolean isEnd;

		public EventSyncUiMsg(long point,boolean isEnd){
			this.point=point;
			this.isEnd=isEnd;
		}
	}
}
