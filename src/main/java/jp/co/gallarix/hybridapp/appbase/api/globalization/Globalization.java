/*
 * Exposes eight no-argument globalization queries and a shared helper that turns a Locale into a
 * map. Each query is registered under a name together with a GlobalizationMethod that carries an
 * index from 0 to 7, and that index picks the branch that runs when the method is invoked.
 * describeLocale is the common formatter used by the list-returning queries. It records codes and
 * display names for language, country, script and variant, plus any extensions and currency data.
 */
package jp.co.gallarix.hybridapp.appbase.api.globalization;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import jp.co.gallarix.hybridapp.appbase.api.ApiExecutor;

public final class Globalization extends ApiExecutor
{
	public
	Globalization(Context context)
	{
		super(context);
		// Each index must match a case in GlobalizationMethod.invoke; index 7 has no case of its
		// own and runs the default currency branch there.
		addNoArgMethod("getPreferredLanguage", new GlobalizationMethod(this, 0));
		addNoArgMethod("getLocaleName", new GlobalizationMethod(this, 1));
		addNoArgMethod("getCountry", new GlobalizationMethod(this, 2));
		addNoArgMethod("getPreferredLanguages", new GlobalizationMethod(this, 3));
		addNoArgMethod("getAvailableLocales", new GlobalizationMethod(this, 4));
		addNoArgMethod("getISOCountryCodes", new GlobalizationMethod(this, 5));
		addNoArgMethod("getISOLanguageCodes", new GlobalizationMethod(this, 6));
		addNoArgMethod("getISOCurrencyCodes", new GlobalizationMethod(this, 7));
	}

	/**
	 * Skips null or empty strings, so a locale without a country or script simply lacks those keys
	 * instead of mapping them to "".
	 */
	public static void
	putIfNotEmpty(String key, String value, HashMap out)
	{
		if (TextUtils.isEmpty(value))
			return;
		out.put(key, value);
	}

	/**
	 * Each of language, country, script and variant yields up to three keys: the code, the name in
	 * the default locale and the name in English. For example, Locale "ja_JP" gives languageCode
	 * "ja" and countryCode "JP", and no script keys because getScript() returns "".
	 */
	public static HashMap
	describeLocale(Locale locale)
	{
		HashMap ret = new HashMap();

		putIfNotEmpty("languageCode", locale.getLanguage(), ret);
		putIfNotEmpty("language", locale.getDisplayLanguage(), ret);
		putIfNotEmpty("language_en", locale.getDisplayLanguage(Locale.ENGLISH), ret);

		putIfNotEmpty("countryCode", locale.getCountry(), ret);
		putIfNotEmpty("country", locale.getDisplayCountry(), ret);
		putIfNotEmpty("country_en", locale.getDisplayCountry(Locale.ENGLISH), ret);

		putIfNotEmpty("scriptCode", locale.getScript(), ret);
		putIfNotEmpty("script", locale.getDisplayScript(), ret);
		putIfNotEmpty("script_en", locale.getDisplayScript(Locale.ENGLISH), ret);

		putIfNotEmpty("valiantCode", locale.getVariant(), ret);
		putIfNotEmpty("valiant", locale.getDisplayVariant(), ret);
		putIfNotEmpty("valiant_en", locale.getDisplayVariant(Locale.ENGLISH), ret);

		// Extensions go into a nested map keyed by the one-character extension key as a string;
		// the key is left out entirely when there are none.
		final Set<Character> keys = locale.getExtensionKeys();
		if (!keys.isEmpty())
		{
			HashMap exts = new HashMap();
			for (final Character key : keys)
			{
				final String value = locale.getExtension(key);
				exts.put(key.toString(), value);
			}
			ret.put("extensions", exts);
		}

		// The currency helper is chosen by API level, so the same four currency keys are filled on
		// older and newer platforms.
		CurrencyCompat currency;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			currency = new CurrencyCompatImpl24(locale);
		else
			currency = new CurrencyCompatImpl(locale);

		putIfNotEmpty("currencyCode", currency.getCurrencyCode(), ret);
		putIfNotEmpty("currency", currency.getDisplayName(), ret);
		putIfNotEmpty("currency_en", currency.getDisplayName(Locale.ENGLISH), ret);
		putIfNotEmpty("currencySymbol", currency.getSymbol(), ret);

		return ret;
	}
}
