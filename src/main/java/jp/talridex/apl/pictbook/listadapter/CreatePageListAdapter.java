/*
 * Drives the page selection list, which uses one row layout for two kinds of rows. Odd positions
 * show a page (its number, a state icon, its name and an edit button); even positions hide the
 * page record and show a left blank only in add mode. The edit button opens an EditConfilmDialog:
 * the one-page kind when the list held three items at construction, and the general kind
 * otherwise. No dialog opens while add mode is on. As in the book list, a shared AtomicBoolean
 * blocks a second dialog until onDismiss clears it, and dialog choices go straight to
 * CreatePageSelectActivity.onClick.
 */
package jp.talridex.apl.pictbook.listadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.talridex.apl.pictbook.R;
import jp.talridex.apl.pictbook.activity.CreatePageSelectActivity;
import jp.talridex.apl.pictbook.dialog.EditConfilmDialog;
import jp.talridex.apl.pictbook.dialog.EditDialogPressListener;
import jp.talridex.apl.pictbook.log.LogManager;

/**
 *	{@link ListView}に表示するページのリスト表示アダプタクラス
 */
public class CreatePageListAdapter extends ArrayAdapter<CreatePageListItem> implements EditDialogPressListener {

	/** 設定 **/

	private LayoutInflater mInflater = null;
	/**
	 * Read when even rows are bound and when a page button is pressed. The setter does not redraw
	 * the list, so rows only show a change when they are next bound.
	 */
	private boolean addModeFlag = false;

	// アクティビティ(編集ダイアログ表示用)
	private CreatePageSelectActivity activity = null;
	/** ダイアログ表示中判断用 */
	private AtomicBoolean isDialogOpen  = new AtomicBoolean(false);

	/** リストの件数(1ページのみかの判定用) */
	private int pageCount = 0;

	/**
	 * コンストラクタ<br>
	 * 指定したリソースを基に、一行分のビューを生成します。
	 */
	public CreatePageListAdapter(CreatePageSelectActivity activity, int textViewResourceId, List<CreatePageListItem> obj) {
		super(activity.getApplicationContext(), textViewResourceId, obj);
		this.activity = activity;
		// Taken once from the list size here; nothing else in the class updates it, even if the
		// list changes later.
		pageCount = obj.size();
		mInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/*
	 * (非 Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_createselectpage, null);
		}

		// アイコン画像の読み込み
		Bitmap iconNormal = BitmapFactory.decodeResource(getContext().getResources(),
				R.drawable.page_normal);
		Bitmap iconWarning = BitmapFactory.decodeResource(getContext().getResources(),
				R.drawable.page_warning);
		Bitmap iconNoTemplate = BitmapFactory.decodeResource(getContext().getResources(),
				R.drawable.page_no_template);

		final CreatePageListItem item = getItem(position);

		if (item != null) {

			// Odd positions are page rows and even positions are spacer rows, so positions 0, 1
			// and 2 give spacer, page, spacer.
			if (position % 2 == 1) {
				// 左側の余白
				LinearLayout blank = (LinearLayout)convertView.findViewById(R.id.createSelectPage_pageBlank);
				// 奇数行はページ行のため非表示
				blank.setVisibility(View.GONE);

				// Visibility is set in both branches because a recycled view may have last shown
				// the other kind of row.
				LinearLayout pageRecord = (LinearLayout)convertView.findViewById(R.id.createSelectPage_pageRecord);
				pageRecord.setVisibility(View.VISIBLE);
				// ページ番号
				TextView textViewPage = (TextView)convertView.findViewById(R.id.createSelectPage_pageNo);
				// Page number 5 shows as "P. 5".
				textViewPage.setText("P. " + item.getPageNo());

				// ページアイコン
				ImageView imageView = (ImageView)convertView.findViewById(R.id.createSelectPage_pageIcon);
				// Each of the three PageState values has its own icon; a null state leaves
				// whatever image the view already had.
				if (item.getPageState() == CreatePageListItem.PageState.NORMAL) {
					imageView.setImageBitmap(iconNormal);
				} else if (item.getPageState() == CreatePageListItem.PageState.WARNING) {
					imageView.setImageBitmap(iconWarning);
				} else if (item.getPageState() == CreatePageListItem.PageState.NO_TEMPLATE) {
					imageView.setImageBitmap(iconNoTemplate);
				}

				// ページの名前
				TextView textView = (TextView)convertView.findViewById(R.id.createSelectPage_pageName);
				textView.setText(item.getPageName());

				LogManager.d("", "position=" + position);

				// ボタン押下イベント
				ImageButton button = (ImageButton)convertView.findViewById(R.id.createSelectPage_button);
				// フォーカスOFF
				button.setFocusable(false);
				LogManager.d("", "button=" + button);

				// A new listener is set on every bind, so a recycled row's button always uses its
				// current position.
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						LogManager.d("", "CreatePageListAdapter onItemClick position=" + position);
						LogManager.d("", "isAddModeFlag=" + isAddModeFlag());

						// ページ数が1の場合は1ページ用のダイアログを表示
						if (pageCount == 3) {
							// Following the spacer, page, spacer pattern, pageCount 3 means a
							// single page, which gets the one-page dialog kind.
							synchronized(isDialogOpen) {
								// Add mode is checked when the button is pressed, not when the row
								// is bound, so presses do nothing while add mode is on.
								if ((isAddModeFlag() != true) && (isDialogOpen.get() != true)) {
									isDialogOpen.set(true);
									new EditConfilmDialog(activity, CreatePageListAdapter.this, position,
											EditConfilmDialog.activityKind.CREATE_PAGE_SELECT_ONE_PAGE).show();
								}
							}

						// ページ数が複数ある場合は選択ダイアログを表示
						} else {
							synchronized(isDialogOpen) {
								if ((isAddModeFlag() != true) && (isDialogOpen.get() != true)) {
									isDialogOpen.set(true);
				        	    	new EditConfilmDialog(activity, CreatePageListAdapter.this, position,
				        	    			EditConfilmDialog.activityKind.CREATE_PAGE_SELECT).show();
								}
							}
						}
					}
				});

			} else {

				// The left blank on spacer rows is visible only while add mode is on.
				if (addModeFlag == true) {
					// 左側の余白
					LinearLayout blank = (LinearLayout)convertView.findViewById(R.id.createSelectPage_pageBlank);
					// 追加モード中は表示
					blank.setVisibility(View.VISIBLE);
				} else {
					// 左側の余白
					LinearLayout blank = (LinearLayout)convertView.findViewById(R.id.createSelectPage_pageBlank);
					// 追加モードでなければ非表示
					blank.setVisibility(View.GONE);
				}

				// Spacer rows never show page information.
				LinearLayout pageRecord = (LinearLayout)convertView.findViewById(R.id.createSelectPage_pageRecord);
				// 偶数行はページ情報を非表示
				pageRecord.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	/**
	 * @return addModeFlag
	 */
	public boolean isAddModeFlag() {
		return addModeFlag;
	}

	/**
	 * @param addModeFlag セットする addModeFlag
	 */
	public void setAddModeFlag(boolean addModeFlag) {
		this.addModeFlag = addModeFlag;
	}

	/*
	 * (非 Javadoc)
	 * @see jp.talridex.apl.pictbook.dialog.EditDialogPressListener#onClick(int, int, int)
	 */
	@Override
	public void onClick(int requestNo, int which, int parentListNum) {
		// Relays the dialog's choice to the activity with the arguments unchanged.
		activity.onClick(requestNo, which, parentListNum);
	}

	/* (非 Javadoc)
	 * @see jp.talridex.apl.pictbook.dialog.EditDialogPressListener#onDismiss()
	 */
	@Override
	public void onDismiss() {
		// Clearing the flag lets the next page button press open a dialog.
		isDialogOpen.set(false);
	}
}
