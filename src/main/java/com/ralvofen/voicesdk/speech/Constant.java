/*
 * Holds a static voice type flag, true by default, settable globally.
 */
package com.ralvofen.voicesdk.speech;

public class Constant {
	
	//语音类型标记
	public static boolean flag=true;

	/**
	 * 设置语音的类型
	 * @param flag
	 */
	public static void set_voice_type(boolean flag) {
		Constant.flag = flag;
	}

}
