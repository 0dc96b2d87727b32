/*
 * Helpers for image files: deriving flat "/name" and "/thname" paths from a source path, Base64
 * round-tripping, and shrinking an image into an in-memory byte stream for upload. Each
 * compression decodes the file to a Bitmap, re-encodes it into a ByteArrayOutputStream and returns
 * a ByteArrayInputStream over those bytes. The format is picked from the lowercase path ending,
 * with JPEG as the default.
 */
package com.syvitia.crm.common.utils;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
	public final static int BUFFER_SIZE = 2048;
	
	public static String buildImagePath(String srcPath){
		String dstPath = ""	;
		
		// e.g. /storage/emulated/0/Pictures/image.jpg
		dstPath = "/" + srcPath.substring(srcPath.lastIndexOf("/") + 1,
				srcPath.length());
		IGGLogUtils.printInfo("image path:" + dstPath);
		return dstPath;
	}
	
	public static String buildThumbPath(String srcPath){
		String dstPath = ""	;
		
		// e.g. /storage/emulated/0/Pictures/image.jpg
		dstPath = "/th" + srcPath.substring(srcPath.lastIndexOf("/") + 1,
				srcPath.length());
		IGGLogUtils.printInfo("thum image path:" + dstPath);
		return dstPath;
	}
	
	public static String encodeImageToBase64(String filePath) {

		Bitmap bm = BitmapFactory.decodeFile(filePath);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality of 100 has no effect; the file is re-encoded from its
		// pixels rather than copied byte for byte.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);// bm is the bitmap
															// object
		byte[] bytes = baos.toByteArray();

		// Base64.DEFAULT output includes line breaks; decodeBase64ToBitmap decodes with the same
		// flag.
		return new String(Base64.encode(bytes, Base64.DEFAULT));
	}

	public static Bitmap decodeBase64ToBitmap(String base64String) {

		byte[] decodedBytes = Base64.decode(base64String,
				Base64.DEFAULT);
		// BitmapFactory returns null if the bytes are not a decodable image.
		return BitmapFactory.decodeByteArray(decodedBytes,
				0, decodedBytes.length);
	}
	
	/**
	 * Always writes at JPEG or PNG quality 30 and does not look at maxImageSize. The returned
	 * stream is the one read at the decode below, reset to its first byte.
	 */
	public static ByteArrayInputStream compressImageForUpload(String srcPath, int maxImageSize) {
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
		CompressFormat format = CompressFormat.JPEG;
		// endsWith is case-sensitive, so names such as "IMG.JPG" or "a.PNG" fall through to the
		// JPEG default.
		if (srcPath.endsWith("jpg") || srcPath.endsWith("jpeg")) {
		    format = CompressFormat.JPEG;
		} else if (srcPath.endsWith("png")) {
		    format = CompressFormat.PNG;
		}
		
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		bitmap.compress(format, 100, os);
		// reset drops the quality-100 bytes, so only the quality-30 encoding below ends up in the
		// stream.
		os.reset();
		
		int quality = 30;
		bitmap.compress(format, quality, os);
		ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());
		// Decoding reads the stream to its end; this bitmap is only used for the temp-file copy.
		bitmap = BitmapFactory.decodeStream(is);
		saveBitmapToTempFile(bitmap, srcPath);
		is.reset();
		return is;
	}
	
	private static void saveBitmapToTempFile(Bitmap bitmap, String srcPath) {
		CompressFormat format = CompressFormat.JPEG;
		if (srcPath.endsWith("jpg") || srcPath.endsWith("jpeg")) {
		    format = CompressFormat.JPEG;
		} else if (srcPath.endsWith("png")) {
		    format = CompressFormat.PNG;
		}
		String path;

		if (format == CompressFormat.JPEG) {
		    // The temp file sits at the external storage root and replaces any earlier one with
		    // the same name.
		    path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tmp.jpg";
		} else {
		    path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tmp.png";
		}

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(path);
			bitmap.compress(CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			// Write failures are printed and swallowed, so the caller gets no signal.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * compress image to maxImageSize
	 * @param srcPath
	 * @param maxImageSize 
	 * @param inSampleSize 
	 * @param quality
	 * @return ByteArrayInputStream
	 */
	public static ByteArrayInputStream compressImageToMaxSize(String srcPath, int maxImageSize,int inSampleSize, int quality) {
		IGGLogUtils.printInfo("compressImage start...");
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Full pixel decode, not bounds only; the sample size of 1 set here is overwritten inside
		// the loop.
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
			
			// Every branch selects JPEG, so the result is JPEG whatever the extension.
			CompressFormat format = CompressFormat.JPEG;
			if (srcPath.endsWith("jpg") || srcPath.endsWith("jpeg")) {
			    format = CompressFormat.JPEG;
			} else if (srcPath.endsWith("png")) {
			    format = CompressFormat.JPEG;
			}
			ByteArrayOutputStream os = new ByteArrayOutputStream();

			// keep the quality fixed, only raise the sample size
			while(true)
			{
				os.reset();
				options.inSampleSize = inSampleSize;
				IGGLogUtils.printInfo("inSampleSize:"+options.inSampleSize);
				IGGLogUtils.printInfo("quality:"+quality);
				// Each pass re-reads the file at a larger sample size, giving a smaller bitmap,
				// while the quality stays fixed.
				Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
				bitmap.compress(format, quality, os);
				IGGLogUtils.printInfo("bitmap size:"+os.toByteArray().length/1024);
				// Size is compared in whole KB by integer division, e.g. 1535 bytes counts as 1
				// KB; with maxImageSize 100, a 250 KB result at sample size 1 retries at 2.
				if (os.toByteArray().length/1024 <= maxImageSize) {
					break;
				}
				inSampleSize++;
			}
			
			
			ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());
			IGGLogUtils.printInfo("compressImage end...");
			return is;
		
	}
}
