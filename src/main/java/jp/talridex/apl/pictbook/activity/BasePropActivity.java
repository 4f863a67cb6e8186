/*
 * Fills the views of each page-part kind (image, sound, movie, gallery, list, icon, title, rating
 * and text) from a page's saved data in PageDataInfo and the part's template attributes in
 * TempPartsInfo. Template sizes, font codes and colours arrive as strings and are parsed to ints
 * before use. Stored media names with a fixed prefix resolve to files under
 * FileUtil.DIR_PATH/pictbook_<bookId>/<subfolder>/, and any other value is treated as a URI. The
 * text-like setters share one order: size, font through setAnzuFont, text colour, background, then
 * content. setListProp builds the value list and its selected index and hands them to setSpinners.
 */
package jp.talridex.apl.pictbook.activity;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.talridex.apl.pictbook.R;
import jp.talridex.apl.pictbook.db.DBManager;
import jp.talridex.apl.pictbook.listadapter.GalleryAdapter;
import jp.talridex.apl.pictbook.listadapter.PageDataInfo;
import jp.talridex.apl.pictbook.listadapter.TempPartsInfo;
import jp.talridex.apl.pictbook.log.LogManager;
import jp.talridex.apl.pictbook.parts.PartsAttributeConst;
import jp.talridex.apl.pictbook.parts.PartsConst;
import jp.talridex.apl.pictbook.parts.SpinnerAdapter;
import jp.talridex.apl.pictbook.parts.SpinnerItem;
import jp.talridex.apl.pictbook.util.FileUtil;
import jp.talridex.apl.pictbook.util.ImageUtil;

/**
 * パーツ共通Class
 *
 */
public class BasePropActivity extends SdCheckActivity {

	/**
	 * 画像パーツの共通プロパティ処理
	 * @param pPageDataInfo 画面情報
	 * @param pBookId 絵本Id
	 * @param pPartsId パーツID
	 * @param pImage 画像パーツ情報
	 * @param pTempParts テンプレート
	 */
	protected void setImageProp(final PageDataInfo pPageDataInfo,final int pBookId, final String pPartsId,
			final ImageView pImage, final TempPartsInfo pTempParts) {

		// With no stored image, a default bitmap sized from the template size is shown. The size
		// string must parse as an int, and this branch has no try block to catch a failure.
		if(pPageDataInfo.getImage() == null) {
			Bitmap bmp;
			bmp = ImageUtil.resizeDefaultBitmap(getApplicationContext(), ImageUtil.ImageKind.IMAGE,
					Integer.parseInt(pTempParts.getSize()));
			pImage.setImageBitmap(bmp);
		} else {
			// An IOException while reading, or a NumberFormatException raised inside the resize
			// call, falls back to the same default bitmap as the no-image branch.
			try {
				// Passes the stored image reference, its rotation and the book id as a string, so
				// the bitmap is scaled to the template size and rotated as saved.
				Bitmap bmp = ImageUtil.resizeBitmap( this, ImageUtil.ImageKind.IMAGE,
						Integer.parseInt(pTempParts.getSize()), pPageDataInfo.getImage(),
						pPageDataInfo.getRotation(),String.valueOf(pBookId));
				pImage.setImageBitmap(bmp);
				LogManager.d(getClass().toString(),"bmp=" + bmp);

			} catch (final NumberFormatException nfe) {
				nfe.printStackTrace();
				// 読み込みに失敗した場合はデフォルトで。
				Bitmap bmp;
				bmp = ImageUtil.resizeDefaultBitmap(getApplicationContext(), ImageUtil.ImageKind.IMAGE,
						Integer.parseInt(pTempParts.getSize()));
				pImage.setImageBitmap(bmp);

			} catch (final IOException io) {
				io.printStackTrace();
				// 読み込みに失敗した場合はデフォルトで。
				Bitmap bmp;
				bmp = ImageUtil.resizeDefaultBitmap(getApplicationContext(), ImageUtil.ImageKind.IMAGE,
						Integer.parseInt(pTempParts.getSize()));
				pImage.setImageBitmap(bmp);
			}
		}
	}

	/**
	 *  音声パーツの共通プロパティ処理
	 * @param pPageDataInfo 画面情報
	 * @param pBookId 絵本Id
	 * @param pPartsId パーツID
	 * @param pSound 音声パーツ情報
	 * @param pTempParts テンプレート
	 */
	protected void setSoundProp(final PageDataInfo pPageDataInfo,final int pBookId, final String pPartsId,
			final VideoView pSound, final TempPartsInfo pTempParts) {

		// The template size is turned into a two-element array of width and height, which sets the
		// exact layout size of the sound view.
		int sSoundSize[] = ImageUtil.getSoundSize(getApplicationContext(), Integer.valueOf(pTempParts.getSize()));
		LinearLayout.LayoutParams sounParam =
			new LinearLayout.LayoutParams(sSoundSize[0],sSoundSize[1]);
		pSound.setLayoutParams(sounParam);

		// With no sound file, only the disabled play background is set and the view gets no
		// source.
		if(pPageDataInfo.getSoundFile() == null) {
			pSound.setBackgroundResource(R.drawable.sound_play_disabled);
		} else {
			final String sSoundFile = pPageDataInfo.getSoundFile();
			// Names starting with "sound_" are files in the book's sound folder. For book 7 and
			// "sound_1.3gp" the path is DIR_PATH/pictbook_7/sound/sound_1.3gp. Any other value is
			// parsed as a URI.
			if (sSoundFile.startsWith("sound_")) {
				final String sSoundPath = new String(FileUtil.DIR_PATH
						+ "/pictbook_"
						+ String.valueOf(pBookId) + "/"
						+ "sound" + "/" + sSoundFile);
				pSound.setVideoPath(sSoundPath);
			} else {
				pSound.setVideoURI(Uri.parse(sSoundFile));
			}
			// The playable background is set only once a path or URI has been given to the view.
			pSound.setBackgroundResource(R.drawable.sound_play);
		}
	}


	/**
	 * 動画パーツの共通プロパティ処理
	 * @param pPageDataInfo 動画パーツ情報
	 * @param pBookId 絵本ID
	 * @param pPartsId パーツID
	 * @param pMovie 動画パーツ情報
	 * @param pTempParts テンプレート
	 */
	 protected void setMovieProp(final PageDataInfo pPageDataInfo, final int pBookId,
			 final String pPartsId, final VideoView pMovie, final TempPartsInfo pTempParts) {


	  // The movie reference is read from the page's image field. Source and thumbnail are set
	  // first; the size is applied after.
	  setVideoBackground(pMovie,pBookId,pPageDataInfo.getImage());


	  final String sSize = pTempParts.getSize();
	  // Unlike the other setters, the size string goes to getVideoSize unparsed. Index 0 of the
	  // result is the width and index 1 the height.
	  final int sMovieSize[] = ImageUtil.getVideoSize(getApplicationContext(), sSize);
	  //VideoViewのサイズを設定する。
	  LinearLayout.LayoutParams movieParam =
		   new LinearLayout.LayoutParams(sMovieSize[0],sMovieSize[1]);

	  pMovie.setLayoutParams(movieParam);
	  // Asks for a new layout pass so the new size takes effect on a view that is already
	  // attached.
	  pMovie.requestLayout();
	 }




	/**
	 * Sets both the playback source and a thumbnail background for a movie reference. A null
	 * reference selects the bundled default movie, a "mov_" prefix selects a file in the book's
	 * mov folder, and anything else is treated as a MediaStore content URI.
	 */
	public void setVideoBackground(final VideoView toVideo,
			final int BookId,
			final String pImage) {

		if(pImage == null) {
			// Default動画をセットする
			toVideo.setVideoPath("android.resource://" + getPackageName() + "/" + R.raw.default_movie_movie);
			toVideo.setBackgroundResource(R.drawable.default_movie);
		}else{
			// App-stored movies live at DIR_PATH/pictbook_<BookId>/mov/<name>, and their thumbnail
			// is generated from that file.
			if (pImage.startsWith("mov_")) {
				// 自作HD画像
				String sVideoPath = new String(FileUtil.DIR_PATH + "/pictbook_" + String.valueOf(BookId)
						+ "/" + "mov" + "/" + pImage);

				// ファイルの保存場所を設定
				toVideo.setVideoPath(sVideoPath);
				// ThumbnailUtils.createVideoThumbnail needs API level 8. Older devices get a fixed
				// thumbnail drawable instead.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
		    		// Android API version 8(2.2)以降で使用可能
		    		Bitmap sBmVideo = ThumbnailUtils.createVideoThumbnail(sVideoPath,
							MediaStore.Video.Thumbnails.MINI_KIND);
		    		toVideo.setBackgroundDrawable(new BitmapDrawable(sBmVideo));
		    	} else {
		    		// Android API version 8(2.2)より前のものでは、サムネイル作成をスルーする
		    		toVideo.setBackgroundResource(R.drawable.default_movie_thumbnail);
		    	}
			}else{
				// 動画取込画像
				String[] tmpPath = pImage.split("\\/");

				// The resolver is used to look up the MediaStore thumbnail of an imported video.
				ContentResolver cr = this.getContentResolver();

				BitmapFactory.Options op = new BitmapFactory.Options();
				// A sample size of 1 loads the micro thumbnail without downsampling.
				op.inSampleSize = 1;

				// The last path segment is taken as the MediaStore video id, so
				// ".../video/media/42" yields 42. A non-numeric last segment throws
				// NumberFormatException, which this method does not catch.
				Bitmap curThumb = MediaStore.Video.Thumbnails.getThumbnail(cr,
						Long.parseLong(tmpPath[tmpPath.length-1]),
						MediaStore.Video.Thumbnails.MICRO_KIND, op);
				toVideo.setVideoURI(Uri.parse(pImage));
				// getThumbnail can return null, for example when no thumbnail exists. That case
				// uses the fixed default thumbnail.
				if(curThumb != null){
		    		toVideo.setBackgroundDrawable(new BitmapDrawable(curThumb));
		    	} else {
		    		// Thumbnailが存在しない場合
		    		toVideo.setBackgroundResource(R.drawable.default_movie_thumbnail);
		    	}
			}
		}
	}

	/**
	 * ギャラリーパーツの共通プロパティ処理
	 * @param pPageDataInfo 画面情報
	 * @param pBookId 絵本ID
	 * @param pPartsId パーツID
	 * @param pGallery ギャラリーパーツ情報
	 * @param pTempParts テンプレート
	 * @param pFullScreenFlg 全画面表示かどうか
	 * @return ギャラリーアダプター
	 */

	protected GalleryAdapter setGalleryProp(final PageDataInfo pPageDataInfo, final int pBookId,
			final String pPartsId,final Gallery pGallery,
			final TempPartsInfo pTempParts, boolean pFullScreenFlg) {
		// The two branches differ only in how the adapter is built: from the size alone when there
		// is no image, or from the book id, image list, rotation list and size. The sizing steps
		// after that are the same in both.
		GalleryAdapter sGalleryAdapter;
		if(pPageDataInfo.getImage() == null) {
			sGalleryAdapter = new GalleryAdapter(this,
					Integer.parseInt(pTempParts.getSize()));
			pGallery.setAdapter(sGalleryAdapter);

			// A minimum height is set only when the adapter reports a positive maximum bitmap
			// height, so zero keeps the layout's own height.
			final int sHeight = sGalleryAdapter.getMaxBmpHeight();
			if (sHeight > 0) {
			pGallery.setMinimumHeight(sHeight);
			}

			DisplayMetrics sDispMetrics = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(sDispMetrics);
			// The minimum width is a share of the screen width: 80% in full screen, 50% otherwise.
			// On a 720 px wide screen that is 576 or 360, and the cast truncates any fraction.
			if (pFullScreenFlg) {
				int sWidth = (int) (sDispMetrics.widthPixels * 0.8F);
				pGallery.setMinimumWidth(sWidth);
			} else {
				int sWidth = (int) (sDispMetrics.widthPixels * 0.5F);
				pGallery.setMinimumWidth(sWidth);
			}

		} else {
			sGalleryAdapter =
				new GalleryAdapter(this, String.valueOf(pBookId),
					pPageDataInfo.getImage(),
					pPageDataInfo.getRotationList(),
					Integer.parseInt(pTempParts.getSize()));

			pGallery.setAdapter(sGalleryAdapter);

			final int sHeight = sGalleryAdapter.getMaxBmpHeight();
			if (sHeight > 0) {
			pGallery.setMinimumHeight(sHeight);
			}

			DisplayMetrics sDispMetrics = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(sDispMetrics);
			if (pFullScreenFlg) {
				int sWidth = (int) (sDispMetrics.widthPixels * 0.8F);
				pGallery.setMinimumWidth(sWidth);
			} else {
				int sWidth = (int) (sDispMetrics.widthPixels * 0.5F);
				pGallery.setMinimumWidth(sWidth);
			}

		}
		return sGalleryAdapter;
	}

	/**
	 * リストパーツの共通プロパティ処理
	 * @param pPageDataInfo 画面情報
	 * @param pBookId 絵本ID
	 * @param pPartsId パーツID
	 * @param pSpinner リストパーツ情報
	 * @param pTempParts テンプレート
	 */
	protected void setListProp(final PageDataInfo pPageDataInfo,final int pBookId, final String pPartsId,
			Spinner pSpinner,Spinner pInputSpinner, LinearLayout pLayoutList, final TempPartsInfo pTempParts) {
		LogManager.d("", ">>> setListProp Start");
		// Holds the position selected in both spinners. It ends as a valid index in every branch
		// below.
		int sIndex = -1;

		// 既に設定された存在するといったリスト値選択
		List<String> sListDateList =
			DBManager.selectAllListDatasGroupId(getApplicationContext(),pBookId,pTempParts.getValue());

		// When the book has no values for this group, a single space entry is added so the
		// spinners have one item and index 0 stays valid. The returned list must therefore accept
		// add.
		if (sListDateList.size() == 0) {
			sListDateList.add(" ");
		}
		LogManager.d("", "dataInfo.getListValue()=" + pPageDataInfo.getListValue());
		// The saved value is matched by equals, and the first match sets the index.
		if (pPageDataInfo.getListValue() != null) {
			for (int ikey = 0; ikey < sListDateList.size(); ikey++) {
				if (sListDateList.get(ikey).equals(pPageDataInfo.getListValue())) {
					sIndex = ikey;
					break;
				}
			}

			// A saved value missing from the database list is put at the front and selected, so it
			// still shows. Example: [A, B] with saved C becomes [C, A, B] with index 0, and [" "]
			// with saved X becomes [X, " "].
			if (sIndex == -1) {
				sListDateList.add(0,pPageDataInfo.getListValue());
				sIndex = 0;
			}
		} else {
			sIndex = 0;
		}
		LogManager.d("", "index=" + sIndex);
		String [] sDataList = sListDateList.toArray(new String[0]);
		// The index is passed as a string, and setSpinners parses it back to an int.
		setSpinners(pSpinner, pInputSpinner, sDataList, pTempParts,String.valueOf(sIndex));
		// The template background colour goes on the container layout, not on the spinners.
		int sBackColor = Integer.parseInt(pTempParts.getBackcolor());
		pLayoutList.setBackgroundColor(sBackColor);

		LogManager.d("", "<<< setListProp End");
	}

	/**
	 * リストタイトルパーツの共通プロパティ処理
	 * @param pPageDataInfo 画面情報
	 * @param pBookId 絵本ID
	 * @param pPartsId パーツID
	 * @param pTextView リストタイトルパーツ情報
	 * @param pTempParts テンプレート
	 */
	protected void setListTitleProp(final PageDataInfo pPageDataInfo, final int pBookId,
			final String pPartsId, final TextView pTextView, final TempPartsInfo pTempParts) {

		// The list title size depends on both the template size and the font code, so the font
		// code must parse as an int here.
		int sFontSize = PartsAttributeConst.getActTextSize(PartsAttributeConst.FontSizeKind.LIST,
				Integer.parseInt(pTempParts.getSize()),
				Integer.parseInt(pTempParts.getFont()));

		pTextView.setTextSize(sFontSize);

		/** フォントの設定 */
		final String sSetFont = pTempParts.getFont();
		if (sSetFont != null) {
			setAnzuFont(pTextView,sSetFont);
		}

		/** 文字色の設定 */
		int sTextColor = Integer.parseInt(pTempParts.getColor());
		pTextView.setTextColor(sTextColor);

		// The title is looked up by book id and the template value as group id, the same key
		// setListProp uses for the values. A null result leaves the view's current text in place.
		String sListName = DBManager.selectListNameGroupId(getApplicationContext(),pBookId,pTempParts.getValue());

		if (sListName != null) {
			pTextView.setText(sListName);
		}
	}

	/**
	 * アイコンパーツの共通プロパティ処理
	 * @param pPageDataInfo 画面情報
	 * @param pBookId 絵本ID
	 * @param pPartsId パーツID
	 * @param pIconParts アイコンパーツ情報
	 * @param pTempParts テンプレート
	 */
	protected void setIconProp(final PageDataInfo pPageDataInfo,
			final int pBookId,final String pPartsId,
			final LinearLayout pIconParts, final TempPartsInfo pTempParts) {

		// Clearing first means calling this again replaces the icons instead of adding a second
		// set.
		pIconParts.removeAllViews();
		// 背景色
		int sColorId = Integer.parseInt(pTempParts.getBackcolor());

		pIconParts.setBackgroundColor(sColorId);

		/** アイコン表示エリアに選択されているアイコンを設定する。 */
		if (pPageDataInfo.getIconFile() != null) {

			// Each bitmap returned for the stored icon reference gets its own ImageView with the
			// unselected frame, added in array order.
			final Bitmap sIconBmp[] = ImageUtil.getIconBitMap(
					getApplicationContext(),String.valueOf(pBookId),
					pPageDataInfo.getIconFile());

			LogManager.d("","iconBmp.length=" + sIconBmp.length);

			for (int ikey =0;ikey < sIconBmp.length;ikey++) {
				LogManager.d("","IconBitMap=" + sIconBmp[ikey].toString());
			    final ImageView sImageView = new ImageView(getApplicationContext());
			    sImageView.setImageBitmap(sIconBmp[ikey]);
			    sImageView.setBackgroundResource(R.drawable.select_icon_off);
			    pIconParts.addView(sImageView);
			}
		} else {
			// With no icon stored, the container is left empty and made visible.
			pIconParts.setVisibility(View.VISIBLE);
		}


		LogManager.d("","view.getChildCount()=" + pIconParts.getChildCount());
	}

	/**
	 * テキストパーツの共通プロパティ処理
	 * @param pPageDataInfo 画面情報
	 * @param pBookId 絵本ID
	 * @param pPartsId パーツID
	 * @param pTextView テキストパーツ情報
	 * @param pTempParts テンプレート
	 * @param pPartsType パーツタイプ
	 */
	protected void setTitleProp(final PageDataInfo pPageDataInfo, final int pBookId,
			final String pPartsId, final TextView pTextView, final TempPartsInfo pTempParts,
			final int pPartsType) {

		/** テキストサイズの設定 */
		int sFontSize = PartsAttributeConst.getActTextSize(PartsAttributeConst.FontSizeKind.TITLE,
				Integer.parseInt(pTempParts.getSize()),
				Integer.parseInt(pTempParts.getFont()));

		// TextView.setTextSize(float) treats the value as scaled pixels (sp).
		pTextView.setTextSize(sFontSize);

		final String sSetFont = pTempParts.getFont();
		if (sSetFont != null) {
			setAnzuFont(pTextView, sSetFont);
		}

		/** 文字色の設定 */
		int sTextColor = Integer.parseInt(pTempParts.getColor());
		pTextView.setTextColor(sTextColor);

		/**  背景色の設定  */
		int sBgColor = Integer.parseInt(pTempParts.getBackcolor());
		pTextView.setBackgroundColor(sBgColor);

		/** データ表示 */
		if (pPageDataInfo.getTitle() != null) {
			// Every branch sets the saved title unchanged, so the part type does not change what
			// text is shown.
			switch(pPartsType) {
				case PartsConst.TITLE_B:
					pTextView.setText(pPageDataInfo.getTitle());
					break;
				case PartsConst.TITLE_C:
					pTextView.setText(pPageDataInfo.getTitle());
					break;
				default:
					pTextView.setText(pPageDataInfo.getTitle());
					break;
			}
		}
	}

	/**
	 * レイティングバーパーツの共通プロパティ処理
	 * @param pPageDataInfo 画面情報
	 * @param pBookId 絵本ID
	 * @param pPartsId パーツID
	 * @param pRatingBar レイティングバー情報
	 * @param pTempParts テンプレート
	 *
	 */
	protected void setRatingProp(final PageDataInfo pPageDataInfo,final int pBookId,
			final String pPartsId,final RatingBar pRatingBar, final TempPartsInfo pTempParts) {
		// 星の数を設定する
		final int sStar = Integer.parseInt(pTempParts.getValue());
		// The number of stars comes from the template's value field, not its size.
		pRatingBar.setNumStars(sStar);

		// 背景色
		int sColorId = Integer.parseInt(pTempParts.getBackcolor());
		pRatingBar.setBackgroundColor(sColorId);

		/** 表示データのセット */
		if (pPageDataInfo.getRatingValue() != null) {
			// The stored rating string is parsed as a float, so "3.5" shows three and a half
			// stars.
			float sSetRatingNum = Float.parseFloat(pPageDataInfo.getRatingValue());
			pRatingBar.setRating(sSetRatingNum);
		}
		pRatingBar.setIsIndicator(true); // 編集はできないようにしておく
	}

	/**
	 * レイティングタイトルパーツの共通プロパティ処理
	 * @param pPageDataInfo 画面情報
	 * @param pBookId 絵本ID
	 * @param pPartsId パーツID
	 * @param pTextView テキストパーツ情報
	 * @param pTempParts テンプレート
	 */
	protected void setRatingTitleProp(final PageDataInfo pPageDataInfo,
			final int pBookId, final String pPartsId,
			final TextView pTextView, final TempPartsInfo pTempParts) {

		int sFontSize = PartsAttributeConst.getActTextSize(PartsAttributeConst.FontSizeKind.RATING_TITLE,
				Integer.parseInt(pTempParts.getSize()),
				Integer.parseInt(pTempParts.getFont()));
		LogManager.d("## ##","RatingTitle size=" + sFontSize);
		pTextView.setTextSize(sFontSize);

		/** フォントの設定 */
		final String sSetFont = pTempParts.getFont();
		if (sSetFont != null) {
			setAnzuFont(pTextView, sSetFont);
		}

		/** 文字色の設定 */
		int sTextColor = Integer.parseInt(pTempParts.getColor());
		pTextView.setTextColor(sTextColor);

		/**  背景色の設定  */
		int sBgColor = Integer.parseInt(pTempParts.getBackcolor());
		pTextView.setBackgroundColor(sBgColor);

		 // The text comes from the template, not from page data, so every page using this template
		 // shows the same rating title.
		 pTextView.setText(pTempParts.getRatingTitle());
	}


	/**
	 * テキストパーツの共通プロパティ処理
	 * @param pPageDataInfo 画面情報
	 * @param pBookId 絵本ID
	 * @param pPartsId パーツID
	 * @param pTextView テキストパーツ情報
	 * @param pTempParts テンプレート
	 *
	 */
	protected void setTextProp(final PageDataInfo pPageDataInfo,final int pBookId, final String pPartsId,
			final TextView pTextView, final TempPartsInfo pTempParts) {
		/** テキストサイズの設定 */
		int sFontSize = PartsAttributeConst.getActTextSize(PartsAttributeConst.FontSizeKind.TEXT,
				Integer.parseInt(pTempParts.getSize()),
				Integer.parseInt(pTempParts.getFont()));
		LogManager.d(getClass().toString(),"size = " + sFontSize);
		pTextView.setTextSize(sFontSize);

		final String sSetFont = pTempParts.getFont();
		if (sSetFont != null) {
			setAnzuFont(pTextView,sSetFont);
		}

		/** 文字色の設定 */
		int sTextColor = Integer.parseInt(pTempParts.getColor());
		pTextView.setTextColor(sTextColor);

		/**  背景色の設定  */
		int sBgColor = Integer.parseInt(pTempParts.getBackcolor());
		pTextView.setBackgroundColor(sBgColor);

		/** テキストの入力値があれば入れる */
		if (	pPageDataInfo.getText() != null) {
			String textData = pPageDataInfo.getText();
			pTextView.setText(textData);
			// When the template's HTML flag is "1", the plain text set just above is replaced by
			// its rendered HTML. For example "<b>Hi</b>" shows a bold "Hi". The flag must not be
			// null.
			if (pTempParts.getHtmlFlag().equals("1")) {
				CharSequence sHtml = Html.fromHtml(textData);
				pTextView.setText(sHtml);
			}
		}
	}

	/**
	 * Anzuフォントの設定
	 * @param pTextView フォント変更するTextView
	 * @param pSetFont フォントコード
	 */
	protected void setAnzuFont(final TextView pTextView, final String pSetFont) {
		/** フォントの設定 */
		if (pSetFont.equals(String.valueOf(PartsAttributeConst.FONT_ANZU))) {
			// Only FONT_ANZU loads an external font file. Other codes, or a null path,
			// leave the current typeface as it is.
			String filename = FileUtil.getFontFilePath();
			if (filename != null) {
				// A new Typeface is created from the file on every call.
				Typeface typeface = Typeface.createFromFile(filename);
				pTextView.setTypeface(typeface);
	        }
		}
	}

	/**
	 * Spinner設定
	 * @param pInputSpinner 親画面スピナー
	 * @param pSpinner 子画面スピナー
	 *
	 * * 選択してるSpinner設定
	 */
	protected void setSpinners(final Spinner pSpinner,final Spinner pInputSpinner,
			final String [] pListData,final TempPartsInfo pTempParts,final String pSelected) {

		// One item list backs both adapters, so both spinners show the same entries with the same
		// styling.
		final List<SpinnerItem> sAdapterDate = new ArrayList<SpinnerItem>();

		// Font and size are read again for every item but are the same for all of them. When
		// either is null, FONT_DEFAULT and the list size for TEXT_SIZE_M are used.
		for (final String sData : pListData) {
			// 選択された内容を採用する
			final String sThisFont = pTempParts.getFont();
			final String sThisSize = pTempParts.getSize();

			int sFont = PartsAttributeConst.FONT_DEFAULT;
			int sSize = PartsAttributeConst.getActTextSize(PartsAttributeConst.FontSizeKind.LIST,PartsAttributeConst.TEXT_SIZE_M,PartsAttributeConst.FONT_DEFAULT);

			if (sThisFont != null) {
				// The font is resolved before the size because the list text size is computed from
				// both.
				sFont = Integer.valueOf(sThisFont);
			}

			if (sThisSize != null) {
				// The raw template size is converted with the resolved font into the actual list
				// text size.
				sSize = Integer.valueOf(sThisSize);
				sSize = PartsAttributeConst.
					getActTextSize(PartsAttributeConst.FontSizeKind.LIST,sSize,sFont);
			}

			// Text and background colours are parsed from the template for every item and must be
			// valid int strings.
			final int sColor = Integer.parseInt(pTempParts.getColor());
			final int sBackColor = Integer.parseInt(pTempParts.getBackcolor());
			sAdapterDate.add(new SpinnerItem(
					new String(sData),sSize,sFont,sColor,sBackColor));
		}

		final SpinnerAdapter sSpinnerAdapter = new SpinnerAdapter(getApplicationContext(),
				R.layout.listitem_spinner,R.id.listitem_spinner_text,
				sAdapterDate,this);

		// The display spinner keeps the adapter's default drop-down view.
		pSpinner.setAdapter(sSpinnerAdapter);

		final SpinnerAdapter sInputSpinnerAdapter = new SpinnerAdapter(getApplicationContext(),
				R.layout.listitem_spinner,R.id.listitem_spinner_text,
				sAdapterDate,this);
		// Only the input spinner uses the platform's standard drop-down item layout.
		sInputSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		pInputSpinner.setAdapter(sInputSpinnerAdapter);

		LogManager.d(getClass().toString(),"setSpinners selected=" + pSelected);

		// The selection must be a valid item index. setListProp always passes one in range.
		if (pSelected != null) {
			pSpinner.setSelection(Integer.valueOf(pSelected).intValue());
			pInputSpinner.setSelection(Integer.valueOf(pSelected).intValue());
		}
		/** スピナーの活性制御 */
		pSpinner.setBackgroundResource(R.drawable.border_invisible);
		pSpinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		pInputSpinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		pSpinner.setEnabled(false);
	}


}
