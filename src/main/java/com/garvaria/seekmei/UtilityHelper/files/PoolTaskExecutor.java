/*
 * Adapter that forwards each Runnable to the server's ThreadPoolExecutor, counting submissions in
 * taskCount.
 */
package com.garvaria.seekmei.UtilityHelper.files;

import java.util.concurrent.ThreadPoolExecutor;

public final class PoolTaskExecutor implements TaskExecutor {
	private 	ThreadPoolExecutor pool 		= null;
	private 	long taskCount;

	public PoolTaskExecutor(ThreadPoolExecutor pool) {
		this.pool = pool;
	}
	
	@Override
	public final void execute(Runnable run) {
		taskCount++;
		this.pool.execute(run);
	}

}
