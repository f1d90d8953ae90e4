/*
 * Drives MainActivity end to end against local programs launched as child JVMs. stub starts one
 * and waits for its port. wifi makes Robolectric report a connected Wi-Fi network whose address is
 * 127.0.0.1. The tests then check gateway discovery, the WiFi frame link, user verification and
 * relay login. Results arrive on background threads, so the main looper is idled while the tests
 * wait.
 */
package com.evbevio.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.evbevio.data.DataInfo;
import com.evbevio.evbevio_mobi_special.R;
import com.evbevio.util.NetWorkUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	// runs a stand-in from stubs/ and waits for its port
	static Process stub(int port, String... args) throws Exception {
		// Uses the running JVM's java binary, so args start with a source file run in single-file
		// source mode.
		ArrayList<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java"));
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).inheritIO().start();
		// Polls the port for up to 300 × 100 ms = 30 s. The first accepted connection proves the
		// program is listening.
		for (int i = 0; i < 300; i++) {
			try {
				new Socket("127.0.0.1", port).close();
				return process;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		process.destroy();
		throw new AssertionError("stand-in did not start: " + args[0]);
	}

	// Wi-Fi connected, background data on, Wi-Fi address 127.0.0.1
	static MainActivity wifi(MainActivity activity) throws Exception {
		// Must be applied before setup, because onCreate checks the network state right away.
		ConnectivityManager manager = activity.getSystemService(ConnectivityManager.class);
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, true));
		shadowOf(manager).setBackgroundDataSetting(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(activity.getSystemService(WifiManager.class)).setConnectionInfo(info);
		return activity;
	}

	@Test
	public void start() throws Exception {
		Process gateway = stub(2658, "stubs/Gateway.java", "secret", "stubs/frames.txt");
		try {
			// Registers the alarm sound resource with the shadow media player, so that playing it
			// during an alarm frame does not fail.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.evbevio.evbevio_mobi_special/" + R.raw.always),
					new ShadowMediaPlayer.MediaInfo());
			ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
			wifi(controller.get());
			MainActivity activity = controller.setup().get();
			// Idles the main looper so posted frames and the disconnect message run. Waits up to
			// 200 × 100 ms, until the toast shown when the link closes appears.
			for (int i = 0; i < 200 && !ShadowToast.showedToast("与服务器断开!"); i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals("127.0.0.1", DataInfo.gatewayIp);
			// Room 1, device 5's state and the alarm toast can only come from the frames file
			// replayed over TCP.
			assertEquals("客厅", activity.dataUtil.roomName(1));
			assertArrayEquals(new byte[] { 1, 0 }, activity.dataUtil.states.get(5));
			assertTrue(ShadowToast.showedToast("客厅:门磁正在报警"));
			assertTrue(ShadowToast.showedToast("与服务器断开!"));
			System.out.println("MainActivity: gateway " + DataInfo.gatewayIp + ", room 1 " + activity.dataUtil.roomName(1)
					+ ", device 5 state " + Arrays.toString(activity.dataUtil.states.get(5)) + ", link closed");
		} finally {
			gateway.destroy();
		}
	}

	@Test
	public void networkStateNeedsConnectedWifi() throws Exception {
		NetWorkUtil util = Robolectric.setupActivity(MainActivity.class).netWorkUtil;
		// Robolectric's default active network is available but not Wi-Fi, so networkState is
		// false while isNetworkAvailable is true.
		assertFalse(util.networkState());
		assertTrue(util.isNetworkAvailable());
		wifi((MainActivity) util.mContext);
		assertTrue(util.networkState());
		assertEquals("127.0.0.255", util.getLocalIpAddress());
		shadowOf(util.mContext.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertFalse(util.networkState());
		assertFalse(util.isNetworkAvailable());
	}

	@Test
	public void gatewayFoundAndUserChecked() throws Exception {
		Process gateway = stub(2658, "stubs/Gateway.java", "secret");
		try {
			NetWorkUtil util = Robolectric.setupActivity(MainActivity.class).netWorkUtil;
			assertEquals(Arrays.asList("127.0.0.1"), util.UDPSend("127.0.0.255"));
			DataInfo.gatewayIp = "127.0.0.1";
			// A fresh connection is opened before each verification. checkUser returns 0 when the
			// verify string matches and 1 when it does not.
			assertTrue(util.hideConnect());
			assertEquals(0, util.checkUser("secret"));
			assertTrue(util.hideConnect());
			assertEquals(1, util.checkUser("other"));
		} finally {
			gateway.destroy();
		}
	}

	@Test
	public void relayLogin() throws Exception {
		NetWorkUtil util = Robolectric.setupActivity(MainActivity.class).netWorkUtil;
		DataInfo.serverHost = "127.0.0.1";
		DataInfo.serverPort = 26580;
		Process relay = stub(26580, "stubs/RelayServer.java", "26580", "phone01", "pass");
		try {
			// 0 means the signed answer to the challenge was accepted, and 6 means the relay
			// refused it.
			assertEquals(0, util.tlsConnect("phone01", "pass"));
			assertEquals(6, util.tlsConnect("phone01", "wrong"));
		} finally {
			relay.destroy();
			relay.waitFor();
		}
		// With the relay process stopped and waited for, the connection fails, which tlsConnect
		// reports as 5.
		assertEquals(5, util.tlsConnect("phone01", "pass"));
	}
}
