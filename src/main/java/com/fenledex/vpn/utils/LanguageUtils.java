package com.fenledex.vpn.utils;

import android.content.Context;

import androidx.core.os.ConfigurationCompat;

import java.util.Locale;

/**
 * The app's language and the locales whose server node names it shows (ServerInfo.NodeNamesBean).
 */
public class LanguageUtils {

    public static final Locale SPANISH = new Locale("es");
    public static final Locale PT = new Locale("pt");
    public static final Locale AR = new Locale("ar");
    public static final Locale FA = new Locale("fa");
    /** Indonesian. */
    public static final Locale IN = new Locale("in");
    /** Hindi. */
    public static final Locale HI = new Locale("hi");

    /** The locale the given context shows its texts in. */
    public static Locale getSetLocale(Context context) {
        return ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0);
    }
}
