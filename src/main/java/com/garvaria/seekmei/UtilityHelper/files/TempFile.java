/*
 * A temporary file created in a given directory, with a write stream opened at construction.
 * delete() closes that stream and then removes the file, and getPath() gives its absolute path.
 */
package com.garvaria.seekmei.UtilityHelper.files;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class TempFile implements TempFileHandle {
	private File 			file;
    private OutputStream 	stream;

    public TempFile(String tempdir) throws IOException {
        // createTempFile adds a generated part to the prefix and throws IOException if the
        // directory is missing or cannot be written.
        this.file = File.createTempFile("NanoHTTPD-", "", new File(tempdir));
        stream = new FileOutputStream(this.file);
    }

    @Override
    public final void delete() {
        try {
            if (this.stream != null)
                this.stream.close();
        } catch (IOException e) {
        }
        this.file.delete();
    }

    @Override
    public final String getPath() {
        return this.file.getAbsolutePath();
    }
}
