package com.drararel.saravanastores.Activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.drararel.saravanastores.AppConstants;
import com.drararel.saravanastores.Model.UserLoginDetails;
import com.drararel.saravanastores.NetworkUtils;
import com.drararel.saravanastores.R;
import com.drararel.saravanastores.api.HashHelper;

import ernestoyaquello.com.verticalstepperform.VerticalStepperFormLayout;
import ernestoyaquello.com.verticalstepperform.interfaces.VerticalStepperForm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillsAddActivity extends AppCompatActivity implements VerticalStepperForm {
    private static final int STEP_DATE = 0;
    private static final int STEP_STORELOCATION = 1;
    private static final int STEP_BILLNUMBER = 2;
    private static final int STEP_BILL_IMAGE = 3;
    private static final int DATE_DIALOG_ID = 999;
    Typeface typeface;
    Bitmap selectedBitmap;
    boolean hasImage;
    String storeKey;
    ProgressDialog progressDialog;
    HashHelper hashHelper;
    private Handler handler;
    private VerticalStepperFormLayout stepperLayout;
    private TextView dateText;
    private ImageView billImage;
    private Button storeButton;
    private EditText billNumberInput;
    private Calendar calendar;
    private boolean inProgress = false;
    private int cameraRequestCode = 0;
    private int galleryRequestCode = 1;
    private String photoSource;
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    // Applies the date picked in the dialog
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month,
                              int day) {
            // DatePicker reports months from 0, so add 1 because updateSelectedDate expects a
            // 1-based month.
            updateSelectedDate(year, month + 1, day);
        }
    };

    /**
     * Reads the DATA column of the first row for the Uri. The result of moveToFirst is not
     * checked, so the Uri must resolve to at least one row.
     */
    private String getRealPathFromUri(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(getApplicationContext(), contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String path = cursor.getString(column_index);
        cursor.close();
        return path;
    }

    // Sets the selected date to the associated field and returns it
    private Date updateSelectedDate(int year, int month, int day) {
        selectedMonth = month;
        selectedDay = day;
        selectedYear = year;

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Date selectedDate = cal.getTime();
        String stringDate = new SimpleDateFormat("E d MMM yyyy").format(selectedDate);

        dateText.setText(stringDate);
        return selectedDate;
    }

    private void uploadBill(final File filePath) {
        // This is compared with the "status" member of the JSON reply, not with a transport status
        // code. 200 shows success and returns RESULT_OK, 498 offers a retry, and anything else
        // shows the server's message and closes the activity.
        final int returnCode = 200;
        // The upload failed or its reply could not be read: the dialog goes and a retry is offered.
        final Runnable uploadFailed = new Runnable() {
            public void run() {
                assert progressDialog != null;
                progressDialog.hide();
                progressDialog = null;
                Snackbar snackbar = Snackbar
                        .make(findViewById(R.id.activity_verticalstepper), "Sorry Server Busy", Snackbar.LENGTH_LONG)
                        .setDuration(3000);
                snackbar.setAction(R.string.snackbar_tryagain, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new UploadBillTask().execute();
                    }
                });
                snackbar.setActionTextColor(getResources().getColor(R.color.white));
                snackbar.show();
            }
        };
        new Thread(new Runnable() {
            @Override

            public void run() {
                try {

                    String storeLocation = storeKey;
                    // billDate is the text shown in the date step: weekday, day, short month and
                    // four-digit year. It is not a numeric date. The same string goes into both
                    // the hashed JSON and the form field, so the two always agree.
                    String billDate = dateText.getText().toString();

                    String customerID = String.valueOf(UserLoginDetails.get(getApplicationContext()).getCustomerID());
                    RequestBody requestBody;
                    final MediaType MEDIA_TYPE_JPG = MediaType.parse("image/JPEG");
                    MultipartBody.Builder builder;
                    if (filePath != null) {
                        // expiresIn and the hash are built from the same values that the form
                        // fields below carry. If a field's value or name changes here, or a field
                        // is added or removed, buildBillJson must change with it. Otherwise the
                        // hash no longer describes what is sent.
                        String expiresIn = Long.toString(hashHelper.currentTimeSeconds());
                        String jsondata = buildBillJson(expiresIn, customerID, billNumberInput.getText().toString(), billDate, storeLocation);
                        String hashkey = hashHelper.sha256Hex(jsondata);
                        builder = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("billCopy", "1.png", RequestBody.create(MEDIA_TYPE_JPG, filePath))
                                        .addFormDataPart("customerID", customerID)
                                        .addFormDataPart("billNo", billNumberInput.getText().toString())
                                        .addFormDataPart("billDate", billDate)
                                        .addFormDataPart("storeLocation", storeLocation)
                                        .addFormDataPart("billTagBy", "Mobile")
                                        .addFormDataPart("expiresIn", expiresIn)
                                        .addFormDataPart("hashkey", hashkey);
                    } else {
                        String expiresIn = Long.toString(hashHelper.currentTimeSeconds());
                        String jsondata = buildBillJson(expiresIn, customerID, billNumberInput.getText().toString(), billDate, storeLocation);
                        String hashkey = hashHelper.sha256Hex(jsondata);
                        builder = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("customerID", customerID)
                                        .addFormDataPart("billNo", billNumberInput.getText().toString())
                                        .addFormDataPart("billDate", billDate)
                                        .addFormDataPart("storeLocation", storeLocation)
                                        .addFormDataPart("billTagBy", "Mobile")
                                        .addFormDataPart("expiresIn", expiresIn)
                                        .addFormDataPart("hashkey", hashkey);
                    }
                    requestBody = builder.build();
                    OkHttpClient okclient = new OkHttpClient();
                    String uploadbill_api = AppConstants.BASE_URL+"customer/manualBillTag";
                    Request request = new Request.Builder()
                            .url(uploadbill_api)
                            .post(requestBody)
                            .build();

                    try {
                        String responseBody = okclient.newCall(request).execute().body().string();
                        final JSONObject response = new JSONObject(responseBody);
                        int status = response.getInt("status");
                        // The dialog is dismissed before the outcome is handled, whatever the
                        // status.
                        progressDialog.dismiss();

                        if (status == returnCode) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    AlertDialog alertDialog = new AlertDialog.Builder(BillsAddActivity.this).create();
                                    alertDialog.setTitle("Bill Tagging");
                                    alertDialog.setMessage("Your bill uploaded successfully! Please click on \"Verify\" in \"My Bills\" page to receive points.");
                                    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                            Intent intent = new Intent();
                                            intent.putExtra("extra", "put anything");
                                            // RESULT_OK is set only on this path. The other dialog
                                            // finishes without setting a result, so the caller
                                            // sees RESULT_CANCELED there.
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        }
                                    });
                                    alertDialog.show();
                                }
                            });

                        } else if (status == 498) {
                            final String message = response.getString("message");
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    progressDialog.hide();
                                    // Cleared so that the next UploadBillTask run creates a fresh
                                    // progress dialog, because onPostExecute only creates one when
                                    // this field is null.
                                    progressDialog = null;
                                    Snackbar snackbar = Snackbar
                                            .make(findViewById(R.id.activity_verticalstepper), message, Snackbar.LENGTH_LONG)
                                            .setDuration(3000);
                                    snackbar.setAction(R.string.snackbar_tryagain, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // A retry goes through UploadBillTask again. It re-reads
                                            // the current bill number, date, store and image rather
                                            // than reusing this request.
                                            new UploadBillTask().execute();
                                        }
                                    });
                                    snackbar.setActionTextColor(getResources().getColor(R.color.white));
                                    snackbar.show();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    AlertDialog alertDialog = new AlertDialog.Builder(BillsAddActivity.this).create();
                                    alertDialog.setTitle("Alert");
                                    try {
                                        String message = response.getString("message");
                                        alertDialog.setMessage(message);
                                    } catch (JSONException e) {
                                        alertDialog.setMessage("Error Connecting to Server");
                                        e.printStackTrace();
                                    }
                                    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    });
                                    alertDialog.show();
                                }
                            });
                        }
                    } catch (IOException e) {
                        runOnUiThread(uploadFailed);
                    }

                } catch (Exception e) {
                    runOnUiThread(uploadFailed);

                }

            }
        }).start();

    }
    /**
     * A bill number counts as valid from 3 characters, so with the 7-character filter the accepted
     * length is 3 to 7. This runs on every keystroke and also updates the active step's state,
     * besides returning the result.
     */
    private boolean isValidBillNumber(String billnumber) {
        boolean valid = true;

        if (billnumber.length() >= 3) {
            stepperLayout.setActiveStepAsCompleted();
        } else {
            valid = false;
            stepperLayout.setActiveStepAsUncompleted("Please Enter Bill Number");
        }
        return valid;
    }
    private void advanceStep(Bitmap bitmap) {
        stepperLayout.setActiveStepAsCompleted();
    }
    private void handleCameraResult(Intent data) {
        // ACTION_IMAGE_CAPTURE without an output Uri returns only a small preview bitmap under the
        // "data" extra. That bitmap is what is shown and later uploaded.
        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        assert bitmap != null;
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        // Saved as a JPEG at quality 90 and named by the current time in milliseconds, so each
        // capture gets its own file. Write errors are only logged, and the captured bitmap is
        // still selected.
        File destination = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");

        try {
            destination.createNewFile();
            try (FileOutputStream fo = new FileOutputStream(destination)) {
                fo.write(bytes.toByteArray());
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        hasImage = true;
        this.selectedBitmap = bitmap;
        advanceStep(bitmap);
        billImage.setImageBitmap(bitmap);
    }
    private void handleGalleryResult(Intent data) {
        // When data is null or decoding fails, bitmap stays null. UploadBillTask decides on
        // selectedBitmap, so that case uploads without an image.
        Bitmap bitmap = null;
        if (data != null) {
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), data.getData());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        hasImage = true;
        this.selectedBitmap = bitmap;
        advanceStep(bitmap);
        billImage.setImageBitmap(bitmap);
    }
    private void initStepperForm() {
        hasImage = false;
        String[] mySteps = getResources().getStringArray(R.array.steps_titles);
        int colorPrimary = ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary);
        int colorPrimaryDark = ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark);

        // Finding the view
        stepperLayout = (VerticalStepperFormLayout) findViewById(R.id.vertical_stepper_form);

        // Setting up and initializing the form
        VerticalStepperFormLayout.Builder formBuilder = VerticalStepperFormLayout.Builder.newInstance(stepperLayout, mySteps, this, this)
                .primaryColor(colorPrimary)
                .primaryDarkColor(colorPrimaryDark)
                .displayBottomNavigation(true);
        formBuilder.init();
        this.handler = new Handler();

        // Captured once when the form is built. The date picker's initial date and upper limit
        // both come from this instant, so "today" does not move while the activity stays open.
        calendar = Calendar.getInstance();

        this.selectedYear = calendar.get(Calendar.YEAR);
        // Calendar months start at 0, but the stored month is 1-based to match updateSelectedDate;
        // for example, index 0 is kept as 1.
        this.selectedMonth = calendar.get(Calendar.MONTH) + 1;
        this.selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        // dateText is assigned only in createDateStep, so this call relies on the date step having
        // been built by the form setup above.
        this.updateSelectedDate(selectedYear, selectedMonth, selectedDay);
    }
    private View createDateStep() {

        LayoutInflater inflater = LayoutInflater.from(getBaseContext());
        LinearLayout dateline = (LinearLayout) inflater.inflate(R.layout.activity_bill_textdate, null, false);
        dateText = (TextView) dateline.findViewById(R.id.time);
        dateText.setTypeface(typeface);
        dateText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showDialog(DATE_DIALOG_ID);
            }
        });
        return dateline;
    }
    /**
     * The store list comes from a saved JSON array whose objects hold LocationName and StoreKey.
     * locations and storeKeys are filled together, so one index names the same store in both, and
     * the picker relies on that. A missing, empty or unreadable list leaves both lists empty.
     */
    private View createStoreStep() {
        storeButton = new Button(this);
        storeButton.setTypeface(typeface);
        String[] stores = getResources().getStringArray(R.array.location_title);
        final ArrayList<String> locations = new ArrayList<>();
        final ArrayList<String> storeKeys = new ArrayList<>();
        SharedPreferences storePref = getSharedPreferences("selected_store_list", MODE_PRIVATE);
        String storeJSON = storePref.getString("store_lists", null);
        if (storeJSON != null) {
            try {
                if (!storeJSON.equals("")) {
                    try {
                        JSONArray storesArray = new JSONArray(storeJSON);
                        int numStores = storesArray.length();
                        if (numStores > 0) {
                            for(int i = 0;i < numStores; i++){

                                JSONObject jsonStore = storesArray.getJSONObject(i);
                                locations.add(jsonStore.getString("LocationName"));
                                storeKeys.add(jsonStore.getString("StoreKey"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception oom) {
                oom.printStackTrace();
            }
        }

        SharedPreferences prefs = getSharedPreferences("selected_store_mystore", MODE_PRIVATE);
        final String StoreKey = prefs.getString("selected_store_key", null);

        // With no saved store, the first location is only shown. storeKey stays unset until the
        // user picks a store in the dialog.
        if(StoreKey==null || StoreKey.equals("")) {
            if (!locations.isEmpty())
                storeButton.setText(locations.get(0));
        } else {

            // The loop does not stop at a match, so if a key appears twice the last matching store
            // wins.
            for(int i = 0;i < storeKeys.size(); i++){
                if(StoreKey.equals(storeKeys.get(i))) {
                    storeButton.setText(locations.get(i));
                    storeKey = storeKeys.get(i);
                }

            }
        }

        storeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(BillsAddActivity.this);
                builder.setTitle("Select Your Store: ");
                final String[] storesLocation = new String[locations.size()];
                locations.toArray(storesLocation);

                builder.setItems(storesLocation, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {

                        storeButton.setText(locations.get(item));

                  /*Reading in the selected value from iteminput.
                  * This line selects what data storeKey will be passed to the webserver.
                  * "Item" represents the index of what was selected.
                  */
                        storeKey = storeKeys.get(item);
                        stepperLayout.setStepAsCompleted(STEP_STORELOCATION);
                        stepperLayout.goToNextStep();
                    }
                });
                builder.setCancelable(false).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
        return storeButton;
    }
    private void openGallery(){
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), galleryRequestCode);
    }

    private void openCamera(){
        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraIntent, cameraRequestCode);
    }

    private View createImageStep() {
        int imageId = getResources().getIdentifier("ic_launcher", "drawable", getPackageName());

        billImage = new ImageView(this);
        billImage.setImageResource(imageId);

        billImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showPhotoOptions();
            }
        });

        return billImage;
    }

    private View createBillNumberStep() {
        billNumberInput = new EditText(this);
        billNumberInput.setTypeface(typeface);
        billNumberInput.setHint(R.string.form_hint_title);
        billNumberInput.setSingleLine(true);
        billNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        InputFilter[] FilterArray = new InputFilter[1];
        // At most 7 digits with numeric input, so the Long.parseLong in UploadBillTask stays well
        // inside the long range. The largest entry, 9999999, fits easily.
        FilterArray[0] = new InputFilter.LengthFilter(7);
        billNumberInput.setFilters(FilterArray);
        billNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isValidBillNumber(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        billNumberInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isValidBillNumber(v.getText().toString()))
                    stepperLayout.goToNextStep();
                return false;
            }
        });
        return billNumberInput;
    }
    /**
     * Each call adds a new image entry titled "Title" to MediaStore and returns that entry's Uri.
     */
    public Uri insertBitmapIntoMediaStore(Bitmap bitmap) {
        // Compress the bitmap to JPEG in memory
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

        // Now insert it into the MediaStore
        ContentResolver resolver = getApplicationContext().getContentResolver();
        String title = "Title";
        String pathOfBmp = MediaStore.Images.Media.insertImage(resolver, bitmap, title, null);
        Uri bmpUri = Uri.parse(pathOfBmp);
        return bmpUri;
    }
    /**
     * Values are placed into the JSON text as given. billTagBy is fixed to "Mobile", as in the
     * upload form. The field names match the upload form fields one for one.
     */
    public String buildBillJson(String expires, String customer_id, String billno, String billdate, String storeloc) {
        String data = "{"
                + "\"customerID\": \"" + customer_id + "\","
                + "\"billNo\": \"" + billno + "\","
                + "\"billDate\": \"" + billdate + "\","
                + "\"storeLocation\": \"" + storeloc + "\","
                + "\"billTagBy\": \"Mobile\","
                + "\"expiresIn\": \"" + expires + "\""
                + "}";


        Gson gsonmap = new Gson();
        // The returned text is whatever this chain yields from the literal above. The hash is
        // taken over that output, not over the literal string.
        data = gsonmap.fromJson(data, JsonElement.class).getAsJsonObject().toString();


        return data;
    }
    // Builds the content view of each form step.
    @Override
    public View createStepContentView(int stepNumber) {
        View view = null;
        switch (stepNumber) {
            case STEP_DATE:
                view = createDateStep();
                break;
            case STEP_STORELOCATION:
                view = createStoreStep();
                break;
            case STEP_BILLNUMBER:
                view = createBillNumberStep();
                break;
            case STEP_BILL_IMAGE:
                view = createImageStep();
        }
        return view;
    }

    // Checks whether the given step can be marked as completed; step 4 submits the bill.
    @Override
    public void onStepOpening(int stepNumber) {
        switch (stepNumber) {
            case STEP_DATE:
                stepperLayout.setStepAsCompleted(STEP_DATE);
                break;
            case STEP_STORELOCATION:
                if (storeKey != null)
                    stepperLayout.setStepAsCompleted(STEP_STORELOCATION);
                break;
            case STEP_BILLNUMBER:
                isValidBillNumber(billNumberInput.getText().toString());
                break;
            case STEP_BILL_IMAGE:
                advanceStep(selectedBitmap);
                break;
            // Index 4 comes after the last step and starts the upload, but only when a network is
            // available.
            case 4:
                if (NetworkUtils.isNetworkAvailable(this)) {
                    // Network is available
                    new UploadBillTask().execute();
                } else {
                    // Network not available
                    Snackbar snackbar = Snackbar
                            .make(findViewById(R.id.activity_verticalstepper), "No Internet Connection", Snackbar.LENGTH_LONG)
                            .setDuration(3000);
                    snackbar.show();
                }


                break;
        }
    }

    public void showPhotoOptions() {
        final CharSequence[] options = {"Take Photo", "Choose from Library", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // photoSource records the choice so onRequestPermissionsResult can open the same
                // source once permission is granted. When result is true, the source opens right
                // away.
                boolean result = NetworkUtils.checkCameraPermission(BillsAddActivity.this);
                if (options[item].equals("Take Photo")) {
                    photoSource = "Take Photo";
                    if (result)
                        openCamera();
                } else if (options[item].equals("Choose from Library")) {
                    photoSource = "Choose from Library";
                    if (result)
                        openGallery();
                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    // No action needed for this callback.
    @Override
    public void sendData() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled capture or pick leaves the earlier image in
        // place. The request codes are 0 for camera and 1 for gallery.
        if (resultCode == RESULT_OK) {
            if (requestCode == galleryRequestCode)
                handleGalleryResult(data);
            else if (requestCode == cameraRequestCode)
                handleCameraResult(data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verticalstepper);
        hashHelper = new HashHelper();

        // The font file comes from the SS_fontname string: a name N loads the asset "fonts/N.ttf".
        // The same typeface is applied to every input in the form.
        String fonts = "fonts/" + getString(R.string.SS_fontname) + ".ttf";
        typeface = Typeface.createFromAsset(getAssets(), fonts);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarnew);
        TextView mTextView = (TextView) toolbar.findViewById(R.id.addbills_toolbar_title);
        mTextView.setTypeface(typeface);
        mTextView.setText(R.string.billstag);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView disclaimer = (TextView) findViewById(R.id.disclaimerBillTag);
        disclaimer.setTypeface(typeface);
        if ( ContextCompat.checkSelfPermission( this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions( this, new String[] { "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE" }, 0);
        }

        if ( ContextCompat.checkSelfPermission( this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions( this, new String[] { "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE" }, 0);
        }

        initStepperForm();
    }

    // Creates the date picker dialog, which does not allow dates after today
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID:
                DatePickerDialog dialog = new DatePickerDialog(this, this.dateSetListener,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)) {
                    @Override
                    public void onDateChanged(DatePicker view, int year,
                                              int month, int day) {

                        // The month parameter and Calendar.MONTH are both 0-based, so they compare
                        // directly. Each check resets the picker to the captured date: on a later
                        // year, a later month in the same year, or a later day in the same month.
                        // Any earlier date is left as chosen.
                        if (year > calendar.get(Calendar.YEAR))

                            view.updateDate(calendar.get(Calendar.YEAR),
                                    calendar.get(Calendar.MONTH),
                                    calendar.get(Calendar.DAY_OF_MONTH));

                        if (month > calendar.get(Calendar.MONTH)
                                && year == calendar.get(Calendar.YEAR))
                            view.updateDate(calendar.get(Calendar.YEAR),
                                    calendar.get(Calendar.MONTH),
                                    calendar.get(Calendar.DAY_OF_MONTH));

                        if (day > calendar.get(Calendar.DAY_OF_MONTH)
                                && year == calendar.get(Calendar.YEAR)
                                && month == calendar.get(Calendar.MONTH))
                            view.updateDate(calendar.get(Calendar.YEAR),
                                    calendar.get(Calendar.MONTH),
                                    calendar.get(Calendar.DAY_OF_MONTH));

                    }


                };
                return dialog;
        }
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case NetworkUtils.PERMISSION_REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // photoSource was set in showPhotoOptions before permission was asked.
                        // Only the first grant result is checked.
                        if (photoSource.equals("Take Photo"))
                            openCamera();
                        else if (photoSource.equals("Choose from Library"))
                            openGallery();
                }
                return;
            }
        }
    }

    // Shows the dialog at runtime
    public void setDate(View view) {
        showDialog(DATE_DIALOG_ID);
    }

    /**
     * doInBackground does no work. The real steps run in onPostExecute on the main thread, and
     * uploadBill then starts its own thread for the network call.
     */
    class UploadBillTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The input only takes digits. Leading zeros vanish in the parse, so "000" gives 0 and
            // is refused below.
            long tempBillNumber = Long.parseLong(billNumberInput.getText().toString());
            if (tempBillNumber != 0) {
                // With an image, the bitmap is first stored in MediaStore and the upload sends
                // that stored file. Without one, only the text fields go out.
                if (selectedBitmap != null) {
                    // An existing dialog is reused; a new one is made only after the field has
                    // been cleared.
                    if (progressDialog == null)
                        progressDialog = ProgressDialog.show(BillsAddActivity.this, "Bill Upload", "Please Wait...",
                                true, false);

                    try {

                        // getRealPathFromUri needs the new entry's DATA column to turn the content
                        // Uri into a file path. Any exception in this block dismisses the progress
                        // dialog and says the image was not saved.
                        Uri bmpUri = insertBitmapIntoMediaStore(selectedBitmap);
                        // I am using the Uri of the image to get the file path
                        Log.d("FilePath", getRealPathFromUri(bmpUri));
                        File file = new File(getRealPathFromUri(bmpUri));
                        uploadBill(file);

                    } catch (Exception e) {
                        progressDialog.dismiss();
                        progressDialog = null;
                        Snackbar snackbar = Snackbar
                                .make(findViewById(R.id.activity_verticalstepper), "Sorry Bill Image Not Saved", Snackbar.LENGTH_LONG)
                                .setDuration(3000);
                        snackbar.show();
                    }
                } else {
                    if (progressDialog == null)
                        progressDialog = ProgressDialog.show(BillsAddActivity.this, "Bill Upload", "Please Wait...",
                                true, false);
                    uploadBill(null);
                }
            } else {
                Snackbar snackbar = Snackbar
                        .make(findViewById(R.id.activity_verticalstepper), "Sorry Invalid Bill Number", Snackbar.LENGTH_LONG)
                        .setDuration(3000);
                snackbar.show();
            }
        }
    }


}
