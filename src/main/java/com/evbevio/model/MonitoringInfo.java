/*
 * Holds one camera entry as stored in the monitoring table: display name, stream address, login
 * name and password, in that column order.
 */
package com.evbevio.model;

public class MonitoringInfo {
	private String name;
	private String address;
	private String userName;
	private String password;

	public MonitoringInfo(String name, String address, String userName, String password) {
		this.name = name;
		this.address = address;
		this.userName = userName;
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}
}
