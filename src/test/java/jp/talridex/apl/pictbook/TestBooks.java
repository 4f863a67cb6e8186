package jp.talridex.apl.pictbook;

import java.io.File;

import android.content.Context;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import jp.talridex.apl.pictbook.db.DBManager;
import jp.talridex.apl.pictbook.util.FileUtil;

/**
 * Test helper: mounted storage with an empty app folder, and small books made through the data core.
 */
public final class TestBooks {

	private TestBooks() {
	}

	/** Mounts storage and empties the app's folder, which FileUtil fixes once per class loader. */
	public static Context freshStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileUtil.deleteFile(new File(FileUtil.DIR_PATH));
		return RuntimeEnvironment.getApplication();
	}

	/** A new book with pages named "page 1".."page n" on its first default template. */
	public static int book(Context context, String title, int pages) {
		int bookId = DBManager.insertBook(context, title, "author", "genre", "comment");
		int templateId = DBManager.selectTemplateInfoList(context, bookId).get(0).getTemplateId();
		for (int i = 1; i <= pages; i++) {
			DBManager.insertNewPage(context, bookId, "page " + i, templateId, i);
		}
		return bookId;
	}
}
