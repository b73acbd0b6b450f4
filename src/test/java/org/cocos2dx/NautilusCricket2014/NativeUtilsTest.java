/*
 * Tests the NativeUtils helpers: a plain alert, the new-version dialog with and without its
 * Continue button, directory creation and the network check. The update dialog is shown through
 * updateDialog, and a tap on its neutral button is expected to open the store link and show the
 * dialog again.
 */
package org.cocos2dx.NautilusCricket2014;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class NativeUtilsTest extends GameTestBase {
	private static final String URL = "market://details?id=org.cocos2dx.NautilusCricket2014";

	/**
	 * Shows the update dialog with the given exit flag, runs posted work and returns the dialog
	 * after checking that it is showing.
	 */
	private AlertDialog updateDialog(boolean bExit) {
		NativeUtils.displayAlertForUpdate("Version 2 is out", URL, bExit, "");
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void alertsUpdateDialogDirectoriesAndNetwork() throws Exception {
		onGlThread(() -> NativeUtils.displayAlert("Match saved"));
		idle();
		assertEquals("Match saved", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		AlertDialog dialog = updateDialog(false);
		assertEquals("New version available", shadowOf(dialog).getTitle());
		assertEquals("Version 2 is out", shadowOf(dialog).getMessage());
		// With exit not allowed the Continue button is hidden.
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals(URL, shadowOf(game).getNextStartedActivity().getDataString());
		// Updating opens the store link and then puts up a fresh dialog.
		assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		String dir = game.getFilesDir() + "/a/b";
		// Both missing levels, a and b, must be created.
		NativeUtils.createDirectory(dir);
		assertTrue(new File(dir).isDirectory());

		assertTrue(NativeUtils.isNetworkAvailable());
		// With no active network the check must turn false.
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(NativeUtils.isNetworkAvailable());
	}

	@Test
	public void continueClosesTheUpdateDialogOnlyWhenExitIsAllowed() {
		AlertDialog dialog = updateDialog(true);
		assertEquals("Continue", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// With exit allowed, Continue closes the dialog.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		dialog = updateDialog(true);
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
