package com.garvaria.seekmei.UtilityHelper.files;

import java.io.File;
import java.io.FilenameFilter;

/**
 * A filter that only accepts filenames that point to a directory.
 */
/* package */final class DirectoryOnlyFilter implements FilenameFilter {

	@Override
	public final boolean accept(final File dir, final String name) {
		// The name is resolved against dir, so plain files and missing paths are rejected.
		return new File(dir, name).isDirectory();
	}

}
