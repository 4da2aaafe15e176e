/*
 * Hosts the settings screen: a four-page ViewPager of Themes, Settings, Labs and About, whose page
 * views are already in the activity's layout rather than inflated by the adapter. Tapping a theme
 * saves it and returns to the calculator. Three nested fragments back the pages: two preference
 * screens that react to specific keys, and an About page showing the app version and links.
 * Several of these changes end in Calculator.animateReturnToMain, so the calculator is shown again
 * with the new setting.
 */
package com.selvetor.athenagcl.activity;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.vending.billing.BillingHelper;
import com.selvetor.athenagcl.Config;
import com.selvetor.athenagcl.R;
import com.selvetor.athenagcl.dialog.CreditDialog;
import com.selvetor.athenagcl.dialog.LocalePickerDialog;
import com.selvetor.athenagcl.themes.THEME;
import com.selvetor.athenagcl.themes.ThemeAdapter;
import com.selvetor.athenagcl.utils.AppAnalytics;
import com.selvetor.athenagcl.utils.DeviceUtils;
import com.selvetor.athenagcl.view.viewpager.PagerTitleStrip;

import java.util.Locale;

public class SettingActivity extends DragToEndActivity implements AdapterView.OnItemClickListener {

    private ViewPager mPager;
    private GridView mThemeGrid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        mThemeGrid = (GridView) findViewById(R.id.grid_theme);
        mPager = (ViewPager) findViewById(R.id.pager_setting);
        // With only four pages, a limit this large keeps every page attached, so the adapter's
        // destroyItem, which is not overridden and would throw in PagerAdapter's default form, is
        // never called.
        mPager.setOffscreenPageLimit(9001);

        mPager.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key object, so a view
                // matches only its own key.
                return view == object;
            }

            @Override
            public int getCount() {
                return 4;
            }

            @Override
            public Object instantiateItem(View container, int position) {
                View view = null;

                switch (position) {
                    case 0: {
                        view = mThemeGrid;
                        break;
                    }
                    case 1: {
                        view = findViewById(R.id.layout_settings);
                        break;
                    }
                    case 2: {
                        view = findViewById(R.id.layout_labs);
                        break;
                    }
                    case 3: {
                        view = findViewById(R.id.layout_about);
                        break;
                    }
                }

                return view;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                String title = null;

                switch (position) {
                    case 0: {
                        // Uppercasing with Locale.US gives the same result on every device locale,
                        // avoiding locale-specific case rules such as the Turkish dotted i.
                        title = getString(R.string.themes).toUpperCase(Locale.US);
                        break;
                    }
                    case 1: {
                        title = getString(R.string.settings).toUpperCase(Locale.US);
                        break;
                    }
                    case 2: {
                        title = getString(R.string.labs).toUpperCase(Locale.US);
                        break;
                    }
                    case 3: {
                        title = getString(R.string.about).toUpperCase(Locale.US);
                        break;
                    }
                }

                return title;
            }
        });

        mThemeGrid.setAdapter(ThemeAdapter.create(this));
        mThemeGrid.setOnItemClickListener(this);

        findViewById(R.id.text_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        PagerTitleStrip strip = (PagerTitleStrip) findViewById(R.id.pager_title_strip);
        // The strip reads its page titles from getPageTitle on the pager's adapter, so the adapter
        // must be set first.
        strip.setPager(mPager);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Config.vibrate(this);

        // Items in the grid come from ThemeAdapter and are cast to THEME here; an item of another
        // type would throw ClassCastException.
        THEME selected = (THEME) parent.getItemAtPosition(position);

        // The theme is saved before returning to the calculator, so the main screen comes back
        // with the new theme.
        Config.setTheme(this, selected);
        AppAnalytics.sendAnalytics(this, "THEME", "Change theme: " + selected.name());
        Calculator.animateReturnToMain(this);
    }

    public static class LabsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            addPreferencesFromResource(R.xml.labs);

            // The nav-bar option appears only on KitKat or newer and only while the hide-nav-bar
            // setting is on; otherwise it is removed, so findPreference for it returns null
            // afterwards.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Config.isHideNavBar(getActivity())) {
                findPreference("PREF_LABS_EXCLUDE_NAVBAR").setOnPreferenceChangeListener(this);
            } else {
                getPreferenceScreen().removePreference(findPreference("PREF_LABS_EXCLUDE_NAVBAR"));
            }
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // Returning false for any key other than the nav-bar one tells the preference
            // framework to reject that change and keep the old value.
            boolean handled = false;

            if ("PREF_LABS_EXCLUDE_NAVBAR".equals(preference.getKey())) {
                AppAnalytics.sendAnalytics(getActivity(), "USAGE", "NAVBAR" + Build.MODEL);

                // Sends the user back to the main screen after the nav-bar option changes, so the
                // calculator can pick it up.
                Calculator.animateReturnToMain(getActivity());

                handled = true;
            }

            return handled;
        }
    }

    public static class SettingFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            addPreferencesFromResource(R.xml.settings);

            // Users who already have premium do not see the upgrade entry at all; others get a
            // click listener that opens PremiumActivity.
            if (BillingHelper.isAwesome(getActivity())) {
                getPreferenceScreen().removePreference(findPreference("PREF_PREMIUM"));
            } else {
                findPreference("PREF_PREMIUM").setOnPreferenceClickListener(this);
            }

            findPreference("PREF_FULL_LAYOUT").setOnPreferenceChangeListener(this);
            findPreference("PREF_SET_LANGUAGE").setOnPreferenceClickListener(this);
            // The summary shows the name of the locale currently set on the activity's
            // configuration, not a stored preference value.
            findPreference("PREF_SET_LANGUAGE").setSummary(
                    LocalePickerDialog.getDisplayName(getActivity(),
                            getActivity().getResources().getConfiguration().locale));

            // Any stored trig unit other than "RAD" is shown as degrees.
            findPreference("PREF_TRIG_UNITS").setSummary(
                    "RAD".equals(Config.getTrigUnit(getActivity())) ? R.string.rad : R.string.deg);
            findPreference("PREF_TRIG_UNITS").setOnPreferenceChangeListener(this);
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {

            if ("PREF_FULL_LAYOUT".equals(preference.getKey())) {
                AppAnalytics.sendAnalytics(getActivity(), "USAGE",
                        "CHANGE DISPLAY MODE: " + ((Boolean) newValue ? "FULL" : "DEFAULT"));

                Calculator.animateReturnToMain(getActivity());
            } else if ("PREF_TRIG_UNITS".equals(preference.getKey())) {
                // The summary is built from newValue because the new setting is not yet saved when
                // this listener runs.
                preference.setSummary(
                        "RAD".equals(newValue) ? R.string.rad : R.string.deg);
            }

            // Always true, so every change reaching this listener is accepted and saved.
            return true;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            if (preference.getKey().equals("PREF_PREMIUM")) {
                getActivity().startActivity(new Intent(getActivity(), PremiumActivity.class));
            } else if (preference.getKey().equals("PREF_SET_LANGUAGE")) {
                // The runnable is handed to the locale dialog, which returns the user to the
                // calculator through it.
                LocalePickerDialog.show(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        Calculator.animateReturnToMain(getActivity());
                    }
                });
            }
            // Returning true marks the click as handled for both keys and for any other key routed
            // here.
            return true;
        }
    }

    public static class AboutFragment extends Fragment implements View.OnClickListener {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflated with no parent, so the root's layout params come from the container that
            // later holds it.
            View root = inflater.inflate(R.layout.fragment_about, null);
            try {
                PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                TextView version = (TextView) root.findViewById(R.id.text_version);
                // If the package lookup fails, the stack trace is printed and the version text
                // keeps whatever the layout defines.
                version.setText(getString(R.string.version_, pInfo.versionName));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            root.findViewById(R.id.btn_feedback).setOnClickListener(this);
            root.findViewById(R.id.btn_credit).setOnClickListener(this);
            root.findViewById(R.id.btn_social_gplus).setOnClickListener(this);
            root.findViewById(R.id.btn_social_facebook).setOnClickListener(this);
            root.findViewById(R.id.btn_social_twitter).setOnClickListener(this);

            return root;
        }

        @Override
        public void onClick(View view) {
            // One listener serves all five buttons and picks the action by view id; ids with no
            // case do nothing.
            switch (view.getId()) {
                case R.id.btn_credit:
                    CreditDialog.show(getActivity());
                    break;
                case R.id.btn_feedback:
                    FeedbackActivity.start(getActivity());
                    break;
                case R.id.btn_social_gplus:
                    DeviceUtils.launchURL(getActivity(), Config.GPLUS);
                    break;
                case R.id.btn_social_twitter:
                    DeviceUtils.launchURL(getActivity(), Config.TWITTER);
                    break;
                case R.id.btn_social_facebook:
                    DeviceUtils.launchURL(getActivity(), Config.FACEBOOK);
                    break;
            }
        }
    }
}
