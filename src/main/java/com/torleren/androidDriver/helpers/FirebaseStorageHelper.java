/*
 * Uploads a local file to Firebase Storage under a random name that keeps the file's extension,
 * and passes the outcome to the caller's success and failure listeners. The two methods differ
 * only in the target folder, profileImages or vehicleGallery. The upload runs asynchronously, so
 * each method returns as soon as the upload has started, and the result arrives only through the
 * listeners.
 */
package com.torleren.androidDriver.helpers;

import android.net.Uri;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.util.UUID;

/**
 * Each upload gets a random UUID name with the original extension, if the file name has one, so
 * repeated uploads never overwrite each other.
 */
public class FirebaseStorageHelper {

    public static void UploadFile(String filePath, OnSuccessListener<UploadTask.TaskSnapshot> onSuccessListener, OnFailureListener onFailureListener) {
        FirebaseStorage storage = FirebaseStorage.getInstance();
        Uri file = Uri.fromFile(new File(filePath));
        String uniqueFileName = UUID.randomUUID().toString();
        // Only a dot in the file name starts an extension; a name without one gets none.
        int dot = filePath.lastIndexOf(".");
        // For /storage/photo.jpg the last dot comes after the last slash, which gives .jpg. For
        // /my.dir/photo the last dot is inside a folder name, before the slash, so the extension
        // is empty.
        String extension = dot > filePath.lastIndexOf("/") ? filePath.substring(dot) : "";
        StorageReference storageRef = storage.getReference().child("profileImages/" + uniqueFileName + extension);
        UploadTask uploadTask = storageRef.putFile(file);

        uploadTask
                .addOnSuccessListener(onSuccessListener)
                .addOnFailureListener(onFailureListener);
    }

    public static void UploadFileVehicleGallery(String filePath, OnSuccessListener<UploadTask.TaskSnapshot> onSuccessListener, OnFailureListener onFailureListener) {
        FirebaseStorage storage = FirebaseStorage.getInstance();
        Uri file = Uri.fromFile(new File(filePath));
        String uniqueFileName = UUID.randomUUID().toString();
        int dot = filePath.lastIndexOf(".");
        String extension = dot > filePath.lastIndexOf("/") ? filePath.substring(dot) : "";
        StorageReference storageRef = storage.getReference().child("vehicleGallery/" + uniqueFileName + extension);
        UploadTask uploadTask = storageRef.putFile(file);


        uploadTask
                .addOnSuccessListener(onSuccessListener)
                .addOnFailureListener(onFailureListener);
    }
}
