// Stand-in for the Umeng push SDK (com.umeng.message): the device's push registration id, which
// stays empty because no push server can be reached to register with.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {
	public static String getRegistrationId(Context context) {
		return PushAgent.getInstance(context).isRegistered() ? PushAgent.getInstance(context).registrationId : "";
	}
}
