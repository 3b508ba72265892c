/*
 * Reuses the signature screen unchanged and only sends its upload as savesuppliersignature.
 */
package fragment;

/**
 * The supplier signs here when the driver picks the products up.
 */
public class SignitureSupplierFragment extends SignitureFragment {
    @Override
    String request() {
        return "savesuppliersignature";
    }
}
