/*
 * Shows a list dialog of keyboards: the two built-in names, then each entry of the activity's
 * "keyboards" string set with its last comma and what follows cut off. Choosing a row stores the
 * full entry under "selectedKeyboard" in the activity's private preferences, then calls back the
 * host activity, which must implement DialogListener.
 */
package com.beltevex.vocalkeyboard;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class KeyboardSelectionDialog extends DialogFragment {

    public interface DialogListener {
        public void onDialogPositiveClick(DialogFragment dialog);
    }

    DialogListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here on attach, with a message
            // naming the activity.
            mListener = (DialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement DialogListener");
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final SharedPreferences settings = getActivity().getPreferences(Activity.MODE_PRIVATE);
        Set<String> keyboards = settings.getStringSet("keyboards", null);
        final List<String> allKeyboards = new ArrayList<>();
        allKeyboards.add("Default Piano");
        allKeyboards.add("Electric Piano");
        if (keyboards != null) {
            for (String keyboard : keyboards) {
                // Each stored entry must contain a comma, or lastIndexOf returns -1 and substring
                // throws; "Rock,abc" is shown as "Rock".
                allKeyboards.add(keyboard.substring(0, keyboard.lastIndexOf(",")));
            }
        }
        // This list parallels allKeyboards, since both iterate the same set instance, so a clicked
        // row's index maps its label to the full stored entry.
        final List<String> boards = new ArrayList<>();
        boards.add("Default Piano");
        boards.add("Electric Piano");
        if (keyboards != null) {
            for (String keyboard : keyboards) {
                boards.add(keyboard);
            }
        }
        String[] items = new String[allKeyboards.size()];
        for (int i = 0; i < allKeyboards.size(); i++)
            items[i] = allKeyboards.get(i);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Choose a keyboard")
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("selectedKeyboard", boards.get(which));
                        editor.apply();
                        // The listener runs after apply, which updates the in-memory preferences
                        // at once, so it reads the new selection.
                        mListener.onDialogPositiveClick(KeyboardSelectionDialog.this);
                    }
                });
        return builder.create();
    }
}
