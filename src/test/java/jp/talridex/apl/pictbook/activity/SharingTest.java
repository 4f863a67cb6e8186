/*
 * Robolectric tests for moving books out of and into the app: export to .mpb or password-protected
 * .mpbp files, import and delete of archives found in FileUtil.ZIP_DIR_PATH, and transfer of an
 * archive over Bluetooth. Export and import are driven through their list screens and the dialogs
 * those screens open. For Bluetooth, the receiving BluetoothServerActivity and the sending
 * BluetoothClientActivity run in one process; their shadow sockets are cross-wired, each side's
 * output stream feeding the other's input. Some tests instead play the sender by hand: request
 * reads the receiver's next message from its socket and reply writes CommunicationMessage
 * responses back. Work on other threads is awaited with Screens.waitFor, and Screens.idle runs
 * what the UI posted.
 */
package jp.talridex.apl.pictbook.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static jp.talridex.apl.pictbook.Screens.view;
import static jp.talridex.apl.pictbook.Screens.click;
import static jp.talridex.apl.pictbook.Screens.idle;
import static jp.talridex.apl.pictbook.Screens.waitFor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import jp.talridex.apl.pictbook.R;
import jp.talridex.apl.pictbook.Screens;
import jp.talridex.apl.pictbook.TestBooks;
import jp.talridex.apl.pictbook.archive.ArchiveCancelManager;
import jp.talridex.apl.pictbook.archive.ArchiveManager;
import jp.talridex.apl.pictbook.bluetooth.CommunicationMessage;
import jp.talridex.apl.pictbook.bluetooth.client.CommunicationClientThread;
import jp.talridex.apl.pictbook.bluetooth.client.SearchDeviceBroadcastReceiver;
import jp.talridex.apl.pictbook.bluetooth.server.CommunicationServerThread;
import jp.talridex.apl.pictbook.bluetooth.server.CommunicationServerManager;
import jp.talridex.apl.pictbook.db.DBManager;
import jp.talridex.apl.pictbook.util.FileUtil;

@RunWith(RobolectricTestRunner.class)
public class SharingTest {

	private Context context;

	@Before
	public void setUp() {
		// Every test reads and writes books and archives through the storage behind this context.
		context = TestBooks.freshStorage();
	}

	@Test
	public void aBookIsExportedAsMpbOrPasswordedMpbpAndBadNamesAreRefused() {
		// A one-page book gives the export list an entry at position 0.
		TestBooks.book(context, "Shared", 1);
		SelectExportActivity export = exportScreen();

		// OK with no file name shows the NoFileName alert; assertAlert closes it and checks the
		// export screen stays open.
		Dialog dialog = exportDialog(export);
		tap(dialog, R.id.exportDialog_OK);
		assertAlert(export, R.string.Dialog_Message_NoFileName);

		dialog = exportDialog(export);
		EditText name = dialog.findViewById(R.id.exportDialog_fileName);
		// The name field drops the refused characters as they are typed, so "my/bo.ok" becomes
		// "mybook".
		name.setText("my/bo.ok");
		assertEquals("the refused characters are dropped", "mybook", name.getText().toString());
		tap(dialog, R.id.exportDialog_OK);
		// The export runs off the UI thread, so the test polls until the screen finishes, then
		// expects RESULT_OK and a non-empty mybook.mpb.
		waitFor(export::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(export).getResultCode());
		assertTrue(new File(FileUtil.ZIP_DIR_PATH, "mybook.mpb").length() > 0);

		export = exportScreen();
		dialog = exportDialog(export);
		Screens.<EditText>view(dialog, R.id.exportDialog_fileName).setText("mybook");
		tap(dialog, R.id.exportDialog_OK);
		// A second plain export named "mybook" is refused as a duplicate because mybook.mpb now
		// exists.
		assertAlert(export, R.string.Dialog_Message_FileNameDupulicate);

		dialog = exportDialog(export);
		Screens.<EditText>view(dialog, R.id.exportDialog_fileName).setText("mybook");
		Screens.<CheckBox>view(dialog, R.id.exportDialog_usePassCheck).setChecked(true);
		Screens.<EditText>view(dialog, R.id.exportDialog_password).setText("12");
		tap(dialog, R.id.exportDialog_OK);
		// With the password box checked, "12" is refused as an unusable password, while "1234" is
		// accepted.
		assertAlert(export, R.string.Dialog_Message_UnusablePassword);

		dialog = exportDialog(export);
		Screens.<EditText>view(dialog, R.id.exportDialog_fileName).setText("mybook");
		Screens.<CheckBox>view(dialog, R.id.exportDialog_usePassCheck).setChecked(true);
		Screens.<EditText>view(dialog, R.id.exportDialog_password).setText("1234");
		tap(dialog, R.id.exportDialog_OK);
		waitFor(export::isFinishing);
		// The same name with a password is accepted even though mybook.mpb exists, and it writes
		// mybook.mpbp.
		assertTrue(new File(FileUtil.ZIP_DIR_PATH, "mybook.mpbp").length() > 0);
	}

	@Test
	public void archivesOnStorageAreImportedWithTheirPasswordAndDeleted() throws Exception {
		int book = TestBooks.book(context, "Travel", 2);
		// Writes the same book twice: "open" without a password, "locked" with 4321. The list is
		// filled on another thread, hence the wait for both rows.
		ArchiveManager.compress(context, "" + book, false, null, "open", new ArchiveCancelManager());
		ArchiveManager.compress(context, "" + book, true, "4321", "locked", new ArchiveCancelManager());
		SelectImportActivity importing = Robolectric.buildActivity(SelectImportActivity.class).setup().get();
		ListView list = importing.findViewById(R.id.selectImport_listView);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

		menu(list, "open.mpb", 0);
		// the book is imported on the worker, before the screen's thread shows the result
		((Thread) ReflectionHelpers.getField(importing, "thread")).join(20000);
		// Two books now: the original plus the import. The count is checked again after the alert
		// shows, so the success message does not come with a second copy.
		assertEquals(2, DBManager.selectBooksInfo(context).size());
		waitFor(() -> alertText() != null);
		assertEquals(context.getString(R.string.Dialog_Message_ImportSuccess, "Travel"), alertText());
		assertEquals(2, DBManager.selectBooksInfo(context).size());
		tap(ShadowDialog.getLatestDialog(), R.id.Confirmdialog_btn_ok);

		menu(list, "locked.mpbp", 0);
		// The password "12" is refused with the WrongPass alert.
		password("12");
		waitFor(() -> alertText() != null);
		assertEquals(context.getString(R.string.Dialog_Message_WrongPass), alertText());
		tap(ShadowDialog.getLatestDialog(), R.id.Confirmdialog_btn_ok);

		menu(list, "locked.mpbp", 0);
		password("9999");
		waitFor(() -> alertText() != null);
		String refused = alertText();
		// a wrong key nearly always fails as a bad password; now and then it decrypts to bytes
		// that fail the checksum instead
		assertTrue(refused, refused.equals(context.getString(R.string.Dialog_Message_WrongPass))
				|| refused.equals(context.getString(R.string.Dialog_Message_ImportFailed)));
		tap(ShadowDialog.getLatestDialog(), R.id.Confirmdialog_btn_ok);
		// Neither refused attempt added a book; the count is still the original plus the first
		// import.
		assertEquals(2, DBManager.selectBooksInfo(context).size());

		menu(list, "locked.mpbp", 0);
		password("4321");
		waitFor(() -> alertText() != null);
		assertEquals(context.getString(R.string.Dialog_Message_ImportSuccess, "Travel"), alertText());
		tap(ShadowDialog.getLatestDialog(), R.id.Confirmdialog_btn_ok);
		// The right password, 4321, imports a third book.
		assertEquals(3, DBManager.selectBooksInfo(context).size());

		// Menu item 2 asks for confirmation; after OK, open.mpb is gone from storage and the list
		// shrinks to the one archive left.
		menu(list, "open.mpb", 2);
		tap(ShadowDialog.getLatestDialog(), R.id.Confirmdialog_btn_ok);
		assertFalse(new File(FileUtil.ZIP_DIR_PATH, "open.mpb").exists());
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void anArchiveIsSentByBluetoothAndArrivesByteForByte() throws Exception {
		// 9000 patterned bytes sent from an outbox file; after both sides report success, the
		// received copy in ZIP_DIR_PATH must match byte for byte, and the receiver's temp file
		// must be gone.
		byte[] archive = archive(9000);
		File sent = new File(FileUtil.DIR_PATH, "outbox/story.mpb");
		sent.getParentFile().mkdirs();
		Files.write(sent.toPath(), archive);

		connect(sent).finished();

		assertArrayEquals(archive, Files.readAllBytes(new File(FileUtil.ZIP_DIR_PATH, "story.mpb").toPath()));
		assertFalse(new File(CommunicationServerManager.TEMP_FILE).exists());
	}

	@Test
	public void aReceivedNameAlreadyThereIsOverwrittenOrRenamed() throws Exception {
		byte[] archive = archive(3000);
		File sent = new File(FileUtil.DIR_PATH, "outbox/story.mpb");
		sent.getParentFile().mkdirs();
		Files.write(sent.toPath(), archive);
		File existing = new File(FileUtil.ZIP_DIR_PATH, "story.mpb");
		existing.getParentFile().mkdirs();
		// A three-byte file already named story.mpb makes the receiver ask before writing.
		Files.write(existing.toPath(), new byte[] { 1, 2, 3 });

		Link first = connect(sent);
		// The prompt's message is the file name followed by the confirmation text, and showing
		// matches it exactly.
		String overwrite = "story.mpb" + context.getString(R.string.BluetoothServerActivity_dialog_overrideConfirmation);
		waitFor(() -> showing(overwrite) != null);
		// The neutral button opens a rename dialog prefilled with the name minus its extension;
		// "story 2" is saved as "story 2.mpb", and the existing file keeps its three bytes.
		showing(overwrite).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		Dialog rename = ShadowDialog.getLatestDialog();
		EditText newName = rename.findViewById(R.id.DialogBtNewName_fileName);
		assertEquals("story", newName.getText().toString());
		newName.setText("story 2");
		tap(rename, R.id.DialogBtNewName_OK);
		first.finished();
		assertArrayEquals(archive, Files.readAllBytes(new File(FileUtil.ZIP_DIR_PATH, "story 2.mpb").toPath()));
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(existing.toPath()));

		Link second = connect(sent);
		waitFor(() -> showing(overwrite) != null);
		// On the second transfer, the positive button overwrites story.mpb with the sent archive.
		showing(overwrite).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		second.finished();
		assertArrayEquals(archive, Files.readAllBytes(existing.toPath()));
	}

	@Test
	public void aChunkCutShortByATimeoutIsAskedForAgainAndItsNewReplyCounts() throws Exception {
		// The test stands in for the sender: the receiver asks in turn for protocol version, file
		// name and byte length, and each request is answered before the next is read.
		BluetoothDevice device = pairedDevice();
		BluetoothServerActivity server = listen().get();
		BluetoothSocket receiving = accept(server, device);
		request(receiving);
		reply(receiving, CommunicationMessage.createResProtocolVersionMessage());
		request(receiving);
		reply(receiving, CommunicationMessage.createResFileNameMessage("late.mpb"));
		request(receiving);
		reply(receiving, CommunicationMessage.createResByteLengthMessage(3000));
		byte[] data = archive(3000);

		// The first data request gives the index and size of the chunk wanted; the full reply for
		// it is built, but only its first 500 bytes are sent, leaving the receiver mid-read.
		byte[] first = request(receiving);
		byte[] whole = CommunicationMessage.createResDataMessage(CommunicationMessage.getRequestDataIndex(first), data,
				CommunicationMessage.getRequestDataSize(first));
		reply(receiving, Arrays.copyOf(whole, 500));
		Object manager = ReflectionHelpers.getField(server, "manager");
		// Once the manager's private readingFlag shows it is waiting on the chunk, the main looper
		// is advanced by TIME_OUT_VALUE so the receiver's timeout runs.
		waitFor(() -> ReflectionHelpers.<Boolean>getField(manager, "readingFlag"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CommunicationServerManager.TIME_OUT_VALUE));

		// After the timeout the same chunk is asked for again from offset 0; answering it in full
		// makes the next request start at offset size, so the new reply is the one counted.
		byte[] again = request(receiving);
		assertEquals(0, CommunicationMessage.getRequestDataOffset(again));
		int size = CommunicationMessage.getRequestDataSize(again);
		reply(receiving, CommunicationMessage.createResDataMessage(CommunicationMessage.getRequestDataIndex(again), data, size));
		assertEquals(size, CommunicationMessage.getRequestDataOffset(request(receiving)));
	}

	@Test
	public void aSenderThatDropsAtOnceLeavesTheReceiverRunning() throws Exception {
		BluetoothDevice device = pairedDevice();
		BluetoothServerActivity server = listen().get();
		BluetoothSocket receiving = accept(server, device);
		request(receiving);
		// Closing the feeder ends the receiver's input right after its first request; once its
		// reader thread ends and the looper runs, the screen must still be open.
		shadowOf(receiving).getInputStreamFeeder().close();
		Thread reader = ReflectionHelpers.getField(ReflectionHelpers.getField(server, "manager"), "communicationThread");
		reader.join(20000);
		idle();
		assertFalse(server.isFinishing());
	}

	@Test
	public void twoLinksAtOnceKeepTheirOwnStreams() throws Exception {
		BluetoothDevice device = pairedDevice();
		// Two connections accepted from one listening socket, both from the same device.
		BluetoothServerSocket listening = BluetoothAdapter.getDefaultAdapter()
				.listenUsingRfcommWithServiceRecord("test", CommunicationMessage.SPP_UUID);
		BluetoothSocket first = shadowOf(listening).deviceConnected(device);
		BluetoothSocket second = shadowOf(listening).deviceConnected(device);
		Handler handler = new Handler(Looper.getMainLooper());

		// A thread is built on each socket, but only the ones on the first socket write. Its sink
		// then holds 2 bytes, the client's 1 and the server thread's 2, while the second socket's
		// sink holds none.
		CommunicationClientThread sender = new CommunicationClientThread(first, handler);
		new CommunicationClientThread(second, handler);
		sender.write(new byte[] { 1 });
		CommunicationServerThread receiver = new CommunicationServerThread(first, handler);
		new CommunicationServerThread(second, handler);
		receiver.write(new byte[] { 2 });
		assertEquals(2, shadowOf(first).getOutputStreamSink().available());
		assertEquals(0, shadowOf(second).getOutputStreamSink().available());
	}

	@Test
	public void leavingTheBluetoothScreensEndsTheSearchAndTheLink() throws Exception {
		BluetoothDevice device = pairedDevice();
		ActivityController<BluetoothClientActivity> client = Robolectric.buildActivity(BluetoothClientActivity.class,
				new Intent().putExtra("FILEPATH", "story.mpb")).setup();
		// The retry button starts discovery. Destroying the client screen must cancel it and leave
		// no SearchDeviceBroadcastReceiver registered.
		client.get().findViewById(R.id.retryDeviceSearch).performClick();
		assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
		client.pause().stop().destroy();
		assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
		for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			assertFalse(registered.broadcastReceiver instanceof SearchDeviceBroadcastReceiver);
		}

		// After a connection is accepted and has sent its first request, destroying the server
		// screen must close that socket.
		ActivityController<BluetoothServerActivity> server = listen();
		BluetoothSocket receiving = accept(server.get(), device);
		request(receiving);
		assertTrue(receiving.isConnected());
		server.pause().stop().destroy();
		assertFalse(receiving.isConnected());
	}

	/** Bluetooth that is turned off while the receiver starts to listen. */
	@Implements(BluetoothAdapter.class)
	public static class ListenFails extends ShadowBluetoothAdapter {
		@Implementation
		protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
			throw new IOException("Bluetooth is off");
		}
	}

	@Test
	@Config(shadows = ListenFails.class)
	public void aReceiverThatCannotListenSaysTheConnectionFailed() {
		// The receiving screen reports the failure using the client's connect_failed text.
		pairedDevice();
		BluetoothServerActivity server = listen().get();
		String failed = server.getString(R.string.BluetoothClientActivity_dialog_connect_failed);
		waitFor(() -> showing(failed) != null);
	}

	// ---- Bluetooth: the receiver and the sender in one process, their sockets joined

	/** A link is over once both sides show their result. */
	private static final class Link {
		BluetoothServerActivity server;
		BluetoothClientActivity client;

		/** Waits for both sides' success and closes their result dialogs. */
		void finished() {
			// The receiver and the sender each show their own success text; both must be showing
			// before either is dismissed.
			String received = server.getString(R.string.BluetoothServerActivity_dialog_com_success);
			String sent = client.getString(R.string.BluetoothClientActivity_dialog_com_success);
			waitFor(() -> showing(received) != null && showing(sent) != null);
			showing(received).dismiss();
			showing(sent).dismiss();
			idle();
		}
	}

	/**
	 * pairedDevice runs first because its reset gives this link its own sending socket.
	 */
	private Link connect(File sent) throws Exception {
		BluetoothDevice device = pairedDevice();
		Link link = new Link();
		link.server = listen().get();
		BluetoothSocket receiving = accept(link.server, device);
		// The socket made here is the one the device later hands to the client screen;
		// cross-wiring it with the accepted socket joins the two screens.
		BluetoothSocket sending = device.createRfcommSocketToServiceRecord(CommunicationMessage.SPP_UUID);
		shadowOf(sending).setOutputStream(shadowOf(receiving).getInputStreamFeeder());
		shadowOf(receiving).setOutputStream(shadowOf(sending).getInputStreamFeeder());

		// The client is given the outbox path. After a search the list must show the single bonded
		// device, and clicking it starts the transfer.
		link.client = Robolectric.buildActivity(BluetoothClientActivity.class,
				new Intent().putExtra("FILEPATH", sent.getPath())).setup().get();
		link.client.findViewById(R.id.retryDeviceSearch).performClick();
		ListView devices = link.client.findViewById(R.id.searchDeviceList);
		assertEquals(1, devices.getAdapter().getCount());
		click(devices, 0);
		return link;
	}

	/** Bluetooth on, and one paired phone. */
	private static BluetoothDevice pairedDevice() {
		// the sending socket the device hands out is one per process: a fresh one for each link
		ShadowBluetoothDevice.reset();
		// Bluetooth is enabled and one device named "Tablet" is made the only bonded device.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(device).setName("Tablet");
		// BluetoothClass has no public constructor, so one for PHONE_SMART is built by reflection.
		shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
				ClassParameter.from(int.class, BluetoothClass.Device.PHONE_SMART)));
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		return device;
	}

	/** The receiving screen, listening without asking to be found. */
	private static ActivityController<BluetoothServerActivity> listen() {
		ActivityController<BluetoothServerActivity> server = Robolectric.buildActivity(BluetoothServerActivity.class).setup();
		// Unchecking detection makes the retry button start listening without asking for the
		// device to be made discoverable.
		Screens.<CheckBox>view(server.get(), R.id.BTpermitDetectionCheckBox).setChecked(false);
		server.get().findViewById(R.id.retryAppearance).performClick();
		return server;
	}

	/** The device connects to the listening screen; returns the receiver's socket. */
	private static BluetoothSocket accept(BluetoothServerActivity server, BluetoothDevice device) {
		// The listening socket is read from the screen's private btConnectThread; deviceConnected
		// simulates the device connecting and returns the receiver's end.
		Object listener = ReflectionHelpers.getField(server, "btConnectThread");
		BluetoothServerSocket serverSocket = ReflectionHelpers.getField(listener, "serverSocket");
		return shadowOf(serverSocket).deviceConnected(device);
	}

	/** The receiver's next request, read from its socket. */
	private static byte[] request(BluetoothSocket receiving) throws IOException {
		// What the receiver writes arrives in its output sink. The first 4 bytes give the message
		// kind, and that kind decides the total length read for the rest.
		InputStream fromReceiver = shadowOf(receiving).getOutputStreamSink();
		waitFor(() -> fromReceiver.available() >= 4);
		byte[] kind = new byte[4];
		fromReceiver.read(kind);
		byte[] request = new byte[CommunicationMessage.getRequestLength(CommunicationMessage.getMessageKind(kind))];
		System.arraycopy(kind, 0, request, 0, 4);
		fromReceiver.read(request, 4, request.length - 4);
		return request;
	}

	/** Sends bytes to the receiver as the sender would. */
	private static void reply(BluetoothSocket receiving, byte[] message) throws IOException {
		// Bytes written to the input feeder are what the receiver reads from its socket.
		OutputStream toReceiver = shadowOf(receiving).getInputStreamFeeder();
		toReceiver.write(message);
		toReceiver.flush();
	}

	// ---- helpers

	private static byte[] archive(int size) {
		byte[] bytes = new byte[size];
		for (int i = 0; i < size; i++) {
			// A repeatable pattern that is not uniform, so a shifted or dropped byte fails the
			// comparison; for i = 7 the value is 217 + 1 = 218, stored as byte -38.
			bytes[i] = (byte) (i * 31 + i / 7);
		}
		return bytes;
	}

	/** The alert dialog on screen that shows that message, or null. */
	private static AlertDialog showing(String message) {
		// Matches on message text; String.valueOf turns a null message into "null" so the
		// comparison never throws.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			if (shown instanceof AlertDialog && shown.isShowing()
					&& String.valueOf(shadowOf((AlertDialog) shown).getMessage()).equals(message)) {
				return (AlertDialog) shown;
			}
		}
		return null;
	}

	private SelectExportActivity exportScreen() {
		return Robolectric.buildActivity(SelectExportActivity.class).setup().get();
	}

	private static Dialog exportDialog(SelectExportActivity export) {
		// Tapping the first book opens the export dialog, which is the latest dialog shown.
		click(export.findViewById(R.id.selectExportActivity_listView), 0);
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Checks the latest dialog's message against the string resource, closes it with OK, and
	 * checks the owner screen was not finished by it.
	 */
	private void assertAlert(Activity owner, int message) {
		Dialog alert = ShadowDialog.getLatestDialog();
		assertEquals(context.getString(message), Screens.<TextView>view(alert, R.id.Confirmdialog_txt_msg).getText().toString());
		tap(alert, R.id.Confirmdialog_btn_ok);
		assertFalse(owner.isFinishing());
	}

	/** The text of the latest MpbAlertDialog, or null while none is showing. */
	private static String alertText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Returns null while the latest dialog is missing, closed or lacks the confirm-dialog
		// message view, so waitFor keeps polling.
		if (dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.Confirmdialog_txt_msg) == null) {
			return null;
		}
		return ((TextView) dialog.findViewById(R.id.Confirmdialog_txt_msg)).getText().toString();
	}

	/** Taps the archive of that name, then the menu item: 0 import, 1 Bluetooth, 2 delete. */
	private static void menu(ListView list, String name, int item) {
		// Each row is rendered from the adapter and matched by its file name; the click opens a
		// list alert whose item is then chosen. No match throws an AssertionError.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (name.equals(((TextView) row.findViewById(R.id.SelectInport_fileName)).getText().toString())) {
				click(list, i);
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
				idle();
				return;
			}
		}
		throw new AssertionError("no archive " + name);
	}

	private static void password(String password) {
		// Fills the password dialog and presses its OK button.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.inputPasswordDialog_password)).setText(password);
		tap(dialog, R.id.inputPasswordDialog_ok);
	}

	private static void tap(Dialog dialog, int button) {
		// Idles after the click so the handlers it posted run before the caller checks the result.
		dialog.findViewById(button).performClick();
		idle();
	}

}
