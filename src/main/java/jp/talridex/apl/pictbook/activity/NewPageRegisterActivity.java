/*
 * Lets the user name a page and pick one of the book's templates, either for a new page or for an
 * existing one. onCreate reads the book id, page number and mode from the intent, loads the book's
 * templates into the list, and in edit mode fills in the page's current name and template.
 * selectPosition is shared state: a tap sets it, showTemplate shows that template, and onClick
 * saves it. If the book has no templates, a dialog closes the screen however it is ended.
 */
package jp.talridex.apl.pictbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import jp.talridex.apl.pictbook.R;
import jp.talridex.apl.pictbook.db.DBManager;
import jp.talridex.apl.pictbook.dialog.DialogPressListener;
import jp.talridex.apl.pictbook.dialog.MpbAlertDialog;
import jp.talridex.apl.pictbook.listadapter.CreatePageListItem;
import jp.talridex.apl.pictbook.listadapter.NewPageTemplateListAdapter;
import jp.talridex.apl.pictbook.listadapter.NewPageTemplateListItem;
import jp.talridex.apl.pictbook.parts.PartsConst;

/**
 * New page / edit page: the page's name and its template. A new page is put at the page number
 * given, the pages from there on moving back by one, and opens in the page editor; an edited page
 * gets its new name and template.
 */
public class NewPageRegisterActivity extends SdCheckActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	private static final int[] PARTS_VIEW_IDS = { R.id.newpageRegister_parts1, R.id.newpageRegister_parts2,
			R.id.newpageRegister_parts3, R.id.newpageRegister_parts4, R.id.newpageRegister_parts5,
			R.id.newpageRegister_parts6, R.id.newpageRegister_parts7, R.id.newpageRegister_parts8,
			R.id.newpageRegister_parts9, R.id.newpageRegister_parts10 };

	/**
	 * Stays -1 when the intent carries no book id.
	 */
	private int bookId = -1;
	private int pageNo = -1;
	/**
	 * A missing flag extra counts as 1, so the default mode is a new page.
	 */
	private boolean isNewPage = true;
	private List<NewPageTemplateListItem> templates = null;
	private NewPageTemplateListAdapter adapter = null;
	/**
	 * Index into templates. It stays 0 for a new page, so the first template is shown until the
	 * user taps another.
	 */
	private int selectPosition = 0;
	private EditText pageTitle = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_newpage_register);

		Intent intent = getIntent();
		bookId = intent.getIntExtra(ActivityConstant.EXTRA_SELECT_BOOK_ID, -1);
		pageNo = intent.getIntExtra(ActivityConstant.EXTRA_SELECT_PAGE_NO, -1);
		// Any value other than 1 opens the screen in edit mode.
		isNewPage = intent.getIntExtra(ActivityConstant.EXTRA_CREATE_NEW_PAGE_FLAG, 1) == 1;

		pageTitle = (EditText) findViewById(R.id.newPageRegister_pageTitle);
		((ImageView) findViewById(R.id.newPageRegister_titleImage))
				.setImageResource(isNewPage ? R.drawable.title_new_page : R.drawable.title_edit_page);

		templates = DBManager.selectTemplateInfoList(getApplicationContext(), bookId);
		adapter = new NewPageTemplateListAdapter(this, R.layout.listitem_newpage_register, templates);
		ListView listView = (ListView) findViewById(R.id.newPageRegister_tempList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		if (!isNewPage) {
			CreatePageListItem page = DBManager.selectPage(getApplicationContext(), bookId, pageNo);
			pageTitle.setText(page.getPageName());
			// The position the adapter returns for the page's template becomes the selection, so
			// showTemplate and onClick use that template.
			selectPosition = adapter.setTemplateId(page.getTempId());
			listView.setSelection(selectPosition);
		}

		findViewById(R.id.newPageRegister_button).setOnClickListener(this);
		findViewById(R.id.newPageRegister_cancel).setOnClickListener(this);

		// showTemplate is skipped here because it calls templates.get(selectPosition), which an
		// empty list cannot serve.
		if (templates.isEmpty()) {
			// Both ways of ending the dialog close the screen, since no page can be saved without
			// a template.
			MpbAlertDialog dialog = new MpbAlertDialog(this, 0, new DialogPressListener() {
				@Override
				public void onClick(int requestNo, int which) {
					finish();
				}

				@Override
				public void onDismiss(int requestNo) {
					finish();
				}
			});
			dialog.setTitle(R.string.Dialog_Title_Alert);
			dialog.setMessage(R.string.newPageRegisterActivity_dialogMessage_noTemplate);
			dialog.show();
		} else {
			showTemplate();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectPosition = position;
		// The adapter is given the position and redrawn so the highlighted row moves with the tap.
		adapter.setSelectPosition(position);
		adapter.notifyDataSetChanged();
		showTemplate();
	}

	/**
	 * Shows the selected template's name and the names of its parts.
	 */
	private void showTemplate() {
		NewPageTemplateListItem template = templates.get(selectPosition);
		((TextView) findViewById(R.id.newPageRegister_tempName)).setText(template.getTemplateName());
		List<String> parts = template.getParts();
		// Example: a template with 3 parts fills views 1 to 3 with layout names and clears views 4
		// to 10. Each part entry is a number string that is parsed to look up its name.
		for (int i = 0; i < PARTS_VIEW_IDS.length; i++) {
			TextView part = (TextView) findViewById(PARTS_VIEW_IDS[i]);
			part.setText(i < parts.size()
					? getString(PartsConst.getPartsInfo(Integer.parseInt(parts.get(i))).getLayoutNameId()) : "");
		}
	}

	@Override
	public void onClick(View v) {
		// Any other clicked view, which here can only be the cancel button, ends with
		// RESULT_CANCELED.
		if (v.getId() != R.id.newPageRegister_button) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		String name = pageTitle.getText().toString();
		int templateId = templates.get(selectPosition).getTemplateId();
		if (isNewPage) {
			// The existing page numbers are moved before the insert, so the new row can take
			// pageNo without sharing it with the page already there.
			DBManager.updatePageNoAdd(getApplicationContext(), bookId, pageNo);
			long pageId = DBManager.insertNewPage(getApplicationContext(), bookId, name, templateId, pageNo);
			// The new page opens in the editor, which hands its result on to the pages list.
			Intent intent = new Intent(this, CreatePageActivity.class);
			intent.setAction(Intent.ACTION_VIEW);
			intent.putExtra(ActivityConstant.EXTRA_SELECT_BOOK_ID, bookId);
			intent.putExtra(ActivityConstant.EXTRA_SELECT_PAGE_ID, pageId);
			intent.putExtra(ActivityConstant.EXTRA_SELECT_PAGE_NO, pageNo);
			intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			startActivity(intent);
		} else {
			DBManager.updatePage(getApplicationContext(), bookId, name, templateId, pageNo);
			setResult(RESULT_OK);
		}
		// Both branches finish here. A new page sets no result of its own because the editor's
		// result is forwarded.
		finish();
	}
}
