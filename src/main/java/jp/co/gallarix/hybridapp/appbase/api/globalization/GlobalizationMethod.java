/*
 * Carries out each globalization query as a NoArgMethod whose fixed index selects a branch in
 * invoke. Each branch reads default, preferred or available locale or currency data from the
 * platform. It sends the result back through globalization.dispatchEvent under the caller's id,
 * either as a string, as a list of describeLocale maps or as a list of codes.
 */
package jp.co.gallarix.hybridapp.appbase.api.globalization;

import a1.LocaleListCompat;
import a1.LocaleListPlatformWrapper;

import android.icu.util.Currency;
import android.os.Build;
import android.os.LocaleList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import jp.co.gallarix.hybridapp.appbase.api.ApiExecutor;

public final class GlobalizationMethod
		implements ApiExecutor.NoArgMethod
{
	/**
	 * Values 0 to 6 pick a named case; any other value, including the 7 that Globalization
	 * registers, runs the currency branch.
	 */
	public final int methodIndex;
	public final Globalization globalization;

	public GlobalizationMethod(Globalization globalization, int methodIndex)
	{
		this.methodIndex = methodIndex;
		this.globalization = globalization;
	}

	@Override
	public final void
	invoke(String id)
	{
		switch (methodIndex)
		{
			case 0:
				// Reports the language name in US English, e.g. "Japanese" for a ja_JP default,
				// whatever the device language is.
				globalization.dispatchEvent(id, Locale.getDefault().getDisplayLanguage(Locale.US));
				break;
			case 1:
				// Locale.toString joins the parts with underscores, e.g. "ja_JP".
				globalization.dispatchEvent(id, Locale.getDefault().toString());
				break;
			case 2:
				globalization.dispatchEvent(id, Locale.getDefault().getCountry());
				break;
			case 3:
			{
				ArrayList list = new ArrayList();
				LocaleListCompat locales;
				// From N on, this wraps the platform's ordered list of user-preferred locales;
				// earlier versions only know the single default locale, so the list then has one
				// entry.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
				{
					LocaleList platformLocales = LocaleListCompat.Api24Impl.getDefault();
					locales = new LocaleListCompat(new LocaleListPlatformWrapper(platformLocales));
				}
				else
					locales = LocaleListCompat.create(Locale.getDefault());
				final int size = locales.size();
				for (int i = 0; i < size; i++)
					list.add(Globalization.describeLocale(locales.get(i)));
				globalization.dispatchEvent(id, list);
				break;
			}
			case 4:
			{
				ArrayList list = new ArrayList();
				for (final Locale locale : Locale.getAvailableLocales())
					list.add(Globalization.describeLocale(locale));
				globalization.dispatchEvent(id, list);
				break;
			}
			case 5:
				// Arrays.asList wraps the returned array as a fixed-size list.
				globalization.dispatchEvent(id, Arrays.asList(Locale.getISOCountries()));
				break;
			case 6:
				globalization.dispatchEvent(id, Arrays.asList(Locale.getISOLanguages()));
				break;
			default:
			{
				// Codes are collected in a HashSet to drop duplicates, so the order of the
				// dispatched list is not defined. N and later use android.icu.util.Currency;
				// earlier versions use java.util.Currency.
				HashSet set;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
				{
					Set<Currency> currencies = Currency.getAvailableCurrencies();
					set = new HashSet();
					for (final Currency currency : currencies)
						set.add(currency.getCurrencyCode());
				}
				else
				{
					Set<java.util.Currency> currencies = java.util.Currency.getAvailableCurrencies();
					set = new HashSet();
					for (final java.util.Currency currency : currencies)
						set.add(currency.getCurrencyCode());
				}
				globalization.dispatchEvent(id, new ArrayList(set));
				break;
			}
		}
	}
}
