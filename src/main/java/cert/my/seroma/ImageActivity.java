/*
 * Lets the driver pick and crop a proof photo for the delivery whose id arrives in the "id" extra,
 * then uploads it through VollyMultipartRequest.upload as the saveimage request. Tapping the image
 * starts the cropper. onActivityResult shows the cropped file and decodes it into photo, which the
 * save button needs before it uploads. When the server answers, the screen closes by going back.
 */
package cert.my.seroma;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.FileNotFoundException;

/**
 * Attaches a proof photo to the delivery in the "id" extra, which completes that delivery.
 */
public class ImageActivity extends AppCompatActivity {
    ImageView image;
    Bitmap photo;
    String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        id = getIntent().getStringExtra("id");
        image = findViewById(R.id.image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CropImage.activity()
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(ImageActivity.this);
            }
        });
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // photo is set only from a crop result, so saving before picking, or after a
                // decode that gave null, shows this toast instead.
                if (photo == null) {
                    Toast.makeText(ImageActivity.this, "Please attach a photo before saving", Toast.LENGTH_SHORT).show();
                } else {
                    VollyMultipartRequest.upload(ImageActivity.this, "saveimage", id,
                            "Proof_" + id + "_" + System.currentTimeMillis() + ".png", photo, new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on any server answer, even one whose message could not
                                    // be read; a network error leaves this screen open.
                                    onBackPressed();
                                }
                            });
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed crop leaves both the shown image and photo unchanged.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            Uri imageUri = CropImage.getActivityResult(data).getUri();
            image.setImageURI(imageUri);
            try {
                // The view shows the URI, but the upload sends this decoded bitmap; if the file
                // cannot be opened, the exception is only logged and photo keeps its earlier
                // value.
                photo = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
