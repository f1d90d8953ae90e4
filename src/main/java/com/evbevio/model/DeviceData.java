/*
 * Holds one device row: its id, the room it belongs to and that room's name, its type label, and a
 * raw state blob. DatabaseHelper builds it from the device table in column order, and DataUtil
 * compares its type label with fixed labels to sort states by kind.
 */
package com.evbevio.model;

public class DeviceData {
	private int deviceId;
	private int roomId;
	private String roomName;
	private String typeName;
	private byte[] state;

	public DeviceData(int deviceId, int roomId, String roomName, String typeName, byte[] state) {
		this.deviceId = deviceId;
		this.roomId = roomId;
		this.roomName = roomName;
		this.typeName = typeName;
		this.state = state;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public int getRoomId() {
		return roomId;
	}

	public String getRoomName() {
		return roomName;
	}

	public String getTypeName() {
		return typeName;
	}

	public byte[] getState() {
		return state;
	}
}
