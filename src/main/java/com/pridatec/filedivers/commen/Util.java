package com.pridatec.filedivers.commen;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers shared by the screens and tasks.
 */
public class Util {

	private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB", "TB"};

	/**
	 * True when the device has a connected network.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// A null NetworkInfo means there is no active network, which counts as unavailable.
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * True when the text holds something besides white space.
	 */
	public static boolean isNotEmpaty(String text) {
		// Null, "" and white space only, such as "  ", all count as empty.
		return text != null && text.trim().length() > 0;
	}

	public static void hideSoftKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null) {
			// With nothing focused, the decor view still supplies a window token for
			// hideSoftInputFromWindow.
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Rewrites a date from one pattern to another; English names are read, as the cloud sends
	 * them. A text that does not match the input pattern is returned as it is.
	 */
	public static String changeDateFormat(String inputPattern, String outputPattern, String date) {
		try {
			Date parsed = new SimpleDateFormat(inputPattern, Locale.ENGLISH).parse(date);
			// Parsing uses English names, but output uses the device locale, so month and day
			// names come out in the user's language.
			return new SimpleDateFormat(outputPattern, Locale.getDefault()).format(parsed);
		} catch (ParseException e) {
			e.printStackTrace();
			// On a mismatch the input comes back unchanged and nothing is thrown to the caller.
			return date;
		}
	}

	/**
	 * A byte count as readable text, such as "2.4 KB".
	 */
	public static String convertToStringRepresentation(long value) {
		// Below 1024 the count is whole bytes with no decimal, e.g. 14 gives "14 B".
		if (value < 1024) {
			return value + " B";
		}
		double size = value;
		int unit = 0;
		// 2500 gives 2.44 and "2.4 KB". Sizes stop at TB, so 2^51 bytes prints "2048.0 TB".
		while (size >= 1024 && unit < SIZE_UNITS.length - 1) {
			size /= 1024;
			unit++;
		}
		// Locale.US keeps the decimal point a dot whatever the device locale.
		return String.format(Locale.US, "%.1f %s", size, SIZE_UNITS[unit]);
	}
}
