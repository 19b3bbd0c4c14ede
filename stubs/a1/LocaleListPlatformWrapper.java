// Stand-in for the support library's wrapper (shrunk to a1) around the platform's LocaleList.
package a1;

import android.os.LocaleList;

public final class LocaleListPlatformWrapper {
    public final LocaleList localeList;

    public LocaleListPlatformWrapper(LocaleList localeList) {
        this.localeList = localeList;
    }
}
