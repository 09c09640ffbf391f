/*
 * Checks the JSON forms of the cloud upload request and of two replies. The request is serialized
 * with toJSON and read back with org.json, so the assertions check the text that is sent rather
 * than the Java objects. The replies are parsed from literal strings to show how each shape of
 * "data" comes out.
 */
package evvavik.com.gson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UploadShapesTest {

    /** What the cloud receives: one typed entry per measurement, null fields left out. */
    @Test
    public void uploadBodyCarriesEachMeasurementWithItsType() throws Exception {
        UploadAllDataReq req = new UploadAllDataReq();
        req.getData().add(new UploadAllDataReq.Bpm("SN1", "2024-05-01T08:30:00+0800", "tyvh", 121, 79, 66, true));
        req.getData().add(new UploadAllDataReq.Bmi("SN1", "2024-05-01T08:31:00+0800", "tyvh", 62.5f,
                null, null, null, null, null, null, null));
        req.getData().add(new norveto.main.dcc.gson.UploadAllDataReq.Rr("", "2024-05-01T08:32:00+0800", 18));

        // The three entries keep the order they were added in, so the indexes below follow it:
        // bpm, bmi, rr.
        JSONArray data = new JSONObject(req.toJSON()).getJSONArray("data");
        assertEquals(3, data.length());
        JSONObject bpm = data.getJSONObject(0);
        assertEquals("bpm", bpm.getString("type"));
        assertEquals(121, bpm.getInt("sysP"));
        assertEquals(true, bpm.getBoolean("ipd"));
        assertEquals("tyvh", bpm.getString("clientId"));
        JSONObject bmi = data.getJSONObject(1);
        assertEquals(62.5, bmi.getDouble("weight"), 1e-6);
        // Height was passed as null, and a null field is left out of the JSON instead of being
        // written as null.
        assertFalse(bmi.has("height"));
        JSONObject rr = data.getJSONObject(2);
        assertEquals("rr", rr.getString("type"));
        assertEquals(18, rr.getInt("rr"));
        // The rr entry is built without a clientId, so it carries no clientId key, unlike the bpm
        // entry.
        assertFalse(rr.has("clientId"));
    }

    /** A push-service answer whose "data" is an object must not throw out of the parser. */
    @Test
    public void replyParsingReadsStatusesAndRejectsOtherShapes() {
        UploadAllDataRes res = UploadAllDataRes.fromJSON("{\"data\":[{\"status\":\"OK\"},{\"status\":\"FAIL\"},{}]}");
        assertEquals("OK", res.getData().get(0).getStatus());
        assertEquals("FAIL", res.getData().get(1).getStatus());
        // The empty object {} still yields an element, whose status is null.
        assertNull(res.getData().get(2).getStatus());
        // If "data" is an object instead of an array, fromJSON returns null for the whole reply.
        assertNull(UploadAllDataRes.fromJSON("{\"data\":{\"msg\":\"OK\"}}"));
        // If "data" is absent, the reply is still parsed and only getData() is null.
        assertNull(UploadAllDataRes.fromJSON("{\"msg\":\"OK\"}").getData());

        CardInfoRes card = CardInfoRes.fromJSON("{\"status\":\"OK\",\"statusCode\":200,"
                + "\"data\":{\"country\":\"TW\",\"firstName\":\"Mei\",\"gender\":2,\"height\":158.5}}");
        assertEquals(200, card.getStatusCode());
        assertEquals(Integer.valueOf(2), card.getData().getGender());
        // The height of 158.5 arrives as a number, and intValue truncates it to 158.
        assertEquals(158, card.getData().getHeight().intValue());
        assertNull(card.getData().getLastName());
    }
}
