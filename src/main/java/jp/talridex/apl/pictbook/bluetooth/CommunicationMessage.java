package jp.talridex.apl.pictbook.bluetooth;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * The messages of a Bluetooth archive transfer. The receiving side (server) asks, the sending
 * side (client) answers, one message per write. Every message starts with its kind; all numbers
 * are 4-byte big-endian ints.
 *
 * <pre>
 * requests (receiver to sender)              responses (sender to receiver)
 * 1      protocol version                    0x10001 protocol version, version
 * 2      file name                           0x10002 file name, name in UTF-8
 * 3      byte length                         0x10003 byte length, length
 * 4      data, index, offset, size           0x10004 data, index, the size bytes from offset
 * 0xFFFF close, result (0 done, 1 error,     0x1FFFF close (the sender gives up), error kind
 *        15 cancelled)
 * 0xFFFE wait (the receiver's user is asked; not answered)
 * </pre>
 */
public final class CommunicationMessage {

	/** the transfer's RFCOMM service: the serial port profile */
	public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public static final int PROTOCOL_VERSION = 1;

	public static final int REQ_PROTOCOL_VERSION = 1;
	public static final int REQ_FILE_NAME = 2;
	public static final int REQ_BYTE_LENGTH = 3;
	public static final int REQ_DATA = 4;
	public static final int REQ_WAIT = 0xFFFE;
	public static final int REQ_CONNECTION_CLOSE = 0xFFFF;

	public static final int RES_PROTOCOL_VERSION = 0x10001;
	public static final int RES_FILE_NAME = 0x10002;
	public static final int RES_BYTE_LENGTH = 0x10003;
	public static final int RES_DATA = 0x10004;
	public static final int RES_CONNECTION_CLOSE = 0x1FFFF;

	/** bytes before the file data in a data response */
	public static final int DATA_HEADER_LENGTH = 8;

	private static final String CHARSET = "UTF-8";

	private CommunicationMessage() {
	}

	private static byte[] ints(int... values) {
		ByteBuffer buffer = ByteBuffer.allocate(values.length * 4);
		for (int value : values) {
			buffer.putInt(value);
		}
		return buffer.array();
	}

	private static int intAt(byte[] message, int offset) {
		return ByteBuffer.wrap(message, offset, 4).getInt();
	}

	// ---- the receiver's requests

	public static byte[] createReqProtocolVersionMessage() {
		return ints(REQ_PROTOCOL_VERSION);
	}

	public static byte[] createReqFileNameMessage() {
		return ints(REQ_FILE_NAME);
	}

	public static byte[] createReqByteLengthMessage() {
		return ints(REQ_BYTE_LENGTH);
	}

	public static byte[] createReqDataMessage(int index, int offset, int size) {
		return ints(REQ_DATA, index, offset, size);
	}

	public static byte[] createReqConnectionCloseMessage(int result) {
		return ints(REQ_CONNECTION_CLOSE, result);
	}

	public static byte[] createReqWait() {
		return ints(REQ_WAIT);
	}

	/**
	 * @return the length of a request of that kind, or -1 for no request kind
	 */
	public static int getRequestLength(int kind) {
		switch (kind) {
		case REQ_PROTOCOL_VERSION:
		case REQ_FILE_NAME:
		case REQ_BYTE_LENGTH:
		case REQ_WAIT:
			return 4;
		case REQ_CONNECTION_CLOSE:
			return 8;
		case REQ_DATA:
			return 16;
		default:
			return -1;
		}
	}

	public static int getMessageKind(byte[] message) {
		return intAt(message, 0);
	}

	public static int getRequestDataIndex(byte[] request) {
		return intAt(request, 4);
	}

	public static int getRequestDataOffset(byte[] request) {
		return intAt(request, 8);
	}

	public static int getRequestDataSize(byte[] request) {
		return intAt(request, 12);
	}

	public static int getConnectionCloseResult(byte[] request) {
		return intAt(request, 4);
	}

	// ---- the sender's responses

	public static byte[] createResProtocolVersionMessage() {
		return ints(RES_PROTOCOL_VERSION, PROTOCOL_VERSION);
	}

	public static byte[] createResFileNameMessage(String fileName) throws UnsupportedEncodingException {
		byte[] name = fileName.getBytes(CHARSET);
		return ByteBuffer.allocate(4 + name.length).putInt(RES_FILE_NAME).put(name).array();
	}

	public static byte[] createResByteLengthMessage(int length) {
		return ints(RES_BYTE_LENGTH, length);
	}

	public static byte[] createResDataMessage(int index, byte[] data, int length) {
		return ByteBuffer.allocate(DATA_HEADER_LENGTH + length).putInt(RES_DATA).putInt(index).put(data, 0, length).array();
	}

	public static byte[] createResConnectionCloseMessage(int errorKind) {
		return ints(RES_CONNECTION_CLOSE, errorKind);
	}

	public static int getProtocolVersion(byte[] response) {
		return intAt(response, 4);
	}

	public static String getFileName(byte[] response) throws UnsupportedEncodingException {
		return new String(response, 4, response.length - 4, CHARSET);
	}

	public static int getByteLength(byte[] response) {
		return intAt(response, 4);
	}

	public static int getResponseDataIndex(byte[] response) {
		return intAt(response, 4);
	}

	public static byte[] getResponseData(byte[] response) {
		byte[] data = new byte[response.length - DATA_HEADER_LENGTH];
		System.arraycopy(response, DATA_HEADER_LENGTH, data, 0, data.length);
		return data;
	}

	public static int getResponseErrorKind(byte[] response) {
		return intAt(response, 4);
	}
}
