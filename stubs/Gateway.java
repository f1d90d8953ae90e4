/*
 * Stand-in for the home gateway, a device that is not rebuilt here. Loopback only:
 *   java stubs/Gateway.java VERIFY [FRAMES]
 * UDP 2658 on 127.0.0.255 (the broadcast address of 127.0.0.1/24): each discovery datagram is
 * echoed back from 127.0.0.1. TCP 2658 on 127.0.0.1: a user-auth frame (data[4] 0x50) gets a
 * 24-byte frame with data[3] 0x50 and data[10] 0 when its verify string is VERIFY, else 1.
 * With FRAMES (hex, one frame a line), a connection that sends nothing first gets them, then is closed.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.*;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

public class Gateway {
	public static void main(String[] args) throws Exception {
		List<byte[]> frames = new ArrayList<>();
		if (args.length > 1)
			for (String line : Files.readAllLines(Path.of(args[1])))
				if (!line.isBlank())
					frames.add(HexFormat.of().parseHex(line.replace(" ", "")));
		DatagramSocket udp = new DatagramSocket(new InetSocketAddress("127.0.0.255", 2658));
		DatagramSocket reply = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
		new Thread(() -> {
			try {
				while (true) {
					DatagramPacket p = new DatagramPacket(new byte[64], 64);
					udp.receive(p);
					reply.send(new DatagramPacket(p.getData(), p.getLength(), p.getSocketAddress()));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}).start();
		ServerSocket server = new ServerSocket(2658, 50, InetAddress.getByName("127.0.0.1"));
		while (true) {
			Socket s = server.accept();
			new Thread(() -> serve(s, args[0], frames)).start();
		}
	}

	static void serve(Socket s, String verify, List<byte[]> frames) {
		try (s) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			byte[] frame = new byte[24];
			s.setSoTimeout(frames.isEmpty() ? 0 : 500);
			try {
				in.readFully(frame);
			} catch (SocketTimeoutException e) {
				for (byte[] f : frames)
					out.write(f);
				return;
			}
			s.setSoTimeout(0);
			while (true) {
				if (frame[4] == 0x50) {
					byte[] answer = new byte[24];
					answer[0] = (byte) 0xff;
					answer[1] = (byte) 0xfe;
					answer[2] = 0x15;
					answer[3] = 0x50;
					answer[10] = (byte) (new String(frame, 11, frame[10]).equals(verify) ? 0 : 1);
					out.write(answer);
				}
				in.readFully(frame);
			}
		} catch (IOException e) {
			// the client closed
		}
	}
}
