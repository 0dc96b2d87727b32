package com.syvitia.diagnosis_tool.lib.utils;

public class IGGPathUtils {

    private static final String TAG = "IGGPathUtils";

    //usually newSuffix without the dot: "txt" "xml" ...
    public static String replaceFileSuffix(String newSuffix, String source) {
        // /logs/server_logs/test.log
        String lastPathSegment = source.substring(source.lastIndexOf("/") + 1);
        // test.log
        IGGLogUtils.printInfo(TAG, "fileName:" + lastPathSegment);

        if (lastPathSegment.contains(".")) {
            // Only the last segment is checked for a dot, so a dot in a directory name never
            // triggers a replacement.
            String currentSuffix = source.substring(source.lastIndexOf("."));
            //.log
            IGGLogUtils.printInfo(TAG, "currentSuffix:" + currentSuffix);
            // /logs/server_logs/test.txt
            String newPath = source.substring(0, source.lastIndexOf(".") + 1) + newSuffix;
            IGGLogUtils.printInfo(TAG, "newPath:" + newPath);
            return newPath;
        }

        return new String(source);
    }

    public static String getFileNameFromPath(String path) {
        if (!"".equals(path)) {
            if (path.indexOf("/") != -1) {
                path = path.substring(path.lastIndexOf("/") + 1);
            }
        } else {
            // An empty path stays empty. A null path does not come here: it throws at
            // path.indexOf above.
            path = "";
        }

        IGGLogUtils.printInfo("file name:" + path);
        return path;
    }
}
