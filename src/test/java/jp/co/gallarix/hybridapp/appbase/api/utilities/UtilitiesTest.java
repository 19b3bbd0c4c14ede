/*
 * Tests drive the download, upload and unzip commands against a local TransferServer that serves
 * the app's files directory; the server is started before each test and stopped after. Every
 * script is gathered into one buffer, and await keeps idling the page until some text appears in
 * that buffer. This is how asynchronous answers and progress events are waited for. The error
 * helper builds the start of an error answer, so assertions match the id and code regardless of
 * the message.
 */
package jp.co.gallarix.hybridapp.appbase.api.utilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import jp.co.gallarix.hybridapp.appbase.Page;
import jp.co.gallarix.hybridapp.appbase.ScriptRecorder;
import jp.co.gallarix.hybridapp.appbase.TransferServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptRecorder.class)
public class UtilitiesTest {
    private Page page;
    private File files;
    private TransferServer server;

    @Before
    public void setUp() throws Exception {
        page = new Page();
        files = page.activity.getFilesDir();
        // The server serves the same directory the app writes to, so a file the test writes there
        // can be downloaded.
        server = new TransferServer(files);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Scripts accumulate for the whole test, so await also finds text from earlier calls and then
     * returns at once.
     */
    private final StringBuilder scripts = new StringBuilder();

    /** Calls a command; returns the scripts that came back during the call. */
    private String call(String method, String args) {
        String result = String.join("\n", page.call("utilities", method, args));
        scripts.append(result);
        return result;
    }

    /** Runs the app until a script holds text; returns the scripts so far. */
    private String await(String text) {
        // Stops as soon as the text is found, or after 250 rounds of page.idle(20); the assertion
        // then fails with the text as its message.
        for (int i = 0; i < 250 && scripts.indexOf(text) < 0; i++) scripts.append(String.join("\n", page.idle(20)));
        assertTrue(text, scripts.indexOf(text) >= 0);
        return scripts.toString();
    }

    private static String error(String id, int code) {
        // For example, error("id-1", 1001) gives "\"id-1\", {\"code\":1001,", which matches any
        // message that follows.
        return "\"" + id + "\", {\"code\":" + code + ",";
    }

    @Test
    public void downloadsWithHeaders() throws Exception {
        byte[] bytes = new byte[100000];
        // A seeded Random makes the 100000 bytes the same on every run.
        new Random(1).nextBytes(bytes);
        Files.write(new File(files, "a.bin").toPath(), bytes);
        call("download", "{\"source\":\"" + server.url + "/a.bin\",\"destination\":\"d/a.bin\",\"headers\":{\"X-Token\":\"t1\"}}");
        // Success is the call id followed by a quoted value; this local variable hides the scripts
        // field.
        String scripts = await("'id-1', \"");
        // The last progress event reports 100000 bytes received out of 100000.
        assertTrue(scripts.contains("'onDownloadProgress', 100000, 100000"));
        assertArrayEquals(bytes, Files.readAllBytes(new File(files, "d/a.bin").toPath()));
        // The custom header arrives at the server on the first request.
        assertEquals("t1", server.requests.get(0).headers.getFirst("X-Token"));
    }

    @Test
    public void uploadsTwoParts() throws Exception {
        Files.write(new File(files, "a.txt").toPath(), "file text".getBytes());
        call("upload", "{\"source\":[{\"file\":\"a.txt\",\"name\":\"f\"},"
                + "{\"data\":\"Hi there\",\"name\":\"n\",\"transferEncoding\":\"base64\"}],\"destination\":\"" + server.url + "/up\"}");
        // The upload answers with the HTTP status 200 and the body "ok", after at least one
        // progress event.
        assertTrue(await("'id-1', 200, \"ok\"").contains("'onUploadProgress'"));
        TransferServer.Request request = server.requests.get(0);
        String body = new String(request.body);
        // The boundary is read back from the request's Content-Type header.
        String boundary = request.headers.getFirst("Content-Type").replace("multipart/form-data; boundary=", "");
        // The file part carries its filename and binary encoding; the data part is base64 with
        // CRLF line breaks; the body ends with the closing boundary.
        assertEquals("--" + boundary + "\r\nContent-Disposition: form-data; name=\"f\"; filename=\"a.txt\"\r\n"
                + "Content-Transfer-Encoding: binary\r\n\r\nfile text\r\n--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"n\"\r\nContent-Transfer-Encoding: base64\r\n\r\n"
                + Base64.encodeToString("Hi there".getBytes(), Base64.CRLF) + "\r\n--" + boundary + "--\r\n", body);
        // No temporary file is left in the cache directory afterward.
        assertEquals(0, page.activity.getCacheDir().list().length);
    }

    @Test
    public void unzipsAnArchive() throws Exception {
        // Each entry is "name=content"; the listing below gives each file's relative path, with
        // its size as the second field.
        TransferServer.zip(new File(files, "a.zip"), "a.txt=A", "d/b.txt=BB");
        call("unzip", "{\"source\":\"a.zip\",\"destination\":\"out\"}");
        // Progress counts entries, so it reaches 2 of 2.
        assertTrue(await("'id-1');").contains("'onUnzipProgress', 2, 2"));
        assertEquals(Arrays.asList("a.txt 1 d3d99e8b", "d/b.txt 2 1b441fc4"), TransferServer.list(new File(files, "out"), ""));
    }

    @Test
    public void cancelsADownloadUnderWay() {
        // The /slow source keeps the transfer running long enough to cancel it after the first
        // progress event.
        call("download", "{\"source\":\"" + server.url + "/slow\",\"destination\":\"s.bin\"}");
        await("'onDownloadProgress'");
        // cancelDownload answers at once with its own id, id-2.
        assertTrue(call("cancelDownload", null).contains(
                "window['HybridApp_onEvent'] && window['HybridApp_onEvent']('HybridApp', 'utilities', 'id-2');"));
        // The cancelled download then fails with 1001 "cancelled", and its partial file is
        // removed.
        assertTrue(await(error("id-1", 1001)).contains("\"message\":\"cancelled\""));
        assertFalse(new File(files, "s.bin").exists());
    }

    @Test
    public void rejectsBadArguments() {
        // Each call must fail at once with code 1, in id order: a non-URL source, a file: source,
        // an escaping destination, a non-string header, a missing file, an empty part, an unknown
        // encoding, and an escaping unzip destination.
        String[][] calls = {
                {"download", "{\"source\":\"not a url\"}"},
                {"download", "{\"source\":\"file:///etc/hosts\"}"},
                {"download", "{\"source\":\"" + server.url + "/a\",\"destination\":\"../a\"}"},
                {"download", "{\"source\":\"" + server.url + "/a\",\"headers\":{\"X\":1}}"},
                {"upload", "{\"source\":{\"file\":\"none.txt\"},\"destination\":\"" + server.url + "\"}"},
                {"upload", "{\"source\":[{}],\"destination\":\"" + server.url + "\"}"},
                {"upload", "{\"source\":{\"data\":\"x\",\"transferEncoding\":\"7bit\"},\"destination\":\"" + server.url + "\"}"},
                {"unzip", "{\"source\":\"a.zip\",\"destination\":\"/../..\"}"},
        };
        for (int i = 0; i < calls.length; i++) {
            assertTrue(calls[i][1], call(calls[i][0], calls[i][1]).contains(error("id-" + (i + 1), 1)));
        }
        // None of the rejected calls reached the server.
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void failedAndBusyJobs() throws Exception {
        call("download", "{\"source\":\"" + server.url + "/none\"}");
        // A 404 response fails the download with 1001 and the message "HTTP 404".
        assertTrue(await(error("id-1", 1001)).contains("\"message\":\"HTTP 404\""));
        // A missing archive fails within the call's own scripts, without waiting.
        assertTrue(call("unzip", "{\"source\":\"none.zip\",\"destination\":\"o\"}").contains(error("id-2", 1001)));
        TransferServer.zip(new File(files, "big.zip"), "big.bin:50000000");
        String unzip = "{\"source\":\"big.zip\",\"destination\":\"o\"}";
        // The commands are invoked directly with chosen ids so both start before any idling. The
        // second unzip, begun while the first runs, gets 1000, and the cancel ends the first with
        // 1001 "cancelled".
        page.activity.bridge.invokeMethod("utilities", "unzip", "u1", unzip);
        page.activity.bridge.invokeMethod("utilities", "unzip", "u2", unzip);
        page.activity.bridge.invokeMethod("utilities", "cancelUnzip", "u3", null);
        await(error("u2", 1000));
        assertTrue(await(error("u1", 1001)).contains("cancelled"));
        // The same pattern holds for uploads, with /slow keeping the first upload busy.
        String upload = "{\"source\":{\"data\":\"x\"},\"destination\":\"" + server.url + "/slow\"}";
        page.activity.bridge.invokeMethod("utilities", "upload", "p1", upload);
        page.activity.bridge.invokeMethod("utilities", "upload", "p2", upload);
        page.activity.bridge.invokeMethod("utilities", "cancelUpload", "p3", null);
        await(error("p2", 1000));
        await(error("p1", 1001));
    }
}
