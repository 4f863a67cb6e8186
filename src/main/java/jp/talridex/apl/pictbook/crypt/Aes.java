package jp.talridex.apl.pictbook.crypt;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

//AESで暗号化復号

public class Aes {
	private static final String ALGORITHM = "AES";
	public static final int ENCRYPT_MODE = Cipher.ENCRYPT_MODE;
	public static final int DECRYPT_MODE = Cipher.DECRYPT_MODE;
	public static final String DEFAULT_KEY = "YOUR_AES_KEY_16B";

	private Cipher cipher = null;

	/**
	 * コンストラクタ
	 * @param context アプリケーションコンテキスト
	 * @param cryptMode 暗号化・復号化
	 * @param key 鍵
	 * @throws GeneralSecurityException
	 */
	public Aes(Context context, int cryptMode, String key) throws GeneralSecurityException{

		try{
			SecretKeySpec sksSpec = createKey(context, key);
			cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(cryptMode, sksSpec);
		}catch(GeneralSecurityException e){
			throw e;
		}
	}


	/**
	 * メモリバッファ暗号化・復号化
	 * @param source 入力するメモリバッファ
	 * @return 出力するメモリバッファ
	 * @throws GeneralSecurityException
	 */
	public byte[] crypt(byte[] source) throws GeneralSecurityException{
		byte[] encrypted;
		try{
			encrypted = cipher.doFinal(source);
		}catch(GeneralSecurityException e){
			throw e;
		}
		return encrypted;
	}



	/**
	 * 暗号化・復号化
	 * @param is 入力するファイル
	 * @param os 出力するファイル
	 * @throws IOException
	 * @throws InvalidKeyException
	 * @throws GeneralSecurityException
	 */
	public void crypt(InputStream is, OutputStream os) throws IOException,InvalidKeyException, GeneralSecurityException{
		crypt(is, os, true);
	}
	/**
	* 暗号化・復号化
	* @param is 入力するファイル
	 * @param os 出力するファイル
	 * @param is_close 出力バッファを閉じる
	 * @throws IOException
	 * @throws InvalidKeyException
	 * @throws GeneralSecurityException
	*/
	public void crypt(InputStream is, OutputStream os , boolean is_close) throws IOException,InvalidKeyException, GeneralSecurityException{
		if (is == null || is.available() == 0)
			throw new IllegalArgumentException("InputStream can't be null or zero length.");

		try{
			int len;
			byte[] buff = new byte[1024*10];
			byte[] outbuff = new byte[1024*10];

			while((len  = is.read(buff, 0, buff.length)) > -1){
				int outbyte;
				outbyte = cipher.update(buff, 0, len , outbuff);
				os.write(outbuff, 0 , outbyte);
			}
			byte[] outbu;
			outbu = cipher.doFinal();
			os.write(outbu);
			os.flush();
		}catch(IOException e){
			throw e;
		}catch(GeneralSecurityException e){
			throw e;
		}finally{
			if (is != null) {
				try {is.close();} catch (Exception e) {}
				if (is_close) {
					try {os.close();} catch (Exception e) {}
				}
			}
		}
	}

	/**
	 * 暗号化・復号化しつつCRCを求める
	 * @param is 入力するファイル
	 * @param crc 求めたいCRC
	 * @return 出力したバイト数
	 * @throws IOException
	 * @throws InvalidKeyException
	 * @throws GeneralSecurityException
	 */
	public long setCryptCrc(InputStream is, CRC32 crc) throws IOException,InvalidKeyException, GeneralSecurityException{
		if (is == null || is.available() == 0)
			throw new IllegalArgumentException("InputStream can't be null or zero length.");
		long byteSize = 0;
		try{
			int len;
			byte[] buff = new byte[1024*10];
			byte[] outbuff = new byte[1024*10];

			while((len  = is.read(buff, 0, buff.length)) > -1){
				int outbyte;
				outbyte = cipher.update(buff, 0, len , outbuff);
				byteSize += outbyte;
				crc.update(outbuff, 0, outbyte);
			}
			byte[] outbu;
			outbu = cipher.doFinal();
			crc.update(outbu);
			byteSize += outbu.length;
		}catch(IOException e){
			throw e;
		}catch(GeneralSecurityException e){
			throw e;
		}finally{
			if (is != null) {
				try {is.close();} catch (Exception e) {}
			}
		}
		return byteSize;
	}

	/**
	* 鍵を生成
	* @param context コンテキスト
	* @param key DEFAULT_KEYの先頭を置き換える文字列（1文字または4文字）
	*/
   private SecretKeySpec createKey(Context context, String key) throws InvalidKeyException {
		// A key of another length is a wrong password, reported as such.
		if (key == null || key.length() != 4 && key.length() != 1)
			throw new InvalidKeyException("encrypt key length error!");
		// DEFAULT_KEYの先頭部分を指定キーで置き換える
		StringBuilder sb = new StringBuilder(DEFAULT_KEY);
		String keystr = sb.replace(0, key.length(), key).toString();
		return new SecretKeySpec(keystr.getBytes(), ALGORITHM);
	}
}
