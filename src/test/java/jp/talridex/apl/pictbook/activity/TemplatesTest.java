/*
 * Robolectric tests of the template screens: the per-book template list, the template editor, and
 * the format and background screens the editor starts. Before each test, fresh storage is prepared
 * and a new book is created, and that book starts with four default templates. Helpers act as the
 * user. addPart, partAction and listAction tap rows in whichever dialog was shown last, and saveAs
 * and name fill the name dialog and wait for the editor to finish with RESULT_OK. Results of
 * screens started for a result are passed back by hand with receiveResult. The LaidOutTabActivity
 * shadow lets tab screens reach the TabHost from their own layout.
 */
package jp.talridex.apl.pictbook.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static jp.talridex.apl.pictbook.Screens.view;
import static jp.talridex.apl.pictbook.Screens.back;
import static jp.talridex.apl.pictbook.Screens.click;
import static jp.talridex.apl.pictbook.Screens.idle;
import static jp.talridex.apl.pictbook.Screens.pressBack;
import static jp.talridex.apl.pictbook.Screens.waitForFinish;

import java.util.Map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowDialog;

import jp.talridex.apl.pictbook.R;
import jp.talridex.apl.pictbook.Screens;
import jp.talridex.apl.pictbook.TestBooks;
import jp.talridex.apl.pictbook.db.DBManager;
import jp.talridex.apl.pictbook.listadapter.DialogPartsItem;
import jp.talridex.apl.pictbook.listadapter.SelectBackgroundItem;
import jp.talridex.apl.pictbook.listadapter.TemplateInfo;
import jp.talridex.apl.pictbook.parts.PartsAttributeConst;

/**
 * The shadow is registered for every test in this class, so each TabActivity built here uses
 * LaidOutTabActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TemplatesTest.LaidOutTabActivity.class)
public class TemplatesTest {

	/**
	 * Robolectric's own TabActivity shadow hands out a new, empty TabHost; a TabActivity's host is
	 * the one its layout holds.
	 */
	@Implements(TabActivity.class)
	public static class LaidOutTabActivity extends ShadowActivityGroup {
		/**
		 * Robolectric injects the activity being shadowed, so the lookup below searches that
		 * activity's own views.
		 */
		@RealObject
		private TabActivity realActivity;

		@Implementation
		protected TabHost getTabHost() {
			// Returns the view with android.R.id.tabhost from the activity's layout, or null if
			// the layout has none. getTabWidget is read from that same host.
			return realActivity.findViewById(android.R.id.tabhost);
		}

		@Implementation
		protected TabWidget getTabWidget() {
			return getTabHost().getTabWidget();
		}
	}

	/** rows of the part-kind dialog */
	private static final int KIND_TITLE = 0;
	private static final int KIND_IMAGE = 1;
	private static final int KIND_TEXT = 2;
	/**
	 * The icon kind is always added here with variant -1, so addPart taps no second row for it.
	 */
	private static final int KIND_ICON = 6;

	private Context context;
	private int book;

	@Before
	public void setUp() {
		context = TestBooks.freshStorage();
		// Each test gets its own book id. The template queries and screens below are all scoped to
		// it.
		book = DBManager.insertBook(context, "Templates", "a", "g", "c");
	}

	@Test
	public void aNewBookListsItsDefaultTemplatesWithTheirParts() {
		SelectTenpActivity screen = templateList();
		ExpandableListAdapter list = Screens.<ExpandableListView>view(screen, R.id.SelectTenpActivity_expandableList)
				.getExpandableListAdapter();

		// Template1 holds a title, a gallery and a text part, in that order.
		assertEquals(4, list.getGroupCount());
		assertEquals("Template1", list.getGroup(0));
		assertEquals(3, list.getChildrenCount(0));
		assertEquals(context.getString(R.string.dialogPartsItem_title_001), list.getChild(0, 0));
		assertEquals(context.getString(R.string.dialogPartsItem_gallery_001), list.getChild(0, 1));
		assertEquals(context.getString(R.string.dialogPartsItem_text_001), list.getChild(0, 2));
	}

	@Test
	public void aTemplateIsBuiltFormattedGivenABackgroundNamedAndSaved() {
		CreateTenplateActivity editor = newTemplate();
		addPart(editor, KIND_TEXT, 0);
		addPart(editor, KIND_IMAGE, 0);
		addPart(editor, KIND_TITLE, 0);
		addPart(editor, KIND_ICON, -1);
		// Trace: the adds give rows text, image, title, icon. Moving row 2 up gives text, title,
		// image, icon, and deleting row 3 leaves text, title, image.
		partAction(editor, 2, R.string.dialogPartsItem_up);
		partAction(editor, 3, R.string.dialogPartsItem_delete);

		// format the text part (now at row 0): large letters
		partAction(editor, 0, R.string.dialogPartsItem_custom);
		IntentForResult settings = shadowOf(editor).getNextStartedActivityForResult();
		SettingFormatActivity format = Robolectric.buildActivity(SettingFormatActivity.class, settings.intent).setup().get();
		TabHost formatTabs = view(format, R.id.SettingFormatActivity_Tab);
		// The size spinner lives in the format screen's current tab. Its position 0 is what later
		// reads back as size 2.
		formatTabs.getCurrentView().<Spinner>findViewById(R.id.st_Spinner_Text_Size).setSelection(0);
		format.findViewById(R.id.SettingFormatActivity_saveButton).performClick();
		// The format screen's result code and intent are handed to the editor as though that
		// screen had returned.
		shadowOf(editor).receiveResult(settings.intent, shadowOf(format).getResultCode(), shadowOf(format).getResultIntent());

		// background: the third plain colour
		editor.findViewById(R.id.createTemplate_colorButton).performClick();
		IntentForResult colors = shadowOf(editor).getNextStartedActivityForResult();
		SelectBackColorActivity background = Robolectric.buildActivity(SelectBackColorActivity.class, colors.intent).setup().get();
		TabHost tabs = background.getTabHost();
		// Tab 1 holds the plain colour list. Its row 2 must be stored as
		// PartsAttributeConst.BackColors[2].
		tabs.setCurrentTab(1);
		ListView swatches = tabs.getCurrentView().findViewById(R.id.selectBackground_listView);
		assertBlackLabelOnARowReusedAfterTheBlackSwatch(swatches);
		click(swatches, 2);
		shadowOf(editor).receiveResult(colors.intent, shadowOf((Activity) background).getResultCode(), shadowOf((Activity) background).getResultIntent());

		saveAs(editor, "Mine");

		int id = templateId("Mine");
		// The text, title, image order saves as 201, 301, 101. The deleted icon does not appear.
		assertArrayEquals(new String[] { "201", "301", "101" }, DBManager.selectTemplateParts(context, book, id));
		TemplateInfo saved = DBManager.selectTemplateInfo(context, book, String.valueOf(id));
		assertEquals(PartsAttributeConst.BackColors[2], saved.getBackground());
		// The first part id is the formatted text part, and its stored size must reflect the
		// spinner choice made above.
		int textPart = Integer.parseInt(saved.getSpartsId_1(0));
		assertEquals(2, DBManager.selectSparts(context, book, textPart).getSize());
	}

	@Test
	public void aTemplateHoldsAtMostTenParts() {
		CreateTenplateActivity editor = newTemplate();
		ListView parts = view(editor, R.id.createTenpList);
		for (int i = 0; i < 10; i++) {
			addPart(editor, KIND_ICON, -1);
		}
		// At ten parts the list has no footer, which means the add row is gone. Deleting one part
		// brings it back.
		assertEquals(10, parts.getAdapter().getCount());
		assertEquals(0, parts.getFooterViewsCount());
		partAction(editor, 9, R.string.dialogPartsItem_delete);
		assertEquals(1, parts.getFooterViewsCount());
	}

	@Test
	public void aTemplateIsEditedAndDeletedFromTheList() {
		SelectTenpActivity screen = templateList();
		int first = templateId("Template1");

		listAction(screen, 0, 0);
		IntentForResult edit = shadowOf(screen).getNextStartedActivityForResult();
		// Edit on group 0 must pass Template1's id to the editor in EXTRA_EDIT_TEMP_ID.
		assertEquals(first, edit.intent.getIntExtra("EXTRA_EDIT_TEMP_ID", -1));
		CreateTenplateActivity editor = Robolectric.buildActivity(CreateTenplateActivity.class, edit.intent).setup().get();
		// Removing row 1, the gallery part, leaves title (301) and text (201).
		partAction(editor, 1, R.string.dialogPartsItem_delete);
		saveAs(editor, "Edited");
		// The edit is returned with no data intent. The list must still reload and show the new
		// name.
		shadowOf(screen).receiveResult(edit.intent, shadowOf(editor).getResultCode(), null);

		assertArrayEquals(new String[] { "301", "201" }, DBManager.selectTemplateParts(context, book, first));
		assertEquals("Edited", DBManager.selectAllTemplate(context, book).get(first));
		ExpandableListView list = view(screen, R.id.SelectTenpActivity_expandableList);
		assertEquals("Edited", list.getExpandableListAdapter().getGroup(0));

		listAction(screen, 0, 1);
		// Confirming the delete dialog must remove the template both from storage and from the
		// list.
		ShadowDialog.getLatestDialog().findViewById(R.id.Confirmdialog_btn_ok).performClick();
		assertFalse(DBManager.selectAllTemplate(context, book).containsKey(first));
		assertEquals(3, list.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void backWithChangesAsksToSaveAndEachAnswerDoesWhatItSays() {
		CreateTenplateActivity editor = newTemplate();
		pressBack(editor);
		// With nothing changed, back finishes the editor at once, without asking.
		assertTrue("no change: back leaves", editor.isFinishing());

		editor = newTemplate();
		addPart(editor, KIND_ICON, -1);
		// Cancel keeps the editor open. No then closes it without saving, so the book still has
		// its four templates.
		back(editor, R.id.saveAlertDialog_btn_cancel);
		assertFalse(editor.isFinishing());
		back(editor, R.id.saveAlertDialog_btn_no);
		assertTrue(editor.isFinishing());
		assertEquals(4, DBManager.selectAllTemplate(context, book).size());

		editor = newTemplate();
		addPart(editor, KIND_ICON, -1);
		// Yes leads to the name dialog, and the single icon part is saved as 501.
		back(editor, R.id.saveAlertDialog_btn_yes);
		name(editor, "Kept");
		assertArrayEquals(new String[] { "501" }, DBManager.selectTemplateParts(context, book, templateId("Kept")));
	}

	// ---- helpers

	private static void assertBlackLabelOnARowReusedAfterTheBlackSwatch(ListView swatches) {
		ListAdapter rows = swatches.getAdapter();
		int black = 0;
		// Looks for the first row whose texture code is Color.BLACK. The adapter must hold such a
		// row, or getItem is asked past its last item.
		while (((SelectBackgroundItem) rows.getItem(black)).getTexCode() != Color.BLACK) {
			black++;
		}
		View row = rows.getView(black, null, swatches);
		// The black row's view is passed back as the convert view for another row (row 1 if black
		// is row 0, otherwise row 0). That reused row's label must also read black.
		row = rows.getView(black == 0 ? 1 : 0, row, swatches);
		assertEquals(Color.BLACK, ((TextView) row.findViewById(R.id.selectBackground_texName)).getCurrentTextColor());
	}

	private SelectTenpActivity templateList() {
		return Robolectric.buildActivity(SelectTenpActivity.class,
				new Intent().putExtra("EXTRA_SELECT_BOOK_ID", book)).setup().get();
	}

	private CreateTenplateActivity newTemplate() {
		return Robolectric.buildActivity(CreateTenplateActivity.class,
				new Intent().putExtra("EXTRA_SELECT_BOOK_ID", book)).setup().get();
	}

	/** Taps "add" under the parts, then the kind, then the variant (none for a kind with one). */
	private void addPart(CreateTenplateActivity editor, int kind, int variant) {
		ListView parts = view(editor, R.id.createTenpList);
		// The add row is the list's footer. Because getAdapter counts footers, the last position
		// is that row while fewer than ten parts exist.
		click(parts, parts.getAdapter().getCount() - 1);
		click(dialogList(), kind);
		if (variant >= 0) {
			click(dialogList(), variant);
		}
	}

	/** Taps a part and picks the action labelled by the string given. */
	private void partAction(CreateTenplateActivity editor, int row, int label) {
		click(Screens.<ListView>view(editor, R.id.createTenpList), row);
		ListView actions = dialogList();
		for (int i = 0; i < actions.getAdapter().getCount(); i++) {
			Object item = actions.getAdapter().getItem(i);
			// Rows that are not DialogPartsItem are skipped. The first row whose text id matches
			// the given string resource is tapped.
			if (item instanceof DialogPartsItem && ((DialogPartsItem) item).getTextId() == label) {
				click(actions, i);
				return;
			}
		}
		throw new AssertionError("no action " + context.getString(label));
	}

	/** The group's edit button, then the menu item: 0 edit, 1 delete. */
	private static void listAction(SelectTenpActivity screen, int group, int item) {
		ExpandableListView list = screen.findViewById(R.id.SelectTenpActivity_expandableList);
		// The group row is built through the adapter and its edit button is tapped. The latest
		// dialog is then the edit/delete menu.
		View row = list.getExpandableListAdapter().getGroupView(group, false, null, list);
		row.findViewById(R.id.expandList_EditButton).performClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(menu).clickOnItem(item);
		idle();
	}

	private void saveAs(CreateTenplateActivity editor, String name) {
		editor.findViewById(R.id.createTemplate_save).performClick();
		name(editor, name);
	}

	/** Answers the name dialog with OK and waits for the save. */
	private void name(CreateTenplateActivity editor, String name) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.Inputdialog_txt_contents)).setText(name);
		dialog.findViewById(R.id.Inputdialog_btn_ok).performClick();
		// waitForFinish blocks until the editor finishes, and the save must then have set
		// RESULT_OK.
		waitForFinish(editor);
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
	}

	private int templateId(String name) {
		// Linear search of the id-to-name map. The first entry whose name matches wins, and no
		// match ends in an AssertionError.
		for (Map.Entry<Integer, String> template : DBManager.selectAllTemplate(context, book).entrySet()) {
			if (template.getValue().equals(name)) {
				return template.getKey();
			}
		}
		throw new AssertionError("no template " + name);
	}

	private static ListView dialogList() {
		// The kind, variant and part-action dialogs all show their rows in a list with this id.
		return ShadowDialog.getLatestDialog().findViewById(R.id.dplList);
	}

}
