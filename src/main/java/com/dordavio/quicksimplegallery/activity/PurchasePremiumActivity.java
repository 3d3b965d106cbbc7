package com.dordavio.quicksimplegallery.activity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;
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

        Toolbar toolbar = findViewById(R.id.toolbarAB);
        setSupportActionBar(toolbar);
        CommonFunctions.setToolbarBackground(toolbar, this);
        setTitle(R.string.general_upgrade);

        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, new PremiumFragment()).commit();
    }
}
