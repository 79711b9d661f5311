package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.io.ConnectionNotFoundException;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

/**
 * Test-only "sms" connection for the emulator, which has none (Connector.open finds this class by
 * the scheme's name). Unpaid, it refuses as the emulator does; a test sets paid, and then it takes
 * each message and keeps what was sent.
 */
public final class Connection implements ConnectionImplementation, MessageConnection {

	public static boolean paid = false;
	/**
	 * "address text" of each message sent.
	 */
	public static final List<String> sent = new ArrayList<String>();

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
		if (!paid) {
			throw new ConnectionNotFoundException(name);
		}
		return new Connection();
	}

	public Message newMessage(String type) {
		return new Text();
	}

	public void send(Message message) {
		sent.add(((Text) message).address + " " + ((Text) message).text);
	}

	public void close() {
	}

	private static final class Text implements TextMessage {
		private String address;
		private String text;

		public void setAddress(String address) {
			this.address = address;
		}

		public void setPayloadText(String text) {
			this.text = text;
		}
	}
}
