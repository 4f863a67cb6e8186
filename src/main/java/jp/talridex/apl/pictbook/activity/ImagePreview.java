/*
 * Shows one stored image full screen in a WebView with built-in zoom. onCreate reads a book id and
 * file name from the launching intent and builds the path
 * FileUtil.DIR_PATH/pictbook_<id>/img/<name>. It wraps that path as a file URL in an img tag and
 * loads the HTML with the external storage root as its base URL. The two fields are written only
 * in onCreate.
 */
package jp.talridex.apl.pictbook.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;

import jp.talridex.apl.pictbook.log.LogManager;
import jp.talridex.apl.pictbook.util.FileUtil;

/**
 * 画像プレビュー表示用のアクティビティ
 *
 */
public class ImagePreview extends Activity {

	private int bookId = 0;
	private String fileName = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// タイトルを非表示
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // フルスクリーン
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		LogManager.d("", "Init onCreate");

		// 開いた画像のuri情報を取得する
		Intent intent = getIntent();
		if(intent == null) {
			finish();
		}
		// A missing id becomes -1, which gives a folder named pictbook_-1.
		bookId = intent.getIntExtra(ActivityConstant.EXTRA_SELECT_BOOK_ID, -1);
		fileName = intent.getStringExtra(ActivityConstant.EXTRA_SELECT_IMAGE_URI);
		LogManager.d("", "bookId=" + bookId);
		LogManager.d("", "imageUri=" + fileName);

		File directory = Environment.getExternalStorageDirectory();

		File file = new File(new String( FileUtil.DIR_PATH + "/pictbook_" + bookId + "/img/" + fileName));

		// 表示用のHTML
		String html = "<html><title></title><body>";
		// htmlEncode escapes quotes and angle brackets, so a quote or < in the file name stays
		// inside the src attribute.
		html += "<img src=\"" + TextUtils.htmlEncode("file://" + file) + "\"></img><br>";
		html += "</body></html>";
		WebView webView = new WebView(this);
		// HTMLを読み込む
		webView.loadDataWithBaseURL("file://" + directory.getAbsolutePath() + "/", html, "text/html", "utf-8", "");

		// ズームの設定
        WebSettings webSettings = webView.getSettings();
        // Adds pinch and on-screen zoom controls so a large image can be inspected.
        webSettings.setBuiltInZoomControls(true);

		// 画面に表示
		setContentView(webView);
	}
}
