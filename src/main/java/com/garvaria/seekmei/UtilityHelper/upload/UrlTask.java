/*
 * The Task type that createTask builds, with an added url string.
 */
package com.garvaria.seekmei.UtilityHelper.upload;

public final class UrlTask extends Task
{
	public String url = null;

	public UrlTask(TaskManager owner)
	{
		super(owner);
	}
}
