/*
 * Receives one file over an already connected Bluetooth socket by running a request and reply
 * exchange with the peer, while showing progress, overwrite, rename and result dialogs on the
 * activity. Bytes from CommunicationServerThread and ticks from CommunicationTimer both arrive as
 * messages on CommunicationHandler, which runs the steps in order: protocol version, file name,
 * byte length, then repeated data requests until the whole file is in TEMP_FILE, which is finally
 * renamed to the received name. Each send method records in waitingMessageKind which reply it
 * expects and arms the timeout, and the handler acts only on that reply kind. The chunk buffer and
 * its counters, readingFlag and timeOutCount are shared between the send methods and the handler.
 * The constructor starts both threads and shows the progress dialog, and startCommunication must
 * then be called to send the first request; failures end in a close message, cleanup and the error
 * dialog.
 */
package jp.talridex.apl.pictbook.bluetooth.server;

import android.app.AlertDialog;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import jp.talridex.apl.pictbook.R;
import jp.talridex.apl.pictbook.activity.BluetoothServerActivity;
import jp.talridex.apl.pictbook.bluetooth.CommunicationMessage;
import jp.talridex.apl.pictbook.bluetooth.CommunicationTimer;
import jp.talridex.apl.pictbook.bluetooth.SendMessageException;
import jp.talridex.apl.pictbook.log.LogManager;
import jp.talridex.apl.pictbook.util.FileNameFilter;
import jp.talridex.apl.pictbook.util.FileUtil;

/**
 * Server機C/N用Manager
 */
public class CommunicationServerManager {

    /** 一時ファイル */
    public static final String TEMP_FILE = FileUtil.ZIP_DIR_PATH + "/tempfile";

    /** ファイル結合結果　”完了” */
    public static final int FILE_COUPLING_RESULT_END   = 0;
    /** ファイル結合結果　”続きあり” */
    public static final int FILE_COUPLING_RESULT_NEXT  = 1;
    /** ファイル結合結果　”やり直し” */
    public static final int FILE_COUPLING_RESULT_RETRY = 2;

    /**
     * Stream onto TEMP_FILE, opened when the byte length reply arrives; fileStreamClose flushes
     * and closes it but leaves the reference set.
     */
    private FileOutputStream fileOutSt = null;             //出力ストリーム
    private BluetoothServerActivity activity = null;       //Bluetooth送受信画面
    private BluetoothSocket socket = null;                 //BLSocket
    private CommunicationTimer timerThread = null;         //Timer
    private CommunicationServerThread communicationThread = null;      //ServerThread
    private CommunicationHandler communicationHandler = null;  //Handler
    private AlertDialog progressDialog = null;             //Progressダイアログ
    private ProgressBar bar = null;                        //Progress
    private TextView progressPercentageText = null;        //Progressテキスト
    private Button progressCancelButton = null;            //Progressキャンセルボタン
    private AlertDialog resultDialog = null;               //結果ダイアログ
    private AlertDialog overrideDialog = null;             //重複確認ダイアログ
    private AlertDialog inputNameDialog = null;            //名前変更ダイアログ
    /**
     * True while the overwrite or rename dialog waits for the user; timer ticks then send wait
     * messages instead of counting timeouts, and sendMsgReqByteLength clears it again.
     */
    private boolean inputNameFlag = false;                 //名前変更表示フラグ
    /**
     * Buffer for the current chunk, allocated by sendMsgReqData with exactly fileDataSize bytes;
     * fileCoupling fills it and fileWrite writes all of it.
     */
    private byte[] dataMessageByte;                        //データメッセージバイト列
    /**
     * Reply kind the last request expects; replies of other kinds are ignored except a close from
     * the peer. sendMsgReqClose sets it to 0, and a timer tick that arrives while it is 0 matches
     * no branch and runs the error path.
     */
    private int waitingMessageKind = 0;                    //待ちメッセージ種別

    private String fileName = null;                        //ファイル名
    /**
     * Total length announced by the byte length reply; the transfer is complete once
     * writedFileSize reaches it.
     */
    private int fileSize = 0;                              //ファイルサイズ
    /**
     * Bytes written to the temporary file so far; it is also the offset of the next requested
     * chunk.
     */
    private int writedFileSize = 0;                        //書き出した量
    /**
     * Number of the latest data request, incremented on every request including resends, so a
     * reply carrying an older index is dropped.
     */
    private int fileDataIndex = 0;                         //ファイル要求インデックス
    private int fileDataOffset = 0;                        //ファイル要求offset
    /**
     * Length of the chunk asked for by the latest data request: transportDataSize, or the smaller
     * remainder of the file.
     */
    private int fileDataSize = 0;                          //ファイル要求サイズ
    /**
     * Timer ticks since the last expected reply; each step of the timer branch compares it with
     * its own limit.
     */
    private int timeOutCount = 0;                          //TimeOutカウント
    /**
     * Bytes of the current chunk already copied into dataMessageByte; sendMsgReqData resets it to
     * 0.
     */
    private int comDataBufSize = 0;                        //通信データバッファサイズ
    /**
     * True while a chunk arrives split over several reads: the next read is then raw payload
     * appended without reading a header.
     */
    private boolean readingFlag = false;                   //DataRead中フラグ

    /** 通信送信データ4088byte */
    private final int TRANSPORT_DATA_SIZE_4088 = 4088;
    /** 通信送信データ2040byte */
    private final int TRANSPORT_DATA_SIZE_2040 = 2040;
    /** 通信送信データ1016byte */
    private final int TRANSPORT_DATA_SIZE_1016 = 1016;
    /** 通信送信データ512byte */
    private final int TRANSPORT_DATA_SIZE_512 = 512;

    /** データ再送 */
    private int retryDataCount = 0;
    /** 通信送信データbyteSize */
    private int transportDataSize = TRANSPORT_DATA_SIZE_2040;

    //    通信結果区分
    private enum CommunicationResult {
        /** 成功 */
        RESULT_SUCCESSFUL,
        /** キャンセル */
        RESULT_CANSEL,
        /** エラー */
        RESULT_ERROR
    };

    /** Timerタイマーキャンセル */
    private boolean cancelFlag = false;

    /** Handlerメッセージ 転送データ受信 */
    public static final int HANDLER_READ = 1001;
    /** Handlerメッセージ タイマーイベント */
    public static final int HANDLER_TIMER = 1002;
    /** スレッドメッセージ 転送データ受信 */
    public static final int READ_MESSAGE = 1;

    /** タイムアウト値 */
    public static final int TIME_OUT_VALUE = 1500;


    /**
     * コンストラクタ
     * @param activity 通信画面
     * @param socket ソケット
     */
    public CommunicationServerManager(BluetoothServerActivity activity, BluetoothSocket socket) {
        // Order matters: the handler is created first because the timer and the receiving thread
        // post to it, and the receiving thread must exist before startCommunication writes through
        // it. The no-argument Handler binds to the Looper of the calling thread, so messages are
        // handled on the thread that builds this object and shows the dialogs here.
        this.activity = activity;
        this.socket = socket;

        //Handlerの作成
        this.communicationHandler = new CommunicationHandler();
        //Timerの作成
        this.timerThread = new CommunicationTimer(this.communicationHandler, HANDLER_TIMER);
        // Started before any request is sent; each send method later passes TIME_OUT_VALUE to
        // setTimer.
        this.timerThread.start();

        //ダイアログ生成
        this.showCommunicationDialog();
        //スレッドの作成
        this.communicationThread = new CommunicationServerThread(socket, this.communicationHandler);
        // handleMessage expects HANDLER_READ messages carrying a byte array from this thread; no
        // request goes out until startCommunication is called.
        this.communicationThread.start();
    }


    /**
     * ダイアログ表示(通信中)
     */
    private void showCommunicationDialog() {
        //ダイアログの作成
        LayoutInflater inflater = LayoutInflater.from(this.activity);
        // The progress dialog is built from its own layout, and the views below are kept so
        // updateCommunicationDialog can change them.
        View layout = inflater.inflate(R.layout.dialog_bt_progress, (ViewGroup) this.activity.findViewById(R.id.DialogBtRoot));

        //ViewのID取得
        this.bar                   = (ProgressBar) layout.findViewById(R.id.DialogBtProgressBar);   //Progress
        this.progressPercentageText = (TextView)    layout.findViewById(R.id.DialogBtPercentage);    //テキスト
        this.progressCancelButton  = (Button)      layout.findViewById(R.id.DialogBtCancelButton);  //キャンセルボタン

        //Buttonにリスナーをセット
        this.progressCancelButton.setOnClickListener(new View.OnClickListener() {
            // Cancel sends close code 15 and stops timer, stream and thread; finishClose already
            // dismisses the progress dialog, so the check below finds it closed.
            public void onClick(View v) {
                //C/Nキャンセル
                cancelCommunication();
                //ダイアログ閉じる
                if(progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }
           });
        //通信中ダイアログの作成 表示
        this.progressDialog = new AlertDialog.Builder(this.activity).setView(layout).create();
        // Non-cancelable, so the back key cannot hide it while the transfer runs; only the cancel
        // button or a result dialog closes it.
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
    }

    /**
     * ダイアログ更新(通信中)
     * @param par パーセント
     */
    private void updateCommunicationDialog(int par) {
        // par is a percentage: the handler passes 1, 3 and 5 for the setup steps and between 5 and
        // 99 while data arrives.
        this.bar.setProgress(par);
        this.progressPercentageText.setText(par + "%");
    }

    /**
     * ダイアログ表示(結果)
     * @param resultKind 通信結果区分
     */
    private void communicationResultDialog(CommunicationResult resultKind) {
        //通信中画面を閉じる
        if(this.progressDialog != null && this.progressDialog.isShowing()){
            // Every dialog that might still be open is closed first so only the new result stays
            // on screen.
            this.progressDialog.dismiss();
        }
        //結果ダイアログを閉じる
        if(this.resultDialog != null && this.resultDialog.isShowing()){
            this.resultDialog.dismiss();
        }
        //重複ダイアログを閉じる
        if(this.overrideDialog != null && this.overrideDialog.isShowing()){
            this.overrideDialog.dismiss();
        }

        //表示するダイアログによって分岐
        if(resultKind == CommunicationResult.RESULT_SUCCESSFUL) {
            //成功
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setTitle(this.activity.getString(R.string.Dialog_Title_Success));
            builder.setMessage(this.activity.getString(R.string.BluetoothServerActivity_dialog_com_success));
            // The OK handler is empty; pressing it only closes the dialog.
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            // Kept in resultDialog so that a later call to this method can close it before showing
            // another.
            this.resultDialog = builder.create();
            this.resultDialog.show();
        } else if(resultKind == CommunicationResult.RESULT_CANSEL) {
            //キャンセル
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setTitle(this.activity.getString(R.string.Dialog_Title_Alert));
            builder.setMessage(this.activity.getString(R.string.BluetoothClientActivity_dialog_com_cancel));
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            this.resultDialog = builder.create();
            this.resultDialog.show();
        } else {
            //エラー
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setTitle(this.activity.getString(R.string.Dialog_Title_Error));
            builder.setMessage(this.activity.getString(R.string.BluetoothServerActivity_dialog_com_error));
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            this.resultDialog = builder.create();
            // Only the error dialog is non-cancelable, so the user must press OK to leave it.
            this.resultDialog.setCancelable(false);
            this.resultDialog.show();
        }
    }

    /**
     * ダイアログ表示(重複確認)
     */
    private void showOverrideDialog() {
        //名前変更ダイアログ表示フラグON
        this.inputNameFlag = true;
        // Shown when a file with the received name already exists in ZIP_DIR_PATH; inputNameFlag,
        // set just before, makes timer ticks keep the peer waiting while the user chooses
        // overwrite, rename or cancel.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(this.activity.getString(R.string.Dialog_Title_Alert));
        builder.setMessage(this.fileName + this.activity.getString(R.string.BluetoothServerActivity_dialog_overrideConfirmation));
        builder.setPositiveButton(this.activity.getString(R.string.Dialog_Yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
//            データ転送量要求送信
                try {
                    // Yes keeps the received name and continues with the byte length request,
                    // which also clears inputNameFlag.
                    sendMsgReqByteLength();
                } catch (SendMessageException e) {
                    //サーバ終了要求送信(エラー)
                    e.printStackTrace();//例外
                    // A failed send ends the transfer the same way as the handler's error path:
                    // close code 1, timer, stream and thread stopped, error dialog.
                    try {
                        sendMsgReqClose(1);
                    } catch (SendMessageException e1) {
                        // TODO 例外処理
                        e1.printStackTrace();
                    }
                    //Timer解除
                    timerThread.stopTimer();
                    //Stream解除
                    fileStreamClose();
                    //スレッド閉じる
                    communicationThread.cancel();
                    //エラー結果
                    communicationResultDialog(CommunicationResult.RESULT_ERROR);
                }
            }
        });
        // Rename opens the name dialog; inputNameFlag stays true, so wait messages continue while
        // the user types.
        builder.setNeutralButton(this.activity.getString(R.string.BluetoothServerActivity_dialog_rename), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                showInputNameDialog();
            }
        });
        builder.setNegativeButton(this.activity.getString(R.string.BluetoothServerActivity_dialog_cancel), new DialogInterface.OnClickListener() {
            // Cancel ends the transfer with close code 15 through cancelCommunication; no result
            // dialog is shown.
            public void onClick(DialogInterface dialog, int which) {
//                C/Nキャンセル
                cancelCommunication();
//                ダイアログ閉じる
                if(progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }
        });
        this.overrideDialog = builder.create();
        // Non-cancelable, so one of the three buttons must decide how the transfer goes on.
        this.overrideDialog.setCancelable(false);
        this.overrideDialog.show();
    }

    /**
     * ダイアログ表示（ファイル名変更）
     */
    private void showInputNameDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        // LayoutInflaterで生成
        LayoutInflater inflater = LayoutInflater.from(this.activity);
        // A fresh layout is inflated on each call, so returning from the overwrite dialog starts
        // with the default text again.
        View layout = inflater.inflate(R.layout.dialog_bt_input_file_name, (ViewGroup) this.activity.findViewById(R.id.DialogBtInputNewName));
        //EditText
        final EditText editText = (EditText) layout.findViewById(R.id.DialogBtNewName_fileName);
        //使用不可文字チェック
        InputFilter[] fileNameFilter = new InputFilter[] {new FileNameFilter()};
        // Limits what the user can type to what FileNameFilter lets through.
        editText.setFilters(fileNameFilter);
        //ファイル名は拡張子を取ったものをデフォルト値にする
        int strLen = this.fileName.length();
        // The default text drops the extension: a name ending in mpb loses four characters, any
        // other name loses five, so book.mpb and book.mpbp both give book.
        if(this.fileName.endsWith("mpb")){
            editText.setText(this.fileName.substring(0, strLen-4));
        }else{
            editText.setText(this.fileName.substring(0, strLen-5));
        }
        //AlertDialogのテキスト
        final TextView alertText = (TextView) layout.findViewById(R.id.DialogBtNewName_alert);
        // Hidden until a check on OK fails.
        alertText.setVisibility(View.INVISIBLE);

        // AlertDialogにview設定
        builder.setView(layout);
        //OKボタン
        Button btn_ok = (Button) layout.findViewById(R.id.DialogBtNewName_OK);
        // OK is a plain button in the layout, not a dialog button, so the dialog stays open while
        // an empty or taken name is reported in alertText.
        btn_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String tmpName;
                //テキストが空の場合(テキストの長さが0の場合)
                if (editText.getText().toString().length() == 0) {
                    alertText.setText(CommunicationServerManager.this.activity.getString(R.string.BluetoothServerActivity_dialog_alert_no_name));
                    alertText.setVisibility(View.VISIBLE);
                } else {
                    // The new name gets back the extension of the received name, so typing story
                    // for book.mpbp gives story.mpbp.
                    if(CommunicationServerManager.this.fileName.endsWith("mpb")){
                        tmpName = editText.getText().toString() + "." + "mpb";
                    }else{
                        tmpName = editText.getText().toString() + "." + "mpbp";
                    }
                    // Checked with the final name and extension in ZIP_DIR_PATH, the same path
                    // renameFile later moves the temporary file to.
                    File tmpFile = new File(FileUtil.ZIP_DIR_PATH, tmpName);
                    if(tmpFile.exists()){
                        alertText.setText(CommunicationServerManager.this.activity.getString(R.string.BluetoothServerActivity_dialog_alert_overlap_name));
                        alertText.setVisibility(View.VISIBLE);
                    } else {
                        CommunicationServerManager.this.fileName = tmpName;     //ファイル名をセット
                        // From here the exchange resumes: sendMsgReqByteLength clears
                        // inputNameFlag, so timer ticks count as timeouts again.
                        CommunicationServerManager.this.inputNameDialog.dismiss();
//                        データ転送量要求送信
                        try {
                            sendMsgReqByteLength();
                        } catch (SendMessageException e) {
                            //サーバ終了要求送信(エラー)
                            e.printStackTrace();//例外
                            // Same failure handling as the Yes button of the overwrite dialog.
                            try {
                                sendMsgReqClose(1);
                            } catch (SendMessageException e1) {
                                // TODO 例外処理
                                e1.printStackTrace();
                            }
                            //Timer解除
                            timerThread.stopTimer();
                            //Stream解除
                            fileStreamClose();
                            //スレッド閉じる
                            communicationThread.cancel();
                            //エラー結果
                            communicationResultDialog(CommunicationResult.RESULT_ERROR);
                        }
                    }
                }
            }
        });
        //キャンセルボタン
        Button btn_Cancel = (Button) layout.findViewById(R.id.DialogBtNewName_cancel);
        btn_Cancel.setOnClickListener(new View.OnClickListener() {
            // Cancel returns to the overwrite question, which sets inputNameFlag again, instead of
            // ending the transfer.
            public void onClick(View v) {
                //重複確認ダイアログ表示
                showOverrideDialog();
                //名前変更ダイアログを閉じる
                CommunicationServerManager.this.inputNameDialog.dismiss();
            }
        });
        this.inputNameDialog = builder.create();
        // Non-cancelable, so only OK with a valid name or Cancel leaves it.
        this.inputNameDialog.setCancelable(false);
        this.inputNameDialog.show();
    }

    /**
     * 通信開始
     * @return true[成功]/false[失敗]
     */
    public boolean startCommunication() {
        //プロトコルバージョン送信
        boolean result = true;
        // Sends the protocol version request that starts the chain; every later step runs in the
        // handler. False means this first write failed, and nothing is torn down here, so the
        // caller decides what follows.
        try {
            sendMsgReqProtocolVersion();
        } catch (SendMessageException e) {
            // TODO 例外処理
            e.printStackTrace();
            LogManager.d("CommunicationServerManager", "Error!!");
            result = false;
        }
        return result;
    }

    /**
     * 通信キャンセル
     */
    public void cancelCommunication() {
        //サーバ終了要求送信(キャンセル)
        try {
            // Code 15 marks a user cancel; sendMsgReqClose raises write failures only for code 0,
            // so finishClose always follows.
            sendMsgReqClose(15);
        } catch (SendMessageException e) {
            // TODO 例外処理
            e.printStackTrace();
        }
        //後処理
        finishClose();
    }

    /**
     * 出力ストリームオープン
     */
    private void fileStreamOpen(String filePath) throws SendMessageException {

        //ディレクトリ作成
        File fileDir = new File(FileUtil.ZIP_DIR_PATH);
        // The directory is created when missing and any earlier temporary file is deleted, so each
        // transfer writes into a new empty file.
        if (!fileDir.exists()){
            FileUtil.mkdirs(fileDir);
        }
        //ファイルオブジェクトを取得
        File file = new File(filePath);
        //すでにあるファイルを削除
        file.delete();
        try {
            //出力ストリーム作成
            fileOutSt = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            //例外処理
            e.printStackTrace();
            // A path that cannot be opened becomes SendMessageException, which the handler turns
            // into the error path.
            throw new SendMessageException();//例外
        }
    }

    /**
     * 出力ストリームクローズ
     */
    private void fileStreamClose() {

        // Flush and close errors are ignored; the field is not cleared, so the several teardown
        // paths may call this again on a stream fileWrite already closed.
        if(fileOutSt != null){
            try {
                fileOutSt.flush();
                fileOutSt.close();
            } catch (IOException e) {
                // TODO 例外処理
            }
        }
    }

    /**
     * ファイル再構築
     * @param data メッセージ
     * @return FILE_COUPLING_RESULT_END[完了]/FILE_COUPLING_RESULT_NEXT[続きあり]/FILE_COUPLING_RESULT_RETRY[やり直し]
     */
    private int fileCoupling(byte[] data) throws SendMessageException {
        // Appends one read to the chunk buffer. With fileDataSize 2040, a first read of 1000 bytes
        // gives 1000 < 2040, NEXT; a second read of 1040 reaches 2040, END; a second read of 1100
        // would not fit and gives RETRY without copying.
        int result = 0;
        // Tested before copying so arraycopy never writes past the buffer; the bytes already held
        // are dropped by the resend, which allocates a new buffer and resets comDataBufSize.
        if(this.dataMessageByte.length < this.comDataBufSize + data.length) {
            //転送データが溢れる場合
            result = FILE_COUPLING_RESULT_RETRY;
        } else {
            //データコピー
            System.arraycopy(data, 0, this.dataMessageByte, this.comDataBufSize, data.length);
            // comDataBufSize is both the write position for the next read and the running total
            // compared with fileDataSize.
            this.comDataBufSize += data.length;
            //転送データ全て受信
            if(this.comDataBufSize == this.fileDataSize) {
                result = FILE_COUPLING_RESULT_END;
            } else if(this.comDataBufSize < this.fileDataSize) {
                result = FILE_COUPLING_RESULT_NEXT;
            } else {
                throw new SendMessageException();//例外
            }
        }
        return result;
    }

    /**
     * ファイル書き出し
     * @return true[書き出した]/false[書き出し続き]
     */
    private boolean fileWrite() throws SendMessageException {
        // Writes the finished chunk and returns true once writedFileSize reaches fileSize, closing
        // the stream at that point; an IOException becomes SendMessageException.
        boolean writeKind = false;
//      ファイルに書き出す。
        try {
            // The whole buffer is written because sendMsgReqData allocated it to exactly this
            // chunk's size, so writedFileSize grows by one chunk per call.
            this.fileOutSt.write(dataMessageByte,0,dataMessageByte.length);
        } catch (IOException e) {
            //エラー
            e.printStackTrace();
            throw new SendMessageException();
        }
//      書き出したバイト量保持
        this.writedFileSize += dataMessageByte.length;
//      書き出し完了
        if(this.fileSize <= this.writedFileSize) {
            //出力ストリームクローズ
            fileStreamClose();
            writeKind = true;
        }
        return writeKind;
    }

    /**
     * リネーム
     */
    private void renameFile() {
        // Moves the finished temporary file to the received or user-chosen name inside
        // ZIP_DIR_PATH.
        boolean resultRename = false;
        File oldFile = new File(TEMP_FILE);
        // A null name falls back to nonamefile, as does any name the directory check below
        // rejects.
        if(this.fileName == null) {
            this.fileName = "nonamefile";//ファイル名が無かったら
        }
        File baseDir = new File(FileUtil.ZIP_DIR_PATH);
        File file = new File(baseDir, this.fileName);
        // The name was cut to its last path element on receipt, but names such as .. or . still
        // resolve outside the directory's own entries, so they also become nonamefile.
        if(!isInDirectory(baseDir, file)) {
            this.fileName = "nonamefile";//ディレクトリ外を指す場合
            file = new File(baseDir, this.fileName);
        }
        // The rename result is only logged; the caller shows the success dialog either way.
        resultRename = oldFile.renameTo(file);
        LogManager.e("CommunicationServerManager","Rename = "+ resultRename);
    }

    /**
     * ファイルがディレクトリ直下にあるかどうかの判定
     * @param dir ディレクトリ
     * @param file ファイル
     * @return true[直下にある]/false[それ以外]
     */
    private static boolean isInDirectory(File dir, File file) {
        // Both paths are made canonical so . and .. segments and symbolic links are resolved
        // before comparing; true only when the file's direct parent is the directory itself, and
        // any IOException counts as outside.
        try {
            File parent = file.getCanonicalFile().getParentFile();
            return parent != null && parent.equals(dir.getCanonicalFile());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 後処理
     */
    private void finishClose(){
        //Timer解除
        this.timerThread.stopTimer();
        //出力ストリームクローズ
        fileStreamClose();
        //スレッド閉じる
        this.communicationThread.cancel();
        //ダイアログクローズ
        if(this.progressDialog != null && this.progressDialog.isShowing()){
            // finishClose tears down like the error paths but shows no result dialog, only closing
            // the progress dialog.
            this.progressDialog.dismiss();
        }
    }

    /**
     * C→Sプロトコル構築　送信
     */
    private void sendMsgReqProtocolVersion() throws SendMessageException {
      //　プロトコルバージョン要求作成
        byte[] reqMessage = CommunicationMessage.createReqProtocolVersionMessage();
      //　要求送信
        try {
            // Every send method follows this pattern: write, then record the awaited reply kind
            // and arm the timeout; a write failure throws before either changes, so the previous
            // expectation stays.
            this.communicationThread.write(reqMessage);
        } catch (IOException e) {
            // TODO 例外処理
            e.printStackTrace();
            throw new SendMessageException();
        }
        //待ちメッセージ種別設定(プロトコルバージョン応答)
        this.waitingMessageKind = CommunicationMessage.RES_PROTOCOL_VERSION;
        //Timer起動
        this.timerThread.setTimer(TIME_OUT_VALUE);
    }

    /**
     * C→Sファイル名構築　送信
     */
    private void sendMsgReqFileName() throws SendMessageException {
        //　ファイル名要求作成
        byte[] reqMessage = CommunicationMessage.createReqFileNameMessage();
        //　要求送信
        try {
            // Requested after the protocol version reply and resent by the handler if the name
            // cannot be decoded or a tick arrives first.
            this.communicationThread.write(reqMessage);
        } catch (IOException e) {
            // TODO 例外処理
            e.printStackTrace();
            throw new SendMessageException();
        }
        //待ちメッセージ種別設定(ファイル名応答)
        this.waitingMessageKind = CommunicationMessage.RES_FILE_NAME;
        //Timer起動
        this.timerThread.setTimer(TIME_OUT_VALUE);
    }

    /**
     * C→Sデータ転送量要求構築　送信
     */
    private void sendMsgReqByteLength() throws SendMessageException {
    	// Cleared first because this is the step that leaves the overwrite and rename dialogs, so
    	// timeouts count again from here.
    	this.inputNameFlag = false;
        //　データ転送量要求作成
        byte[] reqMessage = CommunicationMessage.createReqByteLengthMessage();
        //　要求送信
        try {
            this.communicationThread.write(reqMessage);
        } catch (IOException e) {
            // TODO 例外処理
            e.printStackTrace();
            throw new SendMessageException();
        }
        //待ちメッセージ種別設定(データ転送量応答)
        this.waitingMessageKind = CommunicationMessage.RES_BYTE_LENGTH;
        //Timer起動
        this.timerThread.setTimer(TIME_OUT_VALUE);
    }

    /**
     * C→Sデータ転送要求構築　送信
     */
    private void sendMsgReqData() throws SendMessageException {

      // Requests the next chunk at offset writedFileSize, of transportDataSize bytes or the
      // smaller remainder. With fileSize 5000 and size 2040 the requests are offset 0 size 2040,
      // offset 2040 size 2040, then offset 4080 size 920.
      byte[] reqMessage;
      //通信で受け取っていない残りサイズを取得
      int restDataSize = this.fileSize - this.writedFileSize;
      //残りのサイズが通信転送データよりも小さいかどうか判定
      if(this.transportDataSize > restDataSize) {
    	  // The index grows on every call, so a resend for the same offset still gets a new index.
    	  this.fileDataIndex++;
          this.fileDataOffset = this.writedFileSize;
          this.fileDataSize = restDataSize;
          //　データ転送要求作成
          reqMessage = CommunicationMessage.createReqDataMessage(this.fileDataIndex, this.fileDataOffset, this.fileDataSize);
      } else {
    	  // Reached when at least transportDataSize bytes remain; both branches differ only in the
    	  // size asked for.
    	  this.fileDataIndex++;
          this.fileDataOffset = this.writedFileSize;
          this.fileDataSize = this.transportDataSize;
          //　データ転送要求作成
          reqMessage = CommunicationMessage.createReqDataMessage(this.fileDataIndex, this.fileDataOffset, this.fileDataSize);
      }
      //チェック用カウンタ初期化
      this.comDataBufSize = 0;
      // A new request starts a new chunk, so a reply is read with its header again.
      this.readingFlag = false;
      //データバッファ作成
      this.dataMessageByte = new byte[this.fileDataSize];
      //　要求送信
      try {
          // The buffer and counters were reset above, so a chunk that overflowed or was abandoned
          // is received again from its start.
          this.communicationThread.write(reqMessage);
      } catch (IOException e) {
          // TODO 例外処理
          e.printStackTrace();
          throw new SendMessageException();
      }
      //待ちメッセージ種別設定(データ応答)
      this.waitingMessageKind = CommunicationMessage.RES_DATA;
      //Timer起動
      this.timerThread.setTimer(TIME_OUT_VALUE);
    }


    /**
     * サーバ終了要求構築　送信
     *
     * @param connectionResult 接続結果区分
     */
    private void sendMsgReqClose(int connectionResult) throws SendMessageException {

    	// Codes used in this class: 0 when the file is complete, 1 on error and 15 on user cancel.
    	byte[] reqMessage = CommunicationMessage.createReqConnectionCloseMessage(connectionResult);


        //　要求送信
        try {
            this.communicationThread.write(reqMessage);
        } catch (IOException e) {
            // TODO 例外処理
            e.printStackTrace();
            LogManager.d("CommunicationServerManager", "Error!!");
            // Only a failed close with code 0 is raised, which the handler turns into the error
            // path; for codes 1 and 15 the transfer is ending anyway and the failure is only
            // logged.
            if(connectionResult == 0){
            	throw new SendMessageException();
            }
        }
        //待ちメッセージ種別クリア
        this.waitingMessageKind = 0;
        //Timer解除
        this.timerThread.resetTimer();
    }

    /**
     * Wait要求構築　送信
     */
    private void sendMessageReqWait(){

      //　Wait要求作成
        byte[] reqMessage = CommunicationMessage.createReqWait();
      //　要求送信
        try {
            // Sent on each tick while a dialog waits for the user; it re-arms the timer without
            // changing waitingMessageKind or timeOutCount, so the exchange resumes once the user
            // answers.
            this.communicationThread.write(reqMessage);
        } catch (IOException e) {
            // TODO 例外処理
            e.printStackTrace();
        }
        //Timer再起動
        this.timerThread.setTimer( TIME_OUT_VALUE);
    }

    /**
     * 内部クラス Handler
     */
    private class CommunicationHandler extends Handler {
        /**
         * Runs every protocol step. HANDLER_READ carries bytes from the receiving thread and
         * HANDLER_TIMER a timeout tick; a SendMessageException from either branch lands in the
         * single catch at the end, which sends close code 1, stops everything and shows the error
         * dialog.
         */
        @Override
        public void handleMessage( Message msg ) {
            try {
                if(msg.what == HANDLER_READ) {
                    //C→Sメッセージ
                    int msgKind = 0;
                    byte[] msgValue = (byte[])msg.obj;
                    // With readingFlag false each read must start with a message header; with it
                    // true the read continues the current chunk.
                    if(CommunicationServerManager.this.readingFlag == false) {
                        // Fewer than 4 bytes cannot hold the message kind, so such reads are
                        // logged and dropped and the armed timeout deals with the missing reply.
                        if(msgValue.length < 4) {
                            LogManager.d("CommunicationServerManager", "MessageSize < 4byte --- length = " + msgValue.length);
                        } else {
                            //メッセージ種別
                            msgKind = CommunicationMessage.getMessageKind(msgValue);
                            // A reply is acted on only when its kind equals waitingMessageKind;
                            // otherwise only a close from the peer is handled and every other kind
                            // is ignored.
                            LogManager.d("CommunicationServerManager", "##S <-- C## MSG KIND " + msgKind);
                            //待ちメッセージ種別だった場合
                            if(msgKind == CommunicationServerManager.this.waitingMessageKind) {
                                //タイムアウトカウント初期化
                                CommunicationServerManager.this.timeOutCount = 0;
                                //プロトコルバージョン応答
                                if(msgKind == CommunicationMessage.RES_PROTOCOL_VERSION) {
                                    //バージョン取得
                                    CommunicationMessage.getProtocolVersion(msgValue);
                                    //通信中ダイアログパーセンテージ設定
                                    updateCommunicationDialog(1);
                                    //C→Sファイル名送信
                                    sendMsgReqFileName();
                                //ファイル名応答
                                } else if(msgKind == CommunicationMessage.RES_FILE_NAME) {
//                                  ファイル名取得
                                    try {
                                        String receivedName = CommunicationMessage.getFileName(msgValue);
                                        // getName keeps only the last path element, so a name sent
                                        // as a/b/book.mpb is stored as book.mpb.
                                        CommunicationServerManager.this.fileName = (receivedName == null) ? null : new File(receivedName).getName();
                                        LogManager.d("CommunicationServerManager", "FileName = " + CommunicationServerManager.this.fileName);
                                    } catch (UnsupportedEncodingException e) {
                                        // TODO 例外処理
                                        e.printStackTrace();
                                        //失敗時C→Sファイル名要求再送信
                                        sendMsgReqFileName();
                                        // return skips the existence check below, which needs a
                                        // decoded name.
                                        return;
                                    }
//                                  同名のファイルがあるかどうかの判定
                                    File file = new File(FileUtil.ZIP_DIR_PATH,CommunicationServerManager.this.fileName);
                                    // An existing file of that name pauses the exchange in the
                                    // overwrite dialog; otherwise the byte length is requested at
                                    // once.
                                    if(file.exists()) {
                                        //あった場合
                                        showOverrideDialog();
                                    } else {
                                        //なかった場合
//                                        通信中ダイアログパーセンテージ設定
                                        updateCommunicationDialog(3);
//                                        データ転送量要求送信
                                        sendMsgReqByteLength();
                                    }
                                //データ転送量応答
                                } else if(msgKind == CommunicationMessage.RES_BYTE_LENGTH) {
//                                    データ量取得
                                    CommunicationServerManager.this.fileSize = CommunicationMessage.getByteLength(msgValue);
                                    // writedFileSize restarts at 0 and the temporary file is
                                    // opened fresh before the first chunk is requested.
                                    LogManager.d("CommunicationServerManager", "##S      ## fileSize " + CommunicationServerManager.this.fileSize);
//                                    ファイル書き出し量
                                    CommunicationServerManager.this.writedFileSize = 0;
//                                    出力ストリームオープン(一時ファイル)
                                    fileStreamOpen(TEMP_FILE);
                                    //通信中ダイアログパーセンテージ設定
                                    updateCommunicationDialog(5);
                                    //C→Sデータ転送要求送信
                                    sendMsgReqData();
                                //データ応答
                                } else if(msgKind == CommunicationMessage.RES_DATA) {
//                                  データインデックス取得
                                    int resDataIndex = CommunicationMessage.getResponseDataIndex(msgValue);
                                    // A reply whose index is not that of the latest request is
                                    // dropped, so late answers to replaced requests never enter
                                    // the buffer.
                                    if(resDataIndex == CommunicationServerManager.this.fileDataIndex) {
//                                      データの取得
                                        byte[] data = CommunicationMessage.getResponseData(msgValue);
//                                      受け取ったデータを再構築
                                        int couplingResult = fileCoupling(data);
//                                      再構築結果が「完了」の場合 受信を終えたので書き出す。
                                        if(couplingResult == CommunicationServerManager.FILE_COUPLING_RESULT_END) {
//                                          ファイル書き出し
                                            boolean writeResult = fileWrite();
//                                          readingFlag
                                            CommunicationServerManager.this.readingFlag = false;
//                                          再送カウント
                                            CommunicationServerManager.this.retryDataCount = 0;
//                                          通信中ダイアログパーセンテージ設定
                                            int progress = (int) (CommunicationServerManager.this.writedFileSize * 94.0F / CommunicationServerManager.this.fileSize) + 5;
                                            // Progress maps written bytes onto 5 to 99 percent
                                            // above the setup steps: 2040 of 5000 bytes gives
                                            // (int) 38.35 + 5 = 43. When the file is complete the
                                            // close with code 0 goes out first, and the rename
                                            // happens only after the stream is closed.
                                            updateCommunicationDialog(progress);
//                                          書き出したサイズが完全だった場合。
                                            if(writeResult) {
//                                              S→Cデータ完了応答送信
                                                sendMsgReqClose(0);
//                                                Timer解除
                                                timerThread.stopTimer();
//                                                出力ストリームクローズ
                                                fileStreamClose();
//                                                スレッド閉じる
                                                communicationThread.cancel();
//                                                tempファイル名変更
                                                renameFile();
//                                              成功結果ダイアログ表示
                                                communicationResultDialog(CommunicationResult.RESULT_SUCCESSFUL);
                                            } else {
//                                            C→Sデータ転送要求送信
                                                sendMsgReqData();
                                            }
                                        } else if(couplingResult == CommunicationServerManager.FILE_COUPLING_RESULT_NEXT){
//                                          readingFlag
                                            CommunicationServerManager.this.readingFlag = true;
                                        } else {
//                                            readingFlag
                                            CommunicationServerManager.this.readingFlag = false;
//                                            強制通信サイズ変更
                                            CommunicationServerManager.this.retryDataCount++;
                                            // Overflow retries: the first resends at the same
                                            // size, the second and third each step the size down
                                            // one level, and a fourth fails the transfer. From
                                            // 2040 that is resend at 2040, then 1016, then 512,
                                            // then error; a completed chunk resets the count to 0.
                                            if(CommunicationServerManager.this.retryDataCount > 3) {
                                                throw new SendMessageException();
                                            } else if(CommunicationServerManager.this.retryDataCount != 1) {
                                                // 512 is the floor, so at that size later retries
                                                // resend at 512 until the count runs out.
                                                if(CommunicationServerManager.this.transportDataSize != TRANSPORT_DATA_SIZE_512) {
                                                    if(CommunicationServerManager.this.transportDataSize == TRANSPORT_DATA_SIZE_4088) {
                                                        CommunicationServerManager.this.transportDataSize = TRANSPORT_DATA_SIZE_2040;
                                                    } else if(CommunicationServerManager.this.transportDataSize == TRANSPORT_DATA_SIZE_2040) {
                                                        CommunicationServerManager.this.transportDataSize = TRANSPORT_DATA_SIZE_1016;
                                                    } else if(CommunicationServerManager.this.transportDataSize == TRANSPORT_DATA_SIZE_1016) {
                                                        CommunicationServerManager.this.transportDataSize = TRANSPORT_DATA_SIZE_512;
                                                    }
                                                }
                                            }
//                                          C→Sデータ転送要求送信
                                            sendMsgReqData();
                                        }
                                    }
                                }
                            } else {
//                                クライアント側からのcloseメッセージ
                                if(msgKind == CommunicationMessage.RES_CONNECTION_CLOSE) {
                                    // cancelFlag makes every later timer tick return at once,
                                    // since the peer has ended the session.
                                    CommunicationServerManager.this.cancelFlag = true;
//                                  タイマーストップ
                                    CommunicationServerManager.this.timerThread.stopTimer();
                                    //エラーメッセージ
                                    CommunicationMessage.getResponseErrorKind(msgValue);
                                    // Any exception from this reply close is ignored so cleanup
                                    // and the error dialog still follow.
                                    try{
                                        sendMsgReqClose(1);
                                    } catch(Exception ex){};
                                    //Timer解除
                                    timerThread.stopTimer();
                                    //出力ストリームクローズ
                                    fileStreamClose();
                                    //スレッド閉じる
                                    communicationThread.cancel();
//                                    エラーダイアログ表示
                                    communicationResultDialog(CommunicationResult.RESULT_ERROR);
                                }
                            }
                        }
//                  readingFlag:True
//                  ファイル再連結中
                    } else {
//                        タイムアウトカウント初期化
                        CommunicationServerManager.this.timeOutCount = 0;
//                        受け取ったデータを再構築(継続)
                        int couplingResult = fileCoupling(msgValue);
//                        再構築結果が「完了」の場合 受信を終えたので書き出す。
                        if(couplingResult == CommunicationServerManager.FILE_COUPLING_RESULT_END) {
//                            ファイル書き出し
                            boolean writeResult = fileWrite();
//                            readingFlag
                            CommunicationServerManager.this.readingFlag = false;
//                            再送カウント
                            CommunicationServerManager.this.retryDataCount = 0;
//                            通信中ダイアログパーセンテージ設定
                            int progress = (int) (CommunicationServerManager.this.writedFileSize * 94.0F / CommunicationServerManager.this.fileSize) + 5;
                            // Continuation bytes carry no header, so no kind or index is checked
                            // here; otherwise completion, writing and progress follow the same
                            // steps as a first read, and a change to one branch needs the same
                            // change in the other.
                            updateCommunicationDialog(progress);
//                            書き出したサイズが完全だった場合。
                            if(writeResult) {
//                              S→Cデータ完了応答送信
                                sendMsgReqClose(0);
//                                Timer解除
                                timerThread.stopTimer();
//                                出力ストリームクローズ
                                fileStreamClose();
//                                スレッド閉じる
                                communicationThread.cancel();
//                                tempファイル名変更
                                renameFile();
//                                成功結果ダイアログ表示
                                communicationResultDialog(CommunicationResult.RESULT_SUCCESSFUL);
                            } else {
//                              C→Sデータ転送要求送信
                                sendMsgReqData();
                            }
                        } else if(couplingResult == CommunicationServerManager.FILE_COUPLING_RESULT_NEXT){
                            //続きの受信を待つ
                        } else {
//                            readingFlag
                            CommunicationServerManager.this.readingFlag = false;
//                            強制通信サイズ変更
                            CommunicationServerManager.this.retryDataCount++;
                            // Same retry ladder as for a first read: resend, step down twice, then
                            // fail on the fourth overflow.
                            if(CommunicationServerManager.this.retryDataCount > 3) {
                                throw new SendMessageException();
                            } else if(CommunicationServerManager.this.retryDataCount != 1) {
                                if(CommunicationServerManager.this.transportDataSize != TRANSPORT_DATA_SIZE_512) {
                                    if(CommunicationServerManager.this.transportDataSize == TRANSPORT_DATA_SIZE_4088) {
                                        CommunicationServerManager.this.transportDataSize = TRANSPORT_DATA_SIZE_2040;
                                    } else if(CommunicationServerManager.this.transportDataSize == TRANSPORT_DATA_SIZE_2040) {
                                        CommunicationServerManager.this.transportDataSize = TRANSPORT_DATA_SIZE_1016;
                                    } else if(CommunicationServerManager.this.transportDataSize == TRANSPORT_DATA_SIZE_1016) {
                                        CommunicationServerManager.this.transportDataSize = TRANSPORT_DATA_SIZE_512;
                                    }
                                }
                            }
//                           C→Sデータ転送要求送信（再送）
                            sendMsgReqData();
                        }
                    }
                } else if(msg.what == HANDLER_TIMER) {
//                  タイマーストップ
                    if(CommunicationServerManager.this.cancelFlag) {
                        // After a close from the peer ticks are ignored entirely, with no counting
                        // or resending.
                        return;
                    }
//                  上書き確認or名前変更ダイアログが表示されていたら、TimeOutにより再度要求を出さないようにする→updatedialogを表示している時
                    if(!CommunicationServerManager.this.inputNameFlag) {
//                      タイムアウトカウント
                        CommunicationServerManager.this.timeOutCount++;
//                      プロトコルバージョン要求
                        if(CommunicationServerManager.this.waitingMessageKind == CommunicationMessage.RES_PROTOCOL_VERSION) {
                            // Limits count ticks since the last expected reply: the protocol
                            // version is resent on ticks 1 to 4 and the fifth fails; file name and
                            // byte length are resent once and the second tick fails. Any other
                            // awaited kind, or a reached limit, falls to the throw below.
                            if(CommunicationServerManager.this.timeOutCount < 5) {
//                              C→Sプロトコルバージョン要求送信
                                sendMsgReqProtocolVersion();
                                return;
                          }
//                      ファイル名要求
                        } else if(CommunicationServerManager.this.waitingMessageKind == CommunicationMessage.RES_FILE_NAME) {
                            if(CommunicationServerManager.this.timeOutCount < 2) {
//                              C→Sファイル名要求送信
                                sendMsgReqFileName();
                                return;
                            }
//                      データ転送量要求
                        } else if(CommunicationServerManager.this.waitingMessageKind == CommunicationMessage.RES_BYTE_LENGTH) {
                            if(CommunicationServerManager.this.timeOutCount < 2) {
//                              C→Sデータ転送量要求送信
                                sendMsgReqByteLength();
                                return;
                            }
//                      データ要求
                        } else if(CommunicationServerManager.this.waitingMessageKind == CommunicationMessage.RES_DATA) {
//                          通信サイズの変更
                            if(CommunicationServerManager.this.transportDataSize == TRANSPORT_DATA_SIZE_4088) {
                                // A data timeout first steps the chunk size down and asks again
                                // without checking the count; only at 512 does the count matter.
                                // From 2040 with a fresh count, tick 1 goes to 1016, tick 2 to
                                // 512, and tick 3 fails the count < 3 test and ends the transfer.
                                CommunicationServerManager.this.transportDataSize = TRANSPORT_DATA_SIZE_2040;
                                sendMsgReqData();
                                return;
                            } else if(CommunicationServerManager.this.transportDataSize == TRANSPORT_DATA_SIZE_2040) {
                                CommunicationServerManager.this.transportDataSize = TRANSPORT_DATA_SIZE_1016;
                                sendMsgReqData();
                                return;
                            } else if(CommunicationServerManager.this.transportDataSize == TRANSPORT_DATA_SIZE_1016) {
                                CommunicationServerManager.this.transportDataSize = TRANSPORT_DATA_SIZE_512;
                                sendMsgReqData();
                                return;
                            } else if(CommunicationServerManager.this.transportDataSize == TRANSPORT_DATA_SIZE_512) {
                                if(CommunicationServerManager.this.timeOutCount < 3) {
                                    sendMsgReqData();
                                    return;
                                }
                            }
                        }
//                      規定回数を超えたら異常終了
                        throw new SendMessageException();
                    } else {
//                        1500ms後に再度セット
                        sendMessageReqWait();
                    }
                }
            } catch (SendMessageException e) {
//              例外処理
//              S→Cエラー終了要求送信
                try {
                    // Close code 1 tells the peer the transfer failed; a failure of this send is
                    // only printed, and cleanup and the error dialog follow in any case.
                    sendMsgReqClose(1);
                } catch (SendMessageException e1) {
                    // TODO 例外処理
                    e1.printStackTrace();
                }
//              Timer解除
                timerThread.stopTimer();
//              出力ストリームクローズ
                fileStreamClose();
//              スレッド閉じる
                communicationThread.cancel();
//              エラーダイアログ表示
                communicationResultDialog(CommunicationResult.RESULT_ERROR);
            }
        }
    }
}
