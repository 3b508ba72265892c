/*
 * Logs the driver in and supplies helpers the rest of the app depends on. api builds each
 * request's URL, queue hands out one Volley queue for the whole process, and startLoading and
 * endLoading show and hide a blocking dialog. login posts the phone number and password. On
 * success it stores user_id and name in the preferences named by ScannerActivity.MY_PREFS_NAME,
 * where the other screens read them, and replaces this screen with the delivery list.
 */
package cert.my.seroma;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs the driver in with a phone number and password, and keeps the loading indicator that
 * every request of the app shows.
 */
public class LoginSignupActivity extends AppCompatActivity {
    /**
     * The dialog created by the latest startLoading on this instance; endLoading dismisses only
     * that dialog.
     */
    ProgressDialog loading;
    EditText phone, password;
    /**
     * Static, so once created it is shared by every activity and outlives any single one of them.
     */
    static RequestQueue requestQueue;

    /** A request's URL: the base URL in the system property "seroma.api", plus its name. */
    public static String api(String request) {
        // Tests set the property to point at a local server. Either way the request name is
        // appended directly, so the base must end with a slash.
        return System.getProperty("seroma.api", "https://api.example/apis/seromaapi/") + request;
    }

    /** The app's one request queue, so its threads start only once. */
    public static RequestQueue queue(Context context) {
        if (requestQueue == null) {
            // The application context keeps the queue from holding on to whichever activity asked
            // first.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_signup);
        phone = findViewById(R.id.phone);
        password = findViewById(R.id.password);
        Button login = findViewById(R.id.login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
    }

    void login() {
        startLoading(this);
        StringRequest request = new StringRequest(Request.Method.POST, api("login"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // Dismissed first, so the dialog closes whatever the answer contains.
                        endLoading();
                        try {
                            JSONObject obj = new JSONObject(s);
                            // Any status other than success shows the server's message; a missing
                            // status or message key throws, is only logged, and leaves the screen
                            // as it is.
                            if (obj.getString("status").equals("success")) {
                                getSharedPreferences(ScannerActivity.MY_PREFS_NAME, MODE_PRIVATE).edit()
                                        .putString("seroma_user_id", obj.getString("user_id"))
                                        .putString("seroma_name", obj.getString("name"))
                                        .apply();
                                // finish takes the login screen off the back stack, so going back
                                // from the list does not return here.
                                startActivity(new Intent(LoginSignupActivity.this, HomePageActivity.class));
                                finish();
                            } else {
                                Toast.makeText(LoginSignupActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                endLoading();
                Toast.makeText(LoginSignupActivity.this, "Slow or No internet Connection, Please check and Try again", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Read when Volley builds the body, so the text in the fields at that moment is
                // sent unchecked; empty fields go out as empty strings.
                params.put("phone", phone.getText().toString());
                params.put("password", password.getText().toString());
                params.put("request", "login");
                return params;
            }
        };
        queue(this).add(request);
    }

    public void startLoading(Context context) {
        loading = new ProgressDialog(context);
        loading.setMessage("Loading...");
        // Not cancelable, so back cannot close it; only endLoading does.
        loading.setCancelable(false);
        loading.show();
    }

    public void endLoading() {
        // Must follow startLoading on the same instance, because loading is null until then.
        loading.dismiss();
    }
}
