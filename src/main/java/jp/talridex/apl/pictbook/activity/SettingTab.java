/*
 * Supplies a tab's content by handing back the view given at construction, the same instance for
 * every tag the TabHost asks for.
 */
package jp.talridex.apl.pictbook.activity;

import android.view.View;
import android.widget.TabHost;

/**************************************************
 * タブのコンテンツ
 *
 ***************************************************/
class SettingTab implements TabHost.TabContentFactory {

	private View view = null;
	
	/**
	 * コンストラクタ
	 * @param view 設定Viwe
	 */
	public SettingTab(View view){
		this.view=view;
	}
	
    /*
     * タブコンテンツ作成(非 Javadoc)
     * @see android.widget.TabHost.TabContentFactory#createTabContent(java.lang.String)
     */
    @Override
    public View createTabContent(String tag) {
        return view;
    }
}
