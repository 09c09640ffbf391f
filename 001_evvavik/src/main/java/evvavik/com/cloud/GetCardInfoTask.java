/*
 * Fills a User's profile from a remote card lookup, on a background thread, when a network is
 * connected. It builds the card number from the uid, calls GlobalConnectServer.getCardInfo with
 * the birthday, copies the returned details into the User, saves it and republishes it through
 * ProductRef.uidInDevice. Nothing happens when offline, when the user, uid or birthday is null, or
 * when the lookup is not an OK with status 200.
 */
package evvavik.com.cloud;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import evvavik.com.gson.CardInfoRes;
import evvavik.com.mainpage.ProductRef;
import evvavik.pub.User;

public class GetCardInfoTask extends AsyncTask<User, Void, Void> {
    private Context mContext;

    public GetCardInfoTask(Context context) {
        mContext = context;
    }

    @Override
    protected Void doInBackground(User... params) {
        ConnectivityManager connMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
        if (activeInfo != null && activeInfo.isConnected()) {
            User user = params[0];
            if (user != null && user.getUid() != null && user.getBirthday() != null) {
                // Zero-pad the uid segments into the card number format
                String seg1 = user.getUid().substring(0,3);
                // The uid needs at least 4 characters: "XYZ9876543" gives "XYZ" + "0009" +
                // "00876543".
                String seg2 = "000"+user.getUid().substring(3,4);
                String seg3 = "00"+user.getUid().substring(4);

                String userUid = seg1 +   seg2 +  seg3    ;
                CardInfoRes cardInfoRes = GlobalConnectServer.getCardInfo(userUid, user.getBirthday());
                if (cardInfoRes != null && cardInfoRes.getData() != null && cardInfoRes.getStatus().equals("OK")  && cardInfoRes.getStatusCode() == 200) {
                    user.setCountry(cardInfoRes.getData().getCountry());
                    user.setFirstName(cardInfoRes.getData().getFirstName());
                    user.setLastName(cardInfoRes.getData().getLastName());
                    // Country and names are always replaced, even by null. Gender and height are
                    // replaced only when the reply has them, and height is cut to an int.
                    if (cardInfoRes.getData().getGender() != null) {
                        user.setGender(cardInfoRes.getData().getGender());
                    }
                    if (cardInfoRes.getData().getHeight() != null) {
                        user.setHeight(cardInfoRes.getData().getHeight().intValue());
                    }
                    user.save(mContext);
                    ProductRef.uidInDevice = user.getUserInfo();
                }
            }
        }

        return null;
    }
}
