/*
 * Shows a title-less credits dialog that lists translator names alphabetically and closes on its
 * close button. The constructor inflates the layout, adds one inflated row per name to the holder,
 * then wires the button. show builds and displays the dialog in one call.
 */
package com.selvetor.athenagcl.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvetor.athenagcl.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class CreditDialog extends Dialog implements View.OnClickListener {

    public static void show(Activity caller) {
        new CreditDialog(caller).show();
    }

    public CreditDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_credit);
        LinearLayout holder = (LinearLayout) findViewById(R.id.layout_translator_holder);
        // The order of names here does not matter, since the list is sorted before display.
        String[] translate = new String[]{
                "Anna Example",
                "Boris Sample",
                "Carla Placeholder",
                "David Demo",
                "Elena Testa",
                "fakeuser1",
                "Greta Mock",
                "Hugo Dummy",
                "Ines Fictive",
                "Jonas Invented",
                "samplehandle",
                "kai lorem",
                "Lena Ipsum",
                "Mira Specimen",
                "exampletranslator",
                "demohandle",
                "testuser",
                "mockuser",
                "Nora Madeup",
                "Oscar Pretend",
                "Paula Fabricated",
                "placeholder42",
                "Quinn Stub",
                "Rosa Filler",
                "Sven Generic",
                "tempuser",
                "anonymous77",
                "someuser",
                "nobody99"
        };

        // Case-insensitive order mixes lowercase handles in with capitalised names. With natural
        // String order, every lowercase entry would sort after all uppercase ones.
        ArrayList<String> translatorsList = new ArrayList<>(Arrays.asList(translate));
        Collections.sort(translatorsList, String.CASE_INSENSITIVE_ORDER);
        for (String translator : translatorsList) {
            insertTranslator(translator, "", holder);
        }
        findViewById(R.id.btn_close).setOnClickListener(this);
        ((TextView) findViewById(R.id.text_copyright)).setText("\u00a92014 Example Studio");
    }

    /**
     * Each call inflates a fresh row with no parent and appends it to holder, so rows appear in
     * call order.
     */
    private void insertTranslator(String name, String link, ViewGroup holder) {
        TextView btn = (TextView) getLayoutInflater().inflate(R.layout.item_translator, null);
        btn.setText(name);
        holder.addView(btn);
    }

    @Override
    public void onClick(View v) {
        // Only the close button is registered, so any click here dismisses the dialog.
        dismiss();
    }

}
