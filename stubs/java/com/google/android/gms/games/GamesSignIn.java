/* Stand-in for Google Play Games sign-in: signs the player in with the device's Google account; only the calls the game makes. */
package com.google.android.gms.games;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public final class GamesSignIn {
    /** The signed-in player's id: the name of the device's first Google account, or null when it has none. */
    public static String signIn(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        return accounts.length > 0 ? accounts[0].name : null;
    }
}
