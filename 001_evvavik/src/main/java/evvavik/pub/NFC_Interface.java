package evvavik.pub;

/**
 * NFC read states and the ISO-DEP commands of the KP tag. A command is {code, value}: the tag
 * echoes the code as the first reply value, and a value above 0xFF sends the code alone (see
 * SPW41004B.pollFpgaTag). Code 0 asks for the product, 65 reads or resets the pressure buffer,
 * 98 starts or stops a run (value 0x32 start, 0x31 stop), 90 to 99 set a value and are
 * acknowledged, and 511 is a no-op.
 */
public interface NFC_Interface {

    enum NFC_STATUS {
        IDEL,
        NFC_WAIT,
        STOP_WAIT,
        START_MEASRUE,
        STOP_MEASURE,
        READ_P_BUFFER,
        RESET_P_BUFFER,
        GET_RESULT,
        INIT_SETTING_ALARM,
        INIT_SETTING_TIME,
        SET_MEM_INDEX,
        START_READ_MEM,
        READ_MEMORY,
        SET_UID,
        START_SET_UID,
        READ_BLOCK,
        WRITE_UID_TO_DEVICE,
        BLE_CARD_MAKER,
        BLE_READ_MEMORY,
        BLE_SET_DEVICE,
    }

    int[] NFC_NULL = {511, 0x1FF};
    int[] READ_NFC_PID = {0, 0x100};
    int[] START_NFC_BMP = {98, 0x32};
    int[] STOP_NFC_BMP = {98, 0x31};
    int[] READ_NFC_PRESURE_DATA = {65, 0x100};
    int[] RSSET_NFC_PRESURE_DATA = {65, 0};
    // Value 1 is the record index or user number, written in before sending.
    int[] SET_MEM_INDEX = {91, 0};
    int[] SET_MEM_READ_START = {98, 0x33};
    int[] SET_USER_ID = {92, 0};
    int[] SET_USER_ID_START = {98, 0x34};
    int[] SET_MEM_DEL_ALL = {93, 0};
}
