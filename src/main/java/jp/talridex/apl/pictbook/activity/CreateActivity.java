/*
 * Screen shown after a book is chosen: three buttons each open the next screen for the same book.
 * onCreate wires the buttons and makes sure the book's icon, img, mov and sound folders exist.
 * onClick reads the book id from the launching intent and forwards it, under the same extra key,
 * to the page, template or list selection screen. If the intent has no id, both methods use -1.
 */
package jp.talridex.apl.pictbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import java.io.File;
import java.io.IOException;

import jp.talridex.apl.pictbook.R;
import jp.talridex.apl.pictbook.util.FileUtil;

/**
 * このActivityはページを作成の出発点
 * 絵本を選択した後の画面.<br>
 * 何を選択したかによって遷移する画面が異なる
 */
public class CreateActivity extends SdCheckActivity implements View.OnClickListener {

	/**
	 * 絵本作成の画面のOnCreate処理.
	 * @param savedInstanceState 前回の保存値
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_create);

		ImageButton createPageButton = (ImageButton) findViewById(R.id.createActivity_page);
		ImageButton createTenpButton = (ImageButton) findViewById(R.id.createActivity_tenplate);
		ImageButton createListButton = (ImageButton) findViewById(R.id.createActivity_list);

		createPageButton.setOnClickListener(this);
		createTenpButton.setOnClickListener(this);
		createListButton.setOnClickListener(this);
		//ディレクトリ生成
		createFile();
	}

	/**
	 * ボタンクリック時のOnClickListener.
	 * @param v The view that was clicked
	 */
	@Override
	public void onClick(View v) {
		// The id is read from the launching intent on each click, with -1 when absent, and
		// forwarded unchanged.
		int bookId = getIntent().getIntExtra(ActivityConstant.EXTRA_SELECT_BOOK_ID, -1);
		switch (v.getId()) {
		case R.id.createActivity_page:
			Intent pageIntent = new Intent(this, CreatePageSelectActivity.class);
			pageIntent.setAction(Intent.ACTION_VIEW);
			pageIntent.putExtra(ActivityConstant.EXTRA_SELECT_BOOK_ID, bookId);
			startActivity(pageIntent);

			break;
		case R.id.createActivity_tenplate:
			Intent tenpIntent = new Intent(this, SelectTenpActivity.class);
			tenpIntent.setAction(Intent.ACTION_VIEW);
			tenpIntent.putExtra(ActivityConstant.EXTRA_SELECT_BOOK_ID, bookId);
			startActivity(tenpIntent);
			break;

		case R.id.createActivity_list:
			Intent listIntent = new Intent(this, SelectListActivity.class);
			listIntent.setAction(Intent.ACTION_VIEW);
			listIntent.putExtra(ActivityConstant.EXTRA_SELECT_BOOK_ID, bookId);
			startActivity(listIntent);
			break;
		}
		// gc runs after every click, including clicks on a view that matches no case.
		System.gc();
	}

	/**
	 * ディレクトリの作成.
	 */
	private void createFile() {

		int bookId = getIntent().getIntExtra(ActivityConstant.EXTRA_SELECT_BOOK_ID, -1);

		// The path is FileUtil.DIR_PATH + "/pictbook_" + id + "/icon". For example, id 5 gives
		// …/pictbook_5/icon, and a missing id gives …/pictbook_-1/icon.
		File iconFile = new File(new String(FileUtil.DIR_PATH + "/pictbook_" + bookId + "/" + "icon"));

		// The .nomedia marker, which tells the Android media scanner to skip the folder, is
		// created only when the folder itself is missing. An existing folder without a marker is
		// left as it is.
		if (!iconFile.exists()) {
			FileUtil.mkdirs(iconFile);

			File imgNoMedia = new File(new String(FileUtil.DIR_PATH + "/pictbook_" + bookId + "/" + "icon" + "/.nomedia"));
			// An IOException from createNewFile is ignored, so the folder can end up without a
			// marker and onCreate carries on.
			try {
				if (!imgNoMedia.exists()) {
					imgNoMedia.createNewFile();
				}
			} catch (IOException e) {
			}
		}

		// The img, mov and sound folders below follow the same pattern, and each is checked on its
		// own, so one missing folder is created even if the others exist.
		File imgFile = new File(new String(FileUtil.DIR_PATH + "/pictbook_" + bookId + "/" + "img"));

		if (!imgFile.exists()) {
			FileUtil.mkdirs(imgFile);

			File imgNoMedia = new File(new String(FileUtil.DIR_PATH + "/pictbook_" + bookId + "/" + "img" + "/.nomedia"));
			try {
				if (!imgNoMedia.exists()) {
					imgNoMedia.createNewFile();
				}
			} catch (IOException e) {
			}
		}

		File movFile = new File(new String(FileUtil.DIR_PATH + "/pictbook_" + bookId + "/" + "mov"));

		if (!movFile.exists()) {
			FileUtil.mkdirs(movFile);

			File imgNoMedia = new File(new String(FileUtil.DIR_PATH + "/pictbook_" + bookId + "/" + "mov" + "/.nomedia"));
			try {
				if (!imgNoMedia.exists()) {
					imgNoMedia.createNewFile();
				}
			} catch (IOException e) {
			}
		}

		File soundFile = new File(new String(FileUtil.DIR_PATH + "/pictbook_" + bookId + "/" + "sound"));

		if (!soundFile.exists()) {
			FileUtil.mkdirs(soundFile);

			File imgNoMedia = new File(new String(FileUtil.DIR_PATH + "/pictbook_" + bookId + "/" + "sound" + "/.nomedia"));
			try {
				if (!imgNoMedia.exists()) {
					imgNoMedia.createNewFile();
				}
			} catch (IOException e) {
			}
		}
	}

}
