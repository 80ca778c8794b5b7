// Stand-in for the ImagePicker library's launcher: opens ImagePickerActivity for a result, which answers
// with the extra "selectedImages" (an ArrayList of Image).
package com.nguyenhoanglam.imagepicker.activity;

import android.app.Activity;
import android.content.Intent;

public class ImagePicker {
    private final Activity activity;

    private ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public static ImagePicker create(Activity activity) {
        return new ImagePicker(activity);
    }

    /** One image is always picked, so this changes nothing. */
    public ImagePicker single() {
        return this;
    }

    /** The system picker decides whether a camera is offered, so this changes nothing. */
    public ImagePicker showCamera(boolean showCamera) {
        return this;
    }

    public void start(int requestCode) {
        activity.startActivityForResult(new Intent(activity, ImagePickerActivity.class), requestCode);
    }
}
