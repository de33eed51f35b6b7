package mx.cydeno.stickers.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

public final class AutoCompleteTextViewUtils {
    private static final String ACCOUNT_TYPE_GOOGLE = "com.google";

    private AutoCompleteTextViewUtils() {
    }

    /**
     * Offers the addresses of the device's Google accounts as suggestions.
     */
    public static void setupAutoCompleteGmailEmail(Context context, AutoCompleteTextView textView) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE_GOOGLE);
        String[] emails = new String[accounts.length];
        for (int i = 0; i < accounts.length; i++) {
            emails[i] = accounts[i].name;
        }
        textView.setAdapter(new ArrayAdapter<String>(context,
                android.R.layout.simple_dropdown_item_1line, emails));
        textView.setThreshold(1);
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
