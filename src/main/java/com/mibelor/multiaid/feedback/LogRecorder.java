package com.mibelor.multiaid.feedback;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Captures the device log (logcat) into one file under the app's files, for the debug upload.
 */
public class LogRecorder {

    public boolean recording;
    private String channel;
    private File logFile;
    private Process process;

    public LogRecorder(Context context) {
        logFile = new File(getLogFilePath(context));
    }

    public static String getLogFilePath(Context context) {
        return new File(context.getFilesDir(), "debug_log.txt").getAbsolutePath();
    }

    /**
     * Starts a fresh file for this capture.
     */
    public void init(Context context) {
        logFile = new File(getLogFilePath(context));
        logFile.delete();
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * Opens the capture; without a logcat to run, the file keeps only its header and what the
     * upload appends.
     */
    public void start() {
        recording = true;
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write("channel=" + channel + "\n");
            process = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time", "-f", logFile.getAbsolutePath()});
        } catch (IOException e) {
            Log.w("LogRecorder", "start: " + e);
        }
    }

    public void stop() {
        if (process != null) {
            process.destroy();
            process = null;
        }
        recording = false;
    }
}
