/*
 * Holds one delivery's fields exactly as strings taken from the server's JSON. HomePageActivity
 * builds one object for each entry of the "deliveries" array and hands the list to
 * CategoryRecycleAdapter, which reads the fields back through the getters.
 */
package ModelClass;

/** One delivery of the driver's list, as the server sends it. */
public class HomeCategoryModelClass {
    /**
     * Every field is kept as the String the server sent, with no parsing or checking here; a
     * missing key fails earlier, in the JSON reading that builds this object.
     */
    String id, title, desc, contact, qty, status, trips, pickedtrips, deltrips, code, numstatus, scode, supplier;

    /**
     * The argument order must match the order in which HomePageActivity passes the JSON keys; all
     * thirteen are Strings, so swapping two still compiles.
     */
    public HomeCategoryModelClass(String id, String title, String desc, String contact, String qty, String status, String trips, String pickedtrips, String deltrips, String code, String numstatus, String scode, String supplier) {
        this.id = id;
        this.title = title;
        this.desc = desc;
        this.contact = contact;
        this.qty = qty;
        this.status = status;
        this.trips = trips;
        this.pickedtrips = pickedtrips;
        this.deltrips = deltrips;
        this.code = code;
        this.numstatus = numstatus;
        this.scode = scode;
        this.supplier = supplier;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getContact() {
        return contact;
    }

    public String getQty() {
        return qty;
    }

    public String getStatus() {
        return status;
    }

    public String getTrips() {
        return trips;
    }

    public String getPickedtrips() {
        return pickedtrips;
    }

    public String getDeltrips() {
        return deltrips;
    }

    public String getCode() {
        return code;
    }

    public String getNumstatus() {
        return numstatus;
    }

    public String getScode() {
        return scode;
    }

    public String getSupplier() {
        return supplier;
    }
}
