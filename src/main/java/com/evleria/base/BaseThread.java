/*
 * Thread base that requires each subclass to supply a Stop method.
 */
package com.evleria.base;

public abstract class BaseThread extends Thread {
	public abstract void Stop();

}
