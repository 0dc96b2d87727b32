/*
 * Stand-in for the photo-selector library (com.photoselector), which no registry serves: its settings.
 */
package com.photoselector;

public class PhotoSelectorConfig {
    /** The FileProvider authority through which the selector shares pictures. */
    public static String PHOTO_SELECTOR_FILEPROVIDER_AUTHORITY;
}
