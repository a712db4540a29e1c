/*
 * Shows an error with a header, title, description, optional image and one positive button, all
 * read from the arguments Bundle that Builder fills. Pressing the button sends its text to the
 * hosting activity's OnDialogActionListener, so that text doubles as the action name, and the
 * dialog stays open. Whether the dialog can be cancelled is also set from the arguments each time
 * the view is created.
 */
package net.quavelix.keyvpn.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import net.quavelix.keyvpn.R;

public class ErrorDialog extends AppCompatDialogFragment {

    /**
     * Receives the label of the pressed button, which is the only way a caller can tell which
     * action ran.
     */
    public interface OnDialogActionListener {
        void onDialogAction(String action);
    }

    public interface OnNetworkDialogListener {
        void onNetworkRate();

        void onNetworkLater();

        void onNetworkDismiss();

        void onRetry(int errorCount);
    }

    /**
     * Null when the activity does not implement the interface; the button then does nothing.
     */
    private OnDialogActionListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnDialogActionListener) {
            listener = (OnDialogActionListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.DialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_error, container, false);
        // Builder.build always sets these, so dialogs must come from it.
        Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.error_header)).setText(args.getString(Builder.EXTRA_HEADER));
        ((TextView) view.findViewById(R.id.error_title)).setText(args.getString(Builder.EXTRA_TITLE));
        ((TextView) view.findViewById(R.id.error_description)).setText(args.getString(Builder.EXTRA_DESC));
        // -1 means no drawable was set, and the image view keeps what the layout gives it.
        int drawable = args.getInt(Builder.EXTRA_DRAWABLE, -1);
        if (drawable != -1) {
            ((ImageView) view.findViewById(R.id.error_image)).setImageResource(drawable);
        }
        final String positiveText = args.getString(Builder.EXTRA_POSITIVE_TEXT);
        Button positive = view.findViewById(R.id.error_button_positive);
        positive.setText(positiveText);
        positive.setOnClickListener(v -> {
            if (listener != null) {
                listener.onDialogAction(positiveText);
            }
        });
        // This is the fragment's own setCancelable, not Builder's; without the key the dialog is
        // cancelable.
        setCancelable(args.getBoolean(Builder.EXTRA_CANCELABLE, true));
        return view;
    }

    /**
     * Each setter writes one key into a single Bundle that build passes to a new dialog. An unset
     * key reads as null text, no image, or cancelable.
     */
    public static class Builder {
        static final String EXTRA_CANCELABLE = "extra_cancelable";
        static final String EXTRA_TITLE = "extra_title";
        static final String EXTRA_DESC = "extra_desc";
        static final String EXTRA_HEADER = "extra_header";
        static final String EXTRA_DRAWABLE = "extra_drawable";
        static final String EXTRA_POSITIVE_TEXT = "extra_positive_text";

        private final Bundle args = new Bundle();

        public Builder setCancelable(boolean cancelable) {
            args.putBoolean(EXTRA_CANCELABLE, cancelable);
            return this;
        }

        public Builder setTitle(String title) {
            args.putString(EXTRA_TITLE, title);
            return this;
        }

        public Builder setDescription(String description) {
            args.putString(EXTRA_DESC, description);
            return this;
        }

        public Builder setHeader(String header) {
            args.putString(EXTRA_HEADER, header);
            return this;
        }

        public Builder setDrawable(int drawable) {
            args.putInt(EXTRA_DRAWABLE, drawable);
            return this;
        }

        // buttons beside the positive one: the dialog has none, the only form the app builds
        public Builder setButtonCount(int buttonCount) {
            // Nothing is written to the arguments, so any count has no effect.
            return this;
        }

        public Builder setPositiveText(String positiveText) {
            args.putString(EXTRA_POSITIVE_TEXT, positiveText);
            return this;
        }

        public ErrorDialog build() {
            ErrorDialog dialog = new ErrorDialog();
            dialog.setArguments(args);
            return dialog;
        }
    }
}
