/*
 * Checked exception declared by DoImport. Its only state is the message passed to its constructor.
 */
package jp.talridex.apl.pictbook.archive;

/**
 * 不正なチェックサムを検出した時にスローされます。
 */
public class InvalidChecksumException extends Exception {

	/**
	 * シリアルID
	 */
	private static final long serialVersionUID = -895604400790451760L;

	/**
	 * インスタンス生成 
	 */
	public InvalidChecksumException(String message) {
        super(message);
    }
}
