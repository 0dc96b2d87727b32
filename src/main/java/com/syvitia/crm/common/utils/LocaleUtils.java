package com.syvitia.crm.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Currency;
import java.util.Locale;

/**
 * The CRM screens' language and currency symbols.
 */
public class LocaleUtils {
    /** Makes the context's resources use the locale. */
    public static void setLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // This changes the configuration object in place, and the next line applies it to this
        // context's resources.
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /** The symbol of an ISO 4217 code ("USD" gives "$"); an unknown code is returned as it is. */
    public static String formatCurrencySymbol(String currencyCode) {
        if (currencyCode == null || currencyCode.isEmpty()) {
            return "";
        }
        try {
            // The symbol follows the default locale. A lowercase or unknown code throws and comes
            // back unchanged.
            return Currency.getInstance(currencyCode).getSymbol();
        } catch (IllegalArgumentException e) {
            return currencyCode;
        }
    }
}
