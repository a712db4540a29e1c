package net.quavelix.keyvpn.views.rating;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class RatingHelper {

    /**
     * Opens the store page of the app with the given id, or of this app when it is empty
     */
    public static void show(Activity activity, String appId) {
        String id = TextUtils.isEmpty(appId) ? activity.getPackageName() : appId;
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
    }
}
