package com.syvitia.crm.common;

public class CommonConstants {

    /**
     * Free-text label only; the user agent reads its version from VersionUtil, not from this
     * constant.
     */
    public static final String VERSION = "Follow IGGSDK 1.7.0";

    /**
     * MIME strings sent with uploaded images.
     */
    public interface MimeTypes {
        /**
         * mime type for png file.
         */
        String mimePng = "image/png";
        /**
         * mime type for jpeg file.
         */
        String mimeJpeg = "image/jpeg";
    }

    public interface ImageExtensions {
        /**
         * file extension for png file.
         */
        String pngExtension = "png";
        /**
         * file extension for jpeg file.
         */
        String jpgExtension = "jpg";
    }
}
