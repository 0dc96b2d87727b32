package com.syvitia.crm.ext.message.monitor;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The monitor service's log file: one time-stamped line per message, appended to a file in the
 * process's temporary directory (the app's cache directory on Android).
 */
class LogFile {
    private final File file;
    private final Writer writer;
    /**
     * Locale.US keeps the stamp's digits ASCII. SimpleDateFormat is not thread-safe, so it is used
     * only inside the synchronized println.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    LogFile() throws IOException {
        file = new File(System.getProperty("java.io.tmpdir"), "IGGMessageMonitorService.log");
        // Opened in append mode, so earlier runs' lines stay. Throws IOException if the file can't
        // be opened.
        writer = new FileWriter(file, true);
    }

    String getPath() {
        return file.getAbsolutePath();
    }

    synchronized void println(String message) throws IOException {
        writer.write(format.format(new Date()) + " " + message + "\n");
        // Flushed after every line, so the file is complete up to the last message even if the
        // process dies.
        writer.flush();
    }

    synchronized void close() throws IOException {
        writer.close();
    }
}
