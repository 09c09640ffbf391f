/*
 * Drives a polling session over I2C commands sent through a service Messenger. run() reads a
 * version from register 0x80 and stores it in HospitalRef, reads a four-byte serial number, and
 * writes the current time. It then loops every 800 ms while ProductRef.stillReading holds. Each
 * pass calls idle(), which reads the flag bytes at 0x80; when byte 1 bit 7 is set it reads a
 * pointer at 0x6C and turns it into a record base address with getBaseAddress(). idle() hands that
 * address and the flags to readDccData(), which reads each section whose bit in flag byte 1 is
 * set, copies results into ProductRef and clears each handled bit on the device. mCard, mRecord
 * and mPreStatus persist across passes, so results build up over the session.
 */
package evvavik.hospital;

import android.content.Context;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import java.util.Arrays;
import java.util.Date;

import evvavik.NFCV;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.STATUS;
import evvavik.TASK_RESULT;
import evvavik.com.bluetooth.BLE4STRealtimeTask1;
import evvavik.com.bluetooth.I2CCmd;
import evvavik.com.mainpage.ProductRef;
import evvavik.com.nfc.Helper;
import evvavik.com.sqlite.Card;
import evvavik.com.sqlite.DdcRecord;
import evvavik.com.sqlite.HealthCard;
import evvavik.com.sqlite.InsuranceCard;
import evvavik.data.fromat.DccPointer;
import evvavik.data.fromat.InitFormat;
import evvavik.misc.FullName;
import evvavik.misc.SpeakVoice;
import evvavik.pub.NFC_Interface;
import evvavik.pub.OUDigitalList;

public class DccBleFunction {
    private static final String TAG = DccBleFunction.class.getSimpleName();

    private Context mContext;
    /**
     * Passed as the base record into each DdcRecord.format* call and replaced by the returned
     * record only when that is not null, so values from separate passes end up in one object.
     */
    private DdcRecord mRecord;
    /**
     * Last successfully parsed card; it stays cached after the profile bit is cleared, so
     * readDccData() can refresh the shown name and ID on later passes.
     */
    private Card mCard;
    private BLE4STRealtimeTask1 mTask;
    private Messenger mServiceMessenger;
    /**
     * Either 0 or 128, mirroring bit 7 of flag byte 1 as seen on the previous idle() pass.
     */
    private int mPreStatus;
    private String mDccSn;

    /**
     * RETRY_TIME is the pause in milliseconds between time-flag checks in initTime(); RETRY_COUNT
     * bounds both those checks and the consecutive idle() failures that run() tolerates.
     */
    private static final int RETRY_TIME = 100;
    private static final int RETRY_COUNT = 3;

    public DccBleFunction(Context context, BLE4STRealtimeTask1 task, Messenger serviceMessenger) {
        this.mContext = context;
        this.mTask = task;
        this.mServiceMessenger = serviceMessenger;
    }

    /**
     * Returns TIMEOUT_AND_RECONNECT if any setup step fails or idle() fails too often in a row,
     * and null once stillReading turns false. The setup order matters because idle(), pointer
     * parsing and getBaseAddress() all read back the version stored here.
     */
    public TASK_RESULT run() {
        publishProgress(NFCV.DDC_INIT.ordinal());

        Log.i(TAG, "@ 開始讀取 DCC 版本");
        int dccVer = readDccVersion(mServiceMessenger);
        // readDccVersion() returns 0 for a missing or 0xFF reply, so 0 doubles as the failure
        // signal.
        if (dccVer == 0) {
            return TASK_RESULT.TIMEOUT_AND_RECONNECT;
        }
        // setVersion may also move the screen to RESULT and request a refresh.
        HospitalRef.setVersion(dccVer);

        Log.i(TAG, "DCC 版本 是 " + dccVer);

        Log.i(TAG, "@ 開始讀取 DCC SN");
        mDccSn = readDccSn(mServiceMessenger);
        if (mDccSn == null) {
            return TASK_RESULT.TIMEOUT_AND_RECONNECT;
        }
        Log.i(TAG, "DCC SN 是 " + mDccSn);

        Log.i(TAG, "@ 開始初始化時間");
        if (!initTime(mServiceMessenger)) {
            return TASK_RESULT.TIMEOUT_AND_RECONNECT;
        }
        Log.i(TAG, "初始化時間成功");

        Log.i(TAG, "@ 進入無窮迴圈");
        int retryCount = 0;
        while (ProductRef.stillReading) {
            // nfcCmdStatus is used as an index into NFC_STATUS.values(); a value outside that
            // range throws ArrayIndexOutOfBoundsException.
            NFC_Interface.NFC_STATUS nfcStatus = NFC_Interface.NFC_STATUS.values()[ProductRef.nfcCmdStatus];
            switch (nfcStatus) {
                // Every status falls into default, so each pass polls idle().
                default:
                    if (idle(mServiceMessenger)) {
                        retryCount = 0;
                    } else {
                        // Pre-increment with RETRY_COUNT 3 means the fourth consecutive failure
                        // gives up; any successful pass resets the count.
                        if (++retryCount > RETRY_COUNT) {
                            return TASK_RESULT.TIMEOUT_AND_RECONNECT;
                        }
                    }
                    break;
            }

            // stillReading is only rechecked after this sleep, so stopping can take up to one more
            // interval.
            SystemClock.sleep(800);
        }

        return null;
    }

    /**
     * 讀取 DDC 版本
     */
    private int readDccVersion(Messenger serviceMessenger) {
        final int DDC_ADDRESS = 0x80;
        final int DDC_LENGTH = 4;
        byte[] buff = I2CCmd.readNew(serviceMessenger, DDC_ADDRESS, DDC_LENGTH);

        // A first byte of 0xFF means no valid data. The version is the low nibble of byte 0, e.g.
        // 0x23 gives 3; a byte such as 0x30 also gives 0 and so counts as a failure in run().
        if (buff == null || (buff[0] & 0xff) == 0xff) {
            return 0;
        }

        return ((buff[0] & 0xff) & 0x0f);
    }

    /**
     * 讀取 DDC 序號( 4 byts)
     */
    private String readDccSn(Messenger serviceMessenger) {
        final int DDC_SN_ADDRESS = 0x78;
        final int DDC_SN_LENGTH = 4;

        byte[] buff = I2CCmd.readNew(serviceMessenger, DDC_SN_ADDRESS, DDC_SN_LENGTH);
        if (buff == null) {
            Log.e(TAG, "Hospital 讀取 DCC SN 失敗");
            return null;
        }
        String sn = new OUDigitalList().push(buff).toString();

        // Only exactly eight characters from 0-9 and lowercase a-f pass; anything else, including
        // uppercase hex, makes the method return null.
        if (!sn.matches("^[a-f0-9]{8}$")) {
            Log.e(TAG, "DCC SN 不符合格式 " + sn);
            return null;
        }

        return sn;
    }

    /**
     * Writes the current date with command 0x99, then reads the flags at 0x80 and succeeds once
     * byte 0 is not 0xFF and the bit tested below is set. The time is rewritten on each of up to
     * RETRY_COUNT attempts with RETRY_TIME ms between; a failed write returns false at once
     * without further attempts.
     */
    private boolean initTime(Messenger serviceMessenger) {
        final int FLAG_ADDRESS = 0x80;
        final int FLAG_LENGTH = 4;

        //檢查初始化時間的旗標
        byte[] flag = null;
        for (int i = 0; i < RETRY_COUNT; i++) {
            InitFormat.setDate(new Date());
            InitFormat.setCmd((byte) 0x99);

            if (I2CCmd.writeRetry(serviceMessenger, 84/* 0x54 為時間寫入位置*/, InitFormat.getData())) {
                flag = I2CCmd.readNew(serviceMessenger, FLAG_ADDRESS, FLAG_LENGTH);
                Log.i(TAG, "等待初始化時間 Flag " + Helper.getHexStr(flag));
                //判斷初始化時間是否成功, byte 1, bit 5 為 1 才接續動作
                if (flag != null && (flag[0] & 0xff) != 0xff && (flag[1] & 0x20) != 0x00) {
                    break;
                } else {
                    // Cleared so a rejected read on the last attempt is not taken as success after
                    // the loop.
                    flag = null;
                    SystemClock.sleep(RETRY_TIME);
                }
            } else {
                Log.e(TAG, "寫入時間失敗");
                return false;
            }
        }

        if (flag == null) {
            Log.e(TAG, "初始化時間失敗");
            return false;
        }

        return true;
    }

    /**
     * Returns false when the flag read, pointer parsing or data reading fails; returns true when
     * no card is inserted or the data pass completes.
     */
    private boolean idle(Messenger serviceMessenger) {
        final int FLAG_ADDRESS = 0x80;
        final int FLAG_LENGTH = 4;

        byte[] flag = I2CCmd.readNew(serviceMessenger, FLAG_ADDRESS, FLAG_LENGTH);

        if (flag != null) {
            //bit 7 byte 1 Dcc插入態
            if ((flag[1] & 0x80) != 0x00) {
                // mPreStatus is reset to 0 when the card bit clears, so READ_CARD is published once
                // per inserted card.
                if (mPreStatus == 0) {
                    publishProgress(NFCV.READ_CARD.ordinal());
                }
                mPreStatus = 128;
                {
                    final int POINTER_ADDRESS = 108; // 0x6C
                    final int POINTER_LENGTH = 6;
                    byte[] pointerBuff = I2CCmd.readNew(serviceMessenger, POINTER_ADDRESS, POINTER_LENGTH);

                    //解析指針
                    DccPointer pointer = new DccPointer().format(HospitalRef.getVersion(), pointerBuff);
                    // A null result from DccPointer.format is the only failure signal checked for
                    // the pointer read.
                    if (pointer == null) {
                        Log.e(TAG, "讀取 Pointer 失敗");
                        return false;
                    }

                    // The new pointer picks which record slot to read; getBaseAddress() turns it
                    // into an address.
                    int baseAddress = getBaseAddress(HospitalRef.getVersion(), pointer.getNewPointer());
                    if (!readDccData(serviceMessenger, baseAddress, flag)) {
                        Log.e(TAG, "讀取 DCC Data 失敗");
                        return false;
                    }
                }
            } else {
                mPreStatus = 0;
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Handles five sections in fixed order: profile, blood pressure, temperature, weight, glucose,
     * each gated by one bit of flag byte 1 (0x10, 0x08, 0x04, 0x02, 0x01) and by stillReading.
     * After a section parses, it rereads the flags, clears only its own bit, writes them back, and
     * uses those fresh flags for the later checks. A null data read or parse returns true and
     * leaves the bit set, so a later pass can try again; flag read or write failures return false.
     */
    private boolean readDccData(Messenger serviceMessenger, final int BASE_ADDRESS_READ, byte[] flag) {
        {
            //判斷卡片是哪個系統
            if (HospitalRef.getVersion() == 3) {
                final int DDC_SYSTEM_ADDRESS = BASE_ADDRESS_READ + 0x00;
                final int DDC_SYSTEM_LENGTH = 2;

                byte[] buff = I2CCmd.readNew(serviceMessenger, DDC_SYSTEM_ADDRESS, DDC_SYSTEM_LENGTH);
                if (buff == null) {
                    return false;
                }

                HospitalRef.setCardType((buff[0] & 0x80) == 0x00 ? 2 : 1); //bit7 為 0 健保保卡系統, 為 1 為健保卡系統
            } else {
                // Other versions take the version number itself as the card type, so version 1
                // gives type 1 and version 2 gives type 2; type 1 is parsed as InsuranceCard and
                // any other as HealthCard.
                HospitalRef.setCardType(HospitalRef.getVersion());
            }
        }

        // The profile takes 36 bytes for card type 1 and 64 otherwise, followed by a 4-byte date,
        // with measurement blocks at +4, +8, +12 and +16 past the profile. Example: type 1 at base
        // 0xC0 puts the date at 0xE4 and blood pressure at 0xE8.
        final int CARD_LENGTH = HospitalRef.getCardType() == 1 ? 36 : 64;
        //個人資料從基底位址開始
        final int PROFILE_ADDRESS_READ = BASE_ADDRESS_READ;

        // The cached card is shown again whenever the result screen is up, even when the profile
        // bit is clear.
        if (ProductRef.screen_type == SCREEN_TYPE.RESULT.ordinal() && mCard != null) {
            updateProfileUIi(mCard);
        }

        //1.讀取個人資料
        if ((flag[1] & 0x10) != 0x00 && ProductRef.stillReading) {
            Log.i(TAG, "讀取個人資料");

            Card card;
            {
                byte[] cardBuff = I2CCmd.readLong(serviceMessenger, PROFILE_ADDRESS_READ, CARD_LENGTH);
                if (HospitalRef.getCardType() == 1) {
                    card = InsuranceCard.format(cardBuff);
                } else {
                    card = HealthCard.format(cardBuff);
                }
            }

            // Returning here leaves bit 4 set, so the profile stays pending for the next pass.
            if (card == null) {
                return true;
            }
            mCard = card;

            final int CARD_DATE_ADDRESS = BASE_ADDRESS_READ + CARD_LENGTH;
            final int CARD_DATE_LENGTH = 4;
            DdcRecord record;
            {
                byte[] dateBuff = I2CCmd.readNew(serviceMessenger, CARD_DATE_ADDRESS, CARD_DATE_LENGTH);
                record = DdcRecord.formatMeasuredAt(mRecord, dateBuff);
            }

            if (record == null) {
                return true;
            }
            mRecord = record;
            // The card type is stamped on the record so setResultToDccMeasureCaller can cast the
            // card to the matching class.
            mRecord.setCardType(HospitalRef.getCardType());

            final int FLAG_ADDRESS = 0x80;
            final int FLAG_LENGTH = 4;

            byte[] currFlag = null;
            {
                currFlag = I2CCmd.readNew(serviceMessenger, FLAG_ADDRESS, FLAG_LENGTH);
                if (currFlag == null) {
                    return false;
                } else {
                    currFlag[1] &= ~0x10; //clear bit 4, byte 1

                    // The write uses the field mServiceMessenger while reads use the parameter;
                    // run() passes that same field down, so both reach the same service.
                    if (I2CCmd.writeRetry(mServiceMessenger, FLAG_ADDRESS, currFlag)) {
                        // Later sections test these fresh flags, so a bit the device set after
                        // idle() read the flags is still handled in this pass.
                        flag = currFlag;
                    } else {
                        return false;
                    }
                }
            }

            updateProfileUIi(mCard);

            publishProgress(NFCV.READ_CARD_FINISH.ordinal());
            Log.i(TAG, "讀取個人資料完成 " + card);
        }

        //讀取血壓
        if ((flag[1] & 0x08) != 0x00 && ProductRef.stillReading) {
            Log.i(TAG, "讀取血壓");

            final int BPM_ADDRESS_READ = PROFILE_ADDRESS_READ + 0x4 + CARD_LENGTH;
            final int BPM_LENGTH_READ = 8;
            final int BPM_LENGTH_USEFUL = 5;

            byte[] bpmBuff = I2CCmd.readNew(serviceMessenger, BPM_ADDRESS_READ, BPM_LENGTH_READ);

            if (bpmBuff == null) {
                return true;
            }

            DdcRecord record = null;
            {
                // Each measurement block is read as 8 bytes, but only 5 are kept; the start offset
                // within the block is 0 here, 1 for temperature, 2 for weight and 3 for glucose.
                byte[] buff = Arrays.copyOfRange(bpmBuff, 0, BPM_LENGTH_USEFUL);
                record = DdcRecord.formatBpm(mRecord, buff);
            }

            if (record == null) {
                return true;
            }
            mRecord = record;

            // Results are copied into shared static ProductRef fields as well as kept in mRecord.
            ProductRef.Systolic = record.getSysP();
            ProductRef.Diastolic = record.getDiaP();
            ProductRef.Pulse = record.getPulse();
            ProductRef.IPD = record.getIpd();

            {
                final int FLAG_ADDRESS = 0x80;
                final int FLAG_LENGTH = 4;

                byte[] currFlag = null;

                currFlag = I2CCmd.readNew(serviceMessenger, FLAG_ADDRESS, FLAG_LENGTH);
                if (currFlag == null) {
                    return false;
                } else {
                    currFlag[1] &= ~0x08; //clear bit 3, byte 1

                    if (I2CCmd.writeRetry(mServiceMessenger, FLAG_ADDRESS, currFlag)) {
                        flag = currFlag;
                    } else {
                        return false;
                    }
                }
            }

            try {
                // A RemoteException from the voice prompt is only printed; the flag bit is already
                // cleared, so the section is not repeated.
                new SpeakVoice(mContext).sendWithDDC(serviceMessenger, STATUS.VOICE_RESULT, PID.KP.ordinal());
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            Log.i(TAG, "讀取血壓完成 " + mRecord);
        }

        //讀取體溫
        if ((flag[1] & 0x04) != 0x00 && ProductRef.stillReading) {
            Log.i(TAG, "讀取體溫");

            final int TMM_ADDRESS_READ = PROFILE_ADDRESS_READ + 0x8 + CARD_LENGTH;
            final int TMM_LENGTH_READ = 8;
            final int TMM_LENGTH_USEFUL = 5;

            byte[] tmmBuff = I2CCmd.readNew(serviceMessenger, TMM_ADDRESS_READ, TMM_LENGTH_READ);

            if (tmmBuff == null) {
                return true;
            }

            DdcRecord record = null;
            {
                byte[] buff = Arrays.copyOfRange(tmmBuff, 1, 1 + TMM_LENGTH_USEFUL);
                record = DdcRecord.formatTmm(mRecord, buff);
            }

            if (record == null) {
                return true;
            }
            mRecord = record;

            // Stored in tenths by scaling by 10 and casting to int, which drops any remaining
            // fraction.
            ProductRef.Temperature = (int) (record.getTemp() * 10);

            {
                final int FLAG_ADDRESS = 0x80;
                final int FLAG_LENGTH = 4;

                byte[] currFlag = null;

                currFlag = I2CCmd.readNew(serviceMessenger, FLAG_ADDRESS, FLAG_LENGTH);
                if (currFlag == null) {
                    return false;
                } else {
                    currFlag[1] &= ~0x04; //clear bit 2, byte 1

                    if (I2CCmd.writeRetry(mServiceMessenger, FLAG_ADDRESS, currFlag)) {
                        flag = currFlag;
                    } else {
                        return false;
                    }
                }
            }

            try {
                new SpeakVoice(mContext).sendWithDDC(serviceMessenger, STATUS.VOICE_RESULT, PID.KD.ordinal());
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            Log.i(TAG, "讀取體溫完成 " + mRecord);
        }

        //讀取體重
        if ((flag[1] & 0x02) != 0x00 && ProductRef.stillReading) {
            Log.i(TAG, "讀取體重");

            final int BMI_ADDRESS_READ = PROFILE_ADDRESS_READ + 0xC + CARD_LENGTH;
            final int BMI_LENGTH_READ = 8;
            final int BMI_LENGTH_USEFUL = 5;

            byte[] bmiBuff = I2CCmd.readNew(serviceMessenger, BMI_ADDRESS_READ, BMI_LENGTH_READ);

            if (bmiBuff == null) {
                return true;
            }

            DdcRecord record = null;
            {
                byte[] buff = Arrays.copyOfRange(bmiBuff, 2, 2 + BMI_LENGTH_USEFUL);
                record = DdcRecord.formatBmi(mRecord, buff);
            }

            if (record == null) {
                return true;
            }
            mRecord = record;

            // Scaled by 10 with no cast, unlike temperature.
            ProductRef.Weight = record.getWeight() * 10;

            {
                final int FLAG_ADDRESS = 0x80;
                final int FLAG_LENGTH = 4;

                byte[] currFlag = null;

                currFlag = I2CCmd.readNew(serviceMessenger, FLAG_ADDRESS, FLAG_LENGTH);
                if (currFlag == null) {
                    return false;
                } else {
                    currFlag[1] &= ~0x02; //clear bit 1, byte 1

                    if (I2CCmd.writeRetry(mServiceMessenger, FLAG_ADDRESS, currFlag)) {
                        flag = currFlag;
                    } else {
                        return false;
                    }
                }
            }

            try {
                new SpeakVoice(mContext).sendWithDDC(serviceMessenger, STATUS.VOICE_RESULT, PID.KB.ordinal());
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            Log.i(TAG, "讀取體重完成 " + mRecord);
        }

        //讀取血糖
        if ((flag[1] & 0x01) != 0x00 && ProductRef.stillReading) {
            Log.i(TAG, "讀取血糖");

            final int GLU_ADDRESS_READ = PROFILE_ADDRESS_READ + 0x10 + CARD_LENGTH;
            final int GLU_LENGTH_READ = 8;
            final int GLU_LENGTH_USEFUL = 5;

            byte[] gluBuff = I2CCmd.readNew(serviceMessenger, GLU_ADDRESS_READ, GLU_LENGTH_READ);

            if (gluBuff == null) {
                return true;
            }

            DdcRecord record = null;
            {
                byte[] buff = Arrays.copyOfRange(gluBuff, 3, 3 + GLU_LENGTH_USEFUL);
                record = DdcRecord.formatGlu(mRecord, buff);
            }

            if (record == null) {
                return true;
            }
            mRecord = record;


            ProductRef.Blood_data = record.getGlucose();
            // ProductRef.ACPC holds one less than the record's value.
            ProductRef.ACPC = record.getAcpc() - 1;

            {
                final int FLAG_ADDRESS = 0x80;
                final int FLAG_LENGTH = 4;

                byte[] currFlag = null;

                currFlag = I2CCmd.readNew(serviceMessenger, FLAG_ADDRESS, FLAG_LENGTH);
                if (currFlag == null) {
                    return false;
                } else {
                    currFlag[1] &= ~0x01; //clear bit 0, byte 1

                    if (I2CCmd.writeRetry(mServiceMessenger, FLAG_ADDRESS, currFlag)) {
                        flag = currFlag;
                    } else {
                        return false;
                    }
                }
            }

            try {
                new SpeakVoice(mContext).sendWithDDC(serviceMessenger, STATUS.VOICE_RESULT, PID.KG.ordinal());
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            Log.i(TAG, "讀取血糖完成 " + mRecord);
        }

        return true;
    }

    /**
     * For a HealthCard the shown ID is the card ID from index 7 on, and its first three characters
     * go to FullName with the names; a card ID shorter than 7 characters makes substring throw
     * StringIndexOutOfBoundsException.
     */
    private void updateProfileUIi(Card card) {
        if (card == null) {
            return;
        }

        if (card instanceof InsuranceCard) {
            InsuranceCard insuranceCard = (InsuranceCard) card;
            ProductRef.userIdstr = insuranceCard.getRocId();
            ProductRef.userName = insuranceCard.getName();
        } else if (card instanceof HealthCard) {
            HealthCard healthCard = (HealthCard) card;
            ProductRef.userIdstr = healthCard.getCardId().substring(7);
            ProductRef.userName = new FullName(healthCard.getFirstName(), healthCard.getLastName(), healthCard.getCardId().substring(0, 3)).getmFullName();
        }
    }

    /**
     * The status is narrowed to a byte, so an ordinal above 127 wraps to a negative value.
     */
    private void publishProgress(int status) {
        mTask.publishMassage((byte) status);
    }

    /**
     * Records start at 0xC0 and are 60 bytes each for version 1 and 88 for any other version.
     * Example: version 2 with pointer 3 gives 192 + 3 * 88 = 456 (0x1C8).
     */
    private int getBaseAddress(int ddcVersion, int pointer) {
        final int BASE_ADDRESS = 0xC0;
        int recordLength = 0;

        {//取得每筆資料的長度
            switch (ddcVersion) {
                case 1:
                    recordLength = 60;
                    break;
                default:
                    recordLength = 88;
                    break;
            }
        }

        return BASE_ADDRESS + pointer * (recordLength); //取得要讀去資料的 I2C Address
    }
}
