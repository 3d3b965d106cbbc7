package com.dordavio.quicksimplegallery.classes;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.Metadata;
import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.activity.BaseActivity;
import com.dordavio.quicksimplegallery.activity.MainFragmentActivity;
import com.dordavio.quicksimplegallery.activity.PickCopyFolderActivity;
import com.dordavio.quicksimplegallery.database.DatabaseCreator;
import com.dordavio.quicksimplegallery.fragments.CustomizableDialogFragment;
import com.dordavio.quicksimplegallery.interfaces.DialogButtonClickedProcessor;
import com.dordavio.quicksimplegallery.painters.BasePainter;
import com.dordavio.quicksimplegallery.painters.BasicFolderPainter;
import com.dordavio.quicksimplegallery.painters.CenteredTextFolderPainter;
import com.dordavio.quicksimplegallery.painters.CleanThumbnailFolderPainter;
import com.dordavio.quicksimplegallery.painters.GridImagePainter;
import com.dordavio.quicksimplegallery.painters.ListFolderPainter;
import com.dordavio.quicksimplegallery.painters.ListImagePainter;
import com.dordavio.quicksimplegallery.painters.MosaicImagePainter;
import com.dordavio.quicksimplegallery.pool.BitmapPool;
import com.dordavio.quicksimplegallery.views.ListOfFoldersAndImagesView;
import com.dordavio.quicksimplegallery.views.ListOfSomethingView;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonFunctions
{
	/**
	 * Matches optionally negative integers.
	 */
	private static Pattern mPattern = Pattern.compile("-?\\d+");
	static boolean mAlreadyAskedForWritePermission = false;

	public static BasePainter getFoldersPainter(ListOfSomethingView aView, Context aContext)
	{
		int foldersViewStyle = Globals.foldersViewStyle;
		// nested folders have their own view style
		if (aView instanceof ListOfFoldersAndImagesView)
			foldersViewStyle = Globals.nestedFoldersViewStyle;

		BasePainter painter = null;
		switch (foldersViewStyle)
		{
			case 1 : painter = new BasicFolderPainter(aView, aContext); break;
			case 2 : painter = new CenteredTextFolderPainter(aView, aContext); break;
			case 3 : painter = new CleanThumbnailFolderPainter(aView, aContext); break;
			case 6 : painter = new ListFolderPainter(aView, aContext); break;
		}

		// The picking flag is set only when hosted by MainFragmentActivity.
		if (aContext instanceof MainFragmentActivity)
			painter.mIsPicking = ((MainFragmentActivity) aContext).mIsFromPickingIntent != BaseActivity.PICK_INTENT_NO;

		return painter;
	}

	public static BasePainter getImagesPainter(ListOfSomethingView aView, int aViewType, String aViewName, Context aContext)
	{
		DatabaseCreator.TableViewProperties properties = Globals.mDatabaseWrapper.loadViewProperties(aViewType, aViewName);
		int imagesViewStyle = Globals.imagesViewStyle;
		// stored properties of this view override the global style
		if (properties != null)
			imagesViewStyle = properties.viewStyle;

		if (imagesViewStyle == 7)
			return new MosaicImagePainter(aView);
		else if (imagesViewStyle == 4)
			return new GridImagePainter(aView);
		else if (imagesViewStyle == 5)
			return new ListImagePainter(aView, aContext);

		// Any style other than 7, 4 or 5 gives no painter.
		return null;
	}

	// black for light colors, white for dark ones
	public static int getContrastColor(int aColor)
	{
		// Luma weights 0.299/0.587/0.114. Pure red gives 1 - 0.299 = 0.701 and gets white text.
		// Yellow gives 1 - 0.886 = 0.114 and gets black.
		double darkness = 1.0 - (Color.red(aColor) * 0.299 + Color.green(aColor) * 0.587 + Color.blue(aColor) * 0.114) / 255.0;
		int value = darkness < 0.5 ? 0 : 255;
		return Color.argb(255, value, value, value);
	}

	/**
	 * Returns 0 past the end, which the natural comparison treats as the terminator.
	 */
	static char charAt(String s, int i)
	{
		if (i >= s.length())
			return (char) 0;
		else
			return s.charAt(i);
	}

	/**
	 * Both strings start at a digit. The longer digit run wins, so "123" beats "99". With equal
	 * lengths, the first differing digit decides: "123" against "129" gives -1.
	 */
	static int compareRight(String a, String b)
	{
		int bias = 0;
		int ia = 0;
		int ib = 0;

		// The longest run of digits wins.  That aside, the greatest
		// value wins, but we can't know that it will until we've scanned
		// both numbers to know that they have the same magnitude, so we
		// remember it in BIAS.
		for (;; ia++, ib++) {
		char ca = charAt(a, ia);
		char cb = charAt(b, ib);

		if (!Character.isDigit(ca) && !Character.isDigit(cb))
		  return bias;
		else if (!Character.isDigit(ca))
		  return -1;
		else if (!Character.isDigit(cb))
		  return +1;
		else if (ca < cb) {
		  if (bias == 0)
		    bias = -1;
		} else if (ca > cb) {
		  if (bias == 0)
		    bias = +1;
		} else if (ca == 0 && cb == 0)
		  return bias;
		}
	}

	/**
	 * Natural order: digit runs compare by numeric value, and leading spaces and zeros are skipped
	 * before each comparison, so "img9" sorts before "img10". charAt returns 0 past the end, and
	 * that 0 ends both strings.
	 */
	public static int compareByNumberInName(String aName1, String aName2)
	{
		int ia = 0, ib = 0;
		int nza = 0, nzb = 0;
		char ca, cb;
		int result;

		while (true) {
		// only count the number of zeroes leading the last number compared
		nza = nzb = 0;

		ca = charAt(aName1, ia);
		cb = charAt(aName2, ib);

		// skip over leading spaces or zeros
		while (Character.isSpaceChar(ca) || ca == '0') {
		  if (ca == '0') {
		    nza++;
		  } else {
		    // only count consecutive zeroes
		    nza = 0;
		  }

		  ca = charAt(aName1, ++ia);
		}

		while (Character.isSpaceChar(cb) || cb == '0') {
		  if (cb == '0') {
		    nzb++;
		  } else {
		    // only count consecutive zeroes
		    nzb = 0;
		  }

		  cb = charAt(aName2, ++ib);
		}

		// Process run of digits
		if (Character.isDigit(ca) && Character.isDigit(cb)) {
		  if ((result = compareRight(aName1.substring(ia), aName2.substring(ib))) != 0) {
		    return result;
		  }
		}

		// Example: "01" and "1" compare equal once the zero is skipped, so the result is 1 - 0 and
		// "01" sorts after "1".
		if (ca == 0 && cb == 0) {
		  // The strings compare the same; the leading zeroes break the tie.
		  return nza - nzb;
		}

		if (ca < cb) {
		  return -1;
		} else if (ca > cb) {
		  return +1;
		}

		++ia;
		++ib;
		}
	}

	public static int sortStringByNumber(String aText1, String aText2)
	{
		if (Globals.mSortAsNumbers)
		{
			try
			{
				return (Globals.mComparingNamesByNumberFails ? sortByNumberInName3(aText1.toLowerCase(), aText2.toLowerCase()) : compareByNumberInName(aText1.toLowerCase(), aText2.toLowerCase()));
			}
			catch (Exception aE)
			{
				// After one failure the flag stays set, and every later call uses
				// sortByNumberInName3 instead. The failing pair itself compares as equal.
				Globals.mComparingNamesByNumberFails = true;
				return 0;
			}
		}

		return 0;
	}

	/**
	 * Only the digits at the very start of each name count. A name that starts with a number sorts
	 * before one that doesn't, and "10a" sorts after "9b". Parsing as double keeps long digit runs
	 * from throwing, though very long runs lose precision.
	 */
	private static int sortByNumberInName3(String aText1, String aText2)
	{
		if (Globals.mSortAsNumbers)
		{
			int start1Len = 0;
			for (int j = 0; j < aText1.length(); j++)
			{
				if (aText1.charAt(j) >= '0' && aText1.charAt(j) <= '9')
					start1Len++;
				else
					break;
			}

			int start2Len = 0;
			for (int j = 0; j < aText2.length(); j++)
			{
				if (aText2.charAt(j) >= '0' && aText2.charAt(j) <= '9')
					start2Len++;
				else
					break;
			}

			if (start1Len == 0 && start2Len == 0)
				return 0;
			else if (start1Len != 0 && start2Len == 0)
				return -1;
			else if (start1Len == 0 && start2Len != 0)
				return 1;
			else
			{
				try
				{
					double value1 = Double.parseDouble(aText1.substring(0, start1Len));
					double value2 = Double.parseDouble(aText2.substring(0, start2Len));
					if (value1 != value2)
						return (value1 > value2 ? 1 : -1);
					else
						return 0;
				}
				catch (Exception aE)
				{
					aE.printStackTrace();
					return 0;
				}
			}
		}
		else
			return 0;
	}

	/**
	 * mPattern also takes a leading minus, so "img-5" yields -5. Numbers are paired in order, and
	 * the last pair decides: "a1b2" against "a1b3" gives 2 - 3. A name with more numbers sorts
	 * after.
	 */
	public static int sortByNumberInName2(ImageAdapterItem aImageAdapterItem1, ImageAdapterItem aImageAdapterItem2)
	{
		if (Globals.mSortAsNumbers)
		{
			Matcher m1 = mPattern.matcher(aImageAdapterItem1.imageName);
			Matcher m2 = mPattern.matcher(aImageAdapterItem2.imageName);

			int result = 0;
			while (m1.find())
			{
			    if (m2.find())
			    {
			    	result = Integer.parseInt(m1.group())-Integer.parseInt(m2.group()) ;
			    }
			    else
			    	return 1;
			}
			if (m2.find())
				return -1;
			else
				return result;
		}

		return 0;
	}

	public static int getStatusBarHeight(Activity aActivity)
	{
		int result = 0;
		// getIdentifier returns 0 when the resource is missing, and the height then stays 0.
		int resourceId = aActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0)
			result = aActivity.getResources().getDimensionPixelSize(resourceId);
		return result;
	}

	public static int getNavigationBarSize(Activity aActivity)
	{
		Point result = getNavigationBarPoint(aActivity);
		// A side bar comes back as (bar width, usable height), where y >= x, so this returns 0. A
		// bottom bar comes back as (usable width, bar height), so only a bottom bar's height is
		// returned.
		if (result.y < result.x)
			return result.y;
		else
			return 0;
	}

	static Point getNavigationBarPoint(Activity aActivity)
	{
		Rect mostOuterRectangle = new Rect();
		Window window = aActivity.getWindow();

		View mRootView = window.getDecorView();// returns the whole window
		mRootView.getWindowVisibleDisplayFrame(mostOuterRectangle);// mostOuterRectangle.top is now the top of the screen but includes the statusbar height

		// top of the content view
		int mainWindowTopPosition = window.findViewById(android.R.id.content).getTop();

		// Real statusbarheight
		int statusBarHeight = getStatusBarHeight(aActivity);

		Point appUsableSize = getAppUsableScreenSize(aActivity);
		Point realScreenSize = getRealScreenSize(aActivity);

		// navigation bar on the side
		if (appUsableSize.x < realScreenSize.x)
		{
			// The width check comes first, so a side bar wins when both dimensions differ.
			return new Point(realScreenSize.x - appUsableSize.x, appUsableSize.y);
		}

		// navigation bar at the bottom
		if (appUsableSize.y < realScreenSize.y)
		{
			// The status bar height is subtracted from the gap at the bottom.
			return new Point(appUsableSize.x, realScreenSize.y - appUsableSize.y - statusBarHeight);
		}

		// by default, 0, 0
		return new Point();
	}

	public static Point getAppUsableScreenSize(Context aContext)
	{
		WindowManager windowManager = (WindowManager) aContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size;
	}

	static Point getRealScreenSize(Context aContext)
	{
		WindowManager windowManager = (WindowManager) aContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		Point size = new Point();
		display.getRealSize(size);
		return size;
	}

	public static String getSizeNotInBytes(long aSize, DecimalFormat aDecimalFormat)
	{
		String s = "";
		float floatSize = (float) aSize;
		// above 0.1 MB the size is shown in MB
		if (floatSize > 104857.6F)
		{
			// Example: 2,097,152 bytes gives "2.00 MB". 50,000 bytes falls below the threshold and
			// gives "48.83 KB".
			floatSize = floatSize / (1024 * 1024);
			s = aDecimalFormat.format(floatSize) + " MB";
		}
		else
		{
			floatSize = floatSize / 1024;
			s = aDecimalFormat.format(floatSize) + " KB";
		}
		return s;
	}

	private static DecimalFormat mDecimalFormat = null;
	public static DecimalFormat getDecimalFormatWithTwoDecimals()
	{
		// Built once and shared by every caller. It always shows exactly two decimals with locale
		// grouping, e.g. "1,234.50".
		if (mDecimalFormat == null)
		{
			mDecimalFormat = new DecimalFormat();
			mDecimalFormat.setGroupingUsed(true);
			DecimalFormatSymbols symbols = mDecimalFormat.getDecimalFormatSymbols();
			mDecimalFormat.setDecimalFormatSymbols(symbols);
			mDecimalFormat.setMaximumFractionDigits(2);
			mDecimalFormat.setMinimumFractionDigits(2);
		}
		return mDecimalFormat;
	}

	public static String getFormattedDate(long aDateAndTime)
	{
		String date = "";
		java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(Globals.mApplicationContext);
		java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(Globals.mApplicationContext);

		// The user's locale date and time formats, joined by a space. The argument is epoch
		// milliseconds.
		date = dateFormat.format(aDateAndTime) + " " + timeFormat.format(aDateAndTime);

		return date;
	}

	// returns the media store id of the file, 0 if not found, -1 if the query failed
	public static long getMediaItemIdFromProvider(Uri aUri, Context aContext, String aFilePathName)
	{
		long id = 0;

		String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
	    Cursor cursor = aContext.getContentResolver().query(aUri, projection, MediaStore.Images.Media.DATA + "=?", new String[] { aFilePathName }, null);
	    if (cursor == null)
	    	return -1;
	    if (cursor.getCount() > 0)
	    {
	    	cursor.moveToFirst();
		    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
		    id = cursor.getLong(columnIndex);
	    }
	    cursor.close();
		return id;
	}

	public static int deleteFromMediaDB(Context aContext, String aFile)
	{
		if (aFile == null)
			return -1;
		if (aContext == null)
			return -1;

		ArrayList<Uri> contentUris = new ArrayList<Uri>();
		ArrayList<Uri> filesContentUris = new ArrayList<Uri>();
		CommonFunctions.getContentUris(contentUris, filesContentUris);

		int imagesDeleted = 0;
		int filesDeleted = 0;
		for (Uri contentUri : contentUris)
		{
			imagesDeleted += Globals.mApplicationContext.getContentResolver().delete(contentUri,
					MediaStore.Images.Media.DATA + " = ?", new String[] { aFile });
		}
		for (Uri contentUri : filesContentUris)
		{
			filesDeleted += Globals.mApplicationContext.getContentResolver().delete(contentUri,
					MediaStore.Images.Media.DATA + " = ?", new String[] { aFile });
		}

		// Rows removed across all image and file content uris. -1 is returned only for a null file
		// or context.
		int totalFilesDeleted = imagesDeleted + filesDeleted;

		return totalFilesDeleted;
	}

	public static void notifyMediaScannerToRescanFile(String aFilePathName)
	{
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + aFilePathName));

		Globals.mApplicationContext.sendBroadcast(intent);
	}

	public static void notifyMediaScannerToRescanFiles(ArrayList<String> aFilePathNames)
	{
		if (aFilePathNames != null && aFilePathNames.size() != 0)
		{
			String[] filePathNames = new String[aFilePathNames.size()];
			int j = 0;
			for (String filePathName : aFilePathNames)
			{
				filePathNames[j] = filePathName;
				j++;
			}

			// Null MIME types let the scanner infer the type from each file's extension. No
			// completion callback is used.
			MediaScannerConnection.scanFile(Globals.mApplicationContext, filePathNames, null, null);
		}
	}

	public static void askForCopyFolder(Activity aActivity, boolean aCopyFileOperation)
	{
		Intent intent = new Intent(aActivity, PickCopyFolderActivity.class);
		intent.putExtra("isCopy", aCopyFileOperation);
		// The result arrives in aActivity's onActivityResult with request code 6.
		aActivity.startActivityForResult(intent, 6);
	}

	public static void onRequestPermissionsResult(int requestCode, String not_used[], int[] grantResults, Activity aActivity, final FragmentManager manager)
	{
		// Only request code 13 is handled; other codes are ignored.
		if (requestCode == 13)
		{
			// Check if the permission has been granted
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				Globals.receivedPermissionAtLeastOnce = true;
				PreferencesManager.saveReceivedPermissionAtLeastOnceToPreferences(aActivity, true);
				Globals.mFolderScannerData.restartFolderScannerService(Globals.ReloadFolderDataType.rfdReloadAlways);
			}
			else
			{
				// The flag is static, so the explanation dialog shows at most once per process.
				// Later denials return silently.
				if (mAlreadyAskedForWritePermission)
					return;
				mAlreadyAskedForWritePermission = true;
				// explain that the permission is needed, then ask again
				try
				{
					final CustomizableDialogFragment dialogFragment = (CustomizableDialogFragment) CustomizableDialogFragment.newInstance(R.string.general_permissionDenied, R.string.general_errorPermissionToReadFoldersNeeded);
					dialogFragment.setOnDismissListener(new DialogInterface.OnDismissListener()
					{
				      @Override
				      public void onDismiss(DialogInterface aDialogInterface)
				      {
				      	//ask again
						CommonFunctions.askForWriteExternalStoragePermissions(aActivity);
				      }
					});
					dialogFragment.addPositiveButton(R.string.general_ok, new DialogButtonClickedProcessor()
					{
						@Override
						public void onButtonClick()
						{
							CommonFunctions.askForWriteExternalStoragePermissions(aActivity);
							dialogFragment.dismiss();
						}
					});
					dialogFragment.show(manager, "customizable_dialog");
				}
				catch (Exception aE)
				{
					aE.printStackTrace();
				}
			}
		}
	}

	public static boolean isSameDay(Calendar aCalendar1, Calendar aCalendar2)
	{
		// Era is compared too, so the same year number in different eras never matches. The same
		// applies to the checks below.
		if (aCalendar1 == null || aCalendar2 == null)
			return false;
		else
			return aCalendar1.get(Calendar.ERA) == aCalendar2.get(Calendar.ERA) && aCalendar1.get(Calendar.YEAR) == aCalendar2.get(Calendar.YEAR) &&
					aCalendar1.get(Calendar.DAY_OF_YEAR) == aCalendar2.get(Calendar.DAY_OF_YEAR);
	}

	public static boolean isSameYear(Calendar aCalendar1, Calendar aCalendar2)
	{
		if (aCalendar1 == null || aCalendar2 == null)
			return false;
		else
			return aCalendar1.get(Calendar.ERA) == aCalendar2.get(Calendar.ERA) && aCalendar1.get(Calendar.YEAR) == aCalendar2.get(Calendar.YEAR);
	}

	public static boolean isSameWeek(Calendar aCalendar1, Calendar aCalendar2)
	{
		if (aCalendar1 == null || aCalendar2 == null)
			return false;
		else
			return aCalendar1.get(Calendar.ERA) == aCalendar2.get(Calendar.ERA) && aCalendar1.get(Calendar.YEAR) == aCalendar2.get(Calendar.YEAR) &&
					aCalendar1.get(Calendar.WEEK_OF_YEAR) == aCalendar2.get(Calendar.WEEK_OF_YEAR);
	}

	public static boolean isSameMonth(Calendar aCalendar1, Calendar aCalendar2)
	{
		if (aCalendar1 == null || aCalendar2 == null)
			return false;
		else
			return aCalendar1.get(Calendar.ERA) == aCalendar2.get(Calendar.ERA) && aCalendar1.get(Calendar.YEAR) == aCalendar2.get(Calendar.YEAR) &&
					aCalendar1.get(Calendar.MONTH) == aCalendar2.get(Calendar.MONTH);
	}

	public static String getMonthName(int aMonth)
	{
		// Months are 1-based here, unlike Calendar.MONTH, which starts at 0. Any other value gives
		// "".
		switch(aMonth)
		{
			case 1 : return getString(R.string.general_january);
			case 2 : return getString(R.string.general_february);
			case 3 : return getString(R.string.general_march);
			case 4 : return getString(R.string.general_april);
			case 5 : return getString(R.string.general_may);
			case 6 : return getString(R.string.general_june);
			case 7 : return getString(R.string.general_july);
			case 8 : return getString(R.string.general_august);
			case 9 : return getString(R.string.general_september);
			case 10 : return getString(R.string.general_october);
			case 11 : return getString(R.string.general_november);
			case 12 : return getString(R.string.general_december);
		}

		return "";
	}

	public static void setToolbarBackground(Toolbar aToolbar, Context aContext)
	{
		aToolbar.setBackgroundColor(ThemeManager.getPrimaryColor(aContext));
	}

	public static void setStatusBarColor(Activity aActivity)
	{
		setStatusBarColor(aActivity, ThemeManager.getStatusBarBackgroundColor(aActivity));
	}

	public static Bitmap getBitmap(Uri aUri, int aReqWidth, int aReqHeight)
	{
		if (aUri == null)
			return null;

		ContentResolver contentResolver = Globals.mApplicationContext.getContentResolver();
		try
		{
			// read the orientation from the metadata first
			InputStream inputStream = contentResolver.openInputStream(aUri);
			MetadataInformation metadataInformation = new MetadataInformation();
			if (inputStream != null)
			{
				try
				{
					Metadata metadata = ImageMetadataReader.readMetadata(inputStream);
					if (metadata != null)
						parseMetadata(metadataInformation, metadata, false);
				}
				catch (ImageProcessingException aE)
				{
					aE.printStackTrace();
				}
				inputStream.close();
			}

			// then the image bounds, swapped when the image is rotated by 90 degrees
			InputStream boundsStream = contentResolver.openInputStream(aUri);
			int sourceWidth = 1;
			int sourceHeight;
			if (boundsStream != null)
			{
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(boundsStream, null, options);
				boundsStream.close();
				sourceWidth = options.outWidth;
				sourceHeight = options.outHeight;
				// EXIF orientations 6 and 8 are 90 and 270 degree rotations. Swapping makes the
				// sample size follow the size the image will be shown at.
				if (metadataInformation.orientation == 6 || metadataInformation.orientation == 8)
				{
					sourceWidth = options.outHeight;
					sourceHeight = options.outWidth;
				}
			}
			else
				sourceHeight = 1;

			InputStream decodeStream = contentResolver.openInputStream(aUri);
			if (decodeStream != null)
			{
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = getInSampleSize(sourceWidth, sourceHeight, aReqWidth, aReqHeight);
				Bitmap bitmap = BitmapFactory.decodeStream(decodeStream, null, options);
				if (bitmap != null)
				{
					Bitmap rotatedBitmap = rotateBitmap(bitmap, metadataInformation.orientation, null, Bitmap.Config.ARGB_8888);
					// Only a new bitmap from the rotation frees the decoded one. When no rotation
					// is needed, the same object comes back and must stay alive.
					if (rotatedBitmap != bitmap)
						bitmap.recycle();
					bitmap = rotatedBitmap;
				}
				decodeStream.close();
				return bitmap;
			}
		}
		catch (IOException aE)
		{
			aE.printStackTrace();
		}

		return null;
	}

	static int getInSampleSize(int srcWidth, int srcHeight, int destWidth, int destHeight)
	{
		int inSampleSize = 1;
		// Heap the VM could still hand out: the maximum minus what is already in use (total minus
		// free). The budget used below is this, capped at 75,000,000 bytes.
		long availableMem = Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory() + Runtime.getRuntime().freeMemory();
		long size = Math.min(75000000L, availableMem);
		// halve the source until it fits in memory and is smaller than the destination
		while (true)
		{
			// Stops only when the source, at 8 bytes per pixel, fits the budget and is strictly
			// smaller than the destination in both dimensions. Example: 4000x3000 into 1080x1920
			// halves to 2000x1500, then 1000x750, and returns 4.
			if (srcWidth*srcHeight*8 < size && destWidth > srcWidth && destHeight > srcHeight)
				break;
			srcWidth /= 2;
			srcHeight /= 2;
			inSampleSize *= 2;
			// Caps the loop, so the largest value returned is 512.
			if (inSampleSize > 256)
				break;
		}
		return inSampleSize;
	}

	public static boolean isHeicImage(String filePath)
    {
    	return filePath.endsWith(".heif") || filePath.endsWith(".heic");
    }

	//type 1 = image, type 2 = video, type 0 = other file
	public static int getFileType(String aFilePath)
	{
		aFilePath = aFilePath.toLowerCase();
		// The path is lower-cased above, so extensions match in any case. A null path throws.
		if (aFilePath.endsWith(".heif") || aFilePath.endsWith(".heic") || aFilePath.endsWith(".rw2") || aFilePath.endsWith(".dng")
				|| aFilePath.endsWith(".jpeg") || aFilePath.endsWith(".jpg") || aFilePath.endsWith(".png") || aFilePath.endsWith(".gif") || aFilePath.endsWith(".bmp")
				|| aFilePath.endsWith(".mpo") || aFilePath.endsWith(".webp"))
			return 1;
		else if (aFilePath.endsWith(".mp4") || aFilePath.endsWith(".3gp") || aFilePath.endsWith(".3gpp") || aFilePath.endsWith(".avi") || aFilePath.endsWith(".mkv")
		    	|| aFilePath.endsWith(".mts") || aFilePath.endsWith(".wmv") || aFilePath.endsWith(".flv") || aFilePath.endsWith(".mpg") || aFilePath.endsWith(".mpeg")
		    	|| aFilePath.endsWith(".ts") || aFilePath.endsWith(".mov") || aFilePath.endsWith(".m4v") || aFilePath.endsWith(".m2ts") || aFilePath.endsWith(".webm")
		    	|| aFilePath.endsWith(".rmvb"))
			return 2;
		else
			return 0;
	}


	static boolean isRegionDecoderSupportedExtension(String filePath)
	{
		if (filePath == null)
			return false;
		filePath = filePath.toLowerCase();
		// Compares the whole string, so it expects a bare extension such as "jpg", not a path or
		// ".jpg".
		return (filePath.equals("jpg") || filePath.equals("png") || filePath.equals("bmp") || filePath.equals("jpeg") || filePath.equals("webp") || filePath.equals("heic") || filePath.equals("heif"));
	}

	static Bitmap getBitmapRegion(Rect aSrcRect, BitmapRegionDecoder aBitmapRegionDecoder, BitmapPool aBitmapPool, int aNumMovesToNextPosition, int aInSampleSize)
	{
		if (aBitmapRegionDecoder == null)
			return null;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inPreferQualityOverSpeed = true;
		options.inSampleSize = aInSampleSize;
		options.inMutable = true;

		Bitmap bitmapToReuse = aBitmapPool.getBitmap((aSrcRect.right - aSrcRect.left), (aSrcRect.bottom - aSrcRect.top));
		if (bitmapToReuse != null)
		{
			// inBitmap needs a mutable bitmap, so an immutable one from the pool is freed rather
			// than reused.
			if (!bitmapToReuse.isMutable())
			{
				bitmapToReuse.recycle();
				bitmapToReuse = null;
			}
			else
			{
				// Clears leftover pixels from the bitmap's last use before the new region is
				// decoded into it.
				bitmapToReuse.eraseColor(0x00000000);
				options.inBitmap = bitmapToReuse;
			}
		}
        if (options.inBitmap == null)
        {
        	bitmapToReuse = Bitmap.createBitmap(aSrcRect.width() / aInSampleSize, aSrcRect.height() / aInSampleSize, Bitmap.Config.ARGB_8888);
        	options.inBitmap = bitmapToReuse;
        }
		Bitmap bitmap = aBitmapRegionDecoder.decodeRegion(aSrcRect, options);
		// If the decoder did not write into the reuse candidate, that candidate goes back to the
		// pool.
		if (bitmap != bitmapToReuse && bitmapToReuse != null)
			aBitmapPool.recycle(bitmapToReuse);

		return bitmap;
	}
}
