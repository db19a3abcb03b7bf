/*
 * Hands out TempFile handles in the java.io.tmpdir directory and tracks each one, so that clear
 * can try to delete them all and then forget them.
 */
package com.garvaria.seekmei.UtilityHelper.files;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class DefaultTempFileManager implements TempFileManager {

    private final String tempDir = System.getProperty("java.io.tmpdir");
    private final List<TempFileHandle> files = new ArrayList<TempFileHandle>();

    public DefaultTempFileManager() {
    }

    @Override
	public final TempFileHandle createTempFile() throws IOException {
        TempFile t = new TempFile(this.tempDir);
        this.files.add(t);
        return t;
    }

    @Override
	public final void clear() {
        for (final TempFileHandle file : this.files) {
            // A failed delete is swallowed so the remaining files still get deleted, and the list
            // is emptied either way.
            try {
                file.delete();
            } catch (Exception ignored) {
            }
        }
        this.files.clear();
    }
}
