/*
 * Copies a traceroute binary from the app's assets into its private files directory, marks it
 * executable and checks it by launching it. installExecutable must succeed before the path from
 * getTraceroutePath can be run. isTracerouteInstalled reports whether such a run can start.
 */
package com.syvitia.diagnosis_tool.lib.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 用来管理traceroute执行文件
 */

public class IGGTracerouteInstaller {

    private static final String TAG = "TRCRT";

    public static String getTraceroutePath(Context context) {
        return context.getFilesDir().getPath() + "/traceroute";
    }

    /**
     * 安装执行二进制文件到 /data/data/packagename/files/
     *
     * @param context
     * @return
     */
    public static boolean installExecutable(Context context) {
        boolean success = false;
        int len = 0;
        FileOutputStream os = null;
        InputStream is = null;
        try {
            is = context.getAssets().open("traceroute");
            len = is.available();
            IGGLogUtils.printInfo(TAG, "traceroute len: " + len);
            byte[] buffer = new byte[len];
            is.read(buffer);

            os = new FileOutputStream(new File(getTraceroutePath(context)));
            os.write(buffer, 0, len);
            is.close();

            os.close();

            // The copy is closed before chmod runs, and waitFor makes sure the mode is set before
            // success is reported; 755 lets the owner write and everyone read and execute.
            Process process = Runtime.getRuntime().exec("chmod 755 " + getTraceroutePath(context));
            process.waitFor();
            process.destroy();
            success = true;

            IGGLogUtils.printInfo(TAG, "traceroute installed successfully");
        } catch (IOException e) {
            e.printStackTrace();
            IGGLogUtils.printInfo(TAG, "save_executable: " + e.getMessage());
        } catch (InterruptedException e) {
            e.printStackTrace();
            IGGLogUtils.printInfo(TAG, "save_executable: " + e.getMessage());
        }

        // True only when the copy, chmod and wait all finished without an exception; the chmod
        // exit code is not checked.
        return success;
    }

    /**
     * 测试是否安装了traceroute
     *
     * @param context
     * @return
     */
    public static boolean isTracerouteInstalled(Context context) {
        boolean is_traceroute_installed = false;

        try {
            // Runs the binary with no arguments. exec throws when the file is missing or cannot be
            // executed, so true means the process started, whatever its exit code.
            Process process = Runtime.getRuntime().exec(getTraceroutePath(context));
            process.waitFor();
            process.destroy();
            is_traceroute_installed = true;
        } catch (Exception e) {
            IGGLogUtils.printInfo(TAG, "is_traceroute_installed: " + e.getMessage());
        }

        return is_traceroute_installed;
    }

}
