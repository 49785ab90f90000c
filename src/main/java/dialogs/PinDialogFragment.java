/*
 * Builds a titleless dialog that compares the typed text with the PIN that newInstance stored in
 * the arguments. On empty or wrong input the dialog stays open so the listener can react, and only
 * a match closes it.
 */
package dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.platinumSZ.livestore.R;

/**
 * Asks for the parental PIN: an empty entry, a wrong one and the right one each tell the listener;
 * the right one also closes the dialog.
 */
public class PinDialogFragment extends DialogFragment {

    /**
     * Must be set before OK is pressed, because the click handler calls it without a null check.
     */
    public PinListener pinListener;

    public interface PinListener {
        void onPinEmpty();

        void onPinIncorrect();

        void onPinCorrect();
    }

    /**
     * The expected PIN goes into the arguments bundle, which the fragment framework keeps when it
     * re-creates the fragment, unlike a plain field.
     */
    public static PinDialogFragment newInstance(String pin) {
        PinDialogFragment fragment = new PinDialogFragment();
        Bundle args = new Bundle();
        args.putString("pin", pin);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_pin, container, false);
        EditText pinEdit = view.findViewById(R.id.et_pin);
        // Cancel only dismisses, and no listener method is called.
        view.findViewById(R.id.btn_pin_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.btn_pin_ok).setOnClickListener(v -> {
            String pin = pinEdit.getText().toString();
            if (pin.isEmpty()) {
                pinListener.onPinEmpty();
            } else if (!pin.equals(requireArguments().getString("pin"))) {
                pinListener.onPinIncorrect();
            } else {
                pinListener.onPinCorrect();
                // Dismiss runs after the callback, so the listener still runs while the dialog is
                // attached.
                dismiss();
            }
        });
        pinEdit.requestFocus();
        return view;
    }
}
