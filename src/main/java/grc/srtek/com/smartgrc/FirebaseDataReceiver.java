/*
 * Reads a notification id and type from a broadcast intent whose extras carry a "paramList" JSON
 * array. The first element's "Value" becomes mNotificationId and the second's becomes
 * mNotificationType; both are kept only on this receiver instance.
 */
package grc.srtek.com.smartgrc;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseDataReceiver extends WakefulBroadcastReceiver {

    private final String TAG = "FirebaseDataReceiver";
    String mNotificationId = "";
    String mNotificationType = "";

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {

                // Key matching ignores case, so "ParamList" is read too.
                if (key.equalsIgnoreCase("paramList")) {
                    String lStr = intent.getExtras().getString(key);

                    try {
                        JSONArray larr = new JSONArray(lStr);

                        if (larr != null && larr.length() > 0) {

                            JSONObject lObj1 = larr.getJSONObject(0);
                            if (lObj1 != null) {
                                // optString gives an empty string when "Value" is absent, rather
                                // than throwing.
                                mNotificationId = lObj1.optString("Value");
                            }

                            // A one-element array makes getJSONObject(1) throw JSONException,
                            // which is caught; the id read just above is kept and the type is not
                            // changed.
                            JSONObject lObj2 = larr.getJSONObject(1);
                            if (lObj2 != null) {
                                mNotificationType = lObj2.optString("Value");
                            }
                        }
                    } catch (JSONException e) {

                    } catch (Exception e) {

                    }

                }
            }
        }
    }
}
