package com.evleria.base;

/**
 * run() is not overridden here, so starting the thread calls runTask only if a subclass wires it
 * in.
 */
public abstract class WorkerThread extends Thread {

	public abstract void runTask();

}
