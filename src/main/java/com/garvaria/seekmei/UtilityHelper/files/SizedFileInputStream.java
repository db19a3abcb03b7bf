package com.garvaria.seekmei.UtilityHelper.files;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * A file input stream that reports a fixed length from available(), which can
 * be less than the entire length of the file.
 */
/* package */final class SizedFileInputStream extends FileInputStream {

	/**
	 * the length reported by available().
	 */
	private final long length;

	/**
	 * Create a sized file input stream.
	 *
	 * @param file
	 *            the file to stream
	 * @param length
	 *            the length to report from available()
	 * @throws FileNotFoundException
	 *             if the file is not found.
	 */
	SizedFileInputStream(final File file, final long length) throws FileNotFoundException {
		// Opens the file first, so a missing file throws before a length is stored.
		super(file);
		this.length = length;
	}

	/**
	 * Return the fixed length given to this stream, regardless of how many
	 * bytes have been read.
	 *
	 * @return the length given at construction, as an int.
	 */
	@Override
	public final int available() {
		// Stays fixed as bytes are read. A length above Integer.MAX_VALUE keeps only its low 32
		// bits.
		return (int) length;
	}

}
