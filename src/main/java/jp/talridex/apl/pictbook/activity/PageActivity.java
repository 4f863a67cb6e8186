/*
 * Shows the pages of a book one at a time and turns them with horizontal flings. Up to three pages
 * are kept built in a three-child flipper: the shown page, the previous page and the next page.
 * Each page is built in two steps that share fields. getPageData loads the page's template, part
 * data and background into templateInfo, pageDataInfoList and the current wholeLayout, and
 * inputPageData then inflates one layout per template part from those fields. A fling updates
 * currentPage and pageId, flips the view, and rebuilds only the neighbour slot in the direction of
 * travel. Movie and sound parts are tracked per page number in videoMap and soundMap so page turns
 * can stop sounds, hide other pages' movies and set thumbnails, and gallery adapters are collected
 * so their bitmaps can be recycled on finish.
 */
package jp.talridex.apl.pictbook.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.talridex.apl.pictbook.R;
import jp.talridex.apl.pictbook.db.DBManager;
import jp.talridex.apl.pictbook.listadapter.CreatePageInfo;
import jp.talridex.apl.pictbook.listadapter.GalleryAdapter;
import jp.talridex.apl.pictbook.listadapter.PageDataInfo;
import jp.talridex.apl.pictbook.listadapter.TempPartsInfo;
import jp.talridex.apl.pictbook.listadapter.TemplateInfo;
import jp.talridex.apl.pictbook.log.LogManager;
import jp.talridex.apl.pictbook.parts.PartsAttributeConst;
import jp.talridex.apl.pictbook.parts.PartsConst;
import jp.talridex.apl.pictbook.parts.VideoItem;
import jp.talridex.apl.pictbook.subview.SubViewFlipper;
import jp.talridex.apl.pictbook.util.ConfigManager;
import jp.talridex.apl.pictbook.util.ImageUtil;
import jp.talridex.apl.pictbook.util.MyMediaController;
import jp.talridex.apl.pictbook.util.VideoListener;

import mediba.ad.sdk.android.openx.MasAdView;

/**
 * ページの表示、ページめくり画面<br>
 *
 */
public class PageActivity extends BasePropActivity  {

	/** 広告バナー */
	private MasAdView mad = null;
	/**
	 * Book being read; stays -1 until it is set from the saved state or the launching intent.
	 */
	private int bookId = -1;
	/**
	 * Database id of the shown page. It is set at launch, looked up again from bookId and the page
	 * number on every turn, and saved across recreation.
	 */
	private long pageId = -1;
	/**
	 * Total page count, read from the intent's page-number extra. It bounds forward turns and is
	 * the denominator of the counter.
	 */
	private int pageSum = -1;
	/**
	 * 1-based number of the shown page. createPage overwrites it from the record of pageId, and it
	 * is the key of videoMap and soundMap.
	 */
	private int currentPage = -1;

	/** パーツを貼り付けるレイアウト */
	private LinearLayout linearLayout = null;
	/** 現ページ全体を貼り付けるレイアウト */
	private LinearLayout wholeLayout = null;
	/** 前ページ全体を貼り付けるレイアウト */
	private LinearLayout previoiusLayout = null;
	/** 次ページ全体を貼り付けるレイアウト */
	private LinearLayout nextLayout = null;

	/** ページ数表示*/
	private TextView pageNo = null;

	/**
	 * Arrow views toggled by setArrow: rightArrow is hidden on the last page and leftArrow on the
	 * first page.
	 */
	private ImageView leftArrow = null;
	private ImageView rightArrow = null;

	/** スクロールビュー */
	private ScrollView scrollView = null;

	/** 帳票ID に結びつく帳票情報 */
	private TemplateInfo templateInfo = null;
	/** ページID に結びつくパート情報リスト */
	private List<PageDataInfo> pageDataInfoList = null;

	/** プログラマティックにビュー変更できて、アニメーションを付けれるクラス*/
	private SubViewFlipper viewFlipper = null;
	/** タッチイベント受け取るクラス*/
	private GestureDetector gestureDetector = null;
	/** GalleryAdapterを格納するリスト*/
	private List<GalleryAdapter> galleryAdapterList = null;
	/** 再生中のビデオ*/
	private VideoView playingVideo = null;

	/** ビデオパーツに結び付く VideoViewと再生ファイルパスを結び付けるMap */
	private Map<Integer,VideoItem> videoMap = null;

	/** ページ番号とサウンドパーツのリストを結び付けるMap */
	private Map<Integer, List<VideoItem>> soundMap = null;

	/** ON CREATE
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, so the title removal follows
		// super.onCreate directly and the content view comes after it.
		super.onCreate(savedInstanceState);

		// タイトルなしに設定
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// コンテントのビューを設定します。
		setContentView(R.layout.activity_page_flipper);

		// Counter text in the form current/total, for example 3/10.
		pageNo = (TextView)findViewById(R.id.pageActivity_pageNo);
		leftArrow = (ImageView)findViewById(R.id.pageActivity_arrow_right);
		rightArrow = (ImageView)findViewById(R.id.pageActivity_arrow_left);

		// Reassigned later to the scroll view of whichever flipper child is shown, because each
		// child has its own.
		scrollView = (ScrollView)findViewById(R.id.pageActivity_scrollView);

		// A recreated activity takes its position from the bundle written by onSaveInstanceState.
		// A fresh start reads the intent, where any missing extra leaves -1.
		if(savedInstanceState != null){
			// Viewが破棄された場合
			bookId = savedInstanceState.getInt("BookId");
			pageId = savedInstanceState.getLong("PageId");
			pageSum = savedInstanceState.getInt("PageSum");
			// This restored number is replaced by createPage, which reads the page number from the
			// record of pageId.
			currentPage = savedInstanceState.getInt("CurrentPage");
		}else{
			// Viewが初めてツクラレタ場合
			Intent intent = getIntent();
				// Without an intent, bookId, pageId and pageSum all stay at -1.
				if (intent != null) {
					bookId = intent.getIntExtra(ActivityConstant.EXTRA_SELECT_BOOK_ID,-1);
					pageId = intent.getLongExtra(ActivityConstant.EXTRA_SELECT_PAGE_ID,-1);
					// The page-number extra is used as the total page count, not as a position.
					pageSum = intent.getIntExtra(ActivityConstant.EXTRA_SELECT_PAGE_NO,-1);
			}
		}

		// ページめくりのタッチイベントを取得するクラス
		gestureDetector = new GestureDetector(getApplicationContext(),new GestureDetector.OnGestureListener(){
			// The returned value only becomes the result of onTouchEvent, which the touch
			// listeners ignore. They return true themselves, so the rest of each gesture still
			// reaches the detector.
			public boolean onDown(MotionEvent e) {
				return false;
			}

			// A fling counts only when the finger travelled more than 100 pixels horizontally;
			// vertical distance and velocity are ignored. For example, a start x of 300 and an end
			// x of 450 is a rightward swipe and goes back one page, while 300 to 350 does nothing.
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {

				if(e1.getX() < e2.getX() - 100){

					// 前のページへ
					if(currentPage != 1){

						LogManager.d("", ">>>>showPrevious>>>>" + currentPage + ">" + (currentPage - 1));
						// soundStop runs while currentPage still names the page being left,
						// because it looks up that page's sounds.
						soundStop();

						currentPage = currentPage - 1;
						// pageId follows the new page number, so a recreated activity resumes on
						// this page.
						pageId = DBManager.getPageId(bookId,getApplicationContext(), currentPage);

						//アニメーションの設定
						viewFlipper.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
								R.anim.push_right_in));
						viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
								R.anim.push_right_out));
						// Moves to the previous flipper child, which createPreviousPage filled
						// with this page before the turn.
						viewFlipper.showPrevious();

						// Arrow visibility depends on the new currentPage, so setArrow runs after
						// the decrement.
						setArrow();

						// On page 1 there is no earlier page to prepare. Otherwise the slot behind
						// the new current child is rebuilt with page currentPage-1, while the slot
						// ahead still holds the page just left, which is now the next page.
						if(currentPage != 1){
							createPreviousPage();
							pageNo.setText(currentPage + "/" + pageSum);
						}else{
							// Same text that currentPage/pageSum would give, since currentPage is
							// 1 here.
							pageNo.setText("1" + "/" + pageSum);
						}

						// Hides movies of other pages, shows this page's, pauses the last tapped
						// movie and scrolls the new page to the top.
						videoVisible();
					}
				}else if(e1.getX() > e2.getX() + 100){

					//次のページへ
					if(currentPage < pageSum){

						LogManager.d("", ">>>>showNext>>>>" + currentPage + ">" + (currentPage + 1));
						// Stops the leaving page's sounds while currentPage still names it.
						soundStop();

						// Example: on page 3 of 5, currentPage becomes 4, page 5 is built into the
						// slot ahead, and the counter reads 4/5.
						currentPage = currentPage + 1;
						pageId = DBManager.getPageId(bookId,getApplicationContext(), currentPage);

						//アニメーションの設定
						viewFlipper.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
								R.anim.push_left_in));
						viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
								R.anim.push_left_out));
						// The child shown after this call was filled with this page by
						// createNextPage before the turn.
						viewFlipper.showNext();

						setArrow();

						// The slot ahead is rebuilt only when a later page exists. On the last
						// page it keeps older content but cannot be reached, because forward
						// flings are refused there.
						if(currentPage != pageSum){
							createNextPage();
							pageNo.setText(currentPage + "/" + pageSum);
						}else{
							pageNo.setText(pageSum + "/" + pageSum);
						}

						videoVisible();
					}
				}

				// The fling is reported as handled even when it moved too little or hit the first
				// or last page.
				return true;
			}

			public void onLongPress(MotionEvent e) {
			}

			// Scrolls, taps and presses are not used; only flings turn pages.
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				return false;
			}

			public void onShowPress(MotionEvent e) {
			}

			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}
		});

		// The listener is attached to this view object, so later reassignments of the wholeLayout
		// field in createPage and the page builders do not move it.
		wholeLayout = (LinearLayout)findViewById(R.id.pageActivity_allView);

		wholeLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Every touch is fed to the detector and consumed by returning true. Without that,
				// the later events of a gesture would not be delivered to this view.
				gestureDetector.onTouchEvent(event);

				return true;
			}
		});

		// These collections must exist before createPage, which fills them while building the
		// first pages.
		galleryAdapterList = new ArrayList<GalleryAdapter>();

		videoMap = new HashMap<Integer, VideoItem>();

		soundMap = new HashMap<Integer, List<VideoItem> >();

		// createPage sets currentPage from the record of pageId, so the counter can only be set
		// after it.
		createPage();

		pageNo.setText(currentPage + "/" + pageSum);

		// バナーロード
		mad = (MasAdView) findViewById(R.id.adview);
		// The ad view gets its space id before it starts. onPause and onResume then stop and
		// restart it.
		mad.setSid("YOUR_MAS_AD_SID");
		mad.start();

		// The hint toast is shown unless the stored setting is false; with no stored value it
		// defaults to true.
		if(ConfigManager.get(getApplicationContext()).getBoolean(ConfigManager.CONFIG_ISTOAST, true)){
			Toast.makeText(this, getResources().getText(R.string.PageActivity_toast), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Stores the four position values under the keys that onCreate reads back when the activity is
	 * recreated. pageId is stored as a long and the rest as ints.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("BookId",this.bookId);
		outState.putLong("PageId",this.pageId);
		outState.putInt("PageSum",this.pageSum);
		outState.putInt("CurrentPage",this.currentPage);
	}

	/**
	 * ページ表裏切り替えの際、動画、音声の表示非表示を切り替えるメソッド<br>
	 */
	private void videoVisible(){

		//前回再生中の動画がある場合、一時停止される
		if(playingVideo != null){
			// Pauses the last tapped movie so it does not keep playing after its page is turned
			// away. playingVideo is set by ItemTouch when a movie is tapped.
			if(playingVideo.isPlaying()){
				playingVideo.pause();
			}
		}


		// Visits each page number that has a registered movie part, including pages held in the
		// neighbour slots.
		Set<Integer> keySet = videoMap.keySet();
		Integer keys[] = keySet.toArray(new Integer[0]);

		for(int cnt = 0; cnt < keys.length; cnt++){

			// Keys are page numbers.
			int pageNumber = keys[cnt];
			VideoItem videoItem = videoMap.get(pageNumber);
			VideoView videoView = videoItem.getVideoView();

			String filePath = videoItem.getFilePath();
			// Entries with no path are skipped entirely, so their views keep whatever visibility
			// they already had.
			if(TextUtils.isEmpty(filePath)){
				continue;
			}

			// 現在の位置とキーのページIDが違う場合
			if(currentPage != pageNumber){
				// Movies that belong to a page other than the shown one are hidden.
				videoView.setVisibility(VideoView.INVISIBLE);
				continue;
			}else{
				videoView.setVisibility(VideoView.VISIBLE);
			}

			// 動画でない場合はここで終了
			if(TextUtils.isEmpty(filePath) || !filePath.contains("mov_")){
				// Only file paths containing "mov_" get a thumbnail; the other entries are still
				// shown or hidden.
				continue;
			}

			// OSバージョンによって、取得するサムネイルを切り替える
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				// ThumbnailUtils.createVideoThumbnail needs API level 8, so older devices get a
				// bundled image instead. The MINI_KIND thumbnail is drawn as the view's background
				// until ItemTouch clears it on a tap.
				Bitmap bMap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);

				videoView.setBackgroundDrawable( new BitmapDrawable(bMap ) );
			}else{	// それ以前の場合は代替サムネイルを使用
				videoView.setBackgroundResource(R.drawable.default_movie_thumbnail);
			}

		}

		// The scroll view is looked up in the currently shown flipper child, and scrolling it to
		// the top puts the new page at its start.
		scrollView = (ScrollView) viewFlipper.getCurrentView().findViewById(R.id.pageActivity_scrollView);
		scrollView.fullScroll(View.FOCUS_UP);

	}

	/**
	 * ページ変更時に音声を停止するメソッド<br>
	 */
	private void soundStop(){

		// With no sound parts on any built page, there is nothing to stop.
		if(soundMap.size() == 0){
			return;
		}

		// 現在のページで再生中のパーツリストを取り出す
		List<VideoItem> vieoItemList = soundMap.get(currentPage);

		// Only the page being left is checked, so callers must run this before they change
		// currentPage. Pages with no sound parts have no entry and return here.
		if(vieoItemList == null){
			return;
		}

		if(vieoItemList.size() > 0){
			// 再生中のパーツを停止させる
			for(VideoItem item : vieoItemList){

				VideoView videoView = item.getVideoView();

				if(videoView != null){
					// Only playing sounds are reset: each is paused, its icon goes back to play,
					// and its position goes back to the start, so the next visit starts from the
					// beginning.
					if(videoView.isPlaying()){
						videoView.pause();
						videoView.setBackgroundResource(R.drawable.sound_play);	// サムネイルをサウンドアイコンに戻す
						videoView.seekTo(0);	// 再生位置を0にリセット
					}
				}

			}
		}
	}

	/**
	 * ページめくり矢印の表示非表示切り替えメソッド<br>
	 */
	private void setArrow(){
		// 右矢印(次ページ)
		if (currentPage == pageSum) {
			// INVISIBLE keeps the arrow's space. The two checks are separate, so a one-page book
			// hides both arrows.
			rightArrow.setVisibility(View.INVISIBLE);
		} else {
			rightArrow.setVisibility(View.VISIBLE);
		}
		// 左矢印(前ページ)
		if (currentPage == 1) {
			// Both checks compare against the fixed bounds 1 and pageSum, so this method must run
			// after currentPage has been updated.
			leftArrow.setVisibility(View.INVISIBLE);
		} else {
			leftArrow.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 画面に貼り付けるViewFlipperの設定をします<br>
	 * <パーツのタッチイベントはpartsLayoutにしかつけられないので、その回り(LinearLayout)にタッチイベントをつける><br>
	 * 3ページ分のレイアウトを保持して、次ページ・現ページ・前ページをViewFlippでページめくりします<br>
	 */
	private void createPage(){

		// レイアウト取得
		viewFlipper = (SubViewFlipper) findViewById(R.id.pageActivity_flipper);
		// Default slide animations. Each fling later replaces them with direction-specific push
		// animations.
		viewFlipper.setInAnimation(AnimationUtils.makeInAnimation(this, false));
		viewFlipper.setOutAnimation(AnimationUtils.makeOutAnimation(this, false));

		// The shown child's parts container is taken first. Its touch listener forwards touches to
		// the same gesture detector, so flings over the parts area turn pages.
		linearLayout = (LinearLayout)viewFlipper.getCurrentView().findViewById(R.id.PageActivity_page_linearLayout);
		linearLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				return true;
			}
		});

		// wholeLayout must point at the target slot's background layout before getPageData runs,
		// because getPageData paints the background into it.
		wholeLayout = (LinearLayout)viewFlipper.getCurrentView().findViewById(R.id.PageActivity_page_whole);

		// Loads the page for pageId, narrowed to int for the lookup. With the flag set to true, it
		// also sets currentPage from the record, and setArrow and inputPageData depend on that
		// number.
		getPageData(true ,(int)pageId);
		setArrow();

		// The shown page is built first, because the neighbour calls below overwrite templateInfo
		// and pageDataInfoList with their own pages.
		inputPageData(linearLayout, currentPage);

		// Neighbours are built only when they exist: on page 1 no previous slot is filled, and on
		// the last page no next slot is filled.
		if(currentPage < pageSum){
			createNextPage();
		}

		if(currentPage > 1){
			createPreviousPage();
		}
	}

	/**
	 * ViewFlipperに次ページビューを貼り付けるメソッド<br>
	 */
	private void createNextPage(){
		// 次ページ
		int nextDisplayedChild = viewFlipper.getDisplayedChild() + 1;
		// The slot index wraps around: with three children and child 2 shown, the next slot is 0.
		final int maxChildCount = viewFlipper.getChildCount();
		if (nextDisplayedChild >= maxChildCount) {
			nextDisplayedChild = 0;
		}

		nextLayout = (LinearLayout)viewFlipper.getChildAt(nextDisplayedChild).findViewById(R.id.PageActivity_page_linearLayout);

		// Page id for number currentPage+1, taken from the database and passed to getPageData,
		// which overwrites the shared templateInfo and pageDataInfoList.
		final int next = DBManager.getPageId(bookId,getApplicationContext(), currentPage + 1);

		// wholeLayout is repointed at the target slot so the background is painted there.
		wholeLayout = (LinearLayout)viewFlipper.getChildAt(nextDisplayedChild).findViewById(R.id.PageActivity_page_whole);

		getPageData(false, next);

		// The parts of page currentPage+1 are built from the data just loaded, and the page number
		// is the key for that page's movie and sound entries.
		inputPageData(nextLayout, currentPage + 1);

		// パーツのタッチイベントはpartsLayoutにしかつけられないので、その回り(LinearLayout)にタッチイベントをつける
		nextLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				return true;
			}
		});

	}

	/**
	 * ViewFlipperに前ページビューを貼り付けるメソッド<br>
	 */
	private void createPreviousPage(){

		// The index wraps the other way, to 2 when child 0 is shown, so this code expects exactly
		// three children. For example, with child 1 shown the previous slot is 0.
		int previousDisplayedChild = viewFlipper.getDisplayedChild() - 1;
		if (previousDisplayedChild < 0) {
			previousDisplayedChild = 2;
		}

		previoiusLayout = (LinearLayout)viewFlipper.getChildAt(previousDisplayedChild).findViewById(R.id.PageActivity_page_linearLayout);

		// Loads page currentPage-1, so callers must not call this method on page 1.
		final int previous = DBManager.getPageId(bookId,getApplicationContext(), currentPage - 1);

		wholeLayout = (LinearLayout)viewFlipper.getChildAt(previousDisplayedChild).findViewById(R.id.PageActivity_page_whole);

		getPageData(false, previous);

		inputPageData(previoiusLayout, currentPage - 1);

		// Uses the same gesture forwarding as the other slots, so flings over the parts area still
		// turn pages.
		previoiusLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				return true;
			}
		});

	}

	/**
	 * 前・次・現ページのデータを棚に移す<br>
	 *
	 * @param isCurrentPage
	 *            現在のページフラグ
	 * @param Id
	 *            検索のページId
	 */
	private void  getPageData(boolean isCurrentPage,int Id){

		// PageIdに結びつくCreatePageInfoを取得
		CreatePageInfo createInfo = DBManager.selectCreatePageInfo(getApplicationContext(),bookId,Id);

		// The page record gives both the page number and the template id used for the template
		// query below. Only the shown page's load changes currentPage; neighbour loads leave it
		// alone.
		if(isCurrentPage == true){
			// PageId から ページナンバーを取得
			currentPage = createInfo.getPageNo();
		}
		// TempInfoを取得
		templateInfo =  DBManager.selectTemplateInfo(getApplicationContext(),bookId,String.valueOf(createInfo.getTemplateId()));

		// DataInfoを取得,ID群を棚に移す
		pageDataInfoList = DBManager.selectPageDataInfoList(getApplicationContext(),bookId, Id);

		//　背景設定
		PartsAttributeConst.setBackGroundTex(wholeLayout, templateInfo.getBackground(), false);

	}

	/**
	 * ページメイン関数<br>
	 * 指定されたレイアウトにパーツを貼り付けるメソッド<br>
	 *
	 * @param linearLayout
	 *            パーツを貼り付けるレイアウト
	 * @param pageNumber
	 *            貼り付けるページの番号
	 */
	private void inputPageData(LinearLayout linearLayout,int pageNumber) {

		// Callers pass currentPage or one of its neighbours. A reused flipper slot still holds the
		// parts of an older page, and clearing it keeps parts from piling up.
		linearLayout.removeAllViews();
		// The page's movie entry named a view just removed; the rebuilt page registers its own.
		videoMap.remove(pageNumber);

		// Sound parts of this page are gathered here and stored in soundMap after the loop.
		List<VideoItem> soundList = new ArrayList<VideoItem>();

		// One parts layout is inflated and appended per template entry, in template order, and
		// getIdSize gives the number of entries.
		for (int i = 0; i < templateInfo.getIdSize(); i++) {
			LogManager.d("","PartsID=" + templateInfo.getPartsId(i));
			LogManager.d("","PartsType=" + templateInfo.getPartsType(i));
			LogManager.d("","SPartsID 1 =" + templateInfo.getSpartsId_1(i));
			LogManager.d("","SPartsID 2 =" + templateInfo.getSpartsId_2(i));

			// テンプレート -> パーツにある　S Parts 1 を取得
			String spartsId_1 = templateInfo.getSpartsId_1(i);
			// The first sub-part's template settings are fetched for every entry, and the logging
			// below reads them directly.
			TempPartsInfo tempPartsInfo_1 = DBManager.selectTempPartsInfo(getApplicationContext(),bookId, spartsId_1);

			LogManager.d("", "##▼▼▼ S Parts 1 ▼▼▼##");
			LogManager.d("", "spartsType=" + tempPartsInfo_1.getType());
			LogManager.d("", "spartsSize=" + tempPartsInfo_1.getSize());
			LogManager.d("", "spartsColor=" + tempPartsInfo_1.getColor());
			LogManager.d("", "spartsBackColor=" + tempPartsInfo_1.getBackcolor());
			LogManager.d("", "spartsValue=" + tempPartsInfo_1.getValue());

			LogManager.d("", "##▲▲▲ S Parts 1 ▲▲▲##");

			// テンプレート -> パーツにある　S Parts 2 を取得(ない時もあるから注意)
			String sparts_2 = templateInfo.getSpartsId_2(i);
			TempPartsInfo tempPartsInfo_2 = null;

			LogManager.d("", "##▼▼▼ S Parts 2 ▼▼▼##");
			// Only entries with a second sub-part id fetch its settings. Otherwise tempPartsInfo_2
			// stays null, and the single-part cases below never read it.
			if (sparts_2 != null) {
				tempPartsInfo_2 = DBManager.selectTempPartsInfo(getApplicationContext(),bookId, sparts_2);

				LogManager.d("", "spartsType=" + tempPartsInfo_2.getType());
				LogManager.d("", "spartsSize=" + tempPartsInfo_2.getSize());
				LogManager.d("", "spartsColor=" + tempPartsInfo_2.getColor());
				LogManager.d("", "spartsBackColor=" + tempPartsInfo_2.getBackcolor());
				LogManager.d("", "spartsValue=" + tempPartsInfo_2.getValue());

			}
			LogManager.d("", "##▲▲▲ S Parts 2 ▲▲▲##");

			// Receives the inflated layout of whichever case matches the part type.
			LinearLayout partsLayout = null;

			int PartsType = 0;
			// The part type is stored as a string, and a non-numeric value makes parseInt throw
			// NumberFormatException.
			PartsType = Integer.parseInt(templateInfo.getPartsType(i));

			LogManager.d(this.getClass().toString() , ">>> partsType="+PartsType+"  Start");

			// sparts_2 については「データなし」の場合があるので、注意
			switch (PartsType) {

			// Image parts use one ImageView, filled from the first sub-part's data and size
			// setting.
			case PartsConst.IMAGE_CENTER:
				partsLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.parts_image_001, null);
				ImageView image_center_view_1 = (ImageView)partsLayout.findViewById(R.id.id_image_001);
				setImageProp(getPageDataInfo(spartsId_1),bookId,spartsId_1,image_center_view_1,tempPartsInfo_1);
				break;
			case PartsConst.IMAGE_LEFT:
				partsLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.parts_image_002, null);
				ImageView image_left_view_1 = (ImageView)partsLayout.findViewById(R.id.id_image_002);
				setImageProp(getPageDataInfo(spartsId_1),bookId,spartsId_1,image_left_view_1,tempPartsInfo_1);
				break;
			case PartsConst.IMAGE_RIGHT:
				partsLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.parts_image_003, null);
				ImageView image_right_view_1 = (ImageView)partsLayout.findViewById(R.id.id_image_003);
				setImageProp(getPageDataInfo(spartsId_1),bookId,spartsId_1,image_right_view_1,tempPartsInfo_1);
				break;
			// Two-part layouts pair sub-part 1 and sub-part 2 with the views in layout order. Here
			// the image comes first and the text second, while IMAGE_RIGHT_TEXT puts the text
			// first.
			case PartsConst.IMAGE_LEFT_TEXT:
				partsLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.parts_image_004, null);
				ImageView image_LT_view_1 = (ImageView)partsLayout.findViewById(R.id.id_image_004_image);
				setImageProp(getPageDataInfo(spartsId_1),bookId,spartsId_1,image_LT_view_1,tempPartsInfo_1);
				TextView image_LT_view_2 = (TextView)partsLayout.findViewById(R.id.id_image_004_text);
				setTextProp(getPageDataInfo(sparts_2),bookId,sparts_2,image_LT_view_2,tempPartsInfo_2);
				break;
			case PartsConst.IMAGE_RIGHT_TEXT:
				partsLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.parts_image_006, null);
				TextView image_rightT_view_1 = (TextView)partsLayout.findViewById(R.id.id_image_006_text);
				setTextProp(getPageDataInfo(spartsId_1),bookId,spartsId_1,image_rightT_view_1,tempPartsInfo_1);
				ImageView image_rightT_view_2 = (ImageView)partsLayout.findViewById(R.id.id_image_006_image);
				setImageProp(getPageDataInfo(sparts_2),bookId,sparts_2,image_rightT_view_2,tempPartsInfo_2);
				break;
			// Text parts use only the first sub-part.
			case PartsConst.TEXT_FILL:
				partsLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.parts_text_001, null);
				TextView text_fill_view_1 = (TextView)partsLayout.findViewById(R.id.id_text_001);
				setTextProp(getPageDataInfo(spartsId_1),bookId,spartsId_1,text_fill_view_1,tempPartsInfo_1);
				break;
			case PartsConst.TEXT_CENTER:
				partsLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.parts_text_002, null);
				TextView text_center_view_1 = (TextView)partsLayout.findViewById(R.id.id_text_002);
				setTextProp(getPageDataInfo(spartsId_1),bookId,spartsId_1,text_center_view_1,tempPartsInfo_1);
				break;
			case PartsConst.TEXT_LEFT:
				partsLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.parts_text_003, null);
				TextView text_left_view_1 = (TextView)partsLayout.findViewById(R.id.id_text_003);
				setTextProp(getPageDataInfo(spartsId_1),bookId,spartsId_1,text_left_view_1,tempPartsInfo_1);
				break;
			case PartsConst.TEXT_RIGHT:
				partsLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.parts_text_004, null);
				TextView text_right_view_1 = (TextView)partsLayout.findViewById(R.id.id_text_004);
				setTextProp(getPageDataInfo(spartsId_1),bookId,spartsId_1,text_right_view_1,tempPartsInfo_1);
				break;
			case PartsConst.TEXT_DOUBLE:
				partsLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.parts_text_005, null);
				TextView text_double_view_1 = (TextView)partsLayout.findViewById(R.id.id_text_005_1);
				setTextProp(getPageDataInfo(spartsId_1),bookId,spartsId_1,text_double_view_1,tempPartsInfo_1);
				TextView text_double_view_2 = (TextView)partsLayout.findViewById(R.id.id_text_005_2);
				setTextProp(getPageDataInfo(sparts_2),bookId,sparts_2,text_double_view_2,tempPartsInfo_2);
				break;
			// Title parts also pass the part type to the shared title setter.
			case PartsConst.TITLE_A:
				partsLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.parts_title_001, null);
				TextView title_a_view_1 = (TextView)partsLayout.findViewById(R.id.id_title_001);
				setTitleProp(getPageDataInfo(spartsId_1),bookId,spartsId_1,title_a_view_1,tempPartsInfo_1,PartsType);
				break;
			case PartsConst.TITLE_B:
				partsLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.parts_title_002, null);
				TextView title_b_view_1 = (TextView)partsLayout.findViewById(R.id.id_title_002);
				setTitleProp(getPageDataInfo(spartsId_1),bookId,spartsId_1,title_b_view_1,tempPartsInfo_1,PartsType);
				break;
			case PartsConst.TITLE_C:
				partsLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.parts_title_003, null);
				TextView title_c_view_1 = (TextView)partsLayout.findViewById(R.id.id_title_003);
				setTitleProp(getPageDataInfo(spartsId_1),bookId,spartsId_1,title_c_view_1,tempPartsInfo_1,PartsType);
				break;
			case PartsConst.RATING:
				partsLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.parts_rating_001, null);
				// Rating bars are created in code with the indicator style, which shows a value
				// without taking input, and are placed in the layout's base container.
				RatingBar rating_view_1 = new RatingBar(PageActivity.this,null,android.R.attr.ratingBarStyleIndicator);
				LinearLayout rbLayout = (LinearLayout) partsLayout.findViewById(R.id.id_rating_001_base);
				rbLayout.addView(rating_view_1);
				setRatingProp(getPageDataInfo(spartsId_1),bookId,spartsId_1,rating_view_1,tempPartsInfo_1);
				break;
			// Sub-part 1 gives the rating's title and sub-part 2 gives the rating value.
			case PartsConst.RATING_TITLE_A:
				partsLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.parts_rating_002, null);

				TextView rating_a_view_1 = (TextView)partsLayout.findViewById(R.id.id_rating_title_002);
				setRatingTitleProp(getPageDataInfo(spartsId_1),bookId,spartsId_1,rating_a_view_1,tempPartsInfo_1);

				RatingBar rating_a_view_2 = new RatingBar(PageActivity.this,null,android.R.attr.ratingBarStyleIndicator);
				LinearLayout rbLayout_a = (LinearLayout) partsLayout.findViewById(R.id.id_rating_002_base);
				rbLayout_a.addView(rating_a_view_2);
				setRatingProp(getPageDataInfo(sparts_2),bookId,sparts_2,rating_a_view_2,tempPartsInfo_2);
				break;
			case PartsConst.RATING_TITLE_B:
				partsLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.parts_rating_003, null);
				TextView rating_b_view_1 = (TextView)partsLayout.findViewById(R.id.id_rating_title_003);
				setRatingTitleProp(getPageDataInfo(spartsId_1),bookId,spartsId_1,rating_b_view_1,tempPartsInfo_1);

				RatingBar rating_b_view_2 = new RatingBar(PageActivity.this,null,android.R.attr.ratingBarStyleIndicator);
				LinearLayout rbLayout_b = (LinearLayout) partsLayout.findViewById(R.id.id_rating_003_base);
				rbLayout_b.addView(rating_b_view_2);
				setRatingProp(getPageDataInfo(sparts_2),bookId,sparts_2,rating_b_view_2,tempPartsInfo_2);
				break;
			case PartsConst.ICON:
				partsLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.parts_icon, null);
				LinearLayout icon_view_1 = (LinearLayout)partsLayout.findViewById(R.id.id_icon_base);
				setIconProp(getPageDataInfo(spartsId_1),bookId,spartsId_1,icon_view_1,tempPartsInfo_1);
				break;
			case PartsConst.FEATURE:
				partsLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.parts_feature_001, null);
				// Two spinners are created for each list part. setListProp fills them before they
				// are added to their containers.
				Spinner feature_view_1 = new Spinner(this);
				Spinner feature_view_input = new Spinner(this);
				LinearLayout bgcView = (LinearLayout)partsLayout.findViewById(R.id.id_feature_001_background);
				setListProp(getPageDataInfo(spartsId_1),bookId,spartsId_1,feature_view_1,feature_view_input,bgcView,tempPartsInfo_1);

				LinearLayout inSpLayout = (LinearLayout)partsLayout.findViewById(R.id.id_feature_001_input_base);
				inSpLayout.addView(feature_view_input);
				LinearLayout spLayout = (LinearLayout)partsLayout.findViewById(R.id.id_feature_001_base);
				spLayout.addView(feature_view_1);
				break;
			case PartsConst.FEATURE_A:
				partsLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.parts_feature_004, null);
				TextView featureA_view_1 = (TextView)partsLayout.findViewById(R.id.id_feature_004);

				PageDataInfo featureAInfo1 = getPageDataInfo(spartsId_1);
				// The list title takes its data from sub-part 1 and its settings from sub-part 2.
				setListTitleProp(featureAInfo1,bookId,spartsId_1,featureA_view_1,tempPartsInfo_2);

				Spinner featureA_view_2 = new Spinner(this);
				Spinner featureA_view_input = new Spinner(this);
				LinearLayout featureA_bgcView = (LinearLayout)partsLayout.findViewById(R.id.id_feature_004_background);
				PageDataInfo featureAInfo2 = getPageDataInfo(sparts_2);
				setListProp(featureAInfo2,bookId,sparts_2,featureA_view_2,featureA_view_input,featureA_bgcView,tempPartsInfo_2);

				LinearLayout featureA_inSpLayout = (LinearLayout)partsLayout.findViewById(R.id.id_feature_004_2_input_base);
				featureA_inSpLayout.addView(featureA_view_input);
				LinearLayout featureA_spLayout = (LinearLayout)partsLayout.findViewById(R.id.id_feature_004_2_base);
				featureA_spLayout.addView(featureA_view_2);
				break;
			case PartsConst.FEATURE_B:
				partsLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.parts_feature_007, null);
				TextView featureB_view_1 = (TextView)partsLayout.findViewById(R.id.id_feature_007);

				PageDataInfo featureBInfo1 = getPageDataInfo(spartsId_1);
				setListTitleProp(featureBInfo1,bookId,spartsId_1,featureB_view_1,tempPartsInfo_2);

				Spinner featureB_view_2 = new Spinner(this);
				Spinner featureB_view_input = new Spinner(this);
				LinearLayout featureB_bgcView = (LinearLayout)partsLayout.findViewById(R.id.id_feature_007_background);
				PageDataInfo featureBInfo2 = getPageDataInfo(sparts_2);
				setListProp(featureBInfo2,bookId,sparts_2,featureB_view_2,featureB_view_input,featureB_bgcView,tempPartsInfo_2);

				LinearLayout featureB_inSpLayout = (LinearLayout)partsLayout.findViewById(R.id.id_feature_007_2_input_base);
				featureB_inSpLayout.addView(featureB_view_input);
				LinearLayout featureB_spLayout = (LinearLayout)partsLayout.findViewById(R.id.id_feature_007_2_base);
				featureB_spLayout.addView(featureB_view_2);
				break;
			// Only gallery parts are told whether they fill the row. True here gives a minimum
			// width of 0.8 of the screen, and false in the text-paired layouts gives 0.5.
			case PartsConst.GALLERY_CENTER:
				partsLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.parts_gallery_001, null);
				Gallery gallery_center_view_1 = (Gallery)partsLayout.findViewById(R.id.id_gallery_001);
				setGalleryProp(getPageDataInfo(spartsId_1),bookId,spartsId_1,gallery_center_view_1,tempPartsInfo_1,true);
				break;
			case PartsConst.GALLERY_LEFT:
				partsLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.parts_gallery_002, null);
				Gallery gallery_L_view_1 = (Gallery)partsLayout.findViewById(R.id.id_gallery_002);
				setGalleryProp(getPageDataInfo(spartsId_1),bookId,spartsId_1,gallery_L_view_1,tempPartsInfo_1,true);
				break;
			case PartsConst.GALLERY_RIGHT:
				partsLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.parts_gallery_003, null);
				Gallery gallery_R_view_1 = (Gallery)partsLayout.findViewById(R.id.id_gallery_003);
				setGalleryProp(getPageDataInfo(spartsId_1),bookId,spartsId_1,gallery_R_view_1,tempPartsInfo_1,true);
				break;
			case PartsConst.GALLERY_LEFT_TEXT:
				partsLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.parts_gallery_004, null);
				Gallery gallery_LT_view_1 = (Gallery)partsLayout.findViewById(R.id.id_gallery_004);
				setGalleryProp(getPageDataInfo(spartsId_1),bookId,spartsId_1,gallery_LT_view_1,tempPartsInfo_1,false);
				TextView gallery_LT_view_2 = (TextView)partsLayout.findViewById(R.id.id_gallery_004_2);
				setTextProp(getPageDataInfo(sparts_2),bookId,sparts_2,gallery_LT_view_2,tempPartsInfo_2);
				break;
			case PartsConst.GALLERY_RIGHT_TEXT:
				partsLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.parts_gallery_006, null);
				TextView gallery_RT_view_1 = (TextView)partsLayout.findViewById(R.id.id_gallery_006_2);
				setTextProp(getPageDataInfo(spartsId_1),bookId,spartsId_1,gallery_RT_view_1,tempPartsInfo_1);
				Gallery gallery_RT_view_2 = (Gallery)partsLayout.findViewById(R.id.id_gallery_006);
				setGalleryProp(getPageDataInfo(sparts_2),bookId,sparts_2,gallery_RT_view_2,tempPartsInfo_2,false);
				break;
			// Movie parts: the view is configured first, and the touch handler and videoMap entry
			// are added only when the data names a movie file.
			case PartsConst.MOVIE_CENTER:
				partsLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.parts_movie_001, null);
				VideoView movie_C_view_1 = (VideoView)partsLayout.findViewById(R.id.id_movie_001);

				PageDataInfo pageDataInfo_a = getPageDataInfo(spartsId_1);
				setMovieProp(pageDataInfo_a,bookId,spartsId_1,movie_C_view_1,tempPartsInfo_1);

				// 画像が登録されている時だけ
				if(pageDataInfo_a.getImage() != null){

					// ItemTouch binds a media controller to this view and handles its taps.
					movie_C_view_1.setOnTouchListener(new ItemTouch(this,PartsConst.CATEGORY_MOVIE,movie_C_view_1));

					// 初めて追加されるビデオパーツの場合はMapに追加する
					if(videoMap.containsKey(pageNumber) == false){
						videoMap.put(pageNumber, new VideoItem(bookId, getPageDataInfo(spartsId_1).getImage(), movie_C_view_1,tempPartsInfo_1.getType()));
					}
				}

				break;
			case PartsConst.MOVIE_LEFT:
				partsLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.parts_movie_002, null);
				VideoView movie_L_view_1 = (VideoView)partsLayout.findViewById(R.id.id_movie_002);

				PageDataInfo pageDataInfo_b = getPageDataInfo(spartsId_1);
				setMovieProp(pageDataInfo_b,bookId,spartsId_1,movie_L_view_1,tempPartsInfo_1);

				// 画像が登録されている時だけ
				if(pageDataInfo_b.getImage() != null){

					movie_L_view_1.setOnTouchListener(new ItemTouch(this,PartsConst.CATEGORY_MOVIE,movie_L_view_1));

					// 初めて追加されるビデオパーツの場合はMapに追加する
					if(videoMap.containsKey(pageNumber) == false){
						videoMap.put(pageNumber, new VideoItem(bookId,getPageDataInfo(spartsId_1).getImage(), movie_L_view_1,tempPartsInfo_1.getType()));
					}
				}

				break;
			case PartsConst.MOVIE_RIGHT:
				partsLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.parts_movie_003, null);
				VideoView movie_R_view_1 = (VideoView)partsLayout.findViewById(R.id.id_movie_003);

				PageDataInfo pageDataInfo_c = getPageDataInfo(spartsId_1);
				setMovieProp(pageDataInfo_c,bookId,spartsId_1,movie_R_view_1,tempPartsInfo_1);

				// 画像が登録されている時だけ
				if(pageDataInfo_c.getImage() != null){

					movie_R_view_1.setOnTouchListener(new ItemTouch(this,PartsConst.CATEGORY_MOVIE,movie_R_view_1));

					// 初めて追加されるビデオパーツの場合はMapに追加する
					if(videoMap.containsKey(pageNumber) == false){
						videoMap.put(pageNumber, new VideoItem(bookId,getPageDataInfo(spartsId_1).getImage(), movie_R_view_1,tempPartsInfo_1.getType()));
					}
				}

				break;
			case PartsConst.MOVIE_LEFT_TEXT:
				partsLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.parts_movie_004, null);
				VideoView movie_LT_view_1 = (VideoView)partsLayout.findViewById(R.id.id_movie_004_image);
				PageDataInfo pageDataInfo_d = getPageDataInfo(spartsId_1);
				setMovieProp(pageDataInfo_d,bookId,spartsId_1,movie_LT_view_1,tempPartsInfo_1);

				// 画像が登録されている時だけ
				if(pageDataInfo_d.getImage() != null){

					movie_LT_view_1.setOnTouchListener(new ItemTouch(this,PartsConst.CATEGORY_MOVIE,movie_LT_view_1));

					// 初めて追加されるビデオパーツの場合はMapに追加する
					if(videoMap.containsKey(pageNumber) == false){
						videoMap.put(pageNumber, new VideoItem(bookId,getPageDataInfo(spartsId_1).getImage(), movie_LT_view_1,tempPartsInfo_1.getType()));
					}
				}

				TextView movie_LT_view_2 = (TextView)partsLayout.findViewById(R.id.id_movie_004_text);
				setTextProp(getPageDataInfo(sparts_2),bookId,sparts_2,movie_LT_view_2,tempPartsInfo_2);
				break;
			case PartsConst.MOVIE_RIGHT_TEXT:
				partsLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.parts_movie_005, null);
				TextView movie_rightT_view_1 = (TextView)partsLayout.findViewById(R.id.id_movie_005_text);
				setTextProp(getPageDataInfo(spartsId_1),bookId,spartsId_1,movie_rightT_view_1,tempPartsInfo_1);
				VideoView movie_rightT_view_2 = (VideoView)partsLayout.findViewById(R.id.id_movie_005_image);

				PageDataInfo pageDataInfo_e = getPageDataInfo(sparts_2);
				setMovieProp(pageDataInfo_e,bookId,sparts_2,movie_rightT_view_2,tempPartsInfo_2);

				// 画像が登録されている時だけ
				if(pageDataInfo_e.getImage() != null){

					// In this layout the movie is the second sub-part, so its data, file and type
					// come from sparts_2.
					movie_rightT_view_2.setOnTouchListener(new ItemTouch(this,PartsConst.CATEGORY_MOVIE, movie_rightT_view_2));

					// 初めて追加されるビデオパーツの場合はMapに追加する
					if(videoMap.containsKey(pageNumber) == false){
						videoMap.put(pageNumber, new VideoItem(bookId,getPageDataInfo(sparts_2).getImage(), movie_rightT_view_2,tempPartsInfo_2.getType()));
					}
				}

				break;
			// Sound parts play through a VideoView. The touch handler is added only when there is
			// a sound file, but every sound part goes into soundList, including those without a
			// file.
			case PartsConst.SOUND_CENTER:
				partsLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.parts_sound_001, null);
				VideoView sound_center_view1 = (VideoView)partsLayout.findViewById(R.id.id_sound_001);

				PageDataInfo sound_info_a = getPageDataInfo(spartsId_1);
				setSoundProp(sound_info_a,bookId,spartsId_1,sound_center_view1,tempPartsInfo_1);

				// サウンドファイルが登録されている時だけ
				if(sound_info_a.getSoundFile() != null){
					sound_center_view1.setOnTouchListener(new ItemTouch(this,PartsConst.CATEGORY_SOUND, sound_center_view1));
				}

				// soundStop later pauses these views when this page is left.
				soundList.add(new VideoItem(bookId, getPageDataInfo(spartsId_1).getSoundFile(), sound_center_view1,tempPartsInfo_1.getType()));

				break;
			case PartsConst.SOUND_LEFT:
				partsLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.parts_sound_002, null);
				VideoView sound_left_view1 = (VideoView)partsLayout.findViewById(R.id.id_sound_002);

				PageDataInfo sound_info_b = getPageDataInfo(spartsId_1);
				setSoundProp(sound_info_b,bookId,spartsId_1,sound_left_view1,tempPartsInfo_1);

				// サウンドファイルが登録されている時だけ
				if(sound_info_b.getSoundFile() != null){
					sound_left_view1.setOnTouchListener(new ItemTouch(this,PartsConst.CATEGORY_SOUND, sound_left_view1));
				}

				soundList.add(new VideoItem(bookId, getPageDataInfo(spartsId_1).getSoundFile(), sound_left_view1,tempPartsInfo_1.getType()));

				break;
			case PartsConst.SOUND_RIGHT:
				partsLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.parts_sound_003, null);
				VideoView sound_right_view1 = (VideoView)partsLayout.findViewById(R.id.id_sound_003);

				PageDataInfo sound_info_c = getPageDataInfo(spartsId_1);
				setSoundProp(sound_info_c,bookId,spartsId_1,sound_right_view1,tempPartsInfo_1);

				// サウンドファイルが登録されている時だけ
				if(sound_info_c.getSoundFile() != null){
					sound_right_view1.setOnTouchListener(new ItemTouch(this,PartsConst.CATEGORY_SOUND, sound_right_view1));
				}

				soundList.add(new VideoItem(bookId, getPageDataInfo(spartsId_1).getSoundFile(), sound_right_view1,tempPartsInfo_1.getType()));

				break;
			case PartsConst.SOUND_LEFT_TEXT:
				partsLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.parts_sound_004, null);
				VideoView sound_leftT_view1 = (VideoView)partsLayout.findViewById(R.id.id_sound_004_video);

				PageDataInfo sound_info_d = getPageDataInfo(spartsId_1);
				setSoundProp(sound_info_d,bookId,spartsId_1,sound_leftT_view1,tempPartsInfo_1);

				// サウンドファイルが登録されている時だけ
				if(sound_info_d.getSoundFile() != null){
					sound_leftT_view1.setOnTouchListener(new ItemTouch(this,PartsConst.CATEGORY_SOUND, sound_leftT_view1));
				}

				soundList.add(new VideoItem(bookId, getPageDataInfo(spartsId_1).getSoundFile(), sound_leftT_view1,tempPartsInfo_1.getType()));

				TextView sound_leftT_view2 = (TextView)partsLayout.findViewById(R.id.id_sound_004_text);
				setTextProp(getPageDataInfo(sparts_2),bookId,sparts_2,sound_leftT_view2,tempPartsInfo_2);
				break;
			case PartsConst.SOUND_RIGHT_TEXT:
				partsLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.parts_sound_005, null);
				TextView sound_rightT_view_1 = (TextView)partsLayout.findViewById(R.id.id_sound_005_text);
				setTextProp(getPageDataInfo(spartsId_1),bookId,spartsId_1,sound_rightT_view_1,tempPartsInfo_1);
				VideoView sound_rightT_view_2 = (VideoView)partsLayout.findViewById(R.id.id_sound_005_video);

				PageDataInfo sound_info_e = getPageDataInfo(sparts_2);
				setSoundProp(sound_info_e,bookId,sparts_2,sound_rightT_view_2,tempPartsInfo_2);

				// サウンドファイルが登録されている時だけ
				if(sound_info_e.getSoundFile() != null){
					sound_rightT_view_2.setOnTouchListener(new ItemTouch(this,PartsConst.CATEGORY_SOUND, sound_rightT_view_2));
				}

				soundList.add(new VideoItem(bookId, getPageDataInfo(sparts_2).getSoundFile(), sound_rightT_view_2,tempPartsInfo_2.getType()));

				break;
			}

			LogManager.d(this.getClass().toString(), "<<< partsType=" + PartsType + "  End");
			// Each part layout is appended below the ones added before it.
			linearLayout.addView(partsLayout);

		}

		// A page with no sound parts adds no soundMap entry. Otherwise the new list replaces any
		// earlier list stored for this page number.
		if(soundList.size() > 0){
			soundMap.put(pageNumber, soundList);
		}
		LogManager.i("LOGLOG", "<<<<<createPage");
	}

	/**
	 * PageDataInfoを棚に移す<br>
	 *
	 * @param spartsId
	 *            検索のSpartsId
	 */
	private PageDataInfo getPageDataInfo(String spartsId) {

		PageDataInfo info = null;

		// Linear search by sub-part id, where the first match wins.
		for (int i = 0; i < pageDataInfoList.size(); i++) {
			if (pageDataInfoList.get(i).getSpartsId().equals(spartsId)) {
				info = pageDataInfoList.get(i);
				return info;
			}
		}
		// With no stored data, a placeholder built with only the sub-part id and all other fields
		// null is appended to the list and returned. Callers therefore never get null back, and
		// repeated lookups of the same id can find this object.
		info = new PageDataInfo(null, spartsId, null, null, null, null, null, null, null);
		pageDataInfoList.add(info);
		return info;
	}

	@Override
	public void onDetachedFromWindow(){
		// An IllegalArgumentException from the superclass during detach is logged and does not
		// propagate.
		try{
			super.onDetachedFromWindow();
		}catch(IllegalArgumentException e){
			LogManager.e(this.getClass().toString(), "onDetachedFromWindow IllegalArgumentException");
		}
	}

	@Override
	protected void setImageProp(PageDataInfo info,int bookId,String spartsId,ImageView view,TempPartsInfo tempInfo){

		// Without an image, the view is left untouched.
		if (info.getImage() != null) {

			try {
				// The size setting is parsed from the template and passed with the image path and
				// the book id to the resize helper.
				Bitmap bmp = ImageUtil.resizeBitmap(this, ImageUtil.ImageKind.IMAGE, Integer.parseInt(tempInfo.getSize()), info.getImage(), String.valueOf(bookId));

				view.setImageBitmap(bmp);
				LogManager.d(this.getClass().toString(), "bmp=" + bmp);
				// A long press opens this image in the preview screen.
				view.setOnLongClickListener(new ItemLongClick(info.getImage()));
			} catch (NumberFormatException e) {
				e.printStackTrace();
				// On a bad size value or an unreadable image, a default bitmap of the template
				// size is shown instead.
				Bitmap bmp = ImageUtil.resizeDefaultBitmap(getApplicationContext(),ImageUtil.ImageKind.IMAGE, Integer.parseInt(tempInfo.getSize()));
				view.setImageBitmap(bmp);
			} catch (IOException e) {
				e.printStackTrace();
				Bitmap bmp = ImageUtil.resizeDefaultBitmap(getApplicationContext(),ImageUtil.ImageKind.IMAGE, Integer.parseInt(tempInfo.getSize()));
				view.setImageBitmap(bmp);
			}
		}
	}

	/**
	 * ムービーパーツのプロパティを設定します
	 * @param info  	データ情報
	 * @param bookId 	本ID
	 * @param spartsId 	SpartsID
	 * @param view 		ムービーを表示するビュー
	 * @param tempInfo パーツ情報
	 */
	@Override
	protected void setMovieProp(PageDataInfo info,int bookId,String spartsId,VideoView view,TempPartsInfo tempInfo){

		super.setMovieProp(info, bookId, spartsId, view, tempInfo);

		// A movie part with no file is removed from the layout with GONE, so it takes no space.
		if(info.getImage() == null){
			view.setVisibility(View.GONE);
		}

		// When playback is prepared, the shown page is scrolled back to the top, using the
		// flipper's current child at that moment.
		view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				scrollView = (ScrollView) viewFlipper.getCurrentView().findViewById(R.id.pageActivity_scrollView);
				scrollView.fullScroll(View.FOCUS_UP);
			}
		});

	}

	/**
	 * サウンドパーツのプロパティを設定します
	 * @param info  	データ情報
	 * @param bookId 	本ID
	 * @param spartsId 	SpartsID
	 * @param view 		ムービーを表示するビュー
	 * @param tempInfo パーツ情報
	 */
	@Override
	protected void setSoundProp(PageDataInfo info, int bookId,
			String spartsId, VideoView view, TempPartsInfo tempInfo) {

		super.setSoundProp(info, bookId, spartsId, view, tempInfo);

		// Without a sound file, the view is set to GONE and takes no space.
		if(info.getSoundFile() == null){
			view.setVisibility(View.GONE);
		}

	}

	@Override
	protected GalleryAdapter setGalleryProp(PageDataInfo info,int bookId,String spartsId,Gallery view,TempPartsInfo tempInfo,boolean isFullScreen){

		GalleryAdapter adapter = null;

		// Without images, no adapter is created and null is returned.
		if (info.getImage() != null) {

			int maxBmpHeight = 0;

			adapter = new GalleryAdapter(this,String.valueOf(bookId),info.getImage(),  Integer.parseInt(tempInfo.getSize()));

			view.setAdapter(adapter);
			// Kept so that finish can recycle the bitmaps of every gallery.
			galleryAdapterList.add(adapter);

			maxBmpHeight = adapter.getMaxBmpHeight();
			// A zero height from the adapter leaves the minimum height unchanged.
			if(maxBmpHeight > 0){
				view.setMinimumHeight(maxBmpHeight);
			}

			DisplayMetrics  metrics  = new DisplayMetrics ();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			// 単体か右か左か
			if(isFullScreen){
				// On a screen 720 pixels wide this gives a 576 pixel minimum width, and the
				// half-width branch gives 360.
				int pixelWidth = (int)(metrics.widthPixels * 0.8f);

				view.setMinimumWidth(pixelWidth);
			}else{
				int pixelWidth = (int)(metrics.widthPixels * 0.5f);

				view.setMinimumWidth(pixelWidth);
			}

			// A long press on an item previews that image. The whole semicolon-separated image
			// string is handed to the listener, which picks the entry by position.
			view.setOnItemLongClickListener(new GalleryItemLongClick(info.getImage()));

		}

		return adapter;
	}

	@Override
	protected void setTextProp(PageDataInfo info, int bookId,String spartsId, TextView view, TempPartsInfo tempInfo) {

		super.setTextProp(info, bookId, spartsId, view, tempInfo);

		// Runs after the base setter, so empty or null text is replaced with a single space over
		// whatever that setter wrote.
		if(TextUtils.isEmpty(info.getText()) == true){
			view.setText(" ");
		}

		// A flag value of "1" turns on link handling so links in the text respond to taps. equals
		// is called on the flag, so the flag must not be null.
		if(tempInfo.getHtmlFlag().equals("1")){
			view.setMovementMethod(LinkMovementMethod.getInstance());
		}

	}

	@Override
	protected void setTitleProp(PageDataInfo info, int bookId, String spartsId, TextView view, TempPartsInfo tempInfo,int partsType) {

		super.setTitleProp(info, bookId, spartsId, view, tempInfo, partsType);

		// Runs after the base setter; an empty or null title is replaced with a single space.
		if(TextUtils.isEmpty(info.getTitle()) == true){
			view.setText(" ");
		}

	}

	/**
	 * 画像のURIを元にプレビュー画面を表示させるメソッド
	 */
	public void goToWeb(String strUri){

		// Opens the preview activity with the book id and the image path, and any result comes
		// back under request code 1.
		Intent intent = new Intent(this,ImagePreview.class);
		intent.putExtra(ActivityConstant.EXTRA_SELECT_BOOK_ID,bookId);
		intent.putExtra(ActivityConstant.EXTRA_SELECT_IMAGE_URI,strUri);
		intent.setAction(Intent.ACTION_VIEW);
		startActivityForResult(intent, 1);
	}

	/**
	 * ムービー・サウンドパーツ内のファイル再生をコントロールするクラスです<br>
	 */
	class ItemTouch implements View.OnTouchListener, VideoListener {

		/**
		 * Holds PartsConst.CATEGORY_MOVIE or PartsConst.CATEGORY_SOUND and decides both tap
		 * handling and icon changes.
		 */
		private int category = -1;
		private VideoView videoView = null;
		private MyMediaController mMediaController = null;

		/**
		 * コンストラクタ
		 * @param context	コンテンツ
		 * @param category	データ種別
		 * @param view		VideoView
		 */
		public ItemTouch(Context context, int category, View view) {
			this.category = category;
			videoView = (VideoView)view;

			// Each part gets its own controller, bound both ways: it drives this view and reports
			// play and pause back through the VideoListener methods below.
			mMediaController = new MyMediaController(context);

			mMediaController.setMediaPlayer(videoView);
			mMediaController.setOnVideoListener(this);
			videoView.setMediaController(mMediaController);

			// サウンドカテゴリの場合、再生完了時にアイコンを戻して先頭に戻す
            if (category == PartsConst.CATEGORY_SOUND){

                // When a sound ends, its icon goes back to play and its position back to 0, the
                // same reset soundStop performs on a page turn.
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                    	pauseEvent();
                        videoView.seekTo(0);
                    }
                });
			}

		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {

			// Acts only on ACTION_UP, so one tap shows the controller once; other actions are
			// consumed with no effect.
			switch (category) {
			case PartsConst.CATEGORY_MOVIE:
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Recorded so videoVisible can pause this movie on the next page turn. The
					// thumbnail background is then cleared so the video frames can be seen.
					playingVideo = videoView;
					videoView.setBackgroundColor(Color.TRANSPARENT);
					mMediaController.show();
				}
				break;
			case PartsConst.CATEGORY_SOUND:
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mMediaController.show();
				}
				break;
			}
			// Returning true consumes the touch, so it is not forwarded to the page's gesture
			// handling.
			return true;
		}

		@Override
		public void pauseEvent() {
			// Sound parts show a play icon while paused and a pause icon while playing, and movies
			// keep their look.
			if(category == PartsConst.CATEGORY_SOUND){
				videoView.setBackgroundResource(R.drawable.sound_play);
			}
		}

		@Override
		public void startEvent() {
			if(category == PartsConst.CATEGORY_SOUND){
				videoView.setBackgroundResource(R.drawable.sound_play_pause);
			}
		}

	}

	/**
	 * Long-press handler for single images. It stores the image path and opens it through goToWeb.
	 */
	class ItemLongClick implements View.OnLongClickListener {

		private String fileName = null;

		public ItemLongClick(String uriStr) {
			fileName = uriStr;
		}

		@Override
		public boolean onLongClick(View arg0) {

			goToWeb(fileName);

			// Returns false, leaving the long click unconsumed.
			return false;
		}

	}

	/**
	 * ギャラリーパーツで複数画像使用時に、その個々の画像にロングタッチイベントを登録させるクラスです。<br>
	 */
	class GalleryItemLongClick implements AdapterView.OnItemLongClickListener {

		private String image = null;

		/**
		 * コンストラクタです
		 * @param imageList	URIリスト
		 */
		public GalleryItemLongClick(String imageList) {
			image = imageList;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {

			LogManager.d(this.getClass().toString(),"onItemLongClick position"+position);

			try{
				// The stored string holds image paths separated by ';', and the pressed position
				// picks one. For "a;b;c", position 1 opens "b", and a position past the end opens
				// nothing.
				String [] imageList = image.split(";");

				if(imageList.length > position){
					goToWeb(imageList[position]);
				}

			}catch(Exception e){
				// Any exception while picking or opening the image is logged and ignored.
				LogManager.e(this.getClass().toString(),"onItemLongClick Error !!");
			}

			return false;
		}

	}

	/**
	 * アクティビティの破棄
	 */
	@Override
	public void finish() {
		LogManager.d(this.getClass().toString(), "finish Strat");

		// Each gallery adapter created while building pages, including those of slots later
		// rebuilt, releases its bitmaps before the activity finishes.
		if(galleryAdapterList != null){
			int cnt = galleryAdapterList.size();
			for(int i=0; i<cnt; i++){
				galleryAdapterList.get(i).allBitmapRecycle();
			}
		}
		super.finish();
	}

	@Override
	protected void onPause() {

		// The ad view is stopped while the activity is in the background and restarted in
		// onResume.
		mad.stop();
		super.onPause();

	}

	@Override
	protected void onResume() {

		mad.start();
		super.onResume();

	}
}
