/*
 * Converts between three things: the localized labels shown in the editor's spinners, the numeric
 * IDs stored for each part's image size, text size, font, rating and background, and the spinner
 * positions used to reselect them. It also applies a background code to a View. Label matching
 * compares the given text with strings loaded from resources, and each lookup falls back to a
 * fixed default when nothing matches. Color positions come from two lazily built static tables
 * shared by all callers: colorList fixes the order of color labels, and colorPositionMap maps each
 * resolved color value to its index in that list, so the list must exist first.
 */
package jp.talridex.apl.pictbook.parts;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.talridex.apl.pictbook.R;
import jp.talridex.apl.pictbook.log.LogManager;

public class PartsAttributeConst {

	/**
	 * Picks which size table getActTextSize reads; RATING_TITLE and LIST currently return the same
	 * numbers.
	 */
	public enum FontSizeKind{
		TEXT,
		TITLE,
		RATING_TITLE,
		LIST
	}
	
	//////////////////////////////////////////////////////////////////////
	
	//パーツ種別
	public static final int TYPE_BACK = 1231;
	public static final int TYPE_TEXT = 1232;
	
	//画像サイズ
	public static final int SIZE_SINGLE_L = 6;
	/**
	 * Single and double IDs overlap (4 is both SIZE_SINGLE_M and SIZE_DOUBLE_L, 3 is both
	 * SIZE_SINGLE_S and SIZE_DOUBLE_M), so an ID only makes sense together with its category;
	 * getImageSizeSpinnerPosition takes isDouble for that reason.
	 */
	public static final int SIZE_SINGLE_M = 4;
	public static final int SIZE_SINGLE_S = 3;
	public static final int SIZE_DOUBLE_L = 4;
	public static final int SIZE_DOUBLE_M = 3;
	public static final int SIZE_DOUBLE_S = 2;
	
	//文字サイズ
	public static final int TEXT_SIZE_L = 2;
	/**
	 * The larger label gets the smaller number (L 2, M 3, S 5); getActTextSize and
	 * getTextSizeSpinnerPosition compare against these exact values.
	 */
	public static final int TEXT_SIZE_M = 3;
	public static final int TEXT_SIZE_S = 5;
	
	//パーツの色ID
	public static final int COLOR_TRANSPALENT = 0x00000000;
	/**
	 * White and black are full ARGB values while the other colors are small codes; white, black
	 * and the small codes share setBackGroundTex's switch with the BACK_ codes, so every value
	 * used there must stay distinct.
	 */
	public static final int COLOR_WHITE = 0xffffffff;
	public static final int COLOR_BLACK = 0xff000000;
	public static final int COLOR_RED_PALE = 5;
	public static final int COLOR_RED_BRIGHT = 6;
	public static final int COLOR_BLUE_PALE = 7;
	public static final int COLOR_BLUE_BRIGHT = 8;
	public static final int COLOR_YELLOW_PALE = 10;
	public static final int COLOR_YELLOW_BRIGHT = 11;
	public static final int COLOR_GREEN_BRIGHT = 13;
	
	/**
	 * Built on first use by createColorMap; the key is a color value resolved from resources, and
	 * the value is that color's index in colorList.
	 */
	public static Map<Integer, Integer> colorPositionMap = null;
	/**
	 * Holds string resource IDs of color labels in spinner order; it is built once by
	 * createColorList and returned directly by getColorList, so every caller shares the same list.
	 */
	public static List<Integer> colorList = null;
	
	//フォントID
	public static final int FONT_DEFAULT = 412211;
	public static final int FONT_ANZU = 422222;
	
	//フォント名
	public static final String FONTNAME_ANZU = "/APJapanesefont.ttf";
	
	//星評価ID
	public static final int RATING_S = 3;
	/**
	 * getRatingId maps the rating_three label to 3 and rating_five to 5; getRatingSpinnerPosition
	 * puts RATING_M first.
	 */
	public static final int RATING_M = 5;
	
	//背景画像種別
	public static final int BACK_OLD_PAPER = 1;
	public static final int BACK_PARCHMENT = 2;
	public static final int BACK_ONEPOINT_2 = 4;
	public static final int BACK_WOOD = 9;
	public static final int BACK_GREEN_PALE = 12;
	public static final int BACK_GRADATION1 = 432;
	public static final int BACK_WHITE_PAPER = 44;
	public static final int BACK_ONEPOINT_3 = 567;
	public static final int BACK_GRADATION2 = 2321;
	public static final int BACK_ONEPOINT_4 = 5537;
	
	/**
	 * Mixes color codes with BACK_GREEN_PALE, which setBackGroundTex also paints as a plain color
	 * resource.
	 */
	public static int[] BackColors = new int[] {
			COLOR_WHITE,
			COLOR_BLACK,
			COLOR_RED_PALE,
			COLOR_RED_BRIGHT,
			COLOR_BLUE_PALE,
			COLOR_BLUE_BRIGHT,
			COLOR_YELLOW_PALE,
			COLOR_YELLOW_BRIGHT,
			BACK_GREEN_PALE,
			COLOR_GREEN_BRIGHT,
	};
	
	/**
	 * Texture codes; in setBackGroundTex each of these has a separate preview drawable.
	 */
	public static int[] BackTex = new int[] {
		BACK_OLD_PAPER,
		BACK_WHITE_PAPER,
		BACK_PARCHMENT,
		BACK_WOOD
	};
	
	/**
	 * In setBackGroundTex only BACK_ONEPOINT_2 and BACK_GRADATION2 of these switch to a preview
	 * drawable; the other three use one drawable either way.
	 */
	public static int[] backOneP = new int[] {
		BACK_ONEPOINT_2,
		BACK_ONEPOINT_3,
		BACK_ONEPOINT_4,
		BACK_GRADATION1,
		BACK_GRADATION2
	};
	
	/**
	 * Reads the cursor's current row from column tenp_item_1 up to, but not including, the last
	 * column, keeping non-null values in column order; with 10 columns and tenp_item_1 at index 3,
	 * columns 3 to 8 are read. The cursor must already sit on a row and contain that column.
	 */
	public static String[] getTenpPartsIdArray( Cursor tenpCursor ){
		List<String> tenpParts_list = new ArrayList<String>();
		
		
		for( int i = tenpCursor.getColumnIndex("tenp_item_1"); i < tenpCursor.getColumnCount() -1; i++ ){
			String item_id = tenpCursor.getString(i);
			if( item_id != null )
				tenpParts_list.add( item_id );
		}
		
		// A row whose item columns are all null gives an empty array, not null.
		return tenpParts_list.toArray(new String[0]);
	}
	
	
	/**
	 * categorySize 1 uses the single table and 2 the double table, comparing sizeString with the
	 * size_large, size_medium and size_small labels; any other category returns SIZE_SINGLE_S
	 * without reading sizeString. An unmatched label gives the medium ID, so category 2 with an
	 * unknown label returns 3.
	 */
	public static int getImageSizeId( Context context, String sizeString, int categorySize ){
		int id = SIZE_SINGLE_M;
		switch(categorySize){
		case 1:
			if( sizeString.equals(context.getString(R.string.size_large)) )
				id = SIZE_SINGLE_L;
			else if( sizeString.equals(context.getString(R.string.size_medium)) )
				id = SIZE_SINGLE_M;
			else if( sizeString.equals(context.getString(R.string.size_small)) )
				id = SIZE_SINGLE_S;
			break;
		case 2:
			if( sizeString.equals(context.getString(R.string.size_large)) )
				id = SIZE_DOUBLE_L;
			else if( sizeString.equals(context.getString(R.string.size_medium)) )
				id = SIZE_DOUBLE_M;
			else if( sizeString.equals(context.getString(R.string.size_small)) )
				id = SIZE_DOUBLE_S;
			else
				id = SIZE_DOUBLE_M;
			break;
		default:
			id = SIZE_SINGLE_S;
			break;
		}
		return id;
	}
	
	/**
	 * Unmatched labels fall back to TEXT_SIZE_M; for example the size_small label returns 5.
	 */
	public static int getTextSizeId( Context context, String sizeString ){
		int id = TEXT_SIZE_M;
			if( sizeString.equals(context.getString(R.string.size_large)) )
				id = TEXT_SIZE_L;
			else if( sizeString.equals(context.getString(R.string.size_medium)) )
				id = TEXT_SIZE_M;
			else if( sizeString.equals(context.getString(R.string.size_small)) )
				id = TEXT_SIZE_S;
		return id;
	}
	
	/**
	 * Positions follow large, medium, small as 0, 1, 2, and any unknown ID returns 1; ID 4 gives 0
	 * when isDouble is true but 1 when it is false.
	 */
	public static int getImageSizeSpinnerPosition( int imgSizeId, boolean isDouble ){
		if( isDouble ){
			if( imgSizeId == SIZE_DOUBLE_L )
				return 0;
			if( imgSizeId == SIZE_DOUBLE_M )
				return 1;
			if( imgSizeId == SIZE_DOUBLE_S )
				return 2;
		} else {
			if( imgSizeId == SIZE_SINGLE_L )
				return 0;
			if( imgSizeId== SIZE_SINGLE_M )
				return 1;
			if( imgSizeId == SIZE_SINGLE_S )
				return 2;
		}
		return 1;
	}
	
	/**
	 * Same large, medium, small order as the image size spinner, with 1 for any unknown ID.
	 */
	public static int getTextSizeSpinnerPosition( int textSizeId ){
		if( textSizeId == TEXT_SIZE_L )
			return 0;
		
		if( textSizeId == TEXT_SIZE_M )
			return 1;
		
		if( textSizeId == TEXT_SIZE_S )
			return 2;
		
		return 1;
	}
	
	/**
	 * Any ID other than RATING_M, including unknown ones, selects position 1.
	 */
	public static int getRatingSpinnerPosition( int ratingId ){
		if( ratingId == RATING_M )
			return 0;
		else
			return 1;
	}
	
	/**
	 * get font size value used at actual Activity
	 * @param type : view type
	 * @param titleFontSize : font size ID
	 * @param fontId : font id
	 * @return
	 */
	public static int getActTextSize( FontSizeKind type, int titleFontSize, int fontId ){
		// These lines print only when LogManager's mask includes DEBUG.
		LogManager.d(PartsAttributeConst.class.toString(), "FontSizeKind type = " + type);
		LogManager.d(PartsAttributeConst.class.toString(), "size = " + titleFontSize);
		LogManager.d(PartsAttributeConst.class.toString(), "font = " + fontId);
		// Each kind has three sizes, and FONT_ANZU always gets a larger number than other fonts at
		// the same size; for example TITLE with TEXT_SIZE_M returns 40 for FONT_ANZU and 30
		// otherwise.
		switch(type){
		case TEXT:
			if( titleFontSize == PartsAttributeConst.TEXT_SIZE_L ){
				if( fontId == PartsAttributeConst.FONT_ANZU )
					return 30;
				else
					return 23;
			}
			if( titleFontSize == PartsAttributeConst.TEXT_SIZE_M ){
				if( fontId == PartsAttributeConst.FONT_ANZU )
					return 25;
				else
					return 19;
			}
			if( titleFontSize == PartsAttributeConst.TEXT_SIZE_S ){
				if( fontId == PartsAttributeConst.FONT_ANZU )
					return 21;
				else
					return 16;
			}
			break;
		case TITLE:
			if( titleFontSize == PartsAttributeConst.TEXT_SIZE_L ){
				if( fontId == PartsAttributeConst.FONT_ANZU ){
					return 45;
				} else {
					return 35;
				}
			}
			if( titleFontSize == PartsAttributeConst.TEXT_SIZE_M ){
				if( fontId == PartsAttributeConst.FONT_ANZU ){
					return 40;
				} else {
					return 30;
				}
			}
			if( titleFontSize == PartsAttributeConst.TEXT_SIZE_S ){
				if( fontId == PartsAttributeConst.FONT_ANZU ){
					return 35;
				} else {
					return 27;
				}
			}
			break;
		case RATING_TITLE:
			if( titleFontSize == PartsAttributeConst.TEXT_SIZE_L ){
				if( fontId == PartsAttributeConst.FONT_ANZU ){
					return 26;
				} else {
					return 20;
				}
			}
			if( titleFontSize == PartsAttributeConst.TEXT_SIZE_M ){
				if( fontId == PartsAttributeConst.FONT_ANZU ){
					return 21;
				} else {
					return 16;
				}
			}
			if( titleFontSize == PartsAttributeConst.TEXT_SIZE_S ){
				if( fontId == PartsAttributeConst.FONT_ANZU ){
					return 17;
				} else {
					return 12; //TODO 調整
				}
			}
			break;
		case LIST:
			if( titleFontSize == PartsAttributeConst.TEXT_SIZE_L ){
				if( fontId == PartsAttributeConst.FONT_ANZU ){
					return 26;
				} else {
					return 20;
				}
			}
			if( titleFontSize == PartsAttributeConst.TEXT_SIZE_M ){
				if( fontId == PartsAttributeConst.FONT_ANZU ){
					return 21;
				} else {
					return 16;
				}
			}
			if( titleFontSize == PartsAttributeConst.TEXT_SIZE_S ){
				if( fontId == PartsAttributeConst.FONT_ANZU ){
					return 17;
				} else {
					return 12; //TODO 調整
				}
			}
			break;
		}
		// Reached when the size ID matches none of TEXT_SIZE_L, M or S, so callers get 0.
		return 0;
	}
	
	/**
	 * Returns an actual color value rather than a code: plain Color constants for transparent,
	 * black and white, and resource colors for the rest. An unmatched label returns black.
	 */
	public static int getColorId( Context context, String colorString ){
		int color_bg = Color.BLACK;
		if( colorString.equals(context.getString(R.string.color_transparent)) )
			color_bg = Color.TRANSPARENT;
		else if( colorString.equals(context.getString(R.string.color_brack)) )
			color_bg = Color.BLACK;
		else if( colorString.equals(context.getString(R.string.color_white)) )
			color_bg = Color.WHITE;
		else if( colorString.equals(context.getString(R.string.selectBackground_red_bright)) )
			color_bg = context.getResources().getColor(R.color.back_red_bright);
		else if( colorString.equals(context.getString(R.string.selectBackground_red_pale)) )
			color_bg = context.getResources().getColor(R.color.back_red_pale);
		else if( colorString.equals(context.getString(R.string.selectBackground_blue_bright)) )
			color_bg = context.getResources().getColor(R.color.back_blue_bright);
		else if( colorString.equals(context.getString(R.string.selectBackground_blue_pale)) )
			color_bg = context.getResources().getColor(R.color.back_blue_pale);
		else if( colorString.equals(context.getString(R.string.selectBackground_green_bright)) )
			color_bg = context.getResources().getColor(R.color.back_green_bright);
		else if( colorString.equals(context.getString(R.string.selectBackground_green_pale)) )
			color_bg = context.getResources().getColor(R.color.back_green_pale);
		else if( colorString.equals(context.getString(R.string.selectBackground_yellow_bright)) )
			color_bg = context.getResources().getColor(R.color.back_yellow_bright);
		else if( colorString.equals(context.getString(R.string.selectBackground_yellow_pale)) )
			color_bg = context.getResources().getColor(R.color.back_yellow_pale);
		return color_bg;
	}
	
	public static int getColorPosi( Context context, int backColor, int partsType ){
		// 色マップは色リストの並びを参照するため、先にリストを用意する
		if( colorList == null )	createColorList(context);
		if( colorPositionMap == null )	createColorMap(context);
		// The map value is unboxed, so a backColor that is not one of the mapped color values
		// throws NullPointerException.
		return colorPositionMap.get(backColor);
	}
	
	public static List<Integer> getColorList( Context context ){
		if( colorList == null ) createColorList(context);
		return colorList;
	}
	
	/**
	 * The order added here defines the spinner positions that createColorMap records; for example
	 * white is index 1 and black is index 2.
	 */
	private static void createColorList( Context context ){
		colorList = new ArrayList<Integer>();
		colorList.add(R.string.color_transparent);
		colorList.add(R.string.color_white);
		colorList.add(R.string.color_brack);
		colorList.add(R.string.selectBackground_red_bright);
		colorList.add(R.string.selectBackground_red_pale);
		colorList.add(R.string.selectBackground_blue_bright);
		colorList.add(R.string.selectBackground_blue_pale);
		colorList.add(R.string.selectBackground_green_bright);
		colorList.add(R.string.selectBackground_green_pale);
		colorList.add(R.string.selectBackground_yellow_bright);
		colorList.add(R.string.selectBackground_yellow_pale);
		// Building the map here means getColorPosi's own map check normally finds it already
		// present.
		if(colorPositionMap == null)	createColorMap(context);
	}
	
	/**
	 * Requires colorList to be built, since every value is an indexOf into it. If two resources
	 * resolve to the same color value, the later put replaces the earlier position.
	 */
	private static void createColorMap( Context context ){
		colorPositionMap = new HashMap<Integer, Integer>();
		
		Resources res = context.getResources();
		colorPositionMap.put( res.getColor(R.color.transparent), colorList.indexOf(R.string.color_transparent) );
		colorPositionMap.put( res.getColor(R.color.black), colorList.indexOf(R.string.color_brack) );
		colorPositionMap.put( res.getColor(R.color.white), colorList.indexOf(R.string.color_white) );
		colorPositionMap.put( res.getColor(R.color.back_red_bright), colorList.indexOf(R.string.selectBackground_red_bright) );
		colorPositionMap.put( res.getColor(R.color.back_red_pale), colorList.indexOf(R.string.selectBackground_red_pale) );
		colorPositionMap.put( res.getColor(R.color.back_blue_bright), colorList.indexOf(R.string.selectBackground_blue_bright) );
		colorPositionMap.put( res.getColor(R.color.back_blue_pale), colorList.indexOf(R.string.selectBackground_blue_pale) );
		colorPositionMap.put( res.getColor(R.color.back_green_bright), colorList.indexOf(R.string.selectBackground_green_bright) );
		colorPositionMap.put( res.getColor(R.color.back_green_pale), colorList.indexOf(R.string.selectBackground_green_pale) );
		colorPositionMap.put( res.getColor(R.color.back_yellow_bright), colorList.indexOf(R.string.selectBackground_yellow_bright) );
		colorPositionMap.put( res.getColor(R.color.back_yellow_pale), colorList.indexOf(R.string.selectBackground_yellow_pale) );
	}
	
	/**
	 * FONT_DEFAULT and unknown IDs select position 0, and FONT_ANZU selects position 1.
	 */
	public static int getFontSpinnerPosi( int fontId ){
		
		if( fontId == FONT_DEFAULT ){
			return 0;
		}
		if( fontId == FONT_ANZU ){
			return 1;
		}
		return 0;
	}
	
	/**
	 * An unmatched label keeps FONT_DEFAULT.
	 */
	public static int getFontID( Context mContext, String textFontItem ){
		
		int tmp_fontID = FONT_DEFAULT;
		
		if( textFontItem.equals(mContext.getString(R.string.font_default)) )
			tmp_fontID = FONT_DEFAULT;
		else if( textFontItem.equals(mContext.getString(R.string.font_anzu)) )
			tmp_fontID = FONT_ANZU;
		
		return tmp_fontID;
	}
	
	/**
	 * An unmatched label keeps RATING_M.
	 */
	public static int getRatingId( Context mContext, String starNum ){
		int tmp_ratingId = RATING_M;
		if( starNum.equals(mContext.getString(R.string.rating_five)) )
			tmp_ratingId = RATING_M;
		else if( starNum.equals(mContext.getString(R.string.rating_three)) )
			tmp_ratingId = RATING_S;
		return tmp_ratingId;
	}
	
	/**
	 * White and black are set with setBackgroundColor, while the other colors and the textures are
	 * set through resource IDs. For textures, isPreview picks the _prev drawable where one exists;
	 * BACK_ONEPOINT_3, BACK_ONEPOINT_4 and BACK_GRADATION1 use the same drawable in both cases. A
	 * code that matches no case, such as COLOR_TRANSPALENT, leaves the background as it was.
	 */
	public static void setBackGroundTex( View view, int code, boolean isPreview ){
		switch(code){
		case COLOR_WHITE:
			view.setBackgroundColor(Color.WHITE);
			break;
		case COLOR_BLACK:
			view.setBackgroundColor(Color.BLACK);
			break;
		case COLOR_RED_PALE:
			view.setBackgroundResource(R.color.back_red_pale);
			break;
		case COLOR_RED_BRIGHT:
			view.setBackgroundResource(R.color.back_red_bright);
			break;
		case COLOR_BLUE_BRIGHT:
			view.setBackgroundResource(R.color.back_blue_bright);
			break;
		case COLOR_BLUE_PALE:
			view.setBackgroundResource(R.color.back_blue_pale);
			break;
		case COLOR_YELLOW_BRIGHT:
			view.setBackgroundResource(R.color.back_yellow_bright);
			break;
		case COLOR_YELLOW_PALE:
			view.setBackgroundResource(R.color.back_yellow_pale);
			break;
		case BACK_GREEN_PALE:
			view.setBackgroundResource(R.color.back_green_pale);
			break;
		case COLOR_GREEN_BRIGHT:
			view.setBackgroundResource(R.color.back_green_bright);
			break;
		//背景テクスチャ用
		case BACK_OLD_PAPER:
			if( isPreview )
				view.setBackgroundResource(R.drawable.texture_old_paper_prev);
			else
				view.setBackgroundResource(R.drawable.texture_old_paper);
			break;
		case BACK_WHITE_PAPER:
			if( isPreview )
				view.setBackgroundResource(R.drawable.texture_white_paper_prev);
			else
				view.setBackgroundResource(R.drawable.texture_white_paper);
			break;
		case BACK_ONEPOINT_2:
			if( isPreview )
				view.setBackgroundResource(R.drawable.texture_onepoint2_prev);
			else
				view.setBackgroundResource(R.drawable.texture_onepoint2);
			break;
		case BACK_ONEPOINT_3:
			view.setBackgroundResource(R.drawable.texture_onepoint3);
			break;
		case BACK_ONEPOINT_4:
			view.setBackgroundResource(R.drawable.texture_onepoint4);
			break;
		case BACK_PARCHMENT:
			if( isPreview )
				view.setBackgroundResource(R.drawable.texture_paper_parchment_prev);
			else
				view.setBackgroundResource(R.drawable.texture_paper_parchment);
			break;
		case BACK_WOOD:
			if( isPreview )
				view.setBackgroundResource(R.drawable.texture_wood_prev);
			else
				view.setBackgroundResource(R.drawable.texture_wood);
			break;
		case BACK_GRADATION1:
			view.setBackgroundResource(R.drawable.texture_gradation_blue);
			break;
		case BACK_GRADATION2:
			if( isPreview )
				view.setBackgroundResource(R.drawable.texture_gradation_yellow_prev);
			else
				view.setBackgroundResource(R.drawable.texture_gradation_yellow);
			break;
		}
	}
}
