/*
 * Lists the pages of one book and opens the tapped page for reading. onCreate loads every page
 * into pages and copies them into list, which is the list the adapter shows. A search rebuilds
 * list from pages, and a tap reads the position from list. The menu item shows or hides the search
 * area, and its title follows that area's visibility.
 */
package jp.talridex.apl.pictbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.talridex.apl.pictbook.R;
import jp.talridex.apl.pictbook.db.DBManager;
import jp.talridex.apl.pictbook.listadapter.CreatePageListItem;
import jp.talridex.apl.pictbook.listadapter.PageListAdapter;

/**
 * The page index of a book for reading: a tap opens the page in PageActivity, and the search
 * area filters the pages by name.
 */
public class PageSelectActivity extends SdCheckActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	private static final int MENU_ID_SEARCH = 1;

	private int bookId = -1;
	/** every page of the book, in page order */
	private List<CreatePageListItem> pages = null;
	/** the pages shown */
	private final List<CreatePageListItem> list = new ArrayList<CreatePageListItem>();
	private PageListAdapter adapter = null;
	private View searchArea = null;
	private EditText searchBox = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_page);

		bookId = getIntent().getIntExtra(ActivityConstant.EXTRA_SELECT_BOOK_ID, -1);
		pages = DBManager.selectPages(getApplicationContext(), bookId);
		// The adapter shows a separate copy, so each search can rebuild from the full pages list.
		list.addAll(pages);

		searchArea = findViewById(R.id.selectPage_searchArea);
		searchBox = (EditText) findViewById(R.id.selectPage_searchBox);
		findViewById(R.id.selectPage_searchButton).setOnClickListener(this);

		ListView listView = (ListView) findViewById(R.id.selectPageList);
		adapter = new PageListAdapter(this, R.layout.listitem_selectpage, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// When the book has no pages, an empty-state text replaces the list.
		if (pages.isEmpty()) {
			listView.setVisibility(View.GONE);
			((TextView) findViewById(R.id.selectPageListEmpty)).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Search button: shows the pages whose name holds the text typed, or all pages for no text.
	 */
	@Override
	public void onClick(View v) {
		String text = searchBox.getText().toString();
		// Example: with pages "Cat", "Catfish" and "Dog", the search text "Cat" shows the first
		// two. Pages with a null name are never shown once a search has run, even for empty text.
		list.clear();
		for (CreatePageListItem page : pages) {
			if (page.getPageName() != null && page.getPageName().contains(text)) {
				list.add(page);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, PageActivity.class);
		intent.putExtra(ActivityConstant.EXTRA_SELECT_BOOK_ID, bookId);
		// The position indexes the filtered list, not pages, so the right page id is sent after a
		// search.
		intent.putExtra(ActivityConstant.EXTRA_SELECT_PAGE_ID, (long) list.get(position).getPageId());
		// PageActivity reads this extra as the number of pages it may turn through.
		intent.putExtra(ActivityConstant.EXTRA_SELECT_PAGE_NO, pages.size());
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_ID_SEARCH, 0, getString(R.string.pageSelectActivity_search_on));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// This runs before each time the menu opens, so the title matches whether the search area
		// is currently shown.
		menu.findItem(MENU_ID_SEARCH).setTitle(searchArea.getVisibility() == View.VISIBLE
				? R.string.pageSelectActivity_search_off : R.string.pageSelectActivity_search_on);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_ID_SEARCH) {
			searchArea.setVisibility(searchArea.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
