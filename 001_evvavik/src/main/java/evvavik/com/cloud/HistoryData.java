package evvavik.com.cloud;

/**
 * One history row picked for upload, as the texts shown in the list. KP rows hold systolic,
 * diastolic, pulse, ipd ("0"/"1") and "date time"; thermometer rows hold the temperature and
 * "date time".
 */
public class HistoryData {
    private final String[] values;

    public HistoryData(int count) {
        values = new String[count];
    }

    public void setValue(int index, String value) {
        values[index] = value;
    }

    public String getValue(int index) {
        return values[index];
    }

    public int size() {
        return values.length;
    }
}
