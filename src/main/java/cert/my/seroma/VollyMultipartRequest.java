/*
 * Builds a multipart/form-data POST for Volley and provides upload, the helper the photo and
 * signature screens use to send a bitmap. Subclasses supply text fields through getParams and
 * files through getByteData. getBody writes each as a part, separated by the boundary chosen at
 * construction, and then writes the closing boundary. The raw NetworkResponse is passed back
 * unparsed; upload's listener reads its JSON message, toasts it and runs the caller's completion
 * step.
 */
package cert.my.seroma;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A multipart/form-data POST: getParams() become form fields and getByteData() files.
 */
public abstract class VollyMultipartRequest extends Request<NetworkResponse> {
    /**
     * Fixed once per request from the clock; getBodyContentType and getBody both read it, so the
     * header and the body always agree.
     */
    private final String boundary = "seroma" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public VollyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                                 Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * Called once for each getBody; every key becomes a part name and every DataPart becomes a
     * file part.
     */
    protected abstract Map<String, DataPart> getByteData();

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            // For a field user_id with value 1 and boundary seroma123, this writes --seroma123, a
            // line break, Content-Disposition: form-data; name="user_id", a blank line, then 1 and
            // a line break.
            for (Map.Entry<String, String> param : getParams().entrySet()) {
                body.write(part(param.getKey() + "\"\r\n\r\n" + param.getValue() + "\r\n"));
            }
            for (Map.Entry<String, DataPart> file : getByteData().entrySet()) {
                // Every file part is labelled image/png, whatever its bytes are; the part name and
                // the file name go into the quoted header values as given.
                body.write(part(file.getKey() + "\"; filename=\"" + file.getValue().fileName + "\"\r\nContent-Type: image/png\r\n\r\n"));
                body.write(file.getValue().data);
                // This line break ends the file data, so the next boundary starts on its own line.
                body.write("\r\n".getBytes());
            }
            // The two trailing dashes mark the closing delimiter, which tells the server that no
            // parts follow.
            body.write(("--" + boundary + "--\r\n").getBytes());
        } catch (IOException e) {
            // An IOException is only logged, and whatever was written up to that point is sent.
            e.printStackTrace();
        }
        return body.toByteArray();
    }

    /** A part's boundary and header, up to the field's name and what follows it. */
    private byte[] part(String nameAndRest) throws IOException {
        // The header is encoded as UTF-8, so non-ASCII names and values are sent as UTF-8 bytes.
        return ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + nameAndRest).getBytes("UTF-8");
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // Every response that reaches this method is passed on as raw bytes, along with cache
        // headers taken from it.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    /**
     * One file part: the file name for its header, and the bytes sent as its body.
     */
    public static class DataPart {
        String fileName;
        byte[] data;

        public DataPart(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }

    /**
     * Uploads bitmap as the PNG fileName with the delivery id, the user's id and request. Any
     * server answer toasts its message and runs done; a network error only toasts.
     */
    public static void upload(Context context, String request, String id, String fileName, Bitmap bitmap, Runnable done) {
        // The bitmap is encoded to bytes on the calling thread, through ScannerActivity's
        // getFileDataFromDrawable, before the request is built.
        byte[] png = new ScannerActivity().getFileDataFromDrawable(bitmap);
        // Read now, so a later change of the stored id does not change what this request sends.
        String user_id = context.getSharedPreferences(ScannerActivity.MY_PREFS_NAME, Context.MODE_PRIVATE).getString("seroma_user_id", "");
        LoginSignupActivity loginSignup = new LoginSignupActivity();
        loginSignup.startLoading(context);
        VollyMultipartRequest upload = new VollyMultipartRequest(Request.Method.POST, LoginSignupActivity.api(request),
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        loginSignup.endLoading();
                        try {
                            // The body is decoded with the platform charset; an answer with no
                            // message is only logged, and done still runs.
                            String message = new JSONObject(new String(response.data)).getString("message");
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        done.run();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loginSignup.endLoading();
                Toast.makeText(context, "Slow or No internet Connection, Please check and Try again", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // request is sent twice: as the last segment of the URL and as this field.
                params.put("id", id);
                params.put("user_id", user_id);
                params.put("request", request);
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                // The file part is always named image, whatever the caller's request.
                params.put("image", new DataPart(fileName, png));
                return params;
            }
        };
        // As in ScannerActivity: one slow attempt, never a second POST of the same upload.
        upload.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(180), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The dialog started above stays open until one of the two listeners ends it.
        LoginSignupActivity.queue(context).add(upload);
    }
}
