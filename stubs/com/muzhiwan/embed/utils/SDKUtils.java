// Stand-in for the app store's embed SDK crash reporting, which no registry serves: it reports
// nothing.
package com.muzhiwan.embed.utils;

import android.content.Context;

public class SDKUtils {
    public static void setUnCaughtHandler(Context context) {}
}
