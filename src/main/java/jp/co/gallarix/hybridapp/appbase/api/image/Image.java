/*
 * Offers one "resize" call that reads an image from a resolved file path or from Base64 data. It
 * validates the arguments, decodes the image twice (first its bounds, then its pixels at a
 * power-of-two sample size), applies the EXIF orientation and scales to the requested size in one
 * matrix. It then writes JPEG or PNG either to an output file or to a Base64 string. Success
 * dispatches a map with format, width, height and either path or data. Failures send code 1 for
 * bad arguments or decoding, 1001 for a missing input, 1000 for a non-file or unsupported type and
 * 1002 for write errors.
 */
package jp.co.gallarix.hybridapp.appbase.api.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Base64;
import android.util.Base64OutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.NoSuchElementException;

import jp.co.gallarix.hybridapp.appbase.ContentsManager;
import jp.co.gallarix.hybridapp.appbase.JSONUtilities;
import jp.co.gallarix.hybridapp.appbase.api.ApiExecutor;

import androidx.exifinterface.media.ExifInterface;

import org.json.JSONException;
import org.json.JSONObject;

public final class Image
      extends ApiExecutor
{
  public Image(final Context context)
  {
    super(context);
    addObjectMethod("resize", (cb, args) -> resizeImage(Image.this, cb, args));
  }

  /**
   * value is the number accepted in the "format" argument and reported back in the result;
   * UNSPECIFIED means the format is taken from the decoded MIME type.
   */
  public enum Format
  {
    UNSPECIFIED(-1), JPEG(0), PNG(1);

    public final int value;

    Format(final int value)
    {
      this.value = value;
    }
  }

  public static void
  resizeImage(final Image self, final String callback, final JSONObject args)
  {
    final String inputPath, outputPath;
    final String data;
    final int requestedWidth, requestedHeight;
    final int quality;
    Format format;

    try
    {
      inputPath = JSONUtilities.getString(args, "inputPath", null).getValue();
      outputPath = JSONUtilities.getString(args, "outputPath", null).getValue();
      data = JSONUtilities.getString(args, "data", null).getValue();
      requestedWidth = JSONUtilities.getInt(args, "width", 0).get();
      requestedHeight = JSONUtilities.getInt(args, "height", 0).get();
      quality = JSONUtilities.getInt(args, "quality", 80).get();
      final int formatValue = JSONUtilities.getInt(args, "format", -1).get();
      // A width or height of 0 means unspecified, negatives are rejected, and quality must lie in
      // 1..100.
      if (requestedWidth < 0 || requestedHeight < 0 || quality <= 0 || 100 < quality)
      {
        self.sendErrorCode(callback, 1);
        return;
      }
      // Only -1, 0 and 1 are accepted; any other format number fails with code 1.
      switch (formatValue)
      {
        default:
          self.sendErrorCode(callback, 1);
          return;
        case 0:
          format = Format.JPEG;
          break;
        case 1:
          format = Format.PNG;
          break;
        case -1:
          format = Format.UNSPECIFIED;
          break;
      }
    }
    catch (final JSONException|NoSuchElementException e)
    {
      self.sendErrorCode(callback, 1);
      return;
    }

    final ContentsManager manager = ContentsManager.getInstance();
    File in = null;
    // When both inputPath and data are given, the file wins, because the decode step checks in
    // before rawData.
    if (inputPath != null)
    {
      in = manager.resolveFile(self.context, inputPath, null);
      if (in == null)
      {
        self.sendErrorCode(callback, 1);
        return;
      }
      if (!in.exists())
      {
        self.sendErrorCode(callback, 1001);
        return;
      }
      if (!in.isFile())
      {
        self.sendErrorCode(callback, 1000);
        return;
      }
    }

    File out = null;
    if (outputPath != null)
    {
      out = manager.resolveFile(self.context, outputPath, null);
      if (out == null)
      {
        self.sendErrorCode(callback, 1);
        return;
      }
    }

    // Resolving both paths to the same file is rejected, so the output write can never overwrite
    // the source image.
    if (out != null && out.equals(in))
    {
      self.sendErrorCode(callback, 1);
      return;
    }

    byte[] rawData = null;
    if (data != null)
    {
      try
      {
        // Malformed Base64 throws IllegalArgumentException, which is mapped here to error code 1
        // like a null result.
        rawData = Base64.decode(data, Base64.DEFAULT);
      }
      catch (final IllegalArgumentException e)
      {
        rawData = null;
      }
      if (rawData == null)
      {
        self.sendErrorCode(callback, 1);
        return;
      }
    }

    final Bitmap resized;
    try
    {
      final BitmapFactory.Options options = new BitmapFactory.Options();
      // The first pass fills only outWidth, outHeight and outMimeType; the returned bitmap is null
      // and is replaced by the second decode.
      options.inJustDecodeBounds = true;

      final Matrix matrix = new Matrix();
      boolean rotated = false;
      Bitmap bitmap;
      ExifInterface exif;
      if (in != null)
      {
        bitmap = BitmapFactory.decodeFile(in.getPath(), options);
        exif = new ExifInterface(in);
      }
      else if (rawData != null)
      {
        bitmap = BitmapFactory.decodeByteArray(rawData, 0, rawData.length, options);
        try (
              final ByteArrayInputStream in_ = new ByteArrayInputStream(rawData)
        )
        {
          exif = new ExifInterface(in_);
        }
      }
      else
      {
        self.sendErrorCode(callback, 1);
        return;
      }
      int inputWidth = options.outWidth;
      int inputHeight = options.outHeight;
      // An unspecified format follows the source type; a source that is neither JPEG nor PNG fails
      // with 1000.
      if (format == Format.UNSPECIFIED)
        if (jpegTypes.contains(options.outMimeType))
        {
          format = Format.JPEG;
        }
        else if (pngTypes.contains(options.outMimeType))
        {
          format = Format.PNG;
        }
        else
        {
          self.sendErrorCode(callback, 1000);
          return;
        }
      // The matrix turns stored pixels upright. rotated marks the four orientations that swap
      // width and height, while normal or undefined orientation leaves the matrix as identity.
      switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED))
      {
        case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
          matrix.postScale(-1, 1);
          rotated = false;
          break;
        case ExifInterface.ORIENTATION_ROTATE_180:
          matrix.postRotate(180);
          rotated = false;
          break;
        case ExifInterface.ORIENTATION_FLIP_VERTICAL:
          matrix.postScale(1, -1);
          rotated = false;
          break;
        case ExifInterface.ORIENTATION_TRANSPOSE:
          matrix.postRotate(+90);
          matrix.postScale(-1, 1);
          rotated = true;
          break;
        case ExifInterface.ORIENTATION_ROTATE_90:
          matrix.postRotate(+90);
          rotated = true;
          break;
        case ExifInterface.ORIENTATION_TRANSVERSE:
          matrix.postRotate(-90);
          matrix.postScale(-1, 1);
          rotated = true;
          break;
        case ExifInterface.ORIENTATION_ROTATE_270:
          matrix.postRotate(-90);
          rotated = true;
          break;
      }
      // The swap lets the requested size be compared with the upright dimensions the caller sees.
      if (rotated)
      {
        final int x = inputWidth;
        inputWidth = inputHeight;
        inputHeight = x;
      }
      int outWidth, outHeight;
      // A single given side keeps the aspect ratio: for an input of 4000x3000 and width 800,
      // outHeight = (int)(800*3000/4000) = 600. When both sides are given, the image is stretched
      // to exactly that size; when neither is, the size stays unchanged.
      if (requestedWidth > 0 && requestedHeight == 0)
      {
        outWidth = requestedWidth;
        outHeight = (int) (requestedWidth * (float) inputHeight / inputWidth);
      }
      else if (requestedWidth == 0 && requestedHeight > 0)
      {
        outWidth = (int) (requestedHeight * (float) inputWidth / inputHeight);
        outHeight = requestedHeight;
      }
      else
      {
        if (requestedWidth > 0)
          outWidth = requestedWidth;
        else
          outWidth = inputWidth;
        if (requestedHeight > 0)
          outHeight = requestedHeight;
        else
          outHeight = inputHeight;
      }
      // target size in the orientation of the stored (undecoded) image
      final int decodeWidth = rotated ? outHeight : outWidth;
      final int decodeHeight = rotated ? outWidth : outHeight;
      // The sample size doubles while the halved stored size still covers the target, so the
      // decoded image never drops below it. For 4000x3000 and a target of 800x600, the halves are
      // 2000x1500; the loop goes 1→2→4 and stops at 500 < 800, so 1000x750 is decoded.
      int sampleSize = 1;
      if (options.outHeight > decodeHeight || options.outWidth > decodeWidth)
      {
        final int halfHeight = options.outHeight / 2;
        final int halfWidth = options.outWidth / 2;
        while ((halfHeight / sampleSize) >= decodeHeight
              && (halfWidth / sampleSize) >= decodeWidth)
        {
          sampleSize *= 2;
        }
      }
      // After this second decode, options.outWidth and outHeight hold the sampled size, which the
      // scale factors below divide by.
      options.inJustDecodeBounds = false;
      options.inSampleSize = sampleSize;
      if (in != null)
        bitmap = BitmapFactory.decodeFile(in.getPath(), options);
      else if (rawData != null)
        bitmap = BitmapFactory.decodeByteArray(rawData, 0, rawData.length, options);
      // Scaling is applied after the orientation transform, so a rotated image divides its output
      // width by the sampled height. In the example above, 800/1000 = 0.8 on each axis.
      matrix.postScale((float) outWidth / (rotated ? options.outHeight : options.outWidth),
                       (float) outHeight / (rotated ? options.outWidth : options.outHeight));
      // The matrix is applied over the whole decoded bitmap, with filtering for smoother scaling.
      resized = Bitmap.createBitmap(bitmap,
                                    0,
                                    0,
                                    options.outWidth,
                                    options.outHeight,
                                    matrix,
                                    true);
    }
    catch (final IllegalArgumentException | IOException e)
    {
      self.sendErrorCode(callback, 1);
      return;
    }

    final Bitmap.CompressFormat compressFormat;
    switch (format)
    {
      case PNG:
        compressFormat = Bitmap.CompressFormat.PNG;
        break;
      case JPEG:
        compressFormat = Bitmap.CompressFormat.JPEG;
        break;
      default:
        // UNSPECIFIED was already replaced or rejected above, so this cannot be reached.
        throw new AssertionError();
    }

    final HashMap ret = new HashMap();
    ByteArrayOutputStream encoded = null;
    // Exactly one sink is opened: the output file, or Base64 over an in-memory buffer. Null
    // resources are allowed here and are simply not closed.
    try (
          final ByteArrayOutputStream baos = out != null ? null : new ByteArrayOutputStream();
          final Base64OutputStream b64out = baos != null ? new Base64OutputStream(baos, Base64.NO_WRAP) : null;
          final FileOutputStream fos = out != null ? new FileOutputStream(out) : null;
          final OutputStream os = fos == null ? b64out : fos
    )
    {
      // PNG is lossless and ignores the quality value.
      resized.compress(compressFormat, quality, os);
      os.flush();
      ret.put("format", format.value);
      ret.put("width", resized.getWidth());
      ret.put("height", resized.getHeight());
      if (outputPath != null)
        ret.put("path", outputPath);
      else
        encoded = baos;
    }
    catch (final IOException e)
    {
      self.sendErrorCode(callback, 1002);
      return;
    }
    finally
    {
      // Frees the scaled pixels both after success and after a write failure.
      resized.recycle();
    }
    // the Base64 stream writes its last characters only when closed
    if (encoded != null)
      ret.put("data", new String(encoded.toByteArray(), StandardCharsets.UTF_8));
    self.dispatchEvent(callback, ret);
  }

  /**
   * These lists are compared with BitmapFactory's outMimeType to choose the output format when
   * none was requested.
   */
  public final static List<String> jpegTypes = Arrays.asList("image/jpeg", "image/jpg");
  public final static List<String> pngTypes = Collections.singletonList("image/png");
}
