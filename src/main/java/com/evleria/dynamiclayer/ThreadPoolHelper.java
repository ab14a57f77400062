/*
 * Queues ten tasks on a single-thread executor, so they run strictly one after another; each
 * sleeps 200 ms ten times, about two seconds. An empty final task follows. shutdown then stops new
 * submissions while the queued work finishes.
 */
package com.evleria.dynamiclayer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolHelper {

	ExecutorService executor;

	public void runTasks() {
		executor = Executors.newSingleThreadExecutor();

		// 顺序执行
		for (int i = 0; i < 10; i++) {
			Thread t = new Thread() {
				public void run() {
					for (int j = 0; j < 10; j++) {
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			};
			executor.submit(t);
			
		}
		//最后执行
		executor.execute(new Thread() {
			public void run() {
				new Thread() {
					public void run() {
					}
				}.run();
			}
		});

		// 最后
		executor.shutdown();
	}
}
