// Stand-in for the FrescoImageViewer library: shows one image of a list full screen in a dialog,
// loaded by Fresco.
package com.stfalcon.frescoimageviewer;

import android.app.Dialog;
import android.content.Context;

import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class ImageViewer {
    private final Dialog dialog;

    private ImageViewer(Builder<?> builder) {
        SimpleDraweeView view = new SimpleDraweeView(builder.context);
        if (builder.hierarchyBuilder != null) {
            view.setHierarchy(builder.hierarchyBuilder.build());
        }
        // This stub shows only the item at the start position, as text from String.valueOf, with
        // no way to move to the other items; the library's viewer lets the user swipe through the
        // whole list.
        view.setImageURI(String.valueOf(builder.items.get(builder.startPosition)));
        dialog = new Dialog(builder.context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(view);
    }

    public static class Builder<T> {
        private final Context context;
        private final List<T> items;
        private int startPosition;
        private GenericDraweeHierarchyBuilder hierarchyBuilder;

        public Builder(Context context, List<T> items) {
            this.context = context;
            this.items = items;
        }

        public Builder<T> setStartPosition(int startPosition) {
            this.startPosition = startPosition;
            return this;
        }

        public Builder<T> setCustomDraweeHierarchyBuilder(GenericDraweeHierarchyBuilder hierarchyBuilder) {
            this.hierarchyBuilder = hierarchyBuilder;
            return this;
        }

        public ImageViewer show() {
            ImageViewer viewer = new ImageViewer(this);
            viewer.dialog.show();
            return viewer;
        }
    }
}
