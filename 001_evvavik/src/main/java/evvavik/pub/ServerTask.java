package evvavik.pub;

import android.os.AsyncTask;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import evvavik.MSG;

/**
 * POSTs a result as XML to one of the user's servers. Parameters: server URL, the slot's password
 * (sent as the "Password" header when set), the XML. The outcome goes to the messenger as
 * MSG.NETWORK: arg1 2 with the HTTP status in arg2 and the (buffered) entity in obj, or arg1 3
 * with the URL in obj when the server could not be reached.
 */
public class ServerTask extends AsyncTask<String, Void, Void> {
    private static final String TAG = "ServerTask";
    private final Messenger messenger;

    public ServerTask(Messenger messenger) {
        this.messenger = messenger;
    }

    @Override
    protected Void doInBackground(String... params) {
        String url = params[0];
        Message reply;
        try {
            BasicHttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
            HttpConnectionParams.setSoTimeout(httpParameters, 10000);
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
            try {
                HttpPost post = new HttpPost(url);
                post.addHeader("Content-Type", "text/xml; charset=UTF-8");
                if (params[1] != null && !params[1].isEmpty())
                    post.addHeader("Password", params[1]);
                post.setEntity(new StringEntity(params[2], "UTF-8"));
                HttpResponse response = httpClient.execute(post);
                HttpEntity entity = response.getEntity();
                // Buffered so the reply can still be read after the connection is released.
                if (entity != null)
                    entity = new BufferedHttpEntity(entity);
                reply = Message.obtain(null, MSG.NETWORK.ordinal(), 2, response.getStatusLine().getStatusCode(), entity);
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
        } catch (IOException | IllegalArgumentException e) {
            Log.w(TAG, url + ": " + e);
            reply = Message.obtain(null, MSG.NETWORK.ordinal(), 3, 0, url);
        }
        if (messenger != null) {
            try {
                messenger.send(reply);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
