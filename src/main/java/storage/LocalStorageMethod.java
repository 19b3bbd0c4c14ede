/*
 * Serves localStorage commands from a single LevelDB store, shared by every instance through a
 * static field on LocalStorage and opened on first use. No-argument commands count, clear or
 * migrate; object commands read, write or remove one item. Migrate runs a script in the page that
 * hands over and empties the WebView's own localStorage, then copies those items into LevelDB.
 */
package storage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import jp.co.gallarix.hybridapp.LevelDB;
import jp.co.gallarix.hybridapp.appbase.JSONUtilities;
import jp.co.gallarix.hybridapp.appbase.api.ApiBridge;
import jp.co.gallarix.hybridapp.appbase.api.ApiExecutor;
import jp.co.gallarix.hybridapp.appbase.api.localstorage.LocalStorage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the localStorage command selected by its code: 0 getLength, 1 getKey, 2 getItem, 3 setItem,
 * 4 removeItem, 5 clear, 6 migrate. Items are kept in {@link LocalStorage#levelDb}, a LevelDB
 * folder in the app's files dir. Error 1 is sent for bad or missing arguments.
 */
public final class LocalStorageMethod implements ApiExecutor.ObjectArgsMethod, ApiExecutor.NoArgMethod {
    /** LocalStorage.levelDbのフォルダ名 */
    public static final String DB_DIR = "localStorage";
    /** Reads and empties the page's own window.localStorage; evaluates to an object of its items. */
    private static final String MIGRATE_SCRIPT = "(function(){var s=window.localStorage,o={};"
            + "for(var i=0;i<s.length;i++){var k=s.key(i);o[k]=s.getItem(k);}s.clear();return o;})();";

    public final int operation;
    public final LocalStorage storage;

    public LocalStorageMethod(LocalStorage storage, int operation) {
        this.operation = operation;
        this.storage = storage;
    }

    /** Opens the database once for every instance. */
    private LevelDB db() {
        // Locking the class keeps two instances from opening the folder at once; an open failure
        // is thrown out of invoke as UncheckedIOException, with no reply sent.
        synchronized (LocalStorage.class) {
            if (LocalStorage.levelDb == null) {
                try {
                    LocalStorage.levelDb = new LevelDB(new File(storage.context.getFilesDir(), DB_DIR));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
            return LocalStorage.levelDb;
        }
    }

    @Override
    public final void invoke(String callbackId) {
        LevelDB db = db();
        switch (operation) {
            case 0:
                // The length is taken from the full key list.
                storage.dispatchEvent(callbackId, db.keys().size());
                break;
            case 5:
                // Keys are deleted one at a time, and success is sent only after the last.
                for (String key : db.keys()) db.delete(key);
                storage.sendSuccess(callbackId);
                break;
            default: {
                ApiBridge bridge = storage.bridgeRef.get();
                // Without a live bridge the migrate command returns with no reply.
                if (bridge == null) return;
                bridge.evaluateScript(MIGRATE_SCRIPT, result -> {
                    // The script's result is parsed as JSON; anything but an object copies
                    // nothing, yet success is still sent.
                    Object items = JSONUtilities.parse((String) result);
                    if (items instanceof JSONObject) {
                        JSONObject object = (JSONObject) items;
                        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            // Page items overwrite LevelDB items with the same key.
                            db.put(key, object.optString(key));
                        }
                    }
                    storage.sendSuccess(callbackId);
                });
                break;
            }
        }
    }

    @Override
    public final void invoke(String callbackId, JSONObject args) {
        LevelDB db = db();
        try {
            switch (operation) {
                case 1: {
                    // Keys are in LevelDB's order; an index outside them gives null, as the Web
                    // Storage API does.
                    int index = JSONUtilities.getInt("index", args).get();
                    List<String> keys = db.keys();
                    // For example, with 3 keys, index 3 or -1 gives null.
                    storage.dispatchEvent(callbackId, index >= 0 && index < keys.size() ? keys.get(index) : null);
                    break;
                }
                case 2:
                    storage.dispatchEvent(callbackId, db.get(JSONUtilities.getString("key", args).get()));
                    break;
                case 3:
                    // A missing key or value lands in the catch and is answered with error 1.
                    db.put(JSONUtilities.getString("key", args).get(), JSONUtilities.getString("value", args).get());
                    storage.sendSuccess(callbackId);
                    break;
                default:
                    // Every kind but 1, 2 and 3 removes the key, matching removeItem's code 4.
                    db.delete(JSONUtilities.getString("key", args).get());
                    storage.sendSuccess(callbackId);
                    break;
            }
        } catch (JSONException | NoSuchElementException e) {
            storage.sendErrorCode(callbackId, 1);
        }
    }
}
