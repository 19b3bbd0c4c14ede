package jp.co.gallarix.hybridapp.appbase.api.barcode;

public final class BuildConfig {
}
