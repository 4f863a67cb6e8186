/*
 * Shows the stored books as covers on paged racks of nine, lets the user flick between racks, and
 * opens a detail dialog for a tapped cover. onCreate binds the first rack's nine slots, then
 * roadBook fills slots from the database list in order, inflating a further rack into the
 * ViewFlipper after every ninth book and rebinding the slot fields to it. currentViewNum and
 * rackNum are shared by the fling handler, setFooterStatus and onClick, which maps a tapped slot
 * back to a list index. Pressing OK in the dialog starts PageSelectActivity with the book id, and
 * the ad view is started and stopped with the activity's lifecycle.
 */
package jp.talridex.apl.pictbook.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;

import jp.talridex.apl.pictbook.R;
import jp.talridex.apl.pictbook.db.DBManager;
import jp.talridex.apl.pictbook.listadapter.BookListItem;
import jp.talridex.apl.pictbook.log.LogManager;
import jp.talridex.apl.pictbook.util.FolderManager;
import jp.talridex.apl.pictbook.util.ImageUtil;

import mediba.ad.sdk.android.openx.MasAdView;

/**
 * Acts as the click listener for every cover image and for the dialog's cancel button, so onClick
 * tells them apart by view id.
 */
public class SelectBrouseBookActivity extends SdCheckActivity implements OnClickListener{

	private MasAdView mad = null;
	/**
	 * Books in database order; the book at index i sits on rack i / 9 in slot i % 9 + 1, which
	 * onClick relies on when turning a tap back into a book.
	 */
	private List<BookListItem> bookList = null;
	/**
	 * The nine slot fields start out bound to the first rack of the main layout and are rebound by
	 * addRackView, so after roadBook they refer to the last rack inflated, not to the rack on
	 * screen.
	 */
	private RelativeLayout bookSet1 = null;
	private ImageView bookImage1 = null;
	private RelativeLayout bookSet2 = null;
	private ImageView bookImage2 = null;
	private RelativeLayout bookSet3 = null;
	private ImageView bookImage3 = null;
	private RelativeLayout bookSet4 = null;
	private ImageView bookImage4 = null;
	private RelativeLayout bookSet5 = null;
	private ImageView bookImage5 = null;
	private RelativeLayout bookSet6 = null;
	private ImageView bookImage6 = null;
	private RelativeLayout bookSet7 = null;
	private ImageView bookImage7 = null;
	private RelativeLayout bookSet8 = null;
	private ImageView bookImage8 = null;
	private RelativeLayout bookSet9 = null;
	private ImageView bookImage9 = null;
	private TextView pageNo = null;
	private ImageView leftArrow = null;
	private ImageView rightArrow = null;
	private ViewFlipper viewFlipper =null;
	/**
	 * Count of racks holding at least one book, incremented in roadBook each time a book lands in
	 * slot 1; with 20 books it ends at 3.
	 */
	private int rackNum = 0;
	/**
	 * Zero-based index of the rack shown, changed only in onFling in step with showNext and
	 * showPrevious, and read by setFooterStatus and onClick.
	 */
	private int currentViewNum = 0;
	private GestureDetector gestureDetector = null;
	private Dialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//タイトルバーを消す
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_brouse_book_flipper);
		//ViewFlipper(フリック)処理
		viewFlipper = (ViewFlipper)findViewById(R.id.selectBrouseBook_flipper);
		// With false passed to both, pages slide in from the right and out to the left whichever
		// way the user flicks.
		viewFlipper.setInAnimation(AnimationUtils.makeInAnimation(this,false));
		viewFlipper.setOutAnimation(AnimationUtils.makeOutAnimation(this, false));

		bookSet1 = (RelativeLayout)findViewById(R.id.selectBrouseBook_bookLayout1);
		bookImage1 = (ImageView)findViewById(R.id.selectBookActivity_book_1);
		bookSet2 = (RelativeLayout)findViewById(R.id.selectBrouseBook_bookLayout2);
		bookImage2 = (ImageView)findViewById(R.id.selectBookActivity_book_2);
		bookSet3 = (RelativeLayout)findViewById(R.id.selectBrouseBook_bookLayout3);
		bookImage3 = (ImageView)findViewById(R.id.selectBookActivity_book_3);
		bookSet4 = (RelativeLayout)findViewById(R.id.selectBrouseBook_bookLayout4);
		bookImage4 = (ImageView)findViewById(R.id.selectBookActivity_book_4);
		bookSet5 = (RelativeLayout)findViewById(R.id.selectBrouseBook_bookLayout5);
		bookImage5 = (ImageView)findViewById(R.id.selectBookActivity_book_5);
		bookSet6 = (RelativeLayout)findViewById(R.id.selectBrouseBook_bookLayout6);
		bookImage6 = (ImageView)findViewById(R.id.selectBookActivity_book_6);
		bookSet7 = (RelativeLayout)findViewById(R.id.selectBrouseBook_bookLayout7);
		bookImage7 = (ImageView)findViewById(R.id.selectBookActivity_book_7);
		bookSet8 = (RelativeLayout)findViewById(R.id.selectBrouseBook_bookLayout8);
		bookImage8 = (ImageView)findViewById(R.id.selectBookActivity_book_8);
		bookSet9 = (RelativeLayout)findViewById(R.id.selectBrouseBook_bookLayout9);
		bookImage9 = (ImageView)findViewById(R.id.selectBookActivity_book_9);
		pageNo = (TextView)findViewById(R.id.selectBrouserBook_pageNo);
		leftArrow = (ImageView)findViewById(R.id.selectBrouserBook_arrow_right);
		rightArrow = (ImageView)findViewById(R.id.selectBrouserBook_arrow_left);

		//ジェスチャーリスナー設定
		gestureDetector = new GestureDetector(getApplicationContext(), new OnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
					float velocityY) {
				// Only the horizontal distance between the down and up events counts: 10 pixels or
				// less is ignored, and vertical distance and velocity play no part.
				if(e1.getX()<(e2.getX()-10)){		//右へのフリック
					if(currentViewNum >=1){			//1ページ目より前へ行かない
						viewFlipper.showPrevious();
						currentViewNum = currentViewNum - 1;
						setFooterStatus();
					}
				}else if(e1.getX()>(e2.getX()+10)){	//左へのフリック
					// With 3 racks, moving on is allowed from index 0 and 1 but not from 2.
					if(currentViewNum+1<rackNum){		//最終ページの次へ行かない
						viewFlipper.showNext();
						currentViewNum = currentViewNum + 1;
						setFooterStatus();
					}
				}
				// Returning true reports the fling as handled even when the page did not change.
				return true;
			}
			@Override
			public void onLongPress(MotionEvent e) {
			}
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
					float distanceY) {
				return false;
			}
			@Override
			public void onShowPress(MotionEvent e) {
			}
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}

		});
		final LinearLayout layout = (LinearLayout)findViewById(R.id.selectBrouserBook_allView);
		// The root layout consumes every touch so the detector sees the full down, move and up
		// sequence it needs to recognise a fling; racks added later install the same listener on
		// their own layouts.
		layout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				return true;
			}
		});


		// Must run after the slot fields are bound, since it writes covers through them and
		// rebinds them as it adds racks.
		roadBook();
		mad = (MasAdView)findViewById(R.id.adview);
	    mad.setSid("YOUR_MEDIBA_SID");
	    mad.start();
	}

	/**
	 * DBから本棚情報を取得、表示を行う
	 * @param none
	 * @return void
	 */
	private void roadBook(){
		//画像情報取得
		bookList = DBManager.selectBooksInfo(getApplicationContext());

		// Zero-based slot on the rack being filled, cycling 0 to 8.
		int bookNum = 0;
		for(int i = 0; i<bookList.size();i++){
			switch(bookNum){
			// Slot 1 starts a new rack, so this is the only place the rack count grows.
			case 0:
				rackNum++;
				bookSet1.setVisibility(View.VISIBLE);
				setCoverImage(bookImage1,bookList.get(i).getCoverPath());
				bookImage1.setOnClickListener(this);
				break;
			case 1:
				bookSet2.setVisibility(View.VISIBLE);
				setCoverImage(bookImage2,bookList.get(i).getCoverPath());
				bookImage2.setOnClickListener(this);
				break;
			case 2:
				bookSet3.setVisibility(View.VISIBLE);
				setCoverImage(bookImage3,bookList.get(i).getCoverPath());
				bookImage3.setOnClickListener(this);
				break;
			case 3:
				bookSet4.setVisibility(View.VISIBLE);
				setCoverImage(bookImage4,bookList.get(i).getCoverPath());
				bookImage4.setOnClickListener(this);
				break;
			case 4:
				bookSet5.setVisibility(View.VISIBLE);
				setCoverImage(bookImage5,bookList.get(i).getCoverPath());
				bookImage5.setOnClickListener(this);
				break;
			case 5:
				bookSet6.setVisibility(View.VISIBLE);
				setCoverImage(bookImage6,bookList.get(i).getCoverPath());
				bookImage6.setOnClickListener(this);
				break;
			case 6:
				bookSet7.setVisibility(View.VISIBLE);
				setCoverImage(bookImage7,bookList.get(i).getCoverPath());
				bookImage7.setOnClickListener(this);
				break;
			case 7:
				bookSet8.setVisibility(View.VISIBLE);
				setCoverImage(bookImage8,bookList.get(i).getCoverPath());
				bookImage8.setOnClickListener(this);
				break;
			case 8:
				bookSet9.setVisibility(View.VISIBLE);
				setCoverImage(bookImage9,bookList.get(i).getCoverPath());
				bookImage9.setOnClickListener(this);
				break;
			}
			// After the ninth slot a new rack is inflated and the slot fields switch to it before
			// the next book is placed. Trace with 20 books: indexes 0, 9 and 18 start racks,
			// giving rackNum 3, and index 19 takes slot 2 of the third rack.
			if(bookNum == 8){
				bookNum = 0;
				addRackView();
			}else{
				bookNum++;
			}
		}
		// Shows the page number and arrows for the first rack once all racks are counted.
		setFooterStatus();
	}

	/**
	 * 段数の表示、矢印の表示非表示処理
	 * @param none
	 * @return none
	 */
	private void setFooterStatus(){
		// The int addition runs before the string concatenation because + is evaluated left to
		// right, so index 1 of 3 racks shows "2/3".
		pageNo.setText(currentViewNum+1+"/"+rackNum);
		// leftArrow is hidden on the first rack and rightArrow on the last; with a single rack
		// both are hidden.
		if(currentViewNum+1 == 1){
			leftArrow.setVisibility(View.INVISIBLE);
		}else{
			leftArrow.setVisibility(View.VISIBLE);
		}
		if(currentViewNum+1 == rackNum){
			rightArrow.setVisibility(View.INVISIBLE);
		}else{
			rightArrow.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * カバー画像を取得し画面表示を行う
	 * @param bookImage 本画像表示のView
	 * @param coverPath カバーのパス
	 * @return none
	 */
	private void setCoverImage(ImageView bookImage,String coverPath){
		//カバー画像取得
		Bitmap bmp = ImageUtil.getCoverBitmap(getApplicationContext(),coverPath);
		// The same helper fills both the rack slots and the cover in the detail dialog.
		bookImage.setImageBitmap(bmp);
	}

	/**
	 * 本棚Viewを新規作成、ViewFlipperに追加する
	 * @param none
	 * @return none
	 */
	private void addRackView(){
		//本棚Viewを生成
		View v = getLayoutInflater().inflate(R.layout.activity_select_brouse_book, null);
		// roadBook sets VISIBLE only on the slots it fills, so the other slots of this rack keep
		// the layout's own visibility.
		final LinearLayout layout = (LinearLayout)v.findViewById(R.id.selectBrouseBook_layout);
		bookSet1 = (RelativeLayout)v.findViewById(R.id.selectBrouseBook_bookLayout1);
		bookImage1 = (ImageView)v.findViewById(R.id.selectBookActivity_book_1);
		bookSet2 = (RelativeLayout)v.findViewById(R.id.selectBrouseBook_bookLayout2);
		bookImage2 = (ImageView)v.findViewById(R.id.selectBookActivity_book_2);
		bookSet3 = (RelativeLayout)v.findViewById(R.id.selectBrouseBook_bookLayout3);
		bookImage3 = (ImageView)v.findViewById(R.id.selectBookActivity_book_3);
		bookSet4 = (RelativeLayout)v.findViewById(R.id.selectBrouseBook_bookLayout4);
		bookImage4 = (ImageView)v.findViewById(R.id.selectBookActivity_book_4);
		bookSet5 = (RelativeLayout)v.findViewById(R.id.selectBrouseBook_bookLayout5);
		bookImage5 = (ImageView)v.findViewById(R.id.selectBookActivity_book_5);
		bookSet6 = (RelativeLayout)v.findViewById(R.id.selectBrouseBook_bookLayout6);
		bookImage6 = (ImageView)v.findViewById(R.id.selectBookActivity_book_6);
		bookSet7 = (RelativeLayout)v.findViewById(R.id.selectBrouseBook_bookLayout7);
		bookImage7 = (ImageView)v.findViewById(R.id.selectBookActivity_book_7);
		bookSet8 = (RelativeLayout)v.findViewById(R.id.selectBrouseBook_bookLayout8);
		bookImage8 = (ImageView)v.findViewById(R.id.selectBookActivity_book_8);
		bookSet9 = (RelativeLayout)v.findViewById(R.id.selectBrouseBook_bookLayout9);
		bookImage9 = (ImageView)v.findViewById(R.id.selectBookActivity_book_9);
		// Each rack's layout forwards touches to the one shared detector, so flings work whichever
		// rack is shown.
		layout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				return true;
			}
		});
		// Appended at the end, so the flipper's child order matches rack order and therefore
		// currentViewNum.
		viewFlipper.addView(v);
	}

	/**
	 * OnClickイベント処理
	 * 押下されたViewによって処理を変える
	 * @param v 押下されたView
	 * @return none
	 */
	@Override
	public void onClick(View v) {
   		// The SD card check runs for every click routed here, including the dialog's cancel
   		// button; when the card is not mounted only the alert appears and no book is opened.
   		if(!FolderManager.checkSdCardMounted()){
   			new AlertDialog.Builder(this)
            .setTitle(getString(R.string.Dialog_Title_Error))
            .setMessage(getString(R.string.Dialog_Message_SDCardError))
            .setPositiveButton(getString(R.string.Dialog_OK),
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                // OKボタン押下時の処理
                LogManager.d("Alert","Positive Button");
                disms();
              }
            })
            .create()
            .show();
   		}else{
			// The cancel button belongs to the dialog built in showBookDialog, which keeps it in
			// the dialog field.
			if(v.getId() == R.id.bookDialog_cancelButton){
				dialog.dismiss();
			}else {
				BookListItem item = null;
				// Every page reuses the same cover ids, so the page number is what selects the book.
				// For example, page index 1 with cover 3 gives index 9 + 2 = 11.
				int firstBookIndex = currentViewNum * 9;
				// Only the nine cover ids and the cancel button are registered with this listener,
				// so one of these cases matches a cover tap.
				switch(v.getId()){
				case R.id.selectBookActivity_book_1:
					item = bookList.get(firstBookIndex+0);
					break;
				case R.id.selectBookActivity_book_2:
					item = bookList.get(firstBookIndex+1);
					break;
				case R.id.selectBookActivity_book_3:
					item = bookList.get(firstBookIndex+2);
					break;
				case R.id.selectBookActivity_book_4:
					item = bookList.get(firstBookIndex+3);
					break;
				case R.id.selectBookActivity_book_5:
					item = bookList.get(firstBookIndex+4);
					break;
				case R.id.selectBookActivity_book_6:
					item = bookList.get(firstBookIndex+5);
					break;
				case R.id.selectBookActivity_book_7:
					item = bookList.get(firstBookIndex+6);
					break;
				case R.id.selectBookActivity_book_8:
					item = bookList.get(firstBookIndex+7);
					break;
				case R.id.selectBookActivity_book_9:
					item = bookList.get(firstBookIndex+8);
					break;
				}
				showBookDialog(item);
			}
   		}
	}


	/**
	 * 画像を押下した場合に詳細を表示するダイアログを出力する
	 * @param item 選択された本
	 * @return none
	 */
	private void showBookDialog(final BookListItem item){
		// The dialog field is replaced on each call, and both buttons dismiss through it, so they
		// act on the newest dialog.
		dialog = null;
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_book_info, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		//本のタイトル表示
		TextView bookName = (TextView)layout.findViewById(R.id.bookDialog_bookName);
		bookName.setText(item.getBookName());
		//本の著者表示
		TextView bookAuthor = (TextView)layout.findViewById(R.id.bookDialog_bookAuthor);
		String author = item.getAuthor();
		// Author, genre and comment fall back to the not-registered text when null or empty, while
		// the title is shown as stored.
		if(author == null || author.length() == 0){
			author = getString(R.string.newBookActivity_notRegister);
		}
		bookAuthor.setText(author);
		//本の分類
		TextView bookGenre = (TextView)layout.findViewById(R.id.bookDialog_bookGenre);
		String genre = item.getGenre();
		if(genre == null || genre.length() == 0){
			genre = getString(R.string.newBookActivity_notRegister);
		}
		bookGenre.setText(genre);

		//本のカバー表示
		ImageView bookImage = (ImageView)layout.findViewById(R.id.bookDialog_bookImage);
		String coverPath = item.getCoverPath();
		// A null cover path leaves the layout's own image in place.
		if(coverPath != null){
			setCoverImage(bookImage,coverPath);
		}
		//本のコメント
		TextView bookComment = (TextView)layout.findViewById(R.id.bookDialog_bookComment);
		String comment = item.getComment();
		if(comment == null || comment.length() == 0){
			comment = getString(R.string.newBookActivity_notRegister);
		}
		bookComment.setText(comment);
		//OKボタン
		ImageButton okButton = (ImageButton)layout.findViewById(R.id.bookDialog_okButton);
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selected book's id travels as an extra under
				// ActivityConstant.EXTRA_SELECT_BOOK_ID, and the dialog is dismissed before the
				// next activity starts.
				Intent intent = new Intent(getApplicationContext(),PageSelectActivity.class);
				intent.putExtra(ActivityConstant.EXTRA_SELECT_BOOK_ID, item.getId());
				dialog.dismiss();
				startActivity(intent);
				System.gc();
			}
		});
		//キャンセルボタン
		ImageButton cancelButton = (ImageButton)layout.findViewById(R.id.bookDialog_cancelButton);
		// Routed to this activity's onClick, which recognises the cancel id and dismisses the
		// dialog.
		cancelButton.setOnClickListener(this);
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * 広告：onPause処理
	 * @param None
	 * @return None
	 */
	@Override
	protected void onPause() {
		// The ad view stops while paused and is started again in onResume.
		mad.stop();
		super.onPause();
	}
	/**
	 * 広告：onResume処理
	 * @param None
	 * @return None
	 */
	@Override
	protected void onResume() {
		mad.start();
		super.onResume();
	}

}
