package jp.talridex.apl.pictbook.host;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import jp.talridex.apl.pictbook.R;

/**
 * The app's start in its host, Robolectric: launches the manifest's launcher activity on a device
 * with mounted storage and follows the screens it opens, as a user would on a first run (the
 * loading screen's OK is the one tap), printing each screen reached and writing a picture of it
 * to target/screens/. Run it with: mvn test -Dtest=StartHost
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHost {

	private static final File SCREENS = new File("target/screens");
	private static final int WIDTH = 480;
	private static final int HEIGHT = 800;

	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		SCREENS.mkdirs();

		for (int screen = 1; intent != null; screen++) {
			Activity activity = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			String name = activity.getClass().getSimpleName();
			settle(activity);
			File picture = new File(SCREENS, String.format("%02d-%s.png", screen, name));
			draw(activity, picture);
			System.out.println("screen " + screen + ": " + name + " -> " + picture.getPath());

			View ok = activity.findViewById(R.id.LoadingActivity_okButton);
			if (ok != null) {
				ok.performClick();
			}
			intent = shadowOf(activity).getNextStartedActivity();
		}
	}

	/**
	 * Lets the screen's timers, workers and dialogs run until it starts another screen, or has
	 * shown no dialog for a while.
	 */
	private static void settle(Activity activity) throws InterruptedException {
		long start = System.currentTimeMillis();
		long quietSince = start;
		while (System.currentTimeMillis() - quietSince < 1500 && System.currentTimeMillis() - start < 60000) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (shadowOf(activity).peekNextStartedActivity() != null) {
				return;
			}
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				quietSince = System.currentTimeMillis();
			}
			Thread.sleep(20);
		}
	}

	private static void draw(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, WIDTH, HEIGHT);
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
