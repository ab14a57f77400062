/*
 * Maps the message ids that QueryTask sends through its Handler onto Activity dialog ids, and
 * keeps two class-wide on/off flags. Every id is an offset from MSG_BASE. showDialogFor translates
 * each handled id and opens that dialog with Activity.showDialog. A few success and no-record ids
 * are accepted without opening anything. So the boolean result tells a caller only whether the id
 * was known, not whether a dialog appeared.
 */
package com.evleria.query;

import android.app.Activity;
import android.os.Message;

public class DialogMessageRouter {
	
	/**
	 * Both flags are static, so one value is shared by the whole process. The instance setters
	 * below write these same fields.
	 */
	private static boolean dialogEnabled = true;
	private static boolean alertEnabled = true;
	
	/**
	 * Every message id here is MSG_BASE plus an offset from 0x1 to 0x1D. The offsets must stay
	 * distinct because showDialogFor switches on them, and a duplicate case label would not
	 * compile.
	 */
	public static final int MSG_BASE = 0x0008_0000;
	
	public static final int MSG_ERROR_NO_RESPONSE = MSG_BASE + 0x1;
	public static final int MSG_TIMEOUT = MSG_BASE + 0x2;
	public static final int MSG_ERROR_PARAMS = MSG_BASE + 0x3;
	public static final int MSG_RESULT_102 = MSG_BASE + 0x4;
	public static final int MSG_RESERVED_F = MSG_BASE + 0x5;
	public static final int MSG_GENERIC_ERROR = MSG_BASE + 0x6;
	public static final int MSG_RESULT_110 = MSG_BASE + 0x7;
	
	/**
	 * Offsets are not in declaration order. 0x1B and 0x1C appear here, while 0x19, 0x1A and 0x1D
	 * appear further down, so check the whole list before picking a free offset.
	 */
	public static final int MSG_QUERY_70015 = MSG_BASE + 0x1B;
	public static final int MSG_QUERY_70023 = MSG_BASE + 0x1C;
	public static final int MSG_QUERY_70016 = MSG_BASE + 0x8;
	public static final int MSG_QUERY_70017 = MSG_BASE + 0x9;
	public static final int MSG_QUERY_70018 = MSG_BASE + 0xA;
	public static final int MSG_QUERY_70019 = MSG_BASE + 0xB;
	public static final int MSG_QUERY_70029 = MSG_BASE + 0xC;
	public static final int MSG_QUERY_70032 = MSG_BASE + 0xD;
	public static final int MSG_QUERY_70020 = MSG_BASE + 0xE;
	public static final int MSG_NO_RECORD_70030 = MSG_BASE + 0xF;
	public static final int MSG_QUERY_77777 = MSG_BASE + 0x10;
	public static final int MSG_QUERY_78888 = MSG_BASE + 0x11;
	public static final int MSG_QUERY_79999 = MSG_BASE + 0x12;
	public static final int MSG_SUCCESS_UNPAID = MSG_BASE + 0x13;
	public static final int MSG_SUCCESS_PAID = MSG_BASE + 0x14;
	public static final int MSG_QUERY_70022 = MSG_BASE + 0x15;
	public static final int MSG_RESERVED_W = MSG_BASE + 0x16;
	public static final int MSG_RESERVED_X = MSG_BASE + 0x17;
	public static final int MSG_RESERVED_Y = MSG_BASE + 0x18;
	public static final int MSG_CODE_12 = MSG_BASE + 0x1D;
	
	public static final int MSG_RESERVED_A = MSG_BASE + 0x19;
	public static final int MSG_RESERVED_B = MSG_BASE + 0x1A;
	
	/**
	 * Shows the dialog that belongs to the given message id.
	 * 
	 * @param msg
	 * @param activity
	 * @return true if the message id is handled otherwise false
	 */
	public static boolean showDialogFor(Message msg, Activity activity) {
		// msg.what is an int, and widening it to long and narrowing it back leaves it unchanged,
		// so every int id reaches the switch as sent.
		long id = msg.what;
		// dialog ids are numbered independently of the message ids
		switch ((int) id) {
		
		case MSG_ERROR_NO_RESPONSE:
			activity.showDialog(MSG_BASE + 0x1);
			break;
			
		// Example: a timeout message (MSG_BASE + 0x2) opens dialog MSG_BASE + 0x4.
		case MSG_TIMEOUT:
			activity.showDialog(MSG_BASE + 0x4);
			break;			
			
		// Parameter errors and generic errors share one dialog.
		case MSG_ERROR_PARAMS:
		case MSG_GENERIC_ERROR:
			activity.showDialog(MSG_BASE + 0x2);
			break;
			
		case MSG_QUERY_70023:
			activity.showDialog(MSG_BASE + 0x18);
			break;
			
		case MSG_QUERY_70015:
			activity.showDialog(MSG_BASE + 0x17);
			break;
			
		case MSG_QUERY_70016:
			activity.showDialog(MSG_BASE + 0x6);
			break;		
			
		case MSG_QUERY_70019:
			activity.showDialog(MSG_BASE + 0x9);
			break;	
			
		case MSG_QUERY_70017:
			activity.showDialog(MSG_BASE + 0x7);
			break;
			
		case MSG_QUERY_70018:
			activity.showDialog(MSG_BASE + 0x8);
			break;
			
		case MSG_QUERY_70029:
			activity.showDialog(MSG_BASE + 0xA);
			break;		
		// The paid and unpaid success ids here, and MSG_RESULT_110 and MSG_NO_RECORD_70030 below,
		// open nothing but still reach the final return true.
		case MSG_SUCCESS_PAID:
			break;
			
		case MSG_SUCCESS_UNPAID:
			break;
		case MSG_QUERY_70022:
			activity.showDialog(MSG_BASE + 0x11);
			break;
		case MSG_RESULT_102:
			activity.showDialog(MSG_BASE + 0x3);
			break;
		case MSG_RESULT_110:
			break;
		case MSG_NO_RECORD_70030:
			break;
			
		case MSG_QUERY_77777:
			activity.showDialog(MSG_BASE + 0xE);
			break;
		case MSG_QUERY_79999:
			activity.showDialog(MSG_BASE + 0x10);
			break;	
		case MSG_QUERY_70032:
			activity.showDialog(MSG_BASE + 0xB);
			break;	
			
		case MSG_QUERY_78888:
			activity.showDialog(MSG_BASE + 0xF);
			break;	
		case MSG_CODE_12:
			activity.showDialog(MSG_BASE + 0x19);
			break;
			
		case MSG_QUERY_70020:
			activity.showDialog(MSG_BASE + 0xC);
			break;
		case MSG_RESERVED_W:
			activity.showDialog(MSG_BASE + 0x14);
			break;
		case MSG_RESERVED_X:
			activity.showDialog(MSG_BASE + 0x13);
			break;
		case MSG_RESERVED_Y:
			activity.showDialog(MSG_BASE + 0x16);
			break;
		case MSG_RESERVED_A:
			activity.showDialog(MSG_BASE + 0x12);
			break;
		case MSG_RESERVED_B:
			activity.showDialog(MSG_BASE + 0x15);
			break;
			
		// Any id not listed, including any value outside the MSG_BASE range, returns false without
		// touching the Activity.
		default:
			return false;
		}

		return true;
	}
	
	/**
	 * Instance method that writes the static flag, so the change is seen through every instance
	 * and through isDialogEnabled.
	 */
	public void setDialogEnabled(boolean enabled) {
		dialogEnabled = enabled;
	}
	
	public static boolean isDialogEnabled() {
		return dialogEnabled;
	}
	
	/**
	 * Like setDialogEnabled, this changes the one process-wide value that isAlertEnabled returns.
	 */
	public void setAlertEnabled(boolean enabled) {
		alertEnabled = enabled;
	}
	
	public static boolean isAlertEnabled() {
		return alertEnabled;
	}

}
