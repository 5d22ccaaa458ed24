package cn.jalbevik.spacetime.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cn.jalbevik.mgup.client.PasswordEncoder;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import standin.Body;

/**
 * Another player on the server stand-in, played by a test over a plain socket: it registers an
 * account, creates a character of the given name, enters the map and then sends and awaits frames.
 */
final class Peer {

	final Socket socket;
	final DataOutputStream out;
	private final List<Object[]> frames = new ArrayList<Object[]>();
	long sessionId;
	String token;
	long id;
	short code;

	private Peer(int port) throws IOException {
		socket = new Socket("127.0.0.1", port);
		out = new DataOutputStream(socket.getOutputStream());
		final DataInputStream in = new DataInputStream(socket.getInputStream());
		Thread reader = new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						int code = in.readInt();
						byte[] body = new byte[in.readInt()];
						in.readFully(body);
						synchronized (frames) {
							frames.add(new Object[] { code, body });
							frames.notifyAll();
						}
					}
				} catch (IOException ex) {
					// closed
				}
			}
		}, "peer");
		reader.setDaemon(true);
		reader.start();
	}

	/** A new account and character of that name, on the map of the stand-in that Client started. */
	static Peer join(String name) throws Exception {
		Peer peer = new Peer(Client.server.getPort());
		peer.send(2001, new Body().str(name).str(new PasswordEncoder().encode("pass" + name)).z(true).b(0).str("").str(""));
		DataInputStream login = peer.await(2501);
		assertEquals(0, login.readByte());
		peer.sessionId = login.readLong();
		peer.token = login.readUTF();
		peer.send(10012, new Body().l(peer.sessionId).str(peer.token).i(1));
		assertEquals(1, peer.await(20012).readByte());
		peer.send(10002, new Body().l(peer.sessionId).str(peer.token).b(0).b(0).str(name));
		DataInputStream created = peer.await(20002);
		assertEquals(1, created.readByte());
		peer.id = created.readLong();
		peer.code = created.readShort();
		peer.send(10005, new Body().l(peer.id));
		peer.await(20403);
		return peer;
	}

	void send(int code, Body body) throws IOException {
		byte[] data = body.toByteArray();
		synchronized (out) {
			out.writeInt(code);
			out.writeInt(data.length);
			out.write(data);
			out.flush();
		}
	}

	/** The body of the first frame of that code that arrived and was not awaited yet (waits up to 20 s). */
	DataInputStream await(int code) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		synchronized (frames) {
			while (true) {
				for (int k = 0; k < frames.size(); ++k) {
					if ((Integer) frames.get(k)[0] == code) {
						return new DataInputStream(new ByteArrayInputStream((byte[]) frames.remove(k)[1]));
					}
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					fail("the peer got no " + code);
				}
				frames.wait(left);
			}
		}
	}

	void close() throws IOException {
		socket.close();
	}
}
