/*
 * Currency facts for one locale, implemented over java.util.Currency and
 * android.icu.util.Currency.
 */
package jp.co.gallarix.hybridapp.appbase.api.globalization;

import java.util.Locale;

/** ロケールの通貨。ロケールに通貨がない場合、各値は{@code null}です。 */
public interface CurrencyCompat {
    String getCurrencyCode();
    String getDisplayName();
    String getDisplayName(Locale locale);
    String getSymbol();
}
