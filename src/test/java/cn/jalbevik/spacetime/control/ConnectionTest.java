package cn.jalbevik.spacetime.control;

import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.Test;

import standin.GameServer;

/** A login while the server is down shows the connection dialog, whose OK connects again. */
public class ConnectionTest {

	@Test
	public void reconnectsAfterAFailedConnection() throws Exception {
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		Client.start(port);
		Client.keys(-5);
		Client.waitForDialog(2);
		assertTrue(Client.dialogText().startsWith("Mất kết nối với máy chủ!"));
		Client.server = new GameServer(port).start();
		Client.keys(-5);
		Client.waitForState(4);
		Client.waitForDialog(31);
	}
}
