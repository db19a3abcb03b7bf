package com.garvaria.seekmei;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

public final class LogWriter {
    public LogWriter() {
    }

    /**
     * Shared by all callers. Every access to the queue and the stream holds lock.
     */
    private static LinkedList<String> logQueue = new LinkedList<String>();
    private static Thread writerThread = null;
    private static FileOutputStream logStream = null;
    private static Object lock = new Object();

    /**
     * Drops queued lines and closes the stream. Close errors are ignored.
     */
    public static void release() {
        synchronized (lock) {
            LogWriter.writerThread = null;

            try {
                LogWriter.logQueue.clear();

                if (LogWriter.logStream != null) {
                    LogWriter.logStream.close();
                }
            }
            catch (Exception e) {
            }

            LogWriter.logStream = null;
        }
    }

    public static void log(String text) {
        synchronized (lock) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Each line is "yyyy-MM-dd HH:mm:ss Garvaria.SeekMei | " followed by the text.
                String line = sdf.format(new Date(System.currentTimeMillis())) + " Garvaria.SeekMei | " + text;

                LogWriter.logQueue.add(line);
            }
            catch (Exception e) {
            }
        }
    }
}
