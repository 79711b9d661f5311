// Stand-in for the Wireless Messaging API (javax.wireless.messaging), which no registry serves:
// only the members SmsActivator calls. Connector.open("sms://...") hands one out where the
// platform has an "sms" connection; the emulator has none.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
	String TEXT_MESSAGE = "text";

	Message newMessage(String type);

	void send(Message message) throws IOException;
}
