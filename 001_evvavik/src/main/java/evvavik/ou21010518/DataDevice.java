/*
 * An Application subclass, so a single instance lives for the whole process and every screen
 * reaching it through getApplication() shares the same state: the NFC tag currently in hand, the
 * fields taken from that tag's system info, and the analytics trackers. The tag and info fields
 * are plain holders with no checks, and each keeps its value until set again. Trackers are made
 * lazily per kind by getTracker and then reused.
 */
package evvavik.ou21010518;

import android.app.Application;
import android.nfc.Tag;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/** The application: holds the NFC tag being read and what its system info answer told. */
public class DataDevice extends Application {

    /** Analytics property; the main activity sets it from R.string.ga_trackingId. */
    public static String PROPERTY_ID = "";

    /** The kinds of tracker the screens ask for. */
    public enum TrackerName {
        /**
         * The only kind, so every caller shares one tracker.
         */
        APP_TRACKER,
    }

    /**
     * At most one tracker per kind; entries are never removed.
     */
    private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    /**
     * Null until a screen stores a tag; later tags replace it.
     */
    private Tag currentTag;
    private String uid;
    private String techno;
    private String manufacturer;
    private String productName;
    private String dsfid;
    private String afi;
    private String memorySize;
    private String blockSize;
    private String icReference;
    /**
     * These three flags read false until the system info is stored.
     */
    private boolean basedOnTwoBytesAddress;
    private boolean multipleReadSupported;
    private boolean memoryExceed2048bytesSize;

    /** One tracker per kind, made on first use for the current PROPERTY_ID. */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        // PROPERTY_ID is read only here, so it must be set before the first call for a kind; a
        // tracker keeps the id it was made with. The method is synchronized, so this check and the
        // put below run together and two callers cannot create two trackers for one kind.
        if (!mTrackers.containsKey(trackerId)) {
            Tracker t = GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID);
            mTrackers.put(trackerId, t);
        }
        return mTrackers.get(trackerId);
    }

    public Tag getCurrentTag() {
        return currentTag;
    }

    public void setCurrentTag(Tag currentTag) {
        this.currentTag = currentTag;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setTechno(String techno) {
        this.techno = techno;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setDsfid(String dsfid) {
        this.dsfid = dsfid;
    }

    public void setAfi(String afi) {
        this.afi = afi;
    }

    public void setMemorySize(String memorySize) {
        this.memorySize = memorySize;
    }

    public void setBlockSize(String blockSize) {
        this.blockSize = blockSize;
    }

    public void setIcReference(String icReference) {
        this.icReference = icReference;
    }

    public boolean isBasedOnTwoBytesAddress() {
        return basedOnTwoBytesAddress;
    }

    public void setBasedOnTwoBytesAddress(boolean basedOnTwoBytesAddress) {
        this.basedOnTwoBytesAddress = basedOnTwoBytesAddress;
    }

    public boolean isMultipleReadSupported() {
        return multipleReadSupported;
    }

    public void setMultipleReadSupported(boolean multipleReadSupported) {
        this.multipleReadSupported = multipleReadSupported;
    }

    public void setMemoryExceed2048bytesSize(boolean memoryExceed2048bytesSize) {
        this.memoryExceed2048bytesSize = memoryExceed2048bytesSize;
    }
}
