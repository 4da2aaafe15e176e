/*
 * Lets the user choose the app language from a list built from the language_code resource, with a
 * first entry for the system default. onCreate turns each code into a Locale and a label, gives
 * full names to languages that appear more than once, sorts by collated label and binds the list.
 * Picking an entry writes or clears PREF_LANGUAGE and dismisses, and onDismiss then runs the
 * callback given to show, but only after a pick. The translate button dismisses and opens the
 * translation URL without setting mChanged.
 */
package com.selvetor.athenagcl.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selvetor.athenagcl.Config;
import com.selvetor.athenagcl.R;
import com.selvetor.athenagcl.utils.DeviceUtils;
import com.selvetor.athenagcl.utils.PrefUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

public class LocalePickerDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * List item pairing a label with its Locale. toString supplies the ArrayAdapter text, and
     * compareTo sorts by label with the default-locale Collator, so accents and case follow
     * language rules rather than char order.
     */
    private static class Loc implements Comparable<Object> {

        static Collator sCollator = Collator.getInstance();

        String label;
        Locale locale;

        public Loc(String label, Locale locale) {
            this.label = label;
            this.locale = locale;
        }

        @Override
        public String toString() {
            return label;
        }

        @Override
        public int compareTo(Object o) {
            return sCollator.compare(this.label, ((Loc) o).label);
        }
    }

    private ArrayList<Loc> mLocales;
    private boolean mChanged = false;

    private Runnable mCallback;

    public static void show(Context context, Runnable callback) {
        LocalePickerDialog dialog = new LocalePickerDialog(context);
        dialog.mCallback = callback;
        dialog.show();
    }

    private LocalePickerDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_locale_setting);

        final String[] locales = getContext().getResources().getStringArray(R.array.language_code);
        // Sorting by code puts entries of one language next to each other, such as pt, pt_BR,
        // pt_PT, and the merge below depends on that.
        Arrays.sort(locales);

        final int origSize = locales.length;
        final Loc[] preprocess = new Loc[origSize];
        int finalSize = 0;
        for (int i = 0; i < origSize; i++) {
            String s = locales[i];
            int len = s.length();
            String language;
            Locale l;
            // A five-character code is read as language, separator, country. Any other length is
            // treated as a bare language code.
            if (len == 5) {
                language = s.substring(0, 2);
                String country = s.substring(3, 5);
                l = new Locale(language, country);
            } else {
                language = s;
                l = new Locale(language);
            }

            // The first entry always gets the language-only name.
            if (finalSize == 0) {
                preprocess[finalSize++] =
                        new Loc(toTitleCase(l.getDisplayLanguage(l)), l);
            } else {
                // check previous entry:
                //  same lang and a country -> upgrade to full name and
                //    insert ours with full name
                //  diff lang -> insert ours with lang-only name
                if (preprocess[finalSize - 1].locale.getLanguage().equals(
                        language)) {
                    // When the previous entry has the same language, it is relabelled with its
                    // full display name so the two can be told apart, and this one is added with
                    // its full name too.
                    preprocess[finalSize - 1].label = getDisplayName(getContext(),
                            preprocess[finalSize - 1].locale);
                    preprocess[finalSize++] =
                            new Loc(getDisplayName(getContext(), l), l);
                } else {
                    String displayName;
                    if (s.equals("zz_ZZ")) {
                        // Special case: pseudo language names don't update with the
                        // language, so they are set here.
                        displayName = "Pseudo...";
                    } else {
                        displayName = toTitleCase(l.getDisplayLanguage(l));
                    }
                    preprocess[finalSize++] = new Loc(displayName, l);
                }
            }
        }
        mLocales = new ArrayList<>();
        for (int i = 0; i < finalSize; i++) {
            mLocales.add(preprocess[i]);
        }
        // Sorting happens after merging, so display order follows names rather than codes.
        Collections.sort(mLocales);

        Locale defaultLocale = Locale.getDefault();
        // Added after sorting so the system-default row stays at position 0. Its null locale is
        // what onItemClick checks for.
        mLocales.add(0, new Loc(getDisplayName(getContext(), defaultLocale), null));
        final ArrayAdapter<Loc> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, mLocales);
        ListView list = (ListView) findViewById(R.id.list_langs);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        setOnDismissListener(this);
        findViewById(R.id.btn_translate).setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> list, View item, int position, long id) {
        Loc selected = (Loc) list.getItemAtPosition(position);
        // The default row clears the stored language instead of saving a code.
        if (selected.locale == null) {
            PrefUtils.clearPref(getContext(), "PREF_LANGUAGE");
        } else {
            // Locale.toString gives forms such as en or pt_BR, matching the code format parsed in
            // onCreate.
            PrefUtils.setStringPreference(getContext(), "PREF_LANGUAGE", selected.locale.toString());
        }
        mChanged = true;
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Dismissing by back or an outside touch leaves mChanged false, so the callback runs only
        // after a selection.
        if (mChanged && mCallback != null) mCallback.run();
    }

    @Override
    public void onClick(View v) {
        // mChanged is still false at this point, so onDismiss skips the callback.
        dismiss();
        DeviceUtils.launchURL(getContext(), Config.TRANSLATION);
    }

    private static String[] specialLocaleCodes;
    private static String[] specialLocaleNames;

    /**
     * Looks up the locale's toString code in special_locale_codes and returns the
     * special_locale_names entry at the same position. Otherwise it returns the locale's
     * own-language display name with its first letter capitalised. Both arrays are cached in
     * static fields on first use, so they come from the first context passed in.
     */
    public static String getDisplayName(Context context, Locale l) {
        if (specialLocaleCodes == null || specialLocaleNames == null) {
            specialLocaleCodes = context.getResources().getStringArray(R.array.special_locale_codes);
            specialLocaleNames = context.getResources().getStringArray(R.array.special_locale_names);
        }
        String code = l.toString();
        for (int i = 0; i < specialLocaleCodes.length; i++) {
            if (specialLocaleCodes[i].equals(code)) {
                return specialLocaleNames[i];
            }
        }
        return toTitleCase(l.getDisplayName(l));
    }

    /**
     * Uppercases only the first char and leaves the rest as the locale gave it. Empty strings
     * return unchanged so that charAt(0) is never reached.
     */
    private static String toTitleCase(String s) {
        if (s.length() == 0) {
            return s;
        }

        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

}
