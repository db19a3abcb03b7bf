/*
 * Appends timestamped lines to seekmei.log on a background thread. log() queues a line under the
 * shared lock and starts a writer thread when none is running. That thread drains the queue and
 * clears writerThread once the queue is empty, so the next log() starts a fresh thread. release()
 * empties the queue, closes the stream and clears writerThread, which makes a running writer stop
 * at its next pass. The file stream stays open across writer threads until release.
 */
package com.garvaria.seekmei;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

public final class LogWriter {
    public LogWriter() {
    }

    private static LinkedList<String> logQueue = new LinkedList<String>();
    private static Thread writerThread = null;
    private static FileOutputStream logStream = null;
    private static Object lock = new Object();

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

                if (LogWriter.writerThread == null) {
                    LogWriter.writerThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            LogWriter.writeQueued();
                        }
                    });
                    LogWriter.writerThread.start();
                }
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * Run by the writer thread: appends the queued lines to seekmei.log in FileUtils' log folder
     * until the queue is empty, then ends. release() ends it too.
     */
    private static void writeQueued() {
        while (true) {
            synchronized (lock) {
                String line = LogWriter.logQueue.poll();

                // A thread that is no longer writerThread, after a release or a replacement,
                // leaves without touching the field. This keeps it from clearing a newer writer.
                if ((line == null) || (Thread.currentThread() != LogWriter.writerThread)) {
                    if (Thread.currentThread() == LogWriter.writerThread) {
                        LogWriter.writerThread = null;
                    }
                    return;
                }

                try {
                    if (LogWriter.logStream == null) {
                        // The stream is opened lazily in append mode. An open or write failure
                        // drops that line silently, and the loop moves on.
                        LogWriter.logStream = new FileOutputStream(FileUtils.resolvePath("log") + "/seekmei.log", true);
                    }

                    LogWriter.logStream.write((line + "\n").getBytes());
                }
                catch (Exception e) {
                }
            }
        }
    }
}
