// Stand-in for the support library's locale list (shrunk to a1), over the platform's LocaleList.
package a1;

import android.os.LocaleList;

import java.util.Locale;

public final class LocaleListCompat {
    public final LocaleListPlatformWrapper impl;

    public LocaleListCompat(LocaleListPlatformWrapper impl) {
        this.impl = impl;
    }

    public static LocaleListCompat create(Locale... locales) {
        return new LocaleListCompat(new LocaleListPlatformWrapper(new LocaleList(locales)));
    }

    public int size() {
        return impl.localeList.size();
    }

    public Locale get(int index) {
        return impl.localeList.get(index);
    }

    public static final class Api24Impl {
        public static LocaleList getDefault() {
            return LocaleList.getDefault();
        }
    }
}
