/*
 * Checked exception that signals a cancelled archive operation; it carries no message.
 */
package jp.talridex.apl.pictbook.db;

// アーカイブ処理中断例外
public class ArchiveCancelException extends Exception{
	private static final long serialVersionUID = 1L;
	public ArchiveCancelException(){
		super();
	}
}
