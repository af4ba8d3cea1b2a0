/*
 * Two-button dialog that asks where a picture comes from. It maps the left button to onClickCamera
 * and the right one to onClickGallery, so subclasses handle only those two choices.
 */
package com.jalnoria.eber.driver.components;

import android.content.Context;

import io.cordova.ubuntudrive.R;

public abstract class ImageSourceDialog extends TwoButtonDialog {

    public ImageSourceDialog(Context context) {
        super(context, context.getString(R.string.text_choose_picture),
                context.getString(R.string.text_camera), context.getString(R.string.text_gallery));
    }

    public abstract void onClickCamera();

    public abstract void onClickGallery();

    @Override
    public void onClickLeftButton() {
        onClickCamera();
    }

    @Override
    public void onClickRightButton() {
        onClickGallery();
    }
}
