/*
 * Turns Bluetooth discovery broadcasts into screen updates for the device search list. A
 * discovery-started intent shows the progress layout and a discovery-finished intent hides it.
 * Found and name-changed intents carry a device, and a device that is not bonded and whose class
 * is one of five phone classes or a laptop is wrapped in a SearchDeviceListItem, appended to the
 * adapter, and the adapter is told to redraw. The adapter and progress layout come from the
 * constructor, so they must be the ones the search screen shows.
 */
package jp.talridex.apl.pictbook.bluetooth.client;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import jp.talridex.apl.pictbook.log.LogManager;

/*===== Class-Description Start =============================================*/
/**
 * Bluetooth デバイス検知リシーバ
 * Bluetoothデバイス検知時のレシーバ
 */
/*===== Class-Description End =============================================*/
public class SearchDeviceBroadcastReceiver extends BroadcastReceiver {
    /**
     * デバイスリスト格納用アダプタ
     */
    private SearchDeviceListAdapter searchDeviceListAdapter = null;
    /**
     * 検出中アイコン表示用
     */
    private LinearLayout searchProgress = null;

    /*===== Constructor / Initialize  Start ============================*/
    /*
     * コンストラクタ
     */
    public SearchDeviceBroadcastReceiver(SearchDeviceListAdapter searchDeviceListAdapter, LinearLayout searchProgress){
        // Both references are used on every broadcast, so neither may be null.
        this.searchDeviceListAdapter = searchDeviceListAdapter;
        this.searchProgress = searchProgress;
    }
    /*===== Constructor / Initialize  End ==============================*/

    /*=== Method-Description Start ===*/
    /**
     * Bluetooth : BroadCast Receiver : ON BT検知
     */
    /*=== Method-Description End ===*/
    @Override
    public void onReceive(Context context, Intent intent) {
        // Each action is tested by its own if, and an intent has one action, so at most one branch
        // runs per broadcast.
        String action = intent.getAction();
        String dName = null;

        // Device Discovery Start
        if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
            LogManager.d("SearchDeviceBroadcastReceiver", "Scan Start");
            // Shown while discovery runs. The finished branch sets it back to INVISIBLE, which
            // hides it but keeps its space in the layout.
            searchProgress.setVisibility(View.VISIBLE);
        }

        // Device Found
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            dName = device.getName();
            // Devices that report no name are skipped here. The name-changed branch below has no
            // name check, so a later name broadcast for the same device can still add it.
            if(dName != null){
                // Paired devices are left out, so the list only offers devices that still need
                // pairing.
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    LogManager.d("SearchDeviceBroadcastReceiver", "Device = " + device.getBluetoothClass().getDeviceClass());
                    // Only PHONE_SMART, PHONE_CELLULAR, PHONE_UNCATEGORIZED, PHONE_CORDLESS,
                    // PHONE_ISDN and COMPUTER_LAPTOP pass. A headset or a desktop computer matches
                    // none of the six and is not listed.
                    if (device.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.PHONE_SMART ||
                            device.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.PHONE_CELLULAR ||
                            device.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.PHONE_UNCATEGORIZED ||
                            device.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.PHONE_CORDLESS ||
                            device.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.PHONE_ISDN ||
                            device.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.COMPUTER_LAPTOP) {
                        LogManager.d("SearchDeviceBroadcastReceiver", dName);
                        // The item is appended without looking for an existing row for the same
                        // device, so each matching broadcast adds one row.
                        searchDeviceListAdapter.addListItem(new SearchDeviceListItem(device));
                        // addListItem only changes the backing list, and the ListView calls
                        // getView again only after this notice.
                        searchDeviceListAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

        // Device Change DeviceName
        if (BluetoothDevice.ACTION_NAME_CHANGED.equals(action)) {

            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Same bond and class filter as the found branch, applied when a device's name arrives
            // or changes.
            if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                LogManager.d("####", "Device = " + device.getBluetoothClass().getDeviceClass());
                LogManager.d("SearchDeviceBroadcastReceiver", "Device = " + device.getBluetoothClass().getDeviceClass());
                if (device.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.PHONE_SMART ||
                        device.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.PHONE_CELLULAR ||
                        device.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.PHONE_UNCATEGORIZED ||
                        device.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.PHONE_CORDLESS ||
                        device.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.PHONE_ISDN ||
                        device.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.COMPUTER_LAPTOP
                        ) {
                    LogManager.d("SearchDeviceBroadcastReceiver", dName);
                    searchDeviceListAdapter.addListItem(new SearchDeviceListItem(device));
                    searchDeviceListAdapter.notifyDataSetChanged();
                }
            }
        }

        // Device Discovery End
        if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            LogManager.d("SearchDeviceBroadcastReceiver", "Scan End");
            // Paired with the VISIBLE call on discovery start.
            searchProgress.setVisibility(View.INVISIBLE);
        }
    }

}
