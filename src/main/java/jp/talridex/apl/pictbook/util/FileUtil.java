package jp.talridex.apl.pictbook.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import android.os.Environment;

import jp.talridex.apl.pictbook.activity.ActivityConstant;

/**
 * The app's folders and files on external storage.
 *
 * <pre>
 * DIR_PATH/pictbase                     the book list database
 * DIR_PATH/pictbook_&lt;id&gt;/pictbook.db   a book's database
 * DIR_PATH/pictbook_&lt;id&gt;/{img,icon,mov,sound}/
 * DIR_PATH/tmp/                         scratch folder of export and import
 * DIR_PATH/archive/                     exported and received archives (.mpb, .mpbp)
 * DIR_PATH/APJapanesefont.ttf           the font unpacked from the assets
 * </pre>
 */
public final class FileUtil {

	public static final String DIR_PATH = Environment.getExternalStorageDirectory().getPath() + "/pictbook";
	public static final String TMP_DIR_PATH = DIR_PATH + "/tmp";
	public static final String TMP_IMG_DIR_PATH = TMP_DIR_PATH + "/img";
	public static final String TMP_MOV_DIR_PATH = TMP_DIR_PATH + "/mov";
	public static final String TMP_ICON_DIR_PATH = TMP_DIR_PATH + "/icon";
	public static final String TMP_SOUND_DIR_PATH = TMP_DIR_PATH + "/sound";
	public static final String ZIP_DIR_PATH = DIR_PATH + "/archive";

	private static final String DB_FILE_NAME = "pictbook.db";
	private static final String CHECKSUM_FILE_NAME = "checksumFile.md5";
	private static final String FONT_FILE_PATH = DIR_PATH + "/" + ActivityConstant.FONT_ANZU_N;

	private FileUtil() {
	}

	public static boolean mkdirs(File dir) {
		return dir.mkdirs();
	}

	/**
	 * Deletes a file, or a folder with all it holds.
	 */
	public static void deleteFile(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}

	/**
	 * Deletes everything inside a folder; a folder that does not exist is left as it is.
	 */
	public static void cleanDirectory(File dir) throws IOException {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			deleteFile(child);
			if (child.exists()) {
				throw new IOException("could not delete " + child);
			}
		}
	}

	public static void copy(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				byte[] buffer = new byte[8192];
				int size;
				while ((size = in.read(buffer)) != -1) {
					out.write(buffer, 0, size);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	public static void writeFile(String text, File file) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	// ---- scratch folder of export and import

	public static boolean mkTmpDir() {
		File dir = new File(TMP_DIR_PATH);
		dir.mkdirs();
		return dir.isDirectory();
	}

	public static boolean mkTmpImgDir() {
		return new File(TMP_IMG_DIR_PATH).mkdirs();
	}

	public static boolean mkTmpMovDir() {
		return new File(TMP_MOV_DIR_PATH).mkdirs();
	}

	public static boolean mkTmpIconDir() {
		return new File(TMP_ICON_DIR_PATH).mkdirs();
	}

	public static boolean mkTmpSoundDir() {
		return new File(TMP_SOUND_DIR_PATH).mkdirs();
	}

	public static File mkTmpImgFile(String name) throws IOException {
		return createFile(new File(TMP_IMG_DIR_PATH, name));
	}

	public static File mkTmpMovFile(String name) throws IOException {
		return createFile(new File(TMP_MOV_DIR_PATH, name));
	}

	public static File mkTmpIconFile(String name) throws IOException {
		return createFile(new File(TMP_ICON_DIR_PATH, name));
	}

	public static File mkTmpSoundFile(String name) throws IOException {
		return createFile(new File(TMP_SOUND_DIR_PATH, name));
	}

	/**
	 * @return the book database's copy that export puts into the archive
	 */
	public static File getTmpExportFile(String zipFileName) {
		return new File(TMP_DIR_PATH, zipFileName + ".db");
	}

	/**
	 * @return the database that import unpacks from an archive
	 */
	public static File getTmpImportFile() {
		return new File(TMP_DIR_PATH, DB_FILE_NAME);
	}

	public static File mkChecksumFile() throws IOException {
		return createFile(new File(TMP_DIR_PATH, CHECKSUM_FILE_NAME));
	}

	public static void createTmpNoMedia() throws IOException {
		createFile(new File(TMP_DIR_PATH, ".nomedia"));
	}

	// ---- a book's folders and files

	private static String getBookDirPath(String bookId) {
		return DIR_PATH + "/pictbook_" + bookId;
	}

	public static File getDbFile(String bookId) {
		return new File(getBookDirPath(bookId), DB_FILE_NAME);
	}

	public static File getBookImgDir(String bookId) {
		return new File(getBookDirPath(bookId), "img");
	}

	public static File getBookMovDir(String bookId) {
		return new File(getBookDirPath(bookId), "mov");
	}

	public static File getBookIconDir(String bookId) {
		return new File(getBookDirPath(bookId), "icon");
	}

	public static File getBookSoundDir(String bookId) {
		return new File(getBookDirPath(bookId), "sound");
	}

	public static boolean mkImgDir(String bookId) {
		return getBookImgDir(bookId).mkdirs();
	}

	public static boolean mkMovieDir(String bookId) {
		return getBookMovDir(bookId).mkdirs();
	}

	public static boolean mkIconDir(String bookId) {
		return getBookIconDir(bookId).mkdirs();
	}

	public static boolean mkSoundDir(String bookId) {
		return getBookSoundDir(bookId).mkdirs();
	}

	/**
	 * The getXxxFile methods create the file when it is missing, as a copy target.
	 */
	public static File getImgFile(String bookId, String name) throws IOException {
		return createFile(new File(getBookImgDir(bookId), name));
	}

	public static File getMovieFile(String bookId, String name) throws IOException {
		return createFile(new File(getBookMovDir(bookId), name));
	}

	public static File getIconFile(String bookId, String name) throws IOException {
		return createFile(new File(getBookIconDir(bookId), name));
	}

	public static File getSoundFile(String bookId, String name) throws IOException {
		return createFile(new File(getBookSoundDir(bookId), name));
	}

	/**
	 * Deletes the named files of the book's img folder; names that are no stored file (a picked
	 * content:// uri, an empty name) are skipped.
	 * @return true when one of the names was a stored image
	 */
	public static boolean deleteImageFile(int bookId, String[] names) {
		return deleteFiles(getBookImgDir(String.valueOf(bookId)), names);
	}

	public static boolean deleteMovieFile(int bookId, String[] names) {
		return deleteFiles(getBookMovDir(String.valueOf(bookId)), names);
	}

	public static boolean deleteSoundFile(int bookId, String name) {
		return deleteFiles(getBookSoundDir(String.valueOf(bookId)), new String[] { name });
	}

	private static boolean deleteFiles(File dir, String[] names) {
		boolean found = false;
		if (names == null) {
			return false;
		}
		for (String name : names) {
			if (name == null || name.length() == 0 || name.contains("/")) {
				continue;
			}
			File file = new File(dir, name);
			if (file.isFile()) {
				found = true;
				file.delete();
			}
		}
		return found;
	}

	// ---- archives

	/**
	 * @return true when an archive of that name is already in the archive folder
	 */
	public static boolean checkDuplicateFile(String fileName, boolean isPasswordUse) {
		return new File(ZIP_DIR_PATH, fileName + (isPasswordUse ? ".mpbp" : ".mpb")).exists();
	}

	// ---- font

	/**
	 * @return the font file's path, or null while it has not been unpacked
	 */
	public static String getFontFilePath() {
		return new File(FONT_FILE_PATH).exists() ? FONT_FILE_PATH : null;
	}

	public static boolean mkFontFile() throws IOException {
		new File(DIR_PATH).mkdirs();
		File font = new File(FONT_FILE_PATH);
		return font.exists() || font.createNewFile();
	}

	public static boolean isExistsFontFile() {
		return new File(FONT_FILE_PATH).length() > 0;
	}

	private static File createFile(File file) throws IOException {
		if (!file.exists()) {
			file.createNewFile();
		}
		return file;
	}
}
