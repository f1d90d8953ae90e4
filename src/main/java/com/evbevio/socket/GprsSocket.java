/*
 * Process-wide connection to the relay server. init reads DataInfo.serverHost and serverPort at
 * each call, so both must be set first.
 */
package com.evbevio.socket;

import com.evbevio.data.DataInfo;

/**
 * 与转发服务器的TCP连接
 */
public class GprsSocket extends LinkSocket {
	private static GprsSocket instance;

	public static synchronized GprsSocket getInstance() {
		if (instance == null)
			instance = new GprsSocket();
		return instance;
	}

	public boolean init() {
		return init(DataInfo.serverHost, DataInfo.serverPort);
	}
}
