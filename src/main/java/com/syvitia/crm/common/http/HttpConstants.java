package com.syvitia.crm.common.http;

/**
 * Header names and content types shared by the HTTP helpers.
 */
public class HttpConstants {

    public interface ContentTypes {
        /**
         * content type for multipart/form-data.
         */
        String multipartFormData = "multipart/form-data";
        /**
         * content type for application/json.
         */
        String jsonContentType = "application/json";
    }


    /**
     * Header names passed to URLConnection.setRequestProperty.
     */
    public interface HeaderNames {
        /**
         * name of content type in http header.
         */
        String contentType = "Content-Type";
    }
}
