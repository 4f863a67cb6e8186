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
import java.nio.file.Files;
import java.util.Collections;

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
import org.robolectric.shadows.ShadowAlertDialog;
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
import jp.talridex.apl.pictbook.bluetooth.server.CommunicationServerManager;
import jp.talridex.apl.pictbook.db.DBManager;
import jp.talridex.apl.pictbook.util.FileUtil;

@RunWith(RobolectricTestRunner.class)
public class SharingTest {

	private Context context;

	@Before
	public void setUp() {
		context = TestBooks.freshStorage();
	}

	@Test
	public void aBookIsExportedAsMpbOrPasswordedMpbpAndBadNamesAreRefused() {
		TestBooks.book(context, "Shared", 1);
		SelectExportActivity export = exportScreen();

		Dialog dialog = exportDialog(export);
		tap(dialog, R.id.exportDialog_OK);
		assertAlert(export, R.string.Dialog_Message_NoFileName);

		dialog = exportDialog(export);
		EditText name = dialog.findViewById(R.id.exportDialog_fileName);
		name.setText("my/bo.ok");
		assertEquals("the refused characters are dropped", "mybook", name.getText().toString());
		tap(dialog, R.id.exportDialog_OK);
		waitFor(export::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(export).getResultCode());
		assertTrue(new File(FileUtil.ZIP_DIR_PATH, "mybook.mpb").length() > 0);

		export = exportScreen();
		dialog = exportDialog(export);
		Screens.<EditText>view(dialog, R.id.exportDialog_fileName).setText("mybook");
		tap(dialog, R.id.exportDialog_OK);
		assertAlert(export, R.string.Dialog_Message_FileNameDupulicate);

		dialog = exportDialog(export);
		Screens.<EditText>view(dialog, R.id.exportDialog_fileName).setText("mybook");
		Screens.<CheckBox>view(dialog, R.id.exportDialog_usePassCheck).setChecked(true);
		Screens.<EditText>view(dialog, R.id.exportDialog_password).setText("12");
		tap(dialog, R.id.exportDialog_OK);
		assertAlert(export, R.string.Dialog_Message_UnusablePassword);

		dialog = exportDialog(export);
		Screens.<EditText>view(dialog, R.id.exportDialog_fileName).setText("mybook");
		Screens.<CheckBox>view(dialog, R.id.exportDialog_usePassCheck).setChecked(true);
		Screens.<EditText>view(dialog, R.id.exportDialog_password).setText("1234");
		tap(dialog, R.id.exportDialog_OK);
		waitFor(export::isFinishing);
		assertTrue(new File(FileUtil.ZIP_DIR_PATH, "mybook.mpbp").length() > 0);
	}

	@Test
	public void archivesOnStorageAreImportedWithTheirPasswordAndDeleted() throws Exception {
		int book = TestBooks.book(context, "Travel", 2);
		ArchiveManager.compress(context, "" + book, false, null, "open", new ArchiveCancelManager());
		ArchiveManager.compress(context, "" + book, true, "4321", "locked", new ArchiveCancelManager());
		SelectImportActivity importing = Robolectric.buildActivity(SelectImportActivity.class).setup().get();
		ListView list = importing.findViewById(R.id.selectImport_listView);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

		menu(list, "open.mpb", 0);
		waitFor(() -> alertText() != null);
		assertEquals(context.getString(R.string.Dialog_Message_ImportSuccess, "Travel"), alertText());
		assertEquals(2, DBManager.selectBooksInfo(context).size());
		tap(ShadowDialog.getLatestDialog(), R.id.Confirmdialog_btn_ok);

		menu(list, "locked.mpbp", 0);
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
		assertEquals(2, DBManager.selectBooksInfo(context).size());

		menu(list, "locked.mpbp", 0);
		password("4321");
		waitFor(() -> alertText() != null);
		assertEquals(context.getString(R.string.Dialog_Message_ImportSuccess, "Travel"), alertText());
		tap(ShadowDialog.getLatestDialog(), R.id.Confirmdialog_btn_ok);
		assertEquals(3, DBManager.selectBooksInfo(context).size());

		menu(list, "open.mpb", 2);
		tap(ShadowDialog.getLatestDialog(), R.id.Confirmdialog_btn_ok);
		assertFalse(new File(FileUtil.ZIP_DIR_PATH, "open.mpb").exists());
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void anArchiveIsSentByBluetoothAndArrivesByteForByte() throws Exception {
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
		Files.write(existing.toPath(), new byte[] { 1, 2, 3 });

		Link first = connect(sent);
		String overwrite = "story.mpb" + context.getString(R.string.BluetoothServerActivity_dialog_overrideConfirmation);
		waitFor(() -> showing(overwrite) != null);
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
		showing(overwrite).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		second.finished();
		assertArrayEquals(archive, Files.readAllBytes(existing.toPath()));
	}

	// ---- Bluetooth: the receiver and the sender in one process, their sockets joined

	/**
	 * A link is over once both sides show their result: the sender's reader thread, which reads
	 * the streams of the newest link, then waits on the old one for good.
	 */
	private static final class Link {
		BluetoothServerActivity server;
		BluetoothClientActivity client;

		/** Waits for both sides' success and closes their result dialogs. */
		void finished() {
			String received = server.getString(R.string.BluetoothServerActivity_dialog_com_success);
			String sent = client.getString(R.string.BluetoothClientActivity_dialog_com_success);
			waitFor(() -> showing(received) != null && showing(sent) != null);
			showing(received).dismiss();
			showing(sent).dismiss();
			idle();
		}
	}

	private Link connect(File sent) throws Exception {
		// the sending socket the device hands out is one per process: a fresh one for each link
		ShadowBluetoothDevice.reset();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(device).setName("Tablet");
		shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
				ClassParameter.from(int.class, BluetoothClass.Device.PHONE_SMART)));
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));

		Link link = new Link();
		link.server = Robolectric.buildActivity(BluetoothServerActivity.class).setup().get();
		Screens.<CheckBox>view(link.server, R.id.BTpermitDetectionCheckBox).setChecked(false);
		link.server.findViewById(R.id.retryAppearance).performClick();
		Object listener = ReflectionHelpers.getField(link.server, "btConnectThread");
		BluetoothServerSocket serverSocket = ReflectionHelpers.getField(listener, "serverSocket");
		BluetoothSocket receiving = shadowOf(serverSocket).deviceConnected(device);
		BluetoothSocket sending = device.createRfcommSocketToServiceRecord(CommunicationMessage.SPP_UUID);
		shadowOf(sending).setOutputStream(shadowOf(receiving).getInputStreamFeeder());
		shadowOf(receiving).setOutputStream(shadowOf(sending).getInputStreamFeeder());

		link.client = Robolectric.buildActivity(BluetoothClientActivity.class,
				new Intent().putExtra("FILEPATH", sent.getPath())).setup().get();
		link.client.findViewById(R.id.retryDeviceSearch).performClick();
		ListView devices = link.client.findViewById(R.id.searchDeviceList);
		assertEquals(1, devices.getAdapter().getCount());
		click(devices, 0);
		return link;
	}

	// ---- helpers

	private static byte[] archive(int size) {
		byte[] bytes = new byte[size];
		for (int i = 0; i < size; i++) {
			bytes[i] = (byte) (i * 31 + i / 7);
		}
		return bytes;
	}

	/** The alert dialog on screen that shows that message, or null. */
	private static AlertDialog showing(String message) {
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
		click(export.findViewById(R.id.selectExportActivity_listView), 0);
		return ShadowDialog.getLatestDialog();
	}

	private void assertAlert(Activity owner, int message) {
		Dialog alert = ShadowDialog.getLatestDialog();
		assertEquals(context.getString(message), Screens.<TextView>view(alert, R.id.Confirmdialog_txt_msg).getText().toString());
		tap(alert, R.id.Confirmdialog_btn_ok);
		assertFalse(owner.isFinishing());
	}

	/** The text of the latest MpbAlertDialog, or null while none is showing. */
	private static String alertText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.Confirmdialog_txt_msg) == null) {
			return null;
		}
		return ((TextView) dialog.findViewById(R.id.Confirmdialog_txt_msg)).getText().toString();
	}

	/** Taps the archive of that name, then the menu item: 0 import, 1 Bluetooth, 2 delete. */
	private static void menu(ListView list, String name, int item) {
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
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.inputPasswordDialog_password)).setText(password);
		tap(dialog, R.id.inputPasswordDialog_ok);
	}

	private static void tap(Dialog dialog, int button) {
		dialog.findViewById(button).performClick();
		idle();
	}

}
