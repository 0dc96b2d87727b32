/*
 * String helpers for slash-separated paths: swapping the extension after the last dot, and taking
 * the part after the last slash.
 */
package com.syvitia.crm.common.utils;

public class PathUtils {
    private static final String TAG = "PathUtils";
    public static String replaceSuffix(String suffix, String path) {
        // change path
        String fileName = path.substring(path.lastIndexOf("/"));
        IGGLogUtils.printInfo(TAG, "fileName:" + fileName);
        String currentSuffix;
        String newPath;
        if (fileName.contains(".")) {
            currentSuffix = path.substring(path.lastIndexOf("."));
            IGGLogUtils.printInfo(TAG, "currentSuffix:" + currentSuffix);
            // suffix is passed without a dot, e.g. ("png", "/a/b.jpg") gives "/a/b." + "png" =
            // "/a/b.png".
            newPath = path.substring(0, path.lastIndexOf(".") + 1) + suffix;
        } else {
            return new String(path);
        }

        IGGLogUtils.printInfo(TAG, "newPath:" + newPath);

        return newPath;
    }
    
    public static String getFileName(String filePath) {
        String fileName = "";
        if (!"".equals(filePath)) {
            if (filePath.indexOf("/") != -1) {
                // Empty input gives "", and a trailing slash as in "dir/" also gives "".
                fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
            } else {
                fileName = filePath;
            }
        }
        IGGLogUtils.printInfo("file name:" + fileName);
        return fileName;
    }
}
