/*
 * Turns image files into path strings, Base64 text and compressed byte streams. getImagePath and
 * getThumbnailImagePath cut a source down to its last segment and add a prefix. encodeToBase64 and
 * decodeBase64ToBitmap convert between files and Base64 through PNG. compressImageByQuality and
 * compressImage decode a file with BitmapFactory, re-encode it and return the bytes in a
 * ByteArrayInputStream positioned at its start.
 */
package com.syvitia.diagnosis_tool.lib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class IGGImageUtils {

    public static final int MAX_SIZE = 2048;

    /**
     * With no slash, lastIndexOf gives -1 and the +1 makes it 0, so the whole source is kept:
     * "a/b/c.png" and "c.png" both give "/c.png".
     */
    public static String getImagePath(String source) {
        String path = source.substring(source.lastIndexOf("/") + 1, source.length());
        path = "/" + path;

        IGGLogUtils.printInfo("image path:" + path);
        return path;
    }

    /**
     * Same cut as getImagePath with "th" joined to the name: "a/b/c.png" gives "/thc.png".
     */
    public static String getThumbnailImagePath(String source) {
        String path = source.substring(source.lastIndexOf("/") + 1, source.length());
        path = "/th" + path;
        IGGLogUtils.printInfo("thum image path:" + path);
        return path;
    }

    /**
     * Re-encodes the decoded file as PNG at quality 100 whatever its own format; Base64.DEFAULT
     * puts line breaks into the returned text.
     */
    public static String encodeToBase64(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] encoded = Base64.encode(baos.toByteArray(), Base64.DEFAULT);
        return new String(encoded);
    }

    /**
     * The argument is Base64 text, not a file path; the result is null when the decoded bytes are
     * not an image BitmapFactory can read.
     */
    public static Bitmap decodeBase64ToBitmap(String path) {
        byte[] decoded = Base64.decode(path, Base64.DEFAULT);
        return BitmapFactory
                .decodeByteArray(decoded, 0, decoded.length);
    }

    /**
     * Only the quality-30 encoding reaches the returned stream, because reset empties what the
     * quality-100 call wrote; a copy of the result is also written to disk through savePic.
     */
    public static ByteArrayInputStream compressImageByQuality(String path, int maxSize) {
        ByteArrayInputStream isBm = null;

        Bitmap bitmap = BitmapFactory.decodeFile(path);
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;

        // Endings are matched without the dot, so "photo.jpeg" and "xjpg" both choose JPEG, and
        // any other ending keeps the JPEG default.
        if (path.endsWith("jpg") || path.endsWith("jpeg")) {
            format = Bitmap.CompressFormat.JPEG;
        } else if (path.endsWith("png")) {
            format = Bitmap.CompressFormat.PNG;
        }

        //compress with quality 30
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(format, 100, baos);
        baos.reset();
        bitmap.compress(format, 30, baos);

        isBm = new ByteArrayInputStream(baos.toByteArray());


        BitmapFactory bf = new BitmapFactory();
        // Decoding reads isBm to its end, so it is reset to hand the caller every byte.
        Bitmap testPic = bf.decodeStream(isBm);
        isBm.reset();
        savePic(testPic, path);

        return isBm;
    }

    /**
     * The file name follows the path's ending: a png ending gives tmp.png in the external storage
     * root, and every other ending gives tmp.jpg there; each call overwrites that file.
     */
    private static void savePic(Bitmap testPic, String path) {
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;

        if (path.endsWith("jpg") || path.endsWith("jpeg")) {
            format = Bitmap.CompressFormat.JPEG;
        } else if (path.endsWith("png")) {
            format = Bitmap.CompressFormat.PNG;
        }

        String fileName = null;
        if (format == Bitmap.CompressFormat.JPEG) {
            fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tmp.jpg";
        } else {
            fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tmp.png";
        }


        FileOutputStream out = null;
        try {
            out = new FileOutputStream(fileName);
            testPic.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales while decoding: the second decode uses inSampleSize, so 4 gives a bitmap a quarter as
     * wide and high, before quality is applied.
     */
    public static ByteArrayInputStream compressImage(String path, int originWidth, int inSampleSize, int quality) {
        IGGLogUtils.printInfo("compressImage start...");
        ByteArrayInputStream isBm = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;

        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;

        // Both branches pick JPEG, so a png file is also returned as JPEG bytes.
        if (path.endsWith("jpg") || path.endsWith("jpeg")) {
            format = Bitmap.CompressFormat.JPEG;
        } else if (path.endsWith("png")) {
            format = Bitmap.CompressFormat.JPEG;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.reset();

        options.inSampleSize = inSampleSize;

        IGGLogUtils.printInfo("inSampleSize:" + options.inSampleSize);
        IGGLogUtils.printInfo("quality:" + quality);
        bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            // not a picture (a log, say): its bytes go as they are
            try {
                FileInputStream in = new FileInputStream(path);
                byte[] buffer = new byte[8192];
                // Copies in 8192-byte chunks until read stops returning bytes, so a file
                // BitmapFactory cannot decode is passed through unchanged.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    baos.write(buffer, 0, n);
                }
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            bitmap.compress(format, quality, baos);
        }

        int size = baos.toByteArray().length;
        // Logged in whole kilobytes by integer division: 5000 bytes print as 4.
        IGGLogUtils.printInfo("bitmap size:" + size / 1024);

        isBm = new ByteArrayInputStream(baos.toByteArray());
        IGGLogUtils.printInfo("compressImage end...");

        return isBm;
    }

}
