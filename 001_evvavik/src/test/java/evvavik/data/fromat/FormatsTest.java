/*
 * Feeds hand-built byte arrays to the record and card format classes and checks which ones they
 * accept and what fields they decode. Each format is built from raw bytes and reports whether it
 * is valid through isValided or isVailed. The card maker's output is read back through
 * Kp7800FormatV2, using I2C answers shaped by the i2c helper.
 */
package evvavik.data.fromat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormatsTest {

    /** A UART record frame is taken only with its header, mark and checksum. */
    @Test
    public void uartRecordNeedsItsChecksum() {
        // The last byte is set so that all eleven bytes sum to a multiple of 256. Here the other
        // bytes add up to 477, and 477 & 0xFF is 221, so frame[10] becomes 35 and the total is
        // 512.
        byte[] frame = {45, 24, 3, 15, 8, 30, 65, (byte) 130, 85, 72, 0};
        int sum = 0;
        for (byte b : frame)
            sum += b & 0xFF;
        frame[10] = (byte) (256 - (sum & 0xFF));
        // The second argument becomes the date's seconds, as the assertion on 7 shows.
        KpFormat_uart kp = new KpFormat_uart(frame, 7);
        assertTrue(kp.isValided());
        assertEquals(130, kp.getSystolic());
        assertEquals(7, kp.getDate().getSeconds());
        // Raising one byte breaks the sum, and both KpFormat_uart and KpUartInfoFormat then refuse
        // the frame.
        frame[8]++;
        assertFalse(new KpFormat_uart(frame, 7).isValided());
        assertFalse(new KpUartInfoFormat(frame).isVailed());
    }

    /** Card bytes made for a card maker read back through Kp7800FormatV2, field by field. */
    @Test
    public void madeCardReadsBackAsV2() {
        MakeCardFormat info = new MakeCardFormat();
        info.setFirstName("Ann");
        info.setLastName("Lee");
        info.setSex(2);
        info.setYaer("1985");
        info.setMonth("7");
        info.setDay("16");
        info.setHeight("170");
        info.setGroup("0012");
        info.setSn("3456789012");
        info.setCountry("");
        Kp7800MakerFormat maker = new Kp7800MakerFormat();
        // setCardBytes builds the card image from the info and reports whether the info was
        // accepted.
        assertTrue(maker.setCardBytes(info));
        byte[] card = maker.getCardBytes();

        Kp7800FormatV2 v2 = new Kp7800FormatV2();
        // Each field is read from its own offset in the card image: the member id from 0 (8
        // bytes), the card id from 8 (12), the name from 20 (40) and the birthday from 60 (4).
        v2.setMemberId(i2c(card, 0, 8), 8);
        v2.setCardId(i2c(card, 8, 12), 12);
        v2.setName(i2c(card, 20, 40));
        v2.setBirthday(i2c(card, 60, 4));
        assertEquals("3456789012", v2.getMemberId());
        // The empty country reads back as three dashes, followed by group 0012 and then the
        // serial.
        assertEquals("---00123456789012", v2.getCardId());
        assertEquals("Ann", v2.getFirstName());
        assertEquals("Lee", v2.getLastName());
        // The month and day, given without padding, come back as two digits each.
        assertEquals("1985-07-16", v2.getBirthdayStr());

        // A nine-digit serial is refused, and the maker then holds no card bytes.
        info.setSn("345678901");
        assertFalse(maker.setCardBytes(info));
        assertNull(maker.getCardBytes());
    }

    /** An I2C read answer: the opcode 2, then the bytes. */
    private static byte[] i2c(byte[] card, int from, int length) {
        byte[] answer = new byte[length + 1];
        answer[0] = 2;
        System.arraycopy(card, from, answer, 1, length);
        return answer;
    }

    /** Health card fields: packed digits split into group and serial; gender 3 is refused. */
    @Test
    public void healthCardFields() {
        HealthCardFormat card = new HealthCardFormat();
        // Seven packed bytes from offset 4 carry fourteen digits. The first four digits become the
        // group and the other ten become the serial.
        assertTrue(card.setCardId(new byte[]{0, 'T', 'W', 'N', 0x00, 0x12, 0x34, 0x56, 0x78, (byte) 0x90, 0x12, 0, 0}));
        assertEquals("0012", card.getGroup());
        assertEquals("3456789012", card.getSn());
        // A nibble of 0x0A is not a decimal digit, so the id is refused.
        assertFalse(card.setCardId(new byte[]{0, 'T', 'W', 'N', 0x0A, 0x12, 0x34, 0x56, 0x78, (byte) 0x90, 0x12, 0, 0}));
        // 0xAA is 170, the height, and 0xB2 gives gender 2.
        assertTrue(card.setGenderAndHeight(new byte[]{0, (byte) 0xB2, 0x00, (byte) 0xAA, 0}));
        assertEquals(2, card.getGender());
        assertEquals("170", card.getHeight());
        assertFalse(card.setGenderAndHeight(new byte[]{0, '3', 0x00, (byte) 0xAA, 0}));
        assertFalse(card.setBirthday(new byte[]{(byte) 0xAE, 0x19, (byte) 0x85, 0x07, 0x16}));
    }

    /** An erased KD slot is not a reading. */
    @Test
    public void emptySlotsAreNotReadings() {
        // 0xFF 0xFF marks an erased slot.
        assertFalse(new Kd168Format(new byte[]{0, 30, 2, (byte) 0xFF, (byte) 0xFF}, 1).isValided());
        // The temperature is the two bytes read low byte first: 0x0E6E is 3694.
        Kd168Format kd = new Kd168Format(new byte[]{0, 30, 2, 0x6E, 0x0E}, 1);
        assertTrue(kd.isValided());
        assertEquals(3694, kd.getTemperature_c());
    }
}
