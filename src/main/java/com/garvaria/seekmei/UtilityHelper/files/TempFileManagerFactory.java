package com.garvaria.seekmei.UtilityHelper.files;

/**
 * Makes one TempFileManager per accepted connection.
 */
public interface TempFileManagerFactory {
	TempFileManager create();
}
