// Stand-in for the Google ads SDK's banner: a plain empty view.
package com.google.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }
}
