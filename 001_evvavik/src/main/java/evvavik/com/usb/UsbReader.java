package evvavik.com.usb;

import android.hardware.usb.UsbDevice;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.Log;

import com.felhr.usbserial.UsbSerialInterface;

import java.util.ArrayList;
import java.util.Collections;

import evvavik.com.mainpage.BasicAPP;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.nfc.NFCAReadTask;

public class UsbReader extends UsbRef.UsbBasic {
    private static final String TAG = UsbReader.class.getSimpleName();
    private static final int VENDOR_ID_SILICON_LABS = 4292;
    private static final int PRODUCT_ID_CP210x = 60000;

    private static OUReaderConnection connection = null;

    private static void setSerial(UsbDevice pDevice) {
        if (pDevice.getProductId() == PRODUCT_ID_CP210x) {
            mUsbSerial.setBaudRate(57600);
            mUsbSerial.setDataBits(UsbSerialInterface.DATA_BITS_8);
            mUsbSerial.setStopBits(UsbSerialInterface.STOP_BITS_1);
            mUsbSerial.setParity(UsbSerialInterface.PARITY_NONE);
            mUsbSerial.setFlowControl(UsbSerialInterface.FLOW_CONTROL_OFF);
            mUsbSerial.read(getInstance().getReadCallback());
        }
    }

    public static OUReaderConnection getInstance() {
        return connection;
    }

    public static boolean isOUReader(UsbDevice pDevice) {
        try {
            return (pDevice.getVendorId() == VENDOR_ID_SILICON_LABS && pDevice.getProductId() == PRODUCT_ID_CP210x);
        } catch (Exception pE) {
            return false;
        }
    }

    public static boolean activateOUReader(UsbDevice pDevice) {
        if (connection != null) {
            Log.e(TAG, "An OUReader task has already existed!");
            return true;
        } else if (pDevice.getVendorId() != VENDOR_ID_SILICON_LABS) {
            return false;
        } else {
            connection = new CR95Connection();
            setSerial(pDevice);
            getInstance().task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        }
    }

    /***************************
     * NFCV API
     ***************************/
    public static byte[] readBlock(int pStartBlock, int pLength) {
        return getInstance().nfcv == null ? null : getInstance().nfcv.readBlock(pStartBlock, pLength);
    }

    public static boolean writeBlock(int pStartBlock, byte[] pData) {
        return getInstance().nfcv == null ? false : getInstance().nfcv.writeBlock(pStartBlock, pData);
    }

    public static byte[] writeUndefinedData(byte[] pData) {
        return getInstance().writeUndefinedData(pData, null);
    }

    public enum USB_STATUS {
        IDLE, RESET, INITIAL, PROTOCOL_SELECT_15693, GET_TAG_INFORMATION, PRESENT_PASSWORD_4_BYTES, PRESENT_PASSWORD_8_BYTES,
        READ_BLOCK, WRITE_BLOCK,
        PROTOCOL_SELECT_14443A, CHECK_CHIP_ID, RPI, READT, RIDT,
        WRITE_UNDEFINED_DATA,
        TASK_FINISHED_15693, TASK_FINISHED_14443A
    }

    private static class CR95Connection extends OUReaderConnection {

        CR95Connection() {
            super();
        }

        /*
         * Override methods
         */

        @Override
        ArrayList<byte[]> getCommands(USB_STATUS pStatus) {
            ArrayList<byte[]> tmpList = new ArrayList<>();
            byte[][] tmpCommands;
            int i;
            switch (pStatus) {
                case IDLE:
                    return commands;
                case RESET:
                    tmpList.add(new byte[]{});
                    break;
                case INITIAL:
                    tmpList.add(new byte[]{});
                    break;
                case PROTOCOL_SELECT_15693:
                    tmpList.add(new byte[]{});
                    break;
                case GET_TAG_INFORMATION:
                case TASK_FINISHED_15693:
                    tmpList.add(new byte[]{});
                    break;
                case TASK_FINISHED_14443A:
                    tmpList.add(new byte[]{});
                    break;
                case PRESENT_PASSWORD_4_BYTES:
                    tmpList.add(new byte[]{0x00, 0x04, 0x08, 0x02, (byte) 0xB3, 0x02, 0x01,
                            BasicAPP.code[1][0], BasicAPP.code[1][1], BasicAPP.code[1][2], BasicAPP.code[1][3]});
                    break;
                case PRESENT_PASSWORD_8_BYTES:
                    tmpList.add(new byte[]{0x00, 0x04, 0x0C, 0x02, (byte) 0xB3, 0x02, 0x01,
                            BasicAPP.codeIC16[1][0], BasicAPP.codeIC16[1][1], BasicAPP.codeIC16[1][2], BasicAPP.codeIC16[1][3],
                            BasicAPP.codeIC16[1][4], BasicAPP.codeIC16[1][5], BasicAPP.codeIC16[1][6], BasicAPP.codeIC16[1][7]});
                    break;
                case READ_BLOCK:
                    if (nfcv.targetBlock == -1) {
                        nfcv.targetBlock = 0x40; // default start block
                    }
                    for (i = nfcv.targetBlock; i < nfcv.targetBlock + nfcv.dataLength; i++) {
                        tmpList.add(new byte[]{});
                    }
                    break;
                case WRITE_BLOCK:
                    i = 0;
                    for (int block = nfcv.targetBlock; block < nfcv.targetBlock + nfcv.dataLength; block++) {
                        byte[] tmpByte = nfcv.writeData.get(i++);
                        tmpList.add(new byte[]{0x00, 0x04, 0x07, 0x02, 0x21, (byte) block, tmpByte[0], tmpByte[1], tmpByte[2], tmpByte[3]});
                    }
                    break;
                case CHECK_CHIP_ID:
                    tmpList.add(new byte[]{});
                    break;
                case PROTOCOL_SELECT_14443A:
                    tmpCommands = new byte[][]{
                            {}, {}, {}, {}, {}, {},
                            {},
                            {},
                            {}
                    };
                    Collections.addAll(tmpList, tmpCommands);
                    break;
                case RPI:
                    tmpList.add(new byte[]{});
                    break;
                case READT:
                    tmpCommands = new byte[][]{
                            {}, {}, {}, {}, {},
                            {}, {}, {}, {}, {}
                    };
                    Collections.addAll(tmpList, tmpCommands);
                    break;
                case RIDT:
                    tmpList.add(new byte[]{});
                    break;
                case WRITE_UNDEFINED_DATA:
                    return null;
            }
            return tmpList;
        }

        /**
         * USB master <--> Reader
         * 1. write command <br>
         * 2. wait callback <br>
         * 3. isSuccess ? <br>
         */
        @Override
        boolean loopingTask(boolean pIsSuccess) {
            switch (status) {
                case RESET:
                    if (pIsSuccess) {
                        setStatus(USB_STATUS.INITIAL);
                    }
                    return true;
                case INITIAL:
                    if (pIsSuccess) {
                        setStatus(USB_STATUS.PROTOCOL_SELECT_15693);
                    }
                    return true;
                case PROTOCOL_SELECT_15693:
                    if (pIsSuccess) {
                        setStatus(USB_STATUS.GET_TAG_INFORMATION);
                    }
                    return true;
                case GET_TAG_INFORMATION:
                    if (pIsSuccess) {
                        setStatus(nfcv.is8BytesPassword ? USB_STATUS.PRESENT_PASSWORD_8_BYTES : USB_STATUS.PRESENT_PASSWORD_4_BYTES);
                    } else {
                        if (++taskRetry > TASK_RETRY_TIMES) {
                            setStatus(USB_STATUS.PROTOCOL_SELECT_14443A);
                        }
                    }
                    return true;
                case PRESENT_PASSWORD_4_BYTES:
                case PRESENT_PASSWORD_8_BYTES:
                    if (pIsSuccess) {
                        setStatus(USB_STATUS.IDLE);
                        nfcv.executeNFCVReadTask();
                    }
                    return true;
                case PROTOCOL_SELECT_14443A:
                    if (pIsSuccess) {
                        setStatus(USB_STATUS.CHECK_CHIP_ID);
                    } else {
                        if (++taskRetry > TASK_RETRY_TIMES && !pIsSuccess) {
                            setStatus(USB_STATUS.PROTOCOL_SELECT_15693);
                        }
                    }
                    return true;
                case CHECK_CHIP_ID:
                    if (pIsSuccess) {
                        switch (nfca.chipId) {
                            case (byte) 0x83:
                                setStatus(USB_STATUS.RPI);
                                break;
                            case (byte) 0x62:
                                setStatus(USB_STATUS.RIDT);
                                break;
                        }
                    }
                    return true;
                case RPI:
                    if (pIsSuccess) {
                        setStatus(USB_STATUS.READT);
                    }
                    return true;
                case RIDT:
                    if (pIsSuccess) {
                        setStatus(USB_STATUS.IDLE);
                        EvvaVikActivity.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new NFCAReadTask(getInstance()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        });
                    }
                    return true;
                case READT:
                    if (pIsSuccess) {
                        setStatus(USB_STATUS.IDLE);
                        EvvaVikActivity.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new NFCAReadTask(getInstance()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        });
                    }
                    return true;
                case READ_BLOCK:
                    if (pIsSuccess) {
                        setStatus(USB_STATUS.IDLE);
                    }
                    return true;
                case WRITE_BLOCK:
                    if (pIsSuccess) {
                        setStatus(USB_STATUS.IDLE);
                    }
                    return true;
                case WRITE_UNDEFINED_DATA:
                    if (pIsSuccess) {
                        undefinedDataRes = response;
                        setStatus(USB_STATUS.IDLE);
                    }
                    return true;
                case TASK_FINISHED_15693:
                    if (pIsSuccess) {
                        // delay for next task as 100ms
                        SystemClock.sleep(100);
                        taskRetry = 0;
                    } else {
                        if (++taskRetry > FINISHED_TASK_RETRY_TIMES) {
                            setStatus(USB_STATUS.GET_TAG_INFORMATION);
                        }
                    }
                    return true;
                case TASK_FINISHED_14443A:
                    if (pIsSuccess) {
                        // delay for next task as 100ms
                        SystemClock.sleep(100);
                        taskRetry = 0;
                    } else {
                        if (++taskRetry > FINISHED_TASK_RETRY_TIMES) {
                            setStatus(USB_STATUS.PROTOCOL_SELECT_14443A);
                        }
                    }
                    return true;
            }
            return false;
        }

        @Override
        UsbSerialInterface.UsbReadCallback getReadCallback() {
            return new UsbSerialInterface.UsbReadCallback() { //Defining a Callback which triggers whenever data is read.
                @Override
                public void onReceivedData(byte[] response) {
                    isReadyToWrite = true;
                    if (response == null || response.length == 0) {
                        setStatusResult(status, false);
                        return;
                    }
                    boolean isSuccess = true;
                    switch (status) {
                        case PROTOCOL_SELECT_14443A:
                            switch (step) {
                                case 8:
                                    isSuccess = isBufferEqual(new byte[]{}, response, 1, 4);
                                    break;
                                case 0:
                                case 1:
                                case 2:
                                    isSuccess = isBufferEqual(new byte[]{}, response);
                                    break;
                                case 3:
                                    isSuccess = isBufferEqual(new byte[]{}, response, 2, 6);
                                    break;
                                case 4:
                                    isSuccess = isBufferEqual(new byte[]{}, response, 2, 5);
                                    break;
                                case 5:
                                    isSuccess = isBufferEqual(new byte[]{}, response, 2, 7);
                                    break;
                                case 6:
                                    isSuccess = isBufferEqual(new byte[]{}, response, 2, 5);
                                    break;
                                case 7:
                                    if (response.length < 5 || (response[2] != 0x06 || response[4] != (byte) 0x80)) {
                                        isSuccess = false;
                                    }
                                    break;
                                default:
                                    return;
                            }
                            break;
                        case TASK_FINISHED_15693:
                            isSuccess = isBufferEqual(new byte[]{}, response, 0, 2);
                            if (isSuccess) {
                                // the tag must still be the one read before
                                isSuccess = isBufferEqual(nfcv.tagInfo, response, 2, 17);
                            }
                            break;
                        case TASK_FINISHED_14443A:
                            isSuccess = isBufferEqual(new byte[]{}, response, 2, 6);
                            break;
                        case GET_TAG_INFORMATION:
                            isSuccess = isBufferEqual(new byte[]{}, response, 0, 2);
                            if (isSuccess) {
                                nfcv = new NfcVTag(subBytes(response, 2, 17));
                            }
                            break;
                        case PRESENT_PASSWORD_4_BYTES:
                        case PRESENT_PASSWORD_8_BYTES:
                            isSuccess = isBufferEqual(new byte[]{}, response);
                            break;
                        case CHECK_CHIP_ID:
                            if (response.length < 5 || (response[4] != 0x00)) {
                                isSuccess = false;
                            }
                            if (isSuccess) {
                                nfca = new NfcATag(response[3]);
                            }
                            break;
                        case RPI:
                            byte[] tag = new byte[]{(byte) 0x90, 0x00};
                            if (response.length < 6 || !isBufferEqual(tag, response, 4, 6)) {
                                isSuccess = false;
                            }
                            if (isSuccess) {
                                nfca.d83.PI = response[3];
                            }
                            break;
                        case RIDT:
                            tag = new byte[]{(byte) 0x90, 0x00};
                            if (response.length < 26 || !isBufferEqual(tag, response, 19, 21) || response[3] != 0x00 ||
                                    ((response[16] & 0x04) >> 2 != 0x01)) {
                                isSuccess = false;
                            }
                            if (isSuccess) {
                                nfca.d62.IDT = subBytes(response, 3, 21);
                            }
                            break;
                        case READT:
                            isSuccess = response[0] == (byte) 0x80;
                            if (isSuccess) {
                                nfca.d83.READT[step] = subBytes(response, 3, 9);
                            }
                            break;
                        case READ_BLOCK:
                            isSuccess = isBufferEqual(new byte[]{}, response, 0, 3);
                            if (isSuccess) {
                                nfcv.readData = subBytes(response, 3, 7);
                            }
                            break;
                        case WRITE_BLOCK:
                            isSuccess = isBufferEqual(new byte[]{}, response, 0, 4);
                            nfcv.writeResult = isSuccess;
                            break;
                        case WRITE_UNDEFINED_DATA:
                            break;
                        case IDLE:
                            return;
                        default:
                            return;
                    }
                    if (isSuccess) {
                        CR95Connection.this.response = response;
                    } else {
                        CR95Connection.this.response = null;
                    }
                    setStatusResult(status, isSuccess);
                }
            };
        }

        /*
         * Specific function
         */

        @Override
        boolean hasNextStep(USB_STATUS pStatus) {
            switch (pStatus) {
                case PROTOCOL_SELECT_14443A:
                    return step < commands.size();
                case READT:
                    return step < 10;
                case READ_BLOCK:
                case WRITE_BLOCK:
                    if (step < nfcv.dataLength) {
                        return true;
                    } else {
                        nfcv.targetBlock = -1;
                        nfcv.dataLength = -1;
                        return false;
                    }
            }
            return false;
        }

        @Override
        void writeUndefinedData(byte[] pData) {
            byte[] command = new byte[3 + pData.length];
            command[0] = (byte) 0x00;
            command[1] = (byte) 0x04;
            command[2] = (byte) pData.length;
            for (int i = 3; i < pData.length + 3; i++) {
                command[i] = pData[i - 3];
            }
            commands = new ArrayList<>();
            commands.add(command);
            setStatus(USB_STATUS.WRITE_UNDEFINED_DATA, false);
        }
    }

    public abstract static class OUReaderConnection {

        protected static final int FUNCTION_RETRY_TIMES = 10;
        protected static final long EXPECTED_RESPONSE_AWAIT_TIME = 20;
        protected static final long TASK_AWAIT_TIME = 20;
        protected static final int TASK_RETRY_TIMES = 5;
        protected static final int FINISHED_TASK_RETRY_TIMES = 3;
        protected static final long FINISHED_TASK_AWAIT_TIME = 100;

        USB_STATUS status;
        int step = 0, taskRetry = 0, preTaskRetry = 0;
        USB_STATUS defaultStatus = USB_STATUS.RESET;
        ArrayList<Boolean> results = new ArrayList<>();

        byte[] response;

        NfcVTag nfcv;
        ArrayList<byte[]> commands;
        NfcATag nfca;

        OUReaderTask task;

        /*
         * Override methods
         */

        abstract ArrayList<byte[]> getCommands(USB_STATUS pStatus);

        /**
         * USB master <--> Reader
         * 1. write command <br>
         * 2. wait callback <br>
         * 3. isSuccess ? <br>
         */
        abstract boolean loopingTask(boolean pIsSuccess);

        abstract UsbSerialInterface.UsbReadCallback getReadCallback();

        /*
         * Specific function
         */

        OUReaderConnection() {
            for (USB_STATUS tmpStatus : USB_STATUS.values()) {
                results.add(false);
            }
            task = new OUReaderTask(this);
            setStatus(USB_STATUS.IDLE);
        }

        public USB_STATUS getStatus() {
            return status;
        }

        public void setStatus(USB_STATUS pStatus) {
            setStatus(pStatus, true);
        }

        public void setStatus(USB_STATUS pStatus, boolean pSync) {
            if (pSync || commands == null) {
                step = 0;
                commands = getCommands(pStatus);
            }
            status = pStatus;
            taskRetry = 0;
        }

        protected boolean getStatusResult(USB_STATUS pStatus) {
            return results.get(pStatus.ordinal());
        }

        protected void setStatusResult(USB_STATUS pStatus, boolean pResult) {
            results.set(pStatus.ordinal(), pResult);
        }

        protected void resetStatus() {
            switch (status) {
                case TASK_FINISHED_15693:
                case TASK_FINISHED_14443A:
                case WRITE_UNDEFINED_DATA:
                case READ_BLOCK:
                case WRITE_BLOCK:
                    setStatusResult(status, false);
                    break;
            }
        }

        protected boolean isExpectedResponse() {
            int count = 0;
            while (true) {
                SystemClock.sleep(EXPECTED_RESPONSE_AWAIT_TIME);
                if (isReadyToWrite && getStatusResult(status)) {
                    if (hasNextStep()) {
                        step++;
                    }
                    resetStatus();
                    return true;
                } else if (count++ < FUNCTION_RETRY_TIMES && UsbRef.isConnecting) {
                    continue;
                }
                break;
            }
            return false;
        }

        protected boolean isReady(USB_STATUS pStatus) {
            boolean isReady;
            int count = 0;
            while (true) {
                SystemClock.sleep(EXPECTED_RESPONSE_AWAIT_TIME);
                isReady = true;
                switch (pStatus) {
                    case READ_BLOCK:
                    case WRITE_BLOCK:
                        if (!(nfcv.dataLength == -1 && nfcv.targetBlock == -1)) {
                            isReady = false;
                        }
                        break;
                    case WRITE_UNDEFINED_DATA:
                        if (!(status == USB_STATUS.IDLE && step == 0)) {
                            isReady = false;
                        }
                        break;
                }
                if (isReady) {
                    break;
                } else if (count < FUNCTION_RETRY_TIMES) {
                    count++;
                } else {
                    break;
                }
            }
            return isReady;
        }

        abstract boolean hasNextStep(USB_STATUS pStatus);

        protected boolean hasNextStep() {
            boolean result;
            if ((result = hasNextStep(status))) {
                taskRetry = 0;
            } else {
                step = 0;
            }
            return result;
        }

        protected byte[] getUndefinedDataRes(@Nullable byte[] pData) {
            int count = 0;
            while (true) {
                SystemClock.sleep(EXPECTED_RESPONSE_AWAIT_TIME);
                if (undefinedDataRes != null) {
                    break;
                } else if (count++ < FUNCTION_RETRY_TIMES && undefinedDataRes == null) {
                    continue;
                } else {
                    return null;
                }
            }
            int preLength = pData == null ? 0 : pData.length;
            byte[] result = new byte[preLength + undefinedDataRes.length - 2];
            for (int i = 0; i < preLength; i++) {
                result[i] = pData[i];
            }
            int i = preLength;
            for (int j = 2; j < undefinedDataRes.length; j++) {
                result[i++] = undefinedDataRes[j];
            }
            undefinedDataRes = null;
            return result;
        }

        byte[] undefinedDataRes;

        abstract void writeUndefinedData(byte[] pData);

        protected byte[] writeUndefinedData(byte[] pData, @Nullable byte[] pTag) {
            USB_STATUS tmpStatus = USB_STATUS.WRITE_UNDEFINED_DATA;
            if (!isReady(tmpStatus)) {
                return null;
            }
            writeUndefinedData(pData);
            return getUndefinedDataRes(pTag);
        }

        public NfcVTag getNfcVTag() {
            return nfcv;
        }

        public NfcATag getNfcATag() {
            return nfca;
        }

        /*
         * Inner class
         */

        private static class OUReaderTask extends AsyncTask<Void, Void, Void> {

            private OUReaderConnection ouReader;

            OUReaderTask(OUReaderConnection pOUReader) {
                ouReader = pOUReader;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ouReader.setStatus(ouReader.defaultStatus);
                toast("USB reader is connected.");
            }

            @Override
            protected Void doInBackground(Void... pVoid) {
                do {
                    SystemClock.sleep(TASK_AWAIT_TIME);
                    boolean tmpIsSuccess;
                    ouReader.preTaskRetry = ouReader.taskRetry;
                    try {
                        if (ouReader.status == USB_STATUS.IDLE) {
                            continue;
                        }
                        write(ouReader.step >= ouReader.commands.size() ? ouReader.commands.get(ouReader.commands.size() - 1) : ouReader.commands.get(ouReader.step));
                    } catch (IndexOutOfBoundsException pE) {
                        continue;
                    }
                    tmpIsSuccess = ouReader.isExpectedResponse() && !ouReader.hasNextStep();
                    if (ouReader.loopingTask(tmpIsSuccess)) {
                        ouReader.response = null;
                        if (ouReader.preTaskRetry == ouReader.taskRetry) {
                            ouReader.taskRetry++;
                        }
                        if (ouReader.status != USB_STATUS.TASK_FINISHED_15693 &&
                                ouReader.status != USB_STATUS.TASK_FINISHED_14443A &&
                                ouReader.taskRetry > TASK_RETRY_TIMES) {
                            ouReader.setStatus(ouReader.defaultStatus);
                        }
                    }
                } while (UsbRef.isConnecting);
                return null;
            }

            @Override
            protected void onPostExecute(Void pVoid) {
                super.onPostExecute(pVoid);
                connection = null;
                toast("USB reader is detached.");
            }
        }

        public class NfcVTag {

            private byte[] tagInfo;
            private boolean is8BytesPassword;

            private int targetBlock = -1, dataLength = -1;
            private byte[] readData = null;
            private boolean writeResult = false;
            private ArrayList<byte[]> writeData = null;

            NfcVTag(byte[] pTagInfo) {
                tagInfo = pTagInfo;
                // product codes 0x24 and 0x44 use an 8-byte password
                is8BytesPassword = (pTagInfo[14] & 0xFF) == 0x24 || (pTagInfo[14] & 0xFF) == 0x44;
            }

            void executeNFCVReadTask() {
                EvvaVikActivity.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EvvaVikActivity.activity.nfcvIntent(tagInfo);
                    }
                });
            }

            byte[] readBlock(boolean pInitial) {
                setStatus(USB_STATUS.READ_BLOCK, pInitial);
                int count = 0;
                byte[] result;
                while (true) {
                    SystemClock.sleep(EXPECTED_RESPONSE_AWAIT_TIME);
                    if (readData != null) {
                        break;
                    } else if (count++ < FUNCTION_RETRY_TIMES) {
                        continue;
                    } else {
                        break;
                    }
                }
                result = readData;
                readData = null;
                return result;
            }

            byte[] readBlock(int pStartBlock, int pLength) {
                USB_STATUS tmpStatus = USB_STATUS.READ_BLOCK;
                if (!isReady(tmpStatus)) {
                    return null;
                }
                dataLength = pLength;
                targetBlock = pStartBlock;
                boolean tmpInitial = true;
                byte[] tmpResult = new byte[pLength * 4 + 1], tmpData;
                tmpResult[0] = 0x00;
                int j = 1;
                for (int i = pStartBlock; i < pStartBlock + pLength; i++) {
                    if ((tmpData = readBlock(tmpInitial)) != null) {
                        for (byte b : tmpData) {
                            tmpResult[j++] = b;
                        }
                    } else {
                        return null;
                    }
                    tmpInitial = false;
                }
                return tmpResult;
            }

            boolean writeBlock(boolean pInitial) {
                setStatus(USB_STATUS.WRITE_BLOCK, pInitial);
                int count = 0;
                boolean result;
                while (true) {
                    SystemClock.sleep(EXPECTED_RESPONSE_AWAIT_TIME);
                    if (writeResult) {
                        break;
                    } else if (count++ < FUNCTION_RETRY_TIMES) {
                        continue;
                    } else {
                        break;
                    }
                }
                result = writeResult;
                writeResult = false;
                return result;
            }

            boolean writeBlock(int pStartBlock, byte[] pData) {
                USB_STATUS tmpStatus = USB_STATUS.WRITE_BLOCK;
                if (!isReady(tmpStatus)) {
                    return false;
                }
                dataLength = pData.length / 4;
                targetBlock = pStartBlock;
                boolean tmpInitial = true;
                writeData = new ArrayList<>();
                for (int i = 0; i < dataLength; i++) {
                    writeData.add(new byte[]{pData[i * 4], pData[i * 4 + 1], pData[i * 4 + 2], pData[i * 4 + 3]});
                }
                for (int i = 0; i < dataLength; i++) {
                    if (writeBlock(tmpInitial)) {
                        tmpInitial = false;
                    } else {
                        return false;
                    }
                }
                return true;
            }

            public byte[] getTagInfo() {
                return tagInfo;
            }

            public boolean is8BytesPassword() {
                return is8BytesPassword;
            }
        }

        public class NfcATag {

            private byte chipId;

            private D83 d83;
            private D62 d62;

            NfcATag(byte pChipId) {
                chipId = pChipId;
                switch (pChipId) {
                    case (byte) 0x83:
                        d83 = new D83();
                        break;
                    case (byte) 0x62:
                        d62 = new D62();
                        break;
                    default:
                }
            }

            public byte getChipId() {
                return chipId;
            }

            public D83 getD83() {
                return d83;
            }

            public D62 getD62() {
                return d62;
            }

            public class D83 {
                byte PI;
                byte[][] READT = new byte[10][];

                D83() {
                }

                public byte getPI() {
                    return PI;
                }

                public byte[][] getREADT() {
                    return READT;
                }
            }

            public class D62 {
                byte[] IDT;

                public byte[] getIDT() {
                    return IDT;
                }
            }
        }
    }
}
