/*
 * Shows the books read from the database as a list and sends the user on from it. onCreate loads
 * the rows into the shared list field through readBooks, binds a new BookListAdapter to it, and
 * shows either the list or the empty-text view. requestCursorUpdate (after a delete) and
 * onActivityResult (after the register screen returns) repeat that reload. A row tap, or the open
 * button in onClick, starts CreateActivity with the book id, but only for rows whose rewritable
 * flag is set; other rows get an alert. Row positions index straight into list, so list must keep
 * the order the adapter was built with.
 */
package jp.talridex.apl.pictbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import jp.talridex.apl.pictbook.R;
import jp.talridex.apl.pictbook.db.DBManager;
import jp.talridex.apl.pictbook.dialog.DialogPressListener;
import jp.talridex.apl.pictbook.dialog.EditDialogPressListener;
import jp.talridex.apl.pictbook.dialog.MpbAlertDialog;
import jp.talridex.apl.pictbook.dialog.MpbConfilmDialog;
import jp.talridex.apl.pictbook.listadapter.BookListAdapter;
import jp.talridex.apl.pictbook.listadapter.BookListItem;
import jp.talridex.apl.pictbook.log.LogManager;
import jp.talridex.apl.pictbook.util.ConfigManager;

/**
 * 絵本の選択を行うActivity.
 */
public class BookSelectActivity extends SdCheckActivity implements AdapterView.OnItemClickListener, ListUpdateListener {

	/** メニューID：新規登録で使用する定数. */
	private static final int MENU_ID_INSERT = (Menu.FIRST + 1);

	/** EXTRA.絵本ID. */
	public static final String EXTRA_BOOKID = "EXTRA_BOOKID";

	/** EXTRA.絵本の名前. */
	public static final String EXTRA_BOOKNAME = "EXTRA_BOOKNAME";

	/** EXTRA.作者名. */
	public static final String EXTRA_AUTHOR = "EXTRA_AUTHOR";

	/** EXTRA.ジャンル. */
	public static final String EXTRA_GENRE = "EXTRA_GENRE";

	/** EXTRA.コメント情報. */
	public static final String EXTRA_COMMENT = "EXTRA_COMMENT";

	/** EXTRA.表紙のパス. */
	public static final String EXTRA_COVER = "EXTRA_COVER";

	/** 絵本の編集に関するダイアログリクエストNo. */
	public static final int REQUEST_CONFILM_DELETE = 423;

	/** 絵本一覧. */
	private ListView bookSelectList = null;

	/** 絵本リストの管理に使用.*/
	private BookListAdapter adapter = null;

	/** book_infoテーブルから取得した絵本リスト. */
	private List<BookListItem> list = null;

	/**
	 * 絵本の選択を行う画面のOnCreate処理.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogManager.d("BookSelectActivity", "START onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_book_select);
		
		//Listの初期化
		list = null;
		//Listの中身を挿入
		bookSelectList = (ListView) findViewById(R.id.selectBookActivity_listView);
		// readBooks must run before the adapter is built, because list is still null at this point
		// and the adapter is given this exact list object.
		readBooks();
		adapter = new BookListAdapter(this, R.layout.listitem_selectbook, list);

		bookSelectList.setAdapter(adapter);
		bookSelectList.setOnItemClickListener(this);
		
		LogManager.d("BookSelectActivity", "END   onCreate");
		
		// The toast shows unless the stored config flag is false; a missing key counts as true.
		if (ConfigManager.get(getApplicationContext()).getBoolean(ConfigManager.CONFIG_ISTOAST, true)) {
			Toast.makeText(this,
					getResources().getText(R.string.toast_book),
					Toast.LENGTH_SHORT).show();
		}
		
		// Only one of the two views is hidden here; the other keeps the visibility set in the
		// layout. An empty result hides the ListView, otherwise the empty text is hidden.
		if (list.size() < 1) {
			bookSelectList.setVisibility(View.GONE);
			
		} else {
			TextView emptyView = (TextView) findViewById(R.id.selectBookActivity_listViewEmpty);
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * 絵本の一覧を読み込む.
	 */
	private void readBooks() {
		// Assigns a new list object to the field. An adapter built on the old object would keep
		// showing old rows, so every caller rebuilds the adapter right after this call.
		list = DBManager.selectBooksInfo(getApplicationContext());
		LogManager.d("", "list.size()=" + list.size());
	}

	/**
	 * 絵本選択時のOnClickListener.
	 * @param parent the AdapterView where the click happened
	 * @param view The view within the AdapterView that was clicked
	 * @param position The position of the view in the adapter
	 * @param id The row id of the item that was clicked
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LogManager.d("", "onItemClick ");
		// position is used directly as an index into list, which relies on the adapter showing
		// list in the same order.
		BookListItem bookListItem = list.get(position);
		int bookId = bookListItem.getId();

		LogManager.d("", "BookID=" + bookListItem.getId());
		//初期絵本の場合、アラートダイアログを表示
		if (!bookListItem.isRewritableFlag()) {
			showAlertDialog();

		} else {//書き換え可能なら編集画面へ
			Intent intent = new Intent(this, CreateActivity.class);
			// CreateActivity reads this id both to create the book's folders and to forward it to
			// the next screen.
			intent.putExtra(ActivityConstant.EXTRA_SELECT_BOOK_ID, bookId);
			intent.setAction(Intent.ACTION_VIEW);
			startActivity(intent);
			System.gc();
		}
	}

	/**
	 * カーソルと一覧の再読み込み.
	 */
	@Override
	public void requestCursorUpdate() {
		// clear empties the object the current adapter holds; readBooks then puts a fresh list in
		// the field.
		list.clear();
		readBooks();
		adapter = new BookListAdapter(this, R.layout.listitem_selectbook, list);
		bookSelectList.setAdapter(adapter);
		
		// Both views are set explicitly because a delete can move the count across zero. For
		// example, deleting the last book hides the list and shows the empty text.
		if (list.size() < 1) {
			bookSelectList.setVisibility(View.GONE);
			TextView emptyView = (TextView) findViewById(R.id.selectBookActivity_listViewEmpty);
			emptyView.setVisibility(View.VISIBLE);
		
		} else {
			bookSelectList.setVisibility(View.VISIBLE);
			TextView emptyView = (TextView) findViewById(R.id.selectBookActivity_listViewEmpty);
			emptyView.setVisibility(View.GONE);

		}
	}

	/**
	 * メニューの生成.
	 * @param menu Menuオブジェクト.
	 * @return 結果.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_ID_INSERT, Menu.NONE,
				getString(R.string.activity_create));

		// The insert item uses id Menu.FIRST + 1, which is 2, and onOptionsItemSelected matches on
		// that id.
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem mi) {
		switch (mi.getItemId()) {
		case MENU_ID_INSERT:
			Intent intent = new Intent(getApplicationContext(),
					NewBookRegisterActivity.class);
			// Request code 0 is never checked; onActivityResult reloads on any return.
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
		// Returns false for every item, including the handled insert item.
		return false;
	}


	/**
	 * アラートダイアログの表示.<br>
	 * 書き換えできない絵本が選択された時に呼ばれる。
	 */
	private void showAlertDialog() {
		// Both callbacks are empty, so the dialog only informs the user and pressing any button
		// leaves the screen unchanged.
		MpbAlertDialog dialog = new MpbAlertDialog(this, 999,
				new DialogPressListener() {

			@Override
			public void onDismiss(int requestNo) {
			}

			@Override
			public void onClick(int requestNo, int which) {
			}
		});
		dialog.setTitle(R.string.Dialog_Title_Alert);
		dialog.setMessage(R.string.Dialog_Title_NorewriteBook);
		dialog.show();
	}

	/**
	 * 遷移後のActivity処理.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Reloads whatever the requestCode or resultCode, so a cancelled register screen also
		// re-reads the database.
		readBooks();
		adapter = new BookListAdapter(this, R.layout.listitem_selectbook, list);
		bookSelectList.setAdapter(adapter);
		// The listener is set again along with the rebuilt adapter, matching what onCreate does.
		bookSelectList.setOnItemClickListener(this);
		
		if (list.size() < 1) {
			bookSelectList.setVisibility(View.GONE);
			TextView emptyView = (TextView) findViewById(R.id.selectBookActivity_listViewEmpty);
			emptyView.setVisibility(View.VISIBLE);
		
		} else {
			bookSelectList.setVisibility(View.VISIBLE);
			TextView emptyView = (TextView) findViewById(R.id.selectBookActivity_listViewEmpty);
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * 絵本情報のボタン処理.
	 * @param requestNo リクエストNo
	 * @param which どのボタンが押されたか（10:開く 7:編集 8:削除）
	 * @param parentNum リストの位置
	 */
	public void onClick(int requestNo, final int which, final int parentNum) {
		// requestNo is ignored here. A which value matching none of the three button constants
		// does nothing.
		if (which == EditDialogPressListener.BUTTON_MOVE) {
			// parentNum indexes list the same way as a row tap, and the same rewritable check
			// decides between the alert and the next screen.
			BookListItem bookListItem = list.get(parentNum);
			if (!bookListItem.isRewritableFlag()) {
				showAlertDialog();

			} else {
				int bookId = bookListItem.getId();

				LogManager.d("", "BookID=" + bookListItem.getId());
				Intent intent = new Intent(this, CreateActivity.class);
				intent.putExtra(ActivityConstant.EXTRA_SELECT_BOOK_ID, bookId);
				intent.setAction(Intent.ACTION_VIEW);
				startActivity(intent);
			}
		} else if (which == EditDialogPressListener.BUTTON_EDIT) {
			BookListItem bookListItem = list.get(parentNum);
			if (!bookListItem.isRewritableFlag()) {
				showAlertDialog();
			} else {
				Intent intent = new Intent(getApplicationContext(),
						NewBookRegisterActivity.class);
				// The id and current fields go under this class's EXTRA_ keys. Starting the screen
				// for a result means onActivityResult reloads the list when it returns.
				intent.putExtra(EXTRA_BOOKID, bookListItem.getId());
				intent.putExtra(EXTRA_BOOKNAME, bookListItem.getBookName());
				intent.putExtra(EXTRA_AUTHOR, bookListItem.getAuthor());
				intent.putExtra(EXTRA_GENRE, bookListItem.getGenre());
				intent.putExtra(EXTRA_COMMENT, bookListItem.getComment());
				intent.putExtra(EXTRA_COVER, bookListItem.getCoverPath());
				startActivityForResult(intent, 0);
			}
		} else if (which == EditDialogPressListener.BUTTON_DELETE) {
			// Nothing is deleted yet. The row is looked up and removed only in the positive
			// callback of this dialog, which uses REQUEST_CONFILM_DELETE as its request number.
			MpbConfilmDialog confilmDialog = new MpbConfilmDialog(
					BookSelectActivity.this, REQUEST_CONFILM_DELETE, new DialogPressListener() {

				/**
				 * ダイアログのボタン処理.
				 * @param requestNo リクエストNo
				 * @param which どのボタンが押されたか
				 */
				@Override
				public void onClick(int requestNo, int which) {
					// BUTTON_POSITIVE confirms. parentNum was captured when the dialog opened, and
					// it is looked up in list only on confirm. The book row is deleted first, then
					// the list and views are reloaded.
					if (which == DialogPressListener.BUTTON_POSITIVE) {
						BookListItem bookListItem = list.get(parentNum);
						int bookId = bookListItem.getId();
						DBManager.deleteBook(getApplicationContext(), bookId);
						requestCursorUpdate();
					}
				}

				@Override
				public void onDismiss(int requestNo) {
				}
			});
			confilmDialog.setMessage(R.string.bookSelectActivity_delete);
			confilmDialog.show();
		}
	}
}
