/*
 * Process-wide connection to the gateway. init reads DataInfo.gatewayIp and gatewayPort at each
 * call, so discovery must set the address first.
 */
package com.evbevio.socket;

import com.evbevio.data.DataInfo;

/**
 * 与网关的TCP连接
 */
public class TestSocket extends LinkSocket {
	private static TestSocket instance;

	public static synchronized TestSocket getInstance() {
		if (instance == null)
			instance = new TestSocket();
		return instance;
	}

	public boolean init() {
		return init(DataInfo.gatewayIp, DataInfo.gatewayPort);
	}
}
