/*
 * Copies files through a byte buffer, optionally deleting the source afterwards to act as a move.
 */
package jp.co.gallarix.hybridapp.appbase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** ファイル操作のユーティリティ。 */
public final class FileUtilities {

    private FileUtilities() {}

    /**
     * ファイルをコピーします。
     * @param move {@code true}ならコピー後に元のファイルを削除します
     * @param overwrite {@code false}ならコピー先が既にある場合は失敗します
     * @return コピー先。失敗した場合は{@code null}
     */
    public static File copy(File source, File destination, boolean move, boolean overwrite) {
        // Returns null when the source is missing or is a folder, or when overwrite is off and the
        // destination already exists.
        if (!source.isFile() || (!overwrite && destination.exists())) return null;
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination)) {
            copy(in, out);
        } catch (IOException e) {
            return null;
        }
        // Runs only after a complete copy; whether the delete succeeds does not change the return
        // value.
        if (move) source.delete();
        return destination;
    }

    /** ストリームの終わりまでをコピーします。 */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        // Loops until read returns -1; the output is flushed but not closed, which is left to the
        // caller.
        for (int n; (n = in.read(buffer)) >= 0; ) out.write(buffer, 0, n);
        out.flush();
    }
}
