/*
 * Lets the user pick a background from three tabs (texture, solid colour, other) and returns the
 * picked item's code to the caller. initTabs builds one list per tab from a PartsAttributeConst id
 * array and wraps it in a SelectBackgroundAdapter shown in its own ListView. The activity itself
 * handles clicks for all three lists. onItemClick finds the clicked list from the current tab's
 * tag and puts that item's getTexCode() in the result under EXTRA_BACKCOLOR.
 */
package jp.talridex.apl.pictbook.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.List;

import jp.talridex.apl.pictbook.R;
import jp.talridex.apl.pictbook.listadapter.SelectBackgroundAdapter;
import jp.talridex.apl.pictbook.listadapter.SelectBackgroundItem;
import jp.talridex.apl.pictbook.parts.PartsAttributeConst;

/**
 * 背景選択アクティビティ
 */
public class SelectBackColorActivity extends TabActivity implements AdapterView.OnItemClickListener {

	/** 選択された背景色を受け渡すエクストラ */
	public final static String EXTRA_BACKCOLOR = "EXTRA_BACKCOLOR";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_background_tab);

		// タブの初期化
		initTabs();
	}

	/**
	 * 各タブで用いるタグとアダプタ
	 */
	private final String TAB_TEXTURE = "TAB_TEXTURE";
	private SelectBackgroundAdapter texAdapter = null;
	/**
	 * The same list instance is passed to the adapter, so a click position here indexes the row
	 * the user saw.
	 */
	List<SelectBackgroundItem> texList = null;

	private final String TAB_COLOR = "TAB_COLOR";
	private SelectBackgroundAdapter colorAdapter = null;
	List<SelectBackgroundItem> colorList = null;

	private final String TAB_ONEPOINT = "TAB_ONEPOINT";
	private SelectBackgroundAdapter poiontAdapter = null;
	List<SelectBackgroundItem> pointList = null;

	/**
	 * タブの初期化
	 */
	private void initTabs() {
		TabHost host = getTabHost();
		// Prepares the host before the addTab calls below.
		host.setup();
		TabHost.TabSpec tab;

		// タブ（素材）
		texList = new ArrayList<SelectBackgroundItem>();
		for(int sourceId : PartsAttributeConst.BackTex) {
			// One item per resource id, in array order; an empty array gives an empty tab.
			SelectBackgroundItem bg = new SelectBackgroundItem(getApplicationContext(), sourceId);
			texList.add(bg);
		}
		texAdapter = new SelectBackgroundAdapter(getApplicationContext(),
				R.layout.activity_select_background_c,
				R.id.selectBackground_texName,
				texList,
				false
				);
		// Inflated once with no parent and captured as final, so the content factory below returns
		// this same view whenever the tab is shown.
		final View vw0 = LayoutInflater.from(this)
				.inflate(R.layout.activity_select_background_c, null);
		ListView list0 = (ListView)vw0
				.findViewById(R.id.selectBackground_listView);
		list0.setAdapter(texAdapter);
		list0.setOnItemClickListener(this);

		// onItemClick tells the tabs apart by these tags.
		tab = host.newTabSpec(TAB_TEXTURE);
		tab.setIndicator(getString(R.string.selectBackground_tab_material));
		tab.setContent(new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				return vw0;
			}
		});
		host.addTab(tab);


		// タブ（ベタ塗り）
		colorList = new ArrayList<SelectBackgroundItem>();
		for(int textureId : PartsAttributeConst.BackColors) {
			SelectBackgroundItem bg = new SelectBackgroundItem(getApplicationContext(), textureId);
			colorList.add(bg);
		}
		colorAdapter = new SelectBackgroundAdapter(getApplicationContext(),
				R.layout.activity_select_background_c,
				R.id.selectBackground_texName,
				colorList,
				false);
		final View vw1 = LayoutInflater.from(this)
				.inflate(R.layout.activity_select_background_c, null);
		ListView list1 = (ListView)vw1
				.findViewById(R.id.selectBackground_listView);
		list1.setAdapter(colorAdapter);
		list1.setOnItemClickListener(this);

		tab = host.newTabSpec(TAB_COLOR);
		tab.setIndicator(getString(R.string.selectBackground_tab_color));
		tab.setContent(new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				return vw1;
			}
		});
		host.addTab(tab);


		// タブ（その他）
		pointList = new ArrayList<SelectBackgroundItem>();
		for(int textureId : PartsAttributeConst.backOneP) {
			SelectBackgroundItem bg = new SelectBackgroundItem(getApplicationContext(), textureId);
			pointList.add(bg);
		}
		// Unlike the other two adapters, this one gets true as its last argument.
		poiontAdapter = new SelectBackgroundAdapter(getApplicationContext(),
				R.layout.activity_select_background_c,
				R.id.selectBackground_texName,
				pointList,
				true);
		final View vw2 = LayoutInflater.from(this)
				.inflate(R.layout.activity_select_background_c, null);
		ListView list2 = (ListView)vw2
				.findViewById(R.id.selectBackground_listView);
		list2.setAdapter(poiontAdapter);
		list2.setOnItemClickListener(this);

		tab = host.newTabSpec(TAB_ONEPOINT);
		tab.setIndicator(getString(R.string.selectBackground_tab_others));
		tab.setContent(new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				return vw2;
			}
		});
		host.addTab(tab);

		host.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Only asks the VM to run a collection after each tab switch; the VM may ignore
				// it.
				System.gc();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		TabHost host = getTabHost();
		// The current tab tag is the only way to tell which of the three lists was clicked, since
		// all three share this listener.
		String tag = host.getCurrentTabTag();

		// 選択されたものが素材
		Intent intent = new Intent();
		// If the tag matched none of the three, the intent carries no extra but is still returned
		// as RESULT_OK.
		if(tag.equals(TAB_TEXTURE)) {
			// 背景色コード
			intent.putExtra(EXTRA_BACKCOLOR, texList.get(position).getTexCode());
		}
		// 選択されたものがベタ塗り
		else if(tag.equals(TAB_COLOR)) {
			// 背景色コード
			intent.putExtra(EXTRA_BACKCOLOR, colorList.get(position).getTexCode());
		}
		// その他
		else if(tag.equals(TAB_ONEPOINT)) {
			// 背景色コード
			intent.putExtra(EXTRA_BACKCOLOR, pointList.get(position).getTexCode());
		}

		// The result is set before finish so the caller's onActivityResult receives the chosen
		// code.
		setResult(RESULT_OK, intent);
		finish();
	}
}
