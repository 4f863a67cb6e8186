package jp.talridex.apl.pictbook.archive;

/**
 * アーカイブ処理キャンセル例外
 */
public class ArchiveCancelException extends Exception {

	/**
	 * シリアルID
	 */
	private static final long serialVersionUID = 1L;

}
