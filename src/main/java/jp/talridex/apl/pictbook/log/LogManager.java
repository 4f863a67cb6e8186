/*
 * Gates android.util.Log output behind the static bit mask logLevel: each of d, i, w and e
 * forwards the tag and message only when its level's bit is set in the mask. The four levels are
 * separate single bits, so any mix can be enabled. With the mask at 0, as initialized, no call
 * prints.
 */
package jp.talridex.apl.pictbook.log;

import android.util.Log;

/**
 * ログを管理して、ログレベルに応じた出力を行うクラスです。<br>
 */
public class LogManager {

    //各項目のログ出力可否
    private static int logLevel = 0; //1ならDEBUG

    /**
	 * LogManager.<br>
	 * コンストラクタです。<br>
	 */
    private LogManager() {

    }

    // ////////////////////////////////////////////////////////////////////////
    // 定数定義

    /** デバッグ用メッセージ. **/
    public static final int DEBUG = (1 << 0);

    /** 情報提供メッセージ. **/
    public static final int INFO = (1 << 1);

    /** 警告メッセージ. **/
    public static final int WARNING = (1 << 2);

    /** エラーメッセージ. **/
    public static final int ERROR = (1 << 3);

    // ////////////////////////////////////////////////////////////////////////
    // 静的メソッド

    /**
	 * 渡された文字列をログ出力します。<br>
	 * この呼び出しはデバッグ用の文字列をログに出力します。<br>
	 *
     * @param msg
	 *            ログ出力する文字列
	 */
    public static void d(String tag, String msg) {
        // The test checks a single bit, so with logLevel 5 (DEBUG | WARNING) debug and warning
        // messages pass while info and error messages are dropped.
        if ((LogManager.logLevel & DEBUG) == DEBUG)
        	Log.d(tag, msg);
    }

    /**
	 * 渡された文字列をログ出力します。<br>
	 * この呼び出しは情報提供用の文字列をログに出力します。<br>
	 *
	 * @param msg
	 *            ログ出力する文字列
	 */
    public static void i(String tag, String msg) {
        if ((LogManager.logLevel & INFO) == INFO)
        	Log.i(tag, msg);
    }

    /**
	 * 渡された文字列をログ出力します。<br>
	 * この呼び出しは警告用の文字列をログに出力します。<br>
	 *
	 * @param msg
	 *            ログ出力する文字列
	 */
    public static void w(String tag, String msg) {
        if ((LogManager.logLevel & WARNING) == WARNING)
        	Log.w(tag, msg);
    }

    /**
	 * 渡された文字列をログ出力します。<br>
	 * この呼び出しはエラー用の文字列をログに出力します。<br>
	 *
	 * @param msg
	 *            ログ出力する文字列
	 */
    public static void e(String tag, String msg) {
        if ((LogManager.logLevel & ERROR) == ERROR)
        	Log.e(tag, msg);
    }

    /**
	 * 渡された文字列をログ出力します。<br>
	 * この呼び出しはエラー用の文字列をログに出力します。<br>
	 *
	 * @param msg
	 *            ログ出力する文字列
	 */
    public static void e(String tag, String msg, Throwable tr) {
        // Passes the Throwable on so Log appends its stack trace after the message.
        if ((LogManager.logLevel & ERROR) == ERROR)
        	Log.e(tag, msg, tr);
    }
}
