/*
 * Static, synchronized log sinks. One appends timestamped lines to an in-memory buffer. The other
 * appends the same format to Log.txt in the app's folder under external storage, creating that
 * folder on the first call of each process.
 */
package com.dordavio.quicksimplegallery.classes;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class Logger {

    public static StringBuilder mLoggerStringBuilder;
    public static boolean mLogFoldersCreated;
    public static boolean mLogToFile = true;

    public static synchronized void writeToLog(String pLog) {
    }

    public static synchronized void writeToStringBuilderLog(String pLog) {
        if (mLoggerStringBuilder == null) {
            // The buffer is created lazily with room for 100000 chars and still grows past that as
            // StringBuilder does.
            mLoggerStringBuilder = new StringBuilder(100000);
        }

        if (mLoggerStringBuilder != null) {
            // Each entry has the form " <currentTimeMillis> <text>\n". The file log uses the same
            // format.
            mLoggerStringBuilder.append(" " + String.valueOf(System.currentTimeMillis()) + " " + pLog + "\n");
        }
    }

    public static synchronized void writeToFileLog(String pLog) {
        FileWriter debugLog = null;

        try {
            // The flag is set whatever mkdirs returns, so creating the folder is tried only once
            // per process.
            if (!mLogFoldersCreated) {
                new File(Environment.getExternalStorageDirectory() + "/Android/data/" + AppVersionsManager.getPackageName() + "/").mkdirs();
                mLogFoldersCreated = true;
            }
            // true opens the file in append mode. The file is opened and closed again on every
            // call.
            debugLog = new FileWriter(Environment.getExternalStorageDirectory() + "/Android/data/" + AppVersionsManager.getPackageName() + "/" + "Log" + ".txt", true);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // If opening failed, the message is dropped.
        if (debugLog == null) {
            return;
        }

        try {
            debugLog.write(" " + String.valueOf(System.currentTimeMillis()) + " " + pLog + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Close is attempted even when the write threw.
        try {
            debugLog.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
