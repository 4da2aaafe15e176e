/*
 * Resolves one Locale per call and pushes it into both the activity's resources and NumberFormat,
 * so strings and number formatting agree. It must run before the activity loads its strings and
 * views, because text already shown keeps the old language.
 */
package com.selvetor.athenagcl.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

public class LocaleUtil {

    /**
     * Applies the language saved under PREF_LANGUAGE, in Locale.toString() form such as "pt_BR",
     * to the activity's resources. With none saved the system's locale is applied, which undoes an
     * earlier pick. NumberFormat is then initialised with the same locale.
     */
    public static void setLocale(Activity activity) {
        String code = PrefUtils.getStringPreference(activity, "PREF_LANGUAGE", null);
        Locale locale;
        // Both null, meaning nothing was saved, and an empty string count as no choice.
        if (TextUtils.isEmpty(code)) {
            locale = Resources.getSystem().getConfiguration().locale;
        } else {
            // "pt_BR" gives language pt and country BR; "de" gives a language alone.
            String[] parts = code.split("_");
            // A third part, as in "ja_JP_JP", is ignored.
            locale = new Locale(parts[0], parts.length > 1 ? parts[1] : "");
        }

        Resources res = activity.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());

        NumberFormat.init(locale);
    }
}
