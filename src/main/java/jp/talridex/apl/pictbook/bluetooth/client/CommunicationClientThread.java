package jp.talridex.apl.pictbook.bluetooth.client;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.talridex.apl.pictbook.bluetooth.SendMessageException;
import jp.talridex.apl.pictbook.log.LogManager;

/*=== Class-Description Start ===*/
/**
 * Bluetooth接続 通信スレッド(Client側)
 */
/*=== Class-Description End ===*/
public class CommunicationClientThread extends Thread {
    /**
     * Bluetooth Socket
     */
    private BluetoothSocket socket = null;
    /**
     * 受信データハンドラ
     */
    private Handler handler = null;
    /**
     * 受信用データ
     */
    private InputStream inStream;
    /**
     * 送信用データ
     */
    private OutputStream outStream;

    /**
     * Each instance keeps its own socket's streams, so two links never share them.
     */
    public CommunicationClientThread(BluetoothSocket socket, Handler handler) {
        this.socket  = socket;
        this.handler = handler;

        try {
            this.inStream = socket.getInputStream();
            this.outStream = socket.getOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Bluetooth接続先からデータを受信
     * @see java.lang.Thread#run()
     */
    public void run() {

        LogManager.d("CommunicationClientThread", "CommunicationClientThread Start !!");

        byte[] buff = new byte[1024];
        byte[] readbuff = null;
        boolean roopFlag = true;
        while (roopFlag) {
            int readlen;
            try {
                // This blocks until data arrives. When cancel() closes the socket, this call
                // throws and the loop ends.
                readlen = inStream.read(buff);
                // At end of stream read returns -1, so this allocation throws, which also ends the
                // loop.
                readbuff = new byte[readlen];
                System.arraycopy(buff, 0, readbuff, 0, readbuff.length);
            } catch (Exception e) {
                break;
            }
            // Each chunk is copied into its own array of the exact length before it is posted as
            // HANDLER_READ, so the next read cannot overwrite it.
            handler.obtainMessage(CommunicationClientManager.HANDLER_READ, 0, 0, readbuff).sendToTarget();
        }
        LogManager.d("CommunicationClientThread", "CommunicationClientThread End !!");
    }

    /**
     * Bluetooth接続先へデータ送信
     * @param msg
     */
    public void write(byte[] msg) throws SendMessageException {
        LogManager.d("CommunicationClientThread", "Write !!");
        try {
            // An IOException is rewrapped, so callers only ever see SendMessageException.
            this.outStream.write(msg);
        } catch (IOException e) {
            e.printStackTrace();
            throw new SendMessageException();
        }
    }
    /**
     * 接続の切断
     */
    public void cancel() {
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
