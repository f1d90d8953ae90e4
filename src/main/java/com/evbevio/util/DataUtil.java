/*
 * In-memory results of gateway frames, kept for the screens to read. DataRecSynchronism calls the
 * rec and return methods as frames arrive. State maps are keyed by device id, and a later frame
 * overwrites an earlier one. Lists are appended to in arrival order, and single fields hold the
 * latest value. Room names and device types are looked up in DatabaseHelper on each call.
 */
package com.evbevio.util;

import android.content.Context;

import com.evbevio.data.DatabaseHelper;
import com.evbevio.model.DeviceData;
import com.evbevio.model.RoomData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 界面取用的网关数据
 */
public class DataUtil {
	private DatabaseHelper database;
	/**
	 * Latest state bytes for every device id, whatever its type.
	 */
	public HashMap<Integer, byte[]> states = new HashMap<Integer, byte[]>();
	public HashMap<Integer, byte[]> doorStates = new HashMap<Integer, byte[]>();
	public HashMap<Integer, byte[]> teleSwitchStates = new HashMap<Integer, byte[]>();
	// {房间名称, 类型, 设备类型, 状态}
	public ArrayList<Object[]> callPolice = new ArrayList<Object[]>();
	// {设备类型, 长地址, 短地址}
	public ArrayList<Object[]> deviceMsg = new ArrayList<Object[]>();
	// {情景号, 房间号, 设备号, 状态}
	public ArrayList<Object[]> scenes = new ArrayList<Object[]>();
	// {偏移1, 偏移2, 设备号, 内容}
	public ArrayList<Object[]> sensors = new ArrayList<Object[]>();
	// {房间号, 设备号, 是否启用}
	public ArrayList<int[]> sensorEnabled = new ArrayList<int[]>();
	// {房间号, 设备号}
	public int[] infraredStudy = null;
	/**
	 * -1 marks that no reply has arrived yet. The same applies to error and timeState.
	 */
	public int teleSwitchKey = -1;
	public int error = -1;
	public int timeState = -1;
	public String phone = null;
	public byte[] image = null;

	public DataUtil(Context context) {
		database = DatabaseHelper.getInstance(context);
	}

	public ArrayList<RoomData> getAllRoom() {
		return database.QueryRoom();
	}

	// 根据房间号得到房间名称
	public String roomName(int roomId) {
		// Queries all rooms on each call. An unknown id returns the empty string, not null.
		for (RoomData room : getAllRoom()) {
			if (room.getRoomId() == roomId)
				return room.getRoomName();
		}
		return "";
	}

	private boolean isType(int deviceId, String typeName) {
		// Reads every stored device on each call. An unknown device id is treated as not matching
		// any type.
		for (DeviceData device : database.QueryDevice()) {
			if (device.getDeviceId() == deviceId)
				return typeName.equals(device.getTypeName());
		}
		return false;
	}

	public void recState(int deviceId, byte[] state) {
		states.put(deviceId, state);
	}

	public void DoorState(int deviceId, byte[] state) {
		// Only devices stored with type 门磁 are kept. For example, device 5 of type 门磁 lands in
		// doorStates, and device 6 of type 遥控开关 does not.
		if (isType(deviceId, "门磁"))
			doorStates.put(deviceId, state);
	}

	public void recTeleSwitchState(int deviceId, byte[] state) {
		if (isType(deviceId, "遥控开关"))
			teleSwitchStates.put(deviceId, state);
	}

	public void recCallPoliceMessage(String sRoomName, int type, String deviceName, int[] state) {
		callPolice.add(new Object[] { sRoomName, type, deviceName, state });
	}

	public void recDeviceMsg(String deviceName, byte[] deviceLongID, byte[] deviceShortID) {
		deviceMsg.add(new Object[] { deviceName, deviceLongID, deviceShortID });
	}

	public void sceneContent(int sceneId, int roomId, int deviceId, byte[] state) {
		scenes.add(new Object[] { sceneId, roomId, deviceId, state });
	}

	public void sensorContent(int offset1, int offset2, int deviceId, byte[] content) {
		sensors.add(new Object[] { offset1, offset2, deviceId, content });
	}

	public void recSensorEnabled(int roomId, int deviceId, int enable) {
		sensorEnabled.add(new int[] { roomId, deviceId, enable });
	}

	public void recInfraredStudy(int roomId, int deviceId) {
		infraredStudy = new int[] { roomId, deviceId };
	}

	public void returnADDTeleSwitchKey(int id) {
		teleSwitchKey = id;
	}

	public void checkError(int error) {
		this.error = error;
	}

	public void returnTime(int state) {
		timeState = state;
	}

	public void recPhone(String phoneNumber) {
		phone = phoneNumber;
	}

	public void changeImage(byte[] data) {
		image = data;
	}
}
