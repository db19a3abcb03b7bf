/*
 * Finishes the given activity from its own thread after sleeping 300 ms; an interrupt cuts the
 * wait short but still finishes.
 */
package com.garvaria.seekmei;

final class DelayedFinishThread extends Thread {
	
	final MainActivity activity;
	
	DelayedFinishThread(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		try {
			sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		activity.finish();
	}

}
