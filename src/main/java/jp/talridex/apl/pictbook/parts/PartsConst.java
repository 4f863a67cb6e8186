/*
 * Maps each integer part-type code to a PartsInfo entry (layout, label string, view ids and the
 * category of each view) and, for two-region parts, to a pair of region-name string resources.
 * Category codes are small numbers, while part codes fall in per-family hundreds ranges (image
 * 1xx, text 2xx, title 3xx, rating 4xx, icon 501, feature 6xx, gallery 7xx, movie 8xx, sound 9xx),
 * so the two kinds never collide. Both static maps are filled lazily on the first lookup through
 * getPartsInfo or getPartsName. Callers need no setup call first, and a code with no entry yields
 * null.
 */
package jp.talridex.apl.pictbook.parts;

import java.util.HashMap;
import java.util.Map;

import jp.talridex.apl.pictbook.R;

/**
 * パーツを識別するために用いる定数クラス
 * 
 */
public class PartsConst {

    /** List */
    public static final int CATEGORY_LIST = 6;
    /**
     * The three list categories only appear in the FEATURE entries: FEATURE uses
     * CATEGORY_LIST_NONAME alone, and FEATURE_A and FEATURE_B pair CATEGORY_LIST_NAME with
     * CATEGORY_LIST_ELEMENT.
     */
    public static final int CATEGORY_LIST_NAME = 7;
    public static final int CATEGORY_LIST_NONAME = 8;
    public static final int CATEGORY_LIST_ELEMENT = 9;
    
    /**
     * Feature codes step by three (601, 604, 607), and each one is registered with its own list
     * layout and label.
     */
    public static final int FEATURE = 601;
    public static final int FEATURE_A = 604; // 複合
    public static final int FEATURE_B = 607; // 複合

    /**
     * Keyed by part-type code; it stays empty until createMap runs from the first getPartsInfo
     * call, and afterwards the non-empty check keeps it from being rebuilt.
     */
    private static Map<Integer, PartsInfo> viewMap = new HashMap();
    /**
     * Holds entries only for codes whose layout has two regions that each need a visible name; it
     * is filled separately from viewMap, by the first getPartsName call.
     */
    private static Map<Integer, Integer[]> viewNameMap = new HashMap();

    /** Text **/
    public static final int CATEGORY_TEXT = 2;
    public static final int TEXT_FILL = 201;
    public static final int TEXT_CENTER = 202;
    public static final int TEXT_LEFT = 203;
    public static final int TEXT_RIGHT = 204;
    /**
     * Registered with two view ids that are both CATEGORY_TEXT, and named left and right in
     * createNameMap.
     */
    public static final int TEXT_DOUBLE = 205;//複数設定用

    /** Image **/
    public static final int CATEGORY_IMAGE = 1;
    public static final int IMAGE_CENTER = 101;
    public static final int IMAGE_LEFT = 102;
    public static final int IMAGE_RIGHT = 103;
    /**
     * The suffix comments give the on-screen order of the two regions, and createMap lists view
     * ids and categories in that same order. For example, 104 puts the image id first and 106 puts
     * the text id first.
     */
    public static final int IMAGE_LEFT_TEXT = 104; // image->text
    public static final int IMAGE_RIGHT_TEXT = 106; // text->image

    // sound
    public static final int CATEGORY_SOUND = 12;
    public static final int SOUND_CENTER = 901;
    public static final int SOUND_LEFT = 902;
    public static final int SOUND_RIGHT = 903;
    public static final int SOUND_LEFT_TEXT = 904; // sound->text
    public static final int SOUND_RIGHT_TEXT = 905; // text->sound

    // movie
    public static final int CATEGORY_MOVIE = 11;
    public static final int MOVIE_CENTER = 801;
    public static final int MOVIE_LEFT = 802;
    public static final int MOVIE_RIGHT = 803;
    public static final int MOVIE_LEFT_TEXT = 804; // movie->text
    public static final int MOVIE_RIGHT_TEXT = 806; // text->movie

    

    /** icon **/
    public static final int CATEGORY_ICON = 5;
    public static final int ICON = 501;

    /** rating **/
    public static final int CATEGORY_RATING = 3;
    public static final int RATING = 401;
    public static final int RATING_TITLE_A = 402;
    public static final int RATING_TITLE_B = 403;

    /** title */
    public static final int CATEGORY_TITLE = 4;
    public static final int TITLE_A = 301;
    public static final int TITLE_B = 302;
    public static final int TITLE_C = 303;

    // gallery
    public static final int CATEGORY_GALLERY = 10;
    public static final int GALLERY_CENTER = 701;
    public static final int GALLERY_LEFT = 702;
    public static final int GALLERY_RIGHT = 703;
    public static final int GALLERY_LEFT_TEXT = 704; // gallery->text
    public static final int GALLERY_RIGHT_TEXT = 706; // text->gallery

    /**
     * Uses emptiness as the "not yet built" flag, so the first call pays for building every entry.
     * Passing a category constant such as CATEGORY_IMAGE (1) returns null, because only part codes
     * are keys.
     */
    public static PartsInfo getPartsInfo(int partsType) {
        if (viewMap.isEmpty()) {
            createMap();
        }
        return viewMap.get(partsType);
    }
    
    /**
     * Returns the array stored in the map itself, so a caller that writes into it changes what
     * every later caller receives. Single-region codes such as IMAGE_CENTER have no entry and
     * return null.
     */
    public static Integer[] getPartsName(int partsType) {
        if (viewNameMap.isEmpty()) {
            createNameMap();
        }
        return viewNameMap.get(partsType);
    }
    
    /**
     * In every entry the view-id array and the category array have the same length, and position i
     * of one describes position i of the other. A single-region part therefore has one id paired
     * with one category.
     */
    private static void createMap() {

        viewMap.put(PartsConst.IMAGE_CENTER, new PartsInfo(R.layout.parts_image_001, R.string.dialogPartsItem_image_001,
                new int[] { R.id.id_image_001 }, new int[] { PartsConst.CATEGORY_IMAGE }));

        viewMap.put(PartsConst.IMAGE_LEFT, new PartsInfo(R.layout.parts_image_002, R.string.dialogPartsItem_image_002,
                new int[] { R.id.id_image_002 }, new int[] { PartsConst.CATEGORY_IMAGE }));

        viewMap.put(PartsConst.IMAGE_RIGHT,
                new PartsInfo(R.layout.parts_image_003, R.string.dialogPartsItem_image_003, new int[] { R.id.id_image_003 },
                        new int[] { PartsConst.CATEGORY_IMAGE }));

        // Image region first, then text, which matches {CATEGORY_IMAGE, CATEGORY_TEXT} at the same
        // positions.
        viewMap.put(PartsConst.IMAGE_LEFT_TEXT,
                new PartsInfo(R.layout.parts_image_004, R.string.dialogPartsItem_image_004, new int[] { R.id.id_image_004_image,
                        R.id.id_image_004_text }, new int[] { PartsConst.CATEGORY_IMAGE, PartsConst.CATEGORY_TEXT }));

        // The reverse layout lists the text id before the image id, and its categories follow the
        // same order, so index 0 is text here.
        viewMap.put(PartsConst.IMAGE_RIGHT_TEXT,
                new PartsInfo(R.layout.parts_image_006, R.string.dialogPartsItem_image_005, new int[] {
                        R.id.id_image_006_text, R.id.id_image_006_image }, new int[] { PartsConst.CATEGORY_TEXT,
                        PartsConst.CATEGORY_IMAGE }));

        viewMap.put(PartsConst.TEXT_FILL, new PartsInfo(R.layout.parts_text_001, R.string.dialogPartsItem_text_001,
                new int[] { R.id.id_text_001 }, new int[] { PartsConst.CATEGORY_TEXT }));

        viewMap.put(PartsConst.TEXT_CENTER, new PartsInfo(R.layout.parts_text_002, R.string.dialogPartsItem_text_002,
                new int[] { R.id.id_text_002 }, new int[] { PartsConst.CATEGORY_TEXT }));

        viewMap.put(PartsConst.TEXT_LEFT, new PartsInfo(R.layout.parts_text_003, R.string.dialogPartsItem_text_003,
                new int[] { R.id.id_text_003 }, new int[] { PartsConst.CATEGORY_TEXT }));

        viewMap.put(PartsConst.TEXT_RIGHT, new PartsInfo(R.layout.parts_text_004, R.string.dialogPartsItem_text_004,
                new int[] { R.id.id_text_004 }, new int[] { PartsConst.CATEGORY_TEXT }));

        // Both regions carry CATEGORY_TEXT, so code that looks regions up by category alone cannot
        // tell them apart; only their position (0 or 1) separates them.
        viewMap.put(PartsConst.TEXT_DOUBLE,
                new PartsInfo(R.layout.parts_text_005, R.string.dialogPartsItem_text_005, new int[] { R.id.id_text_005_1,
                        R.id.id_text_005_2 }, new int[] { PartsConst.CATEGORY_TEXT, PartsConst.CATEGORY_TEXT }));

        viewMap.put(PartsConst.TITLE_A, new PartsInfo(R.layout.parts_title_001, R.string.dialogPartsItem_title_001,
                new int[] { R.id.id_title_001 }, new int[] { PartsConst.CATEGORY_TITLE }));

        viewMap.put(PartsConst.TITLE_B, new PartsInfo(R.layout.parts_title_002, R.string.dialogPartsItem_title_002,
                new int[] { R.id.id_title_002 }, new int[] { PartsConst.CATEGORY_TITLE }));

        viewMap.put(PartsConst.TITLE_C, new PartsInfo(R.layout.parts_title_003, R.string.dialogPartsItem_title_003,
                new int[] { R.id.id_title_003 }, new int[] { PartsConst.CATEGORY_TITLE }));

        // The plain rating part has just the rating base view, while the two titled variants below
        // add a text region in front of it.
        viewMap.put(PartsConst.RATING, new PartsInfo(R.layout.parts_rating_001, R.string.dialogPartsItem_rating_001,
                new int[] { R.id.id_rating_001_base }, new int[] { PartsConst.CATEGORY_RATING }));

        // Title text at index 0 and rating base at index 1; RATING_TITLE_B below uses the same
        // two-category order with its own layout.
        viewMap.put(PartsConst.RATING_TITLE_A, new PartsInfo(R.layout.parts_rating_002, R.string.dialogPartsItem_rating_002,
                new int[] { R.id.id_rating_title_002, R.id.id_rating_002_base }, new int[] { PartsConst.CATEGORY_TEXT,
                        PartsConst.CATEGORY_RATING }));

        viewMap.put(PartsConst.RATING_TITLE_B, new PartsInfo(R.layout.parts_rating_003, R.string.dialogPartsItem_rating_003,
                new int[] { R.id.id_rating_title_003, R.id.id_rating_003_base }, new int[] { PartsConst.CATEGORY_TEXT,
                        PartsConst.CATEGORY_RATING }));

        // The only icon entry, with one base view under CATEGORY_ICON.
        viewMap.put(PartsConst.ICON, new PartsInfo(R.layout.parts_icon, R.string.dialogPartsItem_icon001,
                new int[] { R.id.id_icon_base }, new int[] { PartsConst.CATEGORY_ICON }));

        // The unnamed list has a single input base view, unlike FEATURE_A and FEATURE_B, which add
        // a name view at index 0.
        viewMap.put(PartsConst.FEATURE, new PartsInfo(R.layout.parts_feature_001, R.string.dialogPartsItem_list_001,
                new int[] { R.id.id_feature_001_input_base }, new int[] { PartsConst.CATEGORY_LIST_NONAME }));
    
        // Index 0 is the list-name view and index 1 the element input base. Neither composite
        // feature has a name pair in createNameMap.
        viewMap.put(PartsConst.FEATURE_A, new PartsInfo(R.layout.parts_feature_004, R.string.dialogPartsItem_list_002,
                new int[] { R.id.id_feature_004, R.id.id_feature_004_2_input_base }, new int[] { PartsConst.CATEGORY_LIST_NAME, PartsConst.CATEGORY_LIST_ELEMENT }));              

        viewMap.put(PartsConst.FEATURE_B, new PartsInfo(R.layout.parts_feature_007, R.string.dialogPartsItem_list_003,
                new int[] { R.id.id_feature_007, R.id.id_feature_007_2_input_base }, new int[] { PartsConst.CATEGORY_LIST_NAME, PartsConst.CATEGORY_LIST_ELEMENT }));              
        
        // gallery
        viewMap.put(PartsConst.GALLERY_CENTER,
                new PartsInfo(R.layout.parts_gallery_001, R.string.dialogPartsItem_gallery_001, new int[] { R.id.id_gallery_001 },
                        new int[] { PartsConst.CATEGORY_GALLERY }));

        viewMap.put(PartsConst.GALLERY_LEFT, new PartsInfo(R.layout.parts_gallery_002, R.string.dialogPartsItem_gallery_002,
                new int[] { R.id.id_gallery_002 }, new int[] { PartsConst.CATEGORY_GALLERY }));

        viewMap.put(PartsConst.GALLERY_RIGHT, new PartsInfo(R.layout.parts_gallery_003, R.string.dialogPartsItem_gallery_003,
                new int[] { R.id.id_gallery_003 }, new int[] { PartsConst.CATEGORY_GALLERY }));

        viewMap.put(PartsConst.GALLERY_LEFT_TEXT,
                new PartsInfo(R.layout.parts_gallery_004, R.string.dialogPartsItem_gallery_004,
                        new int[] { R.id.id_gallery_004, R.id.id_gallery_004_2 }, new int[] { PartsConst.CATEGORY_GALLERY,
                                PartsConst.CATEGORY_TEXT }));

        // Text id first, then gallery, lining up with {CATEGORY_TEXT, CATEGORY_GALLERY} and with
        // the text-then-gallery name pair in createNameMap.
        viewMap.put(PartsConst.GALLERY_RIGHT_TEXT,
                new PartsInfo(R.layout.parts_gallery_006, R.string.dialogPartsItem_gallery_005,
                        new int[] { R.id.id_gallery_006_2, R.id.id_gallery_006 }, new int[] { PartsConst.CATEGORY_TEXT,
                                PartsConst.CATEGORY_GALLERY }));

        // movie

        viewMap.put(PartsConst.MOVIE_CENTER,
                new PartsInfo(R.layout.parts_movie_001, R.string.dialogPartsItem_movie_001, new int[] { R.id.id_movie_001 },
                        new int[] { PartsConst.CATEGORY_MOVIE }));

        viewMap.put(PartsConst.MOVIE_LEFT, new PartsInfo(R.layout.parts_movie_002, R.string.dialogPartsItem_movie_002,
                new int[] { R.id.id_movie_002 }, new int[] { PartsConst.CATEGORY_MOVIE }));

        viewMap.put(PartsConst.MOVIE_RIGHT, new PartsInfo(R.layout.parts_movie_003, R.string.dialogPartsItem_movie_003,
                new int[] { R.id.id_movie_003 }, new int[] { PartsConst.CATEGORY_MOVIE }));

        viewMap.put(PartsConst.MOVIE_LEFT_TEXT,
                new PartsInfo(R.layout.parts_movie_004, R.string.dialogPartsItem_movie_004, new int[] { R.id.id_movie_004_image,
                        R.id.id_movie_004_text }, new int[] { PartsConst.CATEGORY_MOVIE, PartsConst.CATEGORY_TEXT }));

        viewMap.put(PartsConst.MOVIE_RIGHT_TEXT,
                new PartsInfo(R.layout.parts_movie_005, R.string.dialogPartsItem_movie_005, new int[] { R.id.id_movie_005_text,
                        R.id.id_movie_005_image }, new int[] { PartsConst.CATEGORY_TEXT, PartsConst.CATEGORY_MOVIE }));

        // sound

        viewMap.put(PartsConst.SOUND_CENTER,
                new PartsInfo(R.layout.parts_sound_001, R.string.dialogPartsItem_sound_001, new int[] { R.id.id_sound_001 },
                        new int[] { PartsConst.CATEGORY_SOUND }));

        viewMap.put(PartsConst.SOUND_LEFT, new PartsInfo(R.layout.parts_sound_002, R.string.dialogPartsItem_sound_002,
                new int[] { R.id.id_sound_002 }, new int[] { PartsConst.CATEGORY_SOUND }));

        viewMap.put(PartsConst.SOUND_RIGHT, new PartsInfo(R.layout.parts_sound_003, R.string.dialogPartsItem_sound_003,
                new int[] { R.id.id_sound_003 }, new int[] { PartsConst.CATEGORY_SOUND }));

        // Sound region at index 0 and text at index 1, the order that the SOUND_LEFT_TEXT name
        // pair also uses.
        viewMap.put(PartsConst.SOUND_LEFT_TEXT,
                new PartsInfo(R.layout.parts_sound_004, R.string.dialogPartsItem_sound_004, new int[] { R.id.id_sound_004_video,
                        R.id.id_sound_004_text }, new int[] { PartsConst.CATEGORY_SOUND, PartsConst.CATEGORY_TEXT }));

        viewMap.put(PartsConst.SOUND_RIGHT_TEXT,
                new PartsInfo(R.layout.parts_sound_005, R.string.dialogPartsItem_sound_005, new int[] { R.id.id_sound_005_text,
                        R.id.id_sound_005_video },
                        new int[] { PartsConst.CATEGORY_TEXT, PartsConst.CATEGORY_SOUND }));

    }
    
    /**
     * Each pair lists names in the same order as the categories of the matching createMap entry,
     * so name i labels region i. For example, GALLERY_RIGHT_TEXT gives {text, gallery} here and
     * {CATEGORY_TEXT, CATEGORY_GALLERY} there.
     */
    private static void createNameMap() {

        viewNameMap.put(IMAGE_LEFT_TEXT, new Integer[]{R.string.createPageActivity_name_image, R.string.createPageActivity_name_text});
        viewNameMap.put(IMAGE_RIGHT_TEXT, new Integer[]{R.string.createPageActivity_name_text , R.string.createPageActivity_name_image});
        // TEXT_DOUBLE is named by position (left and right) rather than by content type, because
        // both of its regions are text.
        viewNameMap.put(TEXT_DOUBLE, new Integer[]{R.string.createPageActivity_name_text_left, R.string.createPageActivity_name_text_right});
        // Both titled rating variants share the same text-then-rating name pair, since their
        // region categories are identical.
        viewNameMap.put(RATING_TITLE_A, new Integer[]{R.string.createPageActivity_name_text, R.string.createPageActivity_name_rating});
        viewNameMap.put(RATING_TITLE_B, new Integer[]{R.string.createPageActivity_name_text, R.string.createPageActivity_name_rating});
        viewNameMap.put(GALLERY_LEFT_TEXT, new Integer[]{R.string.createPageActivity_name_gallery, R.string.createPageActivity_name_text});
        viewNameMap.put(GALLERY_RIGHT_TEXT, new Integer[]{R.string.createPageActivity_name_text, R.string.createPageActivity_name_gallery});
        viewNameMap.put(MOVIE_LEFT_TEXT, new Integer[]{R.string.createPageActivity_name_movie, R.string.createPageActivity_name_text});
        viewNameMap.put(MOVIE_RIGHT_TEXT, new Integer[]{R.string.createPageActivity_name_text, R.string.createPageActivity_name_movie});
        // The sound pairs close the set of media-with-text layouts; every two-region code in
        // createMap except FEATURE_A and FEATURE_B has a pair here.
        viewNameMap.put(SOUND_LEFT_TEXT, new Integer[]{R.string.createPageActivity_name_sound, R.string.createPageActivity_name_text});
        viewNameMap.put(SOUND_RIGHT_TEXT, new Integer[]{R.string.createPageActivity_name_text, R.string.createPageActivity_name_sound});
        
    }
}
