/*
 * Lists the choices DialogFactory's dialogs report through DestinationSetBackListener.
 */
package unnamed;

/**
 * 地址设置对话框中用户所选的操作
 * 
 *
 */
public enum SetBackSource {
	KEY_WORD, MAP_POI, COLLECTION, HISTORY, ONE_KEY_CREATE, ONE_KEY_CANCEL
}
