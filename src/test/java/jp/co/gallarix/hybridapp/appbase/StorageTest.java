/*
 * Tests the localstorage executor through a Page backed by ScriptRecorder, reading each answer out
 * of the first script a call records. Items are written, read by key and by index, removed,
 * cleared, and checked again after page.restart() to show they persist. The migrate case queues
 * what the page's own storage evaluates to, so the executor can copy it in.
 */
package jp.co.gallarix.hybridapp.appbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jp.co.gallarix.hybridapp.appbase.api.localstorage.LocalStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptRecorder.class)
public class StorageTest {
    private Page page;

    @Before
    public void start() {
        // Clears the static field before a new Page is made, so nothing left in it by an earlier
        // test carries over.
        LocalStorage.levelDb = null;
        page = new Page();
    }

    /**
     * Takes the text between the last ", " and the closing ");", e.g. a script ending in , "1");
     * gives "1" with its quotes.
     */
    private String value(String method, String args) {
        String script = page.call("localstorage", method, args).get(0);
        return script.substring(script.lastIndexOf(", ") + 2, script.length() - 2);
    }

    @Test
    public void itemsAreKeptAcrossARestartUntilCleared() {
        page.call("localstorage", "setItem", "{\"key\":\"b\",\"value\":\"2\"}");
        // The number 1 is stored and later read back as the string "1".
        page.call("localstorage", "setItem", "{\"key\":\"a\",\"value\":1}");
        assertEquals("\"1\"", value("getItem", "{\"key\":\"a\"}"));
        // Index 1 is "b" though "b" was set first, so keys are listed in name order; index 2 is
        // past the two keys and gives null.
        assertEquals("\"b\"", value("getKey", "{\"index\":1}"));
        assertEquals("null", value("getKey", "{\"index\":2}"));
        page.call("localstorage", "removeItem", "{\"key\":\"a\"}");
        // After the removal only "b" remains, and the restart must keep it: length 1.
        page.restart();
        assertEquals("1", value("getLength", null));
        assertEquals("\"2\"", value("getItem", "{\"key\":\"b\"}"));
        page.call("localstorage", "clear", null);
        assertEquals("0", value("getLength", null));
        assertEquals("null", value("getItem", "{\"key\":\"b\"}"));
    }

    @Test
    public void migrateMovesThePagesOwnItems() {
        page.call("localstorage", "setItem", "{\"key\":\"theme\",\"value\":\"light\"}");
        // ScriptRecorder hands this JSON back as the value of the migrate script, standing for
        // what the page's localStorage held.
        ScriptRecorder.results.add("{\"theme\":\"dark\",\"lang\":\"en\"}");
        String script = page.call("localstorage", "migrate", null).get(0);
        // The migrate script both reads the page's localStorage and clears it.
        assertTrue(script.contains("localStorage") && script.contains("clear()"));
        // The page's "dark" overwrites the stored "light", and the count of 2 shows "theme" was
        // replaced rather than added twice.
        assertEquals("\"dark\"", value("getItem", "{\"key\":\"theme\"}"));
        assertEquals("2", value("getLength", null));
    }

    @Test
    public void missingArgumentsAreError1() {
        // None of these arguments carry key or index, so each method answers with code 1.
        for (String method : new String[] {"getKey", "getItem", "setItem", "removeItem"}) {
            assertTrue(page.call("localstorage", method, "{\"value\":\"v\"}").get(0).contains("{\"code\":1,"));
        }
    }
}
