/*
 * Callback that receives which address-setting option the user picked.
 */
package unnamed;

/**
 * 地址设置界面回调接口
 * 
 *
 */
public interface DestinationSetBackListener {
	public void onDestiantionSetBack(SetBackSource destination);
}
