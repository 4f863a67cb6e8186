/*
 * Lists the templates of one book in an expandable list, each group a template and its children
 * the layout names of the parts it uses, and lets the user add, edit or delete templates.
 * roadTemplateData builds the parallel name, id and child lists from the database and hands them
 * to a new adapter. It runs on create, after the create or edit screen returns, and after a
 * confirmed delete. The book id comes from the launching intent and is forwarded to the editor and
 * to every database call here.
 */
package jp.talridex.apl.pictbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import jp.talridex.apl.pictbook.R;
import jp.talridex.apl.pictbook.db.DBManager;
import jp.talridex.apl.pictbook.dialog.DialogPressListener;
import jp.talridex.apl.pictbook.dialog.EditDialogPressListener;
import jp.talridex.apl.pictbook.dialog.MpbConfilmDialog;
import jp.talridex.apl.pictbook.listadapter.SelectTempAdapter;
import jp.talridex.apl.pictbook.parts.PartsConst;
import jp.talridex.apl.pictbook.parts.PartsInfo;
import jp.talridex.apl.pictbook.util.ConfigManager;

/**
 * テンプレート選択部分 選択時に各ボタン配置(自由テンプレート選択) 新規テンプレート作成 既存テンプレートの編集 既存テンプレートの削除
 *
 */
public class SelectTenpActivity extends SdCheckActivity {

    /**
     * The only item id added to the options menu, matched again in onOptionsItemSelected.
     */
    private static final int MENU_ID_INSERT = Menu.FIRST + 1;        //追加
    /**
     * Request codes for the template editor; onActivityResult treats create and edit alike and
     * reloads the list for both.
     */
    private static final int REQUEST_CREATE_TEMPLATE = 27;
    public static final int REQUEST_EDIT_TEMPLATE = 29;

    /**
     * Passed to the confirmation dialog as its request number; the delete listener below does not
     * look at it.
     */
    public static  final int REQUEST_CONFILM_DELETE = 423;

    //リストに表示するもの
    private SelectTempAdapter adapter = null;
    private List<String> templateNameList = null;        //テンプレートの名前リスト
    /**
     * children.get(i) holds the layout names of the parts of the template at index i of
     * templateNameList and tempIdList.
     */
    private List<List<String>> children = null;        //テンプレートとそのレイアウトの名前

    private ExpandableListView listView = null;

    /**
     * Set from the intent extra on every reload; -1 when the extra is absent.
     */
    private int bookId = 0;
    /**
     * 画面開始処理
     * イントネント内のデータ取得
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_select_tenp);

        /** 初期化処理 */
        listView = (ExpandableListView)findViewById(R.id.SelectTenpActivity_expandableList);

        /** 表示データの読み込み */
        roadTemplateData();

        // The hint toast shows unless the toast setting is off; the default true shows it when
        // nothing is stored.
        if (ConfigManager.get(getApplicationContext()).getBoolean(ConfigManager.CONFIG_ISTOAST, true)) {
            Toast.makeText(this, getResources().getText(R.string.toast_template) , Toast.LENGTH_SHORT).show();
        }
    }
    //*************************************************
    //表示データ読み込み処理
    //****************************************************
    /*
     * 表示データの再読み込み
     */
    private void roadTemplateData(){
        //選択帳IDを取得
        bookId = getIntent().getIntExtra(ActivityConstant.EXTRA_SELECT_BOOK_ID, -1);
        /**
         * 取得したデータをテンプレートIDの順にソートする
         */
        Map<Integer,String>nameIdMap = DBManager.selectAllTemplate(getApplicationContext(),bookId);
        templateNameList= new ArrayList<String>();

        Set<Integer>keys = nameIdMap.keySet();
        // The TreeSet orders the template ids ascending, so the list follows id order rather than
        // the map's order: ids {5, 2, 9} become the names for 2, 5 and 9, and tempIdList gets the
        // same order.
        Set<Integer>sortedKeys = new TreeSet<Integer>(keys);
        Iterator<Integer>ite = sortedKeys.iterator();
        List<Integer> tempIdList = new ArrayList<Integer>();
        //キーの順に名前とIDを格納する
        while(ite.hasNext()){
            int key = ite.next().intValue();
            templateNameList.add(nameIdMap.get(key));
            tempIdList.add(key);
        }
        //テンプレートのレイアウトデータ
        children= new ArrayList<List<String>>();
        /** 使用したレイアウトの表記を取得 */
        for(int i=0;i< templateNameList.size() ; i++ ){
            // Part ids come back as strings and are parsed back to ints for the lookup in
            // PartsConst.
            String[] childArray =DBManager.selectTemplateParts(getApplicationContext(),bookId,tempIdList.get(i));
            List<String> childList = new ArrayList<String>();
            for(int j =0 ; j < childArray.length ; j++ ) {
                PartsInfo info = PartsConst.getPartsInfo(Integer.valueOf(childArray[j]));
                // Each part adds the localized text of its layout name resource, so a template
                // with three parts gets three child rows, repeated layouts included.
                String name =getString(info.getLayoutNameId());
                childList.add(name);
            }
            children.add(childList);
        }
        //リストにデータを入れる
        adapter= new SelectTempAdapter(this,templateNameList,tempIdList,children);
        // A new adapter replaces the old one on every reload, so the list reflects the database
        // after each change.
        listView.setAdapter(adapter);

        /** 表示データの個数で表示を切り替える */
        if(templateNameList.size()<1){
            // With no templates the list is hidden and the empty-message text shown instead; the
            // else branch restores the list once a template exists.
            listView.setVisibility(View.GONE);
            ((TextView)findViewById(R.id.SelectTenpActivity_expandableListEmpty)).setVisibility(View.VISIBLE);
        }else{
            listView.setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.SelectTenpActivity_expandableListEmpty)).setVisibility(View.GONE);
        }
    }

    //*****************************************
    //メニュー表示周辺
    //***************************************
    /*
     * オプションメニュー作成時(非 Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        menu.add(Menu.NONE,MENU_ID_INSERT,Menu.NONE,getString(R.string.SelectTenpActivity_newTenpRegister));	//テンプレート追加
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * オプションメニューを選択時(非 Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        Intent intent;
        switch(item.getItemId()){
            case MENU_ID_INSERT://新規追加
                intent = new Intent(this,CreateTenplateActivity.class);
                intent.setAction(Intent.ACTION_VIEW);
                intent.putExtra(ActivityConstant.EXTRA_SELECT_BOOK_ID, bookId);
                startActivityForResult(intent, REQUEST_CREATE_TEMPLATE);
                break;
        }
        return false;
    }

    //**************************************
    //アクティビティーが返った時
    //***************************************

    @Override
    protected void onActivityResult(int reqestCode, int resultCode, Intent data){
        // The create case falls through to the edit case, and both reload whatever the result
        // code, so even a cancelled edit re-reads the database.
        switch(reqestCode){
            case REQUEST_CREATE_TEMPLATE://テンプレート作成
            case REQUEST_EDIT_TEMPLATE://テンプレート編集のとき

                roadTemplateData();
                break;
        }
    }
    /**
     * Here BUTTON_EDIT opens the editor and BUTTON_DELETE asks to delete. parentNum is the group position, which
     * the adapter turns into a template id.
     */
    public void onClick(int requestNo, int which, int parentNum) {
        if (which == EditDialogPressListener.BUTTON_EDIT) {//編集
            Intent intent = new Intent(this, CreateTenplateActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra(ActivityConstant.EXTRA_SELECT_BOOK_ID, bookId);
            intent.putExtra(ActivityConstant.EXTRA_EDIT_TEMP_ID, adapter.getParentId(parentNum));
            startActivityForResult(intent, REQUEST_EDIT_TEMPLATE);

        } else if(which == EditDialogPressListener.BUTTON_DELETE){//削除
            // Final so the dialog listener deletes the template chosen when the dialog opened,
            // even if the list has been reloaded since.
            final int tenpId = adapter.getParentId(parentNum);
            String text = createAlertText(tenpId);
            MpbConfilmDialog confilmDialog = new MpbConfilmDialog(this, REQUEST_CONFILM_DELETE, new DialogPressListener()  {
                @Override
                public void onDismiss(int requestNo) {
                }

                @Override
                public void onClick(int requestNo, int which) {
                    // Only the positive button deletes and reloads; any other button leaves the
                    // data and the list unchanged.
                    if(which == BUTTON_POSITIVE){
                        DBManager.deleteTemplate(getApplicationContext(),bookId,tenpId);
                        roadTemplateData();
                    }

                }
            });
            // The second message part is appended whether or not the first part is empty, so a
            // template used by no page still gets a prompt.
            text =text+getString(R.string.Dialog_Message_deleteTemplate2);
            confilmDialog.setMessage(text);
            confilmDialog.show();

        }
    }

    /**
     * Builds the first part of the delete prompt: the first message followed by each page name
     * that uses the template, one per line, e.g. names {"A", "B"} give message1 + "A\n" + "B\n". A
     * null result from the database yields an empty string; an empty array yields the first
     * message alone.
     */
    public String createAlertText(int id){
        String[] names = DBManager.selectTempUsePage(getApplicationContext(),bookId,id);
        if(names != null){
            String string = getString(R.string.Dialog_Message_deleteTemplate1);
            for(int i =0 ; i< names.length ; i++ ){
                string = string + names[i]+"\n";
            }
            return string;
        }
        return "";
    }

}
