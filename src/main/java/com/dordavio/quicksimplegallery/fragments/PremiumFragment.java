/*
 * Shows the premium-upgrade screen: it inflates a layout, fills a text view with HTML read from a
 * raw resource, and wires three buttons. The buy button hands off to the purchase flow and the
 * info button opens a dialog. The remove-tab button is active only once the day count from
 * FullVersionManager has reached zero; clicking it sets and saves a global flag, then asks the
 * main activity to rebuild its tabs.
 */
package com.dordavio.quicksimplegallery.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.activity.MainFragmentActivity;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;
import com.dordavio.quicksimplegallery.classes.FullVersionManager;
import com.dordavio.quicksimplegallery.classes.PreferencesManager;
import com.rilixtech.materialfancybutton.MaterialFancyButton;

public class PremiumFragment extends BaseFragment {
    public PremiumFragment() {
    }

    /**
     * Passes the tab index to the base class; retaining the instance keeps this fragment object
     * across configuration changes.
     */
    @SuppressLint("ValidFragment")
    public PremiumFragment(boolean disableAutoLock, boolean autoAddTab, int currentTab) {
        super(currentTab);

        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.premium_fragment, container, false);

        String premiumFeatures = CommonFunctions.readRawTextFile(R.raw.ezgallery_premium);
        ((TextView)layout.findViewById(R.id.premiumFeaturesTextView)).setText(Html.fromHtml(premiumFeatures));
        ((MaterialFancyButton)layout.findViewById(R.id.buyButton)).setOnClickListener(v -> {
            startIAP();
        });

        MaterialFancyButton removePremiumTabButton = (MaterialFancyButton)layout.findViewById(R.id.removePremiumButton);
        // Zero or fewer remaining days enables removal; otherwise the button stays disabled and
        // the count is shown, e.g. 3 becomes "3 days".
        if (FullVersionManager.getNumDaysBeforeDisablingPremiumTab() <= 0) {
            removePremiumTabButton.setEnabled(true);
            removePremiumTabButton.setOnClickListener(v -> {
                // Both the in-memory flag and the saved preference are updated before the tabs are
                // rebuilt.
                Globals.premiumTabRemoved = true;
                PreferencesManager.savePremiumTabRemovedToPreferences(Globals.mApplicationContext, Globals.premiumTabRemoved);
                // Only a MainFragmentActivity host gets its tabs rebuilt; under any other host the
                // flag is still saved.
                if (getActivity() instanceof MainFragmentActivity) {
                    ((MainFragmentActivity)getActivity()).setTabs();
                }
            });
        }
        else {
            removePremiumTabButton.setEnabled(false);
            ((TextView)layout.findViewById(R.id.numDaysToRemoveTextView)).setText(FullVersionManager.getNumDaysBeforeDisablingPremiumTab() + " days");
        }

        ((MaterialFancyButton)layout.findViewById(R.id.whatsInPremiumButton)).setOnClickListener(v -> {
            WhatsInPremiumDialogFragment fragment = (WhatsInPremiumDialogFragment) WhatsInPremiumDialogFragment.newInstance(null);
            fragment.show(getActivity().getSupportFragmentManager(), "whatsInPremium");
        });
        return layout;
    }

    public void startIAP() {
        // Relies on getActivity, so this must be called while the fragment is attached.
        CommonFunctions.openPurchaseApp(getActivity());
    }
}
