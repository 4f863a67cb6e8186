/*
 * Fills each row of the book selection list with a book icon, the book's name, its genre and a
 * button that opens an EditConfilmDialog for that row. Books flagged rewritable get the normal
 * icon and the BOOK_SELECT dialog kind; the others get the warning icon and BOOK_SELECT_NO_WRITE.
 * One AtomicBoolean shared by all rows lets only one dialog be open at a time: a button press sets
 * it, and the dialog's onDismiss callback clears it. Choices made in the dialog are passed
 * unchanged to BookSelectActivity.onClick.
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
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.talridex.apl.pictbook.R;
import jp.talridex.apl.pictbook.activity.BookSelectActivity;
import jp.talridex.apl.pictbook.dialog.EditConfilmDialog;
import jp.talridex.apl.pictbook.dialog.EditDialogPressListener;
import jp.talridex.apl.pictbook.log.LogManager;

/**
 *	{@link ListView}に表示する絵本のリスト表示アダプタクラス
 */
public class BookListAdapter extends ArrayAdapter<BookListItem> implements EditDialogPressListener {

	/** 設定 **/
	private LayoutInflater mInflater = null;

	// アクティビティ(編集ダイアログ表示用)
	private BookSelectActivity activity = null;
	/** ダイアログ表示中判断用 */
	private AtomicBoolean isDialogOpen = null;

	/**
	 * コンストラクタ<br>
	 * 指定したリソースを基に、一行分のビューを生成します。
	 */
	public BookListAdapter(BookSelectActivity activity, int textViewResourceId, List<BookListItem> obj) {
		// The base adapter holds the application context, which getView uses only for resources;
		// the activity itself is kept for the dialog, since an Android dialog needs an activity
		// context to show.
		super(activity.getApplicationContext(), textViewResourceId, obj);
		this.activity = activity;
		mInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// ダイアログ表示ステータス
		isDialogOpen = new AtomicBoolean(false);
	}

	/*
	 * (非 Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Recycled rows keep their previous contents, so every branch below sets each view's state
		// explicitly, including both icon choices.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_selectbook, null);
		}

		// アイコン画像の読み込み
		Bitmap iconNormal = BitmapFactory.decodeResource(getContext().getResources(),
				R.drawable.book_normal);
		Bitmap iconWarning = BitmapFactory.decodeResource(getContext().getResources(),
				R.drawable.book_warning);

		final BookListItem item = getItem(position);

		// A null item returns the row as inflated or recycled, without changes.
		if (item != null) {

			// 本のアイコン設定
			ImageView imageViewIcon = (ImageView)convertView.findViewById(R.id.selectbook_bookIcon);

			// アイコン表示
			if (item.isRewritableFlag()) {
				imageViewIcon.setImageBitmap(iconNormal);
			}else {
				imageViewIcon.setImageBitmap(iconWarning);
			}

			// 本の名前
			TextView textViewName = (TextView)convertView.findViewById(R.id.selectbook_bookName);
			textViewName.setText(item.getBookName());

			// 本のジャンル
			TextView textViewGenre = (TextView)convertView.findViewById(R.id.selectbook_bookGenre);
			textViewGenre.setText(item.getGenre());

			// ボタン押下イベント
			ImageButton button = (ImageButton)convertView.findViewById(R.id.selectbook_button);
			// フォーカスOFF
			button.setFocusable(false);

			// The button is made non-focusable so that the list row can still receive item clicks.
			// A new listener is set on every bind, so a recycled row's button always opens the
			// dialog for its current position.
			if (item.isRewritableFlag()) {
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// ダイアログが表示されていなければ処理
						synchronized(isDialogOpen) {
							// True means a dialog from any row is showing, so further presses are
							// ignored until onDismiss resets the flag.
							if (isDialogOpen.get() != true) {
								isDialogOpen.set(true);
								LogManager.d("", "BookListAdapter onItemClick position=" + position);
				        	    // The row position is handed to the dialog together with this
				        	    // adapter as its listener, so the dialog's callbacks come back to
				        	    // onClick and onDismiss below.
				        	    new EditConfilmDialog(activity, BookListAdapter.this, position, EditConfilmDialog.activityKind.BOOK_SELECT).show();
							}
						}

					}
				});
			} else {
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// ダイアログが表示されていなければ処理
						synchronized(isDialogOpen) {
							if (isDialogOpen.get() != true) {
								isDialogOpen.set(true);
								LogManager.d("", "BookListAdapter onItemClick position=" + position);
				        	    new EditConfilmDialog(activity, BookListAdapter.this, position, EditConfilmDialog.activityKind.BOOK_SELECT_NO_WRITE).show();
							}
						}

					}
				});
			}

		}
		return convertView;
	}

	/*
	 * (非 Javadoc)
	 * @see jp.talridex.apl.pictbook.dialog.EditDialogPressListener#onClick(int, int, int)
	 */
	@Override
	public void onClick(int requestNo, int which, int parentListNum) {
		// Relays the dialog's choice to the activity with all three arguments unchanged.
		activity.onClick(requestNo, which, parentListNum);
	}

	/* (非 Javadoc)
	 * @see jp.talridex.apl.pictbook.dialog.EditDialogPressListener#onDismiss()
	 */
	@Override
	public void onDismiss() {
		// Clearing the flag allows the next button press in any row to open a dialog.
		isDialogOpen.set(false);
	}
}
