/*
 * Decides when to ask the player to rate the app and keeps the answer in the "apprater"
 * SharedPreferences file. app_launched counts launches, records the first-launch time and calls
 * showRateDialog once both thresholds are met. showRateDialog builds a dialog in code with three
 * buttons. Two of them write already_rated or dontshowagain, and getRatingStatus reads those flags
 * back. "Remind me later" stores nothing and calls the native onRemindMeLaterSelected.
 */
package org.cocos2dx.NautilusCricket2014;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppRater {

	public static final String APP_PNAME = "org.cocos2dx.NautilusCricket2014";// Package
																				// Name

	public static final int DAYS_UNTIL_PROMPT = 2;// Min number of days

	public static final int LAUNCHES_UNTIL_PROMPT = 3;// Min number of launches
	public final static int REMINDER_INTERVAL = 3;
	public static final String APP_TITLE = "REAL CRICKET™ 17";
	public static final String APP_DECS = "We have made Real Cricket™ 17 for you!, Please let us know what you think. Thanks for your support!";

	/**
	 * Implemented in native code and called right after the remind button dismisses the dialog.
	 */
	public native static void onRemindMeLaterSelected();

	public AppRater() {
	}

	/**
	 * already_rated wins over dontshowagain when both are set. Otherwise the result is
	 * showRatingPopUp.
	 */
	public static String getRatingStatus(Context mContext) {
		String status = "showRatingPopUp";
		SharedPreferences prefs = mContext.getSharedPreferences("apprater",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		if (editor != null) {
			boolean ratedAlready = prefs.getBoolean("already_rated", false);
			if (ratedAlready) {
				status = "already_rated";
			} else if (prefs.getBoolean("dontshowagain", false)) {
				status = "dontshowagain";
			} else {
				status = "showRatingPopUp";
			}
		}
		return status;
	}

	/**
	 * Returns at once once dontshowagain is set. Example: the first launch stores the current
	 * time, and the third or a later launch at least two days after it shows the dialog.
	 */
	public static void app_launched(Context mContext) {

		SharedPreferences prefs = mContext.getSharedPreferences("apprater",
				Context.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}
		SharedPreferences.Editor editor = prefs.edit();

		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);

		// Get date of first launch
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}

		// Wait at least n days before opening
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			// 2 * 24 * 60 * 60 * 1000 is 172,800,000 ms, which still fits in an int.
			if (System.currentTimeMillis() >= date_firstLaunch
					+ (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
				showRateDialog(mContext, editor);
			}
		}

		// Commits the launch count and first-launch time whether or not the dialog was shown.
		editor.commit();
	}

	/**
	 * This function will be called for show dialog
	 * 
	 * @param context
	 * @param editor
	 */
	public static void showRateDialog(final Context context,
			final SharedPreferences.Editor editor) {
		final Dialog dialog = new Dialog(context);

		SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor2 = prefs.edit();

		// When called from app_launched, that caller's increment is not committed yet, so both
		// editors store the same count.
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		Log.d("NautilusCricket2014", "launch_count:: " + launch_count);

		editor2.putLong("launch_count", launch_count);
		// Shows the dialog when the user has not declined, or whenever the count is a multiple of
		// 3 (3, 6, 9…), even after declining. It is never shown once already_rated is set.
		if (!prefs.getBoolean("dontshowagain", false)
				|| (launch_count % REMINDER_INTERVAL == 0)) {
			if (!prefs.getBoolean("already_rated", false)) {

				dialog.setTitle("Rate " + APP_TITLE);
				LinearLayout ll = new LinearLayout(context);
				ll.setOrientation(LinearLayout.VERTICAL);
				TextView tv = new TextView(context);
				tv.setText(APP_DECS);
				tv.setWidth(240);
				tv.setPadding(4, 0, 4, 10);
				ll.addView(tv);

				Button rateButton = new Button(context);
				rateButton.setText(("Rate ") + APP_TITLE);
				rateButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							// A store activity that fails to start is silently ignored, and the
							// app is still marked as rated.
							if (NautilusCricket2014.getInstance()
									.isAmazonBuild()) {
								context.startActivity(new Intent(
										Intent.ACTION_VIEW, Uri
												.parse("http://www.amazon.com/gp/mas/dl/android?p=["
														+ APP_PNAME + "]&showAll=1.")));
							} else {
								context.startActivity(new Intent(
										Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
							}
						} 
						catch (Exception ex) {
							
						}
						if (editor2 != null) {
							editor2.putBoolean("already_rated", true);
							editor2.commit();
						}
						dialog.dismiss();
					}
				});
				ll.addView(rateButton);
				Button remindLaterButton = new Button(context);
				remindLaterButton.setText("Remind me later");
				remindLaterButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							dialog.dismiss();
							onRemindMeLaterSelected();
						} 
						catch (Exception ex) {
							
						}
					}
				});
				ll.addView(remindLaterButton);
				Button noThanksButton = new Button(context);
				noThanksButton.setText("No, thanks");
				noThanksButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (editor2 != null) {
							editor2.putBoolean("dontshowagain", true);
							editor2.commit();
						}
						try {
							dialog.dismiss();
						} 
						catch (Exception ex) {
							
						}

					}
				});
				ll.addView(noThanksButton);
				// Persists the incremented launch_count before the dialog is shown.
				editor2.commit();
				Log.d("NautilusCricket2014", "Error Null Layer ...");
				try {
					dialog.setContentView(ll);
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
