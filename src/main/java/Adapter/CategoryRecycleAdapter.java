/*
 * Shows a list of delivery records as cards and turns a tap on a card into a bottom action sheet
 * for that record. From the sheet the user can call the contact, open the document scanner or the
 * proof-photo screen, or start a pickup or delivery. Pickup and delivery each open a PIN dialog. A
 * correct PIN replaces the host activity's framelayout container with a signature fragment that
 * gets the record id. The context passed in must be the hosting AppCompatActivity, since it is
 * cast for fragment transactions and for permission requests.
 */
package Adapter;

import ModelClass.HomeCategoryModelClass;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import cert.my.seroma.HomePageActivity;
import cert.my.seroma.ImageActivity;
import cert.my.seroma.R;
import cert.my.seroma.ScannerActivity;

import fragment.SignitureFragment;
import fragment.SignitureSupplierFragment;

import java.util.List;

public class CategoryRecycleAdapter extends RecyclerView.Adapter<CategoryRecycleAdapter.MyViewHolder> {
    /**
     * Backing list read by index on every bind and click; the adapter never copies or changes it.
     */
    private List<HomeCategoryModelClass> deliveryList;
    Fragment fragment;
    /**
     * Holds the latest PIN dialog; both PIN methods reassign it, and their listeners dismiss
     * whatever it holds at click time.
     */
    Dialog pinNumberDialog;
    Context context;
    public CategoryRecycleAdapter(Context context, List<HomeCategoryModelClass> deliveryList) {
        this.deliveryList = deliveryList;
        this.context = context;
    }

    /**
     * Caches the card's text views once per inflated row so rebinding does not call findViewById
     * again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title, description,phone,quantity,status,badge,supplier;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            phone = view.findViewById(R.id.contact);
            quantity = view.findViewById(R.id.sales);
            description = view.findViewById(R.id.stock);
            status = view.findViewById(R.id.status);
            badge = view.findViewById(R.id.cart_badge);
            supplier = view.findViewById(R.id.supplier);

        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the card's layout params apply while
        // RecyclerView does the attaching.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_delivery_list, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Every text field is reset on each bind, so a recycled holder never shows the previous
        // record's values.
        HomeCategoryModelClass hcmc = deliveryList.get(position);
        holder.title.setText(hcmc.getTitle());
        holder.description.setText(hcmc.getDesc());
        holder.phone.setText(hcmc.getContact());
        holder.quantity.setText(hcmc.getQty());
        holder.status.setText(hcmc.getStatus());
        // The badge reads picked over total trips, e.g. 2 picked of 5 shows "2 / 5".
        holder.badge.setText(hcmc.getPickedtrips() +" / "+ hcmc.getTrips());
        holder.supplier.setText(hcmc.getSupplier());


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Rereads the record at the bound position when clicked and passes its trip
                // counts, contact, id, both codes and status to the sheet.
                showDeliveryDialog(deliveryList.get(position).getTrips().toString(),deliveryList.get(position).getPickedtrips().toString()
                        ,deliveryList.get(position).getDeltrips().toString(),deliveryList.get(position).getContact().toString(),
                        deliveryList.get(position).getId().toString(),deliveryList.get(position).getCode().toString(),deliveryList.get(position).getNumstatus(),
                        deliveryList.get(position).getScode()

                );
            }

        });
    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows, so no card and no dialog can be reached.
        return deliveryList.size();
    }

    /**
     * Builds a new sheet on every call. The numstatus and PIN codes passed in decide which actions
     * it offers and which PINs they check.
     */
    void showDeliveryDialog(String trips, String picked, String delivered, String number, String id, String code, String numstatus, String scode) {
        final Dialog numberPicker = new Dialog(context);
        // Transparent background, bottom gravity and cleared dimming make the sheet look like a
        // bottom panel over an undimmed screen.
        numberPicker.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        Window window = numberPicker.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        // Must run before setContentView, because Android rejects window features requested after
        // content is set.
        numberPicker.requestWindowFeature(Window.FEATURE_NO_TITLE);
        numberPicker.setContentView(R.layout.popup_profile_edit);
        final RelativeLayout cameraBtn = numberPicker.findViewById(R.id.cameraBtn);
        Button galleryBtn = numberPicker.findViewById(R.id.galleryBtn);
        Button viewImageBtn = numberPicker.findViewById(R.id.viewImageBtn);
        final RelativeLayout GetProducts = numberPicker.findViewById(R.id.GetProducts);
        Button closeBtn = numberPicker.findViewById(R.id.closeSBtn);
        TextView cart = numberPicker.findViewById(R.id.cart_badge);
        TextView cartdel = numberPicker.findViewById(R.id.cart_badgedel);
        TextView ctextv = numberPicker.findViewById(R.id.ctextre);


        cart.setText(picked +" / "+ trips);
        cartdel.setText(delivered +" / "+ trips);


        viewImageBtn.setText("Call Reciever");
        // Status "0" offers delivery, "1" offers proof photos, and any other status hides the
        // camera action altogether.
        if (numstatus.equalsIgnoreCase("0")){
            ctextv.setText("Make a Delivery");
        }else if (numstatus.equalsIgnoreCase("1")){
            ctextv.setText("Attach Proof Photos");
        }else {
            cameraBtn.setVisibility(View.GONE);
        }
        galleryBtn.setText("Upload Documents");


        //Get Products from Desired sellers
        GetProducts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Compares counts as strings, so picked "3" with trips "3" shows the toast, while
                // "2" with "3" opens the pickup PIN dialog.
                if (picked.equalsIgnoreCase(trips)) {

                    Toast.makeText(context, "You have already Picked all the desired trips.", Toast.LENGTH_SHORT).show();

                }else {

                    // The pickup dialog checks against scode, not code, and leads to the supplier
                    // signature screen.
                    setPinNumberRecieve(id,scode);//My receivers pin number
                }

                numberPicker.dismiss();
            }

        });


        //Call customer
        viewImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without CALL_PHONE this tap only asks for it with request code 100, and the user
                // must tap again after granting.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // Cast to HomePageActivity, so the permission result is delivered to that
                    // activity.
                    ActivityCompat.requestPermissions((HomePageActivity)context,new String[]{Manifest.permission.CALL_PHONE},100);
                } else {
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    // Always puts a plus before the stored number, e.g. 60123 dials +60123.
                    callIntent.setData(Uri.parse("tel:" +'+'+ number));
                    context.startActivity(callIntent);
                }
                // Dismisses the sheet in both branches, even when only permission was asked for.
                numberPicker.dismiss();
            }
        });


        cameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Here status "1" goes to the photo screen and "0" to the delivery PIN; other
                // statuses never reach this listener because the button is hidden.
                if (numstatus.equalsIgnoreCase("1")){
                    Intent intent = new Intent(context, ImageActivity.class);
                    intent.putExtra("id", id);
                    context.startActivity(intent);
                }else {

                    // The delivery PIN is checked against code and leads to the customer signature
                    // screen.
                    setPinNumber(id,code);
                }

                numberPicker.dismiss();
            }
        });

        //Upload documents for this item
        galleryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes only the record id; the scanner screen finds the record by it.
                Intent intent = new Intent(context, ScannerActivity.class);
                intent.putExtra("id", id);
                context.startActivity(intent);
                numberPicker.dismiss();
            }
        });

        //Cancel this dialog
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                numberPicker.dismiss();
            }
        });

        // Nothing is shown until all listeners are set, so no button can be tapped before it is
        // wired.
        numberPicker.show();
    }

    //Main dialog for delivering items
    void setPinNumber(String id ,String code) {
        // A new dialog is created for every pickup or delivery attempt, and reusing the layout
        // keeps both PIN flows looking the same.
        pinNumberDialog = new Dialog(context);
        pinNumberDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pinNumberDialog.setContentView(R.layout.popup_account_setting);
        pinNumberDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        final EditText pinNumberEdit = pinNumberDialog.findViewById(R.id.pinNumberEdit);
        Button okBtn = pinNumberDialog.findViewById(R.id.okBtn);
        Button cancelBtn = pinNumberDialog.findViewById(R.id.cancelBtn);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pinNumber = pinNumberEdit.getText().toString();

                // Matching ignores letter case, so a code of "ab12" accepts "AB12".
                if(pinNumber.equalsIgnoreCase(code)) {
                    fragment = new SignitureFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("id",id );

                    fragment.setArguments(bundle);
                    // Replacing the framelayout container swaps out the current screen, and the
                    // record id reaches the fragment through its arguments bundle.
                    FragmentTransaction fragmentTransaction = ((AppCompatActivity)context).getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.framelayout, fragment);

                    fragmentTransaction.commit();
                    pinNumberDialog.dismiss();
                } else {
                    // A wrong PIN clears the field and keeps the dialog open for another try.
                    pinNumberEdit.setText("");
              Toast.makeText(context, "Invalid Code provided", Toast.LENGTH_SHORT).show();

                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pinNumberDialog.dismiss();
            }
        });


        pinNumberDialog.show();
    }

    //Main dialog for Receiving items
    void setPinNumberRecieve(String id ,String code) {
        // Same flow as setPinNumber, but a match opens SignitureSupplierFragment; the code passed
        // here comes from scode.
        pinNumberDialog = new Dialog(context);
        pinNumberDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pinNumberDialog.setContentView(R.layout.popup_account_setting);
        pinNumberDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        final EditText pinNumberEdit = pinNumberDialog.findViewById(R.id.pinNumberEdit);
        Button okBtn = pinNumberDialog.findViewById(R.id.okBtn);
        Button cancelBtn = pinNumberDialog.findViewById(R.id.cancelBtn);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pinNumber = pinNumberEdit.getText().toString();

                if(pinNumber.equalsIgnoreCase(code)) {
                    fragment = new SignitureSupplierFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("id",id );

                    fragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = ((AppCompatActivity)context).getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.framelayout, fragment);

                    fragmentTransaction.commit();
                    pinNumberDialog.dismiss();
                } else {
                    pinNumberEdit.setText("");
              Toast.makeText(context, "Invalid Code provided", Toast.LENGTH_SHORT).show();

                }
            }
        });

        // Cancelling only dismisses, so the sheet stays closed and the list is shown again.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pinNumberDialog.dismiss();
            }
        });


        pinNumberDialog.show();
    }

}
