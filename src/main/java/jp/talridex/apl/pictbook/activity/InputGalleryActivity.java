/*
 * Lets the user assemble an ordered list of up to MAX_GALLERY images for a book, each with a
 * quarter-turn rotation, and returns that list to the caller. Image URIs arrive as a ';'-joined
 * intent extra with a parallel rotation list, or come back from the saved instance state. The
 * inner adapter ImgAdp holds a third list of resized bitmaps at the same indices. Tapping a
 * gallery item sets cursorIndex, which decides which of move-right, rotate and delete are enabled
 * and where onActivityResult inserts a picked image. Each edit changes the lists and the adapter,
 * then updateView refreshes the count and buttons; OK sends the list back joined with ';', and
 * finish recycles the bitmaps.
 */
package jp.talridex.apl.pictbook.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.talridex.apl.pictbook.R;
import jp.talridex.apl.pictbook.listadapter.PageDataInfo;
import jp.talridex.apl.pictbook.listadapter.PageDataInfo.ROTATION;
import jp.talridex.apl.pictbook.log.LogManager;
import jp.talridex.apl.pictbook.util.ImageUtil;
import jp.talridex.apl.pictbook.util.ImageUtil.ImageKind;

public class InputGalleryActivity extends Activity 
		implements 	AdapterView.OnItemClickListener, View.OnClickListener{

	/**
	 * Menu item id for clearing all images, handled in onOptionsItemSelected.
	 */
	private static final  int MENU_ID_ALLCREAR	 = 2;
	/**
	 * Request codes tell onActivityResult which result arrived; REQUEST_GET_IMAGE is the only one
	 * this activity starts.
	 */
	private static final int REQUEST_GET_IMAGE = 1;
	private static final int REQUEST_GET_IMAGE_CROP = 2;
	
	private Button okButton = null;
	private Button cancelButton = null;	
	private Button deleteButton = null;
	private Button rightButton = null;
	private Button rotateButton = null;
	private Button addLastButton = null;
	
	private Gallery imgGalllery = null;
	
	private TextView textView = null;
	
	private int bookId = 0;		//選択された本のID 
	/**
	 * Image URIs in page order. rotationList holds the rotation for the same index and the
	 * adapter's bitmap list mirrors both, so any insert, remove or move must be applied to all
	 * three.
	 */
	private List<String> imageList = null;
	private List<PageDataInfo.ROTATION> rotationList = null;
	private ImgAdp imgAdp = null;

	/**
	 * Selected index, or -1 for none. addLast briefly sets it to imageList.size() so a picked
	 * image is appended, and onActivityResult pulls it back into range if nothing was added.
	 */
	private int cursorIndex = -1;


	
	/**
	 * ライフサイクルイベント（インスタンス初回生成時）<br>
	 * ActivityのonCreateに相当<br>
	 *  
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogManager.i("LOGLOG", ">>>>>InputGalleryActivity onCreate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_input_gallery);
		
		setButtonKeyListener();
		
		// On a restart the lists and cursor come from the bundle written by onSaveInstanceState
		// instead of the intent, so edits made before the restart are kept; createImageList then
		// rebuilds the bitmaps on either path.
		if(savedInstanceState != null ) {
			LogManager.d("","Restart onCreate");
			
			bookId = savedInstanceState.getInt("BookId");
			LogManager.d("","bookId="+bookId);
			imageList = (List<String>) savedInstanceState.getSerializable("ImageList");
			LogManager.d("","imageList="+imageList);
			rotationList = (List<ROTATION>) savedInstanceState.getSerializable("RotationList");
			LogManager.d("","rotationList="+rotationList);
			cursorIndex = savedInstanceState.getInt("CursorIndex");
			LogManager.d("","cursorIndex="+cursorIndex);
			
		}else{
			LogManager.d("","Init onCreate");
			
			roadData();
		}
		
		createImageList();
		
	}
	
	/**
	 * ライフサイクルイベント（インスタンス隠れ直前処理）<br>
	 * ActivityのonSaveInstanceStateに相当<br>
	 * 
	 * @param outState 引継ぎデータ
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keys must match those read back in onCreate.
		outState.putInt("BookId", bookId);
		outState.putSerializable("ImageList", (Serializable) imageList);
		outState.putSerializable("RotationList",(Serializable) rotationList);
		outState.putInt("CursorIndex", cursorIndex);
	}
	
	
	/**
	 * Looks up the gallery, the counter and the buttons, and routes every button's clicks to
	 * onClick. It must run before createImageList and resetButtonsEnable, which use these fields.
	 */
	private void setButtonKeyListener() {

		imgGalllery = (Gallery) findViewById(R.id.inputGallery_imageGallery);
		textView = (TextView) findViewById(R.id.inputGallery_count);

		okButton = (Button) findViewById(R.id.inputGallery_ok);
		okButton.setOnClickListener(this);

		cancelButton = (Button) findViewById(R.id.inputGallery_cancel);
		cancelButton.setOnClickListener(this);

		rightButton = (Button) findViewById(R.id.inputGallery_cursor_right);
		rightButton.setOnClickListener(this);
		
		rotateButton = (Button) findViewById(R.id.inputGallery_rotate);
		rotateButton.setOnClickListener(this);

		deleteButton = (Button) findViewById(R.id.inputGallery_delete);
		deleteButton.setOnClickListener(this);

		addLastButton = (Button) findViewById(R.id.inputGallery_addLast);
		addLastButton.setOnClickListener(this);
	}

	
	/**
	 * Reads the book ID (default -1) and the ';'-separated URI string from the launching intent.
	 * Empty pieces are skipped, so the trailing ';' written by onClick's OK branch gives no blank
	 * entry: "a;b;" becomes [a, b]. Without a rotation extra, every image gets ROTATION_0, and the
	 * cursor starts on the first image when there is one.
	 */
	private void roadData() {
		//本のIDを保持 
		Intent intent = getIntent();
		if (intent != null) {
			String data = intent.getStringExtra(ActivityConstant.EXTRA_INPUTED_GALLERY);
			bookId = intent.getIntExtra(ActivityConstant.EXTRA_SELECT_BOOK_ID,-1);
			imageList = new ArrayList<String>();
			LogManager.d("### ###","Input ImageUri="+data);
			if (data != null) {
				String[] datas = data.split(";");
				for (int i = 0; i < datas.length; i++) {
					if (datas != null) {
						if (datas[i].length() != 0){
							imageList.add(datas[i]);
						}
					}
				}
			}
			
			rotationList = (List<ROTATION>) intent.getSerializableExtra(ActivityConstant.EXTRA_INPUTED_GALLERY_ROTATE);
			LogManager.d("####","rotationList = "+rotationList);
			if( rotationList == null ){
				rotationList = new ArrayList<PageDataInfo.ROTATION>();
				for(int i=0;i<imageList.size();i++){
					rotationList.add(PageDataInfo.ROTATION.ROTATION_0);
				}
			}
			if(0 < imageList.size()){
				cursorIndex = 0;
			}
		}
	}
	
	/**
	 * Builds a fresh adapter, which decodes a bitmap for every URI, and installs it with the
	 * selection listener. onCreate and the clear-all menu use it to start over from the current
	 * lists.
	 */
	private void createImageList() {
		imgAdp = new ImgAdp(this, String.valueOf(bookId), imageList ,rotationList);
		imgGalllery.setAdapter(imgAdp);

		imgGalllery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,View view, int position, long id) {
						
						LogManager.d("","Potition = " + position);
						
						// Keeps the cursor and highlight in step: the tapped item turns red and
						// every other visible child near-black. These are the same colors getView
						// uses, so recycled views agree.
						cursorIndex = position;
						
						// Any failure while repainting is ignored, so resetButtonsEnable still
						// runs for the new cursor.
						try{
							final int childCnt = adapterView.getChildCount();
							LogManager.d("","adapterView.getChildCount = " + adapterView.getChildCount());
							for(int i=0;i<childCnt;i++){
								ImageView img = (ImageView) adapterView.getChildAt(i);
								img.setBackgroundColor(0xFF010101);
							}
							ImageView img = (ImageView) view;
							img.setBackgroundColor(0xFFFF0000);
							
							LogManager.d("","## OK ##");							
						} catch(Exception e){
							
						}
						resetButtonsEnable();
					}
				});

		// Scrolls to the restored or initial selection; -1 means the list was empty or cleared.
		if (cursorIndex != -1) {
			imgGalllery.setSelection(cursorIndex);
		}
		
	    textView.setText(String.valueOf(imageList.size())
	    				+"/"+ActivityConstant.MAX_GALLERY);
		
		resetButtonsEnable();
		
	}

	
	
	/**
	 * Refreshes the count text, e.g. "3/" followed by MAX_GALLERY, and the button states after an
	 * edit; it does not touch the adapter.
	 */
	private void updateView() {
	    textView.setText(
	    	String.valueOf(imageList.size())
	    	+"/"+ActivityConstant.MAX_GALLERY
	    );
		resetButtonsEnable();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_ID_ALLCREAR, 0, "画像のクリア");
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // Clearing empties both lists, drops the selection and builds a new, empty adapter. false
        // is returned for every item.
        switch (item.getItemId()) {
		case MENU_ID_ALLCREAR:
			imageList.clear();
			rotationList.clear();
			cursorIndex = -1;
			createImageList();
			
			resetButtonsEnable();
			break;			
		}		
		return false;
	}
	

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Starts the system image picker; its result arrives in onActivityResult as
		// REQUEST_GET_IMAGE.
		Intent intent = new Intent(Intent.ACTION_PICK);
		
		intent.setType("image/*");
		
		startActivityForResult(intent, REQUEST_GET_IMAGE);
		
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // A picked URI is inserted at cursorIndex, or appended when there is no selection, into
	    // both lists and the adapter with rotation 0. Example: with [A, B] and the cursor on 1,
	    // picking C gives [A, C, B] and the cursor stays on C.
	    if (requestCode == REQUEST_GET_IMAGE && resultCode == RESULT_OK) {
	      Uri photoUri = data.getData();

	      if( photoUri != null ){
		      if( cursorIndex == -1 ){	//空きスペースや最後比に追加する場合
		    	  imageList.add(photoUri.toString());
		    	  rotationList.add(ROTATION.ROTATION_0);
		    	  if( imgAdp != null ){
			    	  imgAdp.addImage(photoUri.toString());
			    	  imgAdp.notifyDataSetChanged();
		    	  }else{
		    		  createImageList();
		    	  }
		      }else{	//途中に追加する場合
		    	  imageList.add(cursorIndex, photoUri.toString());
		    	  rotationList.add(cursorIndex, ROTATION.ROTATION_0);
		    	  if( imgAdp != null ){
			    	  imgAdp.addImage(cursorIndex, photoUri.toString());
			    	  imgAdp.notifyDataSetChanged();
		    	  }else{
		    		  createImageList();
		    	  }
		      }
		      updateView();
	      }
	    } else if (resultCode == RESULT_OK && requestCode == REQUEST_GET_IMAGE_CROP) {
	      Bundle extras = data.getExtras();
	      Bitmap bitmap = extras.getParcelable("data");
	    }
	    // An add that brought no image leaves the cursor past the end: put it back on the last image.
	    if (requestCode == REQUEST_GET_IMAGE && cursorIndex >= imageList.size()) {
	      cursorIndex = imageList.size() - 1;
	      updateView();
	    }

	}

	
	
	@Override
	public void onClick(View v) {
		
		// OK joins the non-null URIs with ';' after each, so [a, b] gives "a;b;". The result is
		// RESULT_OK even when the list is empty, but then neither extra is set.
		if(v.getId() == R.id.inputGallery_ok){
			StringBuffer imagesDataList = new StringBuffer();
			for(int i = 0;i < imageList.size();i++){
				LogManager.d("### ###","["+i+"] Gallery =" + imageList.get(i));
				if( imageList.get(i) != null ){
					imagesDataList.append(imageList.get(i) + ";");
				}
			}
			LogManager.d("### ###", "Gallery Data="+imagesDataList);
			
			String putData = imagesDataList.toString();
			
			Intent intent = new Intent();
			
			if( putData.length() > 0 ){
				intent.putExtra(ActivityConstant.EXTRA_RESULT_GALLERY, putData);
				intent.putExtra(ActivityConstant.EXTRA_RESULT_GALLERY_ROTATE, (Serializable)rotationList );
			}
			setResult(RESULT_OK, intent);
			finish();
		}else if(v.getId() == R.id.inputGallery_cancel){
			finish();
		}else if(v.getId() == R.id.inputGallery_cursor_right){
			// Move-right swaps the selected image with the next one in all three lists, and the
			// cursor follows it: [A, B, C] with the cursor on 0 becomes [B, A, C] with the cursor
			// on 1. A next item is required, so the last index is excluded.
			if( cursorIndex != -1 && cursorIndex+1 < imageList.size() ){
				String moveData = imageList.get(cursorIndex);
				ROTATION rotation  = rotationList.get(cursorIndex);
				imageList.remove(cursorIndex);
				rotationList.remove(cursorIndex);
				imgAdp.moveImageRight(cursorIndex);
				imgAdp.notifyDataSetChanged();
				cursorIndex++;
				imageList.add(cursorIndex, moveData);
				rotationList.add(cursorIndex, rotation);
				
				updateView();
			}
		}else if(v.getId() == R.id.inputGallery_rotate){
			LogManager.d("#### #","ROTATION cursorIndex = " + cursorIndex);		
			LogManager.d("#### #","ROTATION rotationListSise = " + rotationList.size());		
			LogManager.d("#### #","ROTATION rotationList = " + rotationList);		
			if( cursorIndex != -1 ){
				// The adapter turns the bitmap a quarter turn while the stored rotation steps 0,
				// 90, 180, 270 and back to 0, so four presses return both to the start.
				imgAdp.rotateImage(cursorIndex);
				switch(rotationList.get(cursorIndex)){
				case ROTATION_0:
					rotationList.remove(cursorIndex);
					rotationList.add(cursorIndex, ROTATION.ROTATION_90);
					break;
				case ROTATION_90:
					rotationList.remove(cursorIndex);
					rotationList.add(cursorIndex, ROTATION.ROTATION_180);
					break;
				case ROTATION_180:
					rotationList.remove(cursorIndex);
					rotationList.add(cursorIndex, ROTATION.ROTATION_270);
					break;
				case ROTATION_270:
					rotationList.remove(cursorIndex);
					rotationList.add(cursorIndex, ROTATION.ROTATION_0);
					break;
				}
				imgAdp.notifyDataSetChanged();
				LogManager.d("#### #","ROTATION rotationList = " + rotationList);		

			}

			updateView();
		}else if(v.getId() == R.id.inputGallery_delete){
			// With no selection, the last image is removed; otherwise the selected one is. A
			// cursor left past the end steps back: deleting index 2 of three images leaves the
			// cursor on 1, and deleting the only image leaves -1.
			int index = imageList.size();
			
			if( cursorIndex == -1 ){	//削除指定されていない場合、最後の要素を削除する
				if(index != 0){
					imageList.remove(index-1);
					if(index-1 < rotationList.size()){
						rotationList.remove(index-1);
					}
					imgAdp.delImage(index-1);					
				}
			}else{	//指定位置を削除
				imageList.remove(cursorIndex);
				if(cursorIndex < rotationList.size()){
					rotationList.remove(cursorIndex);
				}
				imgAdp.delImage(cursorIndex);
				if(cursorIndex>=imageList.size()){
					cursorIndex--;
				}
			}
			
			updateView();
		}else if(v.getId() == R.id.inputGallery_addLast){
			// The cursor is set one past the end so the insert at cursorIndex in onActivityResult
			// appends. The check at the end of onActivityResult handles a cancelled pick.
			cursorIndex = imageList.size();
			
	        Intent intent = new Intent(Intent.ACTION_PICK);
	        
	        intent.setType("image/*");
	        
	        startActivityForResult(intent, REQUEST_GET_IMAGE);														
		}
	}

	
	/**
	 * Delete and rotate need a selection in a non-empty list. Move-right also needs the selection
	 * not to be the last item, so it stays off for lists of one or fewer.
	 */
	public void resetButtonsEnable(){
		
		// Adding is disabled at the gallery limit, which the counter text also shows.
		if( imageList.size() >= ActivityConstant.MAX_GALLERY ){
			addLastButton.setEnabled(false);
		}else{
			addLastButton.setEnabled(true);			
		}
		
		if( imageList.size() == 0 || cursorIndex == -1 ){
			deleteButton.setEnabled(false);
		}else{
			deleteButton.setEnabled(true);
		}
		
		if( (cursorIndex == -1 )||(imageList.size() <= 1) || (cursorIndex == imageList.size()-1) ){
			rightButton.setEnabled(false);
		}else{
			rightButton.setEnabled(true);
		}
		
		
		if( imageList.size() == 0 || cursorIndex == -1 ){
			rotateButton.setEnabled(false);
		}else{
			rotateButton.setEnabled(true);
		}
		
	}
	
	/**
	 * アクティビティ終了時の処理<br>
	 */
	@Override
	public void finish() {
		
		LogManager.d(this.getClass().toString(),"Activity finish  BitmapRecycle Start");
		
		// Recycles every adapter bitmap on both OK and cancel, since both paths call finish.
		if(imgAdp != null){
			imgAdp.allBitmapRecycle();
		}
		
		LogManager.d(this.getClass().toString(),"Activity finish  BitmapRecycle End");		

		super.finish();
	}
	
	
	
	/**
	 * Gallery adapter over the decoded bitmaps, kept index for index with the activity's URI and
	 * rotation lists. A null entry gets no bitmap set.
	 */
	class ImgAdp extends BaseAdapter {

		private Activity activity = null;
		private String bookId = null;
		private List<Bitmap> imageList = null;
		private Bitmap removeImg = null;
		
		/**
		 * rotateList must be at least as long as fileList. An image whose resize throws keeps its
		 * place as an empty (null) slot, so the bitmaps stay in step with the two lists.
		 */
		public ImgAdp(Activity activity,String bookId,List<String> fileList,List<PageDataInfo.ROTATION> rotateList) {

			this.activity = activity;
			this.bookId = bookId;
			imageList = new ArrayList<Bitmap>();
			
			LogManager.d("ImgAdp","ImgAdp fileList.size = " +fileList.size() );
			for(int i=0;i<fileList.size();i++){
				LogManager.d("ImgAdp","ImgAdp file   = " + fileList.get(i));
				LogManager.d("ImgAdp","ImgAdp rotate = " + rotateList.get(i));
				try{
					Bitmap bitmap = ImageUtil.resizeBitmap(activity,ImageKind.INPUT_GALLERY,4,fileList.get(i),rotateList.get(i),bookId);
					imageList.add(bitmap);					
				}catch(Exception e){
					imageList.add(null);
				}
			}
			
		}
		
		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public Object getItem(int position) {
			return imageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LogManager.d("","position="+position);
			
		    ImageView imageView ;
			
		    // A new view is built only when none is offered for reuse; the background is set below
		    // in both cases.
		    if(convertView == null) {
		        // インスタンス化
		        imageView = new ImageView(activity.getApplicationContext());

		        // 境界の自動調整をしない
		        imageView.setAdjustViewBounds(false);

		        // 中央で切り抜いて表示
		        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		        // パディング設定
		        imageView.setPadding(4, 4, 4, 4);
		    } else {
		        imageView = (ImageView) convertView;
		    }
		    

			
			
			LogManager.d("","imageList.size()="+imageList.size());

		    // Null or already recycled bitmaps are not set, since drawing a recycled bitmap fails.
		    if( imageList.get(position) != null ){
		    	if( ! imageList.get(position).isRecycled() ){
		    		imageView.setImageBitmap(imageList.get(position));
		    	}
		    }
		    
			if(position == cursorIndex){
				imageView.setBackgroundColor(0xFFFF0000);
			}else{
				imageView.setBackgroundColor(0xFF010101);
			}

		    return imageView;
		}

		private void addImage(int index,String imageUri){
			// A picture that can't be read is added as an empty slot, as the URI and rotation are.
			Bitmap bitmap = null;
			try{
				// Uses the resizeBitmap overload without a rotation, so newly picked images start
				// unrotated, matching the ROTATION_0 the activity records.
				bitmap = ImageUtil.resizeBitmap(activity,ImageKind.INPUT_GALLERY,4,imageUri,bookId);
			}catch(Exception e){
				
			}
			// An index outside the list, including size itself, appends instead.
			if(( -1 < index) && (index < imageList.size())){
				imageList.add(index,bitmap);					
			}else{
				imageList.add(bitmap);
			}
		}

		public void addImage(String imageUri){
			int index = imageList.size();
			addImage(index,imageUri);
		}
		/**
		 * Removes the bitmap and notifies the gallery before recycling it, so no view is left
		 * drawing a recycled bitmap. Out-of-range indexes are ignored.
		 */
		public void delImage(int index){
			if( (-1< index)&&(index<imageList.size())){
				removeImg = imageList.get(index);
				imageList.remove(index);
				notifyDataSetChanged();
				if( removeImg != null  ){
					if( ! removeImg .isRecycled() ){
						removeImg.recycle();
						removeImg = null;
					}
				}
			}
		}
		public void delImage(){
			// On an empty list the index is -1 and nothing happens.
			int index = imageList.size()-1;
			delImage(index);
		}
		
		/**
		 * Swaps the bitmap at index with the next one; the last index and anything out of range
		 * are ignored.
		 */
		public void moveImageRight(int index){
			if( (-1< index)&&(index<imageList.size()-1)){
				Bitmap img = imageList.get(index);
				imageList.remove(index);
				imageList.add(index+1, img);
			}
		}
		
		
		/**
		 * Replaces the bitmap with one turned 90 degrees and scaled by width / height. A 200×100
		 * bitmap turns to 100×200 and is scaled by 2 to 200×400. Null slots and bad indexes are
		 * skipped.
		 */
		public void rotateImage(int index) {
			if( (-1< index)&&(index<imageList.size())&&(imageList.get(index) != null)){
				Bitmap img = imageList.get(index);
				int width = img.getWidth();
				int heiht = img.getHeight();
				
				Matrix matrix = new Matrix();
				matrix.setRotate(90f);
				float scale = (float) width / heiht;
				matrix.postScale(scale, scale);
				
				Bitmap rotateImg = Bitmap.createBitmap(img, 0, 0,width, heiht, matrix, true);
				
				imageList.remove(index);
				imageList.add(index, rotateImg);
			}
		}
		
		/**
		 * Swaps in an empty list and notifies the gallery before recycling, so the gallery stops
		 * drawing the old bitmaps first; the adapter is left empty.
		 */
		public void allBitmapRecycle(){
			
			List<Bitmap> list = imageList;
			imageList = new ArrayList<Bitmap>();
			notifyDataSetChanged();
			
			if( list != null ){
				int cnt = list.size();
				for(int i=0;i<cnt;i++){
					if( list.get(i) != null	 ){
						if( ! list.get(i).isRecycled() ){
							list.get(i).recycle();
						}
					}
				}
			}
		}
	}	
}
