/*
 * Builds an AlertDialog from a string kept in the fragment arguments and a raw text resource that
 * is rendered as HTML. The positive button starts PurchasePremiumActivity, and the negative one
 * only dismisses.
 */
package com.dordavio.quicksimplegallery.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.activity.PurchasePremiumActivity;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;

/**
 * Tells why premium is needed (the given message, or a general one when it is null) and lists what
 * premium brings; Upgrade opens the purchase screen.
 */
public class WhatsInPremiumDialogFragment extends DialogFragment {

    /**
     * The message goes in the arguments Bundle so it survives the fragment being recreated. A null
     * message is stored as null and replaced with the default when the dialog is built.
     */
    public static DialogFragment newInstance(String message) {
        WhatsInPremiumDialogFragment frag = new WhatsInPremiumDialogFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = getArguments().getString("message");
        if (message == null)
            message = CommonFunctions.getString(R.string.general_defaultUpgradeMessage);

        String premiumFeatures = CommonFunctions.readRawTextFile(R.raw.ezgallery_premium);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.general_upgrade);
        // The message is escaped so characters such as < or & show as typed. The features text is
        // left as markup and rendered. Two breaks separate the two parts.
        builder.setMessage(Html.fromHtml(Html.escapeHtml(message) + "<br><br>" + premiumFeatures));
        builder.setPositiveButton(R.string.general_upgrade, (dialog, which) ->
                startActivity(new Intent(getActivity(), PurchasePremiumActivity.class)));
        builder.setNegativeButton(R.string.general_close, null);

        return builder.create();
    }
}
