/*
 * Extracts a picture-book zip archive into dbDir and checks it before extracting the media.
 * checkPasswordError first writes the entry ending in ".db" to pictbook.db and writes
 * checksumFile.md5 to the inherited checksumFileName. It then compares the MD5 of the extracted DB
 * with the first line of that checksum file. Only when they match does it extract the img, icon,
 * coverpict.jpg, mov and sound entries. Every entry passes through unzip and the Aes cipher built
 * in the constructor, and resolveEntryFile keeps each media target inside dbDir. A wrong password
 * therefore surfaces as ZipException, InvalidChecksumException or GeneralSecurityException.
 */
package jp.talridex.apl.pictbook.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;

import jp.talridex.apl.pictbook.archive.ArchiveCancelManager;
import jp.talridex.apl.pictbook.archive.Archiver;
import jp.talridex.apl.pictbook.archive.InvalidChecksumException;
import jp.talridex.apl.pictbook.crypt.Aes;
import jp.talridex.apl.pictbook.crypt.MD5;
import jp.talridex.apl.pictbook.log.LogManager;

/**
 * 取込み処理ユーティリティクラス<br>
 * <br>
 * [機  能] 取込み処理の管理を行う<br>
 * [解  説]<br>
 * [備  考]
 */
public class ImportUtil extends Archiver {
	/**
	 * Archive read by checkPasswordError; package-private, unlike the other fields.
	 */
	File zipFile = null;
	/**
	 * Destination directory for every extracted file; when null, resolveEntryFile checks against
	 * the current directory instead.
	 */
	private File dbDir = null;

	/**
	 * Set once in the constructor and shared by every unzip call, so entries cannot be decrypted
	 * before construction.
	 */
	private Aes cipher = null;

	/**
	 * コンストラクタ
	 * [機  能] 独自ファイル取込み処理用 コンストラクタ。<br>
	 * [解  説]
	 * [備  考]
	 * @param context
	 * @param isEncrypt
	 * @param password
	 * @param file
	 * @param dir
	 * @param callback
	 * @throws GeneralSecurityException
	 */
	public ImportUtil(
			final Context context,
			final boolean isEncrypt,
			final String password,
			final File file,
			final File dir,
			final ArchiveCancelManager callback) throws GeneralSecurityException {
		// Only the archive's file name goes to the superclass; the File itself is kept in zipFile.
		super(context, file.getName());
		zipFile = file;
		dbDir = dir;
		if (isEncrypt) {
			// 暗号化領域の場合は暗号化処理クラスを生成
			cipher = new Aes(context, Cipher.DECRYPT_MODE, password);
		} else {
			// 非暗号化領域の場合はダミーの暗号化処理クラス生成
			cipher = new Aes(context, Cipher.DECRYPT_MODE, "1");
		}
	}

	/**
	 * [機 能] 数多くの例外を投げる。
	 * パスワード不正であればZipExceptionやInvalidChecksumExc epion
	 * もしくはGeneralSecurityExceptionが投げられる。
	 * [解 説]
	 * 1. zipファイルからDB、MD5ファイルを取り出して復号化し、
	 * 2. DBファイルとMD5ファイルでチェックサムの妥当性をチェックし、
	 * 3. 問題無ければ残りの部分を復号化する。
	 * [備 考]
	 * @throws ZipException 不正なzipファイル。暗号化に伴う復号化では、パスワード
	 * 誤りを判断するために、あえて子例外のZipExceptionを投げてい
	 * る。本例外をキャッチして例外処理を実装すること。
	 * @throws InvalidChecksumException 不正なチェックサム
	 * @throws GeneralSecurityException パスワードがnull
	 * @throws IOException IOエラー
	 */
	public void checkPasswordError()
			throws IOException,
			ZipException,
			InvalidChecksumException,
			GeneralSecurityException {

		// Stays null if the ZipFile constructor throws, so the finally block skips close.
		ZipFile zf = null;

		try {
			zf = new ZipFile(zipFile);
			// The first pass only finds the DB entry name; if several entries end with ".db", the
			// last one enumerated wins.
			Enumeration<?> zipFileEntries = zf.entries();
			while (zipFileEntries.hasMoreElements()) {
				ZipEntry e = (ZipEntry) zipFileEntries.nextElement();
				String entryName = e.getName();
				if (entryName.endsWith(".db")) {
					// dbファイル名を取得
					dbFileName = entryName;
				}
			}

			// DBファイル取得
			ZipEntry dbFileEntry = zf.getEntry(dbFileName);
			// A DB entry that cannot be found is reported as ZipException, the same way as a bad
			// archive or a wrong password.
			if (dbFileEntry == null) {
				throw new ZipException();
			}

			// dbファイルを取り出して展開
			File dbOutFile = new File(dbDir, "pictbook.db");
			// Any existing pictbook.db is kept here, then truncated when unzip opens its
			// FileOutputStream.
			dbOutFile.createNewFile();
			unzip(zf, dbFileEntry, dbOutFile);

			// MD5ファイル取得
			ZipEntry checksum = zf.getEntry("checksumFile.md5");
			// An archive without it is as invalid as one without a DB entry.
			if (checksum == null) {
				throw new ZipException();
			}
			// MD5ファイルを取り出して展開
			File checksumOutFile = new File(dbDir, checksumFileName);
			// The checksum is written to the inherited checksumFileName under dbDir, not under the
			// entry's own name.
			checksumOutFile.createNewFile();
			unzip(zf, checksum, checksumOutFile);

			// DBファイルとMD5ファイルのチェックサムの妥当性を適合
			if (!validate(checksumOutFile, dbOutFile)) {
				// チェックサムが一致しない
				throw new InvalidChecksumException(
						checksumOutFile.toString());
			}

			// 残りのファイルを取り出す
			Enumeration<?> entries = zf.entries();
			// The second pass re-enumerates from the start; entries matching none of the prefixes
			// below, including checksumFile.md5, are silently skipped.
			while (entries.hasMoreElements()) {
				ZipEntry e = (ZipEntry) entries.nextElement();
				String entryName = e.getName();
				LogManager.d("ImportUtil",
						"Entry Name = " + entryName);
				// The DB was already extracted before validation, so it is not written twice.
				if (entryName.equals(dbFileName)) {
					// DBファイルは除外
					continue;
				}
				// resolveEntryFile runs before any file is touched, so an entry that escapes dbDir
				// throws before anything is written for it.
				if (entryName.startsWith("img")) {
					// Imgディレクトリ
					File dwImgOutFile = resolveEntryFile(entryName);
					String imgResourceName = null;
					String[] entry = entryName.split("\\/");
					// The second path segment is the resource name; for example "img/a.png" gives
					// "a.png", and the data goes to dbDir/img/a.png.
					imgResourceName = entry[1];
					FileUtil.mkTmpImgFile(imgResourceName);
					unzip(zf, e, dwImgOutFile);

				} else if (entryName
						.startsWith("icon")) {
					// Iconディレクトリ
					File dwIconOutFile = resolveEntryFile(entryName);
					String iconResourceName = null;
					String[] entry = entryName.split("\\/");
					iconResourceName = entry[1];
					FileUtil.mkTmpIconFile(iconResourceName);
					unzip(zf, e, dwIconOutFile);

				} else if (entryName
						.startsWith("coverpict.jpg")) {
					// カバーディレクトリ
					File coverpictOutFile = resolveEntryFile(entryName);
					// The cover image gets no FileUtil helper; it is created directly under dbDir.
					coverpictOutFile.createNewFile();
					unzip(zf, e, coverpictOutFile);

				} else if (entryName
						.startsWith("mov")) {
					// Movディレクトリ
					File dwMovOutFile = resolveEntryFile(entryName);
					String movResourceName = null;
					String[] entry = entryName.split("\\/");
					movResourceName = entry[1];
					FileUtil.mkTmpMovFile(movResourceName);
					unzip(zf, e, dwMovOutFile);

				} else if (entryName
						.startsWith("sound")) {
					// Soundディレクトリ
					String soundResourceName = null;
					File soundOutFile = resolveEntryFile(entryName);
					String[] entry = entryName.split("\\/");
					soundResourceName = entry[1];
					FileUtil.mkTmpSoundFile(soundResourceName);
					unzip(zf, e, soundOutFile);
				}
			}
		} finally {
			// Close failures are swallowed so they never replace an exception thrown from the try
			// block.
			if (zf != null) {
				try {
					zf.close();
				} catch (Exception ignored) {
					// 処理なし
				}
			}
		}
	}

	/**
	 * エントリ名から展開先ファイルを求める。
	 * 展開先がdbDir配下に収まらない場合はZipExceptionを投げる。
	 * @param entryName エントリ名
	 * @return 展開先ファイル
	 * @throws IOException IOエラー
	 */
	private File resolveEntryFile(final String entryName) throws IOException {
		// Resolves to a file such as dbDir/img/a.png, and returns it only if its canonical path
		// lies inside dbDir.
		final File outFile = new File(dbDir, entryName);
		// With a null dbDir, new File(dbDir, entryName) is relative, so the base becomes the
		// current directory.
		final File baseDir = (dbDir != null) ? dbDir : new File("");
		final String basePath = baseDir.getCanonicalPath();
		final String outPath = outFile.getCanonicalPath();
		// The trailing separator stops a sibling such as /data/db2 from passing for base /data/db;
		// a root base that already ends with a separator is left as is.
		final String prefix = basePath.endsWith(File.separator)
				? basePath : basePath + File.separator;
		// Canonical paths collapse ".." and links, so an entry like "../x" lands outside the
		// prefix and is rejected as ZipException.
		if (!outPath.startsWith(prefix)) {
			throw new ZipException(entryName);
		}
		return outFile;
	}

	/**
	 * 解凍処理
	 * [機 能] zipFileの1EntryをoutFileに書き出す。
	 * [解 説] ただし、元の絵本アーカイブファイルが暗号化していた場合は、解凍処理と同時に
	 * 復号化処理を呼び出す。暗号化していない場合はダミーのCipherを使う
	 * [備 考]
	 * @param zipFile
	 * @param zipEntry
	 * @param outFile
	 * @throws IOException
	 * @throws GeneralSecurityException
	 */
	private void unzip(
			final ZipFile zipFile,
			final ZipEntry zipEntry,
			final File outFile) throws IOException, GeneralSecurityException {

		InputStream is = null;
		OutputStream os = null;

		try {
		is = (zipFile).getInputStream(zipEntry);
		// Creates or truncates outFile.
		os = new FileOutputStream(outFile);

			// Copies the entry stream into the file through the shared Aes instance; both streams
			// are closed separately in finally, so a failure on one still closes the other.
			cipher.crypt(is, os);

		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (@SuppressWarnings("unused") final Exception ignored) {
					// 処理なし
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (@SuppressWarnings("unused") final Exception ignored) {
					// 処理なし
				}
			}
		}
	}

	/**
	 * checksumFileとdbFileとのチェックサムが正しいか判定する。
	 *
	 * @param checksumFile
	 *            checksumFile
	 * @param dbFile
	 *            dbFile
	 * @return チェックサムが正しいか
	 */
	private boolean validate(final File checksumFile,
			final File dbFile) {
		try {
			// Reading the checksum file also closes its FileInputStream, through the reader in
			// getChecksumFileValue.
			final String originalChecksum =
							getChecksumFileValue(new FileInputStream(checksumFile));
			final String targetChecksum = MD5.crypt(dbFile);

			// An empty checksum file makes readLine return null, which fails validation; otherwise
			// the strings must match exactly, including case.
			return originalChecksum != null && targetChecksum != null
										&& originalChecksum.equals(targetChecksum);
		} catch (@SuppressWarnings("unused") final IOException exc) {
			// Any IOException counts as a mismatch, which checkPasswordError turns into
			// InvalidChecksumException.
			return false;
		}
	}

	/**
	 * チェックサムファイルからチェックサム値を取得する
	 *
	 * @param is
	 *            チェックサムファイルの入力ストリーム
	 * @return チェックサム値
	 * @throws IOException
	 *             IOエラー
	 */
	private  String getChecksumFileValue(final InputStream is) throws IOException {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(is));
			// Only the first line is used, without its line terminator, decoded with the platform
			// default charset.
			return reader.readLine();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (@SuppressWarnings("unused") final Exception ignored) {
					// ignored
				}
			}
		}
	}
}
