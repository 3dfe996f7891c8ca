/*
 * Queries AccountManager for the device's accounts and looks for any of type com.google;
 * getDefaultAccountName returns the first such account's name cut before its first @, or null when
 * there is none.
 */
package fentario.mchatcore.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public abstract class GoogleAccountsUtil {

	public static Account[] getAccounts(Context context) {
		AccountManager accountManager = AccountManager.get(context);
		return accountManager.getAccounts();
	}

	public static String getDefaultAccountName(Context context) {
		for (Account account : getAccounts(context))
			if ("com.google".equals(account.type))
				return account.name.substring(0, account.name.indexOf("@"));
		return null;
	}

	public static boolean hasGoogleAccount(Context context) {
		for (Account account : getAccounts(context))
			if ("com.google".equals(account.type))
				return true;
		return false;
	}

}
