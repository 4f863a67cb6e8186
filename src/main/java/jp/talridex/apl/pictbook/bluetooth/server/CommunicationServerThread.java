package jp.talridex.apl.pictbook.bluetooth.server;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.talridex.apl.pictbook.log.LogManager;

/*=== Class-Description Start ===*/
/**
 * Bluetooth接続 通信スレッド(Server側)<br>
 */
/*=== Class-Description End ===*/
public class CommunicationServerThread extends Thread {
    /**
     * Bluetooth Socket Object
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
    public CommunicationServerThread(BluetoothSocket socket, Handler handler) {

        this.socket  = socket;
        this.handler = handler;

        try {
            this.inStream = this.socket.getInputStream();
            this.outStream = this.socket.getOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     *  受信スレッド生成
     *  <br> Bluetooth接続先からデータを受信する
     */
    public void run() {
        LogManager.d("CommunicationServerThread","CommunicationServerThread Start !!");
        byte[] buff = new byte[1024];
        byte[] readbuff = null;
        boolean roopFlag = true;

        while(roopFlag) {
            int readlen;
            try {
                // This blocks until data arrives. The loop ends when cancel() closes the socket,
                // or when read returns -1 and the allocation below throws.
                readlen = inStream.read(buff);
                readbuff = new byte[readlen];
                System.arraycopy(buff, 0, readbuff, 0, readbuff.length);
            }catch (Exception e){
                //プログラムの終了動作
                // The end notice is an empty message, which the handler drops; the previous chunk
                // is not posted again.
                handler.obtainMessage(CommunicationServerManager.HANDLER_READ, 0, 0, new byte[0]).sendToTarget();
                break;
            }
            handler.obtainMessage(CommunicationServerManager.HANDLER_READ, 0, 0, readbuff).sendToTarget();
        }
        LogManager.d("CommunicationServerThread","CommunicationServerThread End !!");
    }

    /**
     * データ送信
     *  <br> Bluetooth接続先へデータを送信する
     * @param msg
     */
    public void write(byte[] msg) throws IOException {
        LogManager.d("CommunicationServerThread", "Write !!");
        // Unlike on the client side, an IOException reaches the caller unwrapped.
        this.outStream.write(msg);
    }

    /**
     * 接続切断
     */
    public void cancel() {
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
