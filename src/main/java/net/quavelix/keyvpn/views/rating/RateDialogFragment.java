/*
 * Shows a frameless rating dialog configured through a Builder. The Builder packs title,
 * description, logo, cancelable flag and button titles into the arguments bundle, and onCreateView
 * reads them back to fill the layout. A RatingStarView inside reports the tap. A rating of 1 to 3
 * opens a mail chooser with a feedback template and device details, while 4 or 5 forwards
 * onHighRating() to the host. The solo and neutral buttons call the host, which becomes the
 * listener in onAttach() when its context implements RateDialogListener.
 */
package net.quavelix.keyvpn.views.rating;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import net.quavelix.keyvpn.R;
import net.quavelix.keyvpn.utils.AppBootstrap;

public class RateDialogFragment extends AppCompatDialogFragment {

    /**
     * Callbacks to the host: onHighRating after a 4 or 5 star tap, onSolo and onNeutral from the
     * two buttons.
     */
    public interface RateDialogListener {
        void onHighRating();

        void onSolo();

        void onNeutral();
    }

    /**
     * Set only when the attaching context implements RateDialogListener; otherwise it stays null.
     */
    private RateDialogListener listener;

    /**
     * Lets dismissOnce() dismiss a single time however often the close icon is tapped.
     */
    private boolean dismissed = false;
    private String title = null;
    private String description = null;
    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        if (context instanceof RateDialogListener) {
            listener = (RateDialogListener) context;
        }
    }


    /**
     * Adds the fragment through its own transaction. An IllegalStateException from commit, as
     * thrown once the host's state is saved, is swallowed and the dialog is simply not shown.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commit();
        } catch (IllegalStateException ise) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.DialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_general_rate, container);



        ImageView imageViewLogo = view.findViewById(R.id.dialog_image_logo);
        TextView titleView = view.findViewById(R.id.dialog_text_view_title);

        RatingStarView ratingView = view.findViewById(R.id.rating_view);
        // This local listener shadows the field, so the callbacks below reach the host through
        // RateDialogFragment.this.listener.
        RatingStarView.RatingListener listener = new RatingStarView.RatingListener() {
            @Override
            public void onRate(int rating) {
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "feedback@mail.example", null));
                String carrierName = ((TelephonyManager) getActivity().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
                String carrier = "Carrier: " + carrierName + "\n";
                String lang = "Language: " + AppBootstrap.getLocale(getActivity().getApplicationContext()).getLanguage() + "\n";
                String networkClass = "Network Type: " + AppBootstrap.getNetworkType(getActivity().getApplicationContext()) + "\n";
                String version = "App Version: " + "1.0" + "\n";
                String androidVersion = "OS: " + Build.VERSION.SDK_INT + "\n";
                String manufacturer = Build.MANUFACTURER;
                String model = Build.MODEL;
                String deviceName = "Device: " + manufacturer + " " + model + "\n";
                emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                        "Rate = " + rating + " - Reason : ");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "\n\n\n\n\n\n\n\n\n\n\nYou can send your suggestions and questions to us" + "--- Don't edit anyrhing below ---\n"
                        + carrier + lang + networkClass + version + androidVersion + deviceName + "--- Don't edit anyrhing above ---");
                // A chooser lets the user pick which mail app sends it.
                startActivity(Intent.createChooser(emailIntent, "Send Feedback to KeyVPN"));
                RateDialogFragment.this.dismiss();
            }

            @Override
            public void onDismiss() {
                RateDialogFragment.this.listener.onHighRating();
                RateDialogFragment.this.dismiss();
            }
        };

        ratingView.setListener(listener);
        TextView desc = view.findViewById(R.id.dialog_text_view_desc);
        ViewGroup buttons = view.findViewById(R.id.dialog_view_group_buttons);
        ImageView imageViewClose = view.findViewById(R.id.dialog_button_dismiss);
        Button button = view.findViewById(R.id.dialog_button_solo);
        Button buttonPrimary = view.findViewById(R.id.dialog_button_primary);
        Button buttonSecondary = view.findViewById(R.id.dialog_button_secondary);
        Button buttonNeutral = view.findViewById(R.id.dialog_button_neutral);

        // Without arguments the views keep their layout defaults and no click handlers are
        // attached.
        Bundle args = getArguments();
        if (null != args) {

            // Falls back to cancelable when the key is missing.
            boolean cancelable = args.getBoolean(Builder.EXTRA_CANCELABLE, true);
            int drawable = args.getInt(Builder.EXTRA_DRAWABLE, -1);
            // -1 is the Builder's no-logo value; the logo view is then taken out of the layout.
            if (drawable != -1) {
                imageViewLogo.setImageDrawable(AppCompatResources.getDrawable(getContext(), drawable));
            } else {
                imageViewLogo.setVisibility(View.GONE);
            }
            // getString returns the default for a key stored as null, so unset Builder fields come
            // back as null.
            title = args.getString(Builder.EXTRA_TITLE, null);
            description = args.getString(Builder.EXTRA_DESC, null);

            titleView.setText(title);
            desc.setText(description);


            String singleTitle = args.getString(Builder.EXTRA_SINGLE_TITLE);
            button.setText(singleTitle, null);

            // A non-null neutral title replaces the layout's text on that button.
            String neutralTitle = args.getString(Builder.EXTRA_NEUTRAL_TITLE, null);
            if (neutralTitle != null) {
                buttonNeutral.setText(neutralTitle);
                buttonNeutral.setVisibility(View.VISIBLE);
            }
            buttons.setVisibility(View.VISIBLE);
            // Only the solo and neutral pair is used; primary and secondary stay hidden.
            buttonPrimary.setVisibility(View.GONE);
            buttonSecondary.setVisibility(View.GONE);

            button.setVisibility(View.VISIBLE);
            // Neutral is made visible even when no neutral title was given.
            buttonNeutral.setVisibility(View.VISIBLE);

            button.setOnClickListener(this::onSoloClick);
            buttonNeutral.setOnClickListener(this::onNeutralClick);

            imageViewClose.setOnClickListener(this::onDismissClick);
            // INVISIBLE rather than GONE keeps the icon's space in the layout.
            imageViewClose.setVisibility(cancelable ? View.VISIBLE : View.INVISIBLE);
            // Outside taps, back press and the close icon all follow the same flag.
            getDialog().setCanceledOnTouchOutside(cancelable);
            setCancelable(cancelable);
        }
        return view;
    }

    /**
     * Like onNeutralClick, this calls the host without dismissing the dialog.
     */
    private void onSoloClick(View view) {
        listener.onSolo();
    }

    private void onNeutralClick(View view) {
        listener.onNeutral();
    }


    private void onDismissClick(View view) {
        dismissOnce();
    }


    /**
     * dismissed never resets, so taps after the first one do nothing.
     */
    private void dismissOnce() {
        if (!dismissed) {
            dismissed = true;
            dismiss();
        }
    }

    /**
     * Collects options and stores them under the EXTRA_ keys as fragment arguments; onCreateView
     * reads back the same keys.
     */
    public static class Builder {
        public static final String EXTRA_TITLE = "extra_title";
        public static final String EXTRA_DESC = "extra_desc";
        public static final String EXTRA_DRAWABLE = "extra_drawable";
        public static final String EXTRA_CANCELABLE = "extra_cancelable";
        public static final String EXTRA_NEUTRAL_TITLE = "extra_neutral_title";
        public static final String EXTRA_SINGLE_TITLE = "extra_single_title";
        private String title = null;
        private String description = null;
        private boolean cancelable = true;
        /**
         * -1 means no logo.
         */
        private int drawable = -1;
        private String primaryTitle = null;
        private String neutralTitle = null;
        private String singleTitle = null;


        public Builder() {
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setDrawable(int drawable) {
            this.drawable = drawable;
            return this;
        }

        public Builder setNeutralTitle(String neutralTitle) {
            this.neutralTitle = neutralTitle;
            return this;
        }

        public Builder setSingleTitle(String singleTitle) {
            this.singleTitle = singleTitle;
            return this;
        }


        /**
         * Every field is written, nulls included, so each key is present in the bundle.
         */
        public RateDialogFragment build() {
            RateDialogFragment dialog = new RateDialogFragment();

            Bundle args = new Bundle();

            args.putString(EXTRA_TITLE, title);
            args.putString(EXTRA_DESC, description);

            args.putBoolean(EXTRA_CANCELABLE, cancelable);
            args.putInt(EXTRA_DRAWABLE, drawable);
            args.putString(EXTRA_NEUTRAL_TITLE, neutralTitle);
            args.putString(EXTRA_SINGLE_TITLE, singleTitle);

            dialog.setArguments(args);
            return dialog;
        }

    }
}
