/*
 * Backs CurrencyCompat with java.util.Currency. When getInstance throws IllegalArgumentException
 * for the locale, the error is swallowed and currency stays null. Every getter returns null in
 * that case.
 */
package jp.co.gallarix.hybridapp.appbase.api.globalization;

import java.util.Currency;
import java.util.Locale;

/** {@link java.util.Currency}による通貨。 */
public final class CurrencyCompatImpl implements CurrencyCompat {
    public final Currency currency;

    public CurrencyCompatImpl(Locale locale) {
        Currency currency = null;
        try {
            // Returns null for a country without a currency; the getters treat that the same as a
            // failure.
            currency = Currency.getInstance(locale);
        } catch (IllegalArgumentException e) {
            // 国のないロケール
        }
        this.currency = currency;
    }

    @Override
    public String getCurrencyCode() {
        return currency == null ? null : currency.getCurrencyCode();
    }

    @Override
    public String getDisplayName() {
        // Uses the default display locale; the overload below takes an explicit one.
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
