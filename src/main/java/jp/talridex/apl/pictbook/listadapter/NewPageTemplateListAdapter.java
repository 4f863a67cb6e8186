/*
 * Shows the user templates as rows of a name plus an on/off selection icon, with at most one row
 * marked on. selectPosition is shared by getView and the two setters. setSelectPosition sets it by
 * index, while setTemplateId finds it from a template ID through the IDs copied at construction.
 * Rows drawn before a change keep their icon until getView runs for them again.
 */
package jp.talridex.apl.pictbook.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.talridex.apl.pictbook.R;

/**
 * ユーザテンプレート選択処理のリストアダプタ
 */
public class NewPageTemplateListAdapter extends ArrayAdapter<NewPageTemplateListItem> {
    /** レイアウトInflater */
    private LayoutInflater mInflater = null;
    /** ラジオボタン選択項目位置 */
    private int selectPosition = 0;
    /** テンプレートIDのリスト */
    private int[] tempIdList = null;

    /**
     * コンストラクタ テンプレートIDのリストを作成してセットする
     * @param context Context
     * @param textViewResourceId  TextViewのリソースID
     * @param objects リスト表示用itemリスト
     */
    public NewPageTemplateListAdapter(Context context, int textViewResourceId, List<NewPageTemplateListItem> objects){
        super(context, textViewResourceId, objects);

        // The IDs are copied once here, so later changes to the list are not seen by
        // setTemplateId.
        tempIdList = new int[objects.size()];
        for(int i=0; i<tempIdList.length; i++){
            tempIdList[i] = objects.get(i).getTemplateId();
        }

        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * getView再定義
     * @param position 選択位置
     * @param convertView View
     * @param parent ViewGroup
     * @return View 加工済みのView
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        if (convertView == null){
            convertView = mInflater.inflate(R.layout.listitem_newpage_register, null);
        }

        NewPageTemplateListItem tmpItem = this.getItem(position);
        if(tmpItem != null){
            // テキストビューのテンプレート名をセット
            TextView textView = (TextView)convertView.findViewById(R.id.newPage_templateName);
            textView.setText(tmpItem.getTemplateName());

            // 選択アイコンのONOFFを選択項目位置から設定
            ImageView selectIcon = (ImageView)convertView.findViewById(R.id.newPage_templateSelectIcon);
            // Only the row whose index equals selectPosition gets the on icon; with the default 0
            // the first row starts selected.
            if(position == selectPosition){
                selectIcon.setImageResource(R.drawable.new_page_template_select_on);
            }
            else{
                selectIcon.setImageResource(R.drawable.new_page_template_select_off);
            }
        }
        return convertView;
    }

    /**
     * 選択項目位置のセット
     * @param selectPosition 選択項目位置
     */
    public void setSelectPosition(int selectPosition){
        // Only the field changes; icons already shown update only when their rows are drawn again.
        this.selectPosition = selectPosition;
    }

    /**
     * テンプレートIDに対するセレクトポジションの設定
     * @param tempId テンプレートID
     * @return 該当するポジション位置（リスト内。0スタート）
     */
    public int setTemplateId(int tempId){
        // Starts from 0 and the loop does not stop at a match, so the last matching index wins.
        // IDs {5, 7, 5} with tempId 5 give 2, an unknown ID gives 0, and an empty list gives 0.
        selectPosition = 0;
        for(int i=0; i<tempIdList.length; i++){
            if(tempIdList[i] == tempId){
                selectPosition = i;
            }
        }
        return selectPosition;
    }
}
