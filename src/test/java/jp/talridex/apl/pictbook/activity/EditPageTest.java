/*
 * Exercises the page editor on a book created in setUp. page() builds a template of parts from the
 * given category numbers plus a page on it, and editor() opens that page. Each test fills parts by
 * clicking them and answering the screen or picker they start through answer(). After the save
 * button and waitForFinish, saved() reads the stored rows back by part id, where template[i] is
 * the part for the i-th category passed to page(). Media picks resolve through FakeMediaProvider,
 * registered under the "media" authority in setUp and cleared after each test.
 */
package jp.talridex.apl.pictbook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static jp.talridex.apl.pictbook.TestBooks.picture;
import static jp.talridex.apl.pictbook.Screens.back;
import static jp.talridex.apl.pictbook.Screens.click;
import static jp.talridex.apl.pictbook.Screens.idle;
import static jp.talridex.apl.pictbook.Screens.pressBack;
import static jp.talridex.apl.pictbook.Screens.view;
import static jp.talridex.apl.pictbook.Screens.waitForFinish;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.RatingBar;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.talridex.apl.pictbook.FakeMediaProvider;
import jp.talridex.apl.pictbook.R;
import jp.talridex.apl.pictbook.TestBooks;
import jp.talridex.apl.pictbook.db.DBManager;
import jp.talridex.apl.pictbook.listadapter.PageDataInfo;
import jp.talridex.apl.pictbook.util.FileUtil;

@RunWith(RobolectricTestRunner.class)
public class EditPageTest {

	private Context context;
	private int book;
	/**
	 * Filled by page(): template[0] is passed to insertNewPage as the page's template, and
	 * template[1] onward are the part ids the assertions look up.
	 */
	private int[] template;
	/**
	 * The id of page number 1 of the book, read back after page() inserts it.
	 */
	private int pageId;

	@Before
	public void setUp() {
		context = TestBooks.freshStorage();
		Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
		book = DBManager.insertBook(context, "Edit", "a", "g", "c");
	}

	@After
	public void tearDown() {
		// The provider's data is reached through the class itself (clear(), CURSORS), so it is
		// emptied here to keep one test's media rows out of the next.
		FakeMediaProvider.clear();
	}

	@Test
	public void partsAreFilledFromTheirScreensAndSaved() throws Exception {
		// Seven categories give parts template[1] to template[7], checked in the same order below.
		page(4, 2, 1, 5, 3, 6, 10);
		CreatePageActivity editor = editor();

		editor.findViewById(R.id.id_title_001).performClick();
		answer(editor, InputTextActivity.class, new Intent().putExtra("EXTRA_RESULT_INPUT_TEXT", "My title"));
		editor.findViewById(R.id.id_text_001).performClick();
		answer(editor, InputTextActivity.class, new Intent().putExtra("EXTRA_RESULT_INPUT_TEXT", "Once upon a time"));
		editor.findViewById(R.id.id_image_001).performClick();
		// A null screen means the host's picture picker, started with ACTION_PICK.
		answer(editor, null, new Intent().setData(picture("a.png")));
		((View) editor.findViewById(R.id.id_icon_base).getParent()).performClick();
		answer(editor, InputIconActivity.class, new Intent().putExtra("EXTRA_RESULT_ICON", "icon_001.jpg;icon_002.jpg;"));
		Gallery gallery = editor.findViewById(R.id.id_gallery_001);
		// An item click at position 0 opens the gallery screen.
		gallery.performItemClick(null, 0, 0);
		// The gallery result carries two pictures plus one rotation per picture, in the same
		// order.
		answer(editor, InputGalleryActivity.class, new Intent()
				.putExtra("EXTRA_RESULT_GALLERY", picture("b.png") + ";" + picture("c.png") + ";")
				.putExtra("EXTRA_RESULT_GALLERY_ROTATE", new ArrayList<PageDataInfo.ROTATION>(Arrays.asList(
						PageDataInfo.ROTATION.ROTATION_0, PageDataInfo.ROTATION.ROTATION_0))));
		((RatingBar) ((ViewGroup) editor.findViewById(R.id.id_rating_001_base)).getChildAt(0)).setRating(3.5f);
		((Spinner) ((ViewGroup) editor.findViewById(R.id.id_feature_001_input_base)).getChildAt(0)).setSelection(2);
		// Changes made directly on the rating bar and spinner are processed before saving.
		idle();

		editor.findViewById(R.id.createPage_save).performClick();
		waitForFinish(editor);

		Map<Integer, PageDataInfo> saved = saved();
		assertEquals("My title", saved.get(template[1]).getTitle());
		assertEquals("Once upon a time", saved.get(template[2]).getText());
		assertStoredImages(saved.get(template[3]).getImage(), 1);
		assertEquals("icon_001.jpg;icon_002.jpg;", saved.get(template[4]).getIconFile());
		assertEquals("3.5", saved.get(template[5]).getRatingValue());
		assertEquals(context.getString(R.string.defaultList_season_autumn), saved.get(template[6]).getListValue());
		// The gallery part must hold two stored copies, one for each picked picture.
		assertStoredImages(saved.get(template[7]).getImage(), 2);
	}

	@Test
	public void aMovieOrSoundOver30SecondsIsRefusedAndAShortOneIsCopied() throws Exception {
		page(11, 12);
		File clip = new File(FileUtil.DIR_PATH, "clip.mp4");
		// The clip has 3 bytes and the tune 2, so the saved file lengths show that the files were
		// copied.
		Files.write(clip.toPath(), new byte[] { 1, 2, 3 });
		File tune = new File(FileUtil.DIR_PATH, "tune.mp3");
		Files.write(tune.toPath(), new byte[] { 4, 5 });
		CreatePageActivity editor = editor();

		// Movie and sound parts react to a touch event rather than a click.
		touch(editor, R.id.id_movie_001);
		// Exactly 30000 ms is refused with a toast while 29999 ms is accepted, so a movie must be
		// under 30 seconds; sound is checked with 31000 ms refused and 1000 ms accepted.
		answer(editor, null, new Intent().setData(FakeMediaProvider.add("video", 1, 30000, clip.getPath())));
		assertEquals(context.getString(R.string.Toast_CreatePageActivity_movie), ShadowToast.getTextOfLatestToast());
		touch(editor, R.id.id_movie_001);
		answer(editor, null, new Intent().setData(FakeMediaProvider.add("video", 2, 29999, clip.getPath())));
		touch(editor, R.id.id_sound_001);
		answer(editor, null, new Intent().setData(FakeMediaProvider.add("audio", 3, 31000, tune.getPath())));
		assertEquals(context.getString(R.string.Toast_CreatePageActivity_sound), ShadowToast.getTextOfLatestToast());
		touch(editor, R.id.id_sound_001);
		answer(editor, null, new Intent().setData(FakeMediaProvider.add("audio", 4, 1000, tune.getPath())));

		editor.findViewById(R.id.createPage_save).performClick();
		waitForFinish(editor);

		Map<Integer, PageDataInfo> saved = saved();
		String movie = saved.get(template[1]).getImage();
		assertTrue(movie, movie.startsWith("mov_") && movie.endsWith(".mp4"));
		assertEquals(3, FileUtil.getMovieFile("" + book, movie).length());
		String sound = saved.get(template[2]).getSoundFile();
		assertTrue(sound, sound.startsWith("sound_") && sound.endsWith(".mp3"));
		assertEquals(2, FileUtil.getSoundFile("" + book, sound).length());
		// Every cursor the fake provider handed out must have been closed by the editor.
		for (Cursor cursor : FakeMediaProvider.CURSORS) {
			assertTrue("media cursor closed", cursor.isClosed());
		}
	}

	@Test
	public void aPictureThatCannotBeWrittenIsNotSavedUnderAName() throws Exception {
		page(1);
		CreatePageActivity editor = editor();
		editor.findViewById(R.id.id_image_001).performClick();
		answer(editor, null, new Intent().setData(picture("a.png")));
		// the book's picture folder is gone from the card
		FileUtil.deleteFile(FileUtil.getBookImgDir("" + book));
		editor.findViewById(R.id.createPage_save).performClick();
		waitForFinish(editor);
		String image = saved().get(template[1]).getImage();
		// The stored value must not take the "img_" form used for written pictures.
		assertFalse(image, image.startsWith("img_"));
	}

	@Test
	public void backWithChangesAsksToSaveAndEachAnswerDoesWhatItSays() {
		page(2);
		CreatePageActivity editor = editor();
		// With nothing changed, back finishes the editor without asking.
		pressBack(editor);
		assertTrue("no change: back leaves", editor.isFinishing());

		editor = typeText("first");
		// Cancel keeps the editor open; No then leaves without saving, so no rows exist.
		back(editor, R.id.saveAlertDialog_btn_cancel);
		assertFalse(editor.isFinishing());
		back(editor, R.id.saveAlertDialog_btn_no);
		assertTrue(editor.isFinishing());
		assertTrue(saved().isEmpty());

		editor = typeText("second");
		back(editor, R.id.saveAlertDialog_btn_yes);
		// Yes saves first, so the editor finishes only after the save.
		waitForFinish(editor);
		assertEquals("second", saved().get(template[1]).getText());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aTurnedPictureIsSavedTurnedAndAStoredOneIsTurnedInPlace() throws Exception {
		page(1, 10);
		CreatePageActivity editor = editor();
		editor.findViewById(R.id.id_image_001).performClick();
		answer(editor, null, new Intent().setData(picture("a.png")));
		turnRight(editor);
		((Gallery) editor.findViewById(R.id.id_gallery_001)).performItemClick(null, 0, 0);
		answer(editor, InputGalleryActivity.class, new Intent()
				.putExtra("EXTRA_RESULT_GALLERY", picture("b.png") + ";")
				.putExtra("EXTRA_RESULT_GALLERY_ROTATE", new ArrayList<PageDataInfo.ROTATION>(Arrays.asList(
						PageDataInfo.ROTATION.ROTATION_270))));
		editor.findViewById(R.id.createPage_save).performClick();
		waitForFinish(editor);
		String image = saved().get(template[1]).getImage().split(";")[0];
		// After one right turn, both the single picture and the gallery picture given ROTATION_270
		// read 120x160.
		assertSize("120x160", image);
		assertSize("120x160", saved().get(template[2]).getImage().split(";")[0]);

		// Reopening the saved page and turning its stored picture right again keeps the same file
		// name and reads 160x120, so the file is rewritten in place.
		editor = editor();
		turnRight(editor);
		editor.findViewById(R.id.createPage_save).performClick();
		waitForFinish(editor);
		assertEquals(image, saved().get(template[1]).getImage().split(";")[0]);
		assertSize("160x120", image);
	}

	// ---- helpers

	private static void turnRight(Activity editor) {
		editor.findViewById(R.id.id_image_001).performClick();
		// Clicking the image opens a dialog whose list entry at index 2 turns the picture right.
		click(view(ShadowDialog.getLatestDialog(), R.id.dimlList), 2);
	}

	/** The stored picture's size, read through a stream as the app reads it. */
	private void assertSize(String size, String name) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds, decodeStream only reads the header and fills outWidth and
		// outHeight, without building a bitmap.
		options.inJustDecodeBounds = true;
		try (InputStream in = new FileInputStream(FileUtil.getImgFile("" + book, name))) {
			BitmapFactory.decodeStream(in, null, options);
		}
		assertEquals(name, size, options.outWidth + "x" + options.outHeight);
	}

	private void page(int... categories) {
		template = TestBooks.template(context, book, "parts", categories);
		DBManager.insertNewPage(context, book, "p", template[0], 1);
		pageId = DBManager.getPageId(book, context, 1);
	}

	private CreatePageActivity editor() {
		Intent intent = new Intent(context, CreatePageActivity.class)
				.putExtra("EXTRA_SELECT_BOOK_ID", book)
				.putExtra("EXTRA_SELECT_PAGE_ID", (long) pageId);
		return Robolectric.buildActivity(CreatePageActivity.class, intent).setup().get();
	}

	private CreatePageActivity typeText(String text) {
		CreatePageActivity editor = editor();
		editor.findViewById(R.id.id_text_001).performClick();
		answer(editor, InputTextActivity.class, new Intent().putExtra("EXTRA_RESULT_INPUT_TEXT", text));
		return editor;
	}

	/** Checks that the editor started the screen (or the host's picker, for null) and answers it. */
	private static void answer(Activity activity, Class<?> screen, Intent result) {
		// Each call takes the next activity started for a result, so answers must follow the order
		// of the clicks that started them.
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		if (screen != null) {
			assertEquals(screen.getName(), started.intent.getComponent().getClassName());
		} else {
			assertEquals(Intent.ACTION_PICK, started.intent.getAction());
		}
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
		idle();
	}

	private static void touch(Activity activity, int id) {
		// A single ACTION_UP at (1,1) with event time 0 stands in for a tap.
		activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	private void assertStoredImages(String names, int count) {
		// String.split drops the trailing empty entry, so "img_a;img_b;" counts as 2.
		String[] files = names.split(";");
		assertEquals(names, count, files.length);
		for (String file : files) {
			// Each name must have the "img_" form and point to a non-empty file under
			// pictbook_<book>/img.
			assertTrue(file, file.startsWith("img_") && new File(FileUtil.DIR_PATH, "pictbook_" + book + "/img/" + file).length() > 0);
		}
	}

	private Map<Integer, PageDataInfo> saved() {
		Map<Integer, PageDataInfo> rows = new HashMap<Integer, PageDataInfo>();
		for (PageDataInfo row : DBManager.selectPageDataInfoList(context, book, pageId)) {
			// Rows are keyed by their part id; a later row with the same id replaces the earlier
			// one.
			rows.put(Integer.valueOf(row.getSpartsId()), row);
		}
		return rows;
	}

}
