package com.jalbebex.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Shows the app in the language the user chose rather than the device's.
 */
public class LocalizationUtil {

    public static Context applyLanguageContext(Context context, Locale locale) {
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        return context.createConfigurationContext(configuration);
    }
}
