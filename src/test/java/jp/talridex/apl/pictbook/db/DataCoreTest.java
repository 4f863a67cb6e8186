/*
 * Robolectric tests of the data layer, run against fresh storage. They cover creating books with
 * DBManager, the open helper's insert, page numbering, and page data, plus export and import with
 * ArchiveManager. A new book gets a pictbook_<id> folder under FileUtil.DIR_PATH with its media
 * subfolders, a database file, a default icon, four templates and default lists. The page tests
 * compare titles and page numbers after each reordering step. The archive tests export a small
 * book with known file bytes, import it back and compare those bytes. They also check that a wrong
 * password or altered stored bytes are refused without adding a book.
 */
package jp.talridex.apl.pictbook.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.talridex.apl.pictbook.TestBooks;
import jp.talridex.apl.pictbook.archive.ArchiveCancelManager;
import jp.talridex.apl.pictbook.archive.ArchiveManager;
import jp.talridex.apl.pictbook.archive.InvalidChecksumException;
import jp.talridex.apl.pictbook.listadapter.BookListItem;
import jp.talridex.apl.pictbook.listadapter.CreatePageListItem;
import jp.talridex.apl.pictbook.listadapter.PageDataInfo;
import jp.talridex.apl.pictbook.util.FileUtil;

@RunWith(RobolectricTestRunner.class)
public class DataCoreTest {

	private Context context;

	@Before
	public void setUp() {
		context = TestBooks.freshStorage();
	}

	@Test
	public void newBookGetsFoldersDefaultsAndCanBeUpdatedAndDeleted() {
		int id = DBManager.insertBook(context, "Fox", "Ann", "tale", "short");

		File dir = new File(FileUtil.DIR_PATH, "pictbook_" + id);
		for (String sub : new String[] { "img", "icon", "mov", "sound" }) {
			// Each of the four media folders is checked by name, so a failure reports which one is
			// missing.
			assertTrue(sub, new File(dir, sub).isDirectory());
		}
		assertTrue(FileUtil.getDbFile(String.valueOf(id)).isFile());
		assertTrue(new File(dir, "icon/icon_001.jpg").length() > 0);
		// A new book starts with four templates and a list whose name is the season-list title.
		assertEquals(4, DBManager.selectTemplateInfoList(context, id).size());
		assertTrue(DBManager.selectAllListName(context, id, true).containsValue(
				context.getString(jp.talridex.apl.pictbook.R.string.defaultList_season_title)));

		DBManager.updateBook(context, id, "Fox 2", "Ann", "tale", "longer");
		BookListItem book = DBManager.selectBooksInfo(context).get(0);
		assertEquals("Fox 2", book.getBookName());
		assertEquals("longer", book.getComment());
		assertTrue(book.isRewritableFlag());

		DBManager.deleteBook(context, id);
		assertTrue(DBManager.selectBooksInfo(context).isEmpty());
		assertFalse(dir.exists());
	}

	@Test
	public void aListReadByAnIdThatItsSaveReplacedIsEmpty() {
		int id = DBManager.insertBook(context, "Lists", "a", "g", "c");
		// The first list id the name map yields is used. The test's claim is that saving the list
		// moves its values to another id.
		int seasons = DBManager.selectAllListName(context, id, true).keySet().iterator().next();
		DBManager.updateListData(context, id, seasons, "Seasons", Arrays.asList("spring", "autumn"));
		assertTrue(DBManager.selectAllListDatas(context, id, String.valueOf(seasons)).isEmpty());
	}

	@Test
	public void rowsAreWrittenInOneTransactionAndAFailedCallKeepsItsCause() throws Exception {
		PictBookDBOpenHelper helper = PictBookDBOpenHelper.getInstance(context);
		helper.insert(new String[] { "a" }, new String[] { "1" });
		try {
			// The second call has two keys but only one value, so it throws while filling the row.
			helper.insert(new String[] { "a", "b" }, new String[] { "2" });
			fail();
		} catch (ArrayIndexOutOfBoundsException expected) {
			// the second row has no value
		}
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor rows = db.rawQuery("select Content2 from AmedasList", null);
		// Only the first call's value is in the table, so the failed call left no partial row
		// behind.
		assertEquals(1, rows.getCount());
		rows.moveToFirst();
		assertEquals("1", rows.getString(0));
		rows.close();
		db.close();
	}

	@Test
	public void pagesStayNumberedThroughInsertMoveAndDelete() {
		int id = TestBooks.book(context, "Pages", 3);
		// The new page is given the same template as page 1.
		int template = DBManager.selectPages(context, id).get(0).getTempId();

		// updatePageNoAdd shifts pages from number 2 upward by one, and the new page then fills
		// number 2.
		DBManager.updatePageNoAdd(context, id, 2);
		DBManager.insertNewPage(context, id, "between", template, 2);
		assertPages(id, "page 1", "between", "page 2", "page 3");

		// Moving page 4 to 1 pushes the others down. Moving page 1 to 3 then gives page 1,
		// between, page 3, page 2.
		DBManager.movePageNo(context, id, 4, 1);
		assertPages(id, "page 3", "page 1", "between", "page 2");
		DBManager.movePageNo(context, id, 1, 3);
		assertPages(id, "page 1", "between", "page 3", "page 2");

		CreatePageListItem second = DBManager.selectPage(context, id, 2);
		DBManager.deletePage(context, id, String.valueOf(second.getPageId()));
		// Deleting page 2 leaves a gap, and updatePageNoDel closes it so numbers again run 1 to 3.
		DBManager.updatePageNoDel(context, id, 2);
		assertPages(id, "page 1", "page 3", "page 2");
	}

	@Test
	public void pageDataIsSavedAndReadBack() {
		int id = TestBooks.book(context, "Data", 1);
		int pageId = DBManager.getPageId(id, context, 1);

		DBManager.insertPageData(context, id, pageId,
				new PageDataInfo(null, "7", "Title", "Text", "img_1.jpg;img_2.jpg", "icon_001.jpg;", "Spring", "3.5", "sound_1.mp3"));
		PageDataInfo saved = DBManager.selectPageDataInfoList(context, id, pageId).get(0);
		assertEquals("7", saved.getSpartsId());
		assertEquals("Title", saved.getTitle());
		assertEquals("Text", saved.getText());
		assertEquals("img_1.jpg;img_2.jpg", saved.getImage());
		assertEquals("icon_001.jpg;", saved.getIconFile());
		assertEquals("Spring", saved.getListValue());
		assertEquals("3.5", saved.getRatingValue());
		assertEquals("sound_1.mp3", saved.getSoundFile());

		saved.setText("Changed");
		// Saving the row that was read back replaces it: one row remains, carrying the new text.
		DBManager.insertPageData(context, id, pageId, saved);
		List<PageDataInfo> rows = DBManager.selectPageDataInfoList(context, id, pageId);
		assertEquals(1, rows.size());
		assertEquals("Changed", rows.get(0).getText());
	}

	@Test
	public void exportWritesMpbOrPasswordedMpbp() throws Exception {
		int id = bookWithMedia("Export");

		ArchiveManager.compress(context, String.valueOf(id), false, null, "plain", new ArchiveCancelManager());
		ArchiveManager.compress(context, String.valueOf(id), true, "1234", "locked", new ArchiveCancelManager());

		assertTrue(new File(FileUtil.ZIP_DIR_PATH, "plain.mpb").length() > 0);
		assertTrue(new File(FileUtil.ZIP_DIR_PATH, "locked.mpbp").length() > 0);
		// checkDuplicateFile matches the name together with the kind of archive. No plain.mpbp was
		// written, so that check is false.
		assertTrue(FileUtil.checkDuplicateFile("plain", false));
		assertTrue(FileUtil.checkDuplicateFile("locked", true));
		assertFalse(FileUtil.checkDuplicateFile("plain", true));
	}

	@Test
	public void importBringsTheBookBackAsANewBook() throws Exception {
		int id = bookWithMedia("Round trip");
		DBManager.updateMyData(context, id, true);
		ArchiveManager.compress(context, String.valueOf(id), true, "2468", "trip", new ArchiveCancelManager());

		// DoImport returns the imported book's name. The copy is added as a second book and must
		// have the same page text and byte-identical media.
		String name = ArchiveManager.DoImport(context, true, "2468",
				new File(FileUtil.ZIP_DIR_PATH, "trip.mpbp"), new ArchiveCancelManager());

		assertEquals("Round trip", name);
		List<BookListItem> books = DBManager.selectBooksInfo(context);
		assertEquals(2, books.size());
		int copy = books.get(1).getId();
		assertEquals("Round trip", books.get(1).getBookName());
		assertEquals(1, DBManager.selectPages(context, copy).size());
		PageDataInfo data = DBManager.selectPageDataInfoList(context, copy, DBManager.getPageId(copy, context, 1)).get(0);
		assertEquals("hello", data.getText());
		for (String file : new String[] { "img/img_1.jpg", "sound/sound_1.mp3", "coverpict.jpg", "icon/icon_101.jpg" }) {
			assertArrayEquals(file, read(id, file), read(copy, file));
		}
	}

	@Test
	public void importRefusesAWrongPasswordAndADamagedArchive() throws Exception {
		int id = bookWithMedia("Refused");
		ArchiveManager.compress(context, String.valueOf(id), true, "1111", "refused", new ArchiveCancelManager());
		ArchiveManager.compress(context, String.valueOf(id), false, null, "damaged", new ArchiveCancelManager());
		File damaged = new File(FileUtil.ZIP_DIR_PATH, "damaged.mpb");
		// The plain archive's database entry is altered in place, so importing it must fail its
		// checksum.
		swapFirstBlocks(damaged, "damaged.db");

		try {
			ArchiveManager.DoImport(context, true, "9999", new File(FileUtil.ZIP_DIR_PATH, "refused.mpbp"),
					new ArchiveCancelManager());
			fail("wrong password imported");
		} catch (GeneralSecurityException | InvalidChecksumException expected) {
			// the import screen reports both as a wrong password
		}
		try {
			ArchiveManager.DoImport(context, false, null, damaged, new ArchiveCancelManager());
			fail("damaged archive imported");
		} catch (InvalidChecksumException expected) {
		}
		// Neither refused import may leave a book behind.
		assertEquals(1, DBManager.selectBooksInfo(context).size());
	}

	// ---- helpers

	private int bookWithMedia(String title) throws Exception {
		int id = TestBooks.book(context, title, 1);
		String book = String.valueOf(id);
		// Small fixed byte contents, so the round trip can compare the files exactly.
		Files.write(FileUtil.getImgFile(book, "img_1.jpg").toPath(), new byte[] { 1, 2, 3, 4 });
		Files.write(FileUtil.getSoundFile(book, "sound_1.mp3").toPath(), new byte[] { 5, 6, 7 });
		Files.write(new File(FileUtil.DIR_PATH, "pictbook_" + id + "/coverpict.jpg").toPath(), new byte[] { 8, 9 });
		int pageId = DBManager.getPageId(id, context, 1);
		DBManager.insertPageData(context, id, pageId,
				new PageDataInfo(null, "1", null, "hello", "img_1.jpg", null, null, null, "sound_1.mp3"));
		return id;
	}

	private static byte[] read(int bookId, String file) throws Exception {
		return Files.readAllBytes(new File(FileUtil.DIR_PATH, "pictbook_" + bookId + "/" + file).toPath());
	}

	/** Swaps the first two cipher blocks of an entry: it still decrypts, to other bytes. */
	private static void swapFirstBlocks(File zip, String name) throws Exception {
		byte[] entry;
		try (ZipFile zf = new ZipFile(zip)) {
			// The entry's bytes as ZipFile returns them are then looked for verbatim in the raw
			// archive file.
			entry = zf.getInputStream(zf.getEntry(name)).readAllBytes();
		}
		int at = indexOf(Files.readAllBytes(zip.toPath()), entry);
		try (RandomAccessFile file = new RandomAccessFile(zip, "rw")) {
			file.seek(at);
			// Bytes 16 to 31 are written first and bytes 0 to 15 after them at the same offset,
			// which swaps the two 16-byte blocks. The entry must be at least 32 bytes long.
			file.write(entry, 16, 16);
			file.write(entry, 0, 16);
		}
	}

	private static int indexOf(byte[] all, byte[] part) {
		// Plain byte search that returns the first offset where part matches in full. It throws if
		// there is no match.
		outer: for (int i = 0; i + part.length <= all.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (all[i + j] != part[j]) {
					continue outer;
				}
			}
			return i;
		}
		throw new AssertionError("entry not found");
	}

	private void assertPages(int bookId, String... names) {
		List<String> actual = new ArrayList<String>();
		List<CreatePageListItem> pages = DBManager.selectPages(context, bookId);
		for (int i = 0; i < pages.size(); i++) {
			// Pages must be numbered 1, 2, 3 in list order with no gaps, and their names must
			// match the given order.
			assertEquals(i + 1, pages.get(i).getPageNo());
			actual.add(pages.get(i).getPageName());
		}
		assertEquals(Arrays.asList(names), actual);
	}
}
