/*
 * Downloads an advertisement description with an HTTP GET on a background thread and copies its
 * image URL and link into static fields of ProductRef, where other code reads them. The title
 * stays in this task and is only logged. The response body is parsed again for each field it
 * supplies, and nothing is handed to onPostExecute.
 */
package evvavik.pub;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import evvavik.com.mainpage.ProductRef;

/**
 * Fetches the advertisement (image, link and title) shown in the carousel.
 */
public class AdCarouselTask extends AsyncTask<Void, Void, Void> {

    HttpResponse response;
    String URL_PERFIX = System.getProperty("evvavik.ads.url", "https://ads.example/adv-api/channel/Head/ad");
    String TITLE = null;
    String result = "";

    @Override
    protected Void doInBackground(Void... params) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpPost = new HttpGet(URL_PERFIX);

        try {
            response = httpClient.execute(httpPost);
            // If the request fails, result keeps its empty value and the first JSONObject below
            // throws, so the ProductRef fields keep whatever they held before.
            result = EntityUtils.toString(response.getEntity());

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on failure alike, so the connection manager is shut down once
            // per task.
            httpClient.getConnectionManager().shutdown();
        }

        try {
            JSONObject json = null;

            json = new JSONObject(new JSONObject(result).getString("image"));
            // fall back to the plain url when no CDN url is given
            ProductRef.IMAGE_URL = json.optString("cdnUrl", null);

            if (ProductRef.IMAGE_URL == null) {
                json = new JSONObject(new JSONObject(result).getString("image"));
                ProductRef.IMAGE_URL = json.getString("url");
            }
            ProductRef.LINK = new JSONObject(result).getString("link");

            TITLE = new JSONObject(result).getString("title");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i("dev1", "title:" + TITLE + " JSONAD: " + ProductRef.IMAGE_URL + " link:" + ProductRef.LINK);

        return null;
    }
}
