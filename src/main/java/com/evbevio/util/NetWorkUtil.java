/*
 * Checks connectivity, finds devices on the local subnet by a UDP broadcast, and runs two logins.
 * The first is a challenge-response over GprsSocket and the second a 24-byte auth frame over
 * TestSocket. tlsConnect reads the server's first packet, tlsHandle finds the "shp10" header and
 * extracts the random bytes, and init builds the signed reply; the server's answer then sets the
 * return code. hideConnect must run before checkUser, which uses the TestSocket it stores.
 */
package com.evbevio.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.evbevio.socket.GprsSocket;
import com.evbevio.socket.SHA1;
import com.evbevio.socket.TestSocket;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class NetWorkUtil {
	public Context mContext;

	public NetWorkUtil(Context context) {
		mContext = context;
	}

	private TestSocket testSocket;

	/**
	 * wifi网络是否已经连接
	 * 
	 * @return
	 */
	public boolean networkState() {
		ConnectivityManager manager;
		NetworkInfo info;
		boolean result = false;
		manager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		info = manager.getActiveNetworkInfo();
		// True only with an active network, the background-data setting on, a Wi-Fi type, and a
		// connected state.
		if (info != null && manager.getBackgroundDataSetting()
				&& info.getType() == ConnectivityManager.TYPE_WIFI)
			result = info.isConnected();
		return result;
	}
	
	
	public boolean isNetworkAvailable()
	{
		// Accepts any active network type as long as it reports itself available.
		ConnectivityManager cwjManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cwjManager != null)
		{
			NetworkInfo info = cwjManager.getActiveNetworkInfo();
			if (info != null && info.isAvailable()){
				return true;
			}
		}
		
		return false;
	}
	
	
	/**
	 * 获得本机所在网段的广播地址
	 * @return
	 */
	public String getLocalIpAddress() {
		String oip=null;
		WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wm.getConnectionInfo();
		// WifiInfo gives the IPv4 address as an int with the first octet in the low byte, so the
		// bytes are unpacked low to high.
		int i = (wifiInfo == null ? 0 : wifiInfo.getIpAddress());
		byte[] bi={
				(byte)(i&0xff),
				(byte)((i>>8)&0xff),
				(byte)((i>>16)&0xff),
				(byte)((i>>24)&0xff)
		};
		try {
			oip = InetAddress.getByAddress(bi).getHostAddress();
			if (oip != null) {
				int index = 0;
				for (int ii = 0; ii < 3; ii++) {
					index = oip.indexOf(".", index + 1);
				}
				oip=oip.substring(0, index + 1)+"255";
			} 
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return oip;
	}
	public ArrayList<String> UDPSend(String sip) {
		ArrayList<String> list = new ArrayList<String>();
		byte[] textContent = udpData();
		try (DatagramSocket datagramSocket = new DatagramSocket()) {

			DatagramPacket datagramPacket = new DatagramPacket(textContent,
					textContent.length, InetAddress.getByName(sip), 2658);
			// Waits up to 5 seconds for the first reply, then only 200 ms for each further one;
			// the first timeout or IOException ends the loop.
			datagramSocket.setSoTimeout(5000);
			datagramSocket.send(datagramPacket);
			while(true){
			try {
				// Receives into the packet just sent, so its address is replaced by each
				// responder's; duplicates are kept in the list.
				datagramSocket.receive(datagramPacket);
				datagramSocket.setSoTimeout(200);
				String ip = datagramPacket.getAddress().getHostAddress();
				list.add(ip);
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (IOException e) {
			Log.i("IOexception", e + "");
		}
		return list;
	}
	public byte[] udpData(){
		// Bytes not set here stay zero.
		byte[] test=new byte[24];
		test[0]=(byte)0xff;			
		test[1]=(byte)0xfe;			
		test[2]=(byte)0x15;			
		test[4]=(byte)0x53;	
		return test;
	}
	
	public int tlsConnect(String sClientCode,String sPassword){
		// Returns 0 on success, 6 when the server's result byte 11 is nonzero, and 5 for any other
		// outcome.
		int iSuc=0;
		GprsSocket gprs=GprsSocket.getInstance();
		if(gprs.init()){
			byte[] data=new byte[2000];
			int iSize=gprs.read(data);
			if(iSize>0){
				data=tlsHandle(data, iSize,sClientCode,sPassword);
				if(data!=null){
					gprs.write(data);
					iSize=gprs.read(data);
					//包头shp10
					if(iSize>0&&data[0]==(byte)'s'&&data[1]==(byte)'h'&&data[2]==(byte)'p'&&data[3]==(byte)'1'&&data[4]==(byte)'0'){
						if(data[9]==(byte)0x03){
							if(data[11]==0){
								return iSuc;
							}
							return 6;
						}
					}
				}
			}
			return 5;
		}
		return 5;
	}
	private byte[] tlsHandle(byte[] data, int iSize,String sClientCode,String sPassword){
		// Scans for the "shp10" header; the length field is at ii+5, the command at ii+9 must be
		// 0x12, and the random bytes start at ii+11. A length of 10 gives 8 bytes, and any bounds
		// failure returns null.
		for(int ii=0;ii<iSize-4;ii++){
			//shp10
			if(data[ii]==(byte)'s'&&data[ii+1]==(byte)'h'&&data[ii+2]==(byte)'p'&&data[ii+3]==(byte)'1'&&data[ii+4]==(byte)'0'){
				if(ii+11>iSize){
					return null;
				}
				byte[] tmp=new byte[4];
				System.arraycopy(data, ii+5, tmp, 0, 4);
				int iLength=bytesToInt(tmp);
				if(data[ii+9]==(byte)0x12){
					if(iLength<2||ii+11+(iLength-2)>iSize){
						return null;
					}
					tmp=new byte[iLength-2];
					System.arraycopy(data, ii+11, tmp, 0, tmp.length);
					return init(tmp,sClientCode,sPassword);
				}
			}
		}
		return null;
	}
	private int bytesToInt(byte[] data) {
		int value=0;
		// Reads only the two low bytes, little-endian: {0x0A, 0x01} gives 10 + 256 = 266.
		for(int i=0;i<2;i++){
			int shift = i*8;
			int nu=data[i]<0?data[i]+256:data[i];
			value+=nu<<shift;
		}
		return value;
	}
	// 根据服务器下发的随机数生成认证包
	private byte[] init(byte[] random,String sClientCode,String sPassword){
		byte[] tmp2="shp10".getBytes();
		
		byte[] tmp;
		byte command=0x02;
		//clientCode
		byte[] name=sClientCode.getBytes();
		int iName=name.length;
		//password
		byte[] password=sPassword.getBytes();
		int iPass=password.length;
		//randomNumber
		int iData=random.length;
		//sha1
		byte[] sha1=new byte[SHA1.salt.length+iPass+iPass];
		// The first digest input is password, salt, then password again.
		System.arraycopy(password, 0, sha1, 0, iPass);
		System.arraycopy(SHA1.salt, 0, sha1, iPass, SHA1.salt.length);
		System.arraycopy(password, 0, sha1, SHA1.salt.length+iPass, iPass);
		byte[] sha12=SHA1.SHA_1(sha1);
		
		//bodyLength=2+名称+1+iData+1+sha1Length
		int iBody=2+iName+1+iData+1+20;
		//bodyLength
		tmp=intToByteArray(iBody);
		// Packet layout: header, 4-byte little-endian body length, command 0x02, name length,
		// name, random length, random; both lengths are stored in one byte.
		byte[] init=new byte[tmp2.length+4+1+1+iName+1+iData];
		//shp10
		System.arraycopy(tmp2, 0, init, 0, tmp2.length);
		//bodyLength
		System.arraycopy(tmp, 0, init, tmp2.length, 4);
		//命令字
		init[tmp2.length+4]=command;
		//clientCode长度
		init[tmp2.length+4+1]=(byte)iName;
		//名称
		System.arraycopy(name, 0, init, tmp2.length+4+1+1, iName);
		//随机数长度
		init[tmp2.length+4+1+1+iName]=(byte)iData;
		//随机数
		System.arraycopy(random, 0, init, tmp2.length+4+1+1+iName+1, random.length);
		byte[] sha1sha1=new byte[init.length+sha12.length];
		System.arraycopy(init, 0, sha1sha1, 0, init.length);
		System.arraycopy(sha12, 0, sha1sha1, init.length, sha12.length);
		// The second digest covers the packet so far plus the first digest, tying the reply to the
		// server's random bytes.
		byte[] sha13=SHA1.SHA_1(sha1sha1);
		
		// The reply is the packet followed by one byte holding the digest length and then the
		// digest.
		byte[] pp=new byte[init.length+sha13.length+1];
		System.arraycopy(init, 0, pp, 0, init.length);
		//sha1长度
		pp[init.length]=(byte)sha13.length;
		//sha1
		System.arraycopy(sha13, 0, pp, init.length+1, sha13.length);
		return pp;
	}
	// 4字节int转换成byte[4](小头)
	public byte[] intToByteArray(int i) {
		byte[] result = new byte[4];
		// 由高位到低位
		result[3] = (byte) (i >> 24 & 0xFF);
		result[2] = (byte) (i >> 16 & 0xFF);
		result[1] = (byte) (i >> 8 & 0xFF);
		result[0] = (byte) (i & 0xFF);
		return result;
	}
	/**
	 * 与wifi连接
	 */
	public boolean hideConnect(){
		// Keeps the socket for checkUser, which must run after this.
		testSocket=TestSocket.getInstance();
		return testSocket.init();
	}
	
	/**
	 * 验证用户登陆
	 */
	public int checkUser(String verify) {
		byte[] temp = userAuth(verify);
		// The reply is read into the request array; if its byte 3 is 0x50 the result is byte 10,
		// otherwise -1.
		testSocket.write(temp);
		testSocket.read(temp);
		int error;
		if(temp[3]==(byte)0x50){
			error=temp[10];
		}else{
			error=-1;
		}
		return error;
	}
	public static byte[] userAuth(String verify){
		byte[] data=new byte[24];
		data[0]=(byte) 0xff;
		data[1]= (byte) 0xfe;
		data[2]= (byte) 0x15;
		data[3]=(byte) 0x0;
		data[4]= (byte) 0x50;
		// The encoded string must be at most 13 bytes to fit after its length byte at index 10 in
		// the 24-byte frame.
		byte[] tmp=verify.getBytes();
		int ilength=tmp.length;
		data[10]=(byte)ilength;
		System.arraycopy(tmp, 0, data, 11, ilength);
		return data;
	}
}
