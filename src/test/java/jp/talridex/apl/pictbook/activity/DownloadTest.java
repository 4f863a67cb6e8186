/*
 * Drives the download screen end to end against a local HTTP server. setUp packs a one-page book
 * into an archive, deletes the book from the database and serves the archive bytes at one path, so
 * a test only gets the book back through a download and import. Tests type an address and press
 * start, then wait for the toast or alert that follows. The QR test instead feeds a synthetic
 * camera frame to the scanner screen and hands the scanner's result back to the download screen.
 * The server started in setUp is stopped after each test.
 */
package jp.talridex.apl.pictbook.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static jp.talridex.apl.pictbook.Screens.view;
import static jp.talridex.apl.pictbook.Screens.waitFor;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import jp.talridex.apl.pictbook.R;
import jp.talridex.apl.pictbook.Screens;
import jp.talridex.apl.pictbook.TestBooks;
import jp.talridex.apl.pictbook.archive.ArchiveCancelManager;
import jp.talridex.apl.pictbook.archive.ArchiveManager;
import jp.talridex.apl.pictbook.camera.CameraSurfaceView;
import jp.talridex.apl.pictbook.db.DBManager;
import jp.talridex.apl.pictbook.util.FileUtil;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	private Context context;
	private HttpServer server;
	private String base;

	@Before
	public void setUp() throws Exception {
		context = TestBooks.freshStorage();
		int book = TestBooks.book(context, "Far away", 1);
		// The archive is written as far.mpb under ZIP_DIR_PATH and then held in memory as bytes,
		// so the server can serve it.
		ArchiveManager.compress(context, "" + book, false, null, "far", new ArchiveCancelManager());
		byte[] archive = Files.readAllBytes(new File(FileUtil.ZIP_DIR_PATH, "far.mpb").toPath());
		// Deleting the book empties the database, so the import test sees exactly one book
		// afterwards and the failure test can expect zero.
		DBManager.deleteBook(context, book);

		// Port 0 lets the system choose a free port, which is read back when building base.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			boolean found = exchange.getRequestURI().getPath().equals("/books/far.mpb");
			// Only /books/far.mpb answers 200 with the archive length; any other path gets 404
			// with length -1, which tells HttpServer that no body follows.
			exchange.sendResponseHeaders(found ? 200 : 404, found ? archive.length : -1);
			// Closing the body stream ends the exchange, on the 404 path as well.
			try (OutputStream body = exchange.getResponseBody()) {
				if (found) {
					body.write(archive);
				}
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void anArchiveIsDownloadedAndImportedAsANewBook() {
		FileDownloadActivity download = downloadFrom(base + "/books/far.mpb");
		// The password dialog only appears once the download has finished, so its OK button is
		// waited for before it is pressed.
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.inputPasswordDialog_ok) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.inputPasswordDialog_ok).performClick();
		String imported = context.getString(R.string.Dialog_Message_ImportSuccess, "Far away");
		waitFor(() -> imported.equals(ShadowToast.getTextOfLatestToast()));

		assertEquals("Far away", DBManager.selectBooksInfo(context).get(0).getBookName());
		assertEquals(1, DBManager.selectPages(context, DBManager.selectBooksInfo(context).get(0).getId()).size());
		// A successful import leaves the download screen open rather than finishing it.
		assertEquals(false, download.isFinishing());
	}

	@Test
	public void aMissingFileAndAnUnreachableAddressShowTheirMessages() throws Exception {
		downloadFrom(base + "/books/gone.mpb");
		waitForAlert(R.string.FileDownloadActivity_dialogMessage_fileNotFound);

		// Binding an ephemeral port and closing it again gives an address nothing listens on, so
		// the download fails to connect instead of getting a 404 and shows a different message.
		int closed;
		try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			closed = socket.getLocalPort();
		}
		downloadFrom("http://127.0.0.1:" + closed + "/books/far.mpb");
		waitForAlert(R.string.FileDownloadActivity_dialogMessage_downloadFiled);
		// Neither failure creates a book.
		assertEquals(0, DBManager.selectBooksInfo(context).size());
	}

	@Test
	public void aQrCodeOnCameraGivesTheDownloadScreenItsAddress() throws Exception {
		String address = base + "/books/far.mpb";
		FileDownloadActivity download = Robolectric.buildActivity(FileDownloadActivity.class).setup().get();
		download.findViewById(R.id.fileDownload_QR_Scanner).performClick();
		IntentForResult scan = shadowOf(download).getNextStartedActivityForResult();

		QRScannerActivity scanner = Robolectric.buildActivity(QRScannerActivity.class, scan.intent).setup().get();
		CameraSurfaceView preview = (CameraSurfaceView) Screens.<ViewGroup>view(scanner, R.id.QRScannerActivity_surface).getChildAt(0);
		SurfaceHolder holder = preview.getHolder();
		// The surface callbacks are called by hand with a 640x480 surface so the preview sets
		// itself up as if a real surface had appeared; only then is its camera field read.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, 640, 480);
		}
		Camera camera = ReflectionHelpers.getField(preview, "camera");
		// The frame is sized from the preview size the camera reports, so its byte count matches
		// what the reader expects.
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(frame(address, size.width, size.height));
		// The scanner finishes on its own once it has decoded the frame.
		waitFor(scanner::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
		// The scanner's result intent is delivered to the download screen as the answer to its
		// scan request.
		shadowOf(download).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
		assertEquals(address, Screens.<EditText>view(download, R.id.fileDownload_URL_Text).getText().toString());
	}

	// ---- helpers

	private FileDownloadActivity downloadFrom(String url) {
		FileDownloadActivity download = Robolectric.buildActivity(FileDownloadActivity.class).setup().get();
		Screens.<EditText>view(download, R.id.fileDownload_URL_Text).setText(url);
		download.findViewById(R.id.fileDownload_DL_Start).performClick();
		return download;
	}

	/**
	 * Matches the alert by its message text, then dismisses it.
	 */
	private void waitForAlert(int message) {
		String text = context.getString(message);
		waitFor(() -> {
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			// Requiring isShowing keeps an earlier alert that has already been dismissed from
			// matching again.
			return alert != null && alert.isShowing() && text.equals(String.valueOf(shadowOf(alert).getMessage()));
		});
		// Dismissing it means a later waitForAlert in the same test needs a new alert.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
	}

	/** A camera frame (NV21) showing the QR code of the text inside the area the reader crops. */
	private static byte[] frame(String text, int width, int height) throws Exception {
		int side = height / 2;
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		// NV21 is a full luma plane of width*height bytes followed by interleaved chroma at
		// quarter resolution, width*height/2 bytes; for 640x480 that is 460800 bytes.
		byte[] nv21 = new byte[width * height * 3 / 2];
		// 128 in the chroma bytes means no colour; the luma bytes are all overwritten below.
		java.util.Arrays.fill(nv21, (byte) 128);
		// For a 640x480 preview, side is 240 and the code covers x and y from 120 to 359.
		int left = height / 4;
		int top = height / 4;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				boolean dark = x >= left && x < left + side && y >= top && y < top + side && code.get(x - left, y - top);
				// Only the luma plane is written; 16 and 235 are the dark and light ends of
				// video-range luma.
				nv21[y * width + x] = (byte) (dark ? 16 : 235);
			}
		}
		return nv21;
	}

}
