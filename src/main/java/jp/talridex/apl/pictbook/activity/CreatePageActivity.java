/*
 * Edits one picture-book page, built from a template whose parts each have one or two slots, each
 * slot keyed by an S-part ID. On first start it reads the page record, its template and the stored
 * per-slot values from DBManager. After recreation it reads them back from the saved Bundle
 * instead. createPage turns the template into one inflated row per part inside linearLayout, and
 * changeInputBoarder then styles those rows for the current InputMode. Taps launch pickers or
 * input screens, and onActivityResult writes each result into the shared pageDataInfoList through
 * getPageDataInfo before rebuilding the rows. Saving runs pageRun on a worker thread, which copies
 * or rotates media into the book's storage, deletes rows for slots the template no longer has,
 * inserts the rest, and finishes the activity on the main thread.
 */
package jp.talridex.apl.pictbook.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.talridex.apl.pictbook.R;
import jp.talridex.apl.pictbook.db.DBManager;
import jp.talridex.apl.pictbook.dialog.DialogPressListener;
import jp.talridex.apl.pictbook.dialog.ImageMenuAdapter;
import jp.talridex.apl.pictbook.dialog.MpbAlertDialog;
import jp.talridex.apl.pictbook.dialog.MpbProgressDialog;
import jp.talridex.apl.pictbook.dialog.SaveAlertDialog;
import jp.talridex.apl.pictbook.listadapter.CreatePageInfo;
import jp.talridex.apl.pictbook.listadapter.GalleryAdapter;
import jp.talridex.apl.pictbook.listadapter.PageDataInfo;
import jp.talridex.apl.pictbook.listadapter.TempPartsInfo;
import jp.talridex.apl.pictbook.listadapter.TemplateInfo;
import jp.talridex.apl.pictbook.log.LogManager;
import jp.talridex.apl.pictbook.parts.PartsAttributeConst;
import jp.talridex.apl.pictbook.parts.PartsConst;
import jp.talridex.apl.pictbook.parts.SpinnerItem;
import jp.talridex.apl.pictbook.util.FileUtil;
import jp.talridex.apl.pictbook.util.FolderManager;

/**
 * ページ作成（新しいページを作成する/既存ページを修正する）画面
 */
public class CreatePageActivity extends BasePropActivity{

	/** 編集中の絵本ID */
	private int bookId                 = 0;
	/** 編集中のページID */
	private long pageId                = 0;
	/** 編集中のページ No. */
	private int pageNo                 = 0;

	/** 画面に設定されたデータを変更しているか */
	private boolean isChanged          = false;

	/** 表示しているページに対応するテンプレート */
	private TemplateInfo templateInfo              = null;
	/**
	 * Page record from the DB; only its template ID is used here, to look up templateInfo in
	 * readPage. It is saved and restored with the Bundle so recreation skips the DB.
	 */
	private CreatePageInfo createPageInfo          = null;
	/**
	 * Working copy of every slot's values, matched to slots by S-part ID. getPageDataInfo appends
	 * blank entries to it, listeners and result handlers change entries in place, and pageRun
	 * writes the list out on save.
	 */
	private List<PageDataInfo> pageDataInfoList    = null;

	/**
	 * Holds one child row per template part, added in template order. changeInputBoarder depends
	 * on child i belonging to template part i.
	 */
	private LinearLayout linearLayout              = null;
	/**
	 * Root layout of the screen; createPage gives it the template's background before building the
	 * rows.
	 */
	private LinearLayout wholeLayout               = null;
	/** 保存ボタンのレイアウト（プレビュー時は非表示） */
	private LinearLayout buttonLayout              = null;
	/** ページ編集中のモードを表すアイコン */
	private ImageView modeIcon                     = null;
	/** 現行のモード（順番は参照用のオプションメニューの順に準拠） */
	public enum InputMode{
		WRITE,      // 編集入力モード
		CLIPBOARD,  // クリップボード指定モード
		PREVIEW };  // プレビューモード（表示のみ）

	/** 現行のモード */
	private InputMode mode             = InputMode.WRITE;

	/** 格納値設定時に指定されたテンプレートID */
	private String intentSpartsId           = null;

	/** Progress Dialog */
	private MpbProgressDialog progressDialog    = null;
	/**
	 * Set to true when a save starts and not cleared anywhere in this class, because the save ends
	 * by finishing the activity. It keeps the button and the back-key dialog from starting a
	 * second worker thread.
	 */
	private boolean saveFlag           = false;

	/**
	 * Kept as a field so the item listener created inside showMenuDialog can dismiss the dialog
	 * after acting on a choice.
	 */
	private AlertDialog partsTypeSelectDialog;

	/** Activityに設定する定数群 */
	private static final int REQUEST_IMAGE        = 1;
	/**
	 * Each request code pairs a launched picker or input screen with the onActivityResult branch
	 * that stores its result. intentSpartsId is set just before each launch and names the slot
	 * that receives the value.
	 */
	private static final int REQUEST_INPUT_GALLERY = 2;
	private static final int REQUEST_INPUT_TEXT   = 3;
	private static final int REQUEST_INPUT_ICON   = 4;
	private static final int REQUEST_INPUT_TITLE  = 5;
	private static final int REQUEST_MOVIE        = 6;
	private static final int REQUEST_SOUND        = 7;
	/** オプションメニュー用IDes */
	private static final int MENU_ID_WRITE        = Menu.FIRST + 1;
	/**
	 * The three menu IDs are consecutive, starting at Menu.FIRST + 1. onOptionsItemSelected
	 * handles WRITE and CLIPBOARD in one branch that toggles between those two modes.
	 */
	private static final int MENU_ID_CLIPBOARD    = MENU_ID_WRITE     + 1;
	private static final int MENU_ID_PREVIEW      = MENU_ID_CLIPBOARD + 1;

	/**
	 * Gallery adapters whose bitmaps are recycled before each rebuild, in finish, and when edits
	 * are discarded. createPage replaces the list with a new empty one on every rebuild.
	 */
	private List<GalleryAdapter> galleryAdapterList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView adds content, so it sits
		// between super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_create_page);

		// A non-null Bundle means the system recreated the activity, for example after rotation.
		// Every field saved in onSaveInstanceState is read back here under the same key, so no DB
		// read is needed.
		if( savedInstanceState != null )
		{
			// 再生成時は退避・保存していたデータを復元する
			LogManager.d("#### Restart !! ####", "Restart onCreate");
			bookId           = savedInstanceState.getInt("BookId");
			pageId           = savedInstanceState.getLong("PageId");
			pageNo           = savedInstanceState.getInt("PageNo");
			isChanged        = savedInstanceState.getBoolean("IsChanged");
			intentSpartsId   = savedInstanceState.getString("IntentSpartsId");
			LogManager.d("", "bookId="+bookId);
			LogManager.d("", "pageId="+pageId);
			LogManager.d("", "pageNo="+pageNo);

			// templateInfo, createPageInfo and the page data list come back as Serializable
			// objects. createPage then rebuilds the rows from them exactly as on first start.
			templateInfo     = (TemplateInfo)savedInstanceState.getSerializable("TemplateInfo");
			createPageInfo   = (CreatePageInfo)savedInstanceState.getSerializable("CreatePageInfo");
			// The list was stored with a Serializable cast in onSaveInstanceState and comes back
			// here with an unchecked cast to the list type.
			pageDataInfoList = (List<PageDataInfo>)savedInstanceState.getSerializable("PageDataInfoList");
			// Restoring the mode makes the screen reopen in write, clipboard or preview mode as it
			// was before recreation.
			mode             = (InputMode)savedInstanceState.getSerializable("Mode");
			LogManager.d("", "mode="+mode);
		}else{
			// 初期表示時には渡された情報に基づきパラメータを準備し、ＤＢから各種情報を取得する
			LogManager.d("", "Init onCreate");
			// A fresh start counts as unchanged, so the back key leaves without a save prompt
			// until some edit sets isChanged.
			isChanged = false;

			Intent intent = getIntent();

			if (intent != null) {
				// A missing extra yields -1 for each ID, and readPage then queries with that
				// value. The long page ID is cast to int for every DB call.
				bookId = intent.getIntExtra(ActivityConstant.EXTRA_SELECT_BOOK_ID, -1);
				pageId = intent.getLongExtra(ActivityConstant.EXTRA_SELECT_PAGE_ID, -1);
				pageNo = intent.getIntExtra(ActivityConstant.EXTRA_SELECT_PAGE_NO, -1);
				LogManager.d("", "bookId="+bookId);
				LogManager.d("", "pageId="+pageId);
				LogManager.d("", "pageNo="+pageNo);

				// ＤＢからの情報読み込み
				this.readPage();
			}
		}
		// The views are looked up only after the data is ready. createPage needs linearLayout and
		// wholeLayout, and changeInputBoarder needs modeIcon and buttonLayout.
		linearLayout = (LinearLayout)findViewById(R.id.createPageActivity_partsList);
		wholeLayout  = (LinearLayout)findViewById(R.id.createPage_whole);
		modeIcon     = (ImageView )findViewById(R.id.createPageActivity_modeIcon);
		buttonLayout = (LinearLayout)findViewById(R.id.createPageActivity_saveButtonLayout);

		// ページ作成処理
		this.createPage();
		// Styling has to follow createPage because changeInputBoarder walks the rows that
		// createPage just added. After a restart this re-applies the restored mode.
		this.changeInputBoarder();

		// This check runs after createPage has already used templateInfo. The dialog's button and
		// its dismissal both call finish, so the user cannot stay on a page whose template is
		// missing.
		if( templateInfo.isNotFoundFlag() ){
			// テンプレート情報がみつからない場合
			MpbAlertDialog dialog = new MpbAlertDialog(
					CreatePageActivity.this,
					999,
					new DialogPressListener(){
						@Override
						public void onClick(int requestNo, int which) { finish(); }
						@Override
						public void onDismiss(int requestNo){ finish(); }
					});
			dialog.setTitle(R.string.Dialog_Title_Alert);
			dialog.setMessage(getResources().getString(R.string.createPageActivity_dialogMessage_noTemplate));
			dialog.show();
		}

		// 保存ボタン動作設定
		Button saveButton = (Button) findViewById(R.id.createPage_save);
		// The listener checks saveFlag before calling save, and save checks it again inside a
		// synchronized method. Taps made while a save is running therefore do nothing.
		saveButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if( !saveFlag )
				{
					// 処理中（フラグ ON ）以外の場合のみ有効とする
					save();
				}
			}
		});

		// Styles the rows a second time after the alert and the save button have been set up.
		this.changeInputBoarder();
		LogManager.d(this.getClass().toString(), "onCreate isChanged = "+isChanged);

	}


	/**
	 * Activityが再生成可能な状態にあるとき（例：画面の向き変更時に画面再構築する前、など）に動作する
	 * ページ作成／編集するための必須情報を退避・保存する
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Runs before the system may destroy the activity. The keys written here must match the
		// ones onCreate reads when the Bundle is non-null.
		LogManager.d("", "onSaveInstanceState");
		super.onSaveInstanceState(outState);

		// The IDs, the change flag and the pending target slot (intentSpartsId) are saved. A
		// picker result that arrives after recreation can therefore still find the slot it belongs
		// to.
		outState.putInt("BookId", bookId);
		outState.putLong("PageId", pageId);
		outState.putInt("PageNo", pageNo);
		outState.putBoolean("IsChanged", isChanged);
		outState.putString("IntentSpartsId", intentSpartsId);

		// The three data objects and the mode enum are stored as Serializable values. onCreate
		// casts each one back to its type.
		outState.putSerializable("TemplateInfo", templateInfo);
		outState.putSerializable("CreatePageInfo", createPageInfo);
		// The list is cast to Serializable here, so the concrete list held in pageDataInfoList has
		// to support serialization.
		outState.putSerializable("PageDataInfoList", (Serializable)pageDataInfoList);
		outState.putSerializable("Mode", mode);

		return;
	}


	/**
	 * ＤＢからページ作成／編集するための情報を取得する。
	 */
	private void readPage() {
		// ページ情報を取得する
		createPageInfo = DBManager.selectCreatePageInfo(getApplicationContext(), bookId, (int)pageId);
		// The order matters: the page record supplies the template ID, the template is looked up
		// with that ID, and only then are the stored slot values read.
		LogManager.d("", "PageNo="+createPageInfo.getPageNo());
		LogManager.d("", "TemplateId="+createPageInfo.getTemplateId());

		// ページ情報からテンプレートＩＤを指定して、テンプレート情報を取得する
		templateInfo = DBManager.selectTemplateInfo(getApplicationContext(), bookId, String.valueOf(createPageInfo.getTemplateId()));
		// The template's ID count is the number of parts, and therefore the number of rows
		// createPage builds.
		LogManager.d("", "IdSize="+templateInfo.getIdSize());

		// ページ内のパーツごとの入力情報を取得する
		pageDataInfoList = DBManager.selectPageDataInfoList(getApplicationContext(), bookId, (int)pageId);
		// Each returned entry carries one slot's stored values. Entries for slots with nothing
		// stored yet are created later by getPageDataInfo.
		LogManager.d("", "pageDataInfoList.size()="+pageDataInfoList.size());
	}


	/**
	 * ページ作成／編集画面を作る
	 */
	private void createPage(){

		ImageView image_center_view_1;
		ImageView image_left_view_1;
		ImageView image_right_view_1;
		ImageView image_LT_view_1;
		ImageView image_rightT_view_2;

		TextView image_LT_view_2;
		TextView movie_LT_view_2;
		TextView image_rightT_view_1;

		TextView text_fill_view_1;
		TextView text_center_view_1;
		TextView text_left_view_1;
		TextView text_right_view_1;
		TextView text_double_view_1;
		TextView text_double_view_2;

		TextView title_a_view_1;
		TextView title_b_view_1;
		TextView view_1;

		RatingBar rating_view_1;
		TextView rating_a_view_1;
		RatingBar rating_a_view_2;
		TextView rating_b_view_1;
		RatingBar rating_b_view_2;

		LinearLayout rbLayout;
		LinearLayout rbLayout_a;
		LinearLayout rbLayout_b;

		Spinner feature_view_1;
		Spinner feature_view_input;
		LinearLayout bgcView;

		TextView feature_a_view_1;
		Spinner feature_a_view_2;
		Spinner feature_a_view_input;
		LinearLayout feature_a_bgcView;
		LinearLayout feature_a_inSpLayout;
		LinearLayout feature_a_spLayout;

		TextView feature_b_view_1;
		Spinner feature_b_view_2;
		Spinner feature_b_view_input;
		LinearLayout feature_b_bgcView;
		LinearLayout feature_b_inSpLayout;
		LinearLayout feature_b_spLayout;

		LinearLayout icon_view_1;
		LinearLayout inSpLayout;
		LinearLayout spLayout;

		Gallery gallery_center_view_1;
		Gallery gallery_L_view_1;
		Gallery gallery_R_view_1;
		Gallery gallery_LT_view_1;
		Gallery gallery_RT_view_2;
		TextView gallery_LT_view_2;
		TextView gallery_RT_view_1;

		VideoView movie_C_view_1;
		VideoView movie_L_view_1;
		VideoView movie_R_view_1;
		VideoView movie_LT_view_1;
		VideoView movie_rightT_view_2;
		TextView   movie_rightT_view_1;
		TextView sound_leftV_view_2;

		VideoView sound_center_view_1;
		VideoView sound_left_view_1;
		VideoView sound_right_view_1;
		VideoView sound_leftV_view_1;
		VideoView sound_rightV_view_2;
		TextView sound_rightV_view_1;

		int i;

		PageDataInfo pageDataInfo_1;
		PageDataInfo pageDataInfo_2;

		// Every edit calls createPage again, so the rows are rebuilt from scratch rather than
		// patched. Any state held only in the old views is lost.
		linearLayout.removeAllViews();
		// Recycle
		if( galleryAdapterList != null ){
			LogManager.d(this.getClass().toString(), "Bitmap Recycle Start");
			// Bitmaps held by the previous rebuild's gallery adapters are released before those
			// adapters are dropped. Without this, each rebuild would keep the old images in
			// memory.
			for( i=0; i<galleryAdapterList.size(); i++ ){
				galleryAdapterList.get(i).allBitmapRecycle();
			}
		}
		// A new empty list is created for the rows about to be built.
		galleryAdapterList = new ArrayList<GalleryAdapter>();

		// 背景画像の設定
		PartsAttributeConst.setBackGroundTex( wholeLayout, templateInfo.getBackground(), false );

		// Each part layout is inflated with a null parent, and the resulting row is added to
		// linearLayout at the end of its loop iteration.
		LayoutInflater inflater = this.getLayoutInflater();

		LinearLayout view = null;

		int partsType = 0;

		TempPartsInfo    tempPartsInfo_1;
		TempPartsInfo    tempPartsInfo_2;

		LogManager.d(this.getClass().toString(), "templateInfo.getIdSize()  = "+templateInfo.getIdSize());
		// One iteration per template part index i. The template part info for slot 1 is always
		// read, and slot 2 is read only when the template gives a second S-part ID. Both are
		// fetched from the DB on every rebuild.
		for(i = 0; i < templateInfo.getIdSize(); i++) {
			// パーツID
			LogManager.d("", "PartsID="+templateInfo.getPartsId(i));
			// パーツ種別
			LogManager.d("", "PartsType="+templateInfo.getPartsType(i));
			// Ｓパーツ１
			LogManager.d("", "SPartsID 1 ="+templateInfo.getSpartsId_1(i));
			// Ｓパーツ２
			LogManager.d("", "SPartsID 2 ="+templateInfo.getSpartsId_2(i));

			/****************************************
			 *  Ｓパーツ１情報取得
			 ***************************************/
			String spartsId_1 = templateInfo.getSpartsId_1(i);
			// Supplies the slot's type, size, colours and value. The type string later goes to
			// ItemClick or ItemTouch to choose the input flow for a tap.
			tempPartsInfo_1 = DBManager.selectTempPartsInfo(
					getApplicationContext(),
					bookId,
					spartsId_1);
			LogManager.d("", "##▼▼▼ S Parts 1 ▼▼▼##");
			LogManager.d("", "spartsType="+tempPartsInfo_1.getType());
			LogManager.d("", "spartsSize="+tempPartsInfo_1.getSize());
			LogManager.d("", "spartsColor="+tempPartsInfo_1.getColor());
			LogManager.d("", "spartsBackColor="+tempPartsInfo_1.getBackcolor());
			LogManager.d("", "spartsValue="+tempPartsInfo_1.getValue());
			LogManager.d("", "##▲▲▲ S Parts 1 ▲▲▲##");

			/****************************************
			 *  Ｓパーツ２情報取得
			 ***************************************/
			String spartsId_2 = templateInfo.getSpartsId_2(i);
			// Reset on every part so that a single-slot part cannot pick up the previous part's
			// slot 2 info.
			tempPartsInfo_2 = null;

			LogManager.d("", "##▼▼▼ S Parts 2 ▼▼▼##");
			if( spartsId_2 != null ){
				tempPartsInfo_2 = DBManager.selectTempPartsInfo(
						getApplicationContext(),
						bookId,
						spartsId_2);
				LogManager.d("", "spartsType="+tempPartsInfo_2.getType());
				LogManager.d("", "spartsSize="+tempPartsInfo_2.getSize());
				LogManager.d("", "spartsColor="+tempPartsInfo_2.getColor());
				LogManager.d("", "spartsBackColor="+tempPartsInfo_2.getBackcolor());
				LogManager.d("", "spartsValue="+tempPartsInfo_2.getValue());
			}
			LogManager.d("", "##▲▲▲ S Parts 2 ▲▲▲##");

			// The part type is stored as a string and parsed here. A non-numeric value throws
			// NumberFormatException and stops the rebuild.
			partsType = Integer.parseInt(templateInfo.getPartsType(i));
			LogManager.d(this.getClass().toString(), ">>> partsType="+partsType+"  Start");
			// Each case inflates its layout and finds the slot views. It then fetches or creates
			// the slot's PageDataInfo, applies the matching set*Prop helper, and attaches a
			// listener that carries the slot's S-part ID.
			switch(partsType) {
			case PartsConst.IMAGE_CENTER: // 画像＜中央＞
				view = null;
				// Each part layout is expected to have a LinearLayout root, because the result is
				// cast to one.
				view = (LinearLayout)inflater.inflate(R.layout.parts_image_001, null);

				image_center_view_1 = (ImageView)view.findViewById(R.id.id_image_001);

				// getPageDataInfo appends a blank entry when the slot has no stored value. After
				// the first build, every displayed slot therefore has an entry in
				// pageDataInfoList.
				pageDataInfo_1 = this.getPageDataInfo(spartsId_1);
				this.setImageProp(
						pageDataInfo_1,     bookId,
						spartsId_1,         image_center_view_1,
						tempPartsInfo_1);

				// The click listener switches on the S-part category (tempPartsInfo_1.getType()),
				// not on the layout type. So any slot whose category is image opens the image
				// flow.
				image_center_view_1.setOnClickListener(new ItemClick(spartsId_1, tempPartsInfo_1.getType()));
				break;

			case PartsConst.IMAGE_LEFT: // 画像＜左＞
				view = null;
				view = (LinearLayout)inflater.inflate( R.layout.parts_image_002, null);

				image_left_view_1 = (ImageView)view.findViewById(R.id.id_image_002);
				pageDataInfo_1 = this.getPageDataInfo(spartsId_1);
				this.setImageProp(
						pageDataInfo_1,     bookId,
						spartsId_1,         image_left_view_1,
						tempPartsInfo_1);
				image_left_view_1.setOnClickListener(new ItemClick(spartsId_1, tempPartsInfo_1.getType()));
				break;

			case PartsConst.IMAGE_RIGHT: // 画像＜右＞
				view = null;
				view = (LinearLayout)inflater.inflate( R.layout.parts_image_003, null);

				image_right_view_1 = (ImageView)view.findViewById(R.id.id_image_003);
				pageDataInfo_1 = this.getPageDataInfo(spartsId_1);
				this.setImageProp(
						pageDataInfo_1,     bookId,
						spartsId_1,         image_right_view_1,
						tempPartsInfo_1);
				image_right_view_1.setOnClickListener(new ItemClick(spartsId_1, tempPartsInfo_1.getType()));
				break;

			case PartsConst.IMAGE_LEFT_TEXT: // 画像＜文字：左上＞
				view = null;
				view = (LinearLayout)inflater.inflate( R.layout.parts_image_004, null);

				image_LT_view_1 = (ImageView)view.findViewById(R.id.id_image_004_image);
				pageDataInfo_1 = this.getPageDataInfo(spartsId_1);
				this.setImageProp(
						pageDataInfo_1,     bookId,
						spartsId_1,         image_LT_view_1,
						tempPartsInfo_1);
				// Same click wiring as the single-image cases. templateInfo.getSpartsId_1(i) is
				// the same value already held in spartsId_1.
				image_LT_view_1.setOnClickListener(
						new ItemClick(templateInfo.getSpartsId_1(i),
								tempPartsInfo_1.getType()));

				image_LT_view_2 = (TextView)view.findViewById(R.id.id_image_004_text);
				pageDataInfo_2 = this.getPageDataInfo(spartsId_2);
				this.setTextProp(
						pageDataInfo_2,     bookId,
						spartsId_2,         image_LT_view_2,
						tempPartsInfo_2);
				image_LT_view_2.setOnClickListener(
						new ItemClick(templateInfo.getSpartsId_2(i),
								tempPartsInfo_2.getType()));
				break;

			case PartsConst.IMAGE_RIGHT_TEXT: // 画像＜文字：右上＞
				view = null;
				view = (LinearLayout)inflater.inflate( R.layout.parts_image_006, null);

				// In the right-hand variant slot 1 is the text and slot 2 the image, the reverse
				// of the left-hand variant. changeInputBoarder follows the same order.
				image_rightT_view_1 = (TextView)view.findViewById(R.id.id_image_006_text);
				pageDataInfo_1 = this.getPageDataInfo(spartsId_1);
				this.setTextProp(
						pageDataInfo_1,     bookId,
						spartsId_1,         image_rightT_view_1,
						tempPartsInfo_1);
				image_rightT_view_1.setOnClickListener(
						new ItemClick(templateInfo.getSpartsId_1(i),
								tempPartsInfo_1.getType()));

				image_rightT_view_2 = (ImageView)view.findViewById(R.id.id_image_006_image);
				pageDataInfo_2 = this.getPageDataInfo(spartsId_2);
				this.setImageProp(
						pageDataInfo_2,     bookId,
						spartsId_2,         image_rightT_view_2,
						tempPartsInfo_2);
				image_rightT_view_2.setOnClickListener(
						new ItemClick(templateInfo.getSpartsId_2(i),
								tempPartsInfo_2.getType()));
				break;

			case PartsConst.TEXT_FILL: // テキスト＜全面＞
				view = null;
				view = (LinearLayout)inflater.inflate( R.layout.parts_text_001, null);

				text_fill_view_1 = (TextView)view.findViewById(R.id.id_text_001);
				pageDataInfo_1 = this.getPageDataInfo(spartsId_1);
				this.setTextProp(
						pageDataInfo_1,     bookId,
						spartsId_1,         text_fill_view_1,
						tempPartsInfo_1);
				text_fill_view_1.setOnClickListener(
						new ItemClick(templateInfo.getSpartsId_1(i),
								tempPartsInfo_1.getType()));
				break;

			case PartsConst.TEXT_CENTER: // テキスト＜中央＞
				view = null;
				view = (LinearLayout)inflater.inflate( R.layout.parts_text_002, null);

				text_center_view_1 = (TextView)view.findViewById(R.id.id_text_002);
				pageDataInfo_1 = this.getPageDataInfo(spartsId_1);
				this.setTextProp(
						pageDataInfo_1,     bookId,
						spartsId_1,         text_center_view_1,
						tempPartsInfo_1);
				text_center_view_1.setOnClickListener(
						new ItemClick(templateInfo.getSpartsId_1(i),
								tempPartsInfo_1.getType()));
				break;

			case PartsConst.TEXT_LEFT: // テキスト＜左＞
				view = null;
				view = (LinearLayout)inflater.inflate( R.layout.parts_text_003, null);

				text_left_view_1 = (TextView)view.findViewById(R.id.id_text_003);
				pageDataInfo_1 = this.getPageDataInfo(spartsId_1);
				this.setTextProp(
						pageDataInfo_1,     bookId,
						spartsId_1,         text_left_view_1,
						tempPartsInfo_1);
				text_left_view_1.setOnClickListener(
						new ItemClick(templateInfo.getSpartsId_1(i),
								tempPartsInfo_1.getType()));
				break;

			case PartsConst.TEXT_RIGHT: // テキスト＜右＞
				view = null;
				view = (LinearLayout)inflater.inflate( R.layout.parts_text_004, null);

				text_right_view_1 = (TextView)view.findViewById(R.id.id_text_004);
				pageDataInfo_1 = this.getPageDataInfo(spartsId_1);
				this.setTextProp(
						pageDataInfo_1,     bookId,
						spartsId_1,         text_right_view_1,
						tempPartsInfo_1);
				text_right_view_1.setOnClickListener(
						new ItemClick(templateInfo.getSpartsId_1(i),
								tempPartsInfo_1.getType()));
				break;

			case PartsConst.TEXT_DOUBLE: // テキスト＜２列＞
				view = null;
				view = (LinearLayout)inflater.inflate( R.layout.parts_text_005, null);

				// Two independent text slots, each with its own PageDataInfo entry and its own
				// ItemClick. The clipboard mode can fill either one.
				text_double_view_1 = (TextView)view.findViewById(R.id.id_text_005_1);
				pageDataInfo_1 = this.getPageDataInfo(spartsId_1);
				this.setTextProp(
						pageDataInfo_1,     bookId,
						spartsId_1,         text_double_view_1,
						tempPartsInfo_1);
				text_double_view_1.setOnClickListener(
						new ItemClick(templateInfo.getSpartsId_1(i),
								tempPartsInfo_1.getType()));

				text_double_view_2 = (TextView)view.findViewById(R.id.id_text_005_2);
				pageDataInfo_2 = this.getPageDataInfo(spartsId_2);
				this.setTextProp(
						pageDataInfo_2,     bookId,
						spartsId_2,         text_double_view_2,
						tempPartsInfo_2);
				text_double_view_2.setOnClickListener(
						new ItemClick(templateInfo.getSpartsId_2(i),
								tempPartsInfo_2.getType()));
				break;

			case PartsConst.TITLE_A: // タイトル＜タイトル＞
				view = null;
				view = (LinearLayout)inflater.inflate( R.layout.parts_title_001, null);

				title_a_view_1 = (TextView) view.findViewById(R.id.id_title_001);
				pageDataInfo_1 = this.getPageDataInfo(spartsId_1);
				// The title helper is the only setter here that also receives the layout's part
				// type, so TITLE_A, TITLE_B and TITLE_C share one helper.
				this.setTitleProp(
						pageDataInfo_1,     bookId,
						spartsId_1,         title_a_view_1,
						tempPartsInfo_1,    partsType);
				title_a_view_1.setOnClickListener(
						new ItemClick(templateInfo.getSpartsId_1(i),
								tempPartsInfo_1.getType()));
				break;

			case PartsConst.TITLE_B: // タイトル＜タイトル＞
				view = null;
				view = (LinearLayout)inflater.inflate( R.layout.parts_title_002, null);

				title_b_view_1 = (TextView)view.findViewById(R.id.id_title_002);
				pageDataInfo_1 = this.getPageDataInfo(spartsId_1);
				this.setTitleProp(
						pageDataInfo_1,     bookId,
						spartsId_1,         title_b_view_1,
						tempPartsInfo_1,    partsType);
				title_b_view_1.setOnClickListener(
						new ItemClick(templateInfo.getSpartsId_1(i),
								tempPartsInfo_1.getType()));
				break;

			case PartsConst.TITLE_C: // タイトル＜タイトル＞
				view = null;
				view = (LinearLayout)inflater.inflate( R.layout.parts_title_003, null);

				view_1 = (TextView)view.findViewById(R.id.id_title_003);
				pageDataInfo_1 = this.getPageDataInfo(spartsId_1);
				this.setTitleProp(
						pageDataInfo_1,     bookId,
						spartsId_1,         view_1,
						tempPartsInfo_1,    partsType);
				view_1.setOnClickListener(
						new ItemClick(templateInfo.getSpartsId_1(i),
								tempPartsInfo_1.getType()));
				break;


			case PartsConst.RATING: // レーティング＜レーティング＞
				view = null;
				view = (LinearLayout)inflater.inflate( R.layout.parts_rating_001, null);

				// The RatingBar is created in code with the indicator style and added as the
				// placeholder layout's child. changeInputBoarder later finds it as child 0 of that
				// placeholder and switches its indicator flag by mode.
				rating_view_1 = new RatingBar(this, null, android.R.attr.ratingBarStyleIndicator);
				rbLayout = (LinearLayout) view.findViewById(R.id.id_rating_001_base);

				rbLayout.addView(rating_view_1);
				pageDataInfo_1 = this.getPageDataInfo(spartsId_1);
				this.setRatingProp(
						pageDataInfo_1,     bookId,
						spartsId_1,         rating_view_1,
						tempPartsInfo_1);
				// The listener is attached after setRatingProp has set the stored rating, so that
				// initial value does not mark the page as changed.
				rating_view_1.setOnRatingBarChangeListener(new ratChangeListener(templateInfo.getSpartsId_1(i)));
				break;

			case PartsConst.RATING_TITLE_A: // レーティング＜レーティング＋Ｔｉｔｌ＞
				view = null;
				view = (LinearLayout)inflater.inflate( R.layout.parts_rating_002, null);

				rating_a_view_1 = (TextView)view.findViewById(R.id.id_rating_title_002);
				pageDataInfo_1 = this.getPageDataInfo(spartsId_1);
				this.setRatingTitleProp(
						pageDataInfo_1,     bookId,
						spartsId_1,         rating_a_view_1,
						tempPartsInfo_1);

				// Slot 1 holds the title text and slot 2 the rating. Only the rating gets a change
				// listener, and no click listener is attached to the title.
				rating_a_view_2 = new RatingBar(this, null, android.R.attr.ratingBarStyleIndicator);
				rbLayout_a = (LinearLayout) view.findViewById(R.id.id_rating_002_base);

				rbLayout_a.addView(rating_a_view_2);
				pageDataInfo_2 = this.getPageDataInfo(spartsId_2);
				this.setRatingProp(
						pageDataInfo_2,     bookId,
						spartsId_2,         rating_a_view_2,
						tempPartsInfo_2);
				rating_a_view_2.setOnRatingBarChangeListener(new ratChangeListener(templateInfo.getSpartsId_2(i)));
				break;

			case PartsConst.RATING_TITLE_B: // レーティング＜レーティング＋Ｔｉｔｌ＞
				view = null;
				view = (LinearLayout)inflater.inflate( R.layout.parts_rating_003, null);

				rating_b_view_1 = (TextView)view.findViewById(R.id.id_rating_title_003);
				pageDataInfo_1 = this.getPageDataInfo(spartsId_1);
				this.setRatingTitleProp(
						pageDataInfo_1,     bookId,
						spartsId_1,         rating_b_view_1,
						tempPartsInfo_1);

				rating_b_view_2 = new RatingBar(this, null, android.R.attr.ratingBarStyleIndicator);
				rbLayout_b = (LinearLayout) view.findViewById(R.id.id_rating_003_base);

				rbLayout_b.addView(rating_b_view_2);
				pageDataInfo_2 = this.getPageDataInfo(spartsId_2);
				this.setRatingProp(
						pageDataInfo_2,     bookId,
						spartsId_2,         rating_b_view_2,
						tempPartsInfo_2);
				rating_b_view_2.setOnRatingBarChangeListener(new ratChangeListener(templateInfo.getSpartsId_2(i)));
				break;


			case PartsConst.ICON: // アイコン＜アイコン＞
				view = null;
				view = (LinearLayout)inflater.inflate( R.layout.parts_icon, null);

				icon_view_1 = (LinearLayout)view.findViewById(R.id.id_icon_base);
				pageDataInfo_1 = this.getPageDataInfo(spartsId_1);
				this.setIconProp(
						pageDataInfo_1,     bookId,
						spartsId_1,         icon_view_1,
						tempPartsInfo_1);
				// For icons the click listener goes on the whole row rather than on the inner icon
				// layout. A tap anywhere in the row opens the icon input.
				view.setOnClickListener(
						new ItemClick(templateInfo.getSpartsId_1(i),
								tempPartsInfo_1.getType()));
				break;


			case PartsConst.FEATURE: // 特徴＜アイコン＞
				view = null;
				view = (LinearLayout)inflater.inflate( R.layout.parts_feature_001, null);

				// Two spinners are created: one for display and one for input. changeInputBoarder
				// shows the input spinner in write and clipboard modes and the display spinner in
				// preview. The overridden setSpinners disables the display spinner.
				feature_view_1 = new Spinner(this);
				feature_view_input = new Spinner(this);
				bgcView = (LinearLayout)view.findViewById(R.id.id_feature_001_background);

				pageDataInfo_1 = this.getPageDataInfo(spartsId_1);
				// setListProp fills both spinners. The input spinner's selection right after this
				// call becomes the SpinnerSelectListener's defaultPosition, so only choosing a
				// different row marks the page changed.
				this.setListProp(
						pageDataInfo_1,      bookId,
						spartsId_1,          feature_view_1,     feature_view_input,
						bgcView,             tempPartsInfo_1);
				// 入力用スピナー選択時の動作設定
				feature_view_input.setOnItemSelectedListener(
						new SpinnerSelectListener(spartsId_1, feature_view_1, feature_view_input.getSelectedItemPosition()));

				// The spinners go into their container layouts after they are filled.
				// changeInputBoarder reads child 0 of the input container, so the input spinner
				// must be its first child.
				inSpLayout = (LinearLayout) view.findViewById(R.id.id_feature_001_input_base);
				inSpLayout.addView(feature_view_input);
				spLayout = (LinearLayout) view.findViewById(R.id.id_feature_001_base);
				spLayout.addView(feature_view_1);
				break;

			case PartsConst.FEATURE_A: // 特徴＜アイコン＋Ｔｉｔｌｅ＞
				view = null;
				view = (LinearLayout)inflater.inflate( R.layout.parts_feature_004, null);

				feature_a_view_1 = (TextView)view.findViewById(R.id.id_feature_004);
				pageDataInfo_1 = this.getPageDataInfo(spartsId_1);
				// Slot 1 is the title text, and slot 2 is a spinner pair wired exactly like the
				// FEATURE case.
				this.setListTitleProp(
						pageDataInfo_1,    bookId,
						spartsId_1,        feature_a_view_1,
						tempPartsInfo_2);

				// The spinner pair for slot 2, with its background layout, handled the same way as
				// the single feature part.
				feature_a_view_2 = new Spinner(this);
				feature_a_view_input = new Spinner(this);
				feature_a_bgcView = (LinearLayout)view.findViewById(R.id.id_feature_004_background);
				pageDataInfo_2 = this.getPageDataInfo(spartsId_2);
				this.setListProp(
						pageDataInfo_2,      bookId,
						spartsId_2,          feature_a_view_2,     feature_a_view_input,
						feature_a_bgcView,   tempPartsInfo_2);
				// 入力用スピナー選択時の動作設定
				feature_a_view_input.setOnItemSelectedListener(
						new SpinnerSelectListener(spartsId_2, feature_a_view_2, feature_a_view_input.getSelectedItemPosition()));

				feature_a_inSpLayout = (LinearLayout) view.findViewById(R.id.id_feature_004_2_input_base);
				feature_a_inSpLayout.addView(feature_a_view_input);
				feature_a_spLayout = (LinearLayout) view.findViewById(R.id.id_feature_004_2_base);
				feature_a_spLayout.addView(feature_a_view_2);
				break;

			case PartsConst.FEATURE_B: // 特徴＜アイコン＋Ｔｉｔｌｅ２列＞
				view = null;
				view = (LinearLayout)inflater.inflate( R.layout.parts_feature_007, null);

				feature_b_view_1 = (TextView)view.findViewById(R.id.id_feature_007);
				pageDataInfo_1 = this.getPageDataInfo(spartsId_1);
				this.setListTitleProp(
						pageDataInfo_1,    bookId,
						spartsId_1,        feature_b_view_1,
						tempPartsInfo_2);

				feature_b_view_2 = new Spinner(this);
				feature_b_view_input = new Spinner(this);
				feature_b_bgcView = (LinearLayout)view.findViewById(R.id.id_feature_007_background);
				pageDataInfo_2 = this.getPageDataInfo(spartsId_2);
				this.setListProp(
						pageDataInfo_2,      bookId,
						spartsId_2,          feature_b_view_2,     feature_b_view_input,
						feature_b_bgcView,   tempPartsInfo_2);

				// 入力用スピナー選択時の動作設定
				feature_b_view_input.setOnItemSelectedListener(
						new SpinnerSelectListener(spartsId_2, feature_b_view_2, feature_b_view_input.getSelectedItemPosition()));

				feature_b_inSpLayout = (LinearLayout) view.findViewById(R.id.id_feature_007_2_input_base);
				feature_b_inSpLayout.addView(feature_b_view_input);
				feature_b_spLayout = (LinearLayout) view.findViewById(R.id.id_feature_007_2_base);
				feature_b_spLayout.addView(feature_b_view_2);
				break;


			case PartsConst.GALLERY_CENTER: // ギャラリー＜中央＞
				view = null;
				view = (LinearLayout)inflater.inflate( R.layout.parts_gallery_001, null);

				gallery_center_view_1 = (Gallery)view.findViewById(R.id.id_gallery_001);
				pageDataInfo_1 = this.getPageDataInfo(spartsId_1);
				// The last argument is true for the three plain gallery layouts and false for the
				// two layouts that pair a gallery with text.
				this.setGalleryProp(
						pageDataInfo_1,     bookId,
						spartsId_1,         gallery_center_view_1,
						tempPartsInfo_1,    true);
				// Gallery taps go through GalleryItemClick, which opens the gallery input screen,
				// instead of through ItemClick.
				gallery_center_view_1.setOnItemClickListener( new GalleryItemClick(spartsId_1));
				break;

			case PartsConst.GALLERY_LEFT: // ギャラリー＜左＞
				view = null;
				view = (LinearLayout)inflater.inflate( R.layout.parts_gallery_002, null);

				gallery_L_view_1 = (Gallery)view.findViewById(R.id.id_gallery_002);
				pageDataInfo_1 = this.getPageDataInfo(spartsId_1);
				this.setGalleryProp(
						pageDataInfo_1,     bookId,
						spartsId_1,         gallery_L_view_1,
						tempPartsInfo_1,    true);
				gallery_L_view_1.setOnItemClickListener( new GalleryItemClick(spartsId_1));
				break;

			case PartsConst.GALLERY_RIGHT: // ギャラリー＜右＞
				view = null;
				view = (LinearLayout)inflater.inflate( R.layout.parts_gallery_003, null);

				gallery_R_view_1 = (Gallery)view.findViewById(R.id.id_gallery_003);
				pageDataInfo_1 = this.getPageDataInfo(spartsId_1);
				this.setGalleryProp(
						pageDataInfo_1,     bookId,
						spartsId_1,         gallery_R_view_1,
						tempPartsInfo_1,    true);
				gallery_R_view_1.setOnItemClickListener( new GalleryItemClick(spartsId_1));
				break;

			case PartsConst.GALLERY_LEFT_TEXT: // ギャラリー＜文字＞
				view = null;
				view = (LinearLayout)inflater.inflate( R.layout.parts_gallery_004, null);

				gallery_LT_view_1 = (Gallery)view.findViewById(R.id.id_gallery_004);
				pageDataInfo_1 = this.getPageDataInfo(spartsId_1);
				this.setGalleryProp(
						pageDataInfo_1,     bookId,
						spartsId_1,         gallery_LT_view_1,
						tempPartsInfo_1,    false);
				gallery_LT_view_1.setOnItemClickListener(new GalleryItemClick(spartsId_1));

				gallery_LT_view_2 = (TextView)view.findViewById(R.id.id_gallery_004_2);
				pageDataInfo_2 = this.getPageDataInfo(spartsId_2);
				this.setTextProp(
						pageDataInfo_2,     bookId,
						spartsId_2,         gallery_LT_view_2,
						tempPartsInfo_2);
				gallery_LT_view_2.setOnClickListener(new ItemClick(templateInfo.getSpartsId_2(i), tempPartsInfo_2.getType()));
				break;

			case PartsConst.GALLERY_RIGHT_TEXT: // ギャラリー＜文字＞(右）
				view = null;
				view = (LinearLayout)inflater.inflate( R.layout.parts_gallery_006, null);

				gallery_RT_view_1 = (TextView)view.findViewById(R.id.id_gallery_006_2);
				pageDataInfo_1 = this.getPageDataInfo(spartsId_1);
				this.setTextProp(
						pageDataInfo_1,     bookId,
						spartsId_1,         gallery_RT_view_1,
						tempPartsInfo_1);
				gallery_RT_view_1.setOnClickListener(new ItemClick(templateInfo.getSpartsId_1(i), tempPartsInfo_1.getType()));

				gallery_RT_view_2 = (Gallery)view.findViewById(R.id.id_gallery_006);
				pageDataInfo_2 = this.getPageDataInfo(spartsId_2);
				this.setGalleryProp(
						pageDataInfo_2,     bookId,
						spartsId_2,         gallery_RT_view_2,
						tempPartsInfo_2,    false);
				gallery_RT_view_2.setOnItemClickListener(new GalleryItemClick(spartsId_2));
				break;


			case PartsConst.MOVIE_CENTER: // ムービー＜中央＞
				view = null;
				view = (LinearLayout)inflater.inflate( R.layout.parts_movie_001, null);

				// Movie slots use a touch listener instead of a click listener. ItemTouch opens
				// the video picker when the finger lifts, in write mode only.
				movie_C_view_1 = (VideoView)view.findViewById(R.id.id_movie_001);
				pageDataInfo_1 = this.getPageDataInfo(spartsId_1);
				this.setMovieProp(
						pageDataInfo_1,     bookId,
						spartsId_1,         movie_C_view_1,
						tempPartsInfo_1);
				// ItemTouch returns true for every event, so the VideoView's own touch handling
				// receives none of them.
				movie_C_view_1.setOnTouchListener(new ItemTouch(templateInfo.getSpartsId_1(i), tempPartsInfo_1.getType()));
				break;

			case PartsConst.MOVIE_LEFT: // ムービー＜左＞
				view = null;
				view = (LinearLayout)inflater.inflate( R.layout.parts_movie_002, null);

				movie_L_view_1 = (VideoView)view.findViewById(R.id.id_movie_002);
				pageDataInfo_1 = this.getPageDataInfo(spartsId_1);
				this.setMovieProp(
						pageDataInfo_1,     bookId,
						spartsId_1,         movie_L_view_1,
						tempPartsInfo_1);
				movie_L_view_1.setOnTouchListener(new ItemTouch(templateInfo.getSpartsId_1(i), tempPartsInfo_1.getType()));
				break;

			case PartsConst.MOVIE_RIGHT: // ムービー＜右＞
				view = null;
				view = (LinearLayout)inflater.inflate( R.layout.parts_movie_003, null);

				movie_R_view_1 = (VideoView)view.findViewById(R.id.id_movie_003);
				pageDataInfo_1 = this.getPageDataInfo(spartsId_1);
				this.setMovieProp(
						pageDataInfo_1,     bookId,
						spartsId_1,         movie_R_view_1,
						tempPartsInfo_1);
				movie_R_view_1.setOnTouchListener(new ItemTouch(templateInfo.getSpartsId_1(i), tempPartsInfo_1.getType()));
				break;

			case PartsConst.MOVIE_LEFT_TEXT: // ムービー＜文字＞
				view = null;
				view = (LinearLayout)inflater.inflate( R.layout.parts_movie_004, null);

				movie_LT_view_1 = (VideoView)view.findViewById(R.id.id_movie_004_image);
				pageDataInfo_1 = this.getPageDataInfo(spartsId_1);
				this.setMovieProp(
						pageDataInfo_1,     bookId,
						spartsId_1,         movie_LT_view_1,
						tempPartsInfo_1);
				movie_LT_view_1.setOnTouchListener(new ItemTouch(templateInfo.getSpartsId_1(i), tempPartsInfo_1.getType()));
				movie_LT_view_2 = (TextView)view.findViewById(R.id.id_movie_004_text);
				pageDataInfo_2 = this.getPageDataInfo(spartsId_2);
				this.setTextProp(
						pageDataInfo_2,     bookId,
						spartsId_2,         movie_LT_view_2,
						tempPartsInfo_2);
				movie_LT_view_2.setOnClickListener(new ItemClick(templateInfo.getSpartsId_2(i), tempPartsInfo_2.getType()));
				break;

			case PartsConst.MOVIE_RIGHT_TEXT: // ムービー＜文字＞(右）
				view = null;
				view = (LinearLayout)inflater.inflate( R.layout.parts_movie_005, null);

				movie_rightT_view_1 = (TextView)view.findViewById(R.id.id_movie_005_text);
				pageDataInfo_1 = this.getPageDataInfo(spartsId_1);
				this.setTextProp(
						pageDataInfo_1,     bookId,
						spartsId_1,         movie_rightT_view_1,
						tempPartsInfo_1);
				movie_rightT_view_1.setOnClickListener(new ItemClick(templateInfo.getSpartsId_1(i), tempPartsInfo_1.getType()));

				movie_rightT_view_2 = (VideoView)view.findViewById(R.id.id_movie_005_image);
				pageDataInfo_2 = this.getPageDataInfo(spartsId_2);
				this.setMovieProp(
						pageDataInfo_2,     bookId,
						spartsId_2,         movie_rightT_view_2,
						tempPartsInfo_2);
				movie_rightT_view_2.setOnTouchListener(new ItemTouch(templateInfo.getSpartsId_2(i), tempPartsInfo_2.getType()));
				break;


			case PartsConst.SOUND_CENTER: // サウンド＜中央＞
				view = null;
				view = (LinearLayout)inflater.inflate( R.layout.parts_sound_001, null);

				// Sound slots are also shown in a VideoView and get the same ItemTouch wiring, but
				// their category leads to the audio picker.
				sound_center_view_1 = (VideoView)view.findViewById(R.id.id_sound_001);
				pageDataInfo_1 = this.getPageDataInfo(spartsId_1);
				this.setSoundProp(
						pageDataInfo_1,     bookId,
						spartsId_1,         sound_center_view_1,
						tempPartsInfo_1);
				sound_center_view_1.setOnTouchListener(new ItemTouch(templateInfo.getSpartsId_1(i), tempPartsInfo_1.getType()));
				break;

			case PartsConst.SOUND_LEFT: // サウンド＜左＞
				view = null;
				view = (LinearLayout)inflater.inflate( R.layout.parts_sound_002, null);

				sound_left_view_1 = (VideoView)view.findViewById(R.id.id_sound_002);
				pageDataInfo_1 = this.getPageDataInfo(spartsId_1);
				this.setSoundProp(
						pageDataInfo_1,     bookId,
						spartsId_1,         sound_left_view_1,
						tempPartsInfo_1);
				sound_left_view_1.setOnTouchListener(new ItemTouch(templateInfo.getSpartsId_1(i), tempPartsInfo_1.getType()));
				break;

			case PartsConst.SOUND_RIGHT: // サウンド＜右＞
				view = null;
				view = (LinearLayout)inflater.inflate( R.layout.parts_sound_003, null);

				sound_right_view_1 = (VideoView)view.findViewById(R.id.id_sound_003);
				pageDataInfo_1 = this.getPageDataInfo(spartsId_1);
				this.setSoundProp(
						pageDataInfo_1,     bookId,
						spartsId_1,         sound_right_view_1,
						tempPartsInfo_1);
				sound_right_view_1.setOnTouchListener(new ItemTouch(templateInfo.getSpartsId_1(i), tempPartsInfo_1.getType()));
				break;

			case PartsConst.SOUND_LEFT_TEXT: // サウンド＜文字＞
				view = null;
				view = (LinearLayout)inflater.inflate( R.layout.parts_sound_004, null);

				sound_leftV_view_1 = (VideoView)view.findViewById(R.id.id_sound_004_video);
				pageDataInfo_1 = this.getPageDataInfo(spartsId_1);
				this.setSoundProp(
						pageDataInfo_1,     bookId,
						spartsId_1,         sound_leftV_view_1,
						tempPartsInfo_1);
				sound_leftV_view_1.setOnTouchListener(new ItemTouch(templateInfo.getSpartsId_1(i), tempPartsInfo_1.getType()));
				sound_leftV_view_2 = (TextView)view.findViewById(R.id.id_sound_004_text);
				pageDataInfo_2 = this.getPageDataInfo(spartsId_2);
				this.setTextProp(
						pageDataInfo_2,     bookId,
						spartsId_2,         sound_leftV_view_2,
						tempPartsInfo_2);
				sound_leftV_view_2.setOnClickListener(new ItemClick(templateInfo.getSpartsId_2(i), tempPartsInfo_2.getType()));
				break;

			case PartsConst.SOUND_RIGHT_TEXT: // サウンド＜文字＞(右）
				view = null;
				view = (LinearLayout)inflater.inflate( R.layout.parts_sound_005, null);

				sound_rightV_view_1 = (TextView)view.findViewById(R.id.id_sound_005_text);
				pageDataInfo_1 = this.getPageDataInfo(spartsId_1);
				this.setTextProp(
						pageDataInfo_1,     bookId,
						spartsId_1,         sound_rightV_view_1,
						tempPartsInfo_1);
				sound_rightV_view_1.setOnClickListener(new ItemClick(templateInfo.getSpartsId_1(i), tempPartsInfo_1.getType()));

				sound_rightV_view_2 = (VideoView)view.findViewById(R.id.id_sound_005_video);
				pageDataInfo_2 = this.getPageDataInfo(spartsId_2);
				this.setSoundProp(
						pageDataInfo_2,     bookId,
						spartsId_2,         sound_rightV_view_2,
						tempPartsInfo_2);
				sound_rightV_view_2.setOnTouchListener(new ItemTouch(templateInfo.getSpartsId_2(i), tempPartsInfo_2.getType()));
				break;

			default:
				break;
			}

			LogManager.d(this.getClass().toString(), "<<< partsType="+partsType+"  End");
			// Rows are added in the same order as the template's parts, which lets
			// changeInputBoarder read the part type for child i from templateInfo.getPartsType(i).
			linearLayout.addView(view);
		}

	}

	/**
	 * 業務フローに応じて、作成／編集したパーツの状態を変更する。
	 */
	private void changeInputBoarder(){
		LogManager.d(this.getClass().toString(), ">>> changeInputBoarder Start");

		// ＜＜保存ボタン表示状態＞＞ // ＜＜更新アイコン更新＞＞
		if( mode == InputMode.WRITE ){
			// Write and clipboard modes show the save button, and preview hides it. The mode icon
			// changes for each of the three modes.
			modeIcon.setImageResource(R.drawable.mode_wr);
			buttonLayout.setVisibility(View.VISIBLE);
		}else if( mode == InputMode.CLIPBOARD ){
			modeIcon.setImageResource(R.drawable.mode_cb);
			buttonLayout.setVisibility(View.VISIBLE);
		}else if( mode == InputMode.PREVIEW ){
			modeIcon.setImageResource(R.drawable.mode_pr);
			buttonLayout.setVisibility(View.GONE);
		}


		// パーツごとに枠を被せる
		int cnt = linearLayout.getChildCount();
		// Requires that createPage has just run with the same templateInfo, because child i and
		// template part i must describe the same part.
		for( int i = 0; i<cnt; i++ ){
			int partsType = 0;
			partsType = Integer.parseInt( templateInfo.getPartsType(i) );

			// In write mode every editable area gets the plain border, and in preview mode the
			// invisible one. In clipboard mode text areas get the clipboard border, and all other
			// areas get the disabled border, because only text slots accept clipboard input in
			// ItemClick.
			switch( partsType ){
			case PartsConst.IMAGE_CENTER:   // 画像＜中央＞
				if( mode == InputMode.WRITE ){
					ImageView view_1 = (ImageView)linearLayout.getChildAt(i).findViewById(R.id.id_image_001);
					view_1.setBackgroundResource(R.drawable.border);
				}else if( mode == InputMode.CLIPBOARD ){
					ImageView view_1 = (ImageView)linearLayout.getChildAt(i).findViewById(R.id.id_image_001);
					view_1.setBackgroundResource(R.drawable.border_disable);
				}else if( mode == InputMode.PREVIEW ){
					ImageView view_1 = (ImageView)linearLayout.getChildAt(i).findViewById(R.id.id_image_001);
					view_1.setBackgroundResource(R.drawable.border_invisible);
				}
				break;
			case PartsConst.IMAGE_LEFT:   // 画像＜左＞
				if( mode == InputMode.WRITE ){
					ImageView view_1 = (ImageView)linearLayout.getChildAt(i).findViewById(R.id.id_image_002);
					view_1.setBackgroundResource(R.drawable.border);
				}else if( mode == InputMode.CLIPBOARD ){
					ImageView view_1 = (ImageView)linearLayout.getChildAt(i).findViewById(R.id.id_image_002);
					view_1.setBackgroundResource(R.drawable.border_disable);
				}else if( mode == InputMode.PREVIEW ){
					ImageView view_1 = (ImageView)linearLayout.getChildAt(i).findViewById(R.id.id_image_002);
					view_1.setBackgroundResource(R.drawable.border_invisible);
				}
				break;
			case PartsConst.IMAGE_RIGHT:   // 画像＜右＞
				if( mode == InputMode.WRITE ){
					ImageView view_1 = (ImageView)linearLayout.getChildAt(i).findViewById(R.id.id_image_003);
					view_1.setBackgroundResource(R.drawable.border);
				}else if( mode == InputMode.CLIPBOARD ){
					ImageView view_1 = (ImageView)linearLayout.getChildAt(i).findViewById(R.id.id_image_003);
					view_1.setBackgroundResource(R.drawable.border_disable);
				}else if( mode == InputMode.PREVIEW ){
					ImageView view_1 = (ImageView)linearLayout.getChildAt(i).findViewById(R.id.id_image_003);
					view_1.setBackgroundResource(R.drawable.border_invisible);
				}
				break;
			case PartsConst.IMAGE_LEFT_TEXT:   // 画像＜文字＞
				if( mode == InputMode.WRITE ){
					ImageView view_1 = (ImageView)linearLayout.getChildAt(i).findViewById(R.id.id_image_004_image);
					view_1.setBackgroundResource(R.drawable.border);
					// For text slots the border goes on the wrapping _text_base layout, not on the
					// TextView that ItemClick listens to.
					LinearLayout view_2 = (LinearLayout)linearLayout.getChildAt(i).findViewById(R.id.id_image_004_text_base);
					view_2.setBackgroundResource(R.drawable.border);
				}else if( mode == InputMode.CLIPBOARD ){
					ImageView view_1 = (ImageView)linearLayout.getChildAt(i).findViewById(R.id.id_image_004_image);
					view_1.setBackgroundResource(R.drawable.border_disable);
					LinearLayout view_2 = (LinearLayout)linearLayout.getChildAt(i).findViewById(R.id.id_image_004_text_base);
					view_2.setBackgroundResource(R.drawable.border_clipboard);
				}else if( mode == InputMode.PREVIEW ){
					ImageView view_1 = (ImageView)linearLayout.getChildAt(i).findViewById(R.id.id_image_004_image);
					view_1.setBackgroundResource(R.drawable.border_invisible);
					LinearLayout view_2 = (LinearLayout)linearLayout.getChildAt(i).findViewById(R.id.id_image_004_text_base);
					view_2.setBackgroundResource(R.drawable.border_invisible);
				}
				break;
			case PartsConst.IMAGE_RIGHT_TEXT:   // 画像＜文字（右）＞
				if( mode == InputMode.WRITE ){
					LinearLayout view_1 = (LinearLayout)linearLayout.getChildAt(i).findViewById(R.id.id_image_006_text_base);
					view_1.setBackgroundResource(R.drawable.border);
					ImageView view_2 = (ImageView)linearLayout.getChildAt(i).findViewById(R.id.id_image_006_image);
					view_2.setBackgroundResource(R.drawable.border);
				}else if( mode == InputMode.CLIPBOARD ){
					LinearLayout view_1 = (LinearLayout)linearLayout.getChildAt(i).findViewById(R.id.id_image_006_text_base);
					view_1.setBackgroundResource(R.drawable.border_clipboard);
					ImageView view_2 = (ImageView)linearLayout.getChildAt(i).findViewById(R.id.id_image_006_image);
					view_2.setBackgroundResource(R.drawable.border_disable);
				}else if( mode == InputMode.PREVIEW ){
					LinearLayout view_1 = (LinearLayout)linearLayout.getChildAt(i).findViewById(R.id.id_image_006_text_base);
					view_1.setBackgroundResource(R.drawable.border_invisible);
					ImageView view_2 = (ImageView)linearLayout.getChildAt(i).findViewById(R.id.id_image_006_image);
					view_2.setBackgroundResource(R.drawable.border_invisible);
				}
				break;

			case PartsConst.TEXT_FILL:   // テキスト＜全面＞
				if( mode == InputMode.WRITE ){
					LinearLayout view_1 = (LinearLayout)linearLayout.getChildAt(i).findViewById(R.id.id_text_001_base);
					view_1.setBackgroundResource(R.drawable.border);
				}else if( mode == InputMode.CLIPBOARD ){
					LinearLayout view_1 = (LinearLayout)linearLayout.getChildAt(i).findViewById(R.id.id_text_001_base);
					view_1.setBackgroundResource(R.drawable.border_clipboard);
				}else if( mode == InputMode.PREVIEW ){
					LinearLayout view_1 = (LinearLayout)linearLayout.getChildAt(i).findViewById(R.id.id_text_001_base);
					view_1.setBackgroundResource(R.drawable.border_invisible);
				}
				break;
			case PartsConst.TEXT_CENTER:   // テキスト＜中央＞
				if( mode == InputMode.WRITE ){
					LinearLayout view_1 = (LinearLayout)linearLayout.getChildAt(i).findViewById(R.id.id_text_002_base);
					view_1.setBackgroundResource(R.drawable.border);
				}else if( mode == InputMode.CLIPBOARD ){
					LinearLayout view_1 = (LinearLayout)linearLayout.getChildAt(i).findViewById(R.id.id_text_002_base);
					view_1.setBackgroundResource(R.drawable.border_clipboard);
				}else if( mode == InputMode.PREVIEW ){
					LinearLayout view_1 = (LinearLayout)linearLayout.getChildAt(i).findViewById(R.id.id_text_002_base);
					view_1.setBackgroundResource(R.drawable.border_invisible);
				}
				break;
			case PartsConst.TEXT_LEFT:   // テキスト＜左＞
				if( mode == InputMode.WRITE ){
					LinearLayout view_1 = (LinearLayout)linearLayout.getChildAt(i).findViewById(R.id.id_text_003_base);
					view_1.setBackgroundResource(R.drawable.border);
				}else if( mode == InputMode.CLIPBOARD ){
					LinearLayout view_1 = (LinearLayout)linearLayout.getChildAt(i).findViewById(R.id.id_text_003_base);
					view_1.setBackgroundResource(R.drawable.border_clipboard);
				}else if( mode == InputMode.PREVIEW ){
					LinearLayout view_1 = (LinearLayout)linearLayout.getChildAt(i).findViewById(R.id.id_text_003_base);
					view_1.setBackgroundResource(R.drawable.border_invisible);
				}
				break;
			case PartsConst.TEXT_RIGHT:   // テキスト＜右＞
				if( mode == InputMode.WRITE ){
					LinearLayout view_1 = (LinearLayout)linearLayout.getChildAt(i).findViewById(R.id.id_text_004_base);
					view_1.setBackgroundResource(R.drawable.border);
				}else if( mode == InputMode.CLIPBOARD ){
					LinearLayout view_1 = (LinearLayout)linearLayout.getChildAt(i).findViewById(R.id.id_text_004_base);
					view_1.setBackgroundResource(R.drawable.border_clipboard);
				}else if( mode == InputMode.PREVIEW ){
					LinearLayout view_1 = (LinearLayout)linearLayout.getChildAt(i).findViewById(R.id.id_text_004_base);
					view_1.setBackgroundResource(R.drawable.border_invisible);
				}
				break;
			case PartsConst.TEXT_DOUBLE:   // テキスト＜２列＞
				if( mode == InputMode.WRITE ){
					LinearLayout view_1 = (LinearLayout)linearLayout.getChildAt(i).findViewById(R.id.id_text_005_1_base);
					view_1.setBackgroundResource(R.drawable.border);
					LinearLayout view_2 = (LinearLayout)linearLayout.getChildAt(i).findViewById(R.id.id_text_005_2_base);
					view_2.setBackgroundResource(R.drawable.border);
				}else if( mode == InputMode.CLIPBOARD ){
					LinearLayout view_1 = (LinearLayout)linearLayout.getChildAt(i).findViewById(R.id.id_text_005_1_base);
					view_1.setBackgroundResource(R.drawable.border_clipboard);
					LinearLayout view_2 = (LinearLayout)linearLayout.getChildAt(i).findViewById(R.id.id_text_005_2_base);
					view_2.setBackgroundResource(R.drawable.border_clipboard);
				}else if( mode == InputMode.PREVIEW ){
					LinearLayout view_1 = (LinearLayout)linearLayout.getChildAt(i).findViewById(R.id.id_text_005_1_base);
					view_1.setBackgroundResource(R.drawable.border_invisible);
					LinearLayout view_2 = (LinearLayout)linearLayout.getChildAt(i).findViewById(R.id.id_text_005_2_base);
					view_2.setBackgroundResource(R.drawable.border_invisible);
				}
				break;
			case PartsConst.TITLE_A:   // タイトル＜タイトル１列＞
				if( mode == InputMode.WRITE ){
					LinearLayout view_1 = (LinearLayout)linearLayout.getChildAt(i).findViewById(R.id.id_title_001_base);
					view_1.setBackgroundResource(R.drawable.border);
				}else if( mode == InputMode.CLIPBOARD ){
					LinearLayout view_1 = (LinearLayout)linearLayout.getChildAt(i).findViewById(R.id.id_title_001_base);
					view_1.setBackgroundResource(R.drawable.border_disable);
				}else if( mode == InputMode.PREVIEW ){
					LinearLayout view_1 = (LinearLayout)linearLayout.getChildAt(i).findViewById(R.id.id_title_001_base);
					view_1.setBackgroundResource(R.drawable.border_invisible);
				}
				break;
			case PartsConst.TITLE_B:   // タイトル＜タイトル２列（中央）＞
				if( mode == InputMode.WRITE ){
					LinearLayout view_1 = (LinearLayout)linearLayout.getChildAt(i).findViewById(R.id.id_title_002_base);
					view_1.setBackgroundResource(R.drawable.border);
				}else if( mode == InputMode.CLIPBOARD ){
					LinearLayout view_1 = (LinearLayout)linearLayout.getChildAt(i).findViewById(R.id.id_title_002_base);
					view_1.setBackgroundResource(R.drawable.border_disable);
				}else if( mode == InputMode.PREVIEW ){
					LinearLayout view_1 = (LinearLayout)linearLayout.getChildAt(i).findViewById(R.id.id_title_002_base);
					view_1.setBackgroundResource(R.drawable.border_invisible);
				}
				break;
			case PartsConst.TITLE_C:   // タイトル＜タイトル２列（左上＞
				if( mode == InputMode.WRITE ){
					LinearLayout view_1 = (LinearLayout)linearLayout.getChildAt(i).findViewById(R.id.id_title_003_base);
					view_1.setBackgroundResource(R.drawable.border);
				}else if( mode == InputMode.CLIPBOARD ){
					LinearLayout view_1 = (LinearLayout)linearLayout.getChildAt(i).findViewById(R.id.id_title_003_base);
					view_1.setBackgroundResource(R.drawable.border_disable);
				}else if( mode == InputMode.PREVIEW ){
					LinearLayout view_1 = (LinearLayout)linearLayout.getChildAt(i).findViewById(R.id.id_title_003_base);
					view_1.setBackgroundResource(R.drawable.border_invisible);
				}
				break;

			case PartsConst.RATING:   // Rating＜星１つ＞
				if( mode == InputMode.WRITE ){
					LinearLayout view_1 = (LinearLayout)linearLayout.getChildAt(i).findViewById(R.id.id_rating_001_base);
					view_1.setBackgroundResource(R.drawable.border);
					// The child-count check guards against an empty placeholder. Stars can be
					// changed by touch only in write mode; clipboard and preview set them to
					// indicator-only.
					if(view_1.getChildCount() > 0){
						RatingBar viewRate = (RatingBar)view_1.getChildAt(0);
						viewRate.setIsIndicator(false);
					}
				}else if( mode == InputMode.CLIPBOARD ){
					LinearLayout view_1 = (LinearLayout)linearLayout.getChildAt(i).findViewById(R.id.id_rating_001_base);
					view_1.setBackgroundResource(R.drawable.border_disable);
					if(view_1.getChildCount() > 0){
						RatingBar viewRate = (RatingBar)view_1.getChildAt(0);
						viewRate.setIsIndicator(true);
					}
				}else if( mode == InputMode.PREVIEW ){
					LinearLayout view_1 = (LinearLayout)linearLayout.getChildAt(i).findViewById(R.id.id_rating_001_base);
					view_1.setBackgroundResource(R.drawable.border_invisible);
					if(view_1.getChildCount() > 0){
						RatingBar viewRate = (RatingBar)view_1.getChildAt(0);
						viewRate.setIsIndicator(true);
					}
				}
				break;
			case PartsConst.RATING_TITLE_A:   // Rating＜タイトル＋星＞
				if( mode == InputMode.WRITE ){
					LinearLayout view_1 = (LinearLayout)linearLayout.getChildAt(i).findViewById(R.id.id_rating_002_base);
					view_1.setBackgroundResource(R.drawable.border);
					if(view_1.getChildCount() > 0){
						RatingBar viewRate = (RatingBar)view_1.getChildAt(0);
						viewRate.setIsIndicator(false);
					}
				}else if( mode == InputMode.CLIPBOARD ){
					LinearLayout view_1 = (LinearLayout)linearLayout.getChildAt(i).findViewById(R.id.id_rating_002_base);
					view_1.setBackgroundResource(R.drawable.border_disable);
					if(view_1.getChildCount() > 0){
						RatingBar viewRate = (RatingBar)view_1.getChildAt(0);
						viewRate.setIsIndicator(true);
					}
				}else if( mode == InputMode.PREVIEW ){
					LinearLayout view_1 = (LinearLayout)linearLayout.getChildAt(i).findViewById(R.id.id_rating_002_base);
					view_1.setBackgroundResource(R.drawable.border_invisible);
					if(view_1.getChildCount() > 0){
						RatingBar viewRate = (RatingBar)view_1.getChildAt(0);
						viewRate.setIsIndicator(true);
					}
				}
				break;
			case PartsConst.RATING_TITLE_B:   // Rating＜星＋タイトル＞
				if( mode == InputMode.WRITE ){
					LinearLayout view_1 = (LinearLayout)linearLayout.getChildAt(i).findViewById(R.id.id_rating_003_base);
					view_1.setBackgroundResource(R.drawable.border);
					if(view_1.getChildCount() > 0){
						RatingBar viewRate = (RatingBar)view_1.getChildAt(0);
						viewRate.setIsIndicator(false);
					}
				}else if( mode == InputMode.CLIPBOARD ){
					LinearLayout view_1 = (LinearLayout)linearLayout.getChildAt(i).findViewById(R.id.id_rating_003_base);
					view_1.setBackgroundResource(R.drawable.border_disable);
					if(view_1.getChildCount() > 0){
						RatingBar viewRate = (RatingBar)view_1.getChildAt(0);
						viewRate.setIsIndicator(true);
					}
				}else if( mode == InputMode.PREVIEW ){
					LinearLayout view_1 = (LinearLayout)linearLayout.getChildAt(i).findViewById(R.id.id_rating_003_base);
					view_1.setBackgroundResource(R.drawable.border_invisible);
					if(view_1.getChildCount() > 0){
						RatingBar viewRate = (RatingBar)view_1.getChildAt(0);
						viewRate.setIsIndicator(true);
					}
				}
				break;


			case PartsConst.ICON: // アイコン＜アイコン＞
				if( mode == InputMode.WRITE ){
					// Icons use their own border drawable in write mode, and the shared disabled
					// and invisible ones in the other modes.
					LinearLayout view_a = (LinearLayout)linearLayout.getChildAt(i);
					LinearLayout view_1 = (LinearLayout)view_a.findViewById(R.id.id_icon_base);
					view_1.setBackgroundResource(R.drawable.border_icon);
				}else if( mode == InputMode.CLIPBOARD ){
					LinearLayout view_a = (LinearLayout)linearLayout.getChildAt(i);
					LinearLayout view_1 = (LinearLayout)view_a.findViewById(R.id.id_icon_base);
					view_1.setBackgroundResource(R.drawable.border_disable);
				}else if( mode == InputMode.PREVIEW ){
					LinearLayout view_a = (LinearLayout)linearLayout.getChildAt(i);
					LinearLayout view_1 = (LinearLayout)view_a.findViewById(R.id.id_icon_base);
					view_1.setBackgroundResource(R.drawable.border_invisible);
				}
				break;

			case PartsConst.FEATURE: // 特徴＜アイコン＞
				if( mode == InputMode.WRITE ){
					// Write and clipboard modes show the input spinner's container and hide the
					// display one, and preview swaps them. The input spinner is enabled only in
					// write mode.
					View view_a = linearLayout.getChildAt(i);
					((LinearLayout)view_a.findViewById(R.id.id_feature_001_base)).setVisibility(LinearLayout.GONE);
					((LinearLayout)view_a.findViewById(R.id.id_feature_001_input_base)).setVisibility(LinearLayout.VISIBLE);

					View view_1 = ((LinearLayout)view_a.findViewById(R.id.id_feature_001_input_base)).getChildAt(0);
					// The exact class comparison matches a plain Spinner only, which is what
					// createPage puts into this container.
					if( view_1 != null && view_1.getClass() == Spinner.class ){
						((Spinner)view_1).setEnabled(true);
					}
				}else if( mode == InputMode.CLIPBOARD ){
					View view_a = linearLayout.getChildAt(i);
					((LinearLayout)view_a.findViewById(R.id.id_feature_001_base)).setVisibility(LinearLayout.GONE);
					((LinearLayout)view_a.findViewById(R.id.id_feature_001_input_base)).setVisibility(LinearLayout.VISIBLE);

					View view_1 = ((LinearLayout)view_a.findViewById(R.id.id_feature_001_input_base)).getChildAt(0);
					if( view_1 != null && view_1.getClass() == Spinner.class ){
						((Spinner)view_1).setEnabled(false);
					}
				}else if( mode == InputMode.PREVIEW ){
					// Preview changes only the visibility of the two containers and leaves the
					// input spinner's enabled state as it was.
					View view_a = linearLayout.getChildAt(i);
					((LinearLayout)view_a.findViewById(R.id.id_feature_001_base)).setVisibility(LinearLayout.VISIBLE);
					((LinearLayout)view_a.findViewById(R.id.id_feature_001_input_base)).setVisibility(LinearLayout.GONE);
				}
				break;
			case PartsConst.FEATURE_A: // 特徴＜アイコン＋Ｔｉｔｌｅ＞
				if( mode == InputMode.WRITE ){
					View view_a = linearLayout.getChildAt(i);
					((LinearLayout)view_a.findViewById(R.id.id_feature_004_2_base)).setVisibility(LinearLayout.GONE);
					((LinearLayout)view_a.findViewById(R.id.id_feature_004_2_input_base)).setVisibility(LinearLayout.VISIBLE);

					View view_1 = ((LinearLayout)view_a.findViewById(R.id.id_feature_004_2_input_base)).getChildAt(0);
					if( view_1 != null && view_1.getClass() == Spinner.class ){
						((Spinner)view_1).setEnabled(true);
					}
				}else if( mode == InputMode.CLIPBOARD ){
					View view_a = linearLayout.getChildAt(i);
					((LinearLayout)view_a.findViewById(R.id.id_feature_004_2_base)).setVisibility(LinearLayout.GONE);
					((LinearLayout)view_a.findViewById(R.id.id_feature_004_2_input_base)).setVisibility(LinearLayout.VISIBLE);

					View view_1 = ((LinearLayout)view_a.findViewById(R.id.id_feature_004_2_input_base)).getChildAt(0);
					if( view_1 != null && view_1.getClass() == Spinner.class ){
						((Spinner)view_1).setEnabled(false);
					}
				}else if( mode == InputMode.PREVIEW ){
					View view_a = linearLayout.getChildAt(i);
					((LinearLayout)view_a.findViewById(R.id.id_feature_004_2_base)).setVisibility(LinearLayout.VISIBLE);
					((LinearLayout)view_a.findViewById(R.id.id_feature_004_2_input_base)).setVisibility(LinearLayout.GONE);
				}
				break;
			case PartsConst.FEATURE_B: // 特徴＜アイコン＋Ｔｉｔｌｅ２列＞
				if( mode == InputMode.WRITE ){
					View view_a = linearLayout.getChildAt(i);
					((LinearLayout)view_a.findViewById(R.id.id_feature_007_2_base)).setVisibility(LinearLayout.GONE);
					((LinearLayout)view_a.findViewById(R.id.id_feature_007_2_input_base)).setVisibility(LinearLayout.VISIBLE);

					View view_1 = ((LinearLayout)view_a.findViewById(R.id.id_feature_007_2_input_base)).getChildAt(0);
					if( view_1 != null && view_1.getClass() == Spinner.class ){
						((Spinner)view_1).setEnabled(true);
					}
				}else if( mode == InputMode.CLIPBOARD ){
					View view_a = linearLayout.getChildAt(i);
					((LinearLayout)view_a.findViewById(R.id.id_feature_007_2_base)).setVisibility(LinearLayout.GONE);
					((LinearLayout)view_a.findViewById(R.id.id_feature_007_2_input_base)).setVisibility(LinearLayout.VISIBLE);

					View view_1 = ((LinearLayout)view_a.findViewById(R.id.id_feature_007_2_input_base)).getChildAt(0);
					if( view_1 != null && view_1.getClass() == Spinner.class ){
						((Spinner)view_1).setEnabled(false);
					}
				}else if( mode == InputMode.PREVIEW ){
					View view_a = linearLayout.getChildAt(i);
					((LinearLayout)view_a.findViewById(R.id.id_feature_007_2_base)).setVisibility(LinearLayout.VISIBLE);
					((LinearLayout)view_a.findViewById(R.id.id_feature_007_2_input_base)).setVisibility(LinearLayout.GONE);
				}
				break;

			case PartsConst.GALLERY_CENTER:   // ギャラリー＜中央＞
				if( mode == InputMode.WRITE ){
					Gallery view_1 = (Gallery)linearLayout.getChildAt(i).findViewById(R.id.id_gallery_001);
					view_1.setBackgroundResource(R.drawable.border);
				}else if( mode == InputMode.CLIPBOARD ){
					Gallery view_1 = (Gallery)linearLayout.getChildAt(i).findViewById(R.id.id_gallery_001);
					view_1.setBackgroundResource(R.drawable.border_disable);
				}else if( mode == InputMode.PREVIEW ){
					Gallery view_1 = (Gallery)linearLayout.getChildAt(i).findViewById(R.id.id_gallery_001);
					view_1.setBackgroundResource(R.drawable.border_invisible);
				}
				break;
			case PartsConst.GALLERY_LEFT:   // ギャラリー＜左＞
				if( mode == InputMode.WRITE ){
					Gallery view_1 = (Gallery)linearLayout.getChildAt(i).findViewById(R.id.id_gallery_002);
					view_1.setBackgroundResource(R.drawable.border);
				}else if( mode == InputMode.CLIPBOARD ){
					Gallery view_1 = (Gallery)linearLayout.getChildAt(i).findViewById(R.id.id_gallery_002);
					view_1.setBackgroundResource(R.drawable.border_disable);
				}else if( mode == InputMode.PREVIEW ){
					Gallery view_1 = (Gallery)linearLayout.getChildAt(i).findViewById(R.id.id_gallery_002);
					view_1.setBackgroundResource(R.drawable.border_invisible);
				}
				break;
			case PartsConst.GALLERY_RIGHT:   // ギャラリー＜右＞
				if( mode == InputMode.WRITE ){
					Gallery view_1 = (Gallery)linearLayout.getChildAt(i).findViewById(R.id.id_gallery_003);
					view_1.setBackgroundResource(R.drawable.border);
				}else if( mode == InputMode.CLIPBOARD ){
					Gallery view_1 = (Gallery)linearLayout.getChildAt(i).findViewById(R.id.id_gallery_003);
					view_1.setBackgroundResource(R.drawable.border_disable);
				}else if( mode == InputMode.PREVIEW ){
					Gallery view_1 = (Gallery)linearLayout.getChildAt(i).findViewById(R.id.id_gallery_003);
					view_1.setBackgroundResource(R.drawable.border_invisible);
				}
				break;
			case PartsConst.GALLERY_LEFT_TEXT:   // ギャラリー＜文字＞
				if( mode == InputMode.WRITE ){
					Gallery view_1 = (Gallery)linearLayout.getChildAt(i).findViewById(R.id.id_gallery_004);
					view_1.setBackgroundResource(R.drawable.border);
					LinearLayout view_2 = (LinearLayout)linearLayout.getChildAt(i).findViewById(R.id.id_gallery_004_2_base);
					view_2.setBackgroundResource(R.drawable.border);
				}else if( mode == InputMode.CLIPBOARD ){
					Gallery view_1 = (Gallery)linearLayout.getChildAt(i).findViewById(R.id.id_gallery_004);
					view_1.setBackgroundResource(R.drawable.border_disable);
					LinearLayout view_2 = (LinearLayout)linearLayout.getChildAt(i).findViewById(R.id.id_gallery_004_2_base);
					view_2.setBackgroundResource(R.drawable.border_clipboard);
				}else if( mode == InputMode.PREVIEW ){
					Gallery view_1 = (Gallery)linearLayout.getChildAt(i).findViewById(R.id.id_gallery_004);
					view_1.setBackgroundResource(R.drawable.border_invisible);
					LinearLayout view_2 = (LinearLayout)linearLayout.getChildAt(i).findViewById(R.id.id_gallery_004_2_base);
					view_2.setBackgroundResource(R.drawable.border_invisible);
				}
				break;
			case PartsConst.GALLERY_RIGHT_TEXT:   // ギャラリー＜文字＞（右）
				if( mode == InputMode.WRITE ){
					LinearLayout view_1 = (LinearLayout)linearLayout.getChildAt(i).findViewById(R.id.id_gallery_006_2_base);
					view_1.setBackgroundResource(R.drawable.border);
					Gallery view_2 = (Gallery)linearLayout.getChildAt(i).findViewById(R.id.id_gallery_006);
					view_2.setBackgroundResource(R.drawable.border);
				}else if( mode == InputMode.CLIPBOARD ){
					LinearLayout view_1 = (LinearLayout)linearLayout.getChildAt(i).findViewById(R.id.id_gallery_006_2_base);
					view_1.setBackgroundResource(R.drawable.border_clipboard);
					Gallery view_2 = (Gallery)linearLayout.getChildAt(i).findViewById(R.id.id_gallery_006);
					view_2.setBackgroundResource(R.drawable.border_disable);
				}else if( mode == InputMode.PREVIEW ){
					LinearLayout view_1 = (LinearLayout)linearLayout.getChildAt(i).findViewById(R.id.id_gallery_006_2_base);
					view_1.setBackgroundResource(R.drawable.border_invisible);
					Gallery view_2 = (Gallery)linearLayout.getChildAt(i).findViewById(R.id.id_gallery_006);
					view_2.setBackgroundResource(R.drawable.border_invisible);
				}
				break;

			default:
				// ムービー・サウンド等には枠の設定はしない
				break;

			}
		}

		LogManager.d(this.getClass().toString(), "<<< changeInputBoarder End");
	}


	/**
	 * スピナーリストを作成する
	 * @param spinner -- スピナーリスト
	 * @param datas -- リスト表示する文字列配列
	 */
	@Override
	protected void setSpinners( Spinner spinner, Spinner input_spinner, String[] datas, TempPartsInfo tempPartsInfo, String selected ){

		// Overrides the base helper. After the base fills both spinners, the display spinner is
		// disabled, so values can only change through the input spinner and its
		// SpinnerSelectListener.
		LogManager.d("#### ####", ">>> Start");
		LogManager.d(this.getClass().toString(), "super.setSpinners Start");
		super.setSpinners(spinner, input_spinner, datas, tempPartsInfo, selected);
		LogManager.d(this.getClass().toString(), "super.setSpinners End");

		// タッチ無効化
		spinner.setEnabled(false);

		LogManager.d("#### ####", "<<< End");
	}


	/**
	 * オプションメニュー選択処理
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// All three items are added once. onPrepareOptionsMenu then hides or disables them for the
		// current mode each time the menu is about to be shown.
		menu.add(Menu.NONE, MENU_ID_WRITE,     Menu.NONE, this.getString(R.string.activity_edit) );
		menu.add(Menu.NONE, MENU_ID_CLIPBOARD, Menu.NONE, this.getString(R.string.CreatePageActivity_clipMode) );
		menu.add(Menu.NONE, MENU_ID_PREVIEW,   Menu.NONE, this.getString(R.string.createPageActivity_menu_pareView) );

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		// In write mode only the clipboard item is visible, and in the other modes only the write
		// item is. The write and clipboard items therefore act as one toggle, and preview is
		// disabled while already in preview.
		if( mode == InputMode.WRITE ){
			// WRITE → CLIP
			menu.findItem(MENU_ID_WRITE).setVisible(false);
			menu.findItem(MENU_ID_CLIPBOARD).setVisible(true);
			menu.findItem(MENU_ID_PREVIEW).setEnabled(true);
		}else if( mode == InputMode.CLIPBOARD ){
			// CLIP → WRITE
			menu.findItem(MENU_ID_WRITE).setVisible(true);
			menu.findItem(MENU_ID_CLIPBOARD).setVisible(false);
			menu.findItem(MENU_ID_PREVIEW).setEnabled(true);
		}else if( mode == InputMode.PREVIEW ){
			// PREVIEW → WRITE
			menu.findItem(MENU_ID_WRITE).setVisible(true);
			menu.findItem(MENU_ID_CLIPBOARD).setVisible(false);
			menu.findItem(MENU_ID_PREVIEW).setEnabled(false);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){

		// The mode field is changed and the rows restyled directly. Nothing else is notified, and
		// the activity is not recreated.
		switch (item.getItemId()){

		case MENU_ID_WRITE:
		case MENU_ID_CLIPBOARD:
			// 編集モードを入れ替える
			if( mode == InputMode.WRITE ){
				// WRITE → CLIPBOARD
				mode = InputMode.CLIPBOARD;
				changeInputBoarder();
			}else if( mode == InputMode.CLIPBOARD ){
				// CLIPBOARD → WRITE
				mode = InputMode.WRITE;
				changeInputBoarder();
			}else if( mode == InputMode.PREVIEW ){
				// PREVIEW → WRITE
				mode = InputMode.WRITE;
				changeInputBoarder();
			}
			break;

		case MENU_ID_PREVIEW:
			// プレビューモードを入れ替える
			if( mode != InputMode.PREVIEW ){
				// プレビューモードが未設定の場合
				mode = InputMode.PREVIEW;
				changeInputBoarder();
			}else{
				// プレビューモードが設定済の場合はWRITEに戻す
				mode = InputMode.WRITE;
				changeInputBoarder();
			}
			break;
		}
		// Returns false for every item, including the three handled above, after the mode change
		// has been applied.
		return false;
	}

	/**
	 * 保存ボタン クリック処理
	 */
	private synchronized void save(){

		LogManager.d(this.getClass().toString(), ">>>> save Start");

		// The synchronized method plus this flag make the first caller the only one to start the
		// worker thread. Both the button and the back-key dialog can call save.
		if( saveFlag )
		{
			// 保存処理中の場合は何もしない
			LogManager.d(this.getClass().toString(), "<<<< save End (saving)");
			return;
		}

		// From here on the screen is committed to saving and finishing. The flag is not saved in
		// the Bundle.
		saveFlag = true;
		// 画面回転を禁止する
		Configuration config = this.getResources().getConfiguration();
		LogManager.d(this.getClass().toString(), "Orientation = "+config.orientation);

		// Locks the orientation to the current one so that rotating during the save does not
		// recreate the activity while the worker thread is writing. An orientation other than
		// landscape or portrait leaves it unlocked.
		if( config.orientation == Configuration.ORIENTATION_LANDSCAPE){
			// 横表示の場合には横表示の設定をする
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else if( config.orientation == Configuration.ORIENTATION_PORTRAIT){
			// 縦表示の場合には縦表示の設定をする
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// The progress dialog stays up until the Runnable posted from pageRun's finally block
		// dismisses it.
		progressDialog = new MpbProgressDialog(this)
		.setTitle(R.string.ProgressDialog_title)
		.setMessage(R.string.ProgressDialog_message);
		progressDialog.show();
		// save is called from UI listeners, so this Handler is bound to the main thread. That is
		// what lets pageRun dismiss the dialog and finish from the worker thread.
		final Handler mHandler = new Handler();

		(new Thread(){
			// The file copies and DB writes run off the main thread. pageRun reads the fields of
			// this activity directly rather than copies of them.
			public void run(){
				pageRun(mHandler);
			}
		}).start();

		LogManager.d(this.getClass().toString(), "<<<< save End");
	}

	/**
	 * 各入力画面からの結果を受け取り、ページデータに反映する
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogManager.i("LOGLOG", ">>>>onActivityResult");
		LogManager.d("", "requestCode="+requestCode);
		LogManager.d("", "resultCode="+resultCode);

		// Only RESULT_OK is handled, so a cancelled picker leaves the data untouched. isChanged is
		// set for any OK result, including a movie or sound that is later refused for its length.
		if( resultCode == RESULT_OK ){
			// 何らかの画像なりが指定された場合
			isChanged = true;

			String inputUri;
			PageDataInfo dataInfo;
			switch( requestCode ){
			case REQUEST_IMAGE:
				// 画像指定（パーツ「画像」）
				Uri uri = data.getData();
				if( uri != null ){
					LogManager.d("", "Image Uri="+uri.toString());
				}

				// intentSpartsId names the slot chosen before the picker was launched. It is also
				// kept in the Bundle, so the result still finds its slot after recreation.
				dataInfo = this.getPageDataInfo(intentSpartsId);
				dataInfo.setImage(uri.toString());
				// A newly picked image starts unrotated, replacing any rotation chosen for the
				// previous image.
				dataInfo.setRotation(PageDataInfo.ROTATION.ROTATION_0);

				this.createPage();
				this.changeInputBoarder();
				break;
			case REQUEST_INPUT_GALLERY:
				// 画像指定（パーツ「ギャラリー」）
				inputUri = data.getStringExtra(ActivityConstant.EXTRA_RESULT_GALLERY);
				LogManager.d("###", "NEW Uri" + inputUri);
				// The gallery screen returns a ';'-joined list of URIs (imageFileSetting splits on
				// ';') and a matching list of rotations. Both replace the slot's current values.
				List<PageDataInfo.ROTATION> rotatList = (List<PageDataInfo.ROTATION>)data.getSerializableExtra(ActivityConstant.EXTRA_RESULT_GALLERY_ROTATE);
				LogManager.d("###", "NEW rotatList" + rotatList);

				dataInfo = this.getPageDataInfo(intentSpartsId);
				LogManager.d("###", "OLD Uri" + dataInfo.getImage());
				dataInfo.setImage(inputUri);
				dataInfo.setRotationList(rotatList);

				this.createPage();
				this.changeInputBoarder();
				break;

			case REQUEST_INPUT_TEXT:
				// テキスト入力（パーツ「テキスト」）
				String inputText = data.getStringExtra(ActivityConstant.EXTRA_RESULT_INPUT_TEXT);

				// The text replaces whatever the slot held. The same InputTextActivity result key
				// is used for titles, which go into the title field instead.
				dataInfo = this.getPageDataInfo(intentSpartsId);
				dataInfo.setText(inputText);

				this.createPage();
				this.changeInputBoarder();
				break;

			case REQUEST_INPUT_TITLE:
				// テキスト入力（パーツ「タイトル」）
				String inputTitle = data.getStringExtra(ActivityConstant.EXTRA_RESULT_INPUT_TEXT);

				dataInfo = this.getPageDataInfo(intentSpartsId);
				dataInfo.setTitle(inputTitle);

				this.createPage();
				this.changeInputBoarder();
				break;

			case REQUEST_INPUT_ICON:
				// 画像指定（パーツ「アイコン」）
				inputUri = data.getStringExtra(ActivityConstant.EXTRA_RESULT_ICON);
				LogManager.d("", "UirList=" + inputUri);

				dataInfo = this.getPageDataInfo(intentSpartsId);
				dataInfo.setIconFile(inputUri);

				this.createPage();
				this.changeInputBoarder();
				break;

			case REQUEST_MOVIE:
				// 動画指定
				Uri movieUri = data.getData();
				// The picked video's length is read from MediaStore before it is accepted.
				ContentResolver cr = this.getContentResolver();

				// 指定されたファイルURIから再生時間を調べる
				String[] columns = { MediaStore.Video.Media.DURATION };
				// The media ID is taken as the last path segment of the picked URI: for example
				// ".../video/media/42" splits to a last element "42", which is then matched
				// against _id.
				String[] array_t = movieUri.toString().split( "\\/" );
				String selection_t = "_id=?";
				String[] selectionArgs_t = { array_t[array_t.length-1] };

				Cursor cursor = cr.query( MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, selection_t, selectionArgs_t, null );
				// When no row matches the ID, nothing is stored and no toast is shown. The page
				// stays as it was, although isChanged has already been set.
				if(cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					int duration = cursor.getInt(
							cursor.getColumnIndex(MediaStore.Video.Media.DURATION));

					// DURATION is in milliseconds. A clip of 29999 ms is accepted and one of
					// exactly 30000 ms is rejected with a toast.
					if( duration < ActivityConstant.MAX_MOVIE_DURATION )
					{
						// 30秒未満ならばＯＫとする
						dataInfo = this.getPageDataInfo(intentSpartsId);
						dataInfo.setImage(movieUri.toString());

						this.createPage();
						this.changeInputBoarder();
					}else{
						// 30秒以上ならばＮＧとする
						Toast.makeText(this
								, getResources().getText(R.string.Toast_CreatePageActivity_movie)
								, Toast.LENGTH_SHORT ).show();
					}
				}
				// The cursor is closed on both the accepted and the refused path.
				if( cursor != null ){
					cursor.close();
				}
				break;

			case REQUEST_SOUND:
				// サウンド選択
				Uri soundUri = data.getData();
				ContentResolver crSound = this.getContentResolver();

				// 指定音楽ファイルに再生時間を調べる。
				String[] columnsSound = { MediaStore.Audio.Media.DURATION };
				String[] array_sound = soundUri.toString().split( "\\/" );
				String selectionSound = "_id=?";
				String[] selectionArgsSound = { array_sound[array_sound.length-1] };

				// Same ID lookup as for movies, but against the audio table, with its own
				// maximum-length constant.
				Cursor cursorSound = crSound.query( MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columnsSound, selectionSound, selectionArgsSound, null );
				if(cursorSound != null && cursorSound.getCount() > 0) {
					cursorSound.moveToFirst();
					int duration = cursorSound.getInt(
							cursorSound.getColumnIndex(MediaStore.Audio.Media.DURATION));

					// An accepted sound goes into the sound-file field, not the image field used
					// for movies.
					if( duration < ActivityConstant.MAX_SOUND_DURATION )
					{
						// 30秒未満ならばＯＫとする
						dataInfo = this.getPageDataInfo(intentSpartsId);
						dataInfo.setSoundFile(soundUri.toString());

						this.createPage();
						this.changeInputBoarder();
					}else{
						// 30秒以上ならばＮＧとする
						Toast.makeText(this
								, getResources().getText(R.string.Toast_CreatePageActivity_sound)
								, Toast.LENGTH_SHORT ).show();
					}
				}
				if( cursorSound != null ){
					cursorSound.close();
				}
				break;
			}
		}
		LogManager.i("LOGLOG", "<<<<<onActivityResult");
	}

	/**
	 * データ入力の対象となるＰａｇｅＤａｔａ情報を取得する
	 * CreatePageActivityでは以下の３つのケースが起きるため、１つのメソッドで処理をする。
	 * ・そのパーツに対い応するテンプレートＩＤを持ったデータが見つかる
	 * ・テンプレートＩＤを持つデータは見つからないが、ページ格納用にＩＤ指定がされている
	 * ・ページに格納値がない
	 * @param spartsId → 視点としているテンプレートのＩＤ
	 * @return PageDataInfo
	 */
	protected PageDataInfo getPageDataInfo( String spartsId ){

		// Falls back to reloading from the DB if the list was never filled.
		PageDataInfo dataInfo = null;
		if( pageDataInfoList == null ){
			LogManager.e(this.getClass().toString(), "pageDataInfoList is NULL !!");
			pageDataInfoList = DBManager.selectPageDataInfoList(getApplicationContext(), bookId, (int)pageId);
		}

		// Linear search that returns the first entry whose S-part ID equals the argument, so
		// repeated calls for the same slot return the same object.
		for(int i = 0; i<pageDataInfoList.size(); i++ ){
			if( pageDataInfoList.get(i).getSpartsId().equals(spartsId) ){
				dataInfo = pageDataInfoList.get(i);
				return dataInfo;
			}
		}

		// 情報がない場合には作成して返す
		dataInfo = new PageDataInfo(
				null, spartsId, null,
				null, null, null,
				null, null, null);
		// The appended blank entry has a null data ID. pageRun's delete step only considers
		// entries with a data ID, so such an entry can only be inserted, never deleted.
		pageDataInfoList.add( dataInfo );
		return dataInfo;
	}

	/**
	 * ページ内に格納されている文字列を取得し、重複を外して配列に格納する
	 */
	private String[] getPageDataTextList(){

		// Collects the distinct non-null texts on the page in order of first appearance. For
		// example, texts "a", null, "a", "b" give ["a", "b"]. The clicked slot's own text is
		// included.
		List<String> textList = new ArrayList<String>();

		// ページのスキャンをして重複しないテキストをリストに格納する
		for( int i = 0; i<pageDataInfoList.size(); i++ ){

			// An entry is skipped when its text is null or equals a text already collected.
			boolean addFlag = true;
			// すでにとりだされているリストの内容と重複していないことを確認する
			int cntList = textList.size();
			// The null test sits inside the inner loop, so it only runs once the list is
			// non-empty. The check after the loop covers the empty-list case.
			for( int j = 0; j<cntList; j++ ){
				if( pageDataInfoList.get(i).getText() == null ||
						textList.get(j).equals(pageDataInfoList.get(i).getText()) )  {
					addFlag = false;
					break;
				}
			}
			if( pageDataInfoList.get(i).getText() != null && addFlag ){
				textList.add( pageDataInfoList.get(i).getText() );
			}
		}
		LogManager.d("## ## ##", "textList.size = "+textList.size());

		// An empty array tells the clipboard click handler to show the "no data" toast instead of
		// the picker.
		return textList.toArray(new String[0]);
	}

	/**
	 * このActivityで設定された処理をどう扱うか
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// ＢＡＣＫボタン処理
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// In preview mode, back returns to write mode and consumes the key instead of leaving
			// the screen.
			if( mode == InputMode.PREVIEW )
			{
				// プレビュー
				mode = InputMode.WRITE;
				this.changeInputBoarder();
				return false;
			}
			// With no edits, back falls through to the default handling, which leaves the screen
			// without a prompt.
			if (!isChanged) {
				// 何も変更していない場合は上位の処理
				return super.onKeyDown(keyCode, event);
			}

			// 選択肢の確認を行う
			SaveAlertDialog dialog = new SaveAlertDialog(
					this, 3,
					new DialogPressListener(){
						@Override
						public void onClick(int requestNo, int which) {
							// BUTTON_SAVE_YES saves and then finishes through pageRun.
							// BUTTON_SAVE_NO discards the edits, recycling gallery bitmaps and
							// finishing without touching files or the DB. Dismissing the dialog
							// keeps the screen open.
							if( which == BUTTON_SAVE_YES )
							{
								// 保存確認表示後の「保存する」処理
								save();
							}else if( which == BUTTON_SAVE_NO )
							{
								// 保存確認表示後の「保存しない」処理
								if( galleryAdapterList != null ){
									for( int i=0; i<galleryAdapterList.size(); i++ ){
										galleryAdapterList.get(i).allBitmapRecycle();
									}
								}
								finish();
							}
						}
						@Override
						public void onDismiss(int requestNo) {
							// 保存／非保存指示無しの場合には何もしない
						}
					});
			dialog.setTitle(R.string.Dialog_Title_Alert);
			dialog.setMessage(R.string.Dialog_Message_alertSave);
			dialog.show();
		}
		// Returns false after showing the dialog. Keys other than back also return false here
		// without reaching super.onKeyDown.
		return false;
	}

	/**
	 * 画像編集用のメニューを表示
	 * @param clickSpartsId
	 */
	protected void showMenuDialog( String clickSpartsId ) {

		// 対象パーツの情報を取得
		final PageDataInfo dataInfo = this.getPageDataInfo(clickSpartsId);

		// Shown only for an image slot that already has an image. The four rows come from
		// getDialogItem.
		AlertDialog.Builder alertDialogPartsList = new AlertDialog.Builder(this);

		LayoutInflater inflate = LayoutInflater.from(this);
		View layout = inflate.inflate(R.layout.dialog_image_menu_list, (ViewGroup)findViewById(R.id.dialogImageMenuList));

		ListView partsListView = (ListView)layout.findViewById(R.id.dimlList);

		final String spartsDataId = clickSpartsId;
		// Row positions 0 to 3 match the order in getDialogItem: replace, delete, rotate right,
		// rotate left.
		partsListView.setAdapter(getDialogItem());
		alertDialogPartsList.setView(layout);

		partsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 置き換え処理
				if( position == 0 ){
					// Replacing reuses the same picker and request code as a first-time image
					// pick, so the result handler also resets the rotation.
					intentSpartsId = spartsDataId;

					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");
					startActivityForResult(intent, REQUEST_IMAGE);

				}else if( position == 1 ){
					// 削除処理
					dataInfo.setImage(null);

					// 画面更新処理
					createPage();
					changeInputBoarder();

				}else if( position == 2 ){
					// 右回転処理
					dataInfo.rotatRight();

					// 画面更新処理
					createPage();
					changeInputBoarder();

				}else if( position == 3 ){
					// 左回転処理
					dataInfo.rotatLeft();

					// 画面更新処理
					createPage();
					changeInputBoarder();

				}

				// The dialog is dismissed after any row is chosen, including after the picker has
				// been launched.
				partsTypeSelectDialog.dismiss();
			}

		});

		partsTypeSelectDialog = alertDialogPartsList.create();

		partsTypeSelectDialog.show();

	}

	public ImageMenuAdapter getDialogItem(){
		List<String> items = new ArrayList<String>();
		items.add( this.getString(R.string.createPageActivity_dialog_chg_img) );
		items.add( this.getString(R.string.createPageActivity_dialog_del_img) );
		items.add( this.getString(R.string.createPageActivity_dialog_rotate_img) );
		items.add( this.getString(R.string.createPageActivity_dialog_rerotate_img) );

		// The order of the four strings must stay in step with the position checks in
		// showMenuDialog.
		ImageMenuAdapter adapter =	new ImageMenuAdapter(getApplicationContext(), R.layout.dialog_image_menu_list_item, items);

		return adapter;
	}


	/**
	 * 実処理
	 * @param mHandler
	 */
	private void pageRun( final Handler mHandler ){
		// The try/finally ensures the progress dialog is dismissed and the activity finished even
		// if a step throws on the worker thread.
		try{
			// 前処理
			int currentListSize = pageDataInfoList.size();
			// Media is handled first so that each entry's image and sound fields hold the stored
			// file names, not picker URIs, before any DB write.
			this.imageFileSetting( currentListSize );
			this.soundFileSetting( currentListSize );

			// The size is read again after the media steps, which loop over the entries present
			// when the save started.
			currentListSize = pageDataInfoList.size();

			int i;
			// An entry with a data ID came from the DB. If the current template no longer has its
			// S-part ID, its files and its DB row are deleted.
			for ( i = 0; i < currentListSize; i++) {
				PageDataInfo pageDataInfo = pageDataInfoList.get(i);

				// 以前に登録済であるが、テンプレートに存在しないデータは削除する
				// （画像ファイルがある場合には削除する）
				if (pageDataInfo.getDataId() != null && !templateInfo.equalsSpartsId(pageDataInfo.getSpartsId())) {
					// 既存ファイルを削除する
					if (pageDataInfo.getImage() != null) {

						// Image fields can hold several names joined by ';', as for galleries, so
						// the field is split before deleting.
						String[] delUriList = pageDataInfo.getImage().split(";");
						// When the image delete reports failure, the same names are tried as movie
						// files. Entries without an image have their sound file deleted instead.
						boolean isImageFileDeleted = FileUtil.deleteImageFile(bookId, delUriList);
						if (!isImageFileDeleted) {
							FileUtil.deleteMovieFile(bookId, delUriList);
						}

					} else {
						FileUtil.deleteSoundFile(bookId, pageDataInfo.getSoundFile());
					}

					// ＤＢは消す
					DBManager.deletePageData(getApplicationContext(), bookId, pageDataInfo);
				}
			}

			currentListSize = pageDataInfoList.size();
			// Every entry whose S-part ID is in the template is passed to insertPageData, whether
			// or not it changed in this session.
			for ( i = 0; i < currentListSize; i++) {

				PageDataInfo pageDataInfo = pageDataInfoList.get(i);

				LogManager.d("Save PageData", "SpartsID = "+pageDataInfoList.get(i).getSpartsId());

				if( templateInfo.equalsSpartsId( pageDataInfo.getSpartsId() ) )
				{
					// The long page ID is cast to int, as in every other DB call in this class.
					DBManager.insertPageData(
							getApplicationContext(),
							bookId,
							(int)pageId,
							pageDataInfo);
				}

			}
		}finally{
			// 後処理（終了処理でどのようなことが起こっても、これは必ず実行する）
			mHandler.post( new Runnable(){
				// Posted to the main thread because dialogs and finish must not be touched from
				// the worker thread.
				public void run(){
					progressDialog.dismiss();
					// 作成画面を終了
					CreatePageActivity.this.finish();
				}
			});
		}
	}

	/**
	 * 画像ファイル前処理
	 * @param currentListSize
	 */
	private void imageFileSetting( int currentListSize ){

		// Only the first currentListSize entries are handled, which is the list as it stood when
		// pageRun began.
		for ( int i = 0; i < currentListSize; i++) {

			// 画像を退避／保存する
			PageDataInfo pageDataInfo = pageDataInfoList.get(i);

			// An entry with neither a new nor an old image has no files to copy or delete.
			if( pageDataInfo.getImage() == null && pageDataInfo.getOldImageFileName() == null ){
				// もともと画像が無いものは対応をしない
				continue;
			}

			List<String> saveFileList = new ArrayList<String>();

			// 新規画像指定ケースおよび画像移動・コピーケース
			// 「もしかしたら」上両ケースが混在するかも
			// ファイルコピー処理にかかわらず、「同じものが含まれる可能性」を配慮して処理すること
			String newImageUri = pageDataInfo.getImage();
			// Each ';'-separated part is handled on its own, and empty parts are skipped. For
			// example, "a;;b" is handled as "a" and "b".
			if( newImageUri != null ){
				// 画像が格納されている場合にはファイルコピー処理を実施する
				String[] newFileList = newImageUri.split(";");
				for( int j=0; j<newFileList.length; j++ ){
					if( !TextUtils.isEmpty(newFileList[j]) ){
						// A URI that is already in the stored list is kept under its existing name
						// and rotated in place if needed. Any other URI is copied into the book's
						// folder, turned by the part's rotation or else its own per-file rotation,
						// and the copy's name replaces the URI.
						if( pageDataInfo.isEqualImageUriList(newFileList[j]) ){
							// 既存コピー対象

							// 回転が設定されている場合
							if( pageDataInfo.getRotation(newFileList[j]) != PageDataInfo.ROTATION.ROTATION_0  ||
									pageDataInfo.getRotation() != PageDataInfo.ROTATION.ROTATION_0 ){
								// 全体の回転指示を優先し、なければ個別の回転で補正する
								if(pageDataInfo.getRotation() != PageDataInfo.ROTATION.ROTATION_0){
									this.rotationImageFile(newFileList[j] ,pageDataInfo.getRotation());
									saveFileList.add( newFileList[j] );
								}
								else{
									this.rotationImageFile(newFileList[j] ,pageDataInfo.getRotation(newFileList[j]));
									saveFileList.add( newFileList[j] );
								}
							}else{
								// 回転指示がない場合はそのまま保存する
								saveFileList.add( newFileList[j] );
							}
						}else{
							// 新規保存対象
							// As above, the part's own rotation takes precedence over the per-file one.
							String fileName = this.copyImageFile(newFileList[j], pageDataInfo.getRotation() != PageDataInfo.ROTATION.ROTATION_0
									? pageDataInfo.getRotation() : pageDataInfo.getRotation(newFileList[j]));
							// The copy's stored name replaces the picker URI in the list that is
							// written back below.
							saveFileList.add( fileName );
						}
					}
				}
			}

			// 「新旧」の画像ファイル情報のうち旧ファイルの受け皿（入れ物）
			String[] oldImageList = pageDataInfo.getOldImageList();

			// ファイル削除する
			boolean isImageFileDeleted = FileUtil.deleteImageFile(bookId, oldImageList);
			// The old image names are deleted as images, or as movies when the image delete
			// reports failure, the same fallback pageRun uses.
			if(!isImageFileDeleted){
				FileUtil.deleteMovieFile(bookId, oldImageList);
			}

			// ページデータの更新
			if(saveFileList.size( ) != 0){
				// セパレータを入れながら文字列再セット
				StringBuffer stringBuffer = new StringBuffer();
				// Joins the kept names with ';' between them. For example, ["x.jpg", "y.jpg"]
				// becomes "x.jpg;y.jpg", and a single name gets no separator.
				for( int j=0; j<saveFileList.size(); j++ ){
					if( stringBuffer.length() != 0 ){
						stringBuffer.append(";");
					}
					stringBuffer.append( saveFileList.get(j) );
				}
				// The joined names replace the URIs, so the DB stores file names. With no names
				// left, the field becomes null.
				pageDataInfo.setImage( stringBuffer.toString() );

			}else{
				// 画像ファイル指定なしの場合
				pageDataInfo.setImage(null);
			}
		}
	}

	/**
	 * 音声ファイル前処理
	 * @param currentListSize
	 */
	private void soundFileSetting( int currentListSize ){

		// Handles the same leading entries as imageFileSetting, one sound per entry.
		for ( int i = 0; i < currentListSize; i++) {

			// 音声を退避／保存する
			PageDataInfo pageDataInfo = pageDataInfoList.get(i);
			// An entry with neither a new nor an old sound is left alone.
			if( pageDataInfo.getSoundFile() == null && pageDataInfo.getOldSoundFileName() == null ){
				// もともとサウンドファイルのないものは対応しない
				continue;
			}

			List<String> saveFileList = new ArrayList<String>();

			// サウンドファイルの処理
			String newSoundUri = pageDataInfo.getSoundFile();
			// A sound that matches the stored one is kept under its name. Anything else is copied
			// into the book's folder by copySoundFile.
			if( pageDataInfo.isEqualSoundUri(newSoundUri) ) {
				// 既存コピー対象
				saveFileList.add( newSoundUri );
			}else{
				// 新規保存対象
				String fileName = this.copySoundFile(newSoundUri);
				saveFileList.add( fileName );
			}

			// 「新旧」の音声ファイルのうち旧ファイルの受け皿（入れ物）
			String oldSound = pageDataInfo.getOldSoundFileName();

			// The old sound is deleted only when a new sound exists, an old one exists, and the
			// two differ. Removing a sound therefore does not delete the old file here.
			if( !TextUtils.isEmpty(pageDataInfo.getSoundFile())
					&& !TextUtils.isEmpty(oldSound)
					&& !oldSound.equals( pageDataInfo.getSoundFile())){
				// 新の音声ファイル、旧の音声ファイルの両方に値があること
				// かつ
				// 新と旧のファイル情報が異なっている場合のみ実施する
				FileUtil.deleteSoundFile(bookId, oldSound);
			}

			// ページ情報
			if(saveFileList.size( ) != 0){
				// セパレータを入れながら文字列再セット
				StringBuffer stringBuffer = new StringBuffer();
				for( int j=0; j<saveFileList.size(); j++ ){
					if( stringBuffer.length() != 0 ){
						stringBuffer.append(";");
					}
					stringBuffer.append( saveFileList.get(j) );
				}
				pageDataInfo.setSoundFile( stringBuffer.toString() );
			}else{
				// 音声ファイル指定なしの場合
				pageDataInfo.setSoundFile(null);
			}
		}
	}

	/**
	 * ファイル複製処理
	 * @param file
	 * @param rotation
	 */
	private String copyImageFile( String file,PageDataInfo.ROTATION rotation ){
		String s;
		// A URI under the external video content URI is copied as a movie, ignoring the rotation.
		// Any other URI is copied as a bitmap with the rotation applied.
		if( file.startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString()) ){
			// 動画処理
			try {
				// A failed movie copy is logged, and null is returned in place of a file name.
				s = FolderManager.copyMovieFile(getApplicationContext(), bookId, Uri.parse(file));
			} catch (IOException e) {
				LogManager.e("", "Movie file can NOT create!");
				s = null;
			}
		}else{
			// 画像処理
			s = FolderManager.copyBitmapFile(this, bookId, Uri.parse(file),rotation);
		}
		return s;
	}

	/**
	 *   画像ファイル回転処理
	 */
	private void rotationImageFile( String fileName ,PageDataInfo.ROTATION rotation){
		// Rotates the stored file in place. The returned success flag is only logged, so a failed
		// rotation does not stop the save.
		boolean result = FolderManager.rotationBitmapFile(bookId, fileName, rotation);
		LogManager.d("CreatePageActivity", "rotationImageFile result = " + result);
	}

	/**
	 * サウンドファイルコピー処理
	 * @param file
	 */
	private String copySoundFile( String file ){
		// Only URIs under the external audio content URI are copied. Any other URI, or an
		// IOException during the copy, yields null.
		if( file.startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString()) ){
			// サウンド処理
			try {
				return FolderManager.copySoundFile(getApplicationContext(), bookId, Uri.parse(file));
			} catch (IOException e) {
				LogManager.e("", "Sound file can NOT create!");
			}
		}
		return null;
	}

	/**
	 * Activity終了処理
	 */
	@Override
	public void finish(){
		// Every call to finish passes through here, including the missing-template alert, the end
		// of a save and the discard choice. So the gallery bitmaps are released before the
		// activity closes.
		LogManager.d(this.getClass().toString(), "finish !!");
		if( galleryAdapterList != null ){
			int cnt = galleryAdapterList.size();
			for( int i=0; i<cnt; i++ ){
				galleryAdapterList.get(i).allBitmapRecycle();
			}
		}
		super.finish();
	}

	@Override
	protected void onDestroy(){
		LogManager.d(this.getClass().toString(), "onDestroy !!");
		super.onDestroy();
	}


	// 以下、リスナークラス
	/*********************************************************
	 *******************  パーツクリック  ******************
	 ********************************************************/
	class ItemClick implements View.OnClickListener {

		/**
		 * The slot's S-part ID and its category string, both taken from the template during
		 * createPage.
		 */
		private String clickSpartsId = null;
		private String spartsType    = null;

		public ItemClick(String clickSpartsId, String spartsType) {
			this.clickSpartsId = clickSpartsId;
			this.spartsType    = spartsType;
		}

		public void onClick(View v) {

			LogManager.d("Onclick", "spartsDataId="+this.clickSpartsId);
			LogManager.d("Onclick", "spartsType="+this.spartsType);

			// The category string is parsed on every click. A non-numeric value throws
			// NumberFormatException.
			int type = Integer.parseInt(spartsType);

			switch (type) {
			// Other types do nothing on click.
			case PartsConst.CATEGORY_IMAGE:
				// 画像パーツ
				if (mode == InputMode.WRITE) {

					PageDataInfo dataInfo;
					dataInfo = CreatePageActivity.this.getPageDataInfo(this.clickSpartsId);
					// An empty or missing image goes straight to the picker. An existing one opens
					// the replace, delete and rotate menu instead.
					if( dataInfo.getImage() == null ||
							dataInfo.getImage().length() == 0 ){
						// 無条件に画像選択を促し、選択後に対応者番号に準拠して
						// 該当パーツに画像を即張り付けるようにする
						CreatePageActivity.this.intentSpartsId = this.clickSpartsId;

						Intent intent = new Intent(Intent.ACTION_PICK);
						intent.setType("image/*");
						startActivityForResult(intent, REQUEST_IMAGE);
					}else{
						// すでに選択済みの場合には選択オプションメニューを出す
						CreatePageActivity.this.showMenuDialog( this.clickSpartsId );
					}
				}
				break;

			case PartsConst.CATEGORY_TEXT:
				// テキストパーツ
				if (mode == InputMode.WRITE) {
					PageDataInfo dataInfo;
					dataInfo = CreatePageActivity.this.getPageDataInfo(this.clickSpartsId);
					// The target slot is recorded before launching, and the current text is passed
					// in as the starting value of the input screen.
					CreatePageActivity.this.intentSpartsId = this.clickSpartsId;
					Intent textIntent = new Intent(getApplicationContext(), InputTextActivity.class);
					textIntent.putExtra(ActivityConstant.EXTRA_ALREADY_TEXT_INPUT, dataInfo.getText());
					textIntent.putExtra(ActivityConstant.EXTRA_SETTING_TYPE, ActivityConstant.EXTRA_SETTING_TYPE_TEXT);
					startActivityForResult(textIntent, REQUEST_INPUT_TEXT);
				}
				else if( mode == InputMode.CLIPBOARD ){
					// クリップボード機能

					// 選択肢となるテキストデータ一覧を作成する
					final String[] textList = CreatePageActivity.this.getPageDataTextList();
					// Clipboard mode offers the page's other distinct texts as choices instead of
					// opening the text input screen.
					for( int i=0; i<textList.length; i++ ){
						LogManager.d("", "TEXT:"+textList[i]);
					}

					if( textList.length == 0 ){
						// 選択肢がない場合
						Toast.makeText(CreatePageActivity.this
								, CreatePageActivity.this.getString(R.string.CreatePageActivity_nodataInClip)
								, Toast.LENGTH_LONG ).show();
					}else{
						// The target slot is stored in the field before the list dialog opens. The
						// dialog's listener reads that field rather than this listener's own ID.
						CreatePageActivity.this.intentSpartsId = this.clickSpartsId;
						AlertDialog.Builder alert = new AlertDialog.Builder(CreatePageActivity.this);
						alert.setTitle(R.string.Dialog_CreatePage_Title_clipBoard);
						alert.setItems(textList, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int idx) {
								// クリップボードで選択したのちの処理
								PageDataInfo pageDataInfo = CreatePageActivity.this.getPageDataInfo(CreatePageActivity.this.intentSpartsId);
								// idx indexes the same textList array that was shown, captured as
								// a final local.
								pageDataInfo.setText(textList[idx]);

								CreatePageActivity.this.isChanged = true;

								// 画面更新・反映処理
								CreatePageActivity.this.createPage();
								CreatePageActivity.this.changeInputBoarder();
							}
						});
						alert.show();
					}
				}
				break;

			case PartsConst.CATEGORY_TITLE:
				// タイトルパーツ
				if (mode == InputMode.WRITE) {
					PageDataInfo dataInfo;
					dataInfo = CreatePageActivity.this.getPageDataInfo(this.clickSpartsId);
					CreatePageActivity.this.intentSpartsId = this.clickSpartsId;
					Intent textIntent = new Intent(getApplicationContext(), InputTextActivity.class);
					textIntent.putExtra(ActivityConstant.EXTRA_ALREADY_TEXT_INPUT, dataInfo.getTitle());
					textIntent.putExtra(ActivityConstant.EXTRA_SETTING_TYPE, ActivityConstant.EXTRA_SETTING_TYPE_TITLE);
					// Uses the same input screen as text, with the title type flag and the current
					// title passed in. The result comes back under REQUEST_INPUT_TITLE.
					startActivityForResult(textIntent, REQUEST_INPUT_TITLE);
				}
				break;

			case PartsConst.CATEGORY_ICON:   // アイコンパーツ
				if (mode == InputMode.WRITE) {
					PageDataInfo dataInfo;
					dataInfo = CreatePageActivity.this.getPageDataInfo(this.clickSpartsId);
					CreatePageActivity.this.intentSpartsId = this.clickSpartsId;
					// The icon screen receives the book ID and the currently chosen icon, and
					// returns the new choice under REQUEST_INPUT_ICON.
					Intent intent = new Intent(getApplicationContext(), InputIconActivity.class);
					intent.putExtra(ActivityConstant.EXTRA_SELECT_BOOK_ID, bookId);
					intent.putExtra(ActivityConstant.EXTRA_INPUTED_ITEM, dataInfo.getIconFile());
					startActivityForResult(intent, REQUEST_INPUT_ICON);
				}
				break;

			case PartsConst.CATEGORY_MOVIE:   // ムービーパーツ
				if (mode == InputMode.WRITE) {
					CreatePageActivity.this.intentSpartsId = this.clickSpartsId;

					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("video/*");
					startActivityForResult(intent, REQUEST_IMAGE);
				}
				break;

			default:
				break;
			}
		}
	}

	/*********************************************************
	 *******************  ムービー・サウンドクリック  ******************
	 ********************************************************/
	class ItemTouch implements View.OnTouchListener {

		private String clickSpartsId = null;
		private String spartsType    = null;

		public ItemTouch(String clickSpartsId, String spartsType) {
			this.clickSpartsId = clickSpartsId;
			this.spartsType    = spartsType;
		}

		@Override
		public boolean onTouch(View v, MotionEvent motionEvent) {
			// Only movie and sound categories react to touch. ACTION_UP limits the picker to one
			// launch per tap, and only in write mode.
			int type = Integer.parseInt(spartsType);

			switch (type) {
			case PartsConst.CATEGORY_MOVIE:

				// ムービーパーツ
				if( motionEvent.getAction() == MotionEvent.ACTION_UP
						&& mode == InputMode.WRITE) {

					// The slot is recorded so that onActivityResult's duration check stores an
					// accepted file into this slot.
					CreatePageActivity.this.intentSpartsId = this.clickSpartsId;

					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("video/*");
					startActivityForResult(intent, REQUEST_MOVIE);
				}
				break;

			case PartsConst.CATEGORY_SOUND:
				// サウンドパーツ
				if (motionEvent.getAction() == MotionEvent.ACTION_UP
						&& mode == InputMode.WRITE) {

					CreatePageActivity.this.intentSpartsId = this.clickSpartsId;

					Intent intent = new Intent(Intent.ACTION_PICK);
					// The audio picker is aimed at the external audio content URI. copySoundFile
					// only copies URIs with that prefix.
					intent.setData(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, REQUEST_SOUND);
				}
				break;

			default:
				break;
			}
			// Returns true for every event and category, so the view's own touch handling never
			// runs.
			return true;
		}
	}

	/**************************************************************
	 ********************  ギャラリークリック  ******************
	 **************************************************************/
	class GalleryItemClick implements AdapterView.OnItemClickListener {

		private String clickSpartsId = null;

		public GalleryItemClick(String clickSpartsId) {

			this.clickSpartsId = clickSpartsId;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// Gallery items open the input screen only in write mode. A tap on any item edits the
			// whole gallery slot.
			if( CreatePageActivity.this.mode == InputMode.WRITE ){
				LogManager.d("Onclick", "spartsDataId="+this.clickSpartsId);
				PageDataInfo dataInfo;
				dataInfo = CreatePageActivity.this.getPageDataInfo(this.clickSpartsId);
				CreatePageActivity.this.intentSpartsId = this.clickSpartsId;

				// Sends the slot's current ';'-joined image string, its rotation list and the book
				// ID. The result comes back under REQUEST_INPUT_GALLERY.
				Intent galleryIntent = new Intent(getApplicationContext(), InputGalleryActivity.class);
				galleryIntent.putExtra(ActivityConstant.EXTRA_INPUTED_GALLERY, dataInfo.getImage());
				galleryIntent.putExtra(ActivityConstant.EXTRA_INPUTED_GALLERY_ROTATE, (Serializable) dataInfo.getRotationList());

				galleryIntent.putExtra(ActivityConstant.EXTRA_SELECT_BOOK_ID, bookId);

				startActivityForResult(galleryIntent, REQUEST_INPUT_GALLERY);
			}
		}
	}

	/**********************************************************
	 ***************  Spinner選択取得  ***********************
	 **********************************************************/
	class SpinnerSelectListener implements AdapterView.OnItemSelectedListener {

		private String clickSpartsId = null;
		private Spinner viewSpinner  = null;
		/**
		 * The input spinner's position right after setListProp. It is compared with each new
		 * selection to decide whether the page changed.
		 */
		private int defaultPosition  = 0;

		public SpinnerSelectListener(
				String clickSpartsId,  // 選択したパーツのData ID
				Spinner viewSpinner,   // 移し替え先
				int defaultPosition    // 元の位置
				){

			LogManager.d(this.getClass().toString(), ">>> SpinnerSelectListener Start");
			this.clickSpartsId = clickSpartsId;
			this.viewSpinner = viewSpinner;
			this.defaultPosition = defaultPosition;

			LogManager.d(this.getClass().toString(), "<<< SpinnerSelectListener End");
		}

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1,
				int position, long arg3) {
			LogManager.d(this.getClass().toString(), ">>> onItemSelected Start");
			LogManager.d(this.getClass().toString(), "onItemSelected  new     position="+position);
			LogManager.d(this.getClass().toString(), "onItemSelected  default position="+this.defaultPosition);

			PageDataInfo dataInfo = CreatePageActivity.this.getPageDataInfo(this.clickSpartsId);

			// arg0 is the input spinner that fired the event. The adapter's item at the chosen
			// position supplies the value that is stored.
			Spinner spinner = (Spinner) arg0;
			LogManager.d("", "Selected Item = "+ spinner.getSelectedItem().toString());

			// The adapter holds SpinnerItem objects. Their item value is stored in the slot, and
			// the display spinner is moved to the same position.
			SpinnerItem item = (SpinnerItem)spinner.getAdapter().getItem(position);
			dataInfo.setListValue( item.getItem() );

			// 移し替え処理
			this.viewSpinner.setSelection(position);

			// 同じ選択かどうかを見る
			if( this.defaultPosition != position ){
				// Android also reports the initial selection once the spinner is laid out. That
				// position equals defaultPosition, so it does not mark the page changed, while
				// picking a different row does.
				CreatePageActivity.this.isChanged = true;
			}
			LogManager.d(this.getClass().toString(), "<<< onItemSelected End");
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	/**********************************************************
	 ***************  RatingBar選択取得  ***********************
	 **********************************************************/
	class ratChangeListener implements RatingBar.OnRatingBarChangeListener {

		private String clickSpartsId = null;

		public ratChangeListener(String clickSpartsId) {
			this.clickSpartsId = clickSpartsId;
		}

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromTouch) {
			LogManager.d("onRatingChanged", "spartsDataId="+this.clickSpartsId);
			PageDataInfo dataInfo = CreatePageActivity.this.getPageDataInfo(this.clickSpartsId);
			// The rating is stored as text. For example, 3.5 stars becomes "3.5". The listener is
			// attached after setRatingProp, so only later changes reach it.
			dataInfo.setRatingValue(Float.toString(rating));

			// Any rating change counts as an edit, so the back key will ask whether to save.
			CreatePageActivity.this.isChanged = true;
		}
	}
}
