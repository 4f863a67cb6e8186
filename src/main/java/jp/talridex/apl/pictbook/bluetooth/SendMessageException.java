package jp.talridex.apl.pictbook.bluetooth;

/**
 * A Bluetooth transfer message could not be sent or the transfer cannot go on.
 */
public class SendMessageException extends Exception {

	private static final long serialVersionUID = 1L;

	public SendMessageException() {
		super();
	}
}
