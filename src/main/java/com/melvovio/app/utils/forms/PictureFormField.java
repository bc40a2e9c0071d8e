/*
 * Lets the user attach a photo to a form field and sends the upload's response as the field value.
 * Every step shares one per-field image path from getPath: the camera writes its output there,
 * clearPicture deletes it, isValid checks that it exists and getJSONString uploads it through
 * uploadPicture. Tapping the image opens an ImagePickerDialog whose camera and gallery options run
 * through the permission checks. Its delete option appears only while a picture is present. Camera
 * and gallery are started on the fragment's activity, so their results arrive there with request
 * codes 0 and 1.
 */
package com.melvovio.app.utils.forms;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.melvovio.app.modules.formleads.FormFragment;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.DeviceUtils;
import com.melvovio.app.utils.ImagePickerDialog;
import com.melvovio.app.utils.PrefsHelper;
import com.melvovio.questsoftwareevents300001293.R;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PictureFormField extends FormField implements android.view.View.OnClickListener {

    /**
     * Target of uploadPicture's multipart POST; the response body becomes the field's value.
     */
    private final String uploadUrl = "http://tools.eventapp.example/photoupload/index.php";

    private DataRecord data;

    private ImageView pictureView;
    private TextView labelView;

    /**
     * The shown code only ever sets this to null; onClick counts a non-null value as a picture
     * being present.
     */
    private Bitmap picture;

    private final int cameraRequestCode = 0;
    private final int galleryRequestCode = 1;

    private Fragment fragment;

    public PictureFormField(Fragment fragment, DataRecord formdata, Bundle extras) {
        super(fragment, formdata, extras);

        this.fragment = fragment;
        this.data = formdata;

        initView();
    }

    /**
     * One file per field id: id "12" gives <external storage>/EventApp/form12.png. The camera,
     * delete, validation and upload steps all rely on this same path.
     */
    private String getPath() {
        return Environment.getExternalStorageDirectory() + "/EventApp/form" + data.getText("id") + ".png";
    }

    final void checkCameraPermission() {

        // The class must match exactly, so a subclass of FormFragment does not get this field as
        // its permissionCallback.
        if (fragment.getClass() == FormFragment.class)
            ((FormFragment) fragment).permissionCallback = this;

        // If DeviceUtils.hasPermission reports "CAMERA", the camera opens at once. Otherwise all
        // three runtime permissions must already be granted, or they are requested with code 64.
        if (!DeviceUtils.hasPermission(getContext(), "CAMERA")) {
            if (ContextCompat.checkSelfPermission(fragment.getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(fragment.getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(fragment.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                openCamera();
            else
                ActivityCompat.requestPermissions(fragment.getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 64);
        } else {
            openCamera();
        }
    }

    final void clearPicture() {
        // Delete the current image
        File img = new File(getPath());
        if (img.exists()) {
            img.delete();
        }

        // Dropping both the bitmap and the file hides the delete option and makes a required field
        // invalid.
        picture = null;

        pictureView.setImageResource(R.drawable.form_picture);
    }

    final void checkGalleryPermission() {

        // Same flow as checkCameraPermission, but it opens the gallery and requests with code 65,
        // so the two requests can be told apart.
        if (fragment.getClass() == FormFragment.class)
            ((FormFragment) fragment).permissionCallback = this;

        if (!DeviceUtils.hasPermission(getContext(), "CAMERA")) {
            if (ContextCompat.checkSelfPermission(fragment.getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(fragment.getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(fragment.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                openGallery();
            else
                ActivityCompat.requestPermissions(fragment.getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 65);
        } else {
            openGallery();
        }
    }

    private String uploadPicture() {
        // Returns "" when there is no image file, null when the request throws, and otherwise the
        // raw response body.
        String uri = "";

        File img = new File(getPath());

        if (!img.exists())
            return uri;

        try {
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("file", new FileBody(img));

            HttpPost httppost = new HttpPost(uploadUrl);
            httppost.setEntity(entity);

            DefaultHttpClient pNewclient = new DefaultHttpClient();
            HttpResponse response = pNewclient.execute(httppost);
            uri = EntityUtils.toString(response.getEntity());
        } catch (Exception e) {
            uri = null;
            e.printStackTrace();
        }

        return uri;
    }

    @Override
    public boolean isValid() {
        if (data.getTextOrDefault("required", "").equals("yes")) {
            File img = new File(getPath());
            // Only the file on disk counts; the picture bitmap is not checked.
            return img.exists();
        }

        return true;
    }

    @Override
    public void updateValidationState() {
        // Here the label's text colour shows the state. The check runs whether or not the field is
        // required, and isValid is always true when it is not.
        if (!isValid()) {
            labelView.setTextColor(highlightColor);
        } else {
            labelView.setTextColor(Color.BLACK);
        }
    }

    public void openGallery() {
        // The skip-next-logout preference is set before control passes to another app's activity.
        PrefsHelper.FingerprintLogin.setSkipNextLogout(fragment.getContext(), true);

        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        fragment.getActivity().startActivityForResult(intent, galleryRequestCode);
    }

    public void openCamera() {
        PrefsHelper.FingerprintLogin.setSkipNextLogout(fragment.getContext(), true);

        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        File file = new File(getPath());

        // From Android N (API 24) on, the output file is shared as a content URI from the app's
        // FileProvider, whose authority is the package name plus ".fileprovider". Older versions
        // get a plain file URI.
        if (Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) {
            Uri photoURI = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        }


        // setFlags replaces any flags already on the intent, and these flags grant the camera app
        // read and write access to the output URI.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        fragment.getActivity().startActivityForResult(intent, cameraRequestCode);
    }

    public void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.form_picture_input, this);

        labelView = (TextView) findViewById(R.id.label);
        labelView.setText(data.getTextOrDefault("label", ""));

        pictureView = (ImageView) findViewById(R.id.picture);
        pictureView.setOnClickListener(this);
    }

    @Override
    public String getJSONString() {
        JSONObject obj = new JSONObject();

        try {
            obj.put("formfieldid", data.getText("id"));
            // The upload runs here, inside the call. If it fails, the null result makes org.json
            // drop the "value" key, while a missing file sends "".
            obj.put("value", uploadPicture());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj.toString();
    }

    @Override
    public void onClick(View v) {
        ImagePickerDialog imagePicker = new ImagePickerDialog(getContext());

        imagePicker.setFirstOption("form_action_take_picture", new CameraAction(this));
        imagePicker.setSecondOption("form_action_open_gallery", new GalleryAction(this));

        // Delete is offered only when a bitmap is held or the image file exists.
        imagePicker.setShowThird(picture != null || new File(getPath()).exists());
        imagePicker.setThirdOption("form_action_delete", new FieldRunnable(this));
        imagePicker.show();
    }
}
