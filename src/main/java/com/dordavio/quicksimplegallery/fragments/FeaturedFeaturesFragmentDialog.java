/*
 * Shows a full-screen dialog whose body is a WebView loading a bundled HTML page, picked by the
 * dialog type given to newInstance and, for the what's-new type, by which app variant
 * AppVersionsManager reports. newInstance stores the title and type in the arguments bundle, and
 * onCreateDialog reads them back before calling setupViews. It then adds an OK button, plus an
 * upgrade button that opens PurchasePremiumActivity when the full version is not purchased and the
 * variant is not the plain gallery. onStart stretches the window to match the parent in both
 * directions.
 */
package com.dordavio.quicksimplegallery.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.activity.PurchasePremiumActivity;
import com.dordavio.quicksimplegallery.classes.AppVersionsManager;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;
import com.dordavio.quicksimplegallery.classes.FullVersionManager;

public class FeaturedFeaturesFragmentDialog extends DialogFragment {
  public static final int DIALOG_TYPE_WHATS_NEW = 1;
  public static final int DIALOG_TYPE_PREMIUM = 2;
  View mLayout;
  /**
   * Stays 0 until onCreateDialog reads it from the arguments; setupViews branches on it, so it
   * must be assigned before setupViews runs.
   */
  int mDialogType = 0;

  public static FeaturedFeaturesFragmentDialog newInstance(String title, int dialogType) {
    FeaturedFeaturesFragmentDialog aDialog = new FeaturedFeaturesFragmentDialog();
    Bundle args = new Bundle();
    args.putString("title", title);
    args.putInt("dialogType", dialogType);
    aDialog.setArguments(args);
    return aDialog;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Keeps this fragment instance across configuration changes, which is why onDestroyView clears
    // the dismiss message.
    setRetainInstance(true);
  }

  @Override
  public void onDestroyView() {
    // Without clearing the dismiss message, destroying the view of the retained fragment on a
    // configuration change would dismiss its dialog.
    if (getDialog() != null && getRetainInstance()) {
      getDialog().setDismissMessage(null);
    }
    super.onDestroyView();
  }

  @Override
  public void onStart(){
    super.onStart();
    Dialog aDialog = getDialog();

    if (aDialog != null) {
      // The size is set in onStart, when the dialog window exists, so the dialog fills the screen
      // in both directions.
      aDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    String aTitle = getArguments().getString("title");
    mDialogType = getArguments().getInt("dialogType");

    LayoutInflater inflater = getActivity().getLayoutInflater();
    mLayout = inflater.inflate(R.layout.featured_features_dialog, null);

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.FullScreenDialog);
    builder.setTitle(aTitle);

    setupViews(mLayout);

    builder.setView(mLayout);

    // The empty listener is enough, because AlertDialog dismisses itself after any button click.
    builder.setPositiveButton(CommonFunctions.getString(R.string.general_ok), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
      }
    });

    // The upgrade button appears only for variants other than the plain gallery when nothing has
    // been purchased.
    if (!FullVersionManager.isPurchased() && !AppVersionsManager.isGallery()) {
      builder.setNeutralButton(R.string.general_upgrade, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          Intent aIntent = new Intent(getActivity(), PurchasePremiumActivity.class);
          getActivity().startActivity(aIntent);
        }
      });
    }

    return builder.create();
  }

  void setupViews(View theLayout) {
    WebView aWebview = theLayout.findViewById(R.id.webview);

    WebSettings webSettings = aWebview.getSettings();
    webSettings.setJavaScriptEnabled(false);

    // A plain WebViewClient keeps any link taps inside this WebView instead of handing them to an
    // external browser.
    WebViewClient aWebViewClient = new WebViewClient();
    aWebview.setWebViewClient(aWebViewClient);

    // Any type other than DIALOG_TYPE_WHATS_NEW, including the default 0, loads the premium page.
    // A what's-new dialog on a variant matching none of the three checks loads nothing and stays
    // blank.
    if (mDialogType == DIALOG_TYPE_WHATS_NEW) {
      if (AppVersionsManager.isGalleryElitePro()) {
        aWebview.loadUrl("file:///android_asset/whatsnew_elite.html");
      } else if (AppVersionsManager.isEZGallery()) {
        aWebview.loadUrl("file:///android_asset/whatsnew_ez.html");
      } else if (AppVersionsManager.isGallery()) {
        aWebview.loadUrl("file:///android_asset/whatsnew_gallery.html");
      }
    } else {
      aWebview.loadUrl("file:///android_asset/premium.html");
    }
  }
}
