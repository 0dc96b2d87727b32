/*
 * Shared string constants for building HTTP requests: the multipart boundary, the Content-Type
 * header name and values, image media types, picture file suffixes and some map keys.
 */
package com.syvitia.diagnosis_tool.lib.net.service.base;

public class Constant {
    /**
     * IGGHttpFlow puts this boundary into the multipart Content-Type header and, after two
     * hyphens, into every part separator of the body.
     */
    public final static String BOUNDARY = "-----igg---networkcheck";

    public final static String PREFIX_DYNAMIC_FORM_PIC_ITEM_NAME = "image";

    public final static String EXTRA_PARAMS_KEY = "extra_parmas";
    public final static String FILES_KEY = "files";
    public final static String FILES_MAX_SIZE_KEY = "maxsize";

    public interface HeadKey {
        String HEAD_CONTENT_TYPE_KEY = "Content-Type";
    }

    public interface ContentTypeValues {
        String JSON_DATA = "application/json";
        String MULTIPART_FORM_DATA = "multipart/form-data";
    }

    public interface FileMediaType {
        String MEDIA_TYPE_JPEG = "image/jpeg";
        String MEDIA_TYPE_PNG = "image/png";
    }

    public interface PictureFileType {
        String JPG = "jpg";
        String PNG = "png";
    }
}
