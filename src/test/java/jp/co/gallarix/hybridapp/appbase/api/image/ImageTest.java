/*
 * Tests the image executor's resize command through a Page backed by ScriptRecorder. The inputs
 * are real images encoded with Bitmap, written either as files under the activity's files
 * directory or passed as Base64 data. The results are checked in three ways: by the JSON the last
 * script hands back, by detecting the output's format with ImageFormat, and by reading its
 * dimensions without decoding pixels. The static helpers value and image are public, so other
 * tests can reuse them. The errors test runs a table of bad arguments and asserts the code each
 * one produces.
 */
package jp.co.gallarix.hybridapp.appbase.api.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.gallarix.hybridapp.appbase.ImageFormat;
import jp.co.gallarix.hybridapp.appbase.Page;
import jp.co.gallarix.hybridapp.appbase.ScriptRecorder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptRecorder.class)
public class ImageTest {

    /** What the last script hands the page after the callback id. */
    public static String value(List<String> scripts) {
        // Captures everything after the callback id's closing quote and ", " up to the final ");"
        // of the last script, for a success value and an error object alike.
        Matcher m = Pattern.compile("id-\\d+['\"], (.*)\\);$").matcher(scripts.get(scripts.size() - 1));
        assertTrue(scripts.toString(), m.find());
        return m.group(1);
    }

    /** A width x height image encoded as the format asks. */
    public static byte[] image(int width, int height, Bitmap.CompressFormat format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank ARGB_8888 bitmap is compressed at quality 90 in the requested format.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        return out.toByteArray();
    }

    private static BitmapFactory.Options bounds(byte[] data) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds only outWidth and outHeight are filled and no bitmap is built.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        return options;
    }

    @Test
    public void resizesJpegFileTurnedByItsExifOrientation() throws Exception {
        Page page = new Page();
        File in = new File(page.activity.getFilesDir(), "photo.jpg");
        Files.write(in.toPath(), image(40, 20, Bitmap.CompressFormat.JPEG));
        ExifInterface exif = new ExifInterface(in);
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        // saveAttributes rewrites the file so resize finds the orientation tag in photo.jpg.
        exif.saveAttributes();
        // Turned by 90 degrees the photo stands 20x40, so a width of 10 gives a height of 20.
        JSONObject ret = new JSONObject(value(page.call("image", "resize",
                "{\"inputPath\":\"photo.jpg\",\"outputPath\":\"small.jpg\",\"width\":10,\"format\":0}")));
        // Format 0 gives a JPEG, as the detected output confirms; format 1 below gives a PNG.
        assertEquals(0, ret.getInt("format"));
        assertEquals(10, ret.getInt("width"));
        assertEquals(20, ret.getInt("height"));
        // The returned path is relative to the files directory.
        byte[] out = Files.readAllBytes(new File(page.activity.getFilesDir(), ret.getString("path")).toPath());
        assertEquals(ImageFormat.JPEG, ImageFormat.detect(new ByteArrayInputStream(out)));
        assertEquals(10, bounds(out).outWidth);
        assertEquals(20, bounds(out).outHeight);
    }

    @Test
    public void resizesPngDataToData() throws Exception {
        Page page = new Page();
        // NO_WRAP keeps the Base64 on one line, so it can sit inside the JSON string.
        String data = Base64.encodeToString(image(8, 4, Bitmap.CompressFormat.PNG), Base64.NO_WRAP);
        JSONObject ret = new JSONObject(value(page.call("image", "resize",
                "{\"data\":\"" + data + "\",\"height\":2,\"format\":1}")));
        byte[] out = Base64.decode(ret.getString("data"), 0);
        assertEquals(ImageFormat.PNG, ImageFormat.detect(new ByteArrayInputStream(out)));
        assertEquals(4, bounds(out).outWidth);
        assertEquals(2, bounds(out).outHeight);
    }

    @Test
    public void errors() throws Exception {
        Page page = new Page();
        File dir = page.activity.getFilesDir();
        Files.write(new File(dir, "a.png").toPath(), image(4, 4, Bitmap.CompressFormat.PNG));
        new File(dir, "folder").mkdir();
        // Code 1 covers bad arguments: quality 0, format 2, a path with "..", output equal to
        // input, data "A", and no input at all. Code 1001 is a missing file. Code 1000 is an input
        // that exists but is no image, either a folder or valid Base64 of non-image bytes. Code
        // 1002 is an output path that is a folder.
        String[][] cases = {
            {"{\"inputPath\":\"a.png\",\"quality\":0}", "1"},
            {"{\"inputPath\":\"a.png\",\"format\":2}", "1"},
            {"{\"inputPath\":\"../a.png\"}", "1"},
            {"{\"inputPath\":\"a.png\",\"outputPath\":\"a.png\"}", "1"},
            {"{\"data\":\"A\"}", "1"},
            {"{}", "1"},
            {"{\"inputPath\":\"none.jpg\"}", "1001"},
            {"{\"inputPath\":\"folder\"}", "1000"},
            {"{\"data\":\"AAAA\"}", "1000"},
            {"{\"inputPath\":\"a.png\",\"outputPath\":\"folder\",\"format\":1}", "1002"},
        };
        for (String[] c : cases) {
            // The case's JSON is the assertion message, so a failure names the arguments that
            // broke.
            assertEquals(c[0], Integer.parseInt(c[1]), new JSONObject(value(page.call("image", "resize", c[0]))).getInt("code"));
        }
    }
}
