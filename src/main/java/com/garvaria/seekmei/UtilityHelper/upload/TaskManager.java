/*
 * Keeps tasks in a map keyed by a random tag, with each map access done under lock.
 */
package com.garvaria.seekmei.UtilityHelper.upload;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

public final class TaskManager
{
	public ReentrantLock lock = new ReentrantLock();
	public HashMap<String, Task> tasks = new HashMap<String, Task>();

	public final Task createTask(HttpFileDownloader downloader, Object extra)
	{
		if(null == downloader)
			return null;

		Task task = new UrlTask(this);
		task.downloader = downloader;
		task.extra = extra;
		// A random UUID without dashes, 32 hex digits, is also written into the downloader's tag;
		// a null downloader yields no task.
		final String tag = UUID.randomUUID().toString().replace("-", "");
		downloader.tag = tag;
		this.lock.lock();
		this.tasks.put(tag, task);
		this.lock.unlock();

		return task;
	}

	public final Task removeTask(String tag)
	{
		this.lock.lock();
		Task task = this.tasks.remove(tag);
		this.lock.unlock();

		return task;
	}

	public final Task getTask(String tag)
	{
		this.lock.lock();
		Task task = this.tasks.get(tag);
		this.lock.unlock();

		return task;
	}
}
