package jp.talridex.apl.pictbook;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.shadows.ShadowDialog;

/**
 * Test helper: a user's taps on the screens, and waiting for the work they start.
 */
public final class Screens {

	private Screens() {
	}

	/** Runs what the main thread has queued. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main thread until the condition holds; fails after 20 seconds. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out");
				}
				idle();
				Thread.sleep(5);
			}
		} catch (RuntimeException | Error e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for a screen that saves on a worker thread to finish. */
	public static void waitForFinish(Activity activity) {
		waitFor(activity::isFinishing);
		assertTrue(activity.isFinishing());
	}

	/** Taps the row of a list. */
	public static void click(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
		idle();
	}

	public static void pressBack(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Presses Back and answers the dialog it brings with the button given. */
	public static void back(Activity activity, int button) {
		pressBack(activity);
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		idle();
	}

	/** The view of that id on a screen or a dialog. */
	@SuppressWarnings("unchecked")
	public static <T extends View> T view(Object owner, int id) {
		return owner instanceof Activity ? (T) ((Activity) owner).findViewById(id) : (T) ((Dialog) owner).findViewById(id);
	}
}
