/*
 * Shows a signature pad for the delivery whose id arrives in the "id" argument. On submit it
 * uploads the drawn bitmap through VollyMultipartRequest.upload, using the request that request()
 * names. Once the server answers, the fragment removes itself and asks HomePageActivity to reload
 * the list, so that activity must host it. Subclasses change only request().
 */
package fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.github.gcacace.signaturepad.views.SignaturePad;

import cert.my.seroma.HomePageActivity;
import cert.my.seroma.R;
import cert.my.seroma.VollyMultipartRequest;

/**
 * The receiver signs here for the delivery in the "id" argument. Submitting uploads the
 * signature, closes this fragment and reloads the list.
 */
public class SignitureFragment extends Fragment {
    SignaturePad signaturePad;

    /** The API request that receives this signature. */
    String request() {
        return "savesignature";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signiture, container, false);
        signaturePad = view.findViewById(R.id.signature_pad);
        view.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An untouched pad gets a toast, and nothing is sent.
                if (signaturePad.isEmpty()) {
                    Toast.makeText(getActivity(), "Please sign before submitting", Toast.LENGTH_SHORT).show();
                } else {
                    // The cast fails unless the host is HomePageActivity; keeping it in a local
                    // lets the callback reload that same activity.
                    final HomePageActivity home = (HomePageActivity) getActivity();
                    String id = getArguments().getString("id");
                    // For id 1 the file is named Sign_1_ followed by the current milliseconds and
                    // .png.
                    VollyMultipartRequest.upload(home, request(), id, "Sign_" + id + "_" + System.currentTimeMillis() + ".png",
                            signaturePad.getSignatureBitmap(), new Runnable() {
                                @Override
                                public void run() {
                                    // Runs only after a server answer; a network error leaves the
                                    // pad in place so the user can try again.
                                    getParentFragmentManager().beginTransaction().remove(SignitureFragment.this).commit();
                                    home.getDeliveries();
                                }
                            });
                }
            }
        });
        return view;
    }
}
