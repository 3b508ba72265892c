/*
 * Shows the logged-in driver's deliveries. onCreate reads the stored user id once and sets up the
 * list. Every onResume posts a getdeliveries request, and its JSON answer becomes
 * HomeCategoryModelClass objects for a new CategoryRecycleAdapter. getDeliveries is public so the
 * signature fragments can reload the list after an upload. A blocking loading dialog covers the
 * screen while the request runs on the shared Volley queue from LoginSignupActivity.
 */
package cert.my.seroma;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import Adapter.CategoryRecycleAdapter;
import ModelClass.HomeCategoryModelClass;

/**
 * The driver's deliveries. Its framelayout holds the signature fragments that the list's
 * dialogs open.
 */
public class HomePageActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    String user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);
        // Empty when no one has logged in; the empty value is still sent as user_id.
        user_id = getSharedPreferences(ScannerActivity.MY_PREFS_NAME, MODE_PRIVATE).getString("seroma_user_id", "");
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    // Runs on start and whenever the screen comes back, so counts changed elsewhere show.
    @Override
    protected void onResume() {
        super.onResume();
        getDeliveries();
    }

    public void getDeliveries() {
        // Used only for its loading-dialog helpers: startLoading binds the dialog to this
        // activity, and the same instance must call endLoading so that the dialog it created is
        // the one dismissed.
        LoginSignupActivity loginSignup = new LoginSignupActivity();
        loginSignup.startLoading(this);
        StringRequest request = new StringRequest(Request.Method.POST, LoginSignupActivity.api("getdeliveries"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // Dismissed before parsing, so a malformed answer still clears the dialog.
                        loginSignup.endLoading();
                        try {
                            // A missing "deliveries" array or a missing key in any entry throws
                            // JSONException, and the list keeps whatever adapter it had before.
                            JSONArray deliveries = new JSONObject(s).getJSONArray("deliveries");
                            List<HomeCategoryModelClass> list = new ArrayList<>();
                            for (int x = 0; x < deliveries.length(); x++) {
                                JSONObject d = deliveries.getJSONObject(x);
                                list.add(new HomeCategoryModelClass(d.getString("id"), d.getString("title"), d.getString("desc"),
                                        d.getString("contact"), d.getString("qty"), d.getString("status"), d.getString("trips"),
                                        d.getString("pickedtrips"), d.getString("deltrips"), d.getString("code"),
                                        d.getString("numstatus"), d.getString("scode"), d.getString("supplier")));
                            }
                            // A fresh adapter on every load, so a reload replaces the whole list
                            // rather than merging into it.
                            recyclerView.setAdapter(new CategoryRecycleAdapter(HomePageActivity.this, list));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loginSignup.endLoading();
                Toast.makeText(HomePageActivity.this, "Slow or No internet Connection, Please check and Try again", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the body, after onCreate has set user_id.
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", user_id);
                params.put("request", "getdeliveries");
                return params;
            }
        };
        LoginSignupActivity.queue(this).add(request);
    }
}
