/*
 * Shows one vehicle's photo gallery in a grid and lets the driver enlarge, delete or add photos.
 * onActivityCreated reads VehicleId from the arguments, loads the gallery from the web API and
 * fills two parallel lists: models for the grid adapter and image URLs for the full-screen viewer.
 * Adding runs from either picker button, through onActivityResult and a Firebase Storage upload,
 * to an AddVehiclePhoto call with the download URL. Deleting goes from a grid tap through a
 * two-option dialog to DeleteVehiclePhoto. Every path shows the shared gif overlay first and hides
 * it on error. Successful add or delete ends with RefreshHelper.RefreshFragment on this fragment.
 */
package com.torleren.androidDriver.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.UploadTask;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nguyenhoanglam.imagepicker.activity.ImagePicker;
import com.nguyenhoanglam.imagepicker.model.Image;
import com.stfalcon.frescoimageviewer.ImageViewer;
import com.torleren.androidDriver.MainActivity;
import com.torleren.androidDriver.R;
import com.torleren.androidDriver.adapters.DriverPhotosWithIdAdapter;
import com.torleren.androidDriver.entities.DriverPhotoModel;
import com.torleren.androidDriver.helpers.ActionbarHelper;
import com.torleren.androidDriver.helpers.AlertHelper;
import com.torleren.androidDriver.helpers.EnumHelper;
import com.torleren.androidDriver.helpers.ErrorHelper;
import com.torleren.androidDriver.helpers.FirebaseStorageHelper;
import com.torleren.androidDriver.helpers.LoadingGifHelper;
import com.torleren.androidDriver.helpers.RefreshHelper;
import com.torleren.androidDriver.helpers.TokenHelper;
import com.torleren.androidDriver.helpers.WebApiHelper;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehiclePhotosFragment extends Fragment {

    RelativeLayout gif;
    Context context;
    MainActivity activity;
    TextView txt_plakali_arac_icin_foto;
    ImageButton btn_add_vehicle_photo;
    RelativeLayout vehicle_photos_bos_liste;
    GridView grid_vehicle_photos;
    /**
     * Both lists are built in the same loop, so index i in each describes the same photo. The grid
     * position of a tapped item doubles as the viewer's start index into vehicleGallerysStr, which
     * depends on that alignment.
     */
    ArrayList<DriverPhotoModel> vehicleGallerys = null;
    ArrayList<String> vehicleGallerysStr = null;
    /**
     * Read from the "VehicleId" argument and passed to every list, add and delete call, so all of
     * them target the same vehicle.
     */
    Integer VehicleId;
    DriverPhotosWithIdAdapter driverPhotosAdapter;

    public VehiclePhotosFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_vehicle_photos, container, false);

        // Views are cached here; every listener and callback wired in onActivityCreated uses these
        // fields, so this must run first, as the fragment lifecycle ensures.
        gif = (RelativeLayout) v.findViewById(R.id.gif);
        vehicle_photos_bos_liste = (RelativeLayout) v.findViewById(R.id.vehicle_photos_bos_liste);
        btn_add_vehicle_photo = (ImageButton) v.findViewById(R.id.btn_add_vehicle_photo);
        grid_vehicle_photos = (GridView) v.findViewById(R.id.grid_vehicle_photos);
        txt_plakali_arac_icin_foto = (TextView) v.findViewById(R.id.txt_plakali_arac_icin_foto);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast requires the host to be MainActivity, otherwise it throws ClassCastException.
        // activity and context are stored once here and read later by the asynchronous callbacks.
        activity = (MainActivity) this.getActivity();
        context = this.getContext();

        Bundle bundle = this.getArguments();
        // Without arguments no gallery request is made and the grid keeps no adapter. The
        // listeners below are still attached.
        if (bundle != null) {
            VehicleId = bundle.getInt("VehicleId");
            // The header text is built from the R.string.format_foto_ekle format with the
            // "PlateNumber" and "Alias" arguments.
            txt_plakali_arac_icin_foto.setText(getString(R.string.format_foto_ekle, bundle.getString("PlateNumber"), bundle.getString("Alias")));

            WebApiHelper.DriverVehiclePhotos(VehicleId, TokenHelper.getToken(context), new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        JSONObject jsonObject;
                        // A "code" of "0" means success. Any other value is parsed as an integer
                        // and handed to ErrorHelper, and the overlay is hidden.
                        if (!response.getString("code").equals("0")) {
                            ErrorHelper.getErrorString(activity, Integer.valueOf(response.getString("code")), null, true);
                            LoadingGifHelper.LoadingKapa(gif);
                        } else {
                            vehicleGallerys = new ArrayList<>();
                            vehicleGallerysStr = new ArrayList<>();
                            // For example, entries {Id:5, Image:"a"} and {Id:7, Image:"b"} give
                            // models (5,"a") and (7,"b") and URL strings ["a","b"]. An empty array
                            // leaves both lists empty.
                            JSONArray jsonArray = response.getJSONArray("vehicleGallery");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);
                                DriverPhotoModel driverPhotoModel = new DriverPhotoModel();
                                driverPhotoModel.Id = jsonObject.getInt("Id");
                                driverPhotoModel.Image = jsonObject.getString("Image");
                                vehicleGallerys.add(driverPhotoModel);
                                vehicleGallerysStr.add(jsonObject.getString("Image"));
                            }
                            // The adapter is attached only when RefreshHelper.isOkey returns true.
                            // The overlay is hidden in either case.
                            if (RefreshHelper.isOkey(activity, context)) {
                                driverPhotosAdapter = new DriverPhotosWithIdAdapter(context, activity, 0, vehicleGallerys);
                                grid_vehicle_photos.setAdapter(driverPhotosAdapter);
                                // The empty-list view is looked up through the activity rather
                                // than the inflated view, so it shows in place of the grid when
                                // vehicleGallerys is empty.
                                grid_vehicle_photos.setEmptyView(activity.findViewById(R.id.vehicle_photos_bos_liste));
                            }
                            LoadingGifHelper.LoadingKapa(gif);
                        }
                    } catch (JSONException e) {
                        // Reached when "code", "vehicleGallery" or an entry's "Id" or "Image" is
                        // missing or has the wrong type. Lists built so far stay set, but no
                        // adapter is attached.
                        e.printStackTrace();
                        if (gif != null) {
                            LoadingGifHelper.LoadingKapa(gif);
                        }
                        if (context != null) {
                            Toast.makeText(context, R.string.bir_hata_olustu2, Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    if (gif != null) {
                        LoadingGifHelper.LoadingKapa(gif);
                    }
                    if (context != null) {
                        Toast.makeText(context, R.string.bir_hata_olustu2, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        // The action-bar button does the same as btn_add_vehicle_photo, so both entry points reach
        // the same onActivityResult branch.
        ActionbarHelper.setActionButton(R.drawable.edit_vehicle, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picker settings: one image only, gallery only (no camera), with its request code,
                // which onActivityResult matches. The overlay is shown before the result comes
                // back, so every branch of onActivityResult must hide it.
                ImagePicker.create(activity).single().showCamera(false).start(EnumHelper.IMAGE_PICKER_REQUEST_CODE_VEHICLE_PHOTOS);
                LoadingGifHelper.LoadingAc(gif);
            }
        });

        btn_add_vehicle_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePicker.create(activity).single().showCamera(false).start(EnumHelper.IMAGE_PICKER_REQUEST_CODE_VEHICLE_PHOTOS);
                LoadingGifHelper.LoadingAc(gif);
            }
        });

        grid_vehicle_photos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The item comes from the adapter at the tapped position and is captured as final
                // so the delete callback can read its Id after the dialog closes.
                final DriverPhotoModel driverPhotoModel = (DriverPhotoModel) parent.getAdapter().getItem(position);
                // The first listener opens the full-screen viewer and the second deletes the
                // photo; their order matches the two string resources passed before them.
                AlertHelper.twoOptions(activity, context, R.string.resmi_buyut, R.string.resmi_sil, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Fresco shows R.drawable.wait both while an image loads and when it
                        // fails.
                        GenericDraweeHierarchyBuilder hierarchyBuilder = GenericDraweeHierarchyBuilder.newInstance(getResources())
                                .setFailureImage(R.drawable.wait)
                                .setPlaceholderImage(R.drawable.wait);
                        // The viewer gets the whole URL list and opens at the tapped position, so
                        // the driver can swipe through the other photos.
                        new ImageViewer.Builder(context, vehicleGallerysStr)
                                .setStartPosition(position)
                                .setCustomDraweeHierarchyBuilder(hierarchyBuilder)
                                .show();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoadingGifHelper.LoadingAc(gif);
                        // The delete API takes a list of photo IDs; here it always holds just the
                        // tapped photo's Id.
                        ArrayList<Integer> vehiclePhotoIds = new ArrayList<Integer>();
                        vehiclePhotoIds.add(driverPhotoModel.Id);
                        WebApiHelper.DeleteVehiclePhoto(VehicleId, TokenHelper.getToken(context), vehiclePhotoIds, new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                super.onSuccess(statusCode, headers, response);
                                try {
                                    if (!response.getString("code").equals("0")) {
                                        ErrorHelper.getErrorString(activity, Integer.valueOf(response.getString("code")), null, true);
                                    } else {
                                        // Refresh Fragment
                                        Toast.makeText(context, R.string.resim_silindi, Toast.LENGTH_LONG).show();
                                        // After a successful delete the fragment is handed to
                                        // RefreshHelper.RefreshFragment so the grid can show the
                                        // gallery without the removed photo.
                                        RefreshHelper.RefreshFragment(activity, VehiclePhotosFragment.this);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    if (context != null) {
                                        Toast.makeText(context, R.string.bir_hata_olustu2, Toast.LENGTH_LONG).show();
                                    }
                                } finally {
                                    // The finally block hides the overlay whatever the outcome of
                                    // onSuccess, so neither an error code nor a JSON error leaves
                                    // it showing.
                                    LoadingGifHelper.LoadingKapa(gif);
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                // On HTTP failure the overlay is hidden and the generic toast
                                // shown; the grid is left unchanged.
                                if (gif != null) {
                                    LoadingGifHelper.LoadingKapa(gif);
                                }
                                if (context != null) {
                                    Toast.makeText(context, R.string.bir_hata_olustu2, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Adding a photo happens in two stages: upload the picked file to Firebase Storage, then
     * register the resulting URL with the web API. A failure at either stage hides the overlay and
     * shows the generic toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as the user cancelling the picker, only hides the
        // overlay.
        if (resultCode == Activity.RESULT_OK) {
            // This request code is the one both picker launches pass to start; a result with any
            // other code is treated as an error, hiding the loading overlay and showing the
            // generic error toast.
            if (requestCode == EnumHelper.IMAGE_PICKER_REQUEST_CODE_VEHICLE_PHOTOS) {
                // The picker returns its choice in the "selectedImages" extra; because it was
                // started in single() mode, index 0 is the one chosen image.
                ArrayList<Image> images = data.getParcelableArrayListExtra("selectedImages");
                String filePath = images.get(0).getPath();

                FirebaseStorageHelper.UploadFileVehicleGallery(filePath, new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        ArrayList<String> images = new ArrayList<>();
                        // The URL stored through the API is the download URL from the upload
                        // snapshot, not the local file path. It is wrapped in a one-element list
                        // because AddVehiclePhoto takes a list.
                        images.add(taskSnapshot.getDownloadUrl().toString());

                        WebApiHelper.AddVehiclePhoto(VehicleId, TokenHelper.getToken(context), images, new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                super.onSuccess(statusCode, headers, response);
                                try {
                                    if (!response.getString("code").equals("0")) {
                                        // A non-zero code is reported through ErrorHelper, here
                                        // given getContext() instead of the stored context, and
                                        // the overlay is hidden.
                                        ErrorHelper.getErrorString(getContext(), Integer.valueOf(response.getString("code")), null, true);
                                        if (gif != null) {
                                            LoadingGifHelper.LoadingKapa(gif);
                                        }
                                    } else {
                                        Toast.makeText(context, R.string.foto_eklendi, Toast.LENGTH_LONG).show();
                                        // After a successful add the fragment is handed to
                                        // RefreshHelper.RefreshFragment so the grid can include
                                        // the new photo.
                                        RefreshHelper.RefreshFragment(activity, VehiclePhotosFragment.this);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    if (gif != null) {
                                        LoadingGifHelper.LoadingKapa(gif);
                                    }
                                    if (context != null) {
                                        Toast.makeText(context, R.string.bir_hata_olustu2, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                // Failure of the API call after a successful upload is handled
                                // like any other error: overlay hidden, generic toast.
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                if (gif != null) {
                                    LoadingGifHelper.LoadingKapa(gif);
                                }
                                if (context != null) {
                                    Toast.makeText(context, R.string.bir_hata_olustu2, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                }, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Upload failure stops the flow before any API call, so no photo record is
                        // created.
                        if (gif != null) {
                            LoadingGifHelper.LoadingKapa(gif);
                        }
                        if (context != null) {
                            Toast.makeText(context, R.string.bir_hata_olustu2, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } else {
                if (gif != null) {
                    LoadingGifHelper.LoadingKapa(gif);
                }
                if (context != null) {
                    Toast.makeText(context, R.string.bir_hata_olustu2, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            if (gif != null) {
                LoadingGifHelper.LoadingKapa(gif);
            }
        }
    }
}
