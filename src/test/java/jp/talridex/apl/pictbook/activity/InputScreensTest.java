/*
 * Robolectric tests that drive the text, icon and gallery input screens through their views and
 * check the result each screen hands back. Every test starts from the context that
 * TestBooks.freshStorage returns. The icon and gallery tests first insert a book, because those
 * screens take its id as EXTRA_SELECT_BOOK_ID and keep their files under that book's directory.
 * Each test clicks buttons, sends key events or feeds results for the picker intents, then reads
 * the result code and extras through the activity's shadow.
 */
package jp.talridex.apl.pictbook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static jp.talridex.apl.pictbook.TestBooks.picture;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import jp.talridex.apl.pictbook.R;
import jp.talridex.apl.pictbook.db.DBManager;
import jp.talridex.apl.pictbook.TestBooks;
import jp.talridex.apl.pictbook.listadapter.PageDataInfo;
import jp.talridex.apl.pictbook.util.FileUtil;

@RunWith(RobolectricTestRunner.class)
public class InputScreensTest {

	/**
	 * Replaced before each test by setUp, so every test works against the storage prepared for it.
	 */
	private Context context;

	@Before
	public void setUp() {
		context = TestBooks.freshStorage();
	}

	@Test
	public void textIsReturnedOnOkAndBackWithChangesAsksFirst() {
		// The screen opens with "old" as the text already entered and with setting type 2, and it
		// shows that text in its EditText.
		InputTextActivity input = Robolectric.buildActivity(InputTextActivity.class, new Intent()
				.putExtra("EXTRA_ALREADY_TEXT_INPUT", "old").putExtra("EXTRA_SETTING_TYPE", 2)).setup().get();
		EditText text = input.findViewById(R.id.inputText_EditText);
		assertEquals("old", text.getText().toString());
		text.setText("new");

		// With the text changed, Back does not finish the screen but opens a confirm dialog;
		// pressing its cancel button keeps the screen open as well.
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(input.isFinishing());
		ShadowDialog.getLatestDialog().findViewById(R.id.Confirmdialog_btn_cancel).performClick();
		assertFalse(input.isFinishing());

		// OK finishes the screen with RESULT_OK and puts the edited text, "new", in
		// EXTRA_RESULT_INPUT_TEXT.
		input.findViewById(R.id.inputText_OK).performClick();
		assertTrue(input.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
		assertEquals("new", shadowOf(input).getResultIntent().getStringExtra("EXTRA_RESULT_INPUT_TEXT"));
	}

	@Test
	public void iconsTappedInTheGridAreReturnedInOrder() {
		// The returned id is passed to the screen and also names the icon directory
		// pictbook_<id>/icon that the assertions below check.
		int book = DBManager.insertBook(context, "Icons", "a", "g", "c");
		InputIconActivity input = Robolectric.buildActivity(InputIconActivity.class, new Intent()
				.putExtra("EXTRA_SELECT_BOOK_ID", book)).setup().get();
		ViewGroup grid = input.findViewById(R.id.inputicon_select_list);
		// The grid's children are rows of icon cells, so tapping the first two cells of row 0
		// selects two icons.
		ViewGroup firstRow = (ViewGroup) grid.getChildAt(0);
		firstRow.getChildAt(0).performClick();
		firstRow.getChildAt(1).performClick();

		// The counter reads selections over a limit of ten, and the strip of chosen icons gains
		// one child for each tap.
		assertEquals("2/10", ((TextView) input.findViewById(R.id.inputicon_count)).getText().toString());
		assertEquals(2, ((ViewGroup) input.findViewById(R.id.inputicon_select)).getChildCount());
		input.findViewById(R.id.inputicon_ok).performClick();
		String icons = shadowOf(input).getResultIntent().getStringExtra("EXTRA_RESULT_ICON");
		// The result is a ";"-separated list of icon file names; each name must exist as a file in
		// the book's icon directory.
		String[] names = icons.split(";");
		assertEquals(icons, 2, names.length);
		for (String name : names) {
			assertTrue(name, new File(FileUtil.DIR_PATH, "pictbook_" + book + "/icon/" + name).isFile());
		}
	}

	@Test
	public void galleryTakesUpToFiveImagesAndSurvivesACancelledAdd() throws Exception {
		// The gallery starts with two pictures given as a ";"-terminated list, so the counter
		// reads "2/5" before anything is added.
		int book = DBManager.insertBook(context, "Gallery", "a", "g", "c");
		InputGalleryActivity input = Robolectric.buildActivity(InputGalleryActivity.class, new Intent()
				.putExtra("EXTRA_INPUTED_GALLERY", picture("1.png") + ";" + picture("2.png") + ";")
				.putExtra("EXTRA_SELECT_BOOK_ID", book)).setup().get();
		TextView count = input.findViewById(R.id.inputGallery_count);
		assertEquals("2/5", count.getText().toString());

		// an add that is cancelled in the picker, then Delete and Rotate act on a real image
		input.findViewById(R.id.inputGallery_addLast).performClick();
		// The picker intent is answered with RESULT_CANCELED and no data, which must add no slot:
		// after one Delete the counter drops from 2 to 1.
		ShadowActivity.IntentForResult pick = shadowOf(input).getNextStartedActivityForResult();
		shadowOf(input).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		input.findViewById(R.id.inputGallery_rotate).performClick();
		input.findViewById(R.id.inputGallery_delete).performClick();
		assertEquals("1/5", count.getText().toString());

		// Four picks, 3.png to 6.png, take the count from 1 to the limit of 5, after which the add
		// button is disabled.
		for (int i = 3; i <= 6; i++) {
			input.findViewById(R.id.inputGallery_addLast).performClick();
			pick = shadowOf(input).getNextStartedActivityForResult();
			assertEquals("image/*", pick.intent.getType());
			shadowOf(input).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture("" + i + ".png")));
		}
		assertEquals("5/5", count.getText().toString());
		assertFalse(input.findViewById(R.id.inputGallery_addLast).isEnabled());

		input.findViewById(R.id.inputGallery_ok).performClick();
		Intent result = shadowOf(input).getResultIntent();
		// The result holds one ";"-separated entry per image, in slot order, with 1.png still
		// first.
		String[] images = result.getStringExtra("EXTRA_RESULT_GALLERY").split(";");
		assertEquals(5, images.length);
		assertEquals(picture("1.png").toString(), images[0]);
		@SuppressWarnings("unchecked")
		List<PageDataInfo.ROTATION> rotations = (List<PageDataInfo.ROTATION>) result.getSerializableExtra("EXTRA_RESULT_GALLERY_ROTATE");
		assertEquals(5, rotations.size());
	}

	@Test
	public void aPictureThatCannotBeReadKeepsItsSlotInTheGallery() throws Exception {
		int book = DBManager.insertBook(context, "Gallery", "a", "g", "c");
		// Points at a file in FileUtil.DIR_PATH that is never written, yet the gallery adapter
		// still counts both entries.
		Uri deleted = Uri.fromFile(new File(FileUtil.DIR_PATH, "deleted.png"));
		InputGalleryActivity input = Robolectric.buildActivity(InputGalleryActivity.class, new Intent()
				.putExtra("EXTRA_INPUTED_GALLERY", deleted + ";" + picture("1.png") + ";")
				.putExtra("EXTRA_SELECT_BOOK_ID", book)).setup().get();
		Gallery gallery = input.findViewById(R.id.inputGallery_imageGallery);
		assertEquals(2, gallery.getAdapter().getCount());

		// a picked file that is no picture takes the last slot, and Rotate turns only that one
		File broken = new File(FileUtil.DIR_PATH, "broken.png");
		// Bytes that no image decoder accepts, written under a .png name.
		Files.write(broken.toPath(), "not a picture".getBytes());
		input.findViewById(R.id.inputGallery_addLast).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(input).getNextStartedActivityForResult();
		shadowOf(input).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(broken)));
		assertEquals(3, gallery.getAdapter().getCount());
		input.findViewById(R.id.inputGallery_rotate).performClick();
		input.findViewById(R.id.inputGallery_ok).performClick();
		// Rotations come back in slot order; only the third entry, the broken file added last, was
		// turned, so it alone reads ROTATION_90.
		assertEquals("[ROTATION_0, ROTATION_0, ROTATION_90]",
				shadowOf(input).getResultIntent().getSerializableExtra("EXTRA_RESULT_GALLERY_ROTATE").toString());
	}

}
