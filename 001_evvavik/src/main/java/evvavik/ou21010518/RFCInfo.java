/*
 * Turns a one-byte device code into an EPromInfo record. For codes it knows, the byte constructor
 * picks a measuring-mode ordinal and a product name; for any other code it marks the record
 * invalid. A valid record also sets the current product to KD and writes a shared selection into
 * ProductRef.
 */
package evvavik.ou21010518;

import android.util.Log;

import evvavik.PID;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;

public class RFCInfo extends EPromInfo {

    private String productName = null;
    private int productPageType;

    public RFCInfo() {
        setValided(false);
    }

    public RFCInfo(byte c) {
        // The record starts valid so that only the default branch has to clear it; codes 0 and 6,
        // negative bytes and anything above 7 all land there.
        setValided(true);
        switch (c) {

            case 1:
                setDevice_type(KdRef.MODE.AMBIENT.ordinal());
                setProductName("KD-3000");
                break;
            case 2:
                setDevice_type(KdRef.MODE.AXILLARY.ordinal());
                setProductName("KD-3120");
                break;
            case 3:
                setDevice_type(KdRef.MODE.FOREHEAD.ordinal());
                setProductName("KD-3110");
                break;
            case 4:
                setDevice_type(KdRef.MODE.LIQUID.ordinal());
                setProductName("KD-3020");
                break;
            case 5:
                setDevice_type(KdRef.MODE.ANIMMAL.ordinal());
                setProductName("KD-3130");
                break;
            // Code 7 yields the same mode and name as code 4.
            case 7:
                setDevice_type(KdRef.MODE.LIQUID.ordinal());
                setProductName("KD-3020");
                break;
            default:
                setValided(false);
        }
        Log.d("KDTAG", "RFCInfo: " + c + " " + isValided());

        // The page type is ORAL for every valid code, whatever mode was chosen above;
        // ProductRef.select_type is static, so building a valid RFCInfo changes a value seen
        // across the app.
        if (isValided()) {
            setCurPID(PID.KD);
            setProductPageType(KdRef.MODE.ORAL.ordinal());
            ProductRef.select_type = PID.KD.ordinal();
        }
    }

    public void setProductName(String name){
        productName = name;
    }

    public void setProductPageType(int type) {
        productPageType = type;
    }

    public int getProductPageType() {
        return productPageType;
    }

}
