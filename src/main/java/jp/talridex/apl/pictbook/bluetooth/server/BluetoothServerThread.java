package jp.talridex.apl.pictbook.bluetooth.server;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import jp.talridex.apl.pictbook.activity.BluetoothServerActivity;
import jp.talridex.apl.pictbook.bluetooth.CommunicationMessage;
import jp.talridex.apl.pictbook.log.LogManager;

/*=== Class-Description Start ===*/
/**
 * Bluetooth接続 通信スレッド(Server側)<br>
 */
/*=== Class-Description End ===*/
public class BluetoothServerThread extends Thread {
    /**
     * Bluetooth Server Socket Object
     */
    private final BluetoothServerSocket serverSocket;
    /**
     * Bridge Class Object
     */
    private Handler handler = null;

    public BluetoothServerThread(BluetoothAdapter mBluetoothAdapter, Handler handler) {

        this.handler = handler;

        // Use a temporary object that is later assigned to serverSocket,
        // because serverSocket is final
        BluetoothServerSocket tmp = null;
        try {
            // This registers an RFCOMM service record under SPP_UUID. If it throws, serverSocket
            // stays null and run() reports the failure.
            tmp = mBluetoothAdapter.listenUsingRfcommWithServiceRecord("MY_PICTBOOK", CommunicationMessage.SPP_UUID);
        } catch (Exception e) { }
        serverSocket = tmp;
    }

    /**
     *  スレッド生成
     */
    public void run() {
        LogManager.d("BluetoothServerThread","Bluetooth Server Start");
        Message message;
        BluetoothSocket socket = null;
        // Keep listening until exception occurs or a socket is returned
        while (true) {
            try {
                // A listening socket that could not be opened fails as a failed accept does.
                if (serverSocket == null) {
                    throw new IOException("no server socket");
                }
                // This blocks until a client connects, or until cancel() closes the server socket,
                // which makes accept throw.
                socket = serverSocket.accept();
            } catch (IOException e) {
                LogManager.d("BluetoothServerThread","Bluetooth Server Connect IOException");
                message = new Message();
                // Failure and success both use BLUETOOTH_CONNECTION, and arg1 HANDLE_RESULT_NG marks
                // failure. obj is null here because the loop always exits after the first accepted
                // socket.
                message.what = BluetoothServerActivity.BLUETOOTH_CONNECTION;
                message.arg1 = BluetoothServerActivity.HANDLE_RESULT_NG;
                message.obj  = socket;
                handler.sendMessage(message);
                break;
            }
            // If a connection was accepted
            if (socket != null) {
                // Pass the connected socket to the handler
                LogManager.d("BluetoothServerThread","Bluetooth Server Connect Success !!");
                message = new Message();
                message.what = BluetoothServerActivity.BLUETOOTH_CONNECTION;
                message.arg1 = BluetoothServerActivity.HANDLE_RESULT_OK;
                message.obj  = socket;
                handler.sendMessage(message);
                try {
                    LogManager.d("BluetoothServerThread","Bluetooth Connect Close");
                    // Only one connection is accepted. Closing the server socket leaves the
                    // accepted socket open for the communication thread.
                    serverSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     *  接続を切断する
     */
    public void cancel() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) { }
    }
}
