/*
 * Stand-in for the relay server, which is not rebuilt here. Loopback only:
 *   java stubs/RelayServer.java PORT CLIENTCODE PASSWORD
 * Each connection gets a challenge: "shp10", 4-byte little-endian body length, 0x12, random
 * length, fresh random bytes. The answer must be the packet that NetWorkUtil.init builds from
 * CLIENTCODE, PASSWORD and the salt of SHA1.salt; the reply is "shp10", length, 0x03, 0x01,
 * then 0 (accepted) or 1 (refused).
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

public class RelayServer {
	static final byte[] SALT = "evbevio-shp10".getBytes();

	public static void main(String[] args) throws Exception {
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("127.0.0.1"));
		byte[] code = args[1].getBytes(), psd = args[2].getBytes();
		while (true) {
			try (Socket s = server.accept()) {
				byte[] random = new byte[16];
				new SecureRandom().nextBytes(random);
				s.getOutputStream().write(packet(0x12, random));
				ByteArrayOutputStream expected = new ByteArrayOutputStream();
				expected.write("shp10".getBytes());
				expected.write(le(2 + code.length + 1 + random.length + 1 + 20));
				expected.write(new byte[] { 0x02, (byte) code.length });
				expected.write(code);
				expected.write(random.length);
				expected.write(random);
				byte[] sign = sha(expected.toByteArray(), sha(psd, SALT, psd));
				expected.write(sign.length);
				expected.write(sign);
				DataInputStream in = new DataInputStream(s.getInputStream());
				byte[] head = new byte[9];
				in.readFully(head);
				byte[] body = new byte[(head[5] & 0xff) | (head[6] & 0xff) << 8];
				in.readFully(body);
				ByteArrayOutputStream answer = new ByteArrayOutputStream();
				answer.write(head);
				answer.write(body);
				boolean ok = Arrays.equals(answer.toByteArray(), expected.toByteArray());
				s.getOutputStream().write(packet(0x03, new byte[] { (byte) (ok ? 0 : 1) }));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	static byte[] packet(int command, byte[] data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write("shp10".getBytes());
		out.write(le(2 + data.length));
		out.write(new byte[] { (byte) command, (byte) data.length });
		out.write(data);
		return out.toByteArray();
	}

	static byte[] le(int i) {
		return new byte[] { (byte) i, (byte) (i >> 8), (byte) (i >> 16), (byte) (i >> 24) };
	}

	static byte[] sha(byte[]... parts) throws Exception {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		for (byte[] part : parts)
			md.update(part);
		return md.digest();
	}
}
