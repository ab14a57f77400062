package com.evleria.base;

/**
 * A loader thread that can be cancelled.
 */
public abstract class WorkerThread extends Thread {

	public abstract void cancel();

}
