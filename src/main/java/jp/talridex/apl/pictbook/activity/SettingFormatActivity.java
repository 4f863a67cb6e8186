/*
 * Shows one settings tab for each category of a template part, and when the save button is
 * pressed, copies the chosen values back into that part's attributes and returns the edited item
 * to the caller. onCreate reads the book id and the CreateTenpItem from the launching Intent and
 * looks up the part's PartsInfo. It then calls readTab for each category; readTab inflates a
 * layout, prefills its spinners from the matching TenpPartsAttribute and appends the inflated view
 * to settingTabList. onClick walks the same category array again with its own counter into
 * settingTabList, so the order in which tabs are added must match the order in which onClick
 * consumes them. Colour spinners repaint a preview strip as soon as a colour is picked.
 */
package jp.talridex.apl.pictbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import jp.talridex.apl.pictbook.R;
import jp.talridex.apl.pictbook.db.DBManager;
import jp.talridex.apl.pictbook.listadapter.CreateTenpItem;
import jp.talridex.apl.pictbook.log.LogManager;
import jp.talridex.apl.pictbook.parts.PartsAttributeConst;
import jp.talridex.apl.pictbook.parts.PartsConst;
import jp.talridex.apl.pictbook.parts.PartsInfo;
import jp.talridex.apl.pictbook.parts.TenpPartsAttribute;
import jp.talridex.apl.pictbook.util.SpinnerManager;

/**
 * 各種パーツの設定Activity
 */
public class SettingFormatActivity extends SdCheckActivity implements TabHost.OnTabChangeListener, View.OnClickListener {

	/**
	 * Starts at -1 and is set from the item's view type in onCreate. It selects the PartsInfo and
	 * the tab names, and readTextTab compares it with the two rating-title part types.
	 */
	private int partsType = -1; // パーツタイプ
	/**
	 * Supplies the two arrays, categories and view ids, that drive both tab building in onCreate
	 * and saving in onClick, so it must be set before the save button can be pressed.
	 */
	private PartsInfo pi = null; // パーツ共通情報
	/**
	 * Received through the Intent. Each tab reads its TenpPartsAttribute by view id, onClick
	 * writes the selections into the attributes this item returns, and the same object is sent
	 * back as the result.
	 */
	private CreateTenpItem tenpItem = null; // テンプレートアイテム
	/**
	 * Becomes -1 when the extra is missing. The list tabs pass it to
	 * SpinnerManager.setDataSpinner, and onClick passes it to DBManager.selectListId to turn a
	 * list name into a list id.
	 */
	private int bookId = 0; // 選択ブックID
	private LayoutInflater inflate = null; //レイアウトのinflater

	private TabHost tabs = null; // 設定タブ
	/**
	 * Holds the inflated content views in the order their tabs were added. onClick indexes it with
	 * its own counter rather than with the category index, because a LIST_ELEMENT category adds no
	 * tab.
	 */
	private List<View> settingTabList = new ArrayList<View>(); // 設定タブリスト

	/**
	 * Reassigned by every readTextTab call, so after onCreate it holds only the last text tab's
	 * row; onClick looks the row up again in each tab's own content view.
	 */
	private TableRow htmlTableRow = null;
	/**
	 * Like htmlTableRow, this is overwritten for each text tab.
	 */
	private TableRow ratingTitleRow = null;
	/**
	 * Assigned only when the part type is one of the rating-title types.
	 */
	private EditText ratingTitleText = null;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android accepts window features only before
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); //タイトルバー非表示
		setContentView(R.layout.activity_setting_format);
		// Keeps the soft keyboard closed when the screen opens, even though a text tab may contain
		// an EditText for the rating title.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// A single inflater is reused by every read*Tab method to build tab content.
		inflate = LayoutInflater.from(this);

		// This is the only view registered with this listener, which is why onClick does not check
		// which view was clicked.
		ImageButton imageButton = (ImageButton) findViewById(R.id.SettingFormatActivity_saveButton);
		imageButton.setOnClickListener(this);

		// インテントを受け取る
		Intent intent = getIntent();
		if(intent != null){
			// A missing extra yields -1.
			bookId = intent.getIntExtra(ActivityConstant.EXTRA_SELECT_BOOK_ID, -1);
			tenpItem = (CreateTenpItem) intent.getSerializableExtra(ActivityConstant.EXTRA_TAB_ITEM);
		}else{
			LogManager.d("LOGLOG", "!!!!! ERROR intent is null!!!!!");
			finish();
		}

		//パーツ情報を取得する
		partsType = tenpItem.getViewType();
		// The category at index i and the view ids that follow from it are read again in onClick,
		// so both passes walk the same arrays.
		pi = PartsConst.getPartsInfo(partsType);

		//パーツのイメージを設定
		ImageView iv = (ImageView) findViewById(R.id.SettingFormatActivity_Image);
		iv.setBackgroundResource(tenpItem.getImgId());
		iv.setScaleType(ImageView.ScaleType.FIT_XY);

		// パーツの名前を表示
		TextView tv = (TextView) findViewById(R.id.SettingFormat_partsName);
		tv.setText(pi.getLayoutNameId());

		// A null result means the part has a single settings section. Otherwise names[i] is paired
		// with the category at index i, one tab per entry.
		Integer[] names = PartsConst.getPartsName(partsType); // パーツ設定名

		// タブの準備をする
		tabs = (TabHost) findViewById(R.id.SettingFormatActivity_Tab);
		// TabHost.setup() is required before adding tabs when the TabHost is found by id rather
		// than hosted by a TabActivity.
		tabs.setup();
		TabHost.TabSpec spec = null;
		// Single part: one tab is built from the first category and viewIds[0], with isDouble
		// false.
		if(names == null){
			spec = tabs.newTabSpec(Integer.toString(0));

			int viewType = pi.getCategories()[0];
			int[] viewIds = pi.getViewIds();

			//単独パーツなどの場合
			readTab(viewType, partsType, spec, 0, viewIds, 0, false);
		}else{
			//複合パーツの場合
			int viewIds[] = pi.getViewIds();

			// viewCount is the position in viewIds for the current category and can run ahead of
			// i. Example: categories [TITLE, LIST_NAME, IMAGE] give viewCount 0, 1 and then 3,
			// because LIST_NAME uses both viewIds[1] and viewIds[2].
			int viewCount = 0;
			for(int i=0;i<names.length;i++){
				int viewType = pi.getCategories()[i];
				spec = tabs.newTabSpec(Integer.toString(i));

				// Tab tags are the category index as a string, and isDouble is true for every part
				// that has a names array.
				readTab(viewType, partsType, spec, names[i], viewIds, viewCount, true);

				viewCount++;

				//ListElementの場合はIDが次の番号のものも使用する
				if(viewType == PartsConst.CATEGORY_LIST_NAME || viewType == PartsConst.CATEGORY_LIST_ELEMENT){
					// A list category takes a second view id, so the next category's id starts one
					// slot further on.
					viewCount++;
				}
			}

		}

		// Registered only after all tabs exist; onTabChanged has an empty body.
		tabs.setOnTabChangedListener(this);
	}


	/**
	 * Builds one settings tab for a category and appends its view to settingTabList.
	 * viewIds[viewCount] is the part's view id, and CATEGORY_LIST_NAME also reads
	 * viewIds[viewCount + 1]. Categories without a case, such as CATEGORY_LIST_ELEMENT, add no tab
	 * and nothing to the list.
	 */
	private void readTab(int viewType, int partsType, TabHost.TabSpec spec, int nameId, int[] viewIds, int viewCount, boolean isDouble){
		// Tab labels come from the fixed string resource passed in each case. Each case hands the
		// builder the view id at viewCount.
		switch(viewType){
			case PartsConst.CATEGORY_ICON:
				// アイコン
				LogManager.i("readTab", "readTab TYPE_ICON");
				readIconTab(spec, R.string.createPageActivity_name_listName, viewIds[viewCount]);
				break;
			// Gallery, image, movie and sound tabs differ only in layout and spinner id; each one
			// holds just a size spinner.
			case PartsConst.CATEGORY_GALLERY:
				// アルバム
				LogManager.i("readTab", "readTab TYPE_GALLERY");
				readGalleryTab(spec, R.string.createPageActivity_name_gallery, viewIds[viewCount], isDouble);
				break;
			case PartsConst.CATEGORY_IMAGE:
				//画像
				LogManager.i("readTab", "readTab TYPE_IMAGE");
				readImageTab(spec, R.string.createPageActivity_name_image, viewIds[viewCount], isDouble);
				break;
			case PartsConst.CATEGORY_MOVIE:
				//動画
				LogManager.i("readTab", "readTab TYPE_MOVIE");
				readMovieTab(spec, R.string.createPageActivity_name_movie, viewIds[viewCount], isDouble);
				break;
			case PartsConst.CATEGORY_SOUND:
				//音声
				LogManager.i("readTab", "readTab CATEGORY_SOUND");
				readSoundTab(spec, R.string.createPageActivity_name_sound, viewIds[viewCount], isDouble);
				break;
			case PartsConst.CATEGORY_TEXT:
				//テキスト
				LogManager.i("readTab", "readTab TYPE_TEXT");
				// TEXT and TITLE share the text layout. viewType is passed so that readTextTab can
				// hide the HTML row for titles.
				readTextTab(spec, R.string.createPageActivity_name_text, partsType, viewType, viewIds[viewCount], isDouble);
				break;
			case PartsConst.CATEGORY_RATING:
				//評価
				LogManager.i("readTab", "readTab TYPE_RATING");
				readRatingTab(spec, R.string.createPageActivity_name_rating, viewIds[viewCount]);
				break;
			case PartsConst.CATEGORY_LIST_NONAME:
				// 題名なしリスト
				LogManager.i("readTab", "readTab TYPE_LIST_NONAME");
				readListTab(spec, R.string.createPageActivity_name_listName, viewIds[viewCount]);
				break;
			case PartsConst.CATEGORY_LIST_NAME:
				// 題名つきリスト(題名)
				LogManager.i("readTab", "readTab TYPE_LIST_NAME");
				// readListNameTab prefills every control from the attribute at viewIds[viewCount +
				// 1], so viewIds must hold at least viewCount + 2 entries for this category.
				readListNameTab(spec, R.string.createPageActivity_name_listName, viewIds[viewCount], viewIds[viewCount + 1]);
				break;
			case PartsConst.CATEGORY_TITLE:
				//題名
				LogManager.i("readTab", "readTab TYPE_TITLE");
				readTextTab(spec, R.string.createPageActivity_name_text, partsType, viewType, viewIds[viewCount], isDouble);
				break;
			default:
				break;
		}
	}



	/**
	 * サウンドタブ設定
	 */
	private void readSoundTab(TabHost.TabSpec spec, int nameId, int viewId, boolean isDouble) {
		// 音声
		View content = inflate.inflate(R.layout.setting_sound, null);
		TenpPartsAttribute tpa = tenpItem.getTenpPartsAttribute(viewId);

		// サイズ選択
		Spinner sizeSpinner = (Spinner)content.findViewById(R.id.st_Spinner_Sound_Size);
		// The last int given to setSizeSpinner follows the tab's category. Image and gallery both
		// pass CATEGORY_IMAGE.
		SpinnerManager.setSizeSpinner(getApplicationContext(), sizeSpinner, tpa.getSize(), PartsConst.CATEGORY_SOUND, isDouble);

		spec.setContent(new SettingTab(content));
		spec.setIndicator(getString(nameId));

		// Adding the tab and then appending its content keeps each view's index in settingTabList
		// equal to its tab index. Every read*Tab method ends with this same pair of steps, and
		// onClick relies on exactly one append per added tab.
		tabs.addTab(spec);

		// 設定したタブをリストに追加する
		settingTabList.add(content);
	}


	/**
	 * Builds the movie tab. It holds a size spinner prefilled from the attribute at viewId, which
	 * onClick reads back through st_Spinner_Movie_Size.
	 */
	private void readMovieTab(TabHost.TabSpec spec, int nameId, int viewId, boolean isDouble) {
		// 動画
		View content = inflate.inflate(R.layout.setting_movie, null);
		TenpPartsAttribute tpa = tenpItem.getTenpPartsAttribute(viewId);

		// サイズ選択
		Spinner sizeSpinner = (Spinner)content.findViewById(R.id.st_Spinner_Movie_Size);
		SpinnerManager.setSizeSpinner(getApplicationContext(), sizeSpinner, tpa.getSize(), PartsConst.CATEGORY_MOVIE, isDouble);

		spec.setContent(new SettingTab(content));
		spec.setIndicator(getString(nameId));

		tabs.addTab(spec);

		// 設定したタブをリストに追加する
		settingTabList.add(content);
	}

	/**
	 * Builds the image tab. Its size spinner is read back in onClick's shared media case through
	 * st_Spinner_Image_Size.
	 */
	private void readImageTab(TabHost.TabSpec spec, int nameId, int viewId, boolean isDouble) {
		// 画像
		View content = inflate.inflate(R.layout.setting_image, null);
		TenpPartsAttribute tpa = tenpItem.getTenpPartsAttribute(viewId);

		// サイズ選択
		Spinner sizeSpinner = (Spinner)content.findViewById(R.id.st_Spinner_Image_Size);
		SpinnerManager.setSizeSpinner(getApplicationContext(), sizeSpinner, tpa.getSize(), PartsConst.CATEGORY_IMAGE, isDouble);

		spec.setContent(new SettingTab(content));
		spec.setIndicator(getString(nameId));

		tabs.addTab(spec);

		// 設定したタブをリストに追加する
		settingTabList.add(content);
	}


	/**
	 * Builds the tab shared by the text and title categories: size, font, text colour and
	 * background colour spinners, plus an HTML toggle row and a rating-title row. onClick later
	 * checks the visibility of those two rows to decide which extra values to save. viewTypes is
	 * the single category of this tab.
	 */
	private void readTextTab(TabHost.TabSpec spec, int nameId, int partsType, int viewTypes, int viewId, boolean isDouble) {
		// テキスト
		View content = inflate.inflate(R.layout.setting_text, null);
		TenpPartsAttribute tpa = tenpItem.getTenpPartsAttribute(viewId);


		// サイズ選択
		Spinner sizeSpinner = (Spinner)content.findViewById(R.id.st_Spinner_Text_Size);
		SpinnerManager.setSizeSpinner(getApplicationContext(), sizeSpinner, tpa.getSize(), PartsConst.CATEGORY_TEXT, isDouble);

		// フォント選択
		Spinner fontSpinner = (Spinner)content.findViewById(R.id.st_Spinner_Text_Font);
		SpinnerManager.setFontSpinner(getApplicationContext(), fontSpinner, tpa.getFont());

		// 文字色
		Spinner colorSpinner = (Spinner)content.findViewById(R.id.st_Spinner_Text_Color);
		// Every text-colour spinner in this class passes TYPE_TEXT, and every background-colour
		// spinner passes TYPE_BACK.
		SpinnerManager.setColorSpinner(getApplicationContext(),
				colorSpinner,
				tpa.getColor(),
				PartsAttributeConst.TYPE_TEXT);

		final LinearLayout colorLinearLayout = (LinearLayout)content.findViewById(R.id.st_Text_ColorImage);
		// The preview starts with the stored colour int; the listener below replaces it whenever a
		// spinner item is picked.
		colorLinearLayout.setBackgroundColor(tpa.getColor());
		// Converts the displayed colour name back to a colour int with getColorId and paints the
		// preview. onClick uses the same lookup when saving, so the preview and the saved value
		// agree.
		colorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				Spinner colorSpinner = (Spinner) parent;
				String colorName = colorSpinner.getSelectedItem().toString();
				int colorId = PartsAttributeConst.getColorId(getApplicationContext(), colorName);
				colorLinearLayout.setBackgroundColor(colorId);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		// 背景色
		Spinner backColorSpinner = (Spinner)content.findViewById(R.id.st_Spinner_Text_BackColor);
		SpinnerManager.setColorSpinner(getApplicationContext(),
					backColorSpinner,
					tpa.getBackColor(),
					PartsAttributeConst.TYPE_BACK);

		final LinearLayout bkLinearLayout = (LinearLayout)content.findViewById(R.id.st_Text_BackColorImage);
		// The background preview follows the same pattern: it starts with the stored colour and is
		// repainted by the listener below.
		bkLinearLayout.setBackgroundColor(tpa.getBackColor());
		backColorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				Spinner colorSpinner = (Spinner) parent;
				String colorName = colorSpinner.getSelectedItem().toString();
				int colorId = PartsAttributeConst.getColorId(getApplicationContext(), colorName);
				bkLinearLayout.setBackgroundColor(colorId);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});


		// HTMLを利用するか
		htmlTableRow = (TableRow)content.findViewById(R.id.stText_HtmlRow);
		// Rating text parts and titles hide the HTML option. onClick saves the toggle only while
		// this row is visible.
		if(partsType == PartsConst.RATING_TITLE_A || partsType == PartsConst.RATING_TITLE_B || viewTypes == PartsConst.CATEGORY_TITLE){
			htmlTableRow.setVisibility(View.GONE);

		} else{
			htmlTableRow.setVisibility(View.VISIBLE);

			// 現在の状態を設定する
			ToggleButton toggle = (ToggleButton)content.findViewById(R.id.st_Toggle_useHtml);
			// The toggle mirrors the stored HTML flag only when the row is shown. A hidden row is
			// skipped by onClick, so its toggle state is never saved.
			if(tpa.isHtmlFlg()){
				toggle.setChecked(true);
			}else{
				toggle.setChecked(false);
			}
		}


		// The row is made visible only for RATING_TITLE_A and RATING_TITLE_B. For other part types
		// its visibility stays as the layout defines it, and onClick checks that visibility before
		// saving the title.
		ratingTitleRow = (TableRow)content.findViewById(R.id.stText_ratingRow);
		if(partsType == PartsConst.RATING_TITLE_A || partsType == PartsConst.RATING_TITLE_B){
			//評価
			ratingTitleRow.setVisibility(View.VISIBLE);
			ratingTitleText = (EditText)content.findViewById(R.id.st_editText_ratingName);
			String rt = tpa.getRatingTitle();
			// A null stored title leaves the field as inflated.
			if(rt != null){
				ratingTitleText.setText(rt);
			}
		}

		spec.setContent(new SettingTab(content));
		spec.setIndicator(getString(nameId));

		tabs.addTab(spec);

		// 設定したタブをリストに追加する
		settingTabList.add(content);
	}

	/**
	 * Builds the rating tab: a maximum-value spinner and a background colour spinner with its
	 * preview.
	 */
	private void readRatingTab(TabHost.TabSpec spec, int nameId, int viewId) {
		// 評価
		View content = inflate.inflate(R.layout.setting_rating, null);
		TenpPartsAttribute tpa = tenpItem.getTenpPartsAttribute(viewId);

		// MAX数
		Spinner maxSizeSpinner = (Spinner)content.findViewById(R.id.st_Spinner_Rating_MaxValue);
		SpinnerManager.setMaxSizeSpinner(getApplicationContext(), maxSizeSpinner, tpa.getValue(), PartsConst.CATEGORY_RATING);
		// The selection is set explicitly from the stored value through getRatingSpinnerPosition
		// after the spinner is filled. onClick reads the selected label and maps it back with
		// getRatingId.
		maxSizeSpinner.setSelection(PartsAttributeConst.getRatingSpinnerPosition(tpa.getValue()));

		// 背景色
		Spinner backGroundSpinner = (Spinner)content.findViewById(R.id.st_Spinner_Rating_BackGround);
		SpinnerManager.setColorSpinner(getApplicationContext(),
				backGroundSpinner,
				tpa.getBackColor(),
				PartsAttributeConst.TYPE_BACK);

		final LinearLayout bkLinearLayout = (LinearLayout)content.findViewById(R.id.st_Rating_BackColorImage);
		bkLinearLayout.setBackgroundColor(tpa.getBackColor());
		// Repaints the rating background preview from the chosen colour name, the same way the
		// text tab does.
		backGroundSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				Spinner colorSpinner = (Spinner) parent;
				String colorName = colorSpinner.getSelectedItem().toString();
				int colorId = PartsAttributeConst.getColorId(getApplicationContext(), colorName);
				bkLinearLayout.setBackgroundColor(colorId);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		spec.setContent(new SettingTab(content));
		spec.setIndicator(getString(nameId));

		tabs.addTab(spec);

		// 設定したタブをリストに追加する
		settingTabList.add(content);
	}

	/**
	 * Builds the titled-list tab. Every control is prefilled from the attribute at listElementId.
	 * onClick saves this tab when it reaches the LIST_ELEMENT category, reading the LN_ and LE_
	 * control ids.
	 */
	private void readListNameTab(TabHost.TabSpec spec, int nameId, int listNameViewId, int listElementId) {
		// 題名つきリスト
		View content = inflate.inflate(R.layout.setting_listname, null);
		TenpPartsAttribute tpa = tenpItem.getTenpPartsAttribute(listElementId);

		// 文字色
		Spinner colorSpinner = (Spinner)content.findViewById(R.id.st_Spinner_LN_Color);
		SpinnerManager.setColorSpinner(getApplicationContext(),
				colorSpinner,
				tpa.getColor(),
				PartsAttributeConst.TYPE_TEXT);

		final LinearLayout colorLinearLayout = (LinearLayout)content.findViewById(R.id.st_LN_ColorImage);
		colorLinearLayout.setBackgroundColor(tpa.getColor());
		colorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				Spinner colorSpinner = (Spinner) parent;
				String colorName = colorSpinner.getSelectedItem().toString();
				int colorId = PartsAttributeConst.getColorId(getApplicationContext(), colorName);
				colorLinearLayout.setBackgroundColor(colorId);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		// 背景色
		Spinner backColorSpinner = (Spinner)content.findViewById(R.id.st_Spinner_LN_BackColor);
		SpinnerManager.setColorSpinner(getApplicationContext(),
					backColorSpinner,
					tpa.getBackColor(),
					PartsAttributeConst.TYPE_BACK);

		final LinearLayout bkLinearLayout = (LinearLayout)content.findViewById(R.id.st_LN_BackColorImage);
		bkLinearLayout.setBackgroundColor(tpa.getBackColor());
		backColorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				Spinner colorSpinner = (Spinner) parent;
				String colorName = colorSpinner.getSelectedItem().toString();
				int colorId = PartsAttributeConst.getColorId(getApplicationContext(), colorName);
				bkLinearLayout.setBackgroundColor(colorId);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		// サイズ選択
		Spinner sizeSpinner = (Spinner)content.findViewById(R.id.st_Spinner_LN_Size);
		// The size list is built as a text size list with isDouble false, which matches
		// getTextSizeId used when saving.
		SpinnerManager.setSizeSpinner(getApplicationContext(), sizeSpinner, tpa.getSize(), PartsConst.CATEGORY_TEXT, false);

		// フォント選択
		Spinner fontSpinner = (Spinner)content.findViewById(R.id.st_Spinner_LN_font);
		SpinnerManager.setFontSpinner(getApplicationContext(), fontSpinner, tpa.getFont());

		//Listデータ
		Spinner dataSpinner = (Spinner)content.findViewById(R.id.st_Spinner_LE_Data);
		// The data spinner is filled for the selected book and preselected from the stored value.
		// onClick turns the chosen name back into a list id with DBManager.selectListId.
		SpinnerManager.setDataSpinner(getApplicationContext(), bookId, dataSpinner, tpa.getValue());

		spec.setContent(new SettingTab(content));
		spec.setIndicator(getString(nameId));

		tabs.addTab(spec);

		// 設定したタブをリストに追加する
		settingTabList.add(content);
	}

	/**
	 * Builds the untitled-list tab. It has the same controls as readListNameTab but uses the L_
	 * ids, and it is saved by the LIST_NONAME case in onClick.
	 */
	private void readListTab(TabHost.TabSpec spec, int nameId, int viewId) {
		LogManager.i("LOGLOG", ">>>>>readListTab");
		// リストメンバーのみ
		View content = inflate.inflate(R.layout.setting_list, null);
		TenpPartsAttribute tpa = tenpItem.getTenpPartsAttribute(viewId);

		// 文字色
		Spinner colorSpinner = (Spinner)content.findViewById(R.id.st_Spinner_L_Color);
		SpinnerManager.setColorSpinner(getApplicationContext(),
				colorSpinner,
				tpa.getColor(),
				PartsAttributeConst.TYPE_TEXT);

		final LinearLayout colorLinearLayout = (LinearLayout)content.findViewById(R.id.st_L_ColorImage);
		colorLinearLayout.setBackgroundColor(tpa.getColor());
		colorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				Spinner colorSpinner = (Spinner) parent;
				String colorName = colorSpinner.getSelectedItem().toString();
				int colorId = PartsAttributeConst.getColorId(getApplicationContext(), colorName);
				colorLinearLayout.setBackgroundColor(colorId);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		// 背景色
		Spinner backColorSpinner = (Spinner)content.findViewById(R.id.st_Spinner_L_BackColor);
		SpinnerManager.setColorSpinner(getApplicationContext(),
					backColorSpinner,
					tpa.getBackColor(),
					PartsAttributeConst.TYPE_BACK);

		final LinearLayout bkLinearLayout = (LinearLayout)content.findViewById(R.id.st_L_BackColorImage);
		bkLinearLayout.setBackgroundColor(tpa.getBackColor());
		backColorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				Spinner colorSpinner = (Spinner) parent;
				String colorName = colorSpinner.getSelectedItem().toString();
				int colorId = PartsAttributeConst.getColorId(getApplicationContext(), colorName);
				bkLinearLayout.setBackgroundColor(colorId);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		// サイズ選択
		Spinner sizeSpinner = (Spinner)content.findViewById(R.id.st_Spinner_L_Size);
		SpinnerManager.setSizeSpinner(getApplicationContext(), sizeSpinner, tpa.getSize(), PartsConst.CATEGORY_TEXT, false);

		// フォント選択
		Spinner fontSpinner = (Spinner)content.findViewById(R.id.st_Spinner_L_font);
		SpinnerManager.setFontSpinner(getApplicationContext(), fontSpinner, tpa.getFont());

		//Listデータ
		Spinner dataSpinner = (Spinner)content.findViewById(R.id.st_Spinner_L_Data);
		SpinnerManager.setDataSpinner(getApplicationContext(), bookId, dataSpinner, tpa.getValue());

		spec.setContent(new SettingTab(content));
		spec.setIndicator(getString(nameId));

		tabs.addTab(spec);

		// 設定したタブをリストに追加する
		settingTabList.add(content);
		LogManager.i("LOGLOG", "<<<<<readListTab");
	}

	/**
	 * The icon tab holds only a background colour spinner and its live preview.
	 */
	private void readIconTab(TabHost.TabSpec spec, int nameId, int viewId) {
		// アイコン選択
		LogManager.i("LOGLOG", ">>>>>readIconTab");
		View content = inflate.inflate(R.layout.setting_icon, null);
		TenpPartsAttribute tpa = tenpItem.getTenpPartsAttribute(viewId);

		// 背景色
		Spinner backColorSpinner = (Spinner)content.findViewById(R.id.st_Spinner_Icon_BackColor);
		SpinnerManager.setColorSpinner(getApplicationContext(),
					backColorSpinner,
					tpa.getBackColor(),
					PartsAttributeConst.TYPE_BACK);

		final LinearLayout bkLinearLayout = (LinearLayout)content.findViewById(R.id.st_Icon_BackColorImage);
		bkLinearLayout.setBackgroundColor(tpa.getBackColor());
		// Updates the icon background preview when a colour name is picked.
		backColorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				Spinner colorSpinner = (Spinner) parent;
				String colorName = colorSpinner.getSelectedItem().toString();
				int colorId = PartsAttributeConst.getColorId(getApplicationContext(), colorName);
				bkLinearLayout.setBackgroundColor(colorId);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		spec.setContent(new SettingTab(content));
		spec.setIndicator(getString(nameId));

		tabs.addTab(spec);

		// 設定したタブをリストに追加する
		settingTabList.add(content);
	}

	/**
	 * Builds the gallery tab. Its size spinner is read back in onClick's shared media case through
	 * st_Spinner_Gallery_Size.
	 */
	private void readGalleryTab(TabHost.TabSpec spec, int nameId, int viewId, boolean isDouble) {
		// アルバム
		View content = inflate.inflate(R.layout.setting_gallery, null);
		TenpPartsAttribute tpa = tenpItem.getTenpPartsAttribute(viewId);

		// サイズ選択
		Spinner sizeSpinner = (Spinner)content.findViewById(R.id.st_Spinner_Gallery_Size);
		SpinnerManager.setSizeSpinner(getApplicationContext(), sizeSpinner, tpa.getSize(), PartsConst.CATEGORY_IMAGE, isDouble);

		spec.setContent(new SettingTab(content));
		spec.setIndicator(getString(nameId));

		tabs.addTab(spec);

		// 設定したタブをリストに追加する
		settingTabList.add(content);
	}


	/**
	 * Empty body. Values are collected from settingTabList only when saving, so switching tabs
	 * changes nothing.
	 */
	@Override
	public void onTabChanged(String tabId) {
	}


	/**
	 * Save handler. For each category of the part, it takes the selected spinner texts from the
	 * matching tab view, converts them with PartsAttributeConst or DBManager, and stores them on
	 * the attribute for viewIds[i].
	 */
	@Override
	public void onClick(View v) {
		// 保存ボタンの処理 TenpPartsAttributeに各設定をセットして終了する
		int[] viewIds = pi.getViewIds();
		int[] viewTypes = pi.getCategories();
		// settingId advances only in cases that match a built tab. Example: categories [LIST_NAME,
		// LIST_ELEMENT] build a single tab at index 0. LIST_NAME matches no case here and leaves
		// settingId at 0, so LIST_ELEMENT reads that tab with settingTabList.get(0).
		int settingId = 0;
		for(int i = 0; i < viewTypes.length; i++){
			switch(viewTypes[i]){
				case PartsConst.CATEGORY_ICON: // アイコン
					LogManager.i("LOGLOG", "viewTypes TYPE_ICON");
					View iconContent = settingTabList.get(settingId);
					// Attributes here are looked up by viewIds[i], the category index, while
					// onCreate indexed viewIds with viewCount.
					TenpPartsAttribute iconTpa = tenpItem.getTenpPartsAttribute(viewIds[i]);

					// アイコン
					Spinner iconBackColorSpinner = (Spinner)iconContent.findViewById(R.id.st_Spinner_Icon_BackColor);
					String iconBackColor = (String)iconBackColorSpinner.getSelectedItem();
					iconTpa.setBackColor(PartsAttributeConst.getColorId(getApplicationContext(), iconBackColor));

					settingId++; // タブを繰り上げる

					break;
				case PartsConst.CATEGORY_IMAGE:
				case PartsConst.CATEGORY_GALLERY:
				case PartsConst.CATEGORY_MOVIE:
				case PartsConst.CATEGORY_SOUND: // 画像、動画、音声、アルバム
					// One case serves all four media categories; only the spinner id, chosen
					// below, differs.
					View content = settingTabList.get(settingId);
					TenpPartsAttribute tpa = tenpItem.getTenpPartsAttribute(viewIds[i]);

					// 画像
					Spinner sizeSpinner = null;
					String size = null;
					if(viewTypes[i] == PartsConst.CATEGORY_IMAGE){
						LogManager.i("LOGLOG", "viewTypes TYPE_IMAGE");
						sizeSpinner = (Spinner)content.findViewById(R.id.st_Spinner_Image_Size);
						size = (String)sizeSpinner.getSelectedItem();
					}else if(viewTypes[i] == PartsConst.CATEGORY_MOVIE){
						LogManager.i("LOGLOG", "viewTypes TYPE_MOVIE");
						sizeSpinner = (Spinner)content.findViewById(R.id.st_Spinner_Movie_Size);
						size = (String)sizeSpinner.getSelectedItem();
					}else if(viewTypes[i] == PartsConst.CATEGORY_GALLERY){
						LogManager.i("LOGLOG", "viewTypes TYPE_GALLERY");
						sizeSpinner = (Spinner)content.findViewById(R.id.st_Spinner_Gallery_Size);
						size = (String)sizeSpinner.getSelectedItem();
					}else if(viewTypes[i] == PartsConst.CATEGORY_SOUND){
						LogManager.i("LOGLOG", "viewTypes CATEGORY_SOUND");
						sizeSpinner = (Spinner)content.findViewById(R.id.st_Spinner_Sound_Size);
						size = (String)sizeSpinner.getSelectedItem();
					}

					// getImageSizeId receives the selected label together with viewTypes.length,
					// the number of categories the part has.
					tpa.setSize(PartsAttributeConst.getImageSizeId(getApplicationContext(), size, viewTypes.length));

					settingId++; // タブを繰り上げる

					break;
				case PartsConst.CATEGORY_TITLE:
				case PartsConst.CATEGORY_TEXT:
					LogManager.i("LOGLOG", "viewTypes TYPE_TEXT or TYPE_TITLE " + settingId);
					TenpPartsAttribute textTpa = tenpItem.getTenpPartsAttribute(viewIds[i]);
					View textContent = settingTabList.get(settingId);

					// 文字の大きさ
					Spinner textSizeSpinner = (Spinner)textContent.findViewById(R.id.st_Spinner_Text_Size);
					String textSize = (String)textSizeSpinner.getSelectedItem();
					// Maps the size label back to an id with getTextSizeId, matching the
					// CATEGORY_TEXT size list built in readTextTab.
					textTpa.setSize(PartsAttributeConst.getTextSizeId(getApplicationContext(), textSize));

					// 文字色
					Spinner colorSpinner = (Spinner)textContent.findViewById(R.id.st_Spinner_Text_Color);
					String color = (String)colorSpinner.getSelectedItem();
					textTpa.setColor(PartsAttributeConst.getColorId(getApplicationContext(), color));

					// 背景色
					Spinner backColorSpinner = (Spinner)textContent.findViewById(R.id.st_Spinner_Text_BackColor);
					String backColor = (String)backColorSpinner.getSelectedItem();
					textTpa.setBackColor(PartsAttributeConst.getColorId(getApplicationContext(), backColor));

					// フォント
					Spinner fontSpinner = (Spinner)textContent.findViewById(R.id.st_Spinner_Text_Font);
					String font = (String)fontSpinner.getSelectedItem();
					textTpa.setFont(PartsAttributeConst.getFontID(getApplicationContext(), font));


					TableRow htmlRow = (TableRow)textContent.findViewById(R.id.stText_HtmlRow);
					// The HTML flag is written only when the row was shown, so titles and rating
					// text parts keep their stored flag.
					if(htmlRow.getVisibility() == View.VISIBLE){
						//設定を更新
						ToggleButton toggle = (ToggleButton)textContent.findViewById(R.id.st_Toggle_useHtml);
						textTpa.setHtmlFlg(toggle.isChecked());
					}

					//評価の場合
					TableRow ratingRow = (TableRow)textContent.findViewById(R.id.stText_ratingRow);
					// The rating title is saved only when this row is visible, which readTextTab
					// arranges for the two rating-title part types.
					if(ratingRow.getVisibility() == View.VISIBLE){
						//フラグを更新
						EditText rt = (EditText)textContent.findViewById(R.id.st_editText_ratingName);
						String rts = rt.getText().toString();
						if(rts != null){
							textTpa.setRatingTitle(rts);
						}
					}

					settingId++; // タブを繰り上げる
					break;
				case PartsConst.CATEGORY_RATING:
					//評価
					LogManager.i("LOGLOG", "viewTypes " + "TYPE_RATING");
					TenpPartsAttribute ratingTpa = tenpItem.getTenpPartsAttribute(viewIds[i]);
					View ratingContent = settingTabList.get(settingId);

					// 最大数
					Spinner ratingValueSpinner = (Spinner)ratingContent.findViewById(R.id.st_Spinner_Rating_MaxValue);
					String ratingValue = (String)ratingValueSpinner.getSelectedItem();
					// The chosen maximum label is mapped with getRatingId and stored as the
					// attribute's value.
					ratingTpa.setValue(PartsAttributeConst.getRatingId(getApplicationContext(), ratingValue));

					// 背景色
					Spinner ratingBackColorSpinner = (Spinner)ratingContent.findViewById(R.id.st_Spinner_Rating_BackGround);
					String ratingBackColor = (String)ratingBackColorSpinner.getSelectedItem();
					ratingTpa.setBackColor(PartsAttributeConst.getColorId(getApplicationContext(), ratingBackColor));

					settingId++;// タブを繰り上げる
					break;
				case PartsConst.CATEGORY_LIST_NONAME:
					LogManager.i("LOGLOG", "viewTypes " + "TYPE_LIST_NONAME");
					TenpPartsAttribute listNnameTpa = tenpItem.getTenpPartsAttribute(viewIds[i]);
					View listnNameContent = settingTabList.get(settingId);

					// 選択データ
					Spinner listNnameSizeSpinner = (Spinner)listnNameContent.findViewById(R.id.st_Spinner_L_Size);
					String listNnameSizeString = (String)listNnameSizeSpinner.getSelectedItem();
					listNnameTpa.setSize(PartsAttributeConst.getTextSizeId(getApplicationContext(), listNnameSizeString));

					Spinner listNnameColorSpinner = (Spinner)listnNameContent.findViewById(R.id.st_Spinner_L_Color);
					String listNnameColorString = (String)listNnameColorSpinner.getSelectedItem();
					listNnameTpa.setColor(PartsAttributeConst.getColorId(getApplicationContext(), listNnameColorString));

					Spinner listNnameBackColorSpinner = (Spinner)listnNameContent.findViewById(R.id.st_Spinner_L_BackColor);
					String listNnameBackColorString = (String)listNnameBackColorSpinner.getSelectedItem();
					listNnameTpa.setBackColor(PartsAttributeConst.getColorId(getApplicationContext(), listNnameBackColorString));

					Spinner listNnameFontSpinner = (Spinner)listnNameContent.findViewById(R.id.st_Spinner_L_font);
					String listNnameFontString = (String)listNnameFontSpinner.getSelectedItem();
					listNnameTpa.setFont(PartsAttributeConst.getFontID(getApplicationContext(), listNnameFontString));

					Spinner listNnameDataSpinner = (Spinner)listnNameContent.findViewById(R.id.st_Spinner_L_Data);
					String listNnameDataString = (String)listNnameDataSpinner.getSelectedItem();
					// The list is stored as its id, looked up by the selected name within bookId.
					listNnameTpa.setValue(DBManager.selectListId(getApplicationContext(), bookId, listNnameDataString));

					settingId++; // タブを繰り上げる
					break;
				// This case reads the titled-list tab built by readListNameTab, using the LN_ and
				// LE_ control ids from setting_listname.
				case PartsConst.CATEGORY_LIST_ELEMENT:
					LogManager.i("LOGLOG", "viewTypes " + "TYPE_LIST_ELEMENT");
					TenpPartsAttribute listElemTpa = tenpItem.getTenpPartsAttribute(viewIds[i]);
					View listElemContent = settingTabList.get(settingId);

					// リスト名
					Spinner listNameSizeSpinner = (Spinner)listElemContent.findViewById(R.id.st_Spinner_LN_Size);
					String listNameSizeString = (String)listNameSizeSpinner.getSelectedItem();
					listElemTpa.setSize(PartsAttributeConst.getTextSizeId(getApplicationContext(), listNameSizeString));

					Spinner listNameColorSpinner = (Spinner)listElemContent.findViewById(R.id.st_Spinner_LN_Color);
					String listNameColorString = (String)listNameColorSpinner.getSelectedItem();
					listElemTpa.setColor(PartsAttributeConst.getColorId(getApplicationContext(), listNameColorString));

					Spinner listNameBackColorSpinner = (Spinner)listElemContent.findViewById(R.id.st_Spinner_LN_BackColor);
					String listNameBackColorString = (String)listNameBackColorSpinner.getSelectedItem();
					listElemTpa.setBackColor(PartsAttributeConst.getColorId(getApplicationContext(), listNameBackColorString));

					Spinner listNameFontSpinner = (Spinner)listElemContent.findViewById(R.id.st_Spinner_LN_font);
					String listNameFontString = (String)listNameFontSpinner.getSelectedItem();
					listElemTpa.setFont(PartsAttributeConst.getFontID(getApplicationContext(), listNameFontString));

					Spinner listElemDataSpinner = (Spinner)listElemContent.findViewById(R.id.st_Spinner_LE_Data);
					String listElemDataString = (String)listElemDataSpinner.getSelectedItem();
					listElemTpa.setValue(DBManager.selectListId(getApplicationContext(), bookId, listElemDataString));

					settingId++; // タブを繰り上げる
					break;
				default:
					break;
			}
		}

		// 編集したテンプレートアイテムを戻す
		Intent data = new Intent();
		// The edited item goes back under ACTIVITY_EXTRA_ITEM_RECEIVE with RESULT_OK. Leaving the
		// screen any other way returns no data and the default canceled result.
		data.putExtra(ActivityConstant.ACTIVITY_EXTRA_ITEM_RECEIVE, tenpItem);
		setResult(RESULT_OK, data);

		LogManager.i("LOGLOG", "<<<<<saveButton onCLick");

		LogManager.i("LOGLOG", "<<<<<SettingFormatActivity<<<<<<");
		finish();

	}


}
