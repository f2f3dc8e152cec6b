package dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.resources.StringRes;

/**
 * Asks for a web address to open in the device's browser window.
 */
public class UrlDialog extends DialogFragment {
    public interface Listener {
        void onUrlEntered(String text);

        void onDismiss();
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        EditText input = new EditText(requireContext());
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        return new AlertDialog.Builder(requireContext())
                .setView(input)
                .setPositiveButton(StringRes.common__actions__ok, (dialog, which) -> {
                    if (listener != null) listener.onUrlEntered(input.getText().toString());
                })
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) listener.onDismiss();
    }
}
