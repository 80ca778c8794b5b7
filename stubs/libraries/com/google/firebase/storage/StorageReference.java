// Stand-in for Firebase Storage's StorageReference: a path in the bucket; uploading copies a file there.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;

public class StorageReference {
    private final File root;
    private final String path;

    StorageReference(File root, String path) {
        this.root = root;
        this.path = path;
    }

    /** Joins the relative path onto this one with a single slash. */
    public StorageReference child(String pathString) {
        String child = pathString.replaceAll("^/+|/+$", "");
        return new StorageReference(root, path.isEmpty() ? child : path + "/" + child);
    }

    /** Copies the local file named by the file URI to this path. */
    public UploadTask putFile(Uri uri) {
        return new UploadTask(new File(uri.getPath()), new File(root, path));
    }
}
