/*
 * Edits the name and items of one list belonging to a book, then writes the list to the database.
 * onCreate reads the book id, list name and list id from the intent; given a list id, it loads the
 * stored items into initList and copies them into stringList and the adapter's list. Adding an
 * item and deleteItem change list and stringList together, keeping them aligned by index. The OK
 * button requires a name and at least one item. It then inserts a new list, or in edit mode
 * updates it, asking for confirmation first when the items differ from initList. Dialog answers
 * return through onClick(int, int), keyed by request number.
 */
package jp.talridex.apl.pictbook.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.talridex.apl.pictbook.R;
import jp.talridex.apl.pictbook.db.DBManager;
import jp.talridex.apl.pictbook.dialog.DialogPressListener;
import jp.talridex.apl.pictbook.dialog.MpbConfilmDialog;
import jp.talridex.apl.pictbook.listadapter.CreateListDataAdapter;
import jp.talridex.apl.pictbook.listadapter.ListDataItem;
import jp.talridex.apl.pictbook.log.LogManager;

/**
 * リストデータの入力制御を行う.
 */
public class CreateListDataActivity extends SdCheckActivity implements
		View.OnClickListener, DialogPressListener {

	/** ダイアログリクエストNo.リスト名を入力してください */
	private static final int REQUEST_TITLE_INPUT = 43;
	/** ダイアログリクエストNo.この変更を破棄しても良いですか */
	private static final int REQUEST_WARNING = 92;
	/** ダイアログリクエストNo.このリストの項目を削除しますか？*/
	private static final int REQUEST_DELETE_ELEMENTS = 432;

	/** リスト内の項目を表示 */
	private ListView listView = null;

	/** リストの名前入力用 */
	private EditText titleBox = null;

	/** リストの項目入力用 */
	private EditText elementBox = null;

	/** リストを保存するボタン */
	private Button okButton = null;

	/** 項目を追加するボタン */
	private ImageButton addButton = null;

	/** 項目を表示するリストの管理に使用.*/
	private List<ListDataItem> list = null;

	/** リストの管理に使用.*/
	private CreateListDataAdapter adapter = null;

	/** 絵本ID. */
	private int bookId = 0;

	/** テーブルの番号. */
	private int listId = -1;

	/** 編集されることを確認するための記録リスト. */
	private List<String> initList = null;

	/** list用にリストを格納. */
	private List<String> stringList = null;

	/** 選択中の項目. */
	private int selected = -1;

	/** 編集済みフラグ. */
	private boolean editFlg = false;

	/**
	 * 画面が生成される触媒となるインテントからbookIdを取得、ListDataItemsを生成
	 * @param savedInstanceState 前回の状態
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The soft keyboard is kept hidden when the screen opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); // startup・・・で隠すが、キーボードが上がってこないように
		setContentView(R.layout.activity_create_list);

		listView = (ListView) findViewById(R.id.createList_listView);
		titleBox = (EditText) findViewById(R.id.createListActivity_listTitle);
		elementBox = (EditText) findViewById(R.id.createListActivity_listElements);
		okButton = (Button) findViewById(R.id.createListActivity_okButton);
		okButton.setOnClickListener(this);
		addButton = (ImageButton) findViewById(R.id.createListActivity_addButton);
		addButton.setOnClickListener(this);

		Intent intent = getIntent();
		bookId = intent.getIntExtra(ActivityConstant.EXTRA_SELECT_BOOK_ID, -1);
		String listName = intent.getStringExtra(SelectListActivity.EXTRA_LIST_NAME);
		// ここで渡されるlistIdを使ってStringListの値を取得する
		listId = intent.getIntExtra(SelectListActivity.EXTRA_LIST_ID, -1);

		// Both start empty so that isChanged also works for a new list; initList is replaced only
		// when a list id was passed.
		stringList = new ArrayList<String>();
		initList = new ArrayList<String>();

		list = new ArrayList<ListDataItem>();
		adapter = new CreateListDataAdapter(getApplicationContext(),
				R.layout.listitem_createlist, list, this);

		if (listName != null && listName.length() > 0) {
			titleBox.setText(listName);
			// A passed name alone turns on edit mode, so OK then goes to updateListData even when
			// listId is -1.
			editFlg = true;
		}

		// -1 is the getIntExtra default, meaning no existing list was passed.
		if (listId != -1) {
			// 既存リストの要素をlistに入れる
			initList = DBManager.selectAllListDatas(getApplicationContext(),
					bookId, String.valueOf(listId));

			for (int i = 0; i < initList.size(); i++) {
				stringList.add(initList.get(i));
				// Loaded items are numbered from 1, so three stored items get 1, 2 and 3.
				ListDataItem item = new ListDataItem(i + 1, initList.get(i));
				adapter.add(item);
			}

			editFlg = true;
		}

		listView.setAdapter(adapter);

	}

	/**
	 * リストの更新
	 */
	private void updateList() {
		// A new adapter over the same list object is bound after each add, delete or restore so
		// the view shows the current contents.
		adapter = new CreateListDataAdapter(getApplicationContext(),
				R.layout.listitem_createlist, list, this);
		listView.setAdapter(adapter);
	}

	/**
	 * 内容を比べ、編集されていればtrueを返す
	 * @return 変更されていたらtrue
	 */
	private boolean isChanged() {
		// The comparison is by position: [a, b] against [b, a] counts as changed, as does any
		// difference in length. The title is not compared.
		if (initList.size() == stringList.size()) {
			for (int i = 0; i < initList.size(); i++) {
				if (!initList.get(i).equals(stringList.get(i))) {
					return true;
				}
			}

		} else {
			return true;
		}

		return false;
	}

	/**
	 * 追加ボタンおよびOkボタン押下時のリスナー
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.createListActivity_addButton) {
			String inputItem = elementBox.getText().toString();
			if (!TextUtils.isEmpty(inputItem)) {
				// Empty input is ignored. The item number is the size before adding, so the first
				// item added to an empty list gets 0.
				list.add(new ListDataItem(list.size(), inputItem));
				stringList.add(inputItem);
				updateList();
				// リストの編集
				elementBox.setText("");
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden after each successful add.
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

			}
		} else if (v.getId() == R.id.createListActivity_okButton) {
			// 空白がないかチェック
			if (titleBox.getText().length() < 1) {
				// The missing-name and missing-item dialogs both use REQUEST_TITLE_INPUT, on which
				// onClick(int, int) takes no action, so they only inform the user.
				MpbConfilmDialog dialog = new MpbConfilmDialog(this,
						REQUEST_TITLE_INPUT, this);
				dialog.setTitle(R.string.Dialog_Title_Alert);
				dialog.setMessage(R.string.createListActivity_message_noListName);
				dialog.show();

			} else if (adapter.getCount() == 0) {
				MpbConfilmDialog dialog = new MpbConfilmDialog(this,
						REQUEST_TITLE_INPUT, this);
				dialog.setTitle(R.string.Dialog_Title_Alert);
				dialog.setMessage(R.string.createListActivity_message_noListElements);
				dialog.show();

			} else {
				// In edit mode, changed items need confirmation first. Unchanged items go straight
				// to updateListData, which still writes the current title.
				if (editFlg) {
					// 内容が変更されているかチェック
					if (isChanged()) {
						MpbConfilmDialog dialog = new MpbConfilmDialog(this,
								REQUEST_WARNING, this);
						dialog.setTitle(R.string.Dialog_Title_Alert);
						dialog.setMessage(R.string.createListActivity_message_editList);
						dialog.show();

					} else {
						updateListData();
					}

				} else {
					insertListData();
				}
			}
		}
	}

	/**
	 * 選択項目の削除処理.
	 * @param listNum リスト内の番号
	 */
	public void deleteItem(final int listNum) {
		// The position is kept in selected because the dialog answer later arrives with only a
		// request number.
		selected = listNum;
		MpbConfilmDialog dialog = new MpbConfilmDialog(this,
				REQUEST_DELETE_ELEMENTS, this);
		dialog.setTitle(R.string.Dialog_Title_Confilm);
		dialog.setMessage(R.string.createListActivity_message_deleteList,
				stringList.get(listNum));
		dialog.show();
	}

	/**
	 * リストの要素を改変する場合の処理
	 */
	@Override
	public void onClick(int requestNo, int which) {
		// BUTTON_NEGATIVE is treated as cancel; every other value carries out the request.
		if (which != BUTTON_NEGATIVE) {

			switch (requestNo) {
			case REQUEST_WARNING:
				updateListData();
				break;

			case REQUEST_DELETE_ELEMENTS:
				// Removing by index from both lists keeps list and stringList aligned.
				list.remove(selected);
				stringList.remove(selected);
				updateList();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * リストデータの登録.
	 */
	private void insertListData() {
		// Only the insert path sets RESULT_OK before finishing; updateListData finishes without
		// setting a result.
		DBManager.insertListData(getApplicationContext(), bookId, titleBox
				.getText().toString(), stringList);

		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 画面の向きを固定し、listの変更を行う。
	 */
	private void updateListData() {
		// The current orientation is locked before the database write and finish. An orientation
		// that is neither landscape nor portrait is left unlocked.
		Configuration config = getResources().getConfiguration();
		LogManager.d(this.getClass().toString(), "Orientation = " + config.orientation);

		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		DBManager.updateListData(getApplicationContext(), bookId, listId,
				titleBox.getText().toString(), stringList);

		finish();
	}

	@Override
	public void onDismiss(int requestNo) {
	}

	/**
	 * ステートの保存
	 * @param outState
	 *            状態を保持するBundle
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		LogManager.d("", "onSaveInstanceState");
		super.onSaveInstanceState(outState);

		outState.putInt("bookId", bookId);
		// onRestoreInstanceState reads back only stringList and list; the bookId and listId saved
		// here are not read there.
		outState.putLong("listId", listId);
		// The Serializable casts hold because onCreate creates both fields as ArrayList.
		outState.putSerializable("stringList", (Serializable) stringList);
		outState.putSerializable("list", (Serializable) list);
	}

	/**
	 * ステートの復帰.
	 * @param savedInstanceState
	 *            状態を保持するBundle
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// The restored lists replace the fields and updateList rebinds them. initList is not part
		// of the saved state.
		stringList = (List<String>) savedInstanceState
				.getSerializable("stringList");
		list = (List<ListDataItem>) savedInstanceState.getSerializable("list");
		updateList();
	}

}
