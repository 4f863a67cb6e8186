package jp.talridex.apl.pictbook.bluetooth.client;

import android.bluetooth.BluetoothDevice;

/*===== Class-Description Start =============================================*/
/**
 * デバイス検知リストアイテム
 * Bluetoothデバイス検知時のリストアイテム
 */
/*===== Class-Description End =============================================*/
public class SearchDeviceListItem {
    /**
     * 検知デバイス
     */
    private BluetoothDevice device = null;

    /*===== Constructor / Initialize  Start ============================*/
    /*
     * コンストラクタ
     */
    public SearchDeviceListItem(BluetoothDevice device){
        // The device is kept as given and is the only state of the item.
        this.device = device;
    }
    /*===== Constructor / Initialize  End ==============================*/

    /*=== Method-Description Start ===*/
    /**
     *  DeviceName取得
     *  @return        DeviceName
     */
    /*=== Method-Description End ===*/
    public String getDeviceName(){
        // The name is not cached here. It is asked of the device on every call and can be null.
        return device.getName();
    }

    /*=== Method-Description Start ===*/
    /**
     *  Device取得
     *  @return        Device
     */
    /*=== Method-Description End ===*/
    public BluetoothDevice getDevice(){
        return device;
    }
}
