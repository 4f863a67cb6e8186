package jp.talridex.apl.pictbook.listadapter;

import jp.talridex.apl.pictbook.util.FileUtil;

/**
 * One book of the PictureBook table, as the book lists and the bookshelf show it.
 */
public class BookListItem {

	private int id;
	private String bookName;
	private String genre;
	private String author;
	private String comment;
	private int rewriteFlg;

	public BookListItem(int id, String bookName, String genre, String author, String comment, int rewriteFlg) {
		this.id = id;
		this.bookName = bookName;
		this.genre = genre;
		this.author = author;
		this.comment = comment;
		this.rewriteFlg = rewriteFlg;
	}

	public int getId() {
		return id;
	}

	public String getBookName() {
		return bookName;
	}

	public String getGenre() {
		return genre;
	}

	public String getAuthor() {
		return author;
	}

	public String getComment() {
		return comment;
	}

	/**
	 * @return true when the book may be edited (rewrite_flg 1, as DBManager.isRewritable reads it)
	 */
	public boolean isRewritableFlag() {
		return rewriteFlg == 1;
	}

	/**
	 * @return the path of the book's cover image, whether or not the file exists
	 */
	public String getCoverPath() {
		return FileUtil.DIR_PATH + "/pictbook_" + id + "/coverpict.jpg";
	}
}
