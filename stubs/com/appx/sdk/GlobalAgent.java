// Stand-in for the AppX update SDK: no network, no update check, nothing shown.
package com.appx.sdk;

import android.content.Context;

public class GlobalAgent {

    public static void init(Context context) {
    }

    public static void checkUpdate(Context context) {
    }
}
