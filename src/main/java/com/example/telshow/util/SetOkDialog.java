/*
 * Shows a dialog built from the set_ok layout, loads the "set_ok_ad" ad into its container, and
 * closes when either the back icon or set_ok_btn is tapped.
 */
package com.example.telshow.util;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.example.flashphone.R;
import com.demo.kuky.thirdadpart.AdCallback;
import com.demo.kuky.thirdadpart.AdLoader;

public class SetOkDialog {

    public static void showSetOkDialog(Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.set_ok, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(view).create();
        // The callback overrides nothing, so ad load results are not acted on here.
        AdLoader.loadAd(context, view.findViewById(R.id.flt_container), "set_ok_ad", new AdCallback() {
        });
        view.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing is all either listener does; nothing else changes state.
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.set_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
