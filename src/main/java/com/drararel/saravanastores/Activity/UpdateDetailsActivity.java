/*
 * Lets a signed-in customer edit their name, address, email, gender and photo, then posts them to
 * the server and caches the reply. Saved values are read from "MyPrefsProfile" in onCreate to fill
 * the form, and the mobile number comes from the "saravanaslogin" preferences. A photo from the
 * camera or gallery is held in selectedBitmap. update_confirm validates the form and calls
 * startUpload. ProfileUploadTask turns the bitmap into a file path on the main thread, and
 * uploadProfile then sends a multipart request on a new thread. On success the server's values are
 * written back to the preferences and the activity finishes with result code 2.
 */
package com.drararel.saravanastores.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import com.squareup.picasso.Picasso;
import com.google.gson.JsonObject;
import com.drararel.saravanastores.AppConstants;
import com.drararel.saravanastores.NetworkUtils;
import com.drararel.saravanastores.R;
import com.drararel.saravanastores.api.HashHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class UpdateDetailsActivity extends AppCompatActivity {

    /**
     * Image taken with the camera or chosen from the gallery
     **/
    Bitmap selectedBitmap;
    /**
     * Shows the user image
     */
    private ImageView userImageView;
    /**
     * User Input related members
     */
    TextView nameEdit;
    TextView addressEdit;
    TextView emailEdit;
    RadioButton femaleRadio;
    RadioButton maleRadio;
    RadioButton selectedRadio;
    String mobileNumber;
    Button updateButton;
    RadioGroup genderGroup;
    private OkHttpClient httpClient;
    private Activity activity;
    Typeface typeface;
    /**
     * Profile values read from the form
     **/
    String fullName;
    String email;
    String postalAddress;
    String gender;

    String emailInput;
    String emailPattern;
    HashHelper apiHelper;

    /**
     * Request codes passed to startActivityForResult. onActivityResult uses them to tell which
     * handler gets the returned Intent.
     */
    private int REQUEST_CAPTURE= 0;
    private int REQUEST_GALLERY = 1;

    /**
     * Holds the "MyPrefsProfile" store. It is opened in onCreate and written after a successful
     * upload, so later screens and later launches show the server's values.
     */
    SharedPreferences profilePrefs;

    boolean imageChanged;

    /**
     * Shared by ProfileUploadTask, which shows it, and the upload thread, which dismisses it on
     * every outcome.
     */
    ProgressDialog progressDialog;
    /**
     * The dialog choice made before a permission check. onRequestPermissionsResult reads it to
     * resume the same action, so it must be set before checkCameraPermission or
     * checkStoragePermission runs.
     */
    private String pendingChoice;
    /**
     * Resolves a MediaStore content Uri to a file path by reading the DATA column from the first
     * row of the query. The Uri must point to an existing image row.
     */
    private String getImagePath(Uri uri) {
        String[] projections = {MediaStore.Images.Media.DATA};
        CursorLoader cursorLoader = new CursorLoader(getApplicationContext(), uri, projections, null, null, null);
        Cursor cursor = cursorLoader.loadInBackground();
        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String path = cursor.getString(columnIndex);
        cursor.close();
        return path;
    }


    /**
     * Builds and posts the profile request on a new thread, so the network call stays off the main
     * thread. The server's JSON decides the outcome: "status" 200 saves and finishes, 498 shows
     * the server message with a retry action, any other value shows a busy message, and any
     * exception runs uploadFailed on the UI thread.
     */
    private void uploadProfile(File imageFile, String fullName, String gender, String email, String address) {

        final MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/JPEG");

        final File finalImageFile = imageFile;
        final String finalGender = gender;
        final String finalEmail = email;
        final String finalAddress = address;
        // The upload failed or its answer could not be read: the dialog goes and the user is told.
        final Runnable uploadFailed = new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                Snackbar.make(findViewById(R.id.activity_update_details), "Server busy try after sometime", Snackbar.LENGTH_LONG)
                        .setDuration(3000).show();
            }
        };

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try{
                    RequestBody requestBody;
                    String JSONString;
                    String hashKey;
                    // A single timestamp is used both inside the hashed JSON and as the expiresIn
                    // form field. Generating it twice could make the two differ.
                    String timeStamp = Long.toString(apiHelper.currentTimeSeconds());
                    JSONString = buildProfileJson(mobileNumber, fullName,finalGender,finalEmail,finalAddress,timeStamp);
                    // The hashkey is computed over the exact string from buildProfileJson. Any
                    // change to a key, a value or the order of fields there changes the hash that
                    // is sent.
                    hashKey = apiHelper.sha256Hex(JSONString);
                   // The avatar part is added only when a photo was picked. Otherwise the same
                   // text fields are sent without it.
                   if(finalImageFile != null){
                       requestBody = new MultipartBody.Builder()
                               .setType(MultipartBody.FORM)
                               .addFormDataPart("avatar", "1.png", RequestBody.create(MEDIA_TYPE_JPEG, finalImageFile))
                               .addFormDataPart("mobileNo", mobileNumber)
                               .addFormDataPart("name", fullName)
                               .addFormDataPart("gender", finalGender)
                               .addFormDataPart("email", finalEmail)
                               .addFormDataPart("address", finalAddress)
                               .addFormDataPart("updateby", "Mobile")
                               .addFormDataPart("expiresIn",timeStamp)
                               .addFormDataPart("hashkey", hashKey)
                               .build();
                   } else{
                       requestBody = new MultipartBody.Builder()
                               .setType(MultipartBody.FORM)
                               .addFormDataPart("mobileNo", mobileNumber)
                               .addFormDataPart("name", fullName)
                               .addFormDataPart("gender", finalGender)
                               .addFormDataPart("email", finalEmail)
                               .addFormDataPart("address", finalAddress)
                               .addFormDataPart("updateby", "Mobile")
                               .addFormDataPart("expiresIn",timeStamp)
                               .addFormDataPart("hashkey", hashKey)
                               .build();
                   }
                    OkHttpClient client = new OkHttpClient();
                    //Create request
                    Request request = new Request.Builder()
                            .url(AppConstants.BASE_URL +"customer/profile")
                            .post(requestBody)
                            .build();
                    try {
                        //execute the request
                      String json  = client.newCall(request).execute().body().string();
                        JSONObject jsonObject = new JSONObject(json);
                        // The result comes from the "status" field in the response body, not from
                        // the HTTP status code.
                        int status = jsonObject.getInt("status");
                            if(status == 200){
                                JSONObject responseOBJ = jsonObject.getJSONObject("response");
                                String name  = responseOBJ.getString("name");
                                String gender  = responseOBJ.getString("gender");
                                String email = responseOBJ.getString("email");
                                String address = responseOBJ.getString("address");
                                String filename = responseOBJ.getString("fileName");

                                SharedPreferences.Editor editor = profilePrefs.edit();
                                editor.putString(AppConstants.profileNameKey,name);
                                editor.putString(AppConstants.profileGenderKey,gender);
                                editor.putString(AppConstants.profileEmailKey,email);
                                editor.putString(AppConstants.profileAddressKey,address);
                                // Both branches store the server's fileName. onCreate later shows
                                // the placeholder icon for "localname" and loads any other value
                                // with Picasso.
                                if(filename.equals("localname")){
                                    editor.putString(AppConstants.profileFilenameKey,"localname");
                                }else{
                                    editor.putString(AppConstants.profileFilenameKey,filename);
                                }
                                // commit writes synchronously, so the new values are stored before
                                // finish returns control to the calling screen.
                                editor.commit();


                                UpdateDetailsActivity.this.progressDialog.dismiss();
                                Intent returnIntent = new Intent();
                                // Result code 2 tells the calling activity that the profile
                                // changed.
                                UpdateDetailsActivity.this.setResult(2,returnIntent);
                                finish();
                            }else if(status == 498){
                                UpdateDetailsActivity.this.progressDialog.dismiss();
                                String errorMessage = jsonObject.getString("message");
                                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_update_details), errorMessage, Snackbar.LENGTH_LONG)
                                        .setDuration(3000).setAction(R.string.snackbar_tryagain, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Retry reruns the whole task: a new MediaStore
                                                // insert for the bitmap, then a new upload.
                                                startUpload();
                                            }
                                        }).setActionTextColor(getResources().getColor(R.color.white));
                                        snackbar.show();

                            }else {
                                UpdateDetailsActivity.this.progressDialog.dismiss();
                                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_update_details), "Server busy try after sometime", Snackbar.LENGTH_LONG)
                                        .setDuration(3000);
                                snackbar.show();
                            }
                    } catch (IOException e) {
                        e.printStackTrace();
                        runOnUiThread(uploadFailed);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    runOnUiThread(uploadFailed);
                }
            }
        };
        new Thread(runnable).start();
    }

    /**
     * doInBackground does no work. The real steps run in onPreExecute and onPostExecute on the
     * main thread, and the network call is then handed to uploadProfile's own thread.
     */
    class ProfileUploadTask extends AsyncTask<Void, Void, Boolean> {

         protected Boolean doInBackground(Void... voids) {
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            String gender;
            // The radio label maps to the server's code. A label of "Male" becomes "1", and any
            // other label becomes "0".
            if (UpdateDetailsActivity.this.gender.equals("Male")) {
                gender = "1";
            } else {
                gender = "0";
            }

            File file;
            if (selectedBitmap != null) {
                // The bitmap is written into MediaStore each time, then resolved to a path so
                // OkHttp can stream it as a File.
                Uri imageUri = insertBitmapToMediaStore(selectedBitmap);
                file = new File(getImagePath(imageUri));
            } else {
                file = null;
            }
            uploadProfile(file, UpdateDetailsActivity.this.fullName, gender, UpdateDetailsActivity.this.email, UpdateDetailsActivity.this.postalAddress);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The check stops a second dialog from stacking on one already showing when retry
            // starts the task again.
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(UpdateDetailsActivity.this, "Profile", "Please Wait...", true, false);
            }
        }
    }

    private boolean isValidEmail(String email){
        String check = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        if(email.matches(check)) return true;
        else return false;
    }

    /**
     * The camera returns only the small preview bitmap in the "data" extra. That bitmap is written
     * to a timestamp-named file at the external storage root and becomes selectedBitmap. Write
     * errors are only logged, and the preview is still shown and kept.
     */
    private void handleCameraResult(Intent data) {
        Bitmap thumbnail = (Bitmap) data.getExtras().get("data");

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        assert thumbnail != null;
        thumbnail.compress(Bitmap.CompressFormat.PNG, 90, bytes);
        File destination = new File(Environment.getExternalStorageDirectory(),
                System.currentTimeMillis() + ".jpg");
        FileOutputStream fo;
        try {
            boolean success = destination.createNewFile();
            fo = new FileOutputStream(destination);
            try {
                fo.write(bytes.toByteArray());
            } finally {
                fo.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        imageChanged = true;
        selectedBitmap = thumbnail;
        userImageView.setImageBitmap(thumbnail);
    }

    /**
     * If data is null or decoding fails, selectedBitmap becomes null and the image view is
     * cleared. A later upload then sends no avatar part.
     */
    private void handleGalleryResult(Intent data) {

        Bitmap imageToUpload = null;

        if (data != null) {
            try {
                imageToUpload = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), data.getData());
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                imageToUpload.compress(Bitmap.CompressFormat.PNG, 90, bytes);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        imageChanged = true;
        selectedBitmap = imageToUpload;
        userImageView.setImageBitmap(imageToUpload);
    }

    /**
     * Returns false when there is no active network or it is not connected. update_confirm then
     * shows a snackbar instead of validating.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void startUpload() {
        new ProfileUploadTask().execute();
    }

    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), REQUEST_GALLERY);
    }

    private void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(takePictureIntent, REQUEST_CAPTURE);
    }

    /**
     * Inserts the bitmap into the device's image MediaStore with the title "Title" and returns the
     * content Uri parsed from the string insertImage gives back.
     */
    public Uri insertBitmapToMediaStore(Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver(),
                bitmap, "Title", null);
        return Uri.parse(path);
    }


    /**
     * Helper method used to build the profile update JSON
     *
     * @param mobileNo
     * @param name
     * @param gender
     * @param email
     * @param address
     * @param expires
     * @return JSONString
     */
    public String buildProfileJson(String mobileNo, String name, String gender, String email,String address,String expires) {

        JsonObject json = new JsonObject();
        json.addProperty("mobileNo", mobileNo);
        json.addProperty("name", name);
        json.addProperty("gender", gender);
        json.addProperty("email", email);
        json.addProperty("address", address);
        json.addProperty("updateby", "Mobile");
        json.addProperty("expiresIn", expires);
        return json.toString();

    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancel, are ignored, and the current image and
        // selectedBitmap stay as they are.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_GALLERY) {
                handleGalleryResult(data);
            } else if (requestCode == REQUEST_CAPTURE) {
                handleCameraResult(data);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        httpClient = new OkHttpClient();

        // Both permissions are requested here with request code 0. onRequestPermissionsResult only
        // acts on NetworkUtils.PERMISSION_REQUEST_CODE, so resuming pendingChoice depends on the
        // requests made through NetworkUtils.
        if(ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                !=android.content.pm.PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    0);
        }
        //This Code runs to request permissions at runtime
        if(ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                !=android.content.pm.PackageManager.PERMISSION_GRANTED ) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    0);
        }

        apiHelper = new HashHelper();

        imageChanged = false;
        setContentView(R.layout.activity_update_details);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.updateProfile_Toolbar);
        TextView tv = (TextView)mToolbar.findViewById(R.id.profile_toolbar_title);
        tv.setText(R.string.title_activity_update);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        userImageView = (ImageView) findViewById(R.id.userImage);
        nameEdit = (EditText) findViewById(R.id.name_edit);
        addressEdit = (EditText) findViewById(R.id.address_edit);
        emailEdit = (EditText) findViewById(R.id.email_edit);

        genderGroup = (RadioGroup) findViewById(R.id.radioGender);
        maleRadio = (RadioButton) findViewById(R.id.male);
        femaleRadio = (RadioButton) findViewById(R.id.female);
        updateButton = (Button) findViewById(R.id.btnUpdate);


        // The font file name comes from the SS_fontname string resource and must exist under
        // assets/fonts with a .ttf extension.
        String font = "fonts/" + getString(R.string.SS_fontname) + ".ttf";
        typeface = Typeface.createFromAsset(getAssets(), font);

        tv.setTypeface(typeface);
        nameEdit.setTypeface(typeface);
        emailEdit.setTypeface(typeface);
        addressEdit.setTypeface(typeface);
        maleRadio.setTypeface(typeface);
        femaleRadio.setTypeface(typeface);
        updateButton.setTypeface(typeface);

        emailInput = emailEdit.getText().toString().trim();
        emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";


        profilePrefs = getSharedPreferences("MyPrefsProfile", MODE_PRIVATE);
        String name = profilePrefs.getString(AppConstants.profileNameKey, null);
        String email = profilePrefs.getString(AppConstants.profileEmailKey, null);
        String address = profilePrefs.getString(AppConstants.profileAddressKey, null);
        String fileame = profilePrefs.getString(AppConstants.profileFilenameKey, null);
        String gender = profilePrefs.getString(AppConstants.profileGenderKey, null);

        // The form is filled if any saved field exists. Unsaved text fields are set to null, which
        // leaves them empty.
        if (name != null || email != null || address != null || fileame != null) {
            nameEdit.setText(name);
            emailEdit.setText(email);
            addressEdit.setText(address);
            assert fileame != null;
            if (fileame.equals("localname")) {
                userImageView.setImageResource(R.drawable.ic_profile_camera_icon);
            } else {
                Picasso.with(this).load(fileame).into(userImageView);
            }

            if (gender != null) {
                // Gender "1" checks Male and "0" checks Female. Any other saved value falls back
                // to Male, and a missing value leaves both unchecked.
                if (gender.equals("1")) {
                    maleRadio.setChecked(true);
                } else if (gender.equals("0")) {
                    femaleRadio.setChecked(true);
                } else {
                    maleRadio.setChecked(true);
                }
            }
        }

        SharedPreferences sharedPreferences = getSharedPreferences("saravanaslogin", MODE_PRIVATE);
        // mobileNumber stays null when no login number is stored, and that null is what
        // uploadProfile would send.
        if (sharedPreferences.getString("number", null) != null) {
            mobileNumber = sharedPreferences.getString("number", "No name defined");
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The title and logo stay hidden while the up arrow is enabled. onOptionsItemSelected
        // turns a tap on that arrow into a back press.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] grantPermissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, grantPermissions, grantResults);

        if (requestCode == NetworkUtils.PERMISSION_REQUEST_CODE) {
            // Only the first grant result is checked, and the action the user picked is then
            // reopened.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (pendingChoice.equals("Take Photo")) {
                    openCamera();
                } else if (pendingChoice.equals("Choose from Library")) {
                    openGallery();
                }
            }
        }
    }

    /**
     * OnClick method to validate the form and upload the profile
     */
    public void update_confirm(View v) {
        // Validation stops at the first failure, in this order: name, address, empty email, then
        // email format. Only that field shows an error, and startUpload runs only when every check
        // passes.
        if(isNetworkAvailable()){
            fullName = nameEdit.getText().toString();
            email = emailEdit.getText().toString();
            postalAddress = addressEdit.getText().toString();

            int selectedId = genderGroup.getCheckedRadioButtonId();
            // find the radiobutton by returned id
            selectedRadio = (RadioButton) findViewById(selectedId);
            // Gender is taken from the checked radio's visible label. ProfileUploadTask then maps
            // it to "1" or "0".
            gender = selectedRadio.getText().toString();

            if(fullName.equals("")){
                nameEdit.setError("FullName Empty");
            }else if(postalAddress.equals("")){
                addressEdit.setError("Postal Address Empty");
            }else if(email.equals("")){
                emailEdit.setError("Email Empty");
            }else{
                if(isValidEmail(email)){
                    startUpload();
                }else{
                    emailEdit.setError("Invalid Email");
                }
            }

        }else {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_update_details), "Internet Connection Not Available", Snackbar.LENGTH_LONG)
                    .setDuration(3000);
            snackbar.show();
        }
    }

    /**
     * OnClick method to open alert dialog to choose camera or gallery
     */
    public void uploadUserImage(View view) {
        // These labels are also the values compared in the click handler and stored in
        // pendingChoice, so a label must be changed in every place it is used.
        final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    pendingChoice = "Take Photo";
                    if (NetworkUtils.checkCameraPermission(UpdateDetailsActivity.this)) {
                        openCamera();
                    }
                } else if (items[item].equals("Choose from Library")) {
                    pendingChoice = "Choose from Library";
                    if (NetworkUtils.checkStoragePermission(UpdateDetailsActivity.this)) {
                        openGallery();
                    }
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }



}
