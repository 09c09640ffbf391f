package evvavik.misc;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import com.evvavik.dev.R;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UartCommandTemplatesTest {
    /**
     * BLE4UartTask's gen2 path copies bytes 4 to 16 of the RayCRC frame, so each UART template
     * must frame to 17 bytes; the command byte (frame byte 4) must tell the commands apart.
     */
    @Test
    public void uartTemplatesFrameToSeventeenBytesWithDistinctCommands() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int[] ids = {R.array.UartStartCmd, R.array.UartStopCmd, R.array.UartSetTimeCmd,
                R.array.UartUserNumberCmd, R.array.UartReadMemCmd, R.array.UartDeleteCmd};
        Set<Byte> commands = new HashSet<>();
        for (int id : ids) {
            byte[] frame = new RayCRC((byte) 0x03, res.getIntArray(id)).getCmd();
            assertEquals(17, frame.length);
            assertEquals(0x0A, frame[16]);
            commands.add(frame[4]);
        }
        assertEquals(ids.length, commands.size());
    }
}
