/*
 * Abstraction over how AcceptLoop runs each ConnectionHandler; PoolTaskExecutor backs it with a
 * thread pool.
 */
package com.garvaria.seekmei.UtilityHelper.files;

public interface TaskExecutor {
	void execute(Runnable run);
}
