/*
 * TCP client shared by the gateway and relay connections. init replaces any earlier socket and
 * connects, with 5 s allowed for connecting and 5 s for each read.
 */
package com.evbevio.socket;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * TestSocket与GprsSocket共用的TCP连接
 */
public class LinkSocket {
	private Socket socket;

	protected boolean init(String host, int port) {
		try {
			if (socket != null)
				socket.close();
			socket = new Socket();
			// Connection failure, timeout or an unresolvable host are all reported as false
			// instead of being thrown.
			socket.connect(new InetSocketAddress(host, port), 5000);
			socket.setSoTimeout(5000);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public void write(byte[] data) {
		try {
			socket.getOutputStream().write(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return 读到的字节数, 出错为-1
	 */
	public int read(byte[] data) {
		try {
			return socket.getInputStream().read(data);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
}
