/*
 * Opens the sending side's RFCOMM connection to the chosen device on the serial port profile UUID.
 * The constructor creates the socket; if creation fails, the socket stays null and run reports it
 * as a failed connect. run blocks in connect and posts exactly one result message. cancel closes
 * the socket, which also ends a connect that is still blocking.
 */
package jp.talridex.apl.pictbook.bluetooth.client;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import jp.talridex.apl.pictbook.activity.BluetoothClientActivity;
import jp.talridex.apl.pictbook.activity.BluetoothServerActivity;
import jp.talridex.apl.pictbook.bluetooth.CommunicationMessage;
import jp.talridex.apl.pictbook.log.LogManager;

/**
 * Bluetooth接続 接続スレッド(Client側)<br>
 * Connects to the receiving device's transfer service and hands the connected socket to the
 * handler (arg1 0), or reports the failure (arg1 -1, or -2 when the device refused).
 */
public class BluetoothClientThread extends Thread {

    private final BluetoothAdapter adapter;
    private final BluetoothSocket socket;
    private final Handler handler;

    public BluetoothClientThread(BluetoothAdapter adapter, BluetoothDevice device, Handler handler) {
        this.adapter = adapter;
        this.handler = handler;

        // A failed socket creation leaves this null instead of throwing from the constructor.
        BluetoothSocket tmp = null;
        try {
            tmp = device.createRfcommSocketToServiceRecord(CommunicationMessage.SPP_UUID);
        } catch (IOException e) {
            LogManager.d("BluetoothClientThread", "Bluetooth Client Socket IOException");
        }
        socket = tmp;
    }

    /**
     * 接続処理
     */
    public void run() {
        Message message = new Message();
        // The message's what comes from the server activity, and its arg1 result codes come from
        // the client activity.
        message.what = BluetoothServerActivity.BLUETOOTH_CONNECTION;
        // Discovery slows a connection down, so it is stopped first.
        adapter.cancelDiscovery();
        try {
            // A missing socket goes through the same catch, so the handler is still told about the
            // failure.
            if (socket == null) {
                throw new IOException("no socket");
            }
            socket.connect();
            message.arg1 = BluetoothClientActivity.HANDLE_RESULT_OK;
            message.obj = socket;
        } catch (IOException e) {
            LogManager.d("BluetoothClientThread", "Bluetooth Client Connect IOException " + e.getMessage());
            // String.valueOf turns a null exception message into "null", so toLowerCase cannot
            // throw.
            String reason = String.valueOf(e.getMessage()).toLowerCase();
            message.arg1 = reason.contains("refused") ? BluetoothClientActivity.HANDLE_RESULT_REFUSED
                    : BluetoothClientActivity.HANDLE_RESULT_NG;
        }
        handler.sendMessage(message);
    }

    /**
     * 接続を切断する
     */
    public void cancel() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) { }
    }
}
