// Stand-in for the app store's embed SDK overlay, which no registry serves: it shows nothing.
package com.muzhiwan.embed.sdk;

import android.app.Activity;

public class PopUtils {
    public static void xiaozemaliya(Activity activity) {}

    public static void showWindow(Activity activity) {}

    public static void hideWindow(Activity activity) {}
}
