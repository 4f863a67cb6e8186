package jp.talridex.apl.pictbook;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import jp.talridex.apl.pictbook.db.DBManager;
import jp.talridex.apl.pictbook.listadapter.CreateTenpItem;
import jp.talridex.apl.pictbook.listadapter.NewPageTemplateListItem;
import jp.talridex.apl.pictbook.parts.TenpPartsAttribute;
import jp.talridex.apl.pictbook.util.ConfigManager;
import jp.talridex.apl.pictbook.util.FileUtil;

/**
 * Test helper: mounted storage with an empty app folder, and small books made through the data core.
 */
public final class TestBooks {

	private TestBooks() {
	}

	/**
	 * One external storage folder for every test: FileUtil fixes its paths once per class loader,
	 * while Robolectric gives each test a new folder.
	 */
	private static final Path STORAGE = newStorage();

	private static Path newStorage() {
		try {
			return Files.createTempDirectory("storage");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Mounts the storage and empties it; the settings start unset. */
	public static Context freshStorage() {
		// ConfigManager keeps its settings object across tests, bound to an earlier test's app.
		ReflectionHelpers.setStaticField(ConfigManager.class, "instance", null);
		ShadowEnvironment.setExternalStorageDirectory(STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (File file : STORAGE.toFile().listFiles()) {
			FileUtil.deleteFile(file);
		}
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

	/**
	 * A template of single-slot parts, the first variant of each category given (1 image, 2 text,
	 * 3 rating, 4 title, 5 icon, 6 list of the seasons, 10 gallery, 11 movie, 12 sound), made as the template
	 * screen makes it.
	 * @return the template id, then the TenpParts id of each part
	 */
	public static int[] template(Context context, int bookId, String name, int... categories) {
		int[] ids = new int[categories.length + 1];
		List<String> types = new ArrayList<String>();
		int[] maps = new int[categories.length];
		for (int i = 0; i < categories.length; i++) {
			CreateTenpItem item = CreateTenpItem.getCreateTenpItem(context, bookId, categories[i], 0);
			TenpPartsAttribute attribute = item.getTenpPartsAttribute(VIEW_IDS[categories[i]]);
			if (categories[i] == 6) {
				// a list part shows the book's season list
				attribute.setValue(DBManager.selectListId(context, bookId, context.getString(R.string.defaultList_season_title)));
			}
			ids[i + 1] = DBManager.insertTenpItem(context, bookId, attribute);
			maps[i] = DBManager.insertSpartsMap(context, bookId, new int[] { ids[i + 1] });
			types.add(String.valueOf(item.getViewType()));
		}
		DBManager.insertTenplate(context, bookId, name, -1, types, maps);
		for (NewPageTemplateListItem template : DBManager.selectTemplateInfoList(context, bookId)) {
			if (template.getTemplateName().equals(name)) {
				ids[0] = template.getTemplateId();
			}
		}
		return ids;
	}

	private static final int[] VIEW_IDS = new int[13];
	static {
		VIEW_IDS[1] = R.id.id_image_001;
		VIEW_IDS[2] = R.id.id_text_001;
		VIEW_IDS[3] = R.id.id_rating_001_base;
		VIEW_IDS[4] = R.id.id_title_001;
		VIEW_IDS[5] = R.id.id_icon_base;
		VIEW_IDS[6] = R.id.id_feature_001_input_base;
		VIEW_IDS[10] = R.id.id_gallery_001;
		VIEW_IDS[11] = R.id.id_movie_001;
		VIEW_IDS[12] = R.id.id_sound_001;
	}

	/** A picture file on storage, as the host's picker hands it back. */
	public static Uri picture(String fileName) throws IOException {
		File file = new File(FileUtil.DIR_PATH, fileName);
		if (!file.exists()) {
			file.getParentFile().mkdirs();
			Files.copy(Paths.get("res/drawable/default_image.png"), file.toPath());
		}
		return Uri.fromFile(file);
	}
}
