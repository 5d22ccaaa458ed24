// Stand-in for the JSR 120 (Wireless Messaging) API (see the README):
// only the members this client calls. Nothing here sends a message.
package javax.wireless.messaging;

public interface TextMessage extends Message {
	void setPayloadText(String text);
}
