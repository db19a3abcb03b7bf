/*
 * Handle to one temporary file: its path, and deleting it.
 */
package com.garvaria.seekmei.UtilityHelper.files;

public interface TempFileHandle {
	void delete();
	String getPath();
}
