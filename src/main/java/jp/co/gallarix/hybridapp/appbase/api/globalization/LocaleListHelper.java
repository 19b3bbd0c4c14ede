/*
 * Returns the first, highest-priority locale of a LocaleList.
 */
package jp.co.gallarix.hybridapp.appbase.api.globalization;

import android.os.LocaleList;

import java.util.Locale;

public final class LocaleListHelper {
  public static Locale firstLocale(LocaleList localeList) {
    return localeList.get(0);
  }
}
