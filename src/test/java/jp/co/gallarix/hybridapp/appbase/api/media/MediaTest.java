/*
 * Tests drive the media "open" command, which is gated by a permission and ends in a document
 * picker, and the "save" command, which writes into Page's media store. Image bytes come from
 * ImageTest.image, and ImageTest.value pulls the result out of the scripts as JSON text. Picker
 * and permission outcomes are supplied with page.answerPermissions and page.answerActivity, and
 * each outcome is checked either as a file list or as an error object's code.
 */
package jp.co.gallarix.hybridapp.appbase.api.media;

import static jp.co.gallarix.hybridapp.appbase.api.image.ImageTest.image;
import static jp.co.gallarix.hybridapp.appbase.api.image.ImageTest.value;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.File;
import java.nio.file.Files;

import jp.co.gallarix.hybridapp.appbase.Page;
import jp.co.gallarix.hybridapp.appbase.ScriptRecorder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptRecorder.class)
public class MediaTest {

    /**
     * Parses the call's result as an error object and returns its code; a result that is not a
     * JSON object throws.
     */
    private static int code(Page page, String method, String args) throws Exception {
        return new JSONObject(value(page.call("media", method, args))).getInt("code");
    }

    @Test
    public void opensPickerAfterPermissionAndReportsTwoPickedFiles() throws Exception {
        Page page = new Page();
        File png = new File(page.activity.getFilesDir(), "a.png");
        File text = new File(page.activity.getFilesDir(), "b.txt");
        Files.write(png.toPath(), image(4, 4, Bitmap.CompressFormat.PNG));
        Files.write(text.toPath(), "hello".getBytes());
        page.call("media", "open", "{\"mimeType\":[\"image/*\",\"text/plain\"],\"multipleChoice\":true,"
                + "\"requestAsFile\":true,\"requestAsData\":true}");
        assertArrayEquals(new String[] {"android.permission.READ_MEDIA_IMAGES"},
                shadowOf(page.activity).getLastRequestedPermission().requestedPermissions);
        // Granting the permission starts an ACTION_OPEN_DOCUMENT picker that allows multiple picks
        // and carries both MIME types.
        page.answerPermissions(true);
        Intent picker = page.lastIntent();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertEquals(true, picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        assertArrayEquals(new String[] {"image/*", "text/plain"}, picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));

        Intent picked = new Intent();
        // Several picks arrive as ClipData, one item per file, and the result lists them in that
        // order.
        picked.setClipData(ClipData.newRawUri(null, Uri.fromFile(png)));
        picked.getClipData().addItem(new ClipData.Item(Uri.fromFile(text)));
        JSONArray files = new JSONArray(value(page.answerActivity(Activity.RESULT_OK, picked)));
        assertEquals(2, files.length());
        assertEquals("image/png", files.getJSONObject(0).getString("mimeType"));
        JSONObject file = files.getJSONObject(1);
        assertEquals("b.txt", file.getString("name"));
        assertEquals("text/plain", file.getString("mimeType"));
        // "hello" is 5 bytes, and its base64 is "aGVsbG8="; requestAsFile also copies the file to
        // a path relative to the files directory.
        assertEquals(5, file.getInt("size"));
        assertEquals("aGVsbG8=", file.getString("data"));
        assertEquals("hello", new String(Files.readAllBytes(new File(page.activity.getFilesDir(), file.getString("path")).toPath())));
    }

    @Test
    public void openErrorsAndSinglePick() throws Exception {
        Page page = new Page();
        // A non-string entry in mimeType gives code 1.
        assertEquals(1, code(page, "open", "{\"mimeType\":[1]}"));
        // A cancelled picker.
        page.call("media", "open", "{}");
        // A cancelled picker gives code 1000.
        assertEquals(1000, new JSONObject(value(page.answerActivity(Activity.RESULT_CANCELED, null))).getInt("code"));
        // A denied permission, then one of two permissions held: no prompt.
        page.call("media", "open", "{\"mimeType\":[\"video/mp4\"]}");
        // A denied permission gives code 2.
        assertEquals(2, new JSONObject(value(page.answerPermissions(false))).getInt("code"));
        shadowOf(page.activity.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        // With images granted but not video, the call fails with 2 at once and shows no prompt.
        assertEquals(2, code(page, "open", "{\"mimeType\":[\"image/*\",\"video/*\"]}"));
        // A single pick comes as the result's data URI; nothing is copied unless asked.
        page.call("media", "open", "{\"mimeType\":\"image/png\"}");
        // A single MIME type string is set as the picker intent's type.
        assertEquals("image/png", page.lastIntent().getType());
        File png = new File(page.activity.getFilesDir(), "a.png");
        Files.write(png.toPath(), image(4, 4, Bitmap.CompressFormat.PNG));
        JSONObject file = new JSONArray(value(page.answerActivity(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png))))).getJSONObject(0);
        assertEquals("a.png", file.getString("name"));
        // Neither path nor data is returned, because requestAsFile and requestAsData were not set.
        assertFalse(file.has("path") || file.has("data"));
    }

    @Test
    public void savesPngIntoMediaStore() throws Exception {
        Page page = new Page();
        byte[] png = image(4, 4, Bitmap.CompressFormat.PNG);
        Files.write(new File(page.activity.getFilesDir(), "a.png").toPath(), png);
        // A successful save answers with just the call id.
        assertEquals("window['HybridApp_onEvent'] && window['HybridApp_onEvent']('HybridApp', 'media', 'id-1');",
                page.call("media", "save", "{\"path\":\"a.png\"}").get(0));
        ContentValues row = page.mediaStore.rows.get(0);
        assertEquals("image/png", row.getAsString(MediaStore.Images.Media.MIME_TYPE));
        // The row is left as published (IS_PENDING 0), and file(1) holds exactly the saved PNG
        // bytes.
        assertEquals(0, (int) row.getAsInteger(MediaStore.Images.Media.IS_PENDING));
        assertArrayEquals(png, Files.readAllBytes(page.mediaStore.file(1).toPath()));
    }

    @Test
    public void saveErrors() throws Exception {
        Page page = new Page();
        String text = Base64.encodeToString("not an image".getBytes(), Base64.NO_WRAP);
        // Valid base64 that does not decode to an image gives 1001.
        assertEquals(1001, code(page, "save", "{\"data\":\"" + text + "\"}"));
        assertEquals(1, code(page, "save", "{}"));
        // A missing source and a one-character data string both give code 1.
        assertEquals(1, code(page, "save", "{\"data\":\"A\"}"));
        // A path that leaves the files directory gives 1; a missing file gives 1002.
        assertEquals(1, code(page, "save", "{\"path\":\"../a.png\"}"));
        assertEquals(1002, code(page, "save", "{\"path\":\"none.png\"}"));
        // None of the failed saves leaves a row behind.
        assertEquals(0, page.mediaStore.rows.size());
    }
}
