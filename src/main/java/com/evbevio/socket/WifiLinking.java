/*
 * Keeps one long-lived TCP connection to the gateway on a background thread. It scans the byte
 * stream for the ff fe header, reads each whole frame and posts it to the main thread for
 * DataRecSynchronism. When the connection ends or fails, it signals m_wifiHandler with message 0.
 */
package com.evbevio.socket;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evbevio.data.DataInfo;
import com.evbevio.util.DataRecSynchronism;

import java.io.DataInputStream;
import java.net.Socket;

/**
 * wifi下与网关的连接: 收到的每一帧交给DataRecSynchronism
 */
public class WifiLinking {
	private static WifiLinking instance;
	private DataRecSynchronism recData;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public static synchronized WifiLinking getInstance(Context context) {
		if (instance == null)
			instance = new WifiLinking();
		return instance;
	}

	public void setRecData(DataRecSynchronism recData) {
		this.recData = recData;
	}

	public void start() {
		new Thread() {
			@Override
			public void run() {
				link();
			}
		}.start();
	}

	private void link() {
		// The address is read from DataInfo when the thread runs. Any error, including end of
		// stream when the gateway closes, leaves the loop and closes the socket.
		try (Socket socket = new Socket(DataInfo.gatewayIp, DataInfo.gatewayPort)) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			int last = 0;
			while (true) {
				int b = in.readUnsignedByte();
				// 帧头ff fe, data[2]为帧长-3
				if (last == 0xff && b == 0xfe) {
					int length = in.readUnsignedByte();
					// Rebuilds the full frame including its header. For example, a length byte of
					// 0x15 (21) gives a 24-byte buffer, and the 21 remaining bytes are read with
					// readFully.
					final byte[] data = new byte[length + 3];
					data[0] = (byte) 0xff;
					data[1] = (byte) 0xfe;
					data[2] = (byte) length;
					in.readFully(data, 3, length);
					// Each frame gets its own buffer, and tasks posted to the main looper run in
					// posting order, so frames are processed in arrival order on the UI thread.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							recData.recOpinion(data);
						}
					});
					// Clears the tracked byte so the header search starts fresh after a complete
					// frame.
					b = 0;
				}
				last = b;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after any exit from the read loop, so a closed link is always reported.
		recData.m_wifiHandler.sendEmptyMessage(0);
	}
}
