/*
 * Robolectric tests of the app's launch path and start menu, each run against the context that
 * TestBooks.freshStorage returns. The launch helper builds the splash screen, advances the main
 * looper by 1700 ms, and returns the class of the screen the splash then started. The first test
 * walks two launches in a row. The first launch passes through the loading screen and the sample
 * import. The second launch goes straight to the menu without importing again. The other tests
 * drive the menu buttons, the missing-storage error, and the settings screen through its
 * preference list.
 */
package jp.talridex.apl.pictbook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import jp.talridex.apl.pictbook.R;
import jp.talridex.apl.pictbook.TestBooks;
import jp.talridex.apl.pictbook.db.DBManager;
import jp.talridex.apl.pictbook.util.ConfigManager;
import jp.talridex.apl.pictbook.util.FileUtil;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private Context context;

	@Before
	public void setUp() {
		// This runs before every test, so no test sees files, books or settings left behind by
		// another test.
		context = TestBooks.freshStorage();
	}

	@Test
	public void aFirstLaunchSetsUpAndImportsTheSampleAndTheNextGoesStraightToTheMenu() {
		// The loading screen is built after the splash has picked it, and the font file and a
		// non-empty sample.mpb must already be in place by then.
		assertEquals(LoadingActivity.class, launch());
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		assertTrue(FileUtil.isExistsFontFile());
		assertTrue(new File(FileUtil.ZIP_DIR_PATH, "sample.mpb").length() > 0);
		loading.findViewById(R.id.LoadingActivity_okButton).performClick();
		assertEquals(StartActivity.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());

		Robolectric.buildActivity(StartActivity.class).setup();
		android.app.Dialog importing = ShadowDialog.getLatestDialog();
		// The loop idles the main looper and yields to other threads until the import dialog
		// closes. It gives up after 20000 ms, so a stuck import fails the assertions below instead
		// of hanging the test.
		long end = System.currentTimeMillis() + 20000;
		while (importing.isShowing() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.yield();
		}
		assertEquals("Sample book", DBManager.selectBooksInfo(context).get(0).getBookName());
		SelectBrouseBookActivity shelf = Robolectric.buildActivity(SelectBrouseBookActivity.class).setup().get();
		assertEquals(View.VISIBLE, shelf.findViewById(R.id.selectBrouseBook_bookLayout1).getVisibility());

		// This is the second launch on the same storage. The splash now opens the menu, and
		// building the menu again must leave exactly the one imported book.
		assertEquals(StartActivity.class, launch());
		Robolectric.buildActivity(StartActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, DBManager.selectBooksInfo(context).size());
	}

	@Test
	public void theStartMenuOpensEachOfItsScreens() {
		// The menu is built with isInit stored as false; all three menu tests do this before
		// building StartActivity.
		ConfigManager.get(context).putBoolean("isInit", false);
		StartActivity menu = Robolectric.buildActivity(StartActivity.class).setup().get();

		assertOpens(menu, R.id.startActivity_read, SelectBrouseBookActivity.class);
		assertOpens(menu, R.id.startActivity_new, BookSelectActivity.class);
		assertOpens(menu, R.id.startActivity_import, SelectImportActivity.class);
		assertOpens(menu, R.id.startActivity_help, PrefActivity.class);
		// The QR button's dialog is tapped once per pass. Item 0 must start
		// BluetoothServerActivity and item 1 must start FileDownloadActivity.
		for (int item = 0; item < 2; item++) {
			menu.findViewById(R.id.startActivity_qrReader).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
			assertEquals(item == 0 ? BluetoothServerActivity.class.getName() : FileDownloadActivity.class.getName(),
					shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}

		menu.findViewById(R.id.startActivity_export).performClick();
		// Export is started for a result. Handing RESULT_OK back to the menu must raise the
		// export-success toast.
		IntentForResult export = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(SelectExportActivity.class.getName(), export.intent.getComponent().getClassName());
		shadowOf(menu).receiveResult(export.intent, Activity.RESULT_OK, new Intent());
		assertEquals(context.getString(R.string.Dialog_Message_ExportSuccess), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutStorageTheStartMenuShowsItsError() {
		ConfigManager.get(context).putBoolean("isInit", false);
		// With external storage reported as removed, the latest alert must carry the SD-card error
		// message.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Robolectric.buildActivity(StartActivity.class).setup();
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.Dialog_Message_SDCardError), shadowOf(error).getMessage().toString());
	}

	@Test
	public void theHintToastSettingIsWhatTheScreensReadAndEachHelpEntryOpensItsPage() {
		PrefActivity settings = Robolectric.buildActivity(PrefActivity.class).setup().get();
		click(settings, "isToast");
		// getBoolean is given true as its default, so a key that was never written would also fail
		// this check.
		assertFalse(ConfigManager.get(context).getBoolean("isToast", true));
		// Earlier toasts are cleared so that the null check sees only what BookSelectActivity
		// shows.
		ShadowToast.reset();
		Robolectric.buildActivity(BookSelectActivity.class).setup();
		assertNull(ShadowToast.getLatestToast());

		// keys and pages are parallel arrays: tapping keys[i] must start pages[i]. Each page is
		// then built from the intent it received.
		String[] keys = { "help_create", "help_read", "help_others" };
		Class<?>[] pages = { HelpActivity_Create.class, HelpActivity_Read.class, HelpActivity_Share.class };
		for (int i = 0; i < keys.length; i++) {
			click(settings, keys[i]);
			Intent help = shadowOf(settings).getNextStartedActivity();
			assertEquals(pages[i].getName(), help.getComponent().getClassName());
			Robolectric.buildActivity(pages[i].asSubclass(Activity.class), help).setup();
		}
	}

	// ---- helpers

	/** Starts the launcher screen and returns the screen it opens after the splash. */
	private static Class<?> launch() {
		TopLogoActivity splash = Robolectric.buildActivity(TopLogoActivity.class).setup().get();
		// This runs everything the splash posts within 1700 ms of looper time, then maps the
		// started intent's class name back to a Class.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));
		try {
			return Class.forName(shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			// The lookup failure is rethrown as an AssertionError so the test reports it as a
			// failure.
			throw new AssertionError(e);
		}
	}

	/**
	 * Taps the button and checks that the next activity the menu started is the expected screen.
	 */
	private static void assertOpens(Activity menu, int button, Class<?> screen) {
		menu.findViewById(button).performClick();
		assertEquals(screen.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	/** Taps the preference of that key in the settings list. */
	@SuppressWarnings("deprecation")
	private static void click(PrefActivity settings, String key) {
		Preference preference = settings.findPreference(key);
		ListView list = settings.getListView();
		ListAdapter adapter = list.getAdapter();
		// The preference's row is found by identity among the list adapter's items.
		// performItemClick with that row's view acts as a tap, and idling lets queued work run
		// before the caller asserts. A key with no row ends in an AssertionError.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == preference) {
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no preference " + key);
	}
}
