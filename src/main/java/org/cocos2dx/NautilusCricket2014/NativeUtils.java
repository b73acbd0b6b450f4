/*
 * Static helpers that reach the running activity for network checks, directory creation and alert
 * dialogs. configure must run first, since every other method reads the shared context and app
 * fields, and the cast fails unless the context is the app's activity. The update dialog and its
 * listeners share the bUpdateNowClicked flag, which decides whether the dialog reappears after it
 * is dismissed.
 */
package org.cocos2dx.NautilusCricket2014;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class NativeUtils {
	public static Context context;
	public static NautilusCricket2014 app;
	public static NativeUtils instance;
	/**
	 * Update Now sets this flag; opening the dialog or pressing Continue clears it, and the
	 * dismiss listener reads it.
	 */
	public static boolean bUpdateNowClicked;
	
	public static NativeUtils sharedInstance()
	{
		if(instance == null)
			instance = new NativeUtils();
		return instance;
	}
	
	public void configure(Context contxt)
	{
		context = contxt;
		app = (NautilusCricket2014)context;
	}
	
	public static void createDirectory(String dirPath)
	{
		// Parent directories are created too; the result is dropped, so an existing path and a
		// failed creation look the same to the caller.
		new File(dirPath).mkdirs();
	}
	
	public static boolean  isNetworkAvailable()
	{		
		return app.isInternetConnected();
	}
	
    public static void displayAlert(final String str)
    {
        app.runOnUiThread(new Runnable()
        {
            public void run()
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(str);
                builder.setNeutralButton(context.getResources().getString(android.R.string.ok),null);
                builder.create().show();
            }
        });
    }
    
    public static void displayAlertForUpdate(final String updateDescription, final String updateUrl, final boolean bExit,final  String exitStringName)
	{
    	bUpdateNowClicked = false;
    	app.runOnUiThread(new Runnable()
        {
    		public void run() 
        	{
        		AlertDialog.Builder dialogBuilder;
        		try
        		{
        			// The themed constructor is tried first, and any exception falls back to the
        			// default theme.
        			dialogBuilder = new AlertDialog.Builder(context,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        		}
        		catch(Exception ex)
        		{
        			dialogBuilder = new AlertDialog.Builder(context);
        		}
        		
        		dialogBuilder.setTitle(R.string.txt_vesion_check_update_now);
        		dialogBuilder.setMessage(updateDescription);
        		// The dialog can't be cancelled, so the back button does not close it and only a
        		// button press dismisses it.
        		dialogBuilder.setCancelable(false);
        		if (bExit) {
        			dialogBuilder.setPositiveButton(	
        					"Continue", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							bUpdateNowClicked = false;
						}
					});
				}
				final AlertDialog.Builder builder = dialogBuilder;
				// Re-show the dialog unless the user chose to continue without updating
        		dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() 
				{
					
					public void onDismiss(DialogInterface dialog) 
					{
						// Without an exit option the dialog always returns; with one, it returns
						// only after Update Now, so Continue closes it for good.
						if(bExit == false || bUpdateNowClicked)
							builder.show();
					}
				});
				
        		dialogBuilder.setNeutralButton("Update Now", new DialogInterface.OnClickListener() 
        		{
					public void onClick(DialogInterface dialog, int which) 
					{
						app.runOnUiThread(new Runnable() {

							public void run() 
							{
								// runOnUiThread runs the task at once when already on the UI
								// thread, so the flag is set before the button's dismissal reaches
								// the listener.
								bUpdateNowClicked = true;
								Intent gotoPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
								context.startActivity(gotoPlayStore);
							}
						});
					}
				});
				
				dialogBuilder.create().show();
        	}
        });
	}
}
