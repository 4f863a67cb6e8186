/*
 * Lets the user create a book record or edit an existing one, with title, author, genre, comment
 * and cover. setDatas reads the launching Intent once: a book name extra means edit mode, and the
 * bookId and updateFlg fields it sets steer insertRun later. The built-in gallery, the picker plus
 * crop, and the crop fallback all leave their choice in coverBitmap. Genres come from the database
 * plus any typed into InputTextActivity. Saving runs on a worker thread, which hands dismissal and
 * finish back to the UI thread through a Handler.
 */
package jp.talridex.apl.pictbook.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.talridex.apl.pictbook.R;
import jp.talridex.apl.pictbook.db.DBManager;
import jp.talridex.apl.pictbook.dialog.MpbProgressDialog;
import jp.talridex.apl.pictbook.log.LogManager;
import jp.talridex.apl.pictbook.util.FileUtil;
import jp.talridex.apl.pictbook.util.FolderManager;
import jp.talridex.apl.pictbook.util.ImageUtil;

/**
 * 絵本の新規登録・編集画面
 *
 *
 */
public class NewBookRegisterActivity extends SdCheckActivity implements
		View.OnClickListener, AdapterView.OnItemSelectedListener {

	// Activity使用関係
	private static final int REQUEST_CROP_PICK = 29;
	/**
	 * These request codes are matched in onActivityResult. REQUEST_CROP_PICK is started from the
	 * picker result, not from a button.
	 */
	private static final int REQUEST_INPUT_IMAGE = 28;
	private static final int REQUEST_INPUT_GENRE = 9982;

	private EditText titleEdit = null;
	private Spinner genreSpinner = null;
	private EditText authorEdit = null;
	private ImageView coverImage = null;
	private EditText commentEdit = null;
	private ArrayAdapter<String> adapter = null;
	/**
	 * Holds the adapter's entries minus the trailing add-genre label, so an index here is also a
	 * spinner position. setDatas and the genre result both rely on that match.
	 */
	private List<String> genreList = null;
	private MpbProgressDialog progressDialog = null;

	// 更新フラグ
	private boolean updateFlg = false;
	/**
	 * Stays -1 until read from the Intent. For a new book, insertRun replaces it with the id
	 * returned by DBManager.insertBook.
	 */
	private int bookId = -1;

	/**
	 * Holds the cover picked in this session. Null means none was picked, which gives a new book
	 * the first default image and leaves an edited book's cover file untouched.
	 */
	private Bitmap coverBitmap = null;

	/**
	 * 画像のID
	 */
	public static final Integer[] mImageIds = { R.drawable.default_book_image,
			R.drawable.default_book_image_2, R.drawable.default_book_image_3,
			R.drawable.default_book_image_4, R.drawable.default_book_image_5,
			R.drawable.default_book_image_6, };

	// 選択ダイアログで使うもの
	RadioButton b1 = null;
	RadioButton b2 = null;
	RadioButton b3 = null;
	RadioButton b4 = null;
	RadioButton b5 = null;
	RadioButton b6 = null;
	/**
	 * Kept as a field so both the gallery item click and the cancel button, routed through
	 * onClick, can dismiss it.
	 */
	private Dialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ActionBarを表示しない
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// このActivityに実装した画面を起動した際、キーボードは表示しないようにしました
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_newbook_register);

		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		titleEdit = (EditText) findViewById(R.id.newBookRegister_Title);
		// Title and author share a listener that closes the keyboard on Enter; the comment field
		// has none.
		titleEdit.setOnKeyListener(new EditTextKeyListener(inputMethodManager));

		genreSpinner = (Spinner) findViewById(R.id.newBookRegister_genreSpinner);

		authorEdit = (EditText) findViewById(R.id.newBookRegister_Author);
		authorEdit.setOnKeyListener(new EditTextKeyListener(inputMethodManager));

		commentEdit = (EditText) findViewById(R.id.newBookRegister_Comment);

		coverImage = (ImageView) findViewById(R.id.newBookRegister_cover);

		Button imageButton = (Button) findViewById(R.id.newBookRegister_coverChange);
		// 完了
		Button okButton = (Button) findViewById(R.id.newBookRegister_okButton);

		// Listener
		imageButton.setOnClickListener(this);
		okButton.setOnClickListener(this);

		// ジャンルのspinner
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);

		// ジャンルを表示
		genreList = DBManager.selectGenreName(getApplicationContext());
		// When selectGenreName returns null, the list starts with one blank entry as a neutral
		// first choice, which saving treats as no genre.
		if (genreList != null) {
			for (String genre : genreList) {
				adapter.add(genre);
			}
		} else {
			genreList = new ArrayList<String>();
			// 空白を一番の上に表示
			genreList.add(" ");
			adapter.add(" ");
		}
		// リストの際後に"登録する"を表示
		adapter.add(getString(R.string.newBookActivity_spinner_addGenre));
		genreSpinner.setAdapter(adapter);
		genreSpinner.setOnItemSelectedListener(this);

		// データを受取ってフィールドに詰める
		setDatas();
	}

	/**
	 * 編集の場合データが入っているので取ってフィールドにセットする
	 */
	private void setDatas() {
		Intent intent = getIntent();
		// Absent extras leave bookId at -1 and updateFlg false, which is the new-book path.
		bookId = intent.getIntExtra(BookSelectActivity.EXTRA_BOOKID, -1);

		String bookName = intent.getStringExtra(BookSelectActivity.EXTRA_BOOKNAME);

		// The book name extra is the only signal for edit mode; it also switches the heading image
		// to the edit variant.
		if (bookName != null) {
			updateFlg = true;
			titleEdit.setText(bookName);
			ImageView titleImage = (ImageView) findViewById(R.id.newBookActivity_titleImage);
			titleImage.setImageResource(R.drawable.title_edit_book);
		}

		String author = intent.getStringExtra(BookSelectActivity.EXTRA_AUTHOR);
		if (author != null) {
			authorEdit.setText(author);
		}

		String genreString = intent.getStringExtra(BookSelectActivity.EXTRA_GENRE);
		if (genreString != null) {
			// ジャンルの設定
			for (int i = 0; i < genreList.size(); i++) {
				String g = genreList.get(i);
				// There is no break, so a genre listed twice ends on its last position. A genre
				// not in the list leaves the spinner at position 0.
				if (g.equals(genreString)) {
					genreSpinner.setSelection(i);
				}
			}
		}

		String comment = intent.getStringExtra(BookSelectActivity.EXTRA_COMMENT);
		if (comment != null) {
			commentEdit.setText(comment);
		}

		String bookPath = intent.getStringExtra(BookSelectActivity.EXTRA_COVER);
		// The cover path extra is passed on even when absent, and ImageUtil.getCoverBitmap
		// supplies whatever preview is shown.
		Bitmap bmp = ImageUtil.getCoverBitmap(getApplicationContext(), bookPath);
		coverImage.setImageBitmap(bmp);

	}

	/**
	 * One handler serves the cover-change button, the OK button and the cancel button inside the
	 * cover dialog, told apart by view id.
	 */
	@Override
	public void onClick(View v) {
		// 選択ダイアログのキャンセルボタン
		if (v.getId() == R.id.selectCoverDialog_cancelButton) {
			if (dialog != null) {
				dialog.dismiss();
			}
		} else // 絵本カバー画像設定ボタン
		if (v.getId() == R.id.newBookRegister_coverChange) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					this);
			CharSequence[] list = new CharSequence[] {
					getString(R.string.newBookActivity_addPictCover),
					getString(R.string.newBookActivity_addPhotoCover) };
			alertDialogBuilder.setItems(list,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Item 1 opens the system image picker, whose result then goes through
							// the crop step in onActivityResult. Item 0 shows the built-in covers.
							if (which == 1) {
								Intent intent = new Intent(Intent.ACTION_PICK);
								intent.setType("image/*");
								startActivityForResult(intent,
										REQUEST_INPUT_IMAGE);
							} else {
								// 予めデフォルトで用意されているカバー画像を選択ダイアログを表示
								createCoverDialog();
							}
						}
					});
			alertDialogBuilder.setTitle(R.string.newBookActivity_title_addCover);
			alertDialogBuilder.show();

		} else // 完了ボタン
		if (v.getId() == R.id.newBookRegister_okButton) {

			// タイトルが無ければエラーにする
			String title = titleEdit.getText().toString();
			if (title == null || title.length() == 0) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						this);
				alertDialogBuilder.setMessage(R.string.newBookActivity_noTitle);
				alertDialogBuilder.setPositiveButton(R.string.Dialog_OK,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
							}
						});
				alertDialogBuilder.setCancelable(true);
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			} else {
				LogManager.d("", "onClick GOTO ?" + v.getId());
				// 絵本登録・更新処理

				// ジャンル
				String genre = genreSpinner.getSelectedItem().toString();
				// The blank placeholder and the add-genre label both mean no genre, stored as
				// null.
				if (genre.equals(getString(R.string.newBookActivity_spinner_addGenre))
						|| genre.equals(" ")) {
					genre = null;
				}
				// UIスレッド以外では画面の操作ができないので、別スレッドを起動
				// ※画面操作を別スレッドで行うとエラーとして例外処理が発生する。
				Handler mHandler = new Handler();
				final String title2 = title;
				final String genre2 = genre;
				// The dialog is shown before the thread starts and is dismissed only in
				// insertRun's finally block, so it covers the whole save.
				progressDialog = new MpbProgressDialog(this)
						.setTitle(R.string.ProgressDialog_title).setMessage(
								R.string.ProgressDialog_message);
				// インスタンスが生成されただけではダイアログに表示されない
				progressDialog.show();
				// Database and file work runs off the UI thread. mHandler was created here on the
				// UI thread, so anything posted to it runs there.
				new Thread() {
					@Override
					public void run() {
						insertRun(mHandler, title2, genre2);
					}
				}.start();
			}

		}

	}

	/**
	 * 絵本登録処理の実行
	 *
	 * @param mHandler
	 * @param title
	 * @param genre
	 */
	private void insertRun(Handler mHandler, final String title,
			final String genre) {
		try {
			// The insert comes first because its returned id names the cover folder. For example,
			// id 5 gives DIR_PATH/pictbook_5/coverpict.jpg.
			if (!updateFlg) {
				bookId = DBManager.insertBook(getApplicationContext(), title,
						authorEdit.getText().toString(), genre, commentEdit
								.getText().toString());

				if (coverBitmap != null) {
					String filePath = new String(FileUtil.DIR_PATH
							+ "/pictbook_" + bookId + "/" + "coverpict.jpg");
					FolderManager.copyCoverFile(getApplicationContext(),
							filePath, coverBitmap);
				}else {
					String filePath = new String(FileUtil.DIR_PATH
							+ "/pictbook_" + bookId + "/" + "coverpict.jpg");
					Bitmap bitmap = BitmapFactory.decodeResource(
							getResources(),
							R.drawable.default_book_image);
					FolderManager.copyCoverFile(getApplicationContext(), filePath,
							bitmap);
				}
			} else {

				// An update keeps the Intent's bookId and rewrites the cover file only when a
				// cover was picked in this session.
				DBManager.updateBook(getApplicationContext(), bookId, title,
						authorEdit.getText().toString(), genre, commentEdit
								.getText().toString());

				if (coverBitmap != null) {
					String filePath = new String(FileUtil.DIR_PATH
							+ "/pictbook_" + bookId + "/" + "coverpict.jpg");
					FolderManager.copyCoverFile(getApplicationContext(),
							filePath, coverBitmap);
				}

			}
		} finally {
			// Being in finally, the dialog is dismissed and the screen closed even if saving
			// throws. The exception still propagates on the worker thread.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					progressDialog.dismiss();
					System.gc();
					finish();
				}
			});
		}
	}

	/**
	 * 既存のカバー画面表示（選択ダイアログ）
	 */
	private void createCoverDialog() {
		// Shows a Gallery of the six built-in covers in an AlertDialog. Picking one sets both
		// coverBitmap for saving and the on-screen preview.
		CovorImgAdp imgAdp = new CovorImgAdp();
		LayoutInflater inflater = LayoutInflater
				.from(getApplicationContext());

		View dialogView = inflater.inflate(R.layout.dialog_selectcover, null);
		Gallery covorImgGalllery = (Gallery) dialogView
				.findViewById(R.id.covorImageGallery);
		covorImgGalllery.setAdapter(imgAdp);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(dialogView);
		builder.setTitle(R.string.newBookActivity_title_addCover);

		dialog = builder.create();
		dialog.show();

		covorImgGalllery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long id) {
				// The decoded bitmap is what insertRun saves; the preview is set from the same
				// resource id.
				coverBitmap = BitmapFactory.decodeResource(getResources(),
						mImageIds[position]);
				coverImage.setImageResource(mImageIds[position]);
				dialog.dismiss();
			}
		});

		// The button is looked up on the dialog after show(), once its content exists. Its clicks
		// go to this activity's onClick, which dismisses the dialog field.
		Button cancelButton = (Button) dialog
				.findViewById(R.id.selectCoverDialog_cancelButton);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		Spinner spinner = (Spinner) parent;
		// Choosing the trailing add-genre entry opens InputTextActivity to enter a new genre.
		if (spinner.getSelectedItem().equals(
				getString(R.string.newBookActivity_spinner_addGenre))) {
			// Cancelling that screen resets the spinner to position 0 in onActivityResult, so the
			// add-genre label does not stay selected.
			Intent intent = new Intent(this, InputTextActivity.class);
			intent.putExtra(ActivityConstant.EXTRA_SETTING_TYPE, ActivityConstant.EXTRA_SETTING_TYPE_GENRE);
			startActivityForResult(intent, REQUEST_INPUT_GENRE);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	/**
	 * カバー画像作成のため、一度選択した画像をCropして
	 * 再度ActivityResultで受取る
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// coverPict選択画面からの遷移（写真一覧）
		case REQUEST_INPUT_IMAGE:
			// キャンセルなら何もしない
			if (resultCode != RESULT_OK) {
			} else if (resultCode == RESULT_OK) {
				Uri uri = null;

				uri = data.getData();

				// Asks a crop activity for a 75 by 100 image at a 3:4 ratio. return-data has it
				// send the bitmap back in the result rather than write a file.
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setData(uri);
				intent.putExtra("outputX", 75);
				intent.putExtra("outputY", 100);
				intent.putExtra("aspectX", 3);
				intent.putExtra("aspectY", 4);
				intent.putExtra("scale", true);
				intent.putExtra("return-data", true);
				try {
					// If no app handles the crop action, ImageUtil.createCoverBitmap builds the
					// cover straight from the picked image. On its IOException, the cover is left
					// as it was.
					startActivityForResult(intent, REQUEST_CROP_PICK);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
					try {
						coverBitmap = ImageUtil.createCoverBitmap(
								getApplicationContext(), uri);
						coverImage.setImageBitmap(coverBitmap);
					} catch (IOException ee) {
						ee.printStackTrace();
					}
				}
			}
			break;
		case REQUEST_CROP_PICK:
			if (resultCode != RESULT_OK) {
			} else if (resultCode == RESULT_OK) {
				Bundle extras = data.getExtras();
				// Because return-data was set, the cropped bitmap arrives as the data parcelable.
				coverBitmap = (Bitmap) extras.getParcelable("data");
				coverImage.setImageBitmap(coverBitmap);
			}
			break;
		// ジャンル登録画面からの遷移
		case REQUEST_INPUT_GENRE:
			// キャンセルなら先頭を選択し直す
			if (resultCode != RESULT_OK) {
				genreSpinner.setSelection(0);
			} else if (resultCode == RESULT_OK) {
				// OKなら入力されたテキストをリストに追加
				String inputGenre = data
						.getStringExtra(ActivityConstant.EXTRA_RESULT_INPUT_TEXT);
				if (inputGenre != null) {
					// The adapter is rebuilt from genreList with the add-genre label last, so the
					// new genre sits at genreList.size() - 1. For example, with [A, B] plus new C,
					// C is at 2 and the label at 3.
					genreList.add(inputGenre);
					// 一度アダプタクリア
					adapter.clear();
					for (int i = 0; i < genreList.size(); i++) {
						adapter.add(genreList.get(i));
					}
					// リストの際後に"登録する"を表示
					adapter.add(getString(R.string.newBookActivity_spinner_addGenre));
					genreSpinner.setSelection(genreList.size() - 1);
				}
			}
			break;
		}
	}

	/**
	 * カバー画像ポップアップに表示する画像一覧用アダプタ
	 *
	 */
	class CovorImgAdp extends BaseAdapter {
		/**
		 * Theme resource for gallery item backgrounds, read once in the constructor.
		 */
		int mGalleryItemBackground;

		public CovorImgAdp() {
			// The TypedArray is recycled right after the one read, as the platform requires.
			TypedArray a = obtainStyledAttributes(R.styleable.Gallery1);
			// The value is 0 when the theme does not set it.
			mGalleryItemBackground = a
					.getResourceId(R.styleable.Gallery1_android_galleryItemBackground,
							0);
			a.recycle();
		}

		@Override
		public int getCount() {
			return mImageIds.length;
		}

		@Override
		public Object getItem(int position) {
			// Decodes a fresh bitmap on every call; drawing the gallery uses getView instead.
			return BitmapFactory.decodeResource(getResources(),
					mImageIds[position]);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Makes a new ImageView on each call without reusing convertView. Each one shows its
			// cover stretched into a fixed 160 by 200 pixel cell.
			ImageView iv = new ImageView(getApplicationContext());
			iv.setImageResource(mImageIds[position]);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setLayoutParams(new Gallery.LayoutParams(160, 200));
			iv.setBackgroundResource(mGalleryItemBackground);
			return iv;
		}

	}

	/**
	 * Enterキーでソフトキーボードを閉じる
	 *
	 */
	class EditTextKeyListener implements View.OnKeyListener {

		private InputMethodManager inputMethodManager = null;

		public EditTextKeyListener(InputMethodManager inputMethodManager) {
			this.inputMethodManager = inputMethodManager;
		}

		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only the Enter release is consumed, after hiding the keyboard. The Enter press and
			// all other keys return false, so the EditText still handles them.
			if (event.getAction() == KeyEvent.ACTION_UP
					&& keyCode == KeyEvent.KEYCODE_ENTER) {
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
						0);
			} else {
				return false;
			}
			return true;
		}
	}

}
