/*
 * The same contract as CurrencyCompatImpl, backed by android.icu.util.Currency for API 24 and
 * later. Each getter returns null when currency is null.
 */
package jp.co.gallarix.hybridapp.appbase.api.globalization;

import android.icu.util.Currency;

import java.util.Locale;

/** API 24以降の{@link android.icu.util.Currency}による通貨。 */
public final class CurrencyCompatImpl24 implements CurrencyCompat {
    public final Currency currency;

    public CurrencyCompatImpl24(Locale locale) {
        // Whatever getInstance returns is kept; a null result is covered by the getters.
        this.currency = Currency.getInstance(locale);
    }

    @Override
    public String getCurrencyCode() {
        return currency == null ? null : currency.getCurrencyCode();
    }

    @Override
    public String getDisplayName() {
        return currency == null ? null : currency.getDisplayName();
    }

    @Override
    public String getDisplayName(Locale locale) {
        return currency == null ? null : currency.getDisplayName(locale);
    }

    @Override
    public String getSymbol() {
        return currency == null ? null : currency.getSymbol();
    }
}
