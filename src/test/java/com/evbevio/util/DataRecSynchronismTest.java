/*
 * Feeds hand-built gateway frames straight into DataRecSynchronism.recOpinion and checks what
 * reaches DataUtil, the database, toasts and the device sync flags. Each test gets a fresh
 * activity, whose dataRec and dataUtil share one DataUtil. frame builds a 24-byte frame, and room
 * and devices prepare room 1 with a door contact (5) and a remote switch (6) for the state and
 * alarm tests.
 */
package com.evbevio.util;

import static org.junit.Assert.*;

import com.evbevio.data.DataInfo;
import com.evbevio.evbevio_mobi_special.R;
import com.evbevio.model.DeviceData;
import com.evbevio.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DataRecSynchronismTest {
	private DataRecSynchronism rec;
	private DataUtil util;

	@Before
	public void setUp() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		rec = activity.dataRec;
		util = activity.dataUtil;
	}

	// ff fe 15, data[3] id, data[4] cmd, data[6] room, payload from data[10]
	static byte[] frame(int cmd, int id, int room, int... payload) {
		// 24 bytes = 3 header bytes + the length 0x15 (21) stored in data[2]. Unset bytes stay 0.
		byte[] data = new byte[24];
		data[0] = (byte) 0xff;
		data[1] = (byte) 0xfe;
		data[2] = 0x15;
		data[3] = (byte) id;
		data[4] = (byte) cmd;
		data[6] = (byte) room;
		for (int i = 0; i < payload.length; i++)
			data[10 + i] = (byte) payload[i];
		return data;
	}

	private void room(int roomId, int count, int index, String name) {
		// Payload bytes 10 and 11 carry the room count and this room's 1-based index.
		byte[] data = frame(0x02, 0, roomId, count, index);
		byte[] bytes = name.getBytes();
		// The room name's default-charset bytes start at data[12].
		System.arraycopy(bytes, 0, data, 12, bytes.length);
		rec.recOpinion(data);
	}

	// 客厅 with a door contact (5) and a remote switch (6)
	private void devices() {
		room(1, 1, 1, "客厅");
		// Two rooms to sync: 1 and 0xfe. The second column 0 means not yet synced, and nowRoom
		// selects room 1.
		rec.roomSize = new int[][] { { 1, 0 }, { 0xfe, 0 } };
		rec.nowRoom = 1;
		// Payload 1, 1, 8, then two 4-byte records of device id, type code and two state bytes. 8
		// is their total byte count: device 5 of type 2 and device 6 of type 5.
		rec.recOpinion(frame(0x41, 0, 1, 1, 1, 8, 5, 2, 0, 0, 6, 5, 0, 0));
	}

	@Test
	public void userAndModeAreKeptAcrossStarts() {
		// Only the latest saved user is kept, and it is read back as [name, password].
		rec.saveUser("admin", "123");
		rec.saveUser("user", "456");
		assertEquals(Arrays.asList("user", "456"), rec.getUser());
		rec.netMode(2);
		DataInfo.netMode = 0;
		// A new activity reloads the stored mode into DataInfo.netMode, which was cleared to 0
		// just before.
		Robolectric.setupActivity(MainActivity.class);
		assertEquals(2, DataInfo.netMode);
	}

	@Test
	public void roomSyncStoresRoomsAndEnds() {
		room(1, 2, 1, "客厅");
		// boolRoom stays true while index 1 of count 2 has arrived, and turns false at the last
		// index.
		assertTrue(rec.boolRoom);
		room(2, 2, 2, "卧室");
		assertFalse(rec.boolRoom);
		// Resending room 2 replaces its name instead of adding a third room.
		room(2, 2, 2, "书房");
		assertEquals(2, rec.getAllRoom().size());
		assertEquals("书房", util.roomName(2));
		assertEquals("", util.roomName(3));
		rec.boolRoom = true;
		// A room count of 0 also ends room sync.
		rec.recOpinion(frame(0x02, 0, 0, 0));
		assertFalse(rec.boolRoom);
	}

	@Test
	public void deviceSyncOnlyForNowRoom() {
		room(1, 1, 1, "客厅");
		// Device frames are ignored until nowRoom names their room.
		rec.recOpinion(frame(0x41, 0, 1, 1, 1, 4, 5, 2, 0, 0));
		assertTrue(rec.getAllDevice().isEmpty());
		devices();
		ArrayList<DeviceData> list = rec.getAllDevice();
		assertEquals(2, list.size());
		assertEquals("客厅", list.get(0).getRoomName());
		assertEquals("门磁", list.get(0).getTypeName());
		// Room 1's entry in roomSize is marked synced (1).
		assertEquals(1, rec.roomSize[0][1]);
		assertFalse(rec.boolDevice);
		// Room 2 is not nowRoom, so the device count stays at 2.
		rec.recOpinion(frame(0x41, 0, 2, 1, 1, 4, 7, 3, 0, 0));
		assertEquals(2, rec.getAllDevice().size());
		rec.nowRoom = 0xfe;
		rec.recOpinion(frame(0x41, 0, 0xfe, 1, 1, 4, 7, 3, 0, 0));
		// Devices synced for room 0xfe get the room name 待定.
		assertEquals("待定", rec.getAllDevice().get(2).getRoomName());
		rec.roomSize[1][1] = 0;
		// A device frame with no records still marks room 0xfe as synced.
		rec.recOpinion(frame(0x41, 0, 0xfe, 0));
		assertEquals(1, rec.roomSize[1][1]);
	}

	@Test
	public void deviceStatesByKind() {
		devices();
		// Command 0x21 carries one device's state in data[3], with the two state bytes as payload.
		rec.recOpinion(frame(0x21, 5, 1, 1, 0));
		rec.recOpinion(frame(0x21, 6, 1, 0, 1));
		assertArrayEquals(new byte[] { 1, 0 }, util.states.get(5));
		assertArrayEquals(new byte[] { 1, 0 }, util.doorStates.get(5));
		assertArrayEquals(new byte[] { 0, 1 }, util.teleSwitchStates.get(6));
		// Each state is filed under its kind only: device 5 (门磁) in doorStates and device 6 (遥控开关)
		// in teleSwitchStates. All states go to states.
		assertFalse(util.doorStates.containsKey(6));
		assertFalse(util.teleSwitchStates.containsKey(5));
		// Command 0x42 uses the same record layout as 0x41 and overwrites states. For example,
		// device 5 becomes {3, 4}.
		rec.recOpinion(frame(0x42, 0, 1, 1, 1, 8, 5, 2, 3, 4, 6, 5, 7, 8));
		assertArrayEquals(new byte[] { 3, 4 }, util.states.get(5));
		assertArrayEquals(new byte[] { 7, 8 }, util.states.get(6));
	}

	@Test
	public void alarmsToastAndPlay() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.evbevio.evbevio_mobi_special/" + R.raw.always),
				new ShadowMediaPlayer.MediaInfo());
		room(1, 1, 1, "客厅");
		// An alarm record with type 2 and device type 1 for room 1. The bytes 0x10, 0x27 are read
		// low byte first: 0x2710 = 10000, the first value of the state array.
		rec.recOpinion(frame(0x36, 0, 0, 0, 0, 0, 0, 2, 1, 1, 0x10, 0x27, 3));
		Object[] call = util.callPolice.get(0);
		assertEquals(Arrays.asList("客厅", 2, "天气"), Arrays.asList(call[0], call[1], call[2]));
		assertArrayEquals(new int[] { 10000, 3, 0, 0, 0, 0 }, (int[]) call[3]);
		// Command 0x30 with type code 2 and flag 1 toasts room name, type label and the alarm
		// text.
		rec.recOpinion(frame(0x30, 0, 1, 2, 1));
		assertEquals("客厅:门磁正在报警", ShadowToast.getTextOfLatestToast());
		rec.recOpinion(frame(0x39, 0, 1, 3, 1));
		assertEquals("客厅:传感器正在低电压报警", ShadowToast.getTextOfLatestToast());
		rec.recOpinion(frame(0x30, 0, 1, 1, 1));
		// Type 1 (天气) and flag 0 both produce no toast, so the count stays at 2.
		rec.recOpinion(frame(0x30, 0, 1, 2, 0));
		assertEquals(2, ShadowToast.shownToastCount());
		// A type code outside DEVICE_TYPE gives an empty label but still toasts.
		rec.recOpinion(frame(0x30, 0, 1, 9, 1));
		assertEquals("客厅:正在报警", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void gatewayRepliesReachDataUtil() {
		// Payload: type code 4 (红外), an 8-byte long address, then a 2-byte short address.
		rec.recOpinion(frame(0x40, 0, 0, 4, 1, 2, 3, 4, 5, 6, 7, 8, 0x12, 0x34));
		Object[] found = util.deviceMsg.get(0);
		assertEquals("红外", found[0]);
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }, (byte[]) found[1]);
		assertArrayEquals(new byte[] { 0x12, 0x34 }, (byte[]) found[2]);
		// Expected scene entry: scene 3 from the room byte, room 1, device 5, state {9, 8}.
		rec.recOpinion(frame(0x13, 0, 3, 1, 1, 5, 1, 0, 0, 9, 8));
		assertArrayEquals(new Object[] { 3, 1, 5 }, Arrays.copyOf(util.scenes.get(0), 3));
		assertArrayEquals(new byte[] { 9, 8 }, (byte[]) util.scenes.get(0)[3]);
		rec.recOpinion(frame(0x16, 0, 0, 1, 1, 2, 3, 0, 0, 5, 0, 0, 0, 6, 7));
		assertArrayEquals(new Object[] { 2, 3, 5 }, Arrays.copyOf(util.sensors.get(0), 3));
		rec.recOpinion(frame(0x34, 5, 1, 1));
		assertArrayEquals(new int[] { 1, 5, 1 }, util.sensorEnabled.get(0));
		rec.recOpinion(frame(0x3b, 5, 1, 1));
		assertArrayEquals(new int[] { 1, 5 }, util.infraredStudy);
		rec.recOpinion(frame(0x5b, 0, 0, 0, 7));
		assertEquals(7, util.teleSwitchKey);
		// Command 0x04 with data[3] 0x50 reports a result code into error. With data[3] 0 it shows
		// the sync error toast instead.
		rec.recOpinion(frame(0x04, 0x50, 0, 2));
		assertEquals(2, util.error);
		rec.recOpinion(frame(0x14, 0, 0, 1));
		assertEquals("联动动作添加失败！", ShadowToast.getTextOfLatestToast());
		rec.recOpinion(frame(0x3d, 0, 0, 0, 3));
		assertEquals("按键:3成功学习", ShadowToast.getTextOfLatestToast());
		rec.recOpinion(frame(0x04, 0, 0, 1));
		assertEquals("数据同步错误，请检查网络环境重新同步！", ShadowToast.getTextOfLatestToast());
		// The two year bytes are read low byte first (0x07ea). The other fields are zero-padded to
		// two digits in the toast, and the leading 0 becomes timeState.
		rec.recOpinion(frame(0x1d, 0, 0, 0, 0xea, 0x07, 12, 17, 8, 5, 9));
		assertEquals("服务器时间:2026-12-17 08:05:09", ShadowToast.getTextOfLatestToast());
		assertEquals(0, util.timeState);
	}

	@Test
	public void phoneNumberFromBcd() {
		// Digit count 11 with BCD bytes read high nibble first: 13 81 23 45 67 80 gives
		// 13812345678, and the 12th nibble is dropped.
		rec.recOpinion(frame(0x19, 0, 0, 1, 0, 11, 0x13, 0x81, 0x23, 0x45, 0x67, 0x80));
		assertEquals("13812345678", util.phone);
		rec.recOpinion(frame(0x19, 0, 0, 1, 0, 4, 0x05, 0x12));
		assertEquals("0512", util.phone);
		// The 11th digit comes from the high nibble of 0x0f, which is 0. The low nibble lies past
		// the digit count.
		rec.recOpinion(frame(0x19, 0, 0, 1, 0, 11, 0x13, 0x81, 0x23, 0x45, 0x67, 0x0f));
		assertEquals("13812345670", util.phone);
	}

	@Test
	public void camerasImageNamesAndDeleteData() {
		rec.insertMonitoring("门口", "rtsp://127.0.0.1/1", "admin", "1");
		rec.insertMonitoring("车库", "rtsp://127.0.0.1/2", "admin", "2");
		rec.deleteVideo("门口");
		assertEquals(1, rec.queryMonitoring().size());
		assertEquals("rtsp://127.0.0.1/2", rec.queryMonitoring().get(0).getAddress());
		byte[] image = { 1, 2 };
		rec.getImage(image);
		assertSame(image, util.image);
		assertEquals("遥控开关", rec.DeviceName(5));
		// Type codes absent from DEVICE_TYPE give an empty name.
		assertEquals("", rec.DeviceName(99));
		devices();
		rec.saveUser("user", "456");
		// Rooms, devices, cameras and the user are all cleared from the database.
		rec.deleteData();
		assertTrue(rec.getAllRoom().isEmpty() && rec.getAllDevice().isEmpty() && rec.queryMonitoring().isEmpty()
				&& rec.getUser().isEmpty());
	}
}
