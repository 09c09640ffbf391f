/*
 * Builds device commands and turns them into 16-bit audio sample buffers. A caller picks a command
 * through decode or decodegrad. These fill the shared static SET, either from an app resource
 * array or as a built bit array, patch fields from ProductRef, KpRef, KiRef or SharedPrefsUtil,
 * and then run one of three encoders into the shared m_out_bytes. The legacy encoder sends each
 * SET value as two pulse-count digits and relies on setOutBuf having sized the buffer, while the
 * other two allocate their own buffers and send one symbol per entry. All state is static, so each
 * decode overwrites the previous command and buffer, and getSleep and length report on whatever
 * the last decode left.
 */
package evvavik.ou21010518;

import android.content.res.Resources;
import android.text.format.Time;
import android.util.Log;

import com.evvavik.dev.R;

import java.util.ArrayList;
import java.util.Date;

import evvavik.COMMAND;
import evvavik.PID;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ki.KiRef;
import evvavik.kp.KpRef;

public   class Command {
    /**
     * Only setOutBuf sets this, and dataEncodeToWave_1 loops up to it over m_out_bytes. The other
     * two encoders replace m_out_bytes with buffers of their own size, so setOutBuf has to run
     * again before a legacy decode.
     */
    private static int m_out_buf_size;
    /**
     * Output samples shared with callers; setOutBuf replaces the whole array, and so do
     * dataEncodeToWave_2 (35200 samples) and dataEncodeToWave_3 (60000 samples).
     */
    public static short[] m_out_bytes;
    /**
     * Current command, one value per entry; it is null until the first decode loads it, so the
     * setters and length must run after a decode has filled it.
     */
    private static int[] SET = null;

    /**
     * Slot positions of the clock fields inside the clock command array that setClock writes.
     */
    static int Date = 6;
    static int Year = 8;
    static int Month = 7;
    static int Hours = 5;
    static int Minutes = 4;
    static int Seconds = 3;
    static int clock = 2;
    /**
     * Segment kinds of the legacy encoder; each constant's ordinal indexes FRAME_WIDTH, so this
     * order must stay in step with that table.
     */
    private enum WAVE_STATUS
    {
        TIME_400,
        TIME_200,
        TIME_100,
        TIME_END,
        TIME_1000,
        TIME_50,
        TIME_BYTE_END
    }

    /**
     * Sample length of the last legacy frame; the other two encoders reset it to 0, so getSleep
     * returns 0 after them.
     */
    private static int frame_lenght = 0;

    /**
     * Widths by WAVE_STATUS ordinal: TIME_400 36, TIME_200 18, TIME_100 18, TIME_END 0, TIME_1000
     * 200, TIME_50 10, TIME_BYTE_END 6.
     */
    private static final int[] FRAME_WIDTH = {36, 18, 18, 0, 200, 10, 6};

    static java.util.Date date = new java.util.Date();
    public static boolean dateSet = false;
    public static boolean timeSet = false;

    /**
     * Slots of the four alarm times inside the alarm command, with each hour at an odd slot and
     * its minute at the next even slot.
     */
    static int AL4MIN = 2;
    static int AL4HOUR = 1;
    static int AL3MIN = 4;
    static int AL3HOUR = 3;
    static int AL2MIN = 6;
    static int AL2HOUR = 5;
    static int AL1MIN = 8;
    static int AL1HOUR = 7;

    public static int MIN = 1;
    public static int HOUR = 0;
    public static int SELECT = 2;

    /**
     * The low level is MIN_VALUE + 1, so both swings have the same magnitude, 32767.
     */
    private static final short hiLeavel = Short.MAX_VALUE;
    private static final short loLeavel = Short.MIN_VALUE + 1;

    /**
     * Fills the date and time slots of a clock command, so SET must already hold ClockCmd, as
     * oldMode arranges. The local date hides the static field, and the subscripts read the int
     * index fields. The year goes out as years since 1900 minus 99, so a getYear of 124 becomes
     * 25, and the month is made 1-based.
     */
    public static  void setClock() {
        Date date = new Date();

        if (ProductRef.SYSTEM_DATE) {
            SET[Date] = date.getDate();
            SET[Month] = date.getMonth() + 1;
            SET[Year] = date.getYear() - 99;
        } else {
            SET[Date] = ProductRef.DAY;
            SET[Month] = ProductRef.MONTH;
            SET[Year] = ProductRef.YEAR + 1;
        }

        if (ProductRef.SYSTEM_TIME) {
            SET[Seconds] = date.getSeconds();
            SET[Minutes] = date.getMinutes();
            SET[Hours] = date.getHours();
        } else {
            SET[Seconds] = date.getSeconds();
            SET[Minutes] = ProductRef.MINS;
            SET[Hours] = ProductRef.HOURS;
        }

        // KP devices overwrite slots 1 and 2 with the alarm flags: the low nibble goes to slot 1
        // and the bits from bit 7 up go to slot 2, so 0x85 gives 5 and 1.
        if(ProductRef.curPID == PID.KP){
            SET[1] = ProductRef.ALARM_ON_OFF & 0x0f;
            SET[2] = ProductRef.ALARM_ON_OFF >> 7;
        }else if(ProductRef.curPID == PID.KG){
            SET[1] = ProductRef.KGUNIT ? (SET[1] | 16):(SET[1] & 239);
        }
    }

    public static void setUID(int uid) {
        SET[2] = uid;
    }

    public static void setMemId(int memId) {
        SET[2] = memId;
    }

    public static void setMomiId(int Momi_mem_id) {
        SET[2] = Momi_mem_id;
        SET[3] = Momi_mem_id ;
    }

    /**
     * Splits code minus 800 into three decimal digits in slots 2 to 4, so 923 yields 1, 2, 3.
     * Codes below 800 give zero or negative digits because Java division truncates toward zero,
     * and a difference above 999 leaves a value over 9 in slot 2.
     */
    public static void setcode(int code) {

        int dive = code - 800;

        SET[2] = dive / 100;
        SET[3] = (dive / 10) % 10;
        SET[4] = dive % 10;
    }

    /**
     * Copies the four alarm times from ProductRef into the AL slots; SET must already hold
     * AlarmCmd.
     */
    public static void setAlarm() {

        SET[AL1MIN] = ProductRef.ALARM1_MIN;
        SET[AL1HOUR] = ProductRef.ALARM1_HR;

        SET[AL2MIN] = ProductRef.ALARM2_MIN;
        SET[AL2HOUR] = ProductRef.ALARM2_HR;

        SET[AL3MIN] = ProductRef.ALARM3_MIN;
        SET[AL3HOUR] = ProductRef.ALARM3_HR;

        SET[AL4MIN] = ProductRef.ALARM4_MIN;
        SET[AL4HOUR] = ProductRef.ALARM4_HR;
    }

    public static void setacpc(int acpc) {
        SET[2] = acpc;
    }

    /**
     * Expects ProductRef.YEAR as a four-digit year, since 2000 is subtracted before sending.
     */
    public static void setMomiDate() {
        SET[4] = ProductRef.YEAR-2000;
        SET[3] = ProductRef.MONTH;
        SET[2] = ProductRef.DAY;
    }

    public static void setMomiTime(int[] time, int byte_index) {
        SET[4] = byte_index;
        SET[3] = ProductRef.HOURS;
        SET[2] = ProductRef.MINS;
    }

    /**
     * A request below 17600 samples is raised to 35200, so 10000 gives 35200 while 20000 is kept.
     * The new array is all zero, and its length becomes the bound that dataEncodeToWave_1 loops
     * to.
     */
    public static void setOutBuf(int lenght) {
        if (lenght < 17600)
            lenght = 35200;

        m_out_bytes =  new short[lenght];
        m_out_buf_size = lenght;
    }

    /**
     * Only the KD selection with the DTT product takes the bit-array path; any other combination
     * leaves SET and the buffer unchanged.
     */
    public  static  void decodegrad(Resources resources, COMMAND type){
        if(ProductRef.select_type == PID.KD.ordinal()
                && KdRef.getProduct() == KdRef.PRODUCT.DTT) {
            GradMode(resources,type);
        }
    }
    /**
     * Takes the legacy encoder when KD is not selected and the product is not DTT, and the per-bit
     * path when KD is selected with a product other than DTT. With the DTT product nothing happens
     * here; decodegrad covers KD with DTT.
     */
    public static void decode(Resources resources, COMMAND type, int id) {
        if(ProductRef.select_type != PID.KD.ordinal()
                && KdRef.getProduct() != KdRef.PRODUCT.DTT) {
            oldMode(resources, type, id);
        } else if (ProductRef.select_type == PID.KD.ordinal()
                && KdRef.getProduct() != KdRef.PRODUCT.DTT) {
            ajtMode(resources, type);
        }
    }

    /**
     * Throws NullPointerException if no decode has loaded SET yet.
     */
    public static int length() {
        return SET.length;
    }

    /**
     * The legacy start command sets this true and the validation command sets it false.
     */
    public static boolean timeOut = false;

    /**
     * Loads a fixed resource command for the KD path and encodes it with dataEncodeToWave_2.
     * Commands without a case keep the previous SET and encode it again.
     */
    private static void ajtMode(Resources resources, COMMAND type) {
        switch (type) {
            case START:
                SET = resources.getIntArray(R.array.AJTStartCmd);
                break;
            case STOP:
                SET = resources.getIntArray(R.array.AJTStopCmd);
                break;
            case AJT_UNITC:
                SET = resources.getIntArray(R.array.UnitCCmd);
                break;
            case AJT_UNITF:
                SET = resources.getIntArray(R.array.UnitFCmd);
                break;
            case AJT_BALANCE4:
                SET = resources.getIntArray(R.array.Balance4Cmd);
                break;
            case AJT_BALANCE8:
                SET = resources.getIntArray(R.array.Balance8Cmd);
                break;
            case AJT_BALANCE16:
                SET = resources.getIntArray(R.array.Balance16Cmd);
                break;
            case AJT_READ_ID:
                SET = resources.getIntArray(R.array.ReadIDCmd);
                break;
            case AJT_RDMT:
                SET = resources.getIntArray(R.array.ReadLastMemCmd);
                break;
            case AJT_TEST:
                SET = resources.getIntArray(R.array.TestA9Cmd);
                break;
            case AJT_READ_REALTIME_TEMP:
                SET = resources.getIntArray(R.array.ReadRealTimeTempCmd);
                break;
            default:
                break;
        }

        // That encoder reads the first 17 entries, so every resource array here needs at least 17.
        dataEncodeToWave_2();
    }




    /**
     * Builds the bit sequence for the DTT path. Fixed commands come from resources, while the
     * memory read and the time sync build a 16-entry header followed by 8-bit fields from
     * toint8bit. Unlisted commands re-encode the previous SET.
     */
    private static  void GradMode(Resources resources, COMMAND type){
        switch (type) {
            case GRAD_UNITC:
                SET = resources.getIntArray(R.array.GRADUnitC);
                break;
            case GRAD_UNITF:
                SET = resources.getIntArray(R.array.GRADUnitF);
                break;
            case READMEMORY:
                SET = resources.getIntArray(R.array.ReadMemoyy);
                break;
            case WHOAREYOU:
                SET = resources.getIntArray(R.array.WhoAreYou);
                break;
            case ReadspecificMemory:
                System.out.println("------"+SharedPrefsUtil.LOSTMEMORY[9]);
                // The memory number is the tenth entry of LOSTMEMORY and must lie in 0 to 255 for
                // toint8bit.
                int[] temp = toint8bit(SharedPrefsUtil.LOSTMEMORY[9]);
                // Sixteen header bits, then the eight bits of that number, for 24 entries.
                SET = new int[]{0,1,0,1,1,1,0,0,0,0,0,0,0,0,0,1,temp[0],temp[1],temp[2],temp[3],temp[4],temp[5],temp[6],temp[7]};
                break;

            case SYNCHRONIZEDTIME:
                Time t = new Time();
                t.setToNow(); // 取得系統時間。
                int year = t.year;
                // Time.month counts from 0, hence the added one.
                int month = t.month+1;
                int monthday = t.monthDay;
                int hour = t.hour; // 0-23
                int minute = t.minute;
                int second = t.second;
                // The year is sent as an offset from 2017 so it fits one byte, and toint8bit needs
                // that offset in 0 to 255.
                int[] temp_year = toint8bit(year-2017);
                int[] temp_month = toint8bit(month);
                int[] temp_day = toint8bit(monthday);
                int[] temp_hour = toint8bit(hour);
                int[] temp_minute = toint8bit(minute);
                int[] temp_second = toint8bit(second);
                // Sixteen header bits, then year, month, day, hour, minute and second at eight
                // bits each, most significant first, for 64 entries; a minute of 45 contributes
                // 0,0,1,0,1,1,0,1.
                SET = new int[]{0,1,0,1,1,1,0,1,0,0,0,0,0,1,1,0,temp_year[0],temp_year[1],temp_year[2],temp_year[3],temp_year[4],temp_year[5],temp_year[6],temp_year[7],temp_month[0],temp_month[1],temp_month[2],temp_month[3],temp_month[4],temp_month[5],temp_month[6],temp_month[7],temp_day[0],temp_day[1],temp_day[2],temp_day[3],temp_day[4],temp_day[5],temp_day[6],temp_day[7],temp_hour[0],temp_hour[1],temp_hour[2],temp_hour[3],temp_hour[4],temp_hour[5],temp_hour[6],temp_hour[7],temp_minute[0],temp_minute[1],temp_minute[2],temp_minute[3],temp_minute[4],temp_minute[5],temp_minute[6],temp_minute[7],temp_second[0],temp_second[1],temp_second[2],temp_second[3],temp_second[4],temp_second[5],temp_second[6],temp_second[7]};



                break;
            default:
                break;
        }

        dataEncodeToWave_3();
    }
    /**
     * Writes a fresh 35200-sample buffer. Each of the first 17 SET entries becomes 22 samples: a 1
     * is 11 high then 11 low, and any other value is 11 low then 11 high. That fills 374 samples,
     * and the rest stays 0.
     */
    private static void dataEncodeToWave_2() {
        frame_lenght = 0;// 紀錄各種指令長度
        m_out_bytes = new short[35200]; // BYTE長度
        int iPos = 0;// WAVE

        for(int x = 0;x<17;x++){ // BYTE
            if(iPos < 20000){
                if(SET[x]==1){ // 1的狀態
                    for(int j=0;j<11;j++) {  //高電平
                        m_out_bytes[iPos++] = hiLeavel;
                    }
                    for(int j=0;j<11;j++) {  //低電平
                        m_out_bytes[iPos++] = loLeavel;
                    }
                }else{      // 0的狀態
                    for(int j=0;j<11;j++) {  //低電平
                        m_out_bytes[iPos++] = loLeavel;
                    }
                    for(int j=0;j<11;j++) {  //高電平
                        m_out_bytes[iPos++] = hiLeavel;
                    }
                }
            }
        }
    }
    /**
     * Writes SET into a fresh 60000-sample buffer, one symbol per entry. A 0 is MEMORYFILELENGHT
     * samples high then MEMORYSSILELENGHT low, a 1 uses the same lengths low then high, and other
     * values write nothing. With lengths of 10 and 10, 64 entries take 1280 samples plus up to 960
     * for the lead and tail. The writes are not bounds-checked, so the whole output must fit.
     */
    private static void dataEncodeToWave_3() {
        frame_lenght = 0;// 紀錄各種指令長度
        final int par1_lenght = SharedPrefsUtil.MEMORYFILELENGHT;
        final int par2_lenght = SharedPrefsUtil.MEMORYSSILELENGHT;
        m_out_bytes = new short[1000*60];
        int iPos = 0;// WAVE
        // Silent lead before the first symbol, skipped for one specific phone name.
        if(!SharedPrefsUtil.PHONENAME.equals("HTC_U-1u")){//加行頭
            for(int j=0;j<480;j++) {
                m_out_bytes[iPos++] = 0;
            }
        }

        // Full amplitude by default; when SMN is 1 or the phone name matches another model string,
        // the else branch uses half amplitude, about plus or minus 16383.
        if((SharedPrefsUtil.SMN!=1)&&(!SharedPrefsUtil.PHONENAME.equals("Nexus 6"))){

            for(int x = 0;x<SET.length;x++){ // BYTE
                if(SET[x]==0){    // 0的狀態
                    for(int j=0;j<par1_lenght;j++) {  //高電平
                        m_out_bytes[iPos++] = Short.MAX_VALUE;
                    }
                    for(int j=0;j<par2_lenght;j++) {  //低電平
                        m_out_bytes[iPos++] = Short.MIN_VALUE + 1;
                    }

                }
                if(SET[x]==1){ // 1的狀態
                    for(int j=0;j<par1_lenght;j++) {  //低電平
                        m_out_bytes[iPos++] = Short.MIN_VALUE + 1;
                    }
                    for(int j=0;j<par2_lenght;j++) {  //高電平
                        m_out_bytes[iPos++] = Short.MAX_VALUE;
                    }

                }
            }
        }else {
            for(int x = 0;x<SET.length;x++){ // BYTE
                if(SET[x]==0){    // 0的狀態
                    for(int j=0;j<par1_lenght;j++) {  //高電平
                        m_out_bytes[iPos++] = (short) (Short.MAX_VALUE/2);
                    }
                    for(int j=0;j<par2_lenght;j++) {  //低電平
                        m_out_bytes[iPos++] = (short) (Short.MIN_VALUE/2 + 1);
                    }

                }
                if(SET[x]==1){ // 1的狀態
                    for(int j=0;j<par1_lenght;j++) {  //低電平
                        m_out_bytes[iPos++] = (short) (Short.MIN_VALUE/2 + 1);
                    }
                    for(int j=0;j<par2_lenght;j++) {  //高電平
                        m_out_bytes[iPos++] = (short) (Short.MAX_VALUE/2);
                    }

                }
            }
        }
        // Only the half-amplitude case gets a 480-sample tail, held at the level the last symbol
        // ended on: low after a 0, high after a 1.
        if(SharedPrefsUtil.SMN==1||SharedPrefsUtil.PHONENAME.equals("Nexus 6")){
            if(SET[SET.length-1]==0){//加行尾
                for(int j=0;j<480;j++) {
                    m_out_bytes[iPos++] = (short) (Short.MIN_VALUE/2 + 1);
                }
            }
            if(SET[SET.length-1]==1){//加行尾
                for(int j=0;j<480;j++) {
                    m_out_bytes[iPos++] = (short) (Short.MAX_VALUE/2);
                }
            }
        }


    }

    /**
     * Loads the legacy command by COMMAND ordinal, patches its variable slots and encodes it with
     * dataEncodeToWave_1. Ordinals without a case, such as 5 and 8, leave the previous command in
     * SET, and it is encoded again.
     */
    private static void oldMode(Resources resources, COMMAND type, int id) {
        Log.i("cmd", "type:" + type);
        // 依 COMMAND 的序號選擇指令
        switch (type.ordinal()) {
            // Both start and validation begin a fresh KpRef.receviveList before the command goes
            // out.
            case 0:
                KpRef.receviveList = new ArrayList<>();
                SET = resources.getIntArray(R.array.StartCmd);
                timeOut = true;
                break;
            case 1:
                SET = resources.getIntArray(R.array.StopCmd);
                break;
            case 2:
                SET = resources.getIntArray(R.array.ClockCmd);
                setClock();
                break;
            case 3:
                SET = resources.getIntArray(R.array.AlarmCmd);
                setAlarm();
                break;
            case 4:
                SET = resources.getIntArray(R.array.LinkCmd);
                // The link command carries the switch type in slots 3 and 7.
                SET[3] = KpRef.switchType;
                SET[7] = KpRef.switchType;
                break;
            case 6:
                SET = resources.getIntArray(R.array.CurUserCmd);
                break;
            // Memory reads and user data put the id in slot 2, and GetId does the same through
            // setUID.
            case 7:
                SET = resources.getIntArray(R.array.MemReadCmd);
                setMemId(id);
                break;
            case 9:
                SET = resources.getIntArray(R.array.UserDataCmd);
                setMemId(id);
                break;
            case 10:
                SET = resources.getIntArray(R.array.GetIdCmd);
                setUID(id);
                break;
            case 11:
                KpRef.receviveList = new ArrayList<>();
                SET = resources.getIntArray(R.array.ValidationCmd);
                timeOut = false;
                break;
            case 12:
                SET = resources.getIntArray(R.array.CodeCmd);
                // Here id is the code value that setcode splits into digits.
                setcode(id);
                break;
            case 13:
                SET = resources.getIntArray(R.array.AcPcCmd);
                setacpc(id);
                break;
            // Same resource as ordinal 9, but no id is written into slot 2.
            case 14:
                SET = resources.getIntArray(R.array.UserDataCmd);
                break;
            case 15:
                SET = resources.getIntArray(R.array.BBTReadCmd);
                // setMomiId writes the id into both slot 2 and slot 3.
                setMomiId(id);
                break;
            case 16:
                SET = resources.getIntArray(R.array.BBTTimeCmd);
                break;
            case 17:
                SET = resources.getIntArray(R.array.BBTDateCmd);
                setMomiDate();
                break;
            case 18:
                SET = resources.getIntArray(R.array.KIStartCmd);
                // Slot 2 carries the scale flag, 1 when ProductRef.Scale is true and 2 otherwise;
                // the alarm temperature command sends this flag in slot 3 and picks the alarm
                // value for the same scale.
                SET[2] = ProductRef.Scale ? 1 : 2;
                break;
            case 19:
                SET = resources.getIntArray(R.array.KIFirstLink);
                break;
            case 20:
                SET = resources.getIntArray(R.array.KIOffset);
                SET[2] = KiRef.Offset_c;
                break;
            case 21:
                SET = resources.getIntArray(R.array.KIAlarmTemp);
                if (ProductRef.Scale) {
                    SET[2] = KiRef.alarm_c;
                } else {
                    SET[2] = KiRef.alarm_f;
                }

                SET[3] = ProductRef.Scale ? 1 : 2;
                break;
            case 22:
                SET = resources.getIntArray(R.array.KIGetLastMemory);
                break;

            default:
                break;
        }
        dataEncodeToWave_1();
    }

    /**
     * A tenth of the last legacy frame's sample count, so a 4720-sample frame gives 472.
     */
    public static int getSleep() {
        return (frame_lenght / 10);
    }

    /**
     * Fills m_out_bytes up to m_out_buf_size with repeated frames of the whole SET. Each value is
     * taken mod 100 and sent as two bursts of TIME_100 pulses, tens plus one and then ones plus
     * one, so 23 sends 3 then 4. Each value runs TIME_1000, TIME_400, the tens burst, TIME_50, a
     * TIME_200 separator, the ones burst, TIME_50 and a four-part TIME_200 close; for 23 that is
     * 200+36+54+10+18+72+10+72 = 472 samples.
     */
    private static void dataEncodeToWave_1() {
        WAVE_STATUS nEncode = WAVE_STATUS.TIME_1000;
        int t1 = 0;
        int t2 = 0;
        // Values are reduced mod 100 in place, so SET keeps the reduced values afterwards.
        SET[0] = SET[0] % 100;
        int t3 = SET[0] / 10;
        t1 = t3 +1;
        t2 = SET[0] % 10 +1;
        frame_lenght = 0;// 紀錄各種指令長度

        int iBits = 0;

        int nIndex = 0;// BYTE
        int iPos = 0;// WAVE
        // Bounded by m_out_buf_size, which must match the m_out_bytes length from setOutBuf; the
        // first frame is written without a room check.
        for (; iPos < m_out_buf_size; ++iPos )
        {
            switch (nEncode) {
                case TIME_1000:// 1000
                    iPos += wave(iPos, nEncode, 1);
                    nEncode = WAVE_STATUS.TIME_400;
                    break;
                case TIME_400:
                    iPos += wave(iPos, nEncode, 1);
                    nEncode = WAVE_STATUS.TIME_100;
                    break;
                case TIME_200:
                    // t2 reaches 0 only after the ones burst, so this branch closes the value;
                    // before that, a single TIME_200 pulse separates the tens burst from the ones
                    // burst.
                    if(t2 == 0){
                        iBits++;

                        // After the last value, the frame length is recorded and TIME_END decides
                        // whether to repeat.
                        if(iBits == SET.length){
                            iPos+=wave(iPos ,nEncode,4);
                            nEncode = WAVE_STATUS.TIME_END;
                            frame_lenght = iPos - nIndex;
                            nIndex = iPos;
                        }else{
                            iPos+=wave(iPos ,nEncode,4);
                            SET[iBits]=SET[iBits]%100;
                            t1 = SET[iBits] / 10 + 1;
                            t2 = SET[iBits] % 10 + 1;
                            nEncode = WAVE_STATUS.TIME_1000;
                        }

                    }else {
                        iPos += wave(iPos, nEncode, 1);
                        nEncode = WAVE_STATUS.TIME_100;
                    }
                    break;
                case TIME_100:
                    // The first TIME_100 visit sends the tens burst and zeroes t1, so the second
                    // visit sends the ones burst.
                    if (t1 != 0) {
                        iPos += wave(iPos, nEncode, t1);
                        t1 = 0;
                    } else {
                        iPos += wave(iPos, nEncode, t2);
                        t2 = 0;
                    }
                    nEncode = WAVE_STATUS.TIME_50;
                    break;
                case TIME_50:
                    iPos += wave(iPos, nEncode, 1);
                    nEncode = WAVE_STATUS.TIME_200;
                    break;
                case TIME_END:
                    // A new frame starts from SET[0] only if one more frame of the same length
                    // still fits and there are at least two values. Otherwise every remaining
                    // sample is set low until the buffer ends.
                    if (m_out_buf_size > frame_lenght+iPos && SET.length > 1) {
                        nEncode = WAVE_STATUS.TIME_1000;
                        SET[0]=SET[0]%100;
                        t1 = SET[0] / 10;
                        t1 = t1 + 1;
                        t2 = SET[0] % 10;
                        t2 = t2 + 1;
                        iBits = 0;
                        break;
                    } else {
                        m_out_bytes[iPos] = loLeavel;
                    }
                    break;
                default:
                    break;
            }

        }

    }

    /**
     * Writes ncount repetitions of one segment at iPos. TIME_400 and TIME_200 alternate
     * whole-width blocks starting high, so ncount 4 at width 18 gives high, low, high, low.
     * TIME_1000 writes a high half then a low half, TIME_100 and TIME_BYTE_END a low half then a
     * high half, and TIME_50 writes one low block whatever ncount is.
     */
    private static int wave(int iPos, WAVE_STATUS nEncode, int ncount) {
        switch ( nEncode )
        {
            case TIME_400:
            case TIME_200:

                for (int j = 0; j < ncount; j++) {
                    if (j % 2 == 0){

                        for (int i = 0; i < FRAME_WIDTH[nEncode.ordinal()]; i++)
                            m_out_bytes[iPos++] = hiLeavel;
                    }else {
                        for (int i = 0; i < FRAME_WIDTH[nEncode.ordinal()]; i++)
                            m_out_bytes[iPos++] = loLeavel;
                    }
                }
                break;
            case TIME_1000:

                for (int j = 0; j < ncount; j++) {
                    for (int i = 0; i < FRAME_WIDTH[nEncode.ordinal()]/2; i++)
                        m_out_bytes[iPos++] = hiLeavel;
                    for (int i = FRAME_WIDTH[nEncode.ordinal()]/2; i < FRAME_WIDTH[nEncode.ordinal()]; i++)
                        m_out_bytes[iPos++] = loLeavel;
                }

                break;

            case TIME_100:
            case TIME_BYTE_END:

                for (int j = 0; j < ncount; j++) {
                    for (int i = 0; i < FRAME_WIDTH[nEncode.ordinal()]/2; i++)
                        m_out_bytes[iPos++] = loLeavel;
                    for (int i = FRAME_WIDTH[nEncode.ordinal()]/2; i < FRAME_WIDTH[nEncode.ordinal()]; i++)
                        m_out_bytes[iPos++] = hiLeavel;
                }

                break;

            case TIME_50:
                for (int i = 0; i < FRAME_WIDTH[nEncode.ordinal()]; i++) {
                    m_out_bytes[iPos++] = loLeavel;
                }
                break;

            default:
                break;

        }
        // Returns width times ncount minus one, because the caller's loop adds the last step; for
        // TIME_100 with ncount 3 that is 53.
        return FRAME_WIDTH[nEncode.ordinal()] * ncount - 1;

    }

    /**
     * Returns the binary digits as eight entries, most significant first and zero-padded, so 5
     * gives 0,0,0,0,0,1,0,1. Only 0 to 255 fit: a larger value or any negative one has more than
     * eight binary digits and indexes below 0.
     */
    public static int[] toint8bit(int binary){
        int[] i8bit = new int[]{0,0,0,0,0,0,0,0};
        int out = 7;
        String bit = Integer.toBinaryString(binary);
        // Walks the digit string from its last character, filling the array from index 7 down.
        for(int a = bit.length();a > 0;a--){
            i8bit[out--] = bit.charAt(a-1) -'0';
        }

        return i8bit;
    }


}
