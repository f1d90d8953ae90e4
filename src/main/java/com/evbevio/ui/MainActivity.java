/*
 * Entry screen that wires the data layer and starts gateway discovery. DataUtil is created first
 * because DataRecSynchronism needs it. When NetWorkUtil reports a usable network, a background
 * thread broadcasts a discovery request, takes the first gateway that answers and starts the WiFi
 * link.
 */
package com.evbevio.ui;

import android.app.Activity;
import android.os.Bundle;

import com.evbevio.data.DataInfo;
import com.evbevio.socket.WifiLinking;
import com.evbevio.util.DataRecSynchronism;
import com.evbevio.util.DataUtil;
import com.evbevio.util.NetWorkUtil;

import java.util.ArrayList;

public class MainActivity extends Activity {
	public DataUtil dataUtil;
	public DataRecSynchronism dataRec;
	public NetWorkUtil netWorkUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataUtil = new DataUtil(this);
		dataRec = new DataRecSynchronism(this, dataUtil);
		netWorkUtil = new NetWorkUtil(this);
		if (netWorkUtil.networkState()) {
			// 查找网关并连接
			new Thread() {
				@Override
				public void run() {
					// Network work runs off the main thread, which Android does not allow to block
					// on sockets. An empty reply list means no gateway answered and nothing is
					// started.
					ArrayList<String> list = netWorkUtil.UDPSend(netWorkUtil.getLocalIpAddress());
					if (!list.isEmpty()) {
						DataInfo.gatewayIp = list.get(0);
						WifiLinking.getInstance(MainActivity.this).start();
					}
				}
			}.start();
		}
	}
}
