/*
 * Process-wide mutable settings read by the socket classes and by network start-up. DEVICE_TYPE
 * maps device type codes 1 to 5 to their display labels.
 */
package com.evbevio.data;

import java.util.HashMap;

public class DataInfo {
	// 网络连接方式
	public static int netMode = 0;
	// 网关地址、端口
	public static String gatewayIp = null;
	public static int gatewayPort = 2658;
	// 转发服务器地址、端口
	public static String serverHost = null;
	public static int serverPort = 0;
	// 设备类型
	public static final HashMap<Integer, String> DEVICE_TYPE = new HashMap<Integer, String>();
	static {
		DEVICE_TYPE.put(1, "天气");
		DEVICE_TYPE.put(2, "门磁");
		DEVICE_TYPE.put(3, "传感器");
		DEVICE_TYPE.put(4, "红外");
		DEVICE_TYPE.put(5, "遥控开关");
	}
}
