/*
 * A dialog that turns the image viewer's info panel on or off and opens CustomizeInfoPanelActivity
 * to choose its lines. The checkbox saves its setting at once. Closing the dialog resets
 * InfoPanelManager and broadcasts refillInfoPanel, so each ImageViewerFragment rebuilds its panel.
 */
package com.dordavio.quicksimplegallery.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.activity.CustomizeInfoPanelActivity;
import com.dordavio.quicksimplegallery.classes.PreferencesManager;
import com.dordavio.quicksimplegallery.infoPanel.InfoPanelManager;

public class InfoPanelSettingsDialogFragment extends DialogFragment {
    View mLayout;

    public InfoPanelSettingsDialogFragment(){
    }

    public static InfoPanelSettingsDialogFragment newInstance() {
        return new InfoPanelSettingsDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps the dialog fragment across configuration changes.
        setRetainInstance(true);
    }


    @Override
    public void onDestroyView() {
        // Clearing the dismiss message stops the destroyed view of a retained dialog from
        // dismissing this fragment during a configuration change.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        mLayout = inflater.inflate(R.layout.info_panel_settings_dialog, null);
        CheckBox showInfoPanelCheckBox = mLayout.findViewById(R.id.showInfoPanelCheckBox);
        showInfoPanelCheckBox.setChecked(Globals.showInfoPanel);
        showInfoPanelCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Globals.showInfoPanel = isChecked;
                // Saved on every change, so the setting persists however the dialog is closed.
                PreferencesManager.saveShowInfoPanelToPreferences();
            }
        });

        Button customizeButton = mLayout.findViewById(R.id.customizeButton);
        customizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = InfoPanelSettingsDialogFragment.this.getActivity();
                if(activity == null){
                    return;
                }

                Intent intent = new Intent(activity, CustomizeInfoPanelActivity.class);
                InfoPanelSettingsDialogFragment.this.getActivity().startActivity(intent);
            }
        });

        builder.setView(mLayout)
                .setTitle(R.string.imageViewer_infoPanelMenuItem);
        builder.setPositiveButton(R.string.general_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The close button and any other dismissal, handled in onDismiss, both end in
                // refreshInfoPanelInFragments.
                refreshInfoPanelInFragments();
            }
        });

        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        refreshInfoPanelInFragments();
    }

    void refreshInfoPanelInFragments() {
        InfoPanelManager.reset();

        final Intent broadcastIntent = new Intent("com.dordavio.quicksimplegallery.refillInfoPanel");
        // The application context is used so the broadcast does not depend on this fragment still
        // being attached.
        LocalBroadcastManager.getInstance(Globals.mApplicationContext).sendBroadcast(broadcastIntent);

        dismiss();
    }
}
