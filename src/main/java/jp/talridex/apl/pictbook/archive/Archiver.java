/*
 * Base for zip helpers that pick out special archive entries by file name. The two-argument
 * constructor derives the database file name from the zip file name and fixes the checksum file
 * name, and the two predicates compare a file's name against these.
 */
package jp.talridex.apl.pictbook.archive;

import android.content.Context;

import java.io.File;

/**
 * アーカイブクラス<br>
 */
public class Archiver {

    // -------------------------------------------------------------------------
    // クラス定数
    // -------------------------------------------------------------------------

    // -------------------------------------------------------------------------
    // クラス変数
    // -------------------------------------------------------------------------

    // -------------------------------------------------------------------------
    // インスタンス変数
    // -------------------------------------------------------------------------
    /**
     * 暗号化対象
     */
    protected String dbFileName = null;
    /**
     * Both fields are set only by the two-argument constructor, and the predicates below read
     * them.
     */
    protected String checksumFileName = null;

    // =========================================================================
    // コンストラクタ
    // =========================================================================
    /**
	 * コンストラクター
	 */
	public Archiver() {
		super();
	}

	/**
	 * コンストラクター
	 * @param context コンテキスト
	 * @param fileName ファイル名
	 */
	public Archiver(Context context, String fileName) {

		super();

        // Keeps the text before the first dot: "mybook.zip" gives "mybook.db", while "my.book.zip"
        // gives "my" and so "my.db".
        String baseFileName = fileName.split("\\.")[0];
		dbFileName = baseFileName + ".db";
		checksumFileName = "checksumFile.md5";
	}

	// =========================================================================
	// クラスメソッド
	// =========================================================================

	// =========================================================================
	// インスタンスメソッド
	// =========================================================================
    /**
     * 暗号化対象かチェックする
     * @param file ファイル
     * @return true=対象、false=対象外
     */
    protected boolean isCryptTarget(File file) {
        boolean ret = false;
        // Only the bare name is compared, so a file with that name in any folder matches, and the
        // match is case-sensitive.
        String fileName = file.getName();
        if (dbFileName.equals(fileName) ||
            checksumFileName.equals(fileName)) {
            ret = true;
        }
        return ret;
    }

    /**
     * DBファイルかチェックする
     * @param file ファイル
     * @return true=対象、false=対象外
     */
    protected boolean isDBFile(File file) {
        boolean ret = false;
        String fileName = file.getName();
        // Unlike isCryptTarget, this does not match the checksum file; only the derived database
        // name counts.
        if (dbFileName.equals(fileName)) {
            ret = true;
        }
        return ret;
    }
}
