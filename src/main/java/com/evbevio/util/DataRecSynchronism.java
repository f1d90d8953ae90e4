/*
 * Turns incoming byte frames into local database writes, toasts, an alarm sound or callbacks on
 * the shared DataUtil. The constructor opens the DatabaseHelper singleton, hands this object to
 * the WifiLinking singleton and loads the stored network mode into DataInfo.netMode. recOpinion
 * picks a handler by the byte at index 4, and each handler reads fixed offsets, most of them gated
 * on byte 10. Room and device sync progress lives in the public fields boolRoom, boolDevice,
 * nowRoom and roomSize. This class only clears the flags and marks roomSize rows, so nowRoom and
 * roomSize must be set before device frames arrive.
 */
package com.evbevio.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.evbevio.data.DataInfo;
import com.evbevio.data.DatabaseHelper;
import com.evbevio.evbevio_mobi_special.R;
import com.evbevio.model.DeviceData;
import com.evbevio.model.MonitoringInfo;
import com.evbevio.model.RoomData;
import com.evbevio.socket.WifiLinking;
import com.evbevio.ui.DialogFactory;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class DataRecSynchronism {
	private Context mContext;
	private DatabaseHelper database;
	private DataUtil dataUtil;
	/**
	 * Starts true; RecqueryRoom clears it when byte 10 equals byte 11 or when byte 10 is zero.
	 */
	public boolean boolRoom = true;
	/**
	 * Starts true; RecqueryDevice clears it when a room's last device frame arrives or a frame
	 * reports zero devices.
	 */
	public boolean boolDevice = true;
	/**
	 * Room whose device frames are accepted; the initial -1 never equals a masked byte, so every
	 * device frame is dropped until this is set.
	 */
	public int nowRoom = -1;
	/**
	 * Rows of {roomId, done}; RecqueryDevice sets column 1 to 1 for the row whose column 0 matches
	 * a finished room, and while this is null all device frames are dropped.
	 */
	public int[][] roomSize = null;
	private String sPsd = null;
	/**
	 * Built without a Looper argument, so it binds to the looper of the thread that constructs
	 * this object; only what == 0 does anything, showing a disconnect toast.
	 */
	public Handler m_wifiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				DialogFactory.toast(mContext, "与服务器断开!");
				break;
			}
		}
	};
	/**
	 * Created on the first alarm by Player and reused afterwards.
	 */
	private MediaPlayer mMediaPlayer;
	public DataRecSynchronism(Context context,DataUtil dataUtil) {
		mContext = context;
		this.dataUtil=dataUtil;
		init();

	}

	private void init() {
		// The database must be open first, because the mode query two steps below reads from it.
		database = DatabaseHelper.getInstance(mContext);
		WifiLinking.getInstance(mContext).setRecData(this);
		DataInfo.netMode = database.queryMode();
	}
	public void saveUser(String sUser,String sPsd){
		this.sPsd=sPsd;
		// Deletes before inserting; the password is also kept in sPsd.
		database.deleteUser();
		database.InsertUser(sUser, sPsd);
	}
	public ArrayList<String> getUser(){
		return database.queryUser();
	}
	/**
	 * 网络连接方式
	 */
	public void netMode(int iMode){
		database.deleteMode();
		database.insertMode(iMode);
	}
	/**
	 * 接收到的消息
	 * 
	 * @param data
	 */
	public void recOpinion(byte[] data) {
		// The frame needs at least 5 bytes here, and each handler reads further fixed offsets, so
		// a short frame throws ArrayIndexOutOfBoundsException; unknown codes are ignored.
		switch (data[4]) {
		case (byte) 0x5b:
			addTeleSwitchkey(data);
			break;
		case (byte) 0x04:
			error(data);
			break;
		case (byte) 0x13:
			Scene(data);
			break;
		case (byte) 0x02:
			RecqueryRoom(data);
			break;
		case (byte) 0x1d:
			QueryTime(data);
			break;
		case (byte) 0x40:
			RecDeviceMessage(data);
			break;
		case (byte) 0x41:
			RecqueryDevice(data);
			break;
		case (byte) 0x19:
			RecqueryPhone(data);
			break;
		case (byte) 0x30:
			QuearyOtherCall(data);
			break;
		case (byte) 0x36:
			QuearyCall(data);
			break;
		case (byte) 0x21:
			DeviceState(data);
			break;
		case (byte) 0x42:
			RecqueryDeviceState(data);
			break;
		case (byte) 0x39:
			QuearyLowVoltage(data);
			break;
		case (byte) 0x3b:
			recInfraredStudy(data);
			break;
		case (byte) 0x3d:
			recInfraredCmd(data);
			break;
		case (byte) 0x14:
			callLinkAge(data);
			break;
		case (byte) 0x16:
			recQuerySensor(data);
			break;
		case (byte) 0x34:
			recQueryCallEnable(data);
			break;
		default:
			break;
		}
	}
	private void addTeleSwitchkey(byte[] data){
		// Only a zero result byte counts; byte 11 is passed signed, so ids above 127 arrive
		// negative.
		if(data[10]==0){
			int id=data[11];
			dataUtil.returnADDTeleSwitchKey(id);
		}
	}
	/**
	 * 动作执行信息
	 * 
	 * @param data
	 */
	public void error(byte[] data) {
		// Byte 3 equal to 0x50 sends the result byte to checkError; otherwise only result 1 shows
		// the sync-error toast.
		if (data[3] == 0x50) {
			dataUtil.checkError(data[10]);
		} else {
			if (data[10] == 1) {
				Toast toast = Toast.makeText(mContext,
						"数据同步错误，请检查网络环境重新同步！", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}

	/**
	 * //联动动作
	 * 
	 * @param data
	 */
	private void callLinkAge(byte[] data) {
		if (data[10] == 1) {
			Toast.makeText(mContext, "联动动作添加失败！", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 红外发射码学习是否成功
	 * 
	 * @param data
	 */
	private void recInfraredCmd(byte[] data) {
		// A zero result means success; byte 11 is shown as the key number.
		if (data[10] == 0) {
			String sMessage = "按键:" + data[11] + "成功学习";
			Toast.makeText(mContext, sMessage, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 红外发射码学习
	 * 
	 * @param data
	 */
	private void recInfraredStudy(byte[] data) {
		if (data[10] == 1) {
			// Room and device ids are not masked, so values above 127 come through negative.
			int iRoomId = data[6];
			int iDeviceId = data[3];
			dataUtil.recInfraredStudy(iRoomId, iDeviceId);
		}
	}

	/**
	 * 查询各个门磁或者传感器是否启用的信息
	 * 
	 * @param data
	 */
	private void recQueryCallEnable(byte[] data) {
		// No gating: every frame of this kind is forwarded, with the enable flag taken from byte
		// 10.
		int iRoomId = data[6];
		int iDeviceId = data[3];
		int iEnable = data[10];
		dataUtil.recSensorEnabled(iRoomId,iDeviceId,iEnable);

	}

	/**
	 * 传感器的回复
	 * 
	 * @param data
	 */
	private void recQuerySensor(byte[] data) {
		// Needs both bytes 10 and 11 nonzero; the offsets and device id are read unsigned and the
		// two content bytes come from 20 and 21.
		if (data[10] != 0 && data[11] != 0) {
			int offset1 = data[12] & 0xff;
			int offset2 = data[13] & 0xff;
			int deviceId=data[16]&0xff;
			byte[] content={data[20],data[21]};
		    dataUtil.sensorContent(offset1,offset2,deviceId,content);
		}
	}

	// 根据房间号得到房间名称
	private String room4roomId(int roomId) {
		// Linear scan over all rooms; returns the name with a trailing colon, or an empty string
		// when no id matches.
		String room = "";
		ArrayList<RoomData> listRoom = dataUtil.getAllRoom();
		for (RoomData roomdata : listRoom) {
			if (roomdata.getRoomId() == roomId) {
				room = roomdata.getRoomName() + ":";
				break;
			}
		}
		return room;
	}

	// 报警
	public void QuearyLowVoltage(byte[] data) {
		// Only a nonzero byte 11 raises the alarm; the room comes from byte 6 and the device type
		// from byte 10, both unsigned.
		if ((data[11] & 0xff) != 0) {
			String room = room4roomId(data[6] & 0xff);
			String deviceName = DeviceName(data[10] & 0xff);
			String mess = null;
			if (room != null)
				mess = room + deviceName + "正在低电压报警";
			else
				mess = "未知房间:" + deviceName + "正在低电压报警";
			DialogFactory.toast(mContext, mess);
			Player(mContext);
		}
	}

	// 报警
	public void QuearyOtherCall(byte[] data) {
		if ((data[11] & 0xff) != 0) {
			String room = room4roomId(data[6] & 0xff);
			String deviceName = DeviceName(data[10] & 0xff);
			String mess = null;
			// Frames whose device type maps to the weather name are dropped without toast or
			// sound.
			if (deviceName.equals("天气"))
				return;
			if (room != null)
				mess = room + deviceName + "正在报警";
			DialogFactory.toast(mContext, mess);
			Player(mContext);
		}
	}

	public void Player(Context context) {

		// The first call creates the player from the raw resource; later calls prepare it again
		// before starting, and each exception is only printed so frame handling goes on.
		if (mMediaPlayer == null) {
			mMediaPlayer = MediaPlayer.create(context, R.raw.always);
		} else {
			try {
				mMediaPlayer.prepare();
			} catch (IllegalStateException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}
		}
		try {
			mMediaPlayer.start();
		} catch (IllegalStateException e) {

			e.printStackTrace();
		}

	}

	// 报警
	public void QuearyCall(byte[] data) {
		if (data[14] != 0) {
			int[] state = new int[6];
			int type = data[14] & 0xff;
			String deviceName = DeviceName(data[15]);
			String sRoomName = dataUtil.roomName(data[16] & 0xff);
			// Little-endian 16-bit value: bytes 0x34, 0x12 give 0x34 + (0x12 << 8) = 0x1234.
			state[0] = (data[17] & 0xff) + (data[18] << 8);
			state[1] = data[19];
			state[2] = data[20];
			state[3] = data[21];
			state[4] = data[22];
			state[5] = data[23];
			dataUtil.recCallPoliceMessage(sRoomName, type, deviceName, state);
		}
	}

	// 校对时间
	public void QueryTime(byte[] data) {
		int state=data[10];
		// Little-endian year: bytes 0x10, 0x02 give 16 + 512 = 528.
		int year = (data[11] & 0xff) + (data[12] << 8);
		int month = data[13];
		int date = data[14];
		int hour = data[15];
		int minute = data[16];
		int sec = data[17];
		// Pads each field to two digits, so 5 becomes "05".
		String pattern = "00";
		DecimalFormat decimalFormat = new DecimalFormat(pattern);

		Toast.makeText(
				mContext,
				"服务器时间:" + year + "-" + decimalFormat.format(month) + "-"
						+ decimalFormat.format(date) + " "
						+ decimalFormat.format(hour) + ":"
						+ decimalFormat.format(minute) + ":"
						+ decimalFormat.format(sec), Toast.LENGTH_SHORT).show();
		dataUtil.returnTime(state);
	}

	/**
	 * 情景模式回复
	 */
	public void Scene(byte[] data) {
		if ((data[10] != 0 && data[11] != 0)) {
			int sceneId = data[6] & 0xff;
			// Room comes from byte 13 and device from byte 12, the reverse of their order in the
			// frame.
			int roomId=data[13]&0xff;
			int deviceId=data[12]&0xff;
			byte[] state={data[16],data[17]};
			dataUtil.sceneContent(sceneId,roomId,deviceId,state);
		}
	}

	public void RecqueryDeviceState(byte[] data) {
		if (data[10] != 0) {
			int num = data[12];
			// Byte 12 is the record block length, 4 bytes per device: record i has its id at 4i+9
			// and state at 4i+11 and 4i+12, so num 8 reads ids from bytes 13 and 17.
			for (int i = 1; i <= num / 4; i++) {
				int deviceId = data[i * 4 + 10 - 1] & 0xff;
				byte[] state={data[i * 4 + 10 + 1],data[i * 4 + 10 + 2]};
				dataUtil.recState(deviceId,state);
			}

		}
	}

	public void DeviceState(byte[] data) {
		int deviceId = data[3] & 0xff;
		byte[] state={data[10],data[11]};
		// The same two state bytes go to all three callbacks in this order.
		dataUtil.recState(deviceId,state);
		dataUtil.DoorState(deviceId,state);
		dataUtil.recTeleSwitchState(deviceId, state);
	}

	public void RecqueryPhone(byte[] data) {
		String phoneNumber = "";
		if (data[10] != 0) {
			int length = data[12];
			int j = 0;
			// Digits are packed two per byte as hex nibbles and byte 12 is the digit count. For
			// count 3 and bytes 0x13, 0x80: the first byte adds "13" and j becomes 2; then j+1
			// equals 3, so only the high nibble 8 is added, giving "138".
			for (int i = 0; i < length; i++) {
				String hex = Integer.toHexString(data[i + 13] & 0xff);
				// A byte under 16 gets a leading zero so both nibbles show, except on the last odd
				// digit, which takes the next branch.
				if (Integer.parseInt(hex, 16) < 16 && j + 1 < length) {
					phoneNumber = phoneNumber + "0" + hex;
				} else if (j + 1 == length) {
					phoneNumber = phoneNumber + Integer.toHexString((data[i + 13] & 0xff) >> 4);
					Log.i("phoneNumber", phoneNumber);
				} else {
					phoneNumber = phoneNumber + hex;
				}
				j += 2;
				if (j >= length) {
					break;
				}
			}
			if (phoneNumber != "") {
				dataUtil.recPhone(phoneNumber);
			}
		}
	}
	/**
	 * 房间查询
	 */
	public void RecqueryRoom(byte[] data) {
		if (data[10] != 0) {
			int roomId = data[6] & 0xff;
			// The name is bytes 11 to 22, decoded with the platform default charset and trimmed of
			// padding.
			byte[] name = new byte[12];
			for (int i = 0; i < 12; i++) {
				name[i] = data[i + 11];
			}
			String roomName = new String(name).trim();
			database.InsertRoom(roomId, roomName);
			if (data[10] == data[11])
				boolRoom = false;
		} else {
			boolRoom = false;
		}
	}

	/**
	 * 查询设备
	 */
	public void RecqueryDevice(byte[] data) {
		int roomId = data[6] & 0xff;
		// Frames for rooms other than nowRoom are dropped, as are all frames while roomSize is
		// null.
		if(roomSize==null||nowRoom!=roomId)
			return;
		if (data[10] != 0) {
			String roomName;
			// Room byte 0xfe is not looked up and gets a fixed placeholder name.
			if (data[6] == (byte) 0xfe)
				roomName = "待定";
			else
				roomName = dataUtil.roomName(roomId);
			int count = data[10];
			int index = data[11];
			int num = data[12];
			// Same 4-byte record layout as RecqueryDeviceState, except that byte 4i+10 holds the
			// device type.
			for (int i = 1; i <= num / 4; i++) {
				int deviceId = data[i * 4 + 10 - 1] & 0xff;
				String deviceName = DeviceName(data[i * 4 + 10]);
				byte[] state={data[i * 4 + 11],data[i * 4 + 12]};
				database.RecInsertDeviceState(deviceId, roomId, roomName,
						deviceName, state);
			}

			// Only when byte 10 equals byte 11 is the room marked done in roomSize; a zero-count
			// frame below does the same.
			if (count == index) {
				for (int i = 0; i < roomSize.length; i++) {
					if (roomId == roomSize[i][0])
						roomSize[i][1] = 1;
				}
				boolDevice = false;
			}
		} else {
			for (int i = 0; i < roomSize.length; i++) {
				if (roomId == roomSize[i][0])
					roomSize[i][1] = 1;
			}
			boolDevice = false;
		}
	}

	/**
	 * 检索捕获到的设备回复
	 */
	public void RecDeviceMessage(byte[] data) {
		// Type is at byte 10, the 8-byte long id at bytes 11 to 18 and the short id at bytes 19
		// and 20.
		byte[] deviceShortID = { data[19], data[20] };
		String deviceName = DeviceName(data[10]);
		byte[] deviceLongID = new byte[8];
		for (int i = 0; i < 8; i++) {
			deviceLongID[i] = data[i + 11];

		}
		dataUtil.recDeviceMsg(deviceName,deviceLongID,deviceShortID);
	}

	// 切换下一张图片
	public void getImage(byte[] data) {
		dataUtil.changeImage(data);
	}

	public String DeviceName(int type) {
		// Looks the type up in DataInfo.DEVICE_TYPE and returns an empty string when the type has
		// no entry.
		String name = "";
		if (DataInfo.DEVICE_TYPE.get(type) != null)
			name = DataInfo.DEVICE_TYPE.get(type);
		return name;
	}

	// 调用获得所有房间数据的方法
	public ArrayList<RoomData> getAllRoom() {
		return database.QueryRoom();
	}

	// 调用得到该房间所有设备的方法
	public ArrayList<DeviceData> getAllDevice() {
		return database.QueryDevice();
	}

	// 删除所有表的数据
	public void deleteData() {
		database.AllDelete();
	}

	// 添加监控设备
	public void insertMonitoring(String name, String address, String unm,String pwd) {
		database.InsertMonitoring(name, address, unm, pwd);
	}

	// 得到所有监控设备
	public ArrayList<MonitoringInfo> queryMonitoring() {
		return database.queryMonitoring();
	}
	// 删除监控设备
	public void deleteVideo(String name) {
		database.deleteVideo(name);
	}
}
