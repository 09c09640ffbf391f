package norveto.main.dcc.misc;

/**
 * The local broadcasts that carry readings to DccMeasureFragment: one action per kind of reading,
 * the reading itself as a Serializable extra under the matching EXTRA_ name.
 */
public interface DccBroadcastConstants {
    /** A TY-VH patient card read over ISO-DEP (norveto.main.dcc.formats.TyvhCardFormat). */
    String ACTION_GET_TYVH_CARD = "com.evvavik.dcc.ACTION_GET_TYVH_CARD";
    String EXTRA_TYVH_CARD = "com.evvavik.dcc.EXTRA_TYVH_CARD";

    /** A thermometer reading (evvavik.data.fromat.KiFormat, tenths of a degree). */
    String ACTION_GET_TMM = "com.evvavik.dcc.ACTION_GET_TMM";
    String EXTRA_TMM = "com.evvavik.dcc.EXTRA_TMM";

    /** A KD thermometer reading (norveto.main.main.st.KdFormatdcc, hundredths of a degree). */
    String ACTION_GET_KD = "com.evvavik.dcc.ACTION_GET_KD";
    String EXTRA_KD = "com.evvavik.dcc.EXTRA_KD";

    /** A blood pressure reading (norveto.main.main.st.KpFormat). */
    String ACTION_GET_BPM = "com.evvavik.dcc.ACTION_GET_BPM";
    String EXTRA_BPM = "com.evvavik.dcc.EXTRA_BPM";

    /** A breath rate reading (norveto.main.main.st.KnFormat). */
    String ACTION_GET_BN = "com.evvavik.dcc.ACTION_GET_BN";
    String EXTRA_BN = "com.evvavik.dcc.EXTRA_BN";
}
