/*
 * Pairs an HttpFileDownloader with caller data and the TaskManager that made it.
 */
package com.garvaria.seekmei.UtilityHelper.upload;

public class Task
{
	final TaskManager owner;

	public HttpFileDownloader downloader;
	public Object extra;

	public Task(TaskManager owner)
	{
		this.owner = owner;
		this.downloader = null;
		this.extra = null;
	}
}
