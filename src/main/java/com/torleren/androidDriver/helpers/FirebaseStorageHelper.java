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
 * Each upload gets a random UUID name with the original extension, so repeated uploads never
 * overwrite each other.
 */
public class FirebaseStorageHelper {

    public static void UploadFile(String filePath, OnSuccessListener<UploadTask.TaskSnapshot> onSuccessListener, OnFailureListener onFailureListener) {
        FirebaseStorage storage = FirebaseStorage.getInstance();
        Uri file = Uri.fromFile(new File(filePath));
        String uniqueFileName = UUID.randomUUID().toString();
        // lastIndexOf returns -1 if the path has no dot, and substring(-1) then throws.
        String extension = filePath.substring(filePath.lastIndexOf("."));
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
        String extension = filePath.substring(filePath.lastIndexOf("."));
        StorageReference storageRef = storage.getReference().child("vehicleGallery/" + uniqueFileName + extension);
        UploadTask uploadTask = storageRef.putFile(file);


        uploadTask
                .addOnSuccessListener(onSuccessListener)
                .addOnFailureListener(onFailureListener);
    }
}
