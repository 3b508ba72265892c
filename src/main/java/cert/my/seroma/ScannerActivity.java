/*
 * Lets a signed-in user attach a cropped photo to a delivery and upload it under one of a
 * server-supplied list of document types. onCreate reads the user id from shared preferences and
 * the delivery id from the launching intent, wires the views, then fetches the document types that
 * fill the spinner. Tapping the image opens the cropper, and onActivityResult decodes the cropped
 * image into photo1. Save checks that a real type and a photo are present, then uploadBitmap posts
 * both as a multipart request. Both requests call startLoading before sending and endLoading in
 * each listener.
 */
package cert.my.seroma;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScannerActivity extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the stored user id and name; public so the
     * same file can be opened by name from other classes.
     */
    public static final String MY_PREFS_NAME = "seroma_MyPrefsFile";
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult to tell the
     * camera request apart.
     */
    private static final int CAMERA_PERMISSION_CODE = 100;
    private RecyclerView recyclerView;
    Fragment fragment;
    Button save;
    CheckBox carde;
    TextView title,username,stus;
    ImageView passport;
    EditText carname;
    Bitmap photo1;
    Spinner spinner;
    String name,user_id,deliveryid;
    int CAMERA_REQUEST = 1212;
    int REQUEST_CODE = 99;
    int preference = 0;
    /**
     * Records which picker started the cropper; onActivityResult only decodes the image when it
     * equals CAMERA_REQUEST, and CAMERA_REQUEST is the only value ever assigned.
     */
    int contrl = CAMERA_REQUEST;
    /**
     * Maps each document name shown in the spinner to its server id; if two documents share a
     * name, the later id replaces the earlier one.
     */
    HashMap<String, String> catvalues = new HashMap<String, String>();
    /**
     * Backing list of the spinner; the placeholder is added first, so spinner position 0 always
     * means no real type is chosen.
     */
    List<String> categories = new ArrayList<String>();
    String placeholder="Tap to Select Document type";
    SharedPreferences prefs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {



        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_scanner);
        prefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        // Both values default to an empty string when nothing was saved; user_id is sent with
        // every request.
        user_id = prefs.getString("seroma_user_id", "");
        name = prefs.getString("seroma_name", "");

        title = findViewById(R.id.title);
        carname = findViewById(R.id.name);
        save = findViewById(R.id.save);
        // Delivery id from the launching intent, sent as the "id" field of both requests and used
        // in the uploaded file name.
        deliveryid=getIntent().getStringExtra("id");
        title.setText("Upload a Document");

        carde = findViewById(R.id.cardelivered);
        spinner = findViewById(R.id.payitemspinner);
        stus = findViewById(R.id.st);
        // Must run after stus is found above, since it writes to that view; it runs only once, so
        // the label shows the connection state at launch.
        isInternetAvailable();
        carde.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A checked box hides the name field and an unchecked box shows it again.
                if (isChecked){
                    carname.setVisibility(View.GONE);
                }else{
                    carname.setVisibility(View.VISIBLE);
                }
            }
        });

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedItem = spinner.getSelectedItem().toString();
                // Position 0 is the placeholder, so only real choices are logged.
                if (spinner.getSelectedItemPosition() != 0) {
                    Log.d("jj_h","onItemSelected: "+catvalues.get(selectedItem));

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String selectedItem = spinner.getSelectedItem().toString();
                // The lookup runs before the position check; for the placeholder it returns null,
                // but that value is never used because the first branch stops there.
                String id= catvalues.get(selectedItem);
                // Checks run in order: no type chosen gives the first toast even if a photo is
                // also missing, and only when both are present does the upload start.
                if (spinner.getSelectedItemPosition() == 0) {
                    Toast.makeText(ScannerActivity.this, "Please select a document before submitting", Toast.LENGTH_SHORT).show();
                }else if (photo1 == null) {
                    Toast.makeText(ScannerActivity.this, "Please attach a photo before submitting", Toast.LENGTH_SHORT).show();
                }else{
                    uploadBitmap(photo1,id);
                }
            }
        });

        passport = findViewById(R.id.passport);
        checkPermission(Manifest.permission.CAMERA,
                CAMERA_PERMISSION_CODE);

        passport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The crop library starts its own activity, and its result comes back to
                // onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity()
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(ScannerActivity.this);
                contrl = CAMERA_REQUEST;
            }
        });

        // Runs last, after the spinner listener is set, so the adapter it installs later reports
        // selections through that listener.
        getDocuments();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("jj","onActivityResult: "+ 0);
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

            Log.d("jj","onActivityResult: "+ 1);
            Uri imageUri = null;
            // Parses the returned intent; the result gives the image URI on success and the error
            // on failure.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            // Any other result code, such as a cancel, changes nothing, so photo1 keeps whatever
            // was decoded before.
            if (resultCode == RESULT_OK) {
                Log.d("jj","onActivityResult: "+ 2 +" "+contrl+" "+CAMERA_REQUEST);
                imageUri = result.getUri();
                if(contrl == CAMERA_REQUEST) {
                Log.d("jj","onActivityResult: "+ 3 );
                    // The preview is shown from the URI before decoding; the bitmap in photo1 is
                    // what gets uploaded.
                    passport.setImageURI(imageUri);
                    // API 28 and later decode through ImageDecoder; older versions use
                    // MediaStore.Images.Media.getBitmap.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        Log.d("jj","onActivityResult: "+ 4 );
                        try {
    Log.d("jj","onActivityResult: "+ 5 );
                            // If decoding throws, photo1 keeps its previous value, which is null
                            // when no earlier image was decoded, so save still refuses to upload.
                            photo1 = ImageDecoder.decodeBitmap(ImageDecoder.createSource(this.getContentResolver(), imageUri));
                        } catch (IOException e) {
                            Log.d("jj","onActivityResult: "+ 6 );
                            e.printStackTrace();
                        }
                    } else {
                        Log.d("jj","onActivityResult: "+ 7 );
                        try {
                            Log.d("jj","onActivityResult: "+ 8 );
                            photo1 = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);
                        } catch (IOException e) {
                            Log.d("jj","onActivityResult: "+ 9 );
                            e.printStackTrace();
                        }
                    }
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Log.d("jj","onActivityResult: "+ 10+" "+result.getError());
            }
        }
    }

    public void checkPermission(String permission, int requestCode)
    {
        // Compares the current grant state; the system prompt appears only when the permission is
        // denied.
        int permissionCheck = ContextCompat.checkSelfPermission(this, permission);

        // If permission is not granted
        if (permissionCheck == PackageManager.PERMISSION_DENIED) {
            // The request is asynchronous; the answer arrives later in onRequestPermissionsResult
            // with the same request code.
            ActivityCompat.requestPermissions(this, new String[] { permission }, requestCode);

        }
    }

    // This function is called when user accept or decline the permission.
    // Request Code is used to check which permission called this function.
    // This request code is provided when user is prompt for permission.
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode,
                permissions,
                grantResults);

        if (requestCode == CAMERA_PERMISSION_CODE) {
            // Only one permission is requested at a time, so only the first grant result is read.
            if (grantResults.length > 0) {
                int permission1 = grantResults[0];

            }
        }
    }

    public byte[] getFileDataFromDrawable(Bitmap bitmap) {
        // Encodes the whole bitmap in memory; PNG is lossless, so Android ignores the quality
        // value of 80 and the byte count depends on the image size and content.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * documentType is the id taken from catvalues.
     */
    private void uploadBitmap(final Bitmap bitmap,String documentType) {
        // The same helper instance is captured by both listeners, so endLoading is called on the
        // instance that started the loading.
        LoginSignupActivity loginSignup = new LoginSignupActivity();
        loginSignup.startLoading(ScannerActivity.this);
        //our custom volley request
        VollyMultipartRequest volleyMultipartRequest = new VollyMultipartRequest(Request.Method.POST,
                LoginSignupActivity.api("saveotherimage"),
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        Log.d("jj", "onResponse: "+response);
                        loginSignup.endLoading();
                        try {
                            // The response bytes are decoded with the platform default charset; a
                            // body that is not JSON only logs a stack trace.
                            JSONObject obj = new JSONObject(new String(response.data));
                            Log.d("jj", "onResponse: "+ obj.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                       // Leaves the screen after any successful HTTP response, whether or not its
                       // body parsed.
                       onBackPressed();
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loginSignup.endLoading();
                // Stays on the screen, so the chosen type and photo1 remain and the user can tap
                // save again.
                Toast.makeText(ScannerActivity.this, "Slow or No internet Connection, Please check and Try again", Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                // Sent as form fields next to the image part; documentType is the id taken from
                // catvalues, not the display name.
                params.put("id",deliveryid);
                params.put("user_id",user_id);
                params.put("document",documentType);
                params.put("request","saveotherimage");
                Log.d("jj", "getParams: "+params);
                return params;
            }

            /*
             * Here we are passing image by renaming it with a unique name
             * */
            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                // A millisecond timestamp keeps names distinct between uploads; for example,
                // delivery "42", type "7" and time 1234 give "Doc_42_7_1234.png".
                long imagename = System.currentTimeMillis();
                String storagePath = deliveryid+"_"+documentType+"_"+imagename;
                params.put("image", new DataPart("Doc_"+storagePath+".png", getFileDataFromDrawable(bitmap)));
                Log.d("jj 2", "getParams: "+params);
                return params;
            }
        };

        // Timeout of 180 × 1000 = 180000 ms with 0 retries, so a timed-out upload is reported
        // through the error listener and not sent again.
        volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(180),
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        //adding the request to volley
        LoginSignupActivity.queue(ScannerActivity.this).add(volleyMultipartRequest);
    }
    void getDocuments(){
        LoginSignupActivity loginSignup = new LoginSignupActivity();
        loginSignup.startLoading(ScannerActivity.this);

        StringRequest request = new StringRequest(Request.Method.POST, LoginSignupActivity.api("getdocuments"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        loginSignup.endLoading();
                        try {
                            Log.e("jj", "respomnse: " + s);
                            JSONObject jsonObject = new JSONObject(s);

                            // Added before the array is read so it sits at index 0, the position
                            // the save and selection handlers treat as no choice.
                            categories.add(placeholder);
                            JSONArray documents=jsonObject.getJSONArray("documents");
                            Log.e("jj","documents: "+documents);
                            // An empty list leaves the screen, since no document type could be
                            // chosen.
                            if (documents.length()==0){

                                Toast.makeText(ScannerActivity.this, "Connection failed", Toast.LENGTH_SHORT).show();
                                onBackPressed();

                            }else {
                                // Each entry must have "name" and "id"; a missing key or
                                // non-object entry throws, which the catch below handles by
                                // leaving the screen.
                                for (int x = 0; x < documents.length(); x++) {
                                    String category = ((JSONObject) documents.get(x)).getString("name");

                                    String category_id = ((JSONObject) documents.get(x)).getString("id");
                                    categories.add(category);
                                    catvalues.put(category, category_id);
                                }
                                // The adapter is built only after the list is filled, so the
                                // spinner shows the placeholder followed by every server name in
                                // order.
                                ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(ScannerActivity.this, android.R.layout.simple_spinner_item, categories);
                                typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spinner.setAdapter(typeAdapter);
                                if (spinner.getCount() == 0) {

                                    Toast.makeText(ScannerActivity.this, "Connection  Failed", Toast.LENGTH_SHORT).show();
                                    onBackPressed();

                                }
                            }

                        } catch (Exception e) {
                            // Catches any failure while parsing, including invalid JSON or a
                            // missing "documents" array, and leaves the screen.
                            Toast.makeText(ScannerActivity.this, "Connection failed", Toast.LENGTH_SHORT).show();
                            onBackPressed();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loginSignup.endLoading();
                // Unlike a failed upload, a failed fetch leaves the screen, because without
                // document types nothing can be submitted.
                Toast.makeText(ScannerActivity.this, "Slow or No internet Connection, Please check and Try again", Toast.LENGTH_LONG).show();
onBackPressed();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Same id and user fields as the upload, with "request" naming the action for the
                // server.
                params.put("id", deliveryid );
                params.put("user_id", user_id);
                params.put("request", "getdocuments");
                Log.e("jj", params.toString());
                return params;
            }
        };
        // Same 180000 ms timeout and no retries as the upload.
        request.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(180),
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue queue = LoginSignupActivity.queue(this);
        queue.add(request);
    }
    public void isInternetAvailable() {
        ConnectivityManager cm = (ConnectivityManager) this.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // offline here.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            Log.d("jj","isInternetAvailable: failed");
            stus.setText("Offline");
            stus.setBackgroundResource(R.drawable.onlineoff);

        }else{

            Log.d("jj","isInternetAvailable: true");
            stus.setText("Online");
            stus.setBackgroundResource(R.drawable.online);

        }
    }


}
