/*
 * Tests updateContents, which replaces the app's contents under files/contents with a zip archive
 * from the files dir and then reloads the web view. The archives are written with
 * TransferServer.zip from name=content entries. A successful update sends no script to the page; a
 * failure answers with an error, whose code the error helper reads.
 */
package jp.co.gallarix.hybridapp.appbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptRecorder.class)
public class ContentsTest {
    private Page page;

    @Before
    public void start() {
        page = new Page();
    }

    private String lastUrl() {
        return shadowOf(page.activity.fragment.webView).getLastLoadedUrl();
    }

    private String error(String args) {
        String script = page.call("contents", "updateContents", args).get(0);
        // Takes the text between {"code": (8 characters) and ,"message"; for example,
        // {"code":1000,"message":null} gives "1000".
        return script.substring(script.indexOf("{\"code\":") + 8, script.indexOf(",\"message\""));
    }

    @Test
    public void updateReplacesTheContentsAndLoadsTheNewStartPage() throws Exception {
        // A file from the older contents must be gone after the update, so the directory is
        // replaced, not merged.
        File old = new File(page.activity.getFilesDir(), "contents/old.html");
        old.getParentFile().mkdirs();
        old.createNewFile();
        TransferServer.zip(new File(page.activity.getFilesDir(), "v2.zip"), "index.html=<h1>2</h1>", "config.json={\"notification\":{\"channels\":{\"news\":{\"name\":\"News\"}}}}");
        // No script comes back: the new start page replaces the page itself.
        assertTrue(page.call("contents", "updateContents", "{\"version\":2,\"source\":\"v2.zip\"}").isEmpty());
        File start = new File(page.activity.getFilesDir(), "contents/index.html");
        assertEquals(start.toURI().toString(), lastUrl());
        assertEquals("<h1>2</h1>", new String(Files.readAllBytes(start.toPath()), "UTF-8"));
        assertTrue(!old.exists());
        // The archive's config.json takes effect at once; its notification channel name is read
        // back here.
        assertEquals("News", ContentsManager.getInstance().config.getChannelName("news"));
        // The installed version and start page survive a restart.
        page.restart();
        assertEquals(2, ContentsManager.getInstance().contentsVersion);
        assertEquals(start.toURI().toString(), lastUrl());

        TransferServer.zip(new File(page.activity.getFilesDir(), "v3.zip"), "next.html=3");
        page.call("contents", "updateContents", "{\"version\":3,\"source\":\"v3.zip\",\"loadUrl\":\"https://example.com/\"}");
        // loadUrl overrides the new start page.
        assertEquals("https://example.com/", lastUrl());
        // Asking for version 3 again, with 3 installed, is refused with code 1.
        assertEquals("1", error("{\"version\":3,\"source\":\"v3.zip\"}"));
    }

    @Test
    public void badRequestsAreRefused() throws Exception {
        // A missing version, or 0 while 0 is installed, gets code 1.
        assertEquals("1", error("{\"source\":\"v.zip\"}"));
        assertEquals("1", error("{\"version\":0,\"source\":\"v.zip\"}"));
        // A missing file, a path that leaves the files dir, and a directory all get code 1000.
        assertEquals("1000", error("{\"version\":1,\"source\":\"missing.zip\"}"));
        assertEquals("1000", error("{\"version\":1,\"source\":\"../outside.zip\"}"));
        new File(page.activity.getFilesDir(), "dir.zip").mkdirs();
        assertEquals("1000", error("{\"version\":1,\"source\":\"dir.zip\"}"));
        Files.write(new File(page.activity.getFilesDir(), "bad.zip").toPath(), "not a zip".getBytes());
        // Bytes that are not a zip get code 1001.
        assertEquals("1001", error("{\"version\":1,\"source\":\"bad.zip\"}"));
        // No failure changed the installed version or the loaded bundled start page.
        assertEquals(0, ContentsManager.getInstance().contentsVersion);
        assertEquals("file:///android_asset/www/index.html", lastUrl());
    }
}
