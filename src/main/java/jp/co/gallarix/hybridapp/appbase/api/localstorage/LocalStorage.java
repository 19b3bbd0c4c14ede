/*
 * Exposes local storage as seven named calls, each backed by LocalStorageMethod with its own
 * operation code.
 */
package jp.co.gallarix.hybridapp.appbase.api.localstorage;

import android.content.Context;

import storage.LocalStorageMethod;

import jp.co.gallarix.hybridapp.LevelDB;
import jp.co.gallarix.hybridapp.appbase.api.ApiExecutor;

public final class LocalStorage extends ApiExecutor {
	/**
	 * Static, so every instance shares it; it is not assigned here.
	 */
	public static LevelDB levelDb;

	public LocalStorage(Context context) {
		super(context);

		// The code numbers 0 to 6 select each call's behaviour inside LocalStorageMethod.
		addNoArgMethod("getLength", new LocalStorageMethod(this, 0));
		addObjectMethod("getKey", new LocalStorageMethod(this, 1));
		addObjectMethod("getItem", new LocalStorageMethod(this, 2));
		addObjectMethod("setItem", new LocalStorageMethod(this, 3));
		addObjectMethod("removeItem", new LocalStorageMethod(this, 4));
		addNoArgMethod("clear", new LocalStorageMethod(this, 5));
		addNoArgMethod("migrate", new LocalStorageMethod(this, 6));
	}
}
