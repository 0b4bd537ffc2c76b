// Stand-in for the Appache ads SDK's ad dialog: an ad always loads, it is shown as a plain dialog,
// and its dismissal reports the ad closed.
package com.appache.appacheads;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class AdsDialog extends DialogFragment {

    private AppAcheAdsListener Listener;
    private boolean Loaded;

    public void setListener(AppAcheAdsListener listener) {
        Listener = listener;
    }

    public void LoadAd(String adId, Context context) {
        Loaded = true;
        if (Listener != null) {
            Listener.onAdLoaded();
        }
    }

    public boolean isLoaded() {
        return Loaded;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage("Ad")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (Listener != null) {
            Listener.onAdClosed();
        }
    }
}
