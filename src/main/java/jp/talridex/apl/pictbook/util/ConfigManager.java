/*
 * Keeps one lazily created Config for the whole process, named by the Config class's canonical
 * name. Both get and setPreferencesTarget run the synchronized init first, so whichever is called
 * first creates the instance and later calls reuse it. setPreferencesTarget also gives a
 * PreferenceActivity's preference manager that same name, so the settings screen and Config are
 * set up with one shared name.
 */
package jp.talridex.apl.pictbook.util;

import android.content.Context;
import android.preference.PreferenceActivity;

/**
 * コンフィグ情報管理クラス
 */
public class ConfigManager {
    
    /*
     * Config情報キー定義
     */
    /** アプリバージョン */
    public static final String CONFIG_APL_VERSION    = "aplVersion";
    /** 初期化済みフラグ */
    public static final String CONFIG_ISINIT    = "isInit";
    /** トースト表示設定 */
    public static final String CONFIG_ISTOAST    = "isToast";
    
    /*
     * Config情報取得設定（実体）
     */
    private static Config instance = null ;
    
    //-----------------------------------
    // コンストラクタ
    //-----------------------------------
    private ConfigManager() {
        // 外からのインスタンス化を抑制
    }
    
    //-----------------------------------
    // 実行メソッド
    //-----------------------------------
    
    /**
     * Configインスタンスを返す。
     * 
     * @param context
     *            Context
     * @return Configインスタンス
     */
    public static Config get(Context context) {
        // init is synchronized, so two threads making the first call together still create only
        // one Config.
        init(context);
        return instance ;
    }
    
    /**
     * 環境設定画面を作るための共通処理
     * 
     * @param activity
     *            PreferenceActivity
     */
    public static void setPreferencesTarget(PreferenceActivity activity) {
        // 必要な初期化処理の実行
        init(activity);
        
        // Configの設定
        activity.getPreferenceManager().setSharedPreferencesName(Config.class.getCanonicalName());
        
    }
    
    /**
     * 初期化処理
     * 
     * @param context
     *            コンテキスト
     */
    private synchronized static void init(Context context) {
        
        // 初期化処理
        if (instance == null) {
            // Only the first caller's context reaches the Config constructor; contexts passed on
            // later calls are not used.
            instance = new Config(context, Config.class.getCanonicalName()) ;
        }
    }
    
}
