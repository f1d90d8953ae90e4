/*
 * Holds one room row as a pair of numeric id and display name.
 */
package com.evbevio.model;

public class RoomData {
	private int roomId;
	private String roomName;

	public RoomData(int roomId, String roomName) {
		this.roomId = roomId;
		this.roomName = roomName;
	}

	public int getRoomId() {
		return roomId;
	}

	public String getRoomName() {
		return roomName;
	}
}
