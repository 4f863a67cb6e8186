package jp.talridex.apl.pictbook.crypt;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 checksum of a book database, written into an archive and checked on import.
 */
public final class MD5 {

	private MD5() {
	}

	/**
	 * @return the 32 lowercase hex digits of the MD5 of the stream's bytes; the stream is closed
	 */
	public static String crypt(InputStream is) throws IOException {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int size;
			while ((size = is.read(buffer)) != -1) {
				digest.update(buffer, 0, size);
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		} finally {
			is.close();
		}
	}

	public static String crypt(File file) throws IOException {
		return crypt(new FileInputStream(file));
	}
}
