/*
 * Robolectric tests for reading a book: the page index with its search, page turning by swipe in
 * PageActivity, the sound, gallery and image parts of a page, and a movie on a page rebuilt off
 * screen. Books, templates, pages and part data are written straight through DBManager and
 * FileUtil paths before a screen is built. The open helper starts PageActivity from an intent
 * carrying book id, page id and page count. The swipe helper sends a down, move and up touch
 * sequence and then runs the main looper, so the page counter and arrows are updated before a test
 * checks them.
 */
package jp.talridex.apl.pictbook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import jp.talridex.apl.pictbook.R;
import jp.talridex.apl.pictbook.TestBooks;
import jp.talridex.apl.pictbook.db.DBManager;
import jp.talridex.apl.pictbook.listadapter.PageDataInfo;
import jp.talridex.apl.pictbook.util.FileUtil;

@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

	private Context context;

	@Before
	public void setUp() {
		// Each test reads and writes its books through this freshly prepared context.
		context = TestBooks.freshStorage();
	}

	@Test
	public void pageIndexListsSearchesAndOpensThePage() {
		int book = DBManager.insertBook(context, "Index", "a", "g", "c");
		// The first template listed for the new book is used for all three pages, which are
		// numbered 1 to 3.
		int template = DBManager.selectTemplateInfoList(context, book).get(0).getTemplateId();
		DBManager.insertNewPage(context, book, "Fox", template, 1);
		DBManager.insertNewPage(context, book, "Owl", template, 2);
		DBManager.insertNewPage(context, book, "Fox cub", template, 3);

		PageSelectActivity index = Robolectric.buildActivity(PageSelectActivity.class,
				new Intent().putExtra("EXTRA_SELECT_BOOK_ID", book)).setup().get();
		ListView list = index.findViewById(R.id.selectPageList);
		assertEquals(3, list.getAdapter().getCount());
		// Renders adapter position 1, the second page, to check that the row shows its number as
		// "P. 2" and its name.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("P. 2", ((TextView) row.findViewById(R.id.selectPage_pageNo)).getText().toString());
		assertEquals("Owl", ((TextView) row.findViewById(R.id.selectPage_pageName)).getText().toString());

		// Menu item id 1 makes the search area visible.
		index.onOptionsItemSelected(new RoboMenuItem(1));
		assertEquals(View.VISIBLE, index.findViewById(R.id.selectPage_searchArea).getVisibility());
		((EditText) index.findViewById(R.id.selectPage_searchBox)).setText("Fox");
		// Searching "Fox" keeps "Fox" and "Fox cub" and drops "Owl", leaving two rows.
		index.findViewById(R.id.selectPage_searchButton).performClick();
		assertEquals(2, list.getAdapter().getCount());

		// Row 1 of the filtered list is "Fox cub", page 3, so the started PageActivity must carry
		// that book, page 3's id as a long, and page number 3.
		shadowOf(list).performItemClick(1);
		Intent started = shadowOf(index).getNextStartedActivity();
		assertEquals(PageActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(book, started.getIntExtra("EXTRA_SELECT_BOOK_ID", -1));
		assertEquals(DBManager.getPageId(book, context, 3), started.getLongExtra("EXTRA_SELECT_PAGE_ID", -1));
		assertEquals(3, started.getIntExtra("EXTRA_SELECT_PAGE_NO", -1));
	}

	@Test
	public void swipeTurnsPagesAndTheArrowsHideAtTheEnds() {
		// A book with three pages; the screen opens on page 1 of 3.
		int book = TestBooks.book(context, "Swipe", 3);
		PageActivity page = open(book, 1, 3).get();
		TextView counter = page.findViewById(R.id.pageActivity_pageNo);
		// On page 1 the right arrow is hidden and on page 3 the left arrow is hidden, which is how
		// the test tells previous from next.
		View previous = page.findViewById(R.id.pageActivity_arrow_right);
		View next = page.findViewById(R.id.pageActivity_arrow_left);

		assertEquals("1/3", counter.getText().toString());
		assertEquals(View.INVISIBLE, previous.getVisibility());
		// A drag from x 400 to x 100 turns forward one page; from 100 to 400 turns back. On page 3
		// a further forward drag leaves the counter at "3/3".
		swipe(page, 400, 100);
		assertEquals("2/3", counter.getText().toString());
		assertEquals(View.VISIBLE, previous.getVisibility());
		assertEquals(View.VISIBLE, next.getVisibility());
		swipe(page, 400, 100);
		assertEquals("3/3", counter.getText().toString());
		assertEquals(View.INVISIBLE, next.getVisibility());
		swipe(page, 400, 100);
		assertEquals("3/3", counter.getText().toString());
		swipe(page, 100, 400);
		assertEquals("2/3", counter.getText().toString());
	}

	@Test
	public void soundPlaysWithTheControllerAndALongPressOpensThePreview() throws Exception {
		int book = DBManager.insertBook(context, "Media", "a", "g", "c");
		// Element 0 is the template id; elements 1 to 3 are used below as the second PageDataInfo
		// argument for the image, sound and gallery parts in that order.
		int[] template = TestBooks.template(context, book, "media", 1, 12, 10);
		DBManager.insertNewPage(context, book, "p", template[0], 1);
		int pageId = DBManager.getPageId(book, context, 1);
		// A real PNG is copied so the image part decodes, while the sound file is one byte, enough
		// for the VideoView to take its path.
		Files.copy(Paths.get("res/drawable/default_image.png"), FileUtil.getImgFile("" + book, "img_1.jpg").toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		Files.write(FileUtil.getSoundFile("" + book, "sound_1.mp3").toPath(), new byte[] { 1 });
		DBManager.insertPageData(context, book, pageId, new PageDataInfo(null, "" + template[1], null, null, "img_1.jpg", null, null, null, null));
		DBManager.insertPageData(context, book, pageId, new PageDataInfo(null, "" + template[2], null, null, null, null, null, null, "sound_1.mp3"));
		// a gallery whose first picture was deleted still shows the second
		DBManager.insertPageData(context, book, pageId, new PageDataInfo(null, "" + template[3], null, null, "img_deleted.jpg;img_1.jpg", null, null, null, null));

		PageActivity page = open(book, 1, 1).get();
		// The flipper's current view is the rendered page 1 holding the parts.
		View current = page.<jp.talridex.apl.pictbook.subview.SubViewFlipper>findViewById(R.id.pageActivity_flipper).getCurrentView();
		assertEquals(2, current.<Gallery>findViewById(R.id.id_gallery_001).getAdapter().getCount());
		VideoView sound = current.findViewById(R.id.id_sound_001);
		assertTrue(shadowOf(sound).getVideoPath().endsWith("/sound/sound_1.mp3"));
		// The VideoView's private mMediaController is read by reflection so play and pause go
		// through the same control the on-screen buttons use.
		MediaController controller = ReflectionHelpers.getField(sound, "mMediaController");
		controller.show();
		((MediaController.MediaPlayerControl) controller).start();
		assertEquals(ShadowVideoView.START, shadowOf(sound).getCurrentVideoState());
		// While playing, the sound view's background is sound_play_pause; after pause it switches
		// to sound_play.
		assertEquals(R.drawable.sound_play_pause, shadowOf(sound.getBackground()).getCreatedFromResId());
		((MediaController.MediaPlayerControl) controller).pause();
		assertEquals(R.drawable.sound_play, shadowOf(sound.getBackground()).getCreatedFromResId());

		ImageView image = current.findViewById(R.id.id_image_001);
		// A long press starts ImagePreview with the stored image name, not a full path, in
		// EXTRA_SELECT_IMAGE_URI.
		image.performLongClick();
		Intent preview = shadowOf(page).getNextStartedActivity();
		assertEquals(ImagePreview.class.getName(), preview.getComponent().getClassName());
		assertEquals("img_1.jpg", preview.getStringExtra("EXTRA_SELECT_IMAGE_URI"));
		ImagePreview shown = Robolectric.buildActivity(ImagePreview.class, preview).setup().get();
		// ImagePreview's content root holds the WebView as its first child; the HTML it loads must
		// name the full path under pictbook_<book>/img.
		WebView web = (WebView) shown.<ViewGroup>findViewById(android.R.id.content).getChildAt(0);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains(new File(FileUtil.DIR_PATH, "pictbook_" + book + "/img/img_1.jpg").getPath()));
	}

	@Test
	public void aMovieIsHiddenWhileItsRebuiltPageIsOffScreen() throws Exception {
		int book = DBManager.insertBook(context, "Movie", "a", "g", "c");
		// A template with one part, three pages, and a movie stored only on page 1.
		int[] template = TestBooks.template(context, book, "movie", 11);
		for (int i = 1; i <= 3; i++) {
			DBManager.insertNewPage(context, book, "p" + i, template[0], i);
		}
		Files.write(FileUtil.getMovieFile("" + book, "mov_1.mp4").toPath(), new byte[] { 1 });
		DBManager.insertPageData(context, book, DBManager.getPageId(book, context, 1),
				new PageDataInfo(null, "" + template[1], null, null, "mov_1.mp4", null, null, null, null));

		// Forward to page 3 and back to page 2, so page 1 is rebuilt into the flipper's first slot
		// while it is not the one shown.
		PageActivity page = open(book, 1, 3).get();
		swipe(page, 400, 100);
		swipe(page, 400, 100);
		swipe(page, 100, 400);
		// page 1 was built again into the slot behind page 2
		ViewGroup firstSlot = (ViewGroup) page.<ViewGroup>findViewById(R.id.pageActivity_flipper).getChildAt(0);
		// The rebuilt page's movie view is INVISIBLE while its page is off screen.
		assertEquals(View.INVISIBLE, firstSlot.findViewById(R.id.id_movie_001).getVisibility());
	}

	/**
	 * pageNo picks which page's id is sent, while pages is what goes into EXTRA_SELECT_PAGE_NO;
	 * the page counter then reads pageNo over pages, such as "1/3".
	 */
	private ActivityController<PageActivity> open(int book, int pageNo, int pages) {
		Intent intent = new Intent(context, PageActivity.class)
				.putExtra("EXTRA_SELECT_BOOK_ID", book)
				.putExtra("EXTRA_SELECT_PAGE_ID", (long) DBManager.getPageId(book, context, pageNo))
				.putExtra("EXTRA_SELECT_PAGE_NO", pages);
		// setup() takes the activity through create, start and resume, and the controller is
		// returned so callers can also drive later lifecycle steps.
		return Robolectric.buildActivity(PageActivity.class, intent).setup();
	}

	/** A quick horizontal drag across the page, from x1 to x2. */
	private static void swipe(PageActivity page, float x1, float x2) {
		View target = page.findViewById(R.id.pageActivity_allView);
		// All three events share down time t, are spaced 20 ms apart with the move at the
		// midpoint, and keep y at 300, so only the horizontal direction differs between swipes.
		long t = SystemClock.uptimeMillis();
		target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, 300, 0));
		target.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, 300, 0));
		target.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x2, 300, 0));
		// Runs the work the touch handling posted to the main looper, so the page change is done
		// before the caller reads the counter.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
