/*
 * Binds the DNS spinner on a given root view to two parallel string arrays: dns_names supplies the
 * labels and dns_urls the values, matched by index. setup must run after root is inflated, because
 * it looks up both views by id.
 */
package com.fenvozo.livestore.activities;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.platinumSZ.livestore.R;

/**
 * Fills spinner_dns with the services of res/values/arrays.xml; picking one puts its server URL
 * in et_url. An empty et_url starts with the first service's URL.
 */
public class Ibo43DnsHelper {

    public static void setup(Context context, View root) {
        Spinner spinner = root.findViewById(R.id.spinner_dns);
        EditText urlEdit = root.findViewById(R.id.et_url);
        // urls is indexed by spinner position, so dns_urls needs at least as many entries as
        // dns_names, or a pick past its end throws; an empty dns_urls also makes urls[0] throw.
        String[] urls = context.getResources().getStringArray(R.array.dns_urls);
        spinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item,
                context.getResources().getStringArray(R.array.dns_names)));
        spinner.setSelection(0, false);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                urlEdit.setText(urls[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        if (urlEdit.getText().length() == 0) urlEdit.setText(urls[0]);
    }
}
