/*
 * Checked exception that insertImportBook throws for data versions above 1.
 */
package jp.talridex.apl.pictbook.db;

/**
 * 絵本データベース　バージョンエラー例外
 */
public class DbVersionException extends Exception {
	private static final long serialVersionUID = 1L;
}
