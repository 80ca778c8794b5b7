// Stand-in for Firebase Storage's FirebaseStorage: a bucket kept in a local folder, the system property
// "tutus.storage.dir" or else <java.io.tmpdir>/firebase-storage.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    private final File root;

    private FirebaseStorage(File root) {
        this.root = root;
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            String dir = System.getProperty("tutus.storage.dir",
                    new File(System.getProperty("java.io.tmpdir"), "firebase-storage").getPath());
            instance = new FirebaseStorage(new File(dir));
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(root, "");
    }
}
