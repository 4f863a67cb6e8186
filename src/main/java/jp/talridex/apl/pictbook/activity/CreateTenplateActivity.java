/*
 * Lets the user build or edit a page template: an ordered list of layout parts, capped at
 * ActivityConstant.MAX_PARTS, plus a background color. onCreate loads an existing template from
 * the database when an edit id arrives in the intent. Tapping the list footer opens a category
 * dialog and then a part dialog, and addLayoutParts inserts the chosen part. Tapping an existing
 * row opens a dialog to set up, delete, move or add around that row. Saving passes through
 * confirmation and name dialogs, then a worker thread writes the database and posts the finish
 * back to the UI thread.
 */
package jp.talridex.apl.pictbook.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.talridex.apl.pictbook.R;
import jp.talridex.apl.pictbook.db.DBManager;
import jp.talridex.apl.pictbook.dialog.DialogPressListener;
import jp.talridex.apl.pictbook.dialog.MpbConfilmDialog;
import jp.talridex.apl.pictbook.dialog.MpbInputTitleDialog;
import jp.talridex.apl.pictbook.dialog.MpbProgressDialog;
import jp.talridex.apl.pictbook.dialog.SaveAlertDialog;
import jp.talridex.apl.pictbook.listadapter.CreateTenpAdapter;
import jp.talridex.apl.pictbook.listadapter.CreateTenpItem;
import jp.talridex.apl.pictbook.listadapter.DialogPartsItem;
import jp.talridex.apl.pictbook.listadapter.DialogPartsItemAdapter;
import jp.talridex.apl.pictbook.log.LogManager;
import jp.talridex.apl.pictbook.parts.PartsAttributeConst;
import jp.talridex.apl.pictbook.parts.PartsConst;
import jp.talridex.apl.pictbook.parts.PartsDialogConst;
import jp.talridex.apl.pictbook.parts.PartsInfo;
import jp.talridex.apl.pictbook.parts.TenpPartsAttribute;

public class CreateTenplateActivity extends SdCheckActivity implements OnItemClickListener, DialogPressListener{

	private ListView listView = null;
	private LinearLayout backColorPrev = null;
	private List<CreateTenpItem> list = null;
	/**
	 * Filled only in edit mode with the same item references that list held right after loading;
	 * updateDatas compares mapping ids against it to find parts the user removed.
	 */
	private List<CreateTenpItem> beforeList = null;	// 変更前のリスト
	private CreateTenpAdapter adapter = null;
	private int bookId = 0;		// この値を使用する処理時はインテント経由の値
	/**
	 * 999 is the "no template" default read in onCreate; any other value switches the screen to
	 * edit mode.
	 */
	private int templateId = 0;
	/**
	 * Stays null for a new template or when no row was found, which makes showNameInputDialog
	 * propose a generated name.
	 */
	private String tempName = null;
	private int backColorCode = Color.WHITE;
	/**
	 * Built by readTemplate in slot order, so index i lines up with typeList and mappingIdList
	 * there.
	 */
	private List<Integer[]> sPartsList = null;
	private boolean isEditMode = false;
	/**
	 * Set by every edit (add, delete, move, setting result, color change) and checked by the back
	 * key to decide whether to ask about saving.
	 */
	private boolean isChanged = false;

	private View footerView = null;
	// レイアウトパーツ種別選択ダイアログ
	private Dialog partsCustomDialog = null;
	/**
	 * Recreated on each show by createPartsDialog, so its category list reflects the current
	 * counters.
	 */
	private Dialog partsTypeSelectDialog = null;
	/**
	 * Recreated by createPartsSelectDialog for the chosen category each time.
	 */
	private Dialog partsSelectDialog = null;

	private MpbProgressDialog progressDialog = null;	// 汎用プログレスダイアログクラス

	/**
	 * Position of the tapped row in listView; doubles as the insert index for new parts and as the
	 * target of the custom actions.
	 */
	private int selectListPosition = -1;
	/**
	 * Index within the part dialog's own items, already corrected for the sound or movie header
	 * row.
	 */
	private int selectPartsPosition = -1;
	private int selectPartsCategory = -1;	// 選択されたパーツカテゴリ

	/**
	 * Counts of gallery, movie and sound parts in the list, raised on load and add and lowered on
	 * delete; they are passed to PartsDialogConst.getItemList to build the category dialog.
	 */
	private int galleryCount = 0;
	private int videoCount = 0;
	private int soundCount = 0;

	/**
	 * Reassigned by each dialog builder, so it always points at the list of the most recently
	 * created dialog.
	 */
	private ListView partsListView = null;
	private static final int REQUEST_INTENT_SETTING = 3;
	private static final int REQUEST_TENPNAME_DIALOG = 4;


	// 背景色選択画面へのインテント
	private static final int REQUEST_INTENT_BACKCOLOR = 8;
	/**
	 * Kept as a field because onClick reads the typed title from it after the dialog reports its
	 * button.
	 */
	private MpbInputTitleDialog inputTitleDialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_create_tenp);

		listView = (ListView) findViewById(R.id.createTenpList);

		list = new ArrayList<CreateTenpItem>();// リスト初期化

		Button backColorButton = (Button) findViewById(R.id.createTemplate_colorButton);
		backColorPrev = (LinearLayout) findViewById(R.id.createTemplate_colorPrev);

		// -1 is used when the caller sends no book id.
		bookId = getIntent().getIntExtra(ActivityConstant.EXTRA_SELECT_BOOK_ID, -1);

		// リストビューにフッター追加
		footerView = getLayoutInflater().inflate(R.layout.footer_create_tenp, null);
		// The footer row is added before setAdapter so it is part of the list from the start; its
		// view id is how onItemClick tells it from part rows.
		listView.addFooterView(footerView);

		// テンプレートリスト初期化
		adapter = new CreateTenpAdapter(getApplicationContext(), R.layout.listitem_create_tenp, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		templateId = getIntent().getIntExtra(ActivityConstant.EXTRA_EDIT_TEMP_ID, 999); // テンプレートIDの受け取り

		// A real template id is present, so the stored parts are loaded into list through the
		// adapter before the snapshot below is taken.
		if(templateId != 999) {
			// 編集モード用のテンプレート読み込み
			readTemplate(templateId);
			// Set after readTemplate, which does not read this flag.
			isEditMode = true;

			// リスト変更チェック用変数初期化
			beforeList = new ArrayList<CreateTenpItem>();
			// Copies references, not items, so beforeList records which item objects existed at
			// load time.
			for(int i = 0; i < list.size(); i++) {
				beforeList.add(list.get(i));
			}
		}

		// 背景色を描画
		PartsAttributeConst.setBackGroundTex(backColorPrev, backColorCode, true);

		// 背景色選択リスナ
		backColorButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 背景色選択画面のインテントを呼び出し
				Intent intent = new Intent(CreateTenplateActivity.this, SelectBackColorActivity.class);
				// The chosen color comes back through onActivityResult with
				// REQUEST_INTENT_BACKCOLOR.
				startActivityForResult(intent, REQUEST_INTENT_BACKCOLOR);
			}
		});

		Button saveButton = (Button) findViewById(R.id.createTemplate_save);

		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The same save path is used by the back-key dialog's "save" choice.
				save();
			}
		});

	}

	/**
	 * Reads one template row holding ten slot pairs, tenp_type_N and tenp_item_N, where a type of
	 * 0 marks an empty slot. Each filled slot appends its type, mapping id and part-id array to
	 * three parallel lists, and only then are the parts built in order. Example: slots 1 and 3
	 * filled, slot 2 empty, gives lists of size 2, with i=0 for slot 1 and i=1 for slot 3.
	 */
	private void readTemplate(int tenpId) {

		// DBからテンプレートの情報を取得
		Cursor cursor = DBManager.selectTenpFromId(getApplicationContext(), bookId, tenpId);

		List<Integer> typeList = new ArrayList<Integer>();
		List<Integer> mappingIdList = new ArrayList<Integer>();

		sPartsList = new ArrayList<Integer[]>();

		int partsMappingId = 0;

		// With no matching row, tempName stays null, the color stays white and list stays empty.
		if(cursor.getCount() > 0 && cursor.moveToFirst()) {

			// テンプレート名
			tempName = cursor.getString(cursor.getColumnIndex("name"));
			// 背景色
			backColorCode = cursor.getInt(cursor.getColumnIndex("background"));

			// 構成パーツ
			int type1 = cursor.getInt(cursor.getColumnIndex("tenp_type_1"));
			if(type1 != 0) {
				LogManager.i("LOGLOG", "type1:" + type1);
				partsMappingId = cursor.getInt(cursor.getColumnIndex("tenp_item_1"));
				addSpartsIds(type1, typeList, partsMappingId, mappingIdList);
			}

			int type2 = cursor.getInt(cursor.getColumnIndex("tenp_type_2"));
			if(type2 != 0) {
				LogManager.i("LOGLOG", "type2:" + type2);
				partsMappingId = cursor.getInt(cursor.getColumnIndex("tenp_item_2"));
				addSpartsIds(type2, typeList, partsMappingId, mappingIdList);
			}

			int type3 = cursor.getInt(cursor.getColumnIndex("tenp_type_3"));
			if(type3 != 0) {
				LogManager.i("LOGLOG", "type3:" + type3);
				partsMappingId = cursor.getInt(cursor.getColumnIndex("tenp_item_3"));
				addSpartsIds(type3, typeList, partsMappingId, mappingIdList);
			}

			int type4 = cursor.getInt(cursor.getColumnIndex("tenp_type_4"));
			if(type4 != 0) {
				LogManager.i("LOGLOG", "type4:" + type4);
				partsMappingId = cursor.getInt(cursor.getColumnIndex("tenp_item_4"));
				addSpartsIds(type4, typeList, partsMappingId, mappingIdList);
			}

			int type5 = cursor.getInt(cursor.getColumnIndex("tenp_type_5"));
			if(type5 != 0) {
				LogManager.i("LOGLOG", "type5:" + type5);
				partsMappingId = cursor.getInt(cursor.getColumnIndex("tenp_item_5"));
				addSpartsIds(type5, typeList, partsMappingId, mappingIdList);
			}

			int type6 = cursor.getInt(cursor.getColumnIndex("tenp_type_6"));
			if(type6 != 0) {
				LogManager.i("LOGLOG", "type6:" + type6);
				partsMappingId = cursor.getInt(cursor.getColumnIndex("tenp_item_6"));
				addSpartsIds(type6, typeList, partsMappingId, mappingIdList);
			}

			int type7 = cursor.getInt(cursor.getColumnIndex("tenp_type_7"));
			if(type7 != 0) {
				LogManager.i("LOGLOG", "type7:" + type7);
				partsMappingId = cursor.getInt(cursor.getColumnIndex("tenp_item_7"));
				addSpartsIds(type7, typeList, partsMappingId, mappingIdList);
			}

			int type8 = cursor.getInt(cursor.getColumnIndex("tenp_type_8"));
			if(type8 != 0) {
				LogManager.i("LOGLOG", "type8:" + type8);
				partsMappingId = cursor.getInt(cursor.getColumnIndex("tenp_item_8"));
				addSpartsIds(type8, typeList, partsMappingId, mappingIdList);
			}

			int type9 = cursor.getInt(cursor.getColumnIndex("tenp_type_9"));
			if(type9 != 0) {
				LogManager.i("LOGLOG", "type9:" + type9);
				partsMappingId = cursor.getInt(cursor.getColumnIndex("tenp_item_9"));
				addSpartsIds(type9, typeList, partsMappingId, mappingIdList);
			}

			int type10 = cursor.getInt(cursor.getColumnIndex("tenp_type_10"));
			if(type10 != 0) {
				LogManager.i("LOGLOG", "type10:" + type10);
				partsMappingId = cursor.getInt(cursor.getColumnIndex("tenp_item_10"));
				// Ten filled slots means the list is already at its maximum, so the add footer is
				// taken away.
				addSpartsIds(type10, typeList, partsMappingId, mappingIdList);
				// 10個目が存在する場合にはフッターを除去
				listView.removeFooterView(footerView);
			}

			// Runs after every slot has been collected, so position i matches the order the slots
			// were stored in.
			for(int i = 0 ; i < sPartsList.size(); i++) {
				readSparts(typeList.get(i), mappingIdList.get(i), sPartsList.get(i), i);
			}
		}
		// Closed on both the found and not-found paths.
		cursor.close();
	}

	/**
	 * Keeps the three lists the same length by appending to all of them on each call, looking up
	 * the part-id array for the mapping id through DBManager.
	 */
	private void addSpartsIds(int type, List<Integer> typeList, int partsMappingId, List<Integer> mappingIdList) {
		typeList.add(type);
		mappingIdList.add(partsMappingId);

		Integer[] sPartsIds = DBManager.selectSpartsId(getApplicationContext(), bookId, partsMappingId);
		sPartsList.add(sPartsIds);
	}


	/**
	 * Builds one list item from its stored attribute rows and appends it through the adapter. A
	 * null id array adds no item and changes no counter, so the list can end up shorter than the
	 * number of filled slots.
	 */
	private void readSparts(int type, int partsMapId, Integer[] sPartsIds, int position) {
		LogManager.d("", "sPartsIds=" + sPartsIds);
		if(sPartsIds != null) {
			TenpPartsAttribute[] attributeArray = new TenpPartsAttribute[sPartsIds.length];

			for(int i = 0; i < sPartsIds.length; i ++) {

				// One attribute object per stored part id, in the order the ids were returned.
				attributeArray[i] = DBManager.selectSparts(getApplicationContext(), bookId, sPartsIds[i]);
			}

			CreateTenpItem item = CreateTenpItem.getCreateTenpItem(getApplicationContext(), bookId, partsMapId, type, attributeArray);

			// The category is derived from the stored type so the counters match what the category
			// dialog later sees.
			if(PartsDialogConst.getPartsCategory(type) == PartsConst.CATEGORY_GALLERY) {
				galleryCount++;
			}

			if(PartsDialogConst.getPartsCategory(type) == PartsConst.CATEGORY_SOUND) {
				soundCount++;
			}

			if(PartsDialogConst.getPartsCategory(type) == PartsConst.CATEGORY_MOVIE) {
				videoCount++;
			}

			adapter.add(item);

		}

	}

	/**
	 * Adds one new part of selectPartsCategory and selectPartsPosition at selectListPosition,
	 * doing nothing once the list is full. From the footer, selectListPosition equals list.size()
	 * because the footer follows the items, so the part is appended; for example, with 3 items the
	 * footer is position 3 and the insert goes to index 3.
	 */
	public void addLayoutParts() {
		if(list.size() < ActivityConstant.MAX_PARTS) {

			CreateTenpItem item = CreateTenpItem.getCreateTenpItem(getApplicationContext(), bookId, selectPartsCategory, selectPartsPosition);


			if(selectPartsCategory == PartsConst.CATEGORY_GALLERY) {
				galleryCount++;
			}
			else if(selectPartsCategory == PartsConst.CATEGORY_MOVIE) {
				videoCount++;
			}
			else if(selectPartsCategory == PartsConst.CATEGORY_SOUND) {
				soundCount++;
			}

			// The code reads list right after this call, relying on the adapter changing the same
			// list instance it was given in onCreate.
			adapter.insert(item, selectListPosition);
			isChanged = true;
			// Once the maximum is reached the footer goes, so no further add can start from the
			// footer; deleting a part puts it back.
			if(list.size() == ActivityConstant.MAX_PARTS) {
				// 10個目が存在する場合にはフッターを除去
				listView.removeFooterView(footerView);
			}

		}
	}

	// 入力中からの復帰処理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is examined; with no changes it is passed to the superclass, otherwise
		// a save prompt is shown.
		boolean ret = false;

	    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	    	if(!isChanged) {
	    		// 変更なし
	    		ret = super.onKeyDown(keyCode, event);
	    	}
	    	else {
	    		// 変更あり
	    		// 確認ダイアログを表示
	    		SaveAlertDialog dialog = new SaveAlertDialog(this, 3, new DialogPressListener() {

					@Override
					public void onClick(int requestNo, int which) {
						// "Save" runs the normal save path, which may still show its own dialogs;
						// "don't save" closes the screen and drops the edits.
						if(which == BUTTON_SAVE_YES) {
							// "保存する"選択
							save();
						}
						else if(which == BUTTON_SAVE_NO) {
							// "保存しない"選択
							finish();
						}
					}

					@Override
					public void onDismiss(int requestNo) {
					}
				});

	    		dialog.setTitle(R.string.Dialog_Title_Alert);
	    		dialog.setMessage(R.string.Dialog_Message_alertSave);
	    		dialog.show();
	    	}

	    }

	    return ret;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Stored before either dialog opens, because the dialog handlers and addLayoutParts read
		// it later.
		selectListPosition = position;

		// The footer's view id is what tells the add row apart from a part row.
		if(view.getId() == R.id.createPagesFooter) {
			showPartsSelectDialog();
		}
		else {
			showPartsCustomDialog();
		}
	}

	private void showPartsSelectDialog() {
		// Rebuilt on every show so the offered categories follow the current gallery, movie and
		// sound counts.
		createPartsDialog();

		partsTypeSelectDialog.show();
	}

	private void showPartsCustomDialog() {
		createPartsCustomDialog();

		partsCustomDialog.show();
	}

	/**
	 * Receives the name dialog's button press; only REQUEST_TENPNAME_DIALOG with BUTTON_POSITIVE
	 * leads to a save.
	 */
	@Override
	public void onClick(int requestNo, int which) {

		switch(requestNo) {

		case REQUEST_TENPNAME_DIALOG:

			if(which == BUTTON_POSITIVE) {
				final String title = inputTitleDialog.getText();

				// プログレスダイアログ生成
				progressDialog = new MpbProgressDialog(this)
				.setTitle(R.string.ProgressDialog_title)
				.setMessage(R.string.ProgressDialog_message);

				// プログレスダイアログ呼び出し
				progressDialog.show();

				// Created here on the UI thread, so the runnable posted from the worker thread
				// runs on the UI thread.
				final Handler mHandler = new Handler();

				// ダイアログ上で表示するための別スレッド
				new Thread() {
					@Override
					public void run() {

						insertRun(mHandler, title);
					}
				}.start();
			}
			break;

		}
	}

	/**
	 * Runs on the worker thread and chooses update or insert by isEditMode. The finally block
	 * posts the close-down whether or not the write throws, so the progress dialog is dismissed
	 * and the screen finishes with RESULT_OK either way, while an exception still propagates on
	 * the worker thread.
	 */
	private void insertRun(final Handler mHandler, String title) {

		try {

			if(isEditMode) {

				updateDatas(title);
			}
			else {
				inputDatas(title);

			}
		}
		finally {
			// UI更新用メソッドを登録
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// ダイアログ終了
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);

					progressDialog.dismiss();

					finish();
				}
			});
		}
	}

	// カスタム用パーツ選択ダイアログを作成
	private void createPartsCustomDialog() {

		// Builds the dialog for an existing row; its actions come from
		// PartsDialogConst.getCustomItemList using selectListPosition and list.size(), so it is
		// rebuilt every time.
		AlertDialog.Builder alertDialogPartsList = new AlertDialog.Builder(this);
		LayoutInflater inflate = LayoutInflater.from(this);

		final View layout = inflate.inflate(R.layout.dialog_parts_list, (ViewGroup) findViewById(R.id.dialogPartsList));
		partsListView = (ListView) layout.findViewById(R.id.dplList);

		// フッタなどの追加
		partsListView.addFooterView(getLayoutInflater().inflate(R.layout.dialog_parts_list_footer, null), null ,true);

		partsListView.setAdapter(getDialogCustomItem());

		alertDialogPartsList.setView(layout);
		partsListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				if(view.getId() == R.id.dialogPartsListFooter) {
					partsCustomDialog.dismiss();
				}
				else {
					// フッター付きのため、アダプターはHeaderViewListAdapterとして扱う
					customClickEvent(parent.getAdapter().getItem(position));
					partsCustomDialog.dismiss();
				}
			}


		});

		partsCustomDialog = alertDialogPartsList.create();

	}

	// パーツ選択ダイアログを作成
	private void createPartsDialog() {

		// Builds the category dialog from the current counters; a choice either adds an icon at
		// once or opens the part dialog for that category.
		AlertDialog.Builder alertDialogPartsList = new AlertDialog.Builder(this);

		LayoutInflater inflate = LayoutInflater.from(this);

		// パーツ種別選択ダイアログ作成
		final View layout = inflate.inflate(R.layout.dialog_parts_list, (ViewGroup) findViewById(R.id.dialogPartsList));
		partsListView = (ListView) layout.findViewById(R.id.dplList);

		// フッタなどの追加

		partsListView.addFooterView(getLayoutInflater().inflate(R.layout.dialog_parts_list_footer, null), null ,true);

		partsListView.setAdapter(getDialogItem());

		alertDialogPartsList.setView(layout);
		partsListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				if(view.getId() == R.id.dialogPartsListFooter) {

					partsTypeSelectDialog.dismiss();
				}
				else {
					// アイテムからパーツのタイプを取得
					List<DialogPartsItem> list = PartsDialogConst.getItemList(galleryCount, videoCount, soundCount);

					DialogPartsItem item = list.get(position);

					int type = PartsDialogConst.getItemType(item);

					if(type == BUTTON_ICON) {
						// アイコンは1パーツのみなので、ここで追加
						selectPartsCategory = PartsConst.CATEGORY_ICON;
						addLayoutParts();
					}
					else {

						// Building this dialog also sets selectPartsCategory, through
						// getDialogPartsItem, before any part is picked.
						createPartsSelectDialog(type);
						partsSelectDialog.show();
					}
					partsTypeSelectDialog.dismiss();
				}
			}
		});

		partsTypeSelectDialog = alertDialogPartsList.create();

	}

	// パーツ選択ダイアログを作成
	private void createPartsSelectDialog(final int itemType) {

		// Builds the list of concrete parts for one category. Sound and movie get a non-selectable
		// caution header, which shifts item positions by one, and the footer leads back to the
		// category dialog.
		AlertDialog.Builder alertDialogPartsList = new AlertDialog.Builder(this);

		LayoutInflater inflate = LayoutInflater.from(this);

		// パーツ種別選択ダイアログ作成
		final View layout = inflate.inflate(R.layout.dialog_parts_list, (ViewGroup) findViewById(R.id.dialogPartsList));
		partsListView = (ListView) layout.findViewById(R.id.dplList);

		// 音声・動画の場合のヘッダ情報の生成
		if(itemType == BUTTON_SOUND) {

			View view =  getLayoutInflater().inflate(R.layout.dialog_parts_list_header, null);

			TextView textView = (TextView) view.findViewById(R.id.partsDialogHeader_caution);
			textView.setText(R.string.Toast_CreatePageActivity_sound);

			// The false flag makes the header not selectable, so taps on it do not count as
			// choices.
			partsListView.addHeaderView(view,null, false);
		}
		else if(itemType == BUTTON_MOVIE) {

			View view =  getLayoutInflater().inflate(R.layout.dialog_parts_list_header, null);

			TextView textView = (TextView) view.findViewById(R.id.partsDialogHeader_caution);
			textView.setText(R.string.Toast_CreatePageActivity_movie);

			partsListView.addHeaderView(view,null, false);
		}

		partsListView.addFooterView(getLayoutInflater().inflate(R.layout.dialog_parts_list_footer, null), null ,true);

		partsListView.setAdapter(getDialogPartsItem(itemType));

		alertDialogPartsList.setView(layout);
		partsListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				if(view.getId() == R.id.dialogPartsListFooter) {

					partsSelectDialog.dismiss();
					// Returns to the category dialog instead of simply closing.
					showPartsSelectDialog();
				}
				else if(view.getId() == R.id.dialogPartsListHeader) {

				}
				else {
					// ヘッダがある場合は位置をずらす
					int pIndex = position;
					if(itemType == BUTTON_SOUND || itemType == BUTTON_MOVIE) {
						// Example: with the header present, the first part is at position 1 and
						// becomes pIndex 0.
						pIndex = position-1;
					}
					selectPartsPosition = pIndex;
					addLayoutParts();
					partsSelectDialog.dismiss();
				}
			}


		});

		partsSelectDialog = alertDialogPartsList.create();

	}

	// ダイアログのパーツアイテムを用意
	public DialogPartsItemAdapter getDialogItem() {

		// Lists the categories, with what is offered depending on the gallery, movie and sound
		// counts.
		DialogPartsItemAdapter dialogPartsItemAdapter = new DialogPartsItemAdapter(
					getApplicationContext(), R.layout.dialog_parts_list_item, PartsDialogConst.getItemList(galleryCount, videoCount, soundCount));


		return dialogPartsItemAdapter;
	}

	private DialogPartsItemAdapter getDialogCustomItem() {

		// The actions offered for the tapped row depend on its position and the list length, as
		// computed in PartsDialogConst.
		DialogPartsItemAdapter dialogPartsItemAdapter = new DialogPartsItemAdapter(
				getApplicationContext(), R.layout.dialog_parts_list_item, PartsDialogConst.getCustomItemList(selectListPosition, list.size()));

		return dialogPartsItemAdapter;
	}

	// ダイアログのパーツアイテムを用意
	public DialogPartsItemAdapter getDialogPartsItem(int itemType) {

		// Besides building the adapter, it sets selectPartsCategory as a side effect, which
		// addLayoutParts later uses. An unknown itemType returns null and leaves the category
		// unchanged.
		DialogPartsItemAdapter dialogPartsItemAdapter = null;

		LogManager.d("", "getDialogPartsItem which=" + itemType);
		switch (itemType) {
			case BUTTON_TITLE:
				selectPartsCategory = PartsConst.CATEGORY_TITLE;
				dialogPartsItemAdapter = new DialogPartsItemAdapter(
							getApplicationContext(), R.layout.dialog_parts_list_item, PartsDialogConst.getTitleList());
				break;
			case BUTTON_IMAGE:
				selectPartsCategory = PartsConst.CATEGORY_IMAGE;
				dialogPartsItemAdapter = new DialogPartsItemAdapter(
						getApplicationContext(), R.layout.dialog_parts_list_item, PartsDialogConst.getImageList());
		        break;
			case BUTTON_TEXT:
				selectPartsCategory = PartsConst.CATEGORY_TEXT;
				dialogPartsItemAdapter = new DialogPartsItemAdapter(
						getApplicationContext(), R.layout.dialog_parts_list_item, PartsDialogConst.getTextList());
				break;
			case BUTTON_GALLERY:
				selectPartsCategory = PartsConst.CATEGORY_GALLERY;
				dialogPartsItemAdapter = new DialogPartsItemAdapter(
						getApplicationContext(), R.layout.dialog_parts_list_item, PartsDialogConst.getGalleryList());
				break;
			case BUTTON_RATING:
				selectPartsCategory = PartsConst.CATEGORY_RATING;
				dialogPartsItemAdapter = new DialogPartsItemAdapter(
						getApplicationContext(), R.layout.dialog_parts_list_item, PartsDialogConst.getRatingList());
				break;
			case BUTTON_LIST:
				selectPartsCategory = PartsConst.CATEGORY_LIST;
				dialogPartsItemAdapter = new DialogPartsItemAdapter(
						getApplicationContext(), R.layout.dialog_parts_list_item, PartsDialogConst.getListList());
				break;
			case BUTTON_MOVIE:
				selectPartsCategory = PartsConst.CATEGORY_MOVIE;
				dialogPartsItemAdapter = new DialogPartsItemAdapter(
						getApplicationContext(), R.layout.dialog_parts_list_item, PartsDialogConst.getMovieList());
				break;
			case BUTTON_SOUND:
				selectPartsCategory = PartsConst.CATEGORY_SOUND;
				dialogPartsItemAdapter = new DialogPartsItemAdapter(
						getApplicationContext(), R.layout.dialog_parts_list_item, PartsDialogConst.getSoundList());
				break;
			default:
				break;
		}


		return dialogPartsItemAdapter;
	}

	/**
	 * Applies the action picked for the row at selectListPosition.
	 */
	private void customClickEvent(Object object) {

		DialogPartsItem item = (DialogPartsItem) object;

		switch (PartsDialogConst.getCustomItemType(item)) {
			// Actions on the item at selectListPosition.
			case BUTTON_CUSTOM:

				// The edited item returns through onActivityResult with REQUEST_INTENT_SETTING and
				// replaces the same position.
				Intent settingIntent = new Intent(this, SettingFormatActivity.class);
				// 変更するアイテムを選択
				CreateTenpItem settingItem = list.get(selectListPosition);

				settingIntent.putExtra(ActivityConstant.EXTRA_TAB_ITEM, settingItem);
				settingIntent.putExtra(ActivityConstant.EXTRA_SELECT_BOOK_ID, bookId);
				startActivityForResult(settingIntent, REQUEST_INTENT_SETTING);

				break;
			case BUTTON_DELETE:
				CreateTenpItem deleteItem = list.get(selectListPosition);

				// The view type decides which of the three counters goes down, mirroring the
				// increments made on load and add.
				int deleteType = deleteItem.getViewType();

				if(deleteType == PartsConst.GALLERY_CENTER
						|| deleteType == PartsConst.GALLERY_LEFT
						|| deleteType == PartsConst.GALLERY_LEFT_TEXT

						|| deleteType == PartsConst.GALLERY_RIGHT
						|| deleteType == PartsConst.GALLERY_RIGHT_TEXT) {

					galleryCount--;
				}

				else if(deleteType == PartsConst.MOVIE_CENTER
						|| deleteType == PartsConst.MOVIE_LEFT
						|| deleteType == PartsConst.MOVIE_LEFT_TEXT
						|| deleteType == PartsConst.MOVIE_RIGHT
						|| deleteType == PartsConst.MOVIE_RIGHT_TEXT) {

					videoCount--;

				}

				else if(deleteType == PartsConst.SOUND_CENTER
						|| deleteType == PartsConst.SOUND_LEFT
						|| deleteType == PartsConst.SOUND_RIGHT
						|| deleteType == PartsConst.SOUND_LEFT_TEXT
						|| deleteType == PartsConst.SOUND_RIGHT_TEXT) {

					soundCount--;
				}

				adapter.remove(deleteItem);
				isChanged = true;
				// The footer is missing only after it was removed at the maximum, so one deletion
				// always makes room to add again.
				if(listView.getFooterViewsCount() == 0) {
					listView.addFooterView(footerView);
				}

				break;
			case BUTTON_UP:

				// Removing and reinserting at position minus one swaps the row with the one above.
				// Example: A,B,C with position 2 gives A,C,B.
				CreateTenpItem upItem = list.get(selectListPosition);
				adapter.remove(upItem);
				adapter.insert(upItem, selectListPosition-1);
				isChanged = true;
				break;

			case BUTTON_DOWN:

				// After the remove, position plus one lands after the former next row. Example:
				// A,B,C with position 0 first becomes B,C, then B,A,C.
				CreateTenpItem downItem = list.get(selectListPosition);
				adapter.remove(downItem);
				adapter.insert(downItem, selectListPosition+1);
				isChanged = true;
				break;

			case BUTTON_ADD:

				// selectListPosition still holds the tapped row, so the new part is inserted
				// before that row rather than appended.
				showPartsSelectDialog();
				break;

			default:
				break;
		}

	}

	// リストアイテムの書式を変更設定画面の呼び出し先
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A setting result replaces the item at the position tapped before the setting screen
		// opened; a null item leaves the list untouched.
		if(resultCode == RESULT_OK && requestCode == REQUEST_INTENT_SETTING) {

			CreateTenpItem item = (CreateTenpItem) data.getSerializableExtra(ActivityConstant.ACTIVITY_EXTRA_ITEM_RECEIVE);

			if(item != null) {
				list.set(selectListPosition, item);
				adapter.notifyDataSetChanged();

				isChanged = true;
			}
		}
		else if(resultCode == RESULT_OK && requestCode == REQUEST_INTENT_BACKCOLOR) {

			// 背景色取得
			backColorCode = data.getIntExtra(SelectBackColorActivity.EXTRA_BACKCOLOR, Color.WHITE);

			// 背景色を描画
			PartsAttributeConst.setBackGroundTex(backColorPrev, backColorCode, true);

			isChanged = true;
		}
	}

	// テンプレート保存処理
	private void save() {

		// An empty template is never saved; the user only sees an alert.
		if(list.size() == 0) {
			// リストが0の場合ダイアログを表示
			MpbConfilmDialog dialog = new MpbConfilmDialog(this, bookId, new DialogPressListener() {

				@Override
				public void onClick(int requestNo, int which) {
				}

				@Override
				public void onDismiss(int requestNo) {
				}
			});

			dialog.setTitle(R.string.Dialog_Title_Alert);
			dialog.setMessage(R.string.Dialog_Message_noParts);
			dialog.show();
		}
		else {
			// The page lookup matters only in edit mode; a non-null result means pages already use
			// this template, and the first page name appears in the warning.
			String[] pageNames = DBManager.selectTempUsePage(getApplicationContext(), bookId, templateId);
			if(isEditMode && pageNames != null) {

				// 他ページで使われているテンプレートの更新の場合は、警告を表示
				MpbConfilmDialog dialog = new MpbConfilmDialog(this, bookId, new DialogPressListener() {

					@Override
					public void onClick(int requestNo, int which) {
						if(which == BUTTON_POSITIVE) {
							// テンプレート名ダイアログの表示
							showNameInputDialog(tempName);
						}
					}

					@Override
					public void onDismiss(int requestNo) {}

				});
				dialog.setTitle(R.string.Dialog_Title_Alert);
				// The name dialog opens only after the user confirms with BUTTON_POSITIVE.
				dialog.setMessage(R.string.Dialog_Message_updateTemplate, pageNames[0]);
				dialog.show();
			}
			else {
				// テンプレート名ダイアログの表示
				showNameInputDialog(tempName);
			}

		}
	}

	// テンプレート名入力ダイアログを表示
	private void showNameInputDialog(String name) {
		// Passing this as the listener routes the button press back to onClick under
		// REQUEST_TENPNAME_DIALOG.
		inputTitleDialog = new MpbInputTitleDialog(this, REQUEST_TENPNAME_DIALOG, this);
		inputTitleDialog.setTitle(R.string.DIalog_Title_inputTemplateName);
		inputTitleDialog.setMaxLength(50);

		// Example: with 4 templates already in the book, the proposed name is "Template5".
		if(name == null) {
			// 現在のテンプレート数に1を加えてテンプレート名を設定
			inputTitleDialog.setText("Template" + (DBManager.getTemplateSum(getApplicationContext(), bookId)+ 1));
		}
		else {
			inputTitleDialog.setText(name);
		}

		inputTitleDialog.show();
	}

	// テンプレートの新規保存処理
	private void inputDatas(String title) {

		// Writes a new template: each item's attribute rows are stored and grouped under a new
		// mapping id, and the ids are collected in list order. The template row is written last
		// with the view types as strings, so its slots follow the on-screen order.
		LogManager.d("", ">>>>>inputDatas");
		Context mContext = getApplicationContext();

		int[] bPartsArray = new int[list.size()];
		List<String> tenpTypes = new ArrayList<String>();

		for(int i = 0; i < list.size(); i++) {
			CreateTenpItem item = list.get(i);

			PartsInfo partsInfo = PartsConst.getPartsInfo(item.getViewType());

			tenpTypes.add(String.valueOf(item.getViewType()));

			// そのパーツに必要な全部の情報を保存
			int bPartsId = insertMiniParts(item,
					partsInfo.getCategories().length,
					partsInfo.getViewIds());
			// schemaIdの配列を保存
			bPartsArray[i] = bPartsId;
		}

		DBManager.insertTenplate(mContext, bookId, title, backColorCode, tenpTypes, bPartsArray);

		LogManager.d("", "<<<<<inputDatas");
	}
	
	/**
	 * Writes an edited template in two passes: it first deletes mapping ids that were in
	 * beforeList but no longer appear in list, then stores each current item. Example: before
	 * 5,6,7 and now 5,7 plus a new part removes only 6.
	 */
	private void updateDatas(String title) {
		LogManager.d("", ">>>>>updateDatas");
		Context mContext = getApplicationContext();

		int[] bPartsArray = new int[list.size()];
		List<String> tenpTypes = new ArrayList<String>();

		// このテンプレートで使われていたパーツの中で、リストから無くなったものを削除。
		for(CreateTenpItem beforeItem : beforeList) {
			int partsMapId = beforeItem.getPartsMapId();
			boolean isExists = false;
			// Matching is by mapping id, not by object identity, so an item replaced by the
			// setting screen still counts as present if it keeps its id.
			for(CreateTenpItem currentItem : list) {
				if(currentItem.getPartsMapId() == partsMapId) {
					isExists = true;
				}
			}

			if(!isExists) {
				DBManager.deleteMappingId(getApplicationContext(), bookId, partsMapId);
			}
		}

		// パーツのスキーマIDが存在するものは上書きしてマッピングIDを取得し、
		// 存在しないものはscparts_mappingに新規保存する
		for(int i = 0; i < list.size(); i++) {
			CreateTenpItem item = list.get(i);

			PartsInfo partsInfo = PartsConst.getPartsInfo(item.getViewType());

			tenpTypes.add(String.valueOf(item.getViewType()));

			// Items reporting isChanged() keep their mapping id and have their existing attribute
			// rows updated in place; every other item gets new rows and a new mapping id.
			if(item.isChanged()) {
				// 更新
				// マッピングIDはそのままを使用
				int bPartsId = item.getPartsMapId();
				// そのパーツに必要な情報を更新
				updateMiniParts(item,
						partsInfo.getCategories().length,
						partsInfo.getViewIds());

				bPartsArray[i] = bPartsId;
			}
			else {
				// マッピングID新規保存
				// そのパーツに必要な全部の情報をdc、scpartsに保存
				int bPartsId = insertMiniParts(item,
						partsInfo.getCategories().length,
						partsInfo.getViewIds());
				// schemaIdの配列を保存
				bPartsArray[i] = bPartsId;
			}

		}

		// The full list is passed along with the new mapping ids and templateId so the existing
		// template row is rewritten.
		DBManager.updateTenplate(mContext, bookId, title, backColorCode, tenpTypes, bPartsArray, templateId, list);

		LogManager.d("", "<<<<<updateDatas");
	}

	/**
	 * Stores one attribute row per category of the part and returns the mapping id that groups
	 * them. viewIds must hold at least categoryLength entries, since viewIds[j] picks each
	 * attribute. Example: a part with 2 categories inserts 2 rows and maps an id array of length
	 * 2.
	 */
	private int insertMiniParts(CreateTenpItem item, int categoryLength, int[] viewIds) {

		int[] sPartsIds = new int[categoryLength];
		for(int j = 0; j < sPartsIds.length; j++) {
			// スキーマパーツに保存
			TenpPartsAttribute attr = item.getTenpPartsAttribute(viewIds[j]);
			int id = DBManager.insertTenpItem(getApplicationContext(), bookId, attr);
			sPartsIds[j] = id;
		}

		// DBにscparts_mappingに保存
		int bPartsId = DBManager.insertSpartsMap(getApplicationContext(), bookId, sPartsIds);

		return bPartsId;
	}

	/**
	 * Unlike insertMiniParts, it creates no mapping: each attribute's own getSpartsId() selects
	 * the row to overwrite.
	 */
	private void updateMiniParts(CreateTenpItem item, int categoryLength, int[] viewIds) {

		// 対象IDを持つデータを更新
		for(int j = 0; j < categoryLength; j++) {
			// スキーマパーツに保存
			TenpPartsAttribute attr = item.getTenpPartsAttribute(viewIds[j]);
			DBManager.updateTenpItem(getApplicationContext(), bookId, attr.getSpartsId(), attr);
		}

	}

	/**
	 * No dismissal needs handling; saving is driven only by the button press in onClick.
	 */
	@Override
	public void onDismiss(int requestNo) {}
}
