/*
 * Lets the user pick up to ActivityConstant.MAX_ICON saved icons for a book's entry and returns
 * their file names to the caller. A grid of every icon file in the book's icon directory is built
 * by createIconButton. New icons come from the gallery, go through a crop, and are saved before
 * the grid is rebuilt. The selected icons live in selectLayout, whose views stay index-aligned
 * with the names in selectIconList. selectImageView acts as an insertion and delete cursor, where
 * null means the position after the last icon. Icon deletions are only queued in deleteIconList
 * and are carried out on disk when OK is pressed.
 */
package jp.talridex.apl.pictbook.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.talridex.apl.pictbook.R;
import jp.talridex.apl.pictbook.log.LogManager;
import jp.talridex.apl.pictbook.util.FileUtil;
import jp.talridex.apl.pictbook.util.ImageUtil;

/**
 * 作品編集画面でアイコン入力
 */
public class InputIconActivity extends Activity {
	// 他アプリからの戻り値待ち用情報
	private static final int REQUEST_ICON_IMAGE = 0; // 画像の選択
	/**
	 * The two request codes are chained: a gallery pick (REQUEST_ICON_IMAGE) starts the crop
	 * (REQUEST_ICON_CROP), and onActivityResult tells the two results apart by these codes.
	 */
	private static final int REQUEST_ICON_CROP = 1; // 画像の切り抜き

	// メニュー用情報
	private static final int MENU_ID_ALLCREAR = 2;

	// ステータス
	private int bookId = 0; // 作品ID

	/**
	 * Holds the file names found in the icon directory, minus ".nomedia" and any names queued in
	 * deleteIconList; createIconButton refreshes it each time the grid is rebuilt.
	 */
	private List<String> iconList = null; // 保存したアイコンのファイル名

	/**
	 * Names queued here vanish from the grid at once, but their files are deleted only in the OK
	 * handler; Cancel leaves them on disk. The list is kept across recreation through the saved
	 * state.
	 */
	private List<String> deleteIconList = null; // 削除予定のファイル名

	//入力したアイコンを表示するLayout
	private LinearLayout selectLayout = null;

	// 選択中のアイコンのファイル名
	private List<String> selectIconList = null;

	// 選択中のアイコン
	private ImageView selectImageView = null;

	// 入力中のアイコン数
	private TextView countIcon = null;

	/**
	 * setButtonKeyListener must run before either setIcon call, because it is what assigns
	 * selectLayout and countIcon, which setIcon and updateSelectIcon use.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// タイトルを非表示にする
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_input_icon);

		// 選択中のアイコンリストを初期化
		this.selectIconList = new ArrayList<String>();

		// ボタンにリスナを持たせる
		this.setButtonKeyListener();

		// 再アクティビティー化の場合
		if(savedInstanceState != null) {
			LogManager.d("", "Restart onCreate");

			// 作品IDを取得
			this.bookId = savedInstanceState.getInt("BookId");
			LogManager.d("", "bookId=" + this.bookId);

			// 選択中のアイコンを取得
			this.selectIconList = (List<String>)savedInstanceState.getSerializable("SelectIconList");
			// The restored list already holds the names, so setIcon(List) below only rebuilds the
			// views and does not add the names again.
			LogManager.d("", "selectIconList=" + this.selectIconList);

			// アイコン削除リストを取得
			this.deleteIconList = (List<String>)savedInstanceState.getSerializable("DeleteIconList");
			LogManager.d("", "deleteIconList=" + this.deleteIconList);

			// 選択中のアイコンを表示
			this.setIcon(this.selectIconList);

		} else {
			LogManager.d("", "Init onCreate");

			// インテントから作品を取得
			Intent intent = this.getIntent();
			// Falls back to -1 when the caller sent no book ID; the icon directory path is then
			// built from "-1".
			this.bookId = intent.getIntExtra(ActivityConstant.EXTRA_SELECT_BOOK_ID, -1);
			LogManager.d("", "bookId=" + this.bookId);

			// 編集画面から送られてきたアイコンデータを取得
			String iconData = intent.getStringExtra(ActivityConstant.EXTRA_INPUTED_ITEM);
			LogManager.d("", "uriData=" + iconData);

			// 選択中のアイコンを表示
			this.setIcon(iconData);

			// アイコン削除リスト
			this.deleteIconList = new ArrayList<String>();
		}

		// アイコンを保存したぶん表示する
		this.createIconButton();
	}

	/**
	* 各ボタンにリスナを持たせる
	*/
	private void setButtonKeyListener() {
		// 選択中のアイコン
		this.selectLayout = (LinearLayout)this.findViewById(R.id.inputicon_select);
		// Tapping the strip outside any icon clears the cursor, so the next added icon is appended
		// at the end.
		this.selectLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				InputIconActivity.this.selectImageView = null;
				InputIconActivity.this.updateSelectIcon();
			}
		});

		// 入力中のアイコン数
		this.countIcon = (TextView)this.findViewById(R.id.inputicon_count);

		// アイコン追加ボタン
		Button addIconButton = (Button)this.findViewById(R.id.inputicon_add_icon);
		addIconButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, REQUEST_ICON_IMAGE);
			}
		});

		// カーソルを左にセット
		Button leftButton = (Button)this.findViewById(R.id.inputicon_cursor_left);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Moves the cursor one icon left and stops at the first icon. When nothing is
				// selected, the cursor counts as past the end, so the last icon gets selected.
				int listSize = InputIconActivity.this.selectIconList.size();
				if(listSize == 0) return;
				if(InputIconActivity.this.selectImageView != null) {
					for(int i = 0; i < listSize; i++) {
						// 配置を確認するためにループ
						if(InputIconActivity.this.selectLayout.getChildAt(i) == InputIconActivity.this.selectImageView) {
							if(i > 0) {
								InputIconActivity.this.selectImageView = (ImageView)InputIconActivity.this.selectLayout.getChildAt(i - 1);
								InputIconActivity.this.updateSelectIcon();
							}
							break;
						}
					}
				} else {
					InputIconActivity.this.selectImageView = (ImageView)InputIconActivity.this.selectLayout.getChildAt(listSize - 1);
					InputIconActivity.this.updateSelectIcon();
				}
			}
		});

		// カーソルを右にセット
		Button rightButton = (Button)this.findViewById(R.id.inputicon_cursor_right);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Moves the cursor one icon right. From the last icon, the selection is cleared,
				// which returns the cursor to the end; from no selection it goes to the first
				// icon.
				int listSize = InputIconActivity.this.selectIconList.size();
				if(listSize == 0) return;
				if(InputIconActivity.this.selectImageView != null) {
					for(int i = 0; i < listSize; i++) {
						// 配置を確認するためにループ
						if(InputIconActivity.this.selectLayout.getChildAt(i) == InputIconActivity.this.selectImageView) {
							// 一番右以外の場合
							if( (i + 1) < listSize) {
								InputIconActivity.this.selectImageView = (ImageView)InputIconActivity.this.selectLayout.getChildAt(i + 1);
								InputIconActivity.this.updateSelectIcon();
							// 一番右にいる場合
							} else {
								InputIconActivity.this.selectImageView = null;
								InputIconActivity.this.updateSelectIcon();
							}
							break;
						}
					}
				} else {
					InputIconActivity.this.selectImageView = (ImageView)InputIconActivity.this.selectLayout.getChildAt(0);
					InputIconActivity.this.updateSelectIcon();
				}
			}
		});

		// カーソルのある位置のアイコンを削除
		Button deleteButton = (Button)this.findViewById(R.id.inputicon_delete);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Removes the icon under the cursor, or the last icon when nothing is selected.
				int listSize = InputIconActivity.this.selectIconList.size();
				if(listSize == 0) return;
				if(InputIconActivity.this.selectImageView != null) {
					for(int i = 0; i < listSize; i++) {
						// 選択中のViewとViewの位置を確認するためにループ
						if(InputIconActivity.this.selectLayout.getChildAt(i) == InputIconActivity.this.selectImageView) {
							// Viewと入力アイコンリストの対応をとる（Viewと同じ位置のアイコンを削除）
							InputIconActivity.this.selectLayout.removeViewAt(i);
							// Views and names share indexes, so the same index is removed from
							// both to keep them aligned.
							InputIconActivity.this.selectIconList.remove(i);
							// 入力中のViewもselectIconListも１つもなくなった場合
							if(InputIconActivity.this.selectIconList.size() == 0) {
								InputIconActivity.this.selectImageView = null;
							// まだViewがある場合、カーソル位置を特定する
							} else {
								// 一番右以外の場合
								if( (i + 1) < listSize) {
									// After removeViewAt(i), the view at i is the former
									// right-hand neighbour. Example: with three icons, deleting
									// index 1 selects the icon that was at index 2. Deleting index
									// 2 (the last one) falls to the else branch and selects index
									// 1.
									InputIconActivity.this.selectImageView = (ImageView)InputIconActivity.this.selectLayout.getChildAt(i);
								// 一番右にいる場合
								} else {
									InputIconActivity.this.selectImageView = (ImageView)InputIconActivity.this.selectLayout.getChildAt(i - 1);
								}
							}
							InputIconActivity.this.updateSelectIcon();
							break;
						}
					}
				} else {
					InputIconActivity.this.selectLayout.removeViewAt(listSize - 1);
					InputIconActivity.this.selectIconList.remove(listSize - 1);
					InputIconActivity.this.updateSelectIcon();
				}
			}
		});

		// OK
		Button okButton = (Button)this.findViewById(R.id.inputicon_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only now are the queued files removed from disk, each at the path
				// DIR_PATH/pictbook_<bookId>/icon/<name>. The result of delete is only logged.
				for(int i = 0; i < InputIconActivity.this.deleteIconList.size(); i++) {
					String filePath = new String(FileUtil.DIR_PATH + "/pictbook_" + InputIconActivity.this.bookId +"/icon/"
							+ InputIconActivity.this.deleteIconList.get(i));
	                File iconFile = new File(filePath);
	    			boolean result = iconFile.delete();
	    			LogManager.d(this.getClass().toString(),"FileName= " + InputIconActivity.this.deleteIconList.get(i) + " Delete= "+ result);
				}

				// アイコンが選択されていれば、呼び出し元のActivityに送る
				if(InputIconActivity.this.selectIconList.size() > 0) {
					Intent intent = new Intent();
					// Joins the names with a trailing separator, e.g. ["a.png","b.png"] becomes
					// "a.png;b.png;". setIcon(String) splits this on ";", and String.split drops
					// the trailing empty entry.
					StringBuffer datas = new StringBuffer();
					for (int i = 0; i< InputIconActivity.this.selectIconList.size() ; i++){
						datas.append(InputIconActivity.this.selectIconList.get(i).toString() + ";");
					}
					LogManager.i("LOGLOG", "datas is " + datas );
					// 出力情報設定
					intent.putExtra(ActivityConstant.EXTRA_RESULT_ICON, datas.toString());

					// activityの結果をセット
					InputIconActivity.this.setResult(RESULT_OK, intent);
					InputIconActivity.this.finish();
				// アイコンが選択されていなければ送らない
				} else {
					// An empty selection still returns RESULT_OK, but the intent carries no
					// EXTRA_RESULT_ICON extra.
					Intent intent = new Intent();
					// activityの結果をセット
					InputIconActivity.this.setResult(RESULT_OK, intent);
					InputIconActivity.this.finish();
				}
			}
		});

		// Cancel
		Button cancelButton = (Button)this.findViewById(R.id.inputicon_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Cancel returns without touching disk, so icons queued for deletion survive.
				Intent intent = new Intent();

				// activityの結果をセット
				InputIconActivity.this.setResult(RESULT_CANCELED, intent);
				InputIconActivity.this.finish();

			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The keys here must match the ones read back in onCreate's restore branch.
		super.onSaveInstanceState(outState);
		// 作品IDを保持しておく
		outState.putInt("BookId", this.bookId);
		// 選択中のアイコンを保持しておく
		outState.putSerializable("SelectIconList", (Serializable)this.selectIconList);
		// 削除予定のアイコンを保持しておく
		outState.putSerializable("DeleteIconList", (Serializable)this.deleteIconList);
	}

	@Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogManager.i("LOGLOG", ">>>>onActivityResult");
		LogManager.d("", "requestCode=" + requestCode);
		LogManager.d("", "resultCode=" + resultCode);

	    // 画像選択の後に呼ばれる
	    if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_ICON_IMAGE) {
	      // 選択された画像のURI
	      Uri uri = data.getData();

	      // 切り抜きのインテント作成
	      Intent intent = new Intent("com.android.camera.action.CROP");
	      intent.setData(uri);

	      // Asks the crop activity for a 1:1, 40x40 result. Because of return-data, the bitmap
	      // comes back in the "data" extra that the crop branch reads.
	      intent.putExtra("outputX", 40);
	      intent.putExtra("outputY", 40);
	      intent.putExtra("aspectX", 1);
	      intent.putExtra("aspectY", 1);
	      intent.putExtra("scale", true);
	      intent.putExtra("return-data",true);

	      startActivityForResult(intent,REQUEST_ICON_CROP);

	    } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_ICON_CROP) {
	      // 切り抜き結果の Bitmap を得る
	      Bitmap img = data.getExtras().getParcelable("data");

	      // Bitmap を画像ファイルとして保存
	      ImageUtil.addIcon(this.getApplicationContext(), this.bookId, img);
	      // The grid is rebuilt from the directory so that the newly saved icon file appears in
	      // it.
	      this.createIconButton();
	    }
	  }

	/**
	 * 指定したファイル名のアイコン画像を表示する
	 * @param iconData アイコンデータ（";"区切りのファイル名）
	 */
	private void setIcon(String iconData) {
		// Loads each ";"-separated name as a view and appends the name to selectIconList. If
		// loading one name throws, both its view and its name are skipped, which keeps the two
		// lists aligned.
		if(iconData != null) {
			// アイコンをわけて選択中のアイコンListを更新
			String[] imgFileName = iconData.split(";");
			for(int i = 0; i < imgFileName.length; i++ ) {
				try {
					// Bitmapを取得
					Bitmap bitmap = ImageUtil.getIconBitmap(
							this.getApplicationContext(), ImageUtil.IconKind.INPUT,
							String.valueOf(this.bookId), imgFileName[i]);
					// ImageViewを作成
					ImageView imgView = new ImageView(this.getApplicationContext());
					imgView.setImageBitmap(bitmap);
					imgView.setOnClickListener(new IconSelectClick());
					imgView.setBackgroundResource(R.drawable.select_icon_off);
					// 選択中のアイコンLayoutに取り込む
					this.selectLayout.addView(imgView);
					// アイコンリストに取り込む
					this.selectIconList.add(imgFileName[i]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			this.updateSelectIcon();
		}
	}
	/**
	 * 指定したファイル名のアイコン画像を表示する
	 * @param iconData アイコンのファイル名のリスト
	 */
	private void setIcon(List<String> iconData) {
		// Adds views only; the names are already in selectIconList from the saved state.
		if(iconData != null) {
			// 選択中のアイコンLayoutにアイコンを表示
			for(int i = 0; i < iconData.size(); i++ ) {
				try {
					// Bitmapを取得
					Bitmap bitmap = ImageUtil.getIconBitmap(
							this.getApplicationContext(), ImageUtil.IconKind.INPUT,
							String.valueOf(this.bookId), iconData.get(i));
					// ImageViewを作成
					ImageView imgView = new ImageView(this.getApplicationContext());
					imgView.setImageBitmap(bitmap);
					imgView.setOnClickListener(new IconSelectClick());
					imgView.setBackgroundResource(R.drawable.select_icon_off);
					// 選択中のアイコンLayoutに取り込む
					this.selectLayout.addView(imgView);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			this.updateSelectIcon();
		}
	}

	/**
	 * 指定したディレクトリにある、削除予定でないアイコンのファイル名を返す
	 * @param appDirPath ディレクトリのパス
	 */
	public List<String> getIconUriList(String appDirPath) {

		// Works from full paths returned by getFileList, keeps only the bare file names, and
		// filters out ".nomedia" and any name queued for deletion.
		LogManager.d("","ICON appDirPath =" + appDirPath);

		List<String> iconFileNameList = new ArrayList<String>();

		// ディレクトリに入っているファイルのパスからファイル名を持ってくる
		List<String> filePathList = getFileList(appDirPath);
		for(String filePath : filePathList) {
			LogManager.d("","ICON path =" + filePath);
			File file = new File(filePath);
			LogManager.d("","ICON FileName  =" + file.getName());
			if(!file.getName().equals(".nomedia") && !this.checkDeleteIcon(file.getName())){
				iconFileNameList.add(file.getName());
			}
		}
		return iconFileNameList;
	}

	/**
	 * 指定したファイル名が削除するアイコンじゃないかチェック
	 * @param fileName ファイル名
	 */
	private boolean checkDeleteIcon(String fileName) {
		boolean result = false;

		// A linear search with equals, so a name counts as pending deletion only when it matches
		// exactly.
		for(int i = 0; i < this.deleteIconList.size(); i++) {
			if(this.deleteIconList.get(i).equals(fileName))	{
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * 指定したディレクトリ内にあるファイルをリストに入れて返す
	 * @param dirPath ディレクトリのパス
	 * @return 指定したディレクトリ内にあるファイルのリスト
	 */
	private List<String> getFileList(String dirPath) {
		// 指定したディレクトリ内にあるファイルをリストに入れて返す
		List<String> fileList = new ArrayList<String>();
		// ディレクトリを取得
		File targetDir = new File(dirPath);
		// ディレクトリが存在しない場合、ディレクトリを作成
		if(!targetDir.exists()) {
			// A missing directory is created, and the method returns an empty list, so the grid
			// shows no icons.
			targetDir.mkdir();
			// ディレクトリが存在する場合
		} else {
			// ディレクトリにあるファイルを配列に保存
			String[] targetArray = targetDir.list();
			// 取得したファイルのパスを順にリストに追加
			for(String targetPath: targetArray) {
				// Each entry is turned into a path by joining dirPath and the listed name with
				// "/".
				fileList.add(dirPath + "/" + targetPath);
			}
		}
		return fileList;
	}

	/**
	 * アイコンをボタンとして表示
	 */
	private void createIconButton() {
		// アイコンを表示するレイアウトのlinearlayout
		LinearLayout layout = (LinearLayout)this.findViewById(R.id.inputicon_select_list);
		// 子Viewをすべて削除
		layout.removeAllViews();

		// 取得したIconファイルを保持するリスト
		this.iconList = this.getIconUriList(new String(FileUtil.DIR_PATH + "/pictbook_" + this.bookId + "/icon"));
		LogManager.d("", "bmpicon.size=" + iconList.size());

		// The icons are laid out as horizontal rows nested inside the vertical
		// inputicon_select_list layout.
		LinearLayout childLayout = new LinearLayout(this.getApplicationContext());
		childLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		childLayout.setOrientation(LinearLayout.HORIZONTAL);
		LogManager.d("", "iconList.size()=" + iconList.size());

		// 新しい順に表示するようにする処理をしたためIndexも逆向きにしています
		int sizeList = iconList.size();
		// Walks iconList from its end, so the grid shows the names in the reverse of the order
		// returned by getIconUriList.
		for(int i = sizeList - 1; i >= 0; i--) {

			// １行に６個まで入れたら次の行にすすめる
			if(childLayout.getChildCount() > 5) {
				// The check runs before each add, so a row is flushed once it holds six buttons.
				// Example: 13 icons give rows of 6, 6 and 1.
				layout.addView(childLayout);
				childLayout = new LinearLayout(this.getApplicationContext());
				childLayout.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				childLayout.setOrientation(LinearLayout.HORIZONTAL);
			}

			Bitmap iconBmp = ImageUtil.getIconButtonBitmap(this.getApplicationContext(), String.valueOf(this.bookId), iconList.get(i));

			ImageButton imgBtn = new ImageButton(this.getApplicationContext());
			imgBtn.setImageBitmap(iconBmp);
			LogManager.d("", "iconList.get(" + i +")=" + iconList.get(i));
			// Each button captures its own name and bitmap: a tap adds it to the selection, and a
			// long press asks to delete it.
			imgBtn.setOnClickListener(new IconButtonClick(iconList.get(i), iconBmp));
			imgBtn.setOnLongClickListener(new IconButtonLongClick(iconList.get(i)));
			childLayout.addView(imgBtn);
		}

		// The last row is always added, even when it is empty because there are no icons.
		layout.addView(childLayout);

	}

	/**
	 * 選択中のアイコンViewを更新する
	 */
	private void updateSelectIcon() {
		// Marks only the view that is identical to selectImageView as selected. The counter shows
		// the number of views, e.g. three icons show "3/" followed by MAX_ICON.
		int cnt = this.selectLayout.getChildCount();
		for(int i = 0; i < cnt; i++) {
			if(this.selectLayout.getChildAt(i) == this.selectImageView) {
				((ImageView)this.selectLayout.getChildAt(i)).setBackgroundResource(R.drawable.select_icon_on);
			} else {
				((ImageView)this.selectLayout.getChildAt(i)).setBackgroundResource(R.drawable.select_icon_off);
			}
		}

		// 選択中のアイコン数を表示
		this.countIcon.setText(cnt + "/" + ActivityConstant.MAX_ICON);

	}

	@Override
	 public boolean onCreateOptionsMenu(Menu menu) {
		// メニューを登録する
		menu.add(Menu.NONE, MENU_ID_ALLCREAR, Menu.NONE, this.getString(R.string.inputIconActivity_clearIcon));

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		// Clears only the selection; files and the deletion queue are left as they are.
		case MENU_ID_ALLCREAR :
			// アイコンをすべてクリアする
			this.selectLayout.removeAllViews();
			// 選択中のアイコンリストを初期化
			this.selectIconList = new ArrayList<String>();
			this.selectImageView = null;
			// 選択中のアイコン数の表示を更新する
			this.updateSelectIcon();
		}

		// Returns false whether or not the item was handled.
		return false;
	}

	/**
	 * ボタンアイコンを削除するためのダイアログを表示する
	 * @param fileName アイコン画像のファイル名（絶対パスとは限らない）
	 */
	public void deleteIconButton(String fileName) {
		// アラート
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// アラートダイアログのタイトルを設定します
		alertDialogBuilder.setTitle(getString(R.string.Dialog_Icon_ButtonDelete_Title));
		// アラートダイアログのメッセージを設定します
		alertDialogBuilder.setMessage(getString(R.string.Dialog_Icon_ButtonDelete_Message));
		// ビットマップアイコンを取得
		Bitmap bmp = ImageUtil.getIconBitmap(getApplicationContext(), ImageUtil.IconKind.SHOW, String.valueOf(bookId), fileName);
		// ビットマップアイコンをBitmapDrawableに設定
		Drawable drawable = new BitmapDrawable(bmp);
		// アラートダイアログのアイコンを設定します
		alertDialogBuilder.setIcon(drawable);

		// アラートダイアログのPositive(肯定的)ボタンがクリックされた時に
		// 呼び出されるコールバックを登録します
		alertDialogBuilder.setPositiveButton("OK", new ButtonIconDeleteClick(fileName));

		// アラートダイアログのNegative(否定的)ボタンがクリックされた時に
		// 呼び出されるコールバックを登録します
		alertDialogBuilder.setNegativeButton("NG",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						LogManager.d(this.getClass().toString(), "## NG ##");
					}
				});

		// アラートダイアログのキャンセルが可能かどうかを設定します
		alertDialogBuilder.setCancelable(true);
		// OK queues the name through ButtonIconDeleteClick, while NG only logs. Because the dialog
		// is cancelable, dismissing it also changes nothing.
		AlertDialog alertDialog = alertDialogBuilder.create();

		// アラートダイアログを表示します
		alertDialog.show();
	}

	/**
	 * OKボタンを押した時に呼び出されるリスナ
	 */
	class ButtonIconDeleteClick implements DialogInterface.OnClickListener {
		/**
		 * Holds the name of the icon that the dialog was opened for.
		 */
		private String fileName = null;

		/** コンストラクタ */
		public ButtonIconDeleteClick(String fileName) {
			this.fileName =fileName;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Queues the name and rebuilds the grid, so the icon disappears from view while its
			// file stays until OK.
			LogManager.d(this.getClass().toString(), "## OK ##");
			LogManager.d(this.getClass().toString(), "Delete : " + fileName);

			// 削除予定のファイル名をリストに入れる
			InputIconActivity.this.deleteIconList.add(fileName);
			// アイコンの表示を更新する
			InputIconActivity.this.createIconButton();
		}
	}

	/**
	 * ロングクリックが呼び出されるリスナ
	 */
	class IconButtonLongClick implements View.OnLongClickListener {
		private String fileName = null;

		/** コンストラクタ */
		public IconButtonLongClick(String fileName) {
			this.fileName = fileName;
		}

		@Override
		public boolean onLongClick(View arg0) {
			LogManager.d(this.getClass().toString(), "### Long Click Event !! ###");
			// Returning true consumes the long press, so the button's click listener does not also
			// add the icon.
			InputIconActivity.this.deleteIconButton(fileName);
			return true;
		}
	}

	/**
	 * アイコンボタンが選択された時に呼び出されるリスナ
	 */
	class IconButtonClick implements View.OnClickListener {

		/**
		 * Holds the icon's file name and the already loaded bitmap, so adding it to the selection
		 * needs no further file read.
		 */
		private String fileName = null;
		private Bitmap bmp = null;

		public IconButtonClick(String fileName, Bitmap bmp) {
			this.fileName = fileName;
			this.bmp = bmp;
		}

		@Override
		public void onClick(View v) {
			// Selection is capped at MAX_ICON, the denominator shown in updateSelectIcon. Taps
			// beyond the cap are ignored.
			if(InputIconActivity.this.selectIconList.size() < ActivityConstant.MAX_ICON) {
				// With a cursor, the new icon is inserted at the cursor's index, i.e. just before
				// the selected icon, and the cursor stays on that icon. Example: with cursor on
				// index 1 of [a,b,c], adding x gives [a,x,b,c].
				if(InputIconActivity.this.selectImageView != null) {
					int cnt = InputIconActivity.this.selectLayout.getChildCount();
					for(int i = 0; i < cnt; i++) {
						if(InputIconActivity.this.selectLayout.getChildAt(i) == InputIconActivity.this.selectImageView) {
							// 選択したアイコン画像のImageViewを作成
							ImageView imgView = new ImageView(InputIconActivity.this.getApplicationContext());

							imgView.setImageBitmap(bmp);
							imgView.setOnClickListener(new IconSelectClick());
							imgView.setBackgroundResource(R.drawable.select_icon_off);

							// 選択中のアイコンを追加
							InputIconActivity.this.selectLayout.addView(imgView, i);
							// アイコンリストに追加
							InputIconActivity.this.selectIconList.add(i, fileName);
							break;
						}
					}

				} else {
					// 選択したアイコン画像のImageViewを作成
					ImageView imgView = new ImageView(InputIconActivity.this.getApplicationContext());
					// With no cursor, the new icon is appended at the end.
					imgView.setImageBitmap(bmp);
					imgView.setOnClickListener(new IconSelectClick());
					imgView.setBackgroundResource(R.drawable.select_icon_off);

					// 選択中のアイコンを追加
					InputIconActivity.this.selectLayout.addView(imgView);
					// アイコンリストに追加
					InputIconActivity.this.selectIconList.add(fileName);
				}
				InputIconActivity.this.updateSelectIcon();
			}
		}
	}

	/**
	 * 選択中のアイコンが選択された時に呼び出されるリスナ
	 */
	class IconSelectClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Any tapped selected icon becomes the cursor for the next move, insert or delete.
			InputIconActivity.this.selectImageView = (ImageView)v;
			InputIconActivity.this.updateSelectIcon();
		}
	}
}
