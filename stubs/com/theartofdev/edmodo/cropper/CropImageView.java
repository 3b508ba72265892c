/*
 * Stand-in for the image cropper library (not served here): only what the app calls.
 */
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    /** Crop guidelines. This stand-in shows no crop frame, so none is drawn. */
    public enum Guidelines {
        /**
         * This stub has only ON, while the library also has OFF and ON_TOUCH.
         */
        ON
    }
}
