// Stand-in for the phone's SMS, a device the host lacks: MicroEmulator's Connector opens an
// "sms:" address with the class org.microemu.cldc.sms.Connection. Only the members this client
// calls. A sent text message is handed on by printing it with its address.
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

	private String address;

	public javax.microedition.io.Connection open(String name) throws IOException {
		Connection connection = new Connection();
		connection.address = name;
		return connection;
	}

	public Message newMessage(String type) {
		return new Text();
	}

	public void send(Message message) throws IOException {
		System.out.println("SMS to " + address + ": " + ((Text) message).text);
	}

	public void close() {
	}

	private static final class Text implements TextMessage {
		String text;

		public void setPayloadText(String text) {
			this.text = text;
		}
	}
}
