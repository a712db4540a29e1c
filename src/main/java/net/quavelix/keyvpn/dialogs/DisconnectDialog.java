/*
 * Asks the user to confirm a disconnect and, when newInstance is given a native ad, shows that ad
 * in the dialog's ad frame. The hosting activity must implement DisconnectListener: onAttach takes
 * the listener from the context, and each button calls it before dismissing the dialog. Showing an
 * ad also asks the listener to prefetch the next one.
 */
package net.quavelix.keyvpn.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import net.quavelix.keyvpn.R;

/**
 * Asks before disconnecting, with the prefetched native ad when there is one
 */
public class DisconnectDialog extends AppCompatDialogFragment {

    public static final String TAG = "DisconnectDialog";

    public interface DisconnectListener {
        void onDisconnectConfirmed();

        // the shown ad is used up: load the next one
        void onPrefetchRequested();

        void onCancel();
    }

    private DisconnectListener listener;
    private UnifiedNativeAd nativeAd;

    /**
     * A null ad gives the dialog without an ad section.
     */
    public static DisconnectDialog newInstance(UnifiedNativeAd nativeAd) {
        DisconnectDialog dialog = new DisconnectDialog();
        dialog.nativeAd = nativeAd;
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof DisconnectListener) {
            listener = (DisconnectListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.DialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_disconnect, container, false);
        if (nativeAd != null) {
            // Inflated without a parent, then added to the disconnect_ad frame of the dialog
            // layout.
            UnifiedNativeAdView adView = (UnifiedNativeAdView) inflater.inflate(R.layout.ad_unified, null);
            // Registers the headline view and fills it with the ad's headline before the ad is
            // bound to the view.
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            adView.setNativeAd(nativeAd);
            ((FrameLayout) view.findViewById(R.id.disconnect_ad)).addView(adView);
            // Runs each time the view is created with an ad, so a recreated view asks again.
            listener.onPrefetchRequested();
        }
        // Each button notifies the listener first and then dismisses.
        view.findViewById(R.id.disconnect_btn_disconnect).setOnClickListener(v -> {
            listener.onDisconnectConfirmed();
            dismiss();
        });
        view.findViewById(R.id.disconnect_btn_cancel).setOnClickListener(v -> {
            listener.onCancel();
            dismiss();
        });
        return view;
    }
}
