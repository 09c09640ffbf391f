/*
 * Builds commands with Command.decode into the shared buffer Command.m_out_bytes and reads them
 * back with the AudioJackDevice decoders. Each case sets the product through
 * ProductRef.select_type, resets the buffer with setOutBuf(0), then decodes one COMMAND. The KD
 * case also needs KdRef initialised with the CBT product first.
 */
package evvavik.ou21010518;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import evvavik.COMMAND;
import evvavik.PID;
import evvavik.com.mainpage.ProductRef;
import evvavik.devices.AudioJackDevice;
import evvavik.kd.KdRef;

@RunWith(RobolectricTestRunner.class)
public class CommandTest {
    /** The KD (non-DTT) thermometer's commands go out as AJT characters: START is 0xA0, STOP 0xA1. */
    @Test
    public void kdThermometerCommandsAreAjtCharacters() {
        Context context = RuntimeEnvironment.getApplication();
        ProductRef.select_type = PID.KD.ordinal();
        KdRef.init(context);
        KdRef.setProduct(KdRef.PRODUCT.CBT);
        Command.setOutBuf(0);
        Command.decode(context.getResources(), COMMAND.START, 0);
        // decodeAjtCommand reads the single command character back out of the written buffer.
        assertEquals(0xA0, AudioJackDevice.decodeAjtCommand(Command.m_out_bytes));
        Command.setOutBuf(0);
        Command.decode(context.getResources(), COMMAND.STOP, 0);
        assertEquals(0xA1, AudioJackDevice.decodeAjtCommand(Command.m_out_bytes));
    }

    /** The alarm command carries each alarm as its hour, then its minute: alarm 1 at 07:30 gives 7, 30 at [7], [8]. */
    @Test
    public void alarmCommandSendsHourThenMinute() {
        Context context = RuntimeEnvironment.getApplication();
        ProductRef.select_type = PID.KP.ordinal();
        // Static alarm fields are read by decode, so they are set before it runs.
        ProductRef.ALARM1_HR = 7;
        ProductRef.ALARM1_MIN = 30;
        Command.setOutBuf(0);
        Command.decode(context.getResources(), COMMAND.ALARM, 0);
        int[] values = AudioJackDevice.decodePulseCommand(Command.m_out_bytes);
        // Decoded values 7 and 8 hold alarm 1's hour and minute.
        assertEquals(7, values[7]);
        assertEquals(30, values[8]);
    }
}
