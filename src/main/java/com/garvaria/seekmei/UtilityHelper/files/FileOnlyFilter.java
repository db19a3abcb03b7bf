package com.garvaria.seekmei.UtilityHelper.files;

import java.io.File;
import java.io.FilenameFilter;

/**
 * A filter that only accepts filenames that point to a file.
 */
final class FileOnlyFilter implements FilenameFilter {
	@Override
	public final boolean accept(final File dir, final String name) {
		// The name is resolved against dir, so directories and missing paths are rejected.
		return new File(dir, name).isFile();
	}

}
