package com.dordavio.quicksimplegallery.activity;

import android.os.Bundle;

import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.fragments.PremiumFragment;

/**
 * The purchase screen: shows the premium page (what premium brings and its Buy button) outside the
 * main screen's tabs.
 */
public class PurchasePremiumActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);

        setUpToolbar();
        setTitle(R.string.general_upgrade);

        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, new PremiumFragment()).commit();
    }
}
