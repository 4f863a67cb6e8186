/*
 * Robolectric tests that drive the book screens much as a user would: they tap views, answer
 * dialogs, and build each started screen from its intent. Results are then checked through
 * DBManager and the app folder. Every test starts on emptied storage. Screens that save on a
 * worker thread are awaited with waitForFinish before anything is checked.
 */
package jp.talridex.apl.pictbook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static jp.talridex.apl.pictbook.Screens.view;
import static jp.talridex.apl.pictbook.Screens.click;
import static jp.talridex.apl.pictbook.Screens.idle;
import static jp.talridex.apl.pictbook.Screens.waitForFinish;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.talridex.apl.pictbook.R;
import jp.talridex.apl.pictbook.Screens;
import jp.talridex.apl.pictbook.TestBooks;
import jp.talridex.apl.pictbook.db.DBManager;
import jp.talridex.apl.pictbook.listadapter.BookListItem;
import jp.talridex.apl.pictbook.listadapter.CreatePageListItem;
import jp.talridex.apl.pictbook.util.FileUtil;

@RunWith(RobolectricTestRunner.class)
public class BooksTest {

	private Context context;

	@Before
	public void setUp() {
		// Emptied storage and unset settings keep books and flags from earlier tests out of this
		// one.
		context = TestBooks.freshStorage();
	}

	@Test
	public void myBooksRegistersEditsAndDeletesABook() {
		BookSelectActivity books = Robolectric.buildActivity(BookSelectActivity.class).setup().get();
		// With no books yet, the screen shows its hint toast and the empty-list view.
		assertEquals(context.getString(R.string.toast_book), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, books.findViewById(R.id.selectBookActivity_listViewEmpty).getVisibility());

		// Menu item 2 starts the registration screen for a result; the test builds that screen
		// from the intent it was started with.
		books.onOptionsItemSelected(new RoboMenuItem(2));
		IntentForResult create = shadowOf(books).getNextStartedActivityForResult();
		NewBookRegisterActivity register = Robolectric.buildActivity(NewBookRegisterActivity.class, create.intent).setup().get();
		// Pressing OK with no title shows an alert, and the screen stays open.
		register.findViewById(R.id.newBookRegister_okButton).performClick();
		assertEquals(context.getString(R.string.newBookActivity_noTitle),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(register.isFinishing());

		type(register, R.id.newBookRegister_Title, "The fox");
		type(register, R.id.newBookRegister_Author, "Ann");
		type(register, R.id.newBookRegister_Comment, "A short tale");
		Spinner genres = register.findViewById(R.id.newBookRegister_genreSpinner);
		// Picking the last genre entry starts the text-input screen with setting type 3. The
		// returned "Tales" becomes the selected genre, while entry 0 stays the blank " ".
		genres.setSelection(genres.getCount() - 1);
		idle();
		IntentForResult genre = shadowOf(register).getNextStartedActivityForResult();
		assertEquals(3, genre.intent.getIntExtra("EXTRA_SETTING_TYPE", -1));
		shadowOf(register).receiveResult(genre.intent, Activity.RESULT_OK, new Intent().putExtra("EXTRA_RESULT_INPUT_TEXT", "Tales"));
		assertEquals(Arrays.asList(" ", "Tales"), Arrays.asList(genres.getItemAtPosition(0), genres.getSelectedItem()));
		// Item 1 of the cover dialog starts a picker. The picked file leads to a crop request, and
		// the crop hands back a 75x100 bitmap under "data".
		register.findViewById(R.id.newBookRegister_coverChange).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult pick = shadowOf(register).getNextStartedActivityForResult();
		shadowOf(register).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(new File("res/drawable/default_book_image.png").getAbsoluteFile())));
		IntentForResult crop = shadowOf(register).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		shadowOf(register).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(75, 100, Bitmap.Config.ARGB_8888)));
		register.findViewById(R.id.newBookRegister_okButton).performClick();
		// The book is saved off the main thread, so the test waits for the screen to finish before
		// reading the database.
		waitForFinish(register);
		shadowOf(books).receiveResult(create.intent, Activity.RESULT_CANCELED, null);

		BookListItem book = DBManager.selectBooksInfo(context).get(0);
		assertEquals(Arrays.asList("The fox", "Ann", "Tales", "A short tale"),
				Arrays.asList(book.getBookName(), book.getAuthor(), book.getGenre(), book.getComment()));
		// The cropped cover is written as a non-empty file at the path getCoverPath builds from
		// the book id.
		assertTrue(new File(book.getCoverPath()).length() > 0);
		ListView list = books.findViewById(R.id.selectBookActivity_listView);
		assertEquals(1, list.getAdapter().getCount());

		// Menu item 1 opens the same register screen in edit mode, filled from the stored book.
		// Changing only the comment leaves the other fields as they were.
		bookMenu(list, 0, 1);
		IntentForResult edit = shadowOf(books).getNextStartedActivityForResult();
		register = Robolectric.buildActivity(NewBookRegisterActivity.class, edit.intent).setup().get();
		assertEquals("The fox", Screens.<EditText>view(register, R.id.newBookRegister_Title).getText().toString());
		assertEquals("Tales", Screens.<Spinner>view(register, R.id.newBookRegister_genreSpinner).getSelectedItem());
		type(register, R.id.newBookRegister_Comment, "A longer tale");
		register.findViewById(R.id.newBookRegister_okButton).performClick();
		waitForFinish(register);
		assertEquals("A longer tale", DBManager.selectBooksInfo(context).get(0).getComment());

		shadowOf(books).receiveResult(edit.intent, Activity.RESULT_CANCELED, null);
		// Menu item 2 asks for confirmation; OK removes both the database row and the book's
		// pictbook_<id> folder.
		bookMenu(list, 0, 2);
		ShadowDialog.getLatestDialog().findViewById(R.id.Confirmdialog_btn_ok).performClick();
		assertTrue(DBManager.selectBooksInfo(context).isEmpty());
		assertFalse(new File(FileUtil.DIR_PATH, "pictbook_" + book.getId()).exists());
	}

	@Test
	public void aBooksCreateMenuOpensItsPagesTemplatesAndLists() {
		int book = TestBooks.book(context, "Menu", 0);
		CreateActivity menu = Robolectric.buildActivity(CreateActivity.class,
				new Intent().putExtra("EXTRA_SELECT_BOOK_ID", book)).setup().get();
		// Each menu button starts its own screen and passes the book id under the same extra name.
		int[] buttons = { R.id.createActivity_page, R.id.createActivity_tenplate, R.id.createActivity_list };
		Class<?>[] screens = { CreatePageSelectActivity.class, SelectTenpActivity.class, SelectListActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			menu.findViewById(buttons[i]).performClick();
			Intent started = shadowOf(menu).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			assertEquals(book, started.getIntExtra("EXTRA_SELECT_BOOK_ID", -1));
		}
	}

	@Test
	public void pagesAreAddedAtTheEndOrBetweenOthersAndOpened() {
		int book = TestBooks.book(context, "Pages", 2);
		// Fetched so the test can check that list position 2 in the register screen's template
		// list stores this template id.
		int template = DBManager.selectTemplateInfoList(context, book).get(2).getTemplateId();
		CreatePageSelectActivity pages = pagesList(book);

		// Menu item 2 appends a page, so the register screen receives number 3 after the two
		// existing pages.
		pages.onOptionsItemSelected(new RoboMenuItem(2));
		newPage(pages, "last", 2, 3);
		// Menu item 3 switches to inserting. Tapping row 2 then starts the register screen with
		// page number 2, and the new page takes that number. The later pages move up by one,
		// giving page 1, between, page 2, last.
		pages.onOptionsItemSelected(new RoboMenuItem(3));
		ListView list = pages.findViewById(R.id.createSelectPageList);
		click(list, 2);
		newPage(pages, "between", 2, 2);
		assertPages(book, "page 1", "between", "page 2", "last");
		assertEquals(template, DBManager.selectPage(context, book, 4).getTempId());

		// Tapping row 3 after the insert starts CreatePageActivity for a result, carrying the id
		// that DBManager gives for page number 2.
		click(list, 3);
		Intent editor = shadowOf(pages).getNextStartedActivityForResult().intent;
		assertEquals(CreatePageActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals(DBManager.getPageId(book, context, 2), editor.getLongExtra("EXTRA_SELECT_PAGE_ID", -1));
	}

	@Test
	public void aPageIsRenamedGivenATemplateMovedAndDeleted() {
		int book = TestBooks.book(context, "Pages", 3);
		int template = DBManager.selectTemplateInfoList(context, book).get(3).getTemplateId();
		CreatePageSelectActivity pages = pagesList(book);
		ListView list = pages.findViewById(R.id.createSelectPageList);

		// Menu item 1 of row 3 opens the edit screen for "page 2". A new title and template list
		// position 3 are stored on that same page number.
		pageMenu(list, 3, 1);
		IntentForResult edit = shadowOf(pages).getNextStartedActivityForResult();
		NewPageRegisterActivity register = Robolectric.buildActivity(NewPageRegisterActivity.class, edit.intent).setup().get();
		assertEquals("page 2", Screens.<EditText>view(register, R.id.newPageRegister_pageTitle).getText().toString());
		type(register, R.id.newPageRegister_pageTitle, "renamed");
		click(register.findViewById(R.id.newPageRegister_tempList), 3);
		register.findViewById(R.id.newPageRegister_button).performClick();
		// Passing the register screen's own result code back lets the list react as it would on a
		// real return.
		shadowOf(pages).receiveResult(edit.intent, shadowOf(register).getResultCode(), null);
		CreatePageListItem renamed = DBManager.selectPage(context, book, 2);
		assertEquals("renamed", renamed.getPageName());
		assertEquals(template, renamed.getTempId());

		// Moving the first page to number 3 shifts the pages after it down: page 1, renamed, page
		// 3 becomes renamed, page 3, page 1.
		pageMenu(list, 1, 2);
		AlertDialog move = (AlertDialog) ShadowDialog.getLatestDialog();
		Screens.<EditText>view(move, R.id.pageMove_text).setText("3");
		move.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertPages(book, "renamed", "page 3", "page 1");

		// A confirmed delete removes the page, and the remaining pages are renumbered so their
		// numbers stay 1..n.
		pageMenu(list, 3, 3);
		ShadowDialog.getLatestDialog().findViewById(R.id.Confirmdialog_btn_ok).performClick();
		assertPages(book, "renamed", "page 1");
	}

	@Test
	public void aNewPageIsRefusedWhenTheBookHasNoTemplate() {
		int book = TestBooks.book(context, "Bare", 0);
		// Deleting every template of the book leaves the register screen nothing to offer.
		for (Integer template : DBManager.selectAllTemplate(context, book).keySet()) {
			DBManager.deleteTemplate(context, book, template);
		}
		// Flag 1 opens the screen in new-page mode. With no template it shows a confirm dialog,
		// and OK closes the screen without inserting a page.
		NewPageRegisterActivity register = Robolectric.buildActivity(NewPageRegisterActivity.class, new Intent()
				.putExtra("EXTRA_SELECT_BOOK_ID", book).putExtra("EXTRA_SELECT_PAGE_NO", 1)
				.putExtra("EXTRA_CREATE_NEW_PAGE_FLAG", 1)).setup().get();
		android.app.Dialog alert = ShadowDialog.getLatestDialog();
		assertEquals(context.getString(R.string.newPageRegisterActivity_dialogMessage_noTemplate),
				((TextView) alert.findViewById(R.id.Confirmdialog_txt_msg)).getText().toString());
		alert.findViewById(R.id.Confirmdialog_btn_ok).performClick();
		assertTrue(register.isFinishing());
		assertTrue(DBManager.selectPages(context, book).isEmpty());
	}

	@Test
	public void aListIsCreatedEditedAndDeleted() {
		int book = TestBooks.book(context, "Lists", 0);
		SelectListActivity lists = Robolectric.buildActivity(SelectListActivity.class,
				new Intent().putExtra("EXTRA_SELECT_BOOK_ID", book)).setup().get();
		ExpandableListView groups = lists.findViewById(R.id.SelectListActivity_expandableList);
		// A new book already holds one list, which is why the count starts at 1 and returns to 1
		// at the end.
		assertEquals(1, groups.getExpandableListAdapter().getGroupCount());

		lists.onOptionsItemSelected(new RoboMenuItem(2));
		IntentForResult create = shadowOf(lists).getNextStartedActivityForResult();
		CreateListDataActivity editor = Robolectric.buildActivity(CreateListDataActivity.class, create.intent).setup().get();
		type(editor, R.id.createListActivity_listTitle, "Colours");
		// Each element is typed into the input field and then added, so the list keeps the order
		// red, green, blue.
		for (String colour : new String[] { "red", "green", "blue" }) {
			type(editor, R.id.createListActivity_listElements, colour);
			editor.findViewById(R.id.createListActivity_addButton).performClick();
		}
		editor.findViewById(R.id.createListActivity_okButton).performClick();
		assertTrue(editor.isFinishing());
		shadowOf(lists).receiveResult(create.intent, shadowOf(editor).getResultCode(), null);
		// The position of the new group is not assumed, so the test looks it up by name.
		int colours = groupOf(groups, "Colours");
		assertEquals(Arrays.asList("red", "green", "blue"), children(groups, colours));

		listMenu(groups, colours, 0);
		IntentForResult edit = shadowOf(lists).getNextStartedActivityForResult();
		editor = Robolectric.buildActivity(CreateListDataActivity.class, edit.intent).setup().get();
		ListView elements = editor.findViewById(R.id.createList_listView);
		// Deleting element 1 (green) asks for one confirmation; OK on the editor then asks for a
		// second before it finishes.
		elements.getAdapter().getView(1, null, elements).findViewById(R.id.CreateListDataActivity_deleteButton).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.Confirmdialog_btn_ok).performClick();
		editor.findViewById(R.id.createListActivity_okButton).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.Confirmdialog_btn_ok).performClick();
		assertTrue(editor.isFinishing());
		shadowOf(lists).receiveResult(edit.intent, shadowOf(editor).getResultCode(), null);
		colours = groupOf(groups, "Colours");
		assertEquals(Arrays.asList("red", "blue"), children(groups, colours));

		// Group menu item 1 deletes the whole list after confirmation.
		listMenu(groups, colours, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.Confirmdialog_btn_ok).performClick();
		assertEquals(1, groups.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void theBookshelfHoldsNineBooksAShelfAndOpensABooksPageIndex() {
		List<Integer> ids = new ArrayList<Integer>();
		// Ten books are more than one shelf holds. Nine per shelf gives two shelves, so the footer
		// reads "1/2" and the ninth slot is shown.
		for (int i = 1; i <= 10; i++) {
			ids.add(DBManager.insertBook(context, "Book " + i, "a", "g", "c"));
		}
		SelectBrouseBookActivity shelf = Robolectric.buildActivity(SelectBrouseBookActivity.class).setup().get();
		TextView footer = shelf.findViewById(R.id.selectBrouserBook_pageNo);
		assertEquals("1/2", footer.getText().toString());
		assertEquals(View.VISIBLE, shelf.findViewById(R.id.selectBrouseBook_bookLayout9).getVisibility());

		View target = shelf.findViewById(R.id.selectBrouserBook_allView);
		long t = SystemClock.uptimeMillis();
		// The finger moves from x 400 to x 100 in three events, a leftward swipe that turns to the
		// next shelf.
		target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		target.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 250, 300, 0));
		target.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 300, 0));
		idle();
		assertEquals("2/2", footer.getText().toString());
		View second = Screens.<ViewFlipper>view(shelf, R.id.selectBrouseBook_flipper).getCurrentView();
		// The second shelf holds only the tenth book, so slot 1 is visible and slot 2 is hidden.
		assertEquals(View.VISIBLE, second.findViewById(R.id.selectBrouseBook_bookLayout1).getVisibility());
		assertEquals(View.INVISIBLE, second.findViewById(R.id.selectBrouseBook_bookLayout2).getVisibility());

		// Tapping a book shows its info dialog; OK starts the page index with that book's id.
		second.findViewById(R.id.selectBookActivity_book_1).performClick();
		android.app.Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("Book 10", ((TextView) info.findViewById(R.id.bookDialog_bookName)).getText().toString());
		info.findViewById(R.id.bookDialog_okButton).performClick();
		Intent read = shadowOf(shelf).getNextStartedActivity();
		assertEquals(PageSelectActivity.class.getName(), read.getComponent().getClassName());
		assertEquals((int) ids.get(9), read.getIntExtra("EXTRA_SELECT_BOOK_ID", -1));
	}

	// ---- helpers

	private CreatePageSelectActivity pagesList(int book) {
		return Robolectric.buildActivity(CreatePageSelectActivity.class,
				new Intent().putExtra("EXTRA_SELECT_BOOK_ID", book)).setup().get();
	}

	/** Answers the new-page screen the pages list started: a name, the third template, OK. */
	private void newPage(CreatePageSelectActivity pages, String name, int template, int expectedNo) {
		// The page number that the list hands to the register screen is checked before the screen
		// is driven.
		IntentForResult started = shadowOf(pages).getNextStartedActivityForResult();
		assertEquals(expectedNo, started.intent.getIntExtra("EXTRA_SELECT_PAGE_NO", -1));
		NewPageRegisterActivity register = Robolectric.buildActivity(NewPageRegisterActivity.class, started.intent).setup().get();
		type(register, R.id.newPageRegister_pageTitle, name);
		click(register.findViewById(R.id.newPageRegister_tempList), template);
		register.findViewById(R.id.newPageRegister_button).performClick();
		// After OK, the register screen closes and starts the editor with the id of the page just
		// stored at expectedNo.
		assertTrue(register.isFinishing());
		Intent editor = shadowOf(register).getNextStartedActivity();
		assertEquals(CreatePageActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals(DBManager.getPageId(started.intent.getIntExtra("EXTRA_SELECT_BOOK_ID", -1), context, expectedNo),
				editor.getLongExtra("EXTRA_SELECT_PAGE_ID", -1));
		// RESULT_OK lets the pages list take in the new page before the next step of the test.
		shadowOf(pages).receiveResult(started.intent, Activity.RESULT_OK, null);
	}

	/** A book row's button, then the menu item (BOOK_SELECT: 0 open, 1 edit, 2 delete). */
	private static void bookMenu(ListView list, int row, int item) {
		// The row view is built straight from the adapter, and its button opens the menu that
		// clickOnItem answers.
		list.getAdapter().getView(row, null, list).findViewById(R.id.selectbook_button).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	/** A page row's button, then the menu item (0 open, 1 edit, 2 move, 3 delete). */
	private static void pageMenu(ListView list, int row, int item) {
		list.getAdapter().getView(row, null, list).findViewById(R.id.createSelectPage_button).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	/** A list group's button, then the menu item (0 edit, 1 delete). */
	private static void listMenu(ExpandableListView groups, int group, int item) {
		// The group view comes from the adapter, so its edit button carries the listener for that
		// group's position.
		groups.getExpandableListAdapter().getGroupView(group, false, null, groups)
				.findViewById(R.id.expandList_EditButton).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	/**
	 * Fails the test with an AssertionError when no group has that name.
	 */
	private static int groupOf(ExpandableListView groups, String name) {
		ExpandableListAdapter adapter = groups.getExpandableListAdapter();
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			if (name.equals(adapter.getGroup(i))) {
				return i;
			}
		}
		throw new AssertionError("no list " + name);
	}

	/**
	 * Reads the element strings through the adapter, in the order it shows them.
	 */
	private static List<Object> children(ExpandableListView groups, int group) {
		List<Object> children = new ArrayList<Object>();
		for (int i = 0; i < groups.getExpandableListAdapter().getChildrenCount(group); i++) {
			children.add(groups.getExpandableListAdapter().getChild(group, i));
		}
		return children;
	}

	/**
	 * Checks both the order of the names and that page numbers run 1, 2, 3 with no gap or repeat.
	 */
	private void assertPages(int book, String... names) {
		List<String> actual = new ArrayList<String>();
		List<CreatePageListItem> pages = DBManager.selectPages(context, book);
		for (int i = 0; i < pages.size(); i++) {
			assertEquals(i + 1, pages.get(i).getPageNo());
			actual.add(pages.get(i).getPageName());
		}
		assertEquals(Arrays.asList(names), actual);
	}

	/**
	 * Sets the text at once instead of typing it key by key.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

}
