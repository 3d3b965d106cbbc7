/*
 * Maps the selected theme code in Globals.theme to style resources, display names and colors. When
 * the theme is THEME_CUSTOM, colors come from the user's custom values in Globals. Otherwise they
 * come from the shared Globals.mThemeItems cache, which reads them from the Context's theme. The
 * colorful black theme also gives fixed colors to tabs through the tab navigation manager. Every
 * method is static and reads global state, so each result follows whatever Globals holds at call
 * time.
 */
package com.dordavio.quicksimplegallery.classes;

import android.content.Context;
import android.graphics.Color;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.classes.tabs.TabsNavigationManager;

public class ThemeManager {
	/**
	 * Theme codes compared against Globals.theme and Globals.baseCustomTheme; THEME_CUSTOM takes
	 * its primary and accent colors from Globals fields.
	 */
	public static final int THEME_DARK_BLUE = 1;
	public static final int THEME_WHITE = 2;
	public static final int THEME_BLACK = 3;
	public static final int THEME_BLACK_COLORFUL = 4;
	public static final int THEME_PURE_BLACK = 5;
	public static final int THEME_PURE_WHITE = 6;
	public static final int THEME_CUSTOM = 100;

	/**
	 * Codes for the image viewer background choice; getBackgroundColor turns them into display
	 * names.
	 */
	public static final int IMAGE_VIEWER_BACKGROUND_THEME_COLOR = 1;
	public static final int IMAGE_VIEWER_BACKGROUND_BLACK = 2;
	public static final int IMAGE_VIEWER_BACKGROUND_50_GRAY = 3;
	public static final int IMAGE_VIEWER_BACKGROUND_WHITE = 4;
	public static final int IMAGE_VIEWER_BACKGROUND_CUSTOM = 5;
	public static final int IMAGE_VIEWER_BACKGROUND_BLURRED_IMAGE = 6;

	public ThemeManager() {

	}

	/**
	 * Returns the accent color for every theme, including the colorful one.
	 */
	public static int getScrollBarColor(Context context) {
		if(Globals.theme == ThemeManager.THEME_BLACK_COLORFUL) {
			return getAccentColor(context);
		} else {
			return getAccentColor(context);
		}
	}
	
	/**
	 * In the colorful theme, getIndexById turns the tab id into a position, and
	 * getColorForColorfulTheme turns that position back into the tab id to pick the color.
	 */
	public static int getBreadcrumbColor(Context context, int tabId){
		if(Globals.theme == ThemeManager.THEME_BLACK_COLORFUL) {
			return getColorForColorfulTheme(context, Globals.mTabsNavigationManager.getIndexById(tabId));
		} else {
			return getPrimaryColor(context);
		}
	}
	
	/**
	 * index is a position in the tab list, not a tab id. Tab ids without a fixed color here fall
	 * back to the primary color.
	 */
	public static int getColorForColorfulTheme(Context context, int index) {
		int tabid = Globals.mTabsNavigationManager.getItem(index).id;
		if(tabid == TabsNavigationManager.TAB_ALL_MEDIA) {
			return 0xFF713EFF;
		} else if(tabid == TabsNavigationManager.TAB_FOLDERS) {
			return 0xFFF68A00;
		} else if(tabid == TabsNavigationManager.TAB_VIDEOS) {
			return 0xFF00BB25;
		} else if(tabid == TabsNavigationManager.TAB_PHOTOS){
			return 0xFF713EFF;
		} else if(tabid == TabsNavigationManager.TAB_NESTED_FOLDERS){
			return 0xFF008BD3;
		} else if(tabid == TabsNavigationManager.TAB_FAVORITES){
			return 0xFF0042D0;
		} else {
			return getPrimaryColor(context);
		}
	}
	
	/**
	 * A custom theme returns the user's accent color from Globals; every other theme reads
	 * colorAccent through the cached ThemeItems value.
	 */
	public static int getAccentColor(Context context){
		if(Globals.theme == THEME_CUSTOM){
			return Globals.customAccentColor;
		} else if(Globals.theme == THEME_BLACK_COLORFUL) {
			return Globals.mThemeItems.getThemeAccentColor(context);
		} else {
			return Globals.mThemeItems.getThemeAccentColor(context);
		}
	}
	
	public static int getPrimaryColor(Context context){
		if(Globals.theme == THEME_CUSTOM){
			return Globals.customPrimaryColor;
		} else if(Globals.theme == THEME_BLACK_COLORFUL) {
			return Globals.mThemeItems.getThemePrimaryColor(context);
		} else {
			return Globals.mThemeItems.getThemePrimaryColor(context);
		}
	}
	
	public static int getThemeResourceId()
	{
		// For the custom theme, the style comes from baseCustomTheme. An unlisted base, including
		// THEME_DARK_BLUE, gives the dark blue style.
		if (Globals.theme == THEME_CUSTOM) {
			switch(Globals.baseCustomTheme){
			case THEME_WHITE:
				return R.style.Theme_WhiteTheme;
			case THEME_BLACK:
				return R.style.Theme_BlackTheme;
			case THEME_BLACK_COLORFUL:
				return R.style.Theme_BlackColorfulTheme;
			case THEME_PURE_BLACK:
				return R.style.Theme_PureBlackTheme;
			case THEME_PURE_WHITE:
				return R.style.Theme_PureWhiteTheme;
			default:
				return R.style.Theme_DarkBlueTheme;
			}
		} else if (Globals.theme == THEME_WHITE) {
			return R.style.Theme_WhiteTheme;
		} else if (Globals.theme == THEME_BLACK) {
			return R.style.Theme_BlackTheme;
		} else if (Globals.theme == THEME_BLACK_COLORFUL) {
			return R.style.Theme_BlackColorfulTheme;
		} else if (Globals.theme == THEME_PURE_BLACK) {
			return R.style.Theme_PureBlackTheme;
		} else if (Globals.theme == THEME_PURE_WHITE) {
			return R.style.Theme_PureWhiteTheme;
		} else {
			return R.style.Theme_DarkBlueTheme;
		}
	}

	// background of status bar
	public static int getStatusBarBackgroundColor(Context context) {
		// A custom theme uses its primary color instead of the theme's statusBarColor attribute.
		if (Globals.theme == THEME_CUSTOM)
			return Globals.customPrimaryColor;
		return Globals.mThemeItems.getStatusBarColor(context);
	}

	/**
	 * Icon colors come from ThemeItems for every theme, including the custom one.
	 */
	public static int getToolbarIconColor(Context context) {
		return Globals.mThemeItems.getToolbarIconColor(context);
	}

	public static int getMediaViewerToolbarIconColor(Context context) {
		return Globals.mThemeItems.getMediaViewerToolbarIconColor(context);
	}

	public static String getBackgroundColor(int type)
	{
		switch (type) {
			case IMAGE_VIEWER_BACKGROUND_BLACK:
				return CommonFunctions.getString(R.string.array_backgroundBlack);
			case IMAGE_VIEWER_BACKGROUND_50_GRAY:
				// Each '%' is doubled, which is the escaped form a format string reads as one
				// literal percent sign.
				return CommonFunctions.getString(R.string.array_background_50Grey).replace("%","%%");
			case IMAGE_VIEWER_BACKGROUND_WHITE:
				return CommonFunctions.getString(R.string.array_background_white);
			case IMAGE_VIEWER_BACKGROUND_CUSTOM:
				return CommonFunctions.getString(R.string.array_background_custom);
			case IMAGE_VIEWER_BACKGROUND_BLURRED_IMAGE:
				return CommonFunctions.getString(R.string.array_background_blurredImage);
			// default sits just above the theme-color case, so any unknown type falls through to
			// the theme-color name.
			default:
			case IMAGE_VIEWER_BACKGROUND_THEME_COLOR:
				return CommonFunctions.getString(R.string.array_backgroundThemeColor);
		}
	}

	public static String getThemeName(int Theme)
	{
		switch (Theme) {
			case THEME_DARK_BLUE:
				return CommonFunctions.getString(R.string.array_themeBlue);
			case THEME_WHITE:
				return CommonFunctions.getString(R.string.array_themeLight);
			case THEME_BLACK:
				return CommonFunctions.getString(R.string.array_themeDark);
			case THEME_BLACK_COLORFUL:
				return CommonFunctions.getString(R.string.array_themeBlackColorful);
			case THEME_CUSTOM:
				return CommonFunctions.getString(R.string.array_themeCustom);
			case THEME_PURE_BLACK:
				return CommonFunctions.getString(R.string.array_themePureBlack);
			case THEME_PURE_WHITE:
				return CommonFunctions.getString(R.string.array_themePureWhite);
			// Unknown codes get the blue theme's name, matching the dark blue fallback of
			// getThemeResourceId.
			default:
				return CommonFunctions.getString(R.string.array_themeBlue);
		}
	}
	
	public static int getActionModeBackgroundColor(Context context) {
		int col = getPrimaryColor(context);
		int red1 = Color.red(col);
	    int green1 = Color.green(col);
	    int blue1 = Color.blue(col);
	    
	    int red2 = Color.red(0xFF000000);
	    int green2 = Color.green(0xFF000000);
	    int blue2 = Color.blue(0xFF000000);

	    // Blend weight between the primary color and black. Black's channels are all 0, so each
	    // channel is simply scaled by t and truncated. For example, a primary red of 100 gives
	    // (int)(0.8039216 * 100) = 80.
	    float t = 0.8039216f;
	    
	    int r = (int)((t*red1) + (1-t)*red2);
	    int g = (int)((t*green1) + (1-t)*green2);
	    int b = (int)((t*blue1) + (1-t)*blue2);
	    
		// Alpha is forced to 255 whatever the primary color's alpha is.
		return Color.argb(255, r, g, b);
	}
	
	/**
	 * Builds a style name from the channels in hex and looks it up among the app's style
	 * resources; getIdentifier gives 0 when no such style exists. Channels are written without
	 * zero padding. For example, alpha 255, red 0, green 16 and blue 255 give "ff", "0", "10" and
	 * "ff", which makes the name style0xFF010FF.
	 */
	public static int getStyleFromColor(Context context, int color){
		String colorHex = Integer.toString(Color.alpha(color), 16);
		colorHex += Integer.toString(Color.red(color), 16);
		colorHex += Integer.toString(Color.green(color), 16);
		colorHex += Integer.toString(Color.blue(color), 16);
		String styleId = "style0x" + colorHex.toUpperCase();
		int id = context.getResources().getIdentifier(styleId, "style", context.getPackageName());
		return id;
	}

}
