/*
 * Identifies an image type by comparing the first bytes of a stream with known signatures, and
 * gives each type its MIME type.
 */
package jp.co.gallarix.hybridapp.appbase;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** 先頭のバイト列から判別する画像の形式。 */
public enum ImageFormat {
    UNKNOWN(null),
    JPEG("image/jpeg"),
    PNG("image/png"),
    GIF("image/gif"),
    BMP("image/bmp"),
    WEBP("image/webp");

    /** 形式のMIMEタイプ。不明な場合は{@code null}。 */
    public final String mimeType;

    ImageFormat(String mimeType) {
        this.mimeType = mimeType;
    }

    /** ストリームの先頭12バイトを読み、形式を返します。 */
    public static ImageFormat detect(InputStream stream) throws IOException {
        byte[] head = new byte[12];
        int length = 0;
        // read may return fewer bytes than asked for, so this loops until 12 bytes or the end of
        // the stream; a short stream just gives a shorter prefix.
        for (int n; length < head.length && (n = stream.read(head, length, head.length - length)) > 0; ) length += n;
        // ISO-8859-1 maps each byte to the char of the same value, so the signatures can be
        // compared as strings.
        String text = new String(head, 0, length, StandardCharsets.ISO_8859_1);
        if (text.startsWith("\u00ff\u00d8\u00ff")) return JPEG;
        if (text.startsWith("\u0089PNG\r\n\u001a\n")) return PNG;
        if (text.startsWith("GIF87a") || text.startsWith("GIF89a")) return GIF;
        if (text.startsWith("BM")) return BMP;
        // WebP needs RIFF at offset 0 and WEBP at offset 8, which is why 12 bytes are read.
        if (text.startsWith("RIFF") && text.startsWith("WEBP", 8)) return WEBP;
        return UNKNOWN;
    }
}
