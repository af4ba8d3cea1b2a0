// Stand-in for the image cropper library, which no registry serves.
package com.theartofdev.edmodo.cropper;

/**
 * Only ON exists here, while the library also offers OFF and ON_TOUCH.
 */
public class CropImageView {

    public enum Guidelines { ON }
}
