// Stand-in for the JSR 120 (Wireless Messaging) API (see the README):
// only the members this client calls. org.microemu.cldc.sms.Connection implements it.
package javax.wireless.messaging;

import java.io.IOException;
import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
	Message newMessage(String type);

	void send(Message message) throws IOException;
}
