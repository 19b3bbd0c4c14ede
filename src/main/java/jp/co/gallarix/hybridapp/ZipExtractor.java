/*
 * Unpacks a zip archive into a folder. extract does this on the calling thread; extractTo does it
 * on a new thread and reports the outcome to the weakly held listener. open must run first,
 * because extraction reads the zipFile it sets and closes it at the end, so each open serves one
 * extraction. The volatile cancelled flag is polled between entries and between buffer reads, so
 * cancel from another thread stops work early and makes the result false.
 */
package jp.co.gallarix.hybridapp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * zipアーカイブを展開します。{@link #extractTo}は別のスレッドで展開し、進み具合と結果を
 * {@link #listener}に知らせます。
 */
public final class ZipExtractor {

    /** 展開の進み具合と結果を受け取るリスナー。展開するスレッドから呼ばれます。 */
    public interface Listener {
        /** エントリーを一つ展開するたびに呼ばれます。 */
        void onZipProgress(ZipExtractor extractor, int extracted, int total);

        /** 展開が終わると呼ばれます。失敗した場合とキャンセルされた場合({@link #cancelled})は{@code false}。 */
        void onZipFinished(ZipExtractor extractor, boolean succeeded);
    }

    /**
     * Held weakly, so a listener that nothing else references stops receiving calls instead of
     * being kept alive.
     */
    public WeakReference<Listener> listener;
    public ZipFile zipFile;
    public volatile boolean cancelled;

    /** アーカイブを開きます。開けない場合は{@code false}。 */
    public boolean open(File file) {
        try {
            zipFile = new ZipFile(file);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** 開いたアーカイブを別のスレッドでフォルダに展開します。 */
    public void extractTo(File dir) {
        new Thread(() -> {
            boolean succeeded = extract(dir);
            Listener l = listener == null ? null : listener.get();
            if (l != null) l.onZipFinished(this, succeeded);
        }, "ZipExtractor").start();
    }

    /** 展開を中止します。 */
    public void cancel() {
        cancelled = true;
    }

    /** 開いたアーカイブをこのスレッドでフォルダに展開します。すべて展開できた場合は{@code true}。 */
    public boolean extract(File dir) {
        try (ZipFile zip = zipFile) {
            int total = zip.size();
            int extracted = 0;
            byte[] buffer = new byte[8192];
            for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements() && !cancelled; ) {
                ZipEntry entry = entries.nextElement();
                File file = new File(dir, entry.getName());
                File folder = entry.isDirectory() ? file : file.getParentFile();
                // If a folder neither exists nor can be created, extraction ends with false; files
                // written so far stay on disk.
                if (!folder.isDirectory() && !folder.mkdirs()) return false;
                if (!entry.isDirectory()) {
                    try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(file)) {
                        // Copying stops mid-file on cancel; the partly written file stays, and the
                        // method then returns false.
                        for (int n; !cancelled && (n = in.read(buffer)) >= 0; ) out.write(buffer, 0, n);
                    }
                }
                Listener l = listener == null ? null : listener.get();
                // Directory entries count toward progress too; for example, an archive with one
                // folder and two files reports 1/3, 2/3 and 3/3.
                if (l != null) l.onZipProgress(this, ++extracted, total);
            }
            return !cancelled;
        } catch (IOException e) {
            return false;
        }
    }
}
