package jp.talridex.apl.pictbook.bluetooth.client;

import android.app.AlertDialog;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import jp.talridex.apl.pictbook.R;
import jp.talridex.apl.pictbook.activity.BluetoothClientActivity;
import jp.talridex.apl.pictbook.bluetooth.CommunicationMessage;
import jp.talridex.apl.pictbook.bluetooth.CommunicationTimer;
import jp.talridex.apl.pictbook.bluetooth.SendMessageException;
import jp.talridex.apl.pictbook.log.LogManager;

/**
 * Client機C/N用Manager: the sending side of a Bluetooth transfer. The receiving side asks for the
 * protocol version, the file name, the byte length and then the file's bytes chunk by chunk, and
 * ends with a close; this answers each request in one write and shows the progress and the result.
 */
public class CommunicationClientManager {

    /** Handlerメッセージ 転送データ受信 */
    public static final int HANDLER_READ = 1001;
    /** Handlerメッセージ タイマーイベント */
    public static final int HANDLER_TIMER = 1002;
    /**
     * With no request for this long the link counts as lost. It is well above the 1500 ms in which
     * the receiver asks again or sends Wait.
     */
    public static final int TIME_OUT_VALUE = 10000;

    /** close error kind sent when this side gives up */
    private static final int CLOSE_ERROR = 1;
    /** close error kind sent when the user cancels here */
    private static final int CLOSE_CANCEL = 15;

    private final BluetoothClientActivity activity;
    private final File file;
    private RandomAccessFile fileInSt = null;
    private final CommunicationTimer timerThread;
    private final CommunicationClientThread communicationThread;
    private AlertDialog progressDialog = null;
    private ProgressBar bar = null;
    private TextView progressPercentageText = null;
    /** bytes received that do not yet make a whole request */
    private byte[] received = new byte[0];
    private boolean finished = false;

    public CommunicationClientManager(BluetoothClientActivity activity, BluetoothSocket socket, String filePath) {
        this.activity = activity;
        this.file = new File(filePath);

        CommunicationHandler handler = new CommunicationHandler();
        this.timerThread = new CommunicationTimer(handler, HANDLER_TIMER);
        this.timerThread.start();
        showCommunicationDialog();
        this.communicationThread = new CommunicationClientThread(socket, handler);
        this.communicationThread.start();
        this.timerThread.setTimer(TIME_OUT_VALUE);
    }

    /**
     * ダイアログ表示(通信中)
     */
    private void showCommunicationDialog() {
        View layout = LayoutInflater.from(this.activity).inflate(R.layout.dialog_bt_progress, null);
        this.bar = (ProgressBar) layout.findViewById(R.id.DialogBtProgressBar);
        this.progressPercentageText = (TextView) layout.findViewById(R.id.DialogBtPercentage);
        layout.findViewById(R.id.DialogBtCancelButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendClose(CLOSE_CANCEL);
                finish(R.string.Dialog_Title_Alert, R.string.BluetoothClientActivity_dialog_com_cancel);
            }
        });
        this.progressDialog = new AlertDialog.Builder(this.activity).setView(layout).create();
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
    }

    private void updateCommunicationDialog(int par) {
        this.bar.setProgress(par);
        this.progressPercentageText.setText(par + "%");
    }

    /**
     * Ends the transfer here and shows its result.
     */
    private void finish(int title, int message) {
        this.finished = true;
        this.timerThread.stopTimer();
        this.communicationThread.cancel();
        if (this.fileInSt != null) {
            try {
                this.fileInSt.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        new AlertDialog.Builder(this.activity)
                .setTitle(this.activity.getString(title))
                .setMessage(this.activity.getString(message))
                .setPositiveButton(this.activity.getString(R.string.Dialog_OK), null)
                .show();
    }

    /**
     * Tells the receiver this side gives up; a failure to send it changes nothing.
     */
    private void sendClose(int errorKind) {
        try {
            this.communicationThread.write(CommunicationMessage.createResConnectionCloseMessage(errorKind));
        } catch (SendMessageException e) {
            e.printStackTrace();
        }
    }

    /**
     * Answers one request of the receiver.
     */
    private void answer(byte[] request) throws SendMessageException, IOException {
        int kind = CommunicationMessage.getMessageKind(request);
        LogManager.d("CommunicationClientManager", "##C <-- S## MSG KIND " + kind);
        this.timerThread.setTimer(TIME_OUT_VALUE);
        switch (kind) {
        case CommunicationMessage.REQ_PROTOCOL_VERSION:
            this.communicationThread.write(CommunicationMessage.createResProtocolVersionMessage());
            updateCommunicationDialog(1);
            break;
        case CommunicationMessage.REQ_FILE_NAME:
            this.communicationThread.write(CommunicationMessage.createResFileNameMessage(this.file.getName()));
            updateCommunicationDialog(3);
            break;
        case CommunicationMessage.REQ_BYTE_LENGTH:
            this.communicationThread.write(CommunicationMessage.createResByteLengthMessage((int) this.file.length()));
            updateCommunicationDialog(5);
            break;
        case CommunicationMessage.REQ_DATA:
            int offset = CommunicationMessage.getRequestDataOffset(request);
            int size = CommunicationMessage.getRequestDataSize(request);
            if (this.fileInSt == null) {
                this.fileInSt = new RandomAccessFile(this.file, "r");
            }
            byte[] data = new byte[size];
            this.fileInSt.seek(offset);
            this.fileInSt.readFully(data);
            this.communicationThread.write(CommunicationMessage.createResDataMessage(
                    CommunicationMessage.getRequestDataIndex(request), data, size));
            updateCommunicationDialog((int) ((offset + size) * 94.0F / this.file.length()) + 5);
            break;
        case CommunicationMessage.REQ_CONNECTION_CLOSE:
            int result = CommunicationMessage.getConnectionCloseResult(request);
            if (result == 0) {
                finish(R.string.Dialog_Title_Success, R.string.BluetoothClientActivity_dialog_com_success);
            } else if (result == CLOSE_CANCEL) {
                finish(R.string.Dialog_Title_Alert, R.string.BluetoothClientActivity_dialog_com_cancel);
            } else {
                finish(R.string.Dialog_Title_Error, R.string.BluetoothClientActivity_dialog_com_error);
            }
            break;
        default:
            // Wait: the receiver's user is being asked; the timer was re-armed above.
            break;
        }
    }

    /**
     * 内部クラス Handler: the requests read, which may come split or several in one read, and the
     * timeout.
     */
    private class CommunicationHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (CommunicationClientManager.this.finished) {
                return;
            }
            try {
                if (msg.what == HANDLER_TIMER) {
                    throw new SendMessageException();
                }
                byte[] read = (byte[]) msg.obj;
                byte[] all = new byte[received.length + read.length];
                System.arraycopy(received, 0, all, 0, received.length);
                System.arraycopy(read, 0, all, received.length, read.length);
                int start = 0;
                while (!finished && all.length - start >= 4) {
                    byte[] head = new byte[4];
                    System.arraycopy(all, start, head, 0, 4);
                    int length = CommunicationMessage.getRequestLength(CommunicationMessage.getMessageKind(head));
                    if (length < 0) {
                        // Not a request: the rest of this read cannot be framed and is dropped.
                        start = all.length;
                    } else if (all.length - start < length) {
                        break;
                    } else {
                        byte[] request = new byte[length];
                        System.arraycopy(all, start, request, 0, length);
                        start += length;
                        answer(request);
                    }
                }
                received = new byte[all.length - start];
                System.arraycopy(all, start, received, 0, received.length);
            } catch (Exception e) {
                e.printStackTrace();
                sendClose(CLOSE_ERROR);
                finish(R.string.Dialog_Title_Error, R.string.BluetoothClientActivity_dialog_com_error);
            }
        }
    }
}
