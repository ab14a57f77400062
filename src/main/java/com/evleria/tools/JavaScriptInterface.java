/*
 * Carries script calls from a WebView to mTarget. invokeMethod finds the method by reflection and
 * posts it as a message, and handleMessage invokes it when this Handler's looper reaches it.
 */
package com.evleria.tools;

import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import java.lang.reflect.Method;

/**
 * Lets a page's script call a method of the target object by name: invokeMethod("name", args)
 * runs target.name(String[]) on the thread that made this interface.
 */
public class JavaScriptInterface extends Handler
{
	class JsMethod
	{
		public Method mMethod;
		public String[] mParam;
	}

	private static final int NEXT = 0;
	private Object mTarget;

	public JavaScriptInterface(Object object)
	{
		mTarget = object;
	}

	@JavascriptInterface
	public void invokeMethod(String method, String[] param)
	{
		JsMethod jsMethod = new JsMethod();
		jsMethod.mParam = param;

		// Only a method taking exactly one String[] parameter matches.
		Class[] paramType = { String[].class };
		try
		{
			// Searches the target's own class only, not its superclasses. If the name isn't found,
			// this throws and nothing is posted.
			jsMethod.mMethod = mTarget.getClass().getDeclaredMethod(method,
							paramType);
			Message message = obtainMessage(NEXT);
			message.obj = jsMethod;
			sendMessage(message);
		}
		catch (Exception e)
		{
			String Ret_info = e.getMessage();
		}
	}

	@Override
	public void handleMessage(Message msg)
	{
		JsMethod jsMethod = (JsMethod) msg.obj;
		switch (msg.what)
		{
			case NEXT:
				if (jsMethod != null && jsMethod.mMethod != null)
				{
					try
					{
						// The cast passes the array as the single argument instead of spreading it
						// as varargs. Anything invoke throws is dropped.
						jsMethod.mMethod.invoke(mTarget, (Object) (jsMethod.mParam));
					}
					catch (Exception e)
					{
					}
				}
				break;
		}

	}
}
