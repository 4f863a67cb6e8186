/*
 * Backs the device ListView with a caller-supplied list of SearchDeviceListItem. The same list is
 * given to ArrayAdapter and also kept here, so addListItem, clearListItem and getItem all work on
 * the list the adapter counts. Neither mutator notifies the view, so callers call
 * notifyDataSetChanged afterwards, as the receiver does. getView inflates or reuses a row and
 * fills in the device name and an icon picked by device class.
 */
package jp.talridex.apl.pictbook.bluetooth.client;

import android.bluetooth.BluetoothClass;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.talridex.apl.pictbook.R;

/*===== Class-Description Start =============================================*/
/**
 * デバイス検知リストアダプター
 *   Bluetoothデバイス検知時のListviewのアダプタ
 */
/*===== Class-Description End =============================================*/
public class SearchDeviceListAdapter extends ArrayAdapter<SearchDeviceListItem> {
    /**
     * ListItem Inflate用
     */
    private LayoutInflater mInflater = null;
    /**
     * デバイスリスト
     */
    private List<SearchDeviceListItem> list = null;


    /*===== Constructor / Initialize  Start ============================*/
    /*
     * コンストラクタ
     */
    public SearchDeviceListAdapter(Context context, int textViewResourceId, List<SearchDeviceListItem> objects) {
        super(context, textViewResourceId, objects);
        // ArrayAdapter keeps the passed list as its backing store, so this reference and the
        // superclass see the same items.
        list = objects;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    /*===== Constructor / Initialize  End ==============================*/

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ビュー
        View view;

        // ビュー再利用
        if (convertView == null) {
            // A new row is inflated only when the ListView has no recycled one to give back.
            view = mInflater.inflate(R.layout.activity_search_device_list_item, null);
        } else {
            // A recycled row still shows an older device, so both the text and the icon below are
            // always overwritten.
            view = convertView;
        }

        // データリスト内容の反映
        SearchDeviceListItem item = getItem(position);

        if (item != null) {
            TextView tv = (TextView) view.findViewById(R.id.searchDeviceListItem);
            tv.setText(item.getDeviceName());
            ImageView iv_bt = (ImageView) view.findViewById(R.id.searchDeviceListItemIcon);
            // COMPUTER_LAPTOP gets the PC icon, and every other class, including the five phone
            // classes the receiver admits, gets the phone icon.
            int deviceClass = item.getDevice().getBluetoothClass().getDeviceClass();
            if (deviceClass == BluetoothClass.Device.COMPUTER_LAPTOP){
                iv_bt.setImageResource(R.drawable.bt_device_icon_pc);
            }else{
                iv_bt.setImageResource(R.drawable.bt_device_icon_phone);
            }
        }
        return view;
    }

    /**
     * 取得処理<br>
     * 指定されたポジションのリストアイテムを取得する
     * @param position リスト内の位置
     * @return アイテム
     */
    @Override
    public SearchDeviceListItem getItem(int position) {
        // Reads the shared list directly, so position must be below its size or get throws.
        return list.get(position);
    }
    
    /**
     * 追加処理<br>
     * リストへの追加
     * @param item
     */
    public void addListItem(SearchDeviceListItem item){
        // Does not notify the view, so notifyDataSetChanged must follow.
        list.add(item);
    }

    /**
     * 削除処理<br>
     * リストの削除
     *
     */
    public void clearListItem(){
        // Also needs notifyDataSetChanged before the list shows as empty.
        list.clear();
    }
}
