package com.garvaria.seekmei.UtilityHelper.files;

import java.io.IOException;

/**
 * The temp files of one connection; HttpSession clears them after each request.
 */
public interface TempFileManager {
	TempFileHandle createTempFile() throws IOException;
	void clear();
}
