/*
 * Round-trips registration fields through GenerateXML and ParseXMLString into SharedPrefsUtil. It
 * also checks how the parser handles a missing confirmation node, a reply that is not XML, model
 * lists and error codes. GenerateXML takes its fields from the static vData vector as key$value
 * strings, so the test replaces the vector before generating. Parsed values land in the app's
 * shared preferences, which both tests read back.
 */
package evvavik.pub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import evvavik.ou21010518.SharedPrefsUtil;

@RunWith(RobolectricTestRunner.class)
public class RegistrationXmlTest {

    /** The registration form as GenerateXML writes it is read back field by field. */
    @Test
    public void generatedRegistrationIsReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        GenerateXML.vData = new Vector<>();
        // The & here, and the angle brackets below, must come back unchanged after generating and
        // parsing.
        GenerateXML.vData.addElement(SharedPrefsUtil.REG_EMAIL + "$a&b@mail.example");
        GenerateXML.vData.addElement(SharedPrefsUtil.REG_FIRST_NAME + "$Mei <Lin>");
        // The literal text null as a value reads back as an empty string.
        GenerateXML.vData.addElement(SharedPrefsUtil.REG_COUNTRY + "$null");
        String xml = GenerateXML.getXmlString("registration", "customer");

        ParseXMLString.getNodeData(context, xml, new String[]{SharedPrefsUtil.REG_EMAIL,
                SharedPrefsUtil.REG_FIRST_NAME, SharedPrefsUtil.REG_COUNTRY});
        assertEquals("a&b@mail.example", SharedPrefsUtil.getValue(context, SharedPrefsUtil.REG_EMAIL, null));
        assertEquals("Mei <Lin>", SharedPrefsUtil.getValue(context, SharedPrefsUtil.REG_FIRST_NAME, null));
        assertEquals("", SharedPrefsUtil.getValue(context, SharedPrefsUtil.REG_COUNTRY, null));
    }

    /** The Basic check reads email-confirmed: an unconfirmed or garbled reply must not leave "1". */
    @Test
    public void confirmationFlagComesOnlyFromTheReply() {
        Context context = RuntimeEnvironment.getApplication();
        String[] keys = {SharedPrefsUtil.REG_EMAIL_CONFIRED};
        ParseXMLString.getNodeData(context, "<registration><customer><email-confirmed>1</email-confirmed></customer></registration>", keys);
        assertEquals("1", SharedPrefsUtil.getValue(context, SharedPrefsUtil.REG_EMAIL_CONFIRED, "0"));
        // A reply without email-confirmed must leave the flag reading 0, whether stored or by
        // default, rather than the earlier 1.
        ParseXMLString.getNodeData(context, "<registration><customer/></registration>", keys);
        assertEquals("0", SharedPrefsUtil.getValue(context, SharedPrefsUtil.REG_EMAIL_CONFIRED, "0"));
        // The flag is set to 1 again, so the non-XML reply below is seen to clear it.
        SharedPrefsUtil.putValue(context, SharedPrefsUtil.REG_EMAIL_CONFIRED, "1");
        ParseXMLString.getNodeData(context, "Not Found", keys);
        assertEquals("0", SharedPrefsUtil.getValue(context, SharedPrefsUtil.REG_EMAIL_CONFIRED, "0"));

        // modelName trims the spaces around a model, as the first entry shows, and returns an
        // empty array for text that is not XML.
        assertArrayEquals(new String[]{"OU-8001AN", "KP-7800"},
                ParseXMLString.modelName("<models><model> OU-8001AN</model><model>KP-7800</model></models>", "model"));
        assertEquals(0, ParseXMLString.modelName("oops", "model").length);
        assertEquals("409", ParseXMLString.messageCode("<error><code>409</code></error>"));
        // messageCode returns the text of the code node, and null when given null.
        assertNull(ParseXMLString.messageCode(null));
    }
}
