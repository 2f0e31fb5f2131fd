package applinks;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Reads the App Links data that an inbound intent carries.
 */
public class InboundLinkHelper {

    /**
     * Returns the "target_url" of the intent's "al_applink_data" bundle, or null when the intent
     * carries no app link.
     */
    public static Uri getTargetUrl(Context context, Intent intent) {
        Bundle appLinkData = intent.getBundleExtra("al_applink_data");
        if (appLinkData == null || appLinkData.getString("target_url") == null) {
            return null;
        }
        return Uri.parse(appLinkData.getString("target_url"));
    }
}
