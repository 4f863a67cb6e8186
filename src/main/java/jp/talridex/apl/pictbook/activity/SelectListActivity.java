/*
 * Shows one picture book's lists as an expandable list: each group is a list name from the
 * database, and its children are that list's entries. roadListData fills parent, children and
 * keySet in the same order, so one group position selects the name, the rows and the database id.
 * It reloads on create, after a delete and on return from the list creation screen. The options
 * menu opens that screen for a new list, and the edit button opens it for an existing one.
 */
package jp.talridex.apl.pictbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.talridex.apl.pictbook.R;
import jp.talridex.apl.pictbook.db.DBManager;
import jp.talridex.apl.pictbook.dialog.DialogPressListener;
import jp.talridex.apl.pictbook.dialog.EditDialogPressListener;
import jp.talridex.apl.pictbook.dialog.MpbConfilmDialog;
import jp.talridex.apl.pictbook.listadapter.SelectListAdapter;
import jp.talridex.apl.pictbook.util.ConfigManager;

/**
 * リスト選択画面
 */
public class SelectListActivity extends SdCheckActivity {
	//request_code
	private static final int REQUEST_WARNING = 32; // 警告ダイアログリクエストコード
	private static final int REQUEST_LIST_REGISTER = 21;

	/**
	 * Extras passed to CreateListDataActivity; an empty name with id -1 asks for a new list.
	 */
	public static final String EXTRA_LIST_NAME = "EXTRA_LIST_NAME";
	public static final String EXTRA_LIST_ID = "EXTRA_LIST_ID";

	//menu_id
	private static final int MENU_ID_INSERT = Menu.FIRST + 1;
	//部品
	private ExpandableListView listView = null;
	private SelectListAdapter adapter = null;
	//社内変数
	private List<String> parent = null;
	private List<List<String>> children = null;
	/**
	 * Read from the intent, with -1 when the extra is missing, and passed on to every database
	 * call and to the creation screen.
	 */
	private int bookId = 0;
	private Map<Integer,String> map = null;
	//リストNo・親リスト　格納用
	private Integer[] keySet = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_list);
		//部品セット
		listView = (ExpandableListView)findViewById(R.id.SelectListActivity_expandableList);
		roadListData();

		//Toast表示（コンフィグファイルの設定値による）
		if (ConfigManager.get(getApplicationContext()).getBoolean(ConfigManager.CONFIG_ISTOAST, true)) {
			Toast.makeText(
					this,
					getResources().getText(R.string.toast_list),
					Toast.LENGTH_SHORT).show();
		}
	}
/**
 * 	DBからリストデータを読み込む
 */
	private void roadListData(){
		parent = new ArrayList<String>();
		children = new ArrayList<List<String>>();

		bookId = getIntent().getIntExtra(ActivityConstant.EXTRA_SELECT_BOOK_ID, -1);

		map = DBManager.selectAllListName(getApplicationContext(),bookId,true);
		// The map's key order fixes the group order, and parent, children and keySet are all built
		// from this one array, so their indices line up.
		keySet = map.keySet().toArray(new Integer[0]);
		for(int i = 0;i < keySet.length;i++){
			int id = keySet[i];
			parent.add(map.get(id));

			// The list id is passed to the database as a string.
			List<String> childList = DBManager.selectAllListDatas(getApplicationContext(),
					bookId,String.valueOf(id));

			//子リストを追加
			children.add(childList);
		}
		//Adapterに設定データをセット
		adapter = new SelectListAdapter(SelectListActivity.this,parent,children);
		// A new adapter is built on every load, so reloading after an edit or delete replaces the
		// whole view.
		listView.setAdapter(adapter);
		//リスト自体がない場合
		if(parent.size() < 1){
			listView.setVisibility(View.GONE);
			((TextView)findViewById(R.id.SelectListActivity_expandableListEmpty)).setVisibility(View.VISIBLE);
		}else{
			listView.setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.SelectListActivity_expandableListEmpty)).setVisibility(View.GONE);
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_ID_INSERT, Menu.NONE,getString(R.string.activity_create));
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// Opens the creation screen with an empty name and id -1, whichever menu item was chosen.
		Intent intent = new Intent(SelectListActivity.this,CreateListDataActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.putExtra(ActivityConstant.EXTRA_SELECT_BOOK_ID, bookId);
		intent.putExtra(EXTRA_LIST_NAME, "");
		intent.putExtra(EXTRA_LIST_ID, -1);
		startActivityForResult(intent, REQUEST_LIST_REGISTER);

		return false;
	}
	/**
	 * parentListNum is a group position from the last load; BUTTON_EDIT opens the list for editing,
	 * BUTTON_DELETE asks before deleting it.
	 */
	public void onClick(int requestNo, int which,final int parentListNum) {
		if(which == EditDialogPressListener.BUTTON_EDIT){
			//リスト編集画面へ
			Intent intent = new Intent(SelectListActivity.this,CreateListDataActivity.class);
			intent.setAction(Intent.ACTION_VIEW);
			intent.putExtra(ActivityConstant.EXTRA_SELECT_BOOK_ID, bookId);
			// parentListNum must come from the current load, because roadListData replaces parent
			// and keySet.
			intent.putExtra(EXTRA_LIST_NAME, parent.get(parentListNum));
			intent.putExtra(EXTRA_LIST_ID, keySet[parentListNum]);
			startActivityForResult(intent, REQUEST_LIST_REGISTER);
		}else if(which == EditDialogPressListener.BUTTON_DELETE){
			//リスト削除確認
			MpbConfilmDialog dialog = new MpbConfilmDialog(SelectListActivity.this, REQUEST_WARNING, new DialogPressListener() {
				@Override
				public void onClick(int requestNo, int which) {
					// Any button other than BUTTON_NEGATIVE confirms the delete.
					if(which != BUTTON_NEGATIVE){
						// Reloads only when deleteList does not return -1; on -1 the screen keeps
						// the old groups.
						long result = DBManager.deleteList(getApplicationContext(), bookId, keySet[parentListNum]);
						if(result != -1){
							roadListData();
						}
					}
				}
				public void onDismiss(int requestNo){
					//ダイアログが閉じたときのメソッド
				}
			});
			dialog.setTitle(R.string.Dialog_Title_Confilm);
			dialog.setMessage(R.string.Dialog_Message_updateList);
			dialog.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Reloads for any result code from the creation screen, including a cancel.
		switch(requestCode){
		//リスト作成画面
		case REQUEST_LIST_REGISTER:
			roadListData();
			break;
		}
	}
}
