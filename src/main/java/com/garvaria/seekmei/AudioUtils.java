/*
 * Reads an audio file's length from its metadata and falls back to 0 on any failure, releasing the
 * retriever either way.
 */
package com.garvaria.seekmei;

import android.media.MediaMetadataRetriever;

import java.io.File;

public final class AudioUtils {
	/**
	 * The clip's length in milliseconds, or 0 when it can't be read.
	 */
	public static long getDuration(File file) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(file.getAbsolutePath());
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			// A missing key gives 0, and a non-numeric value throws and is caught below.
			return duration == null ? 0 : Long.parseLong(duration);
		} catch (Exception e) {
			return 0;
		} finally {
			// An exception from release is swallowed, so it cannot replace the value already being
			// returned.
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
	}
}
