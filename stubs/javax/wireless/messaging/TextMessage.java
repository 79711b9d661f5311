// Stand-in for the Wireless Messaging API (javax.wireless.messaging), which no registry serves:
// only the members SmsActivator calls.
package javax.wireless.messaging;

public interface TextMessage extends Message {
	void setPayloadText(String text);
}
