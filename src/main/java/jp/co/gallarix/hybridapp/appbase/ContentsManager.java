/*
 * Keeps one process-wide record of the web content being shown: its version in private
 * SharedPreferences, its parsed config, and where its files live. Updated content under
 * files/contents takes precedence over the bundled assets/www for both the start page and
 * config.json. resolveFile maps API paths into the app's file area and rejects any path that leads
 * outside it. contentsVersion and config hold real values only after load and loadConfig have run.
 */
package jp.co.gallarix.hybridapp.appbase;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表示するコンテンツの場所と版、設定を管理します。
 * 同梱のコンテンツはassetsの{@code www}にあり、更新されたコンテンツはアプリのファイル領域の
 * {@code contents}に置かれます。APIが扱うファイルのパスはアプリのファイル領域からの相対パスです。
 */
public final class ContentsManager {
    /** コンテンツのフォルダ名(assets内と、更新後のファイル領域内) */
    public static final String CONTENTS_DIR = "contents";
    /**
     * Folder inside assets that holds the bundled content.
     */
    public static final String ASSETS_DIR = "www";
    /** コンテンツの設定ファイル */
    public static final String CONFIG_FILE = "config.json";
    /** コンテンツの開始ページ */
    public static final String START_PAGE = "index.html";
    private static final String PREFERENCES = "contents";
    private static final String KEY_VERSION = "version";

    private static final ContentsManager instance = new ContentsManager();

    /** 現在のコンテンツの版。同梱のコンテンツは0 */
    public int contentsVersion;
    /** 読み込んだ設定。未読み込みの場合は{@code null} */
    public ContentsConfig config;

    public static ContentsManager getInstance() {
        return instance;
    }

    /** 記録された版を読み込みます。 */
    public void load(Context context) {
        // Falls back to 0, the bundled content, when no update has ever been recorded.
        contentsVersion = preferences(context).getInt(KEY_VERSION, 0);
    }

    /** 新しい版を記録します。 */
    public void setContentsVersion(Context context, int version) {
        contentsVersion = version;
        // The field changes at once, while apply writes the preferences asynchronously.
        preferences(context).edit().putInt(KEY_VERSION, version).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** 更新されたコンテンツのフォルダ。 */
    public File getContentsDir(Context context) {
        return new File(context.getFilesDir(), CONTENTS_DIR);
    }

    /** 更新されたコンテンツがあればその開始ページ、なければ同梱の開始ページのURL。 */
    public String getStartUrl(Context context) {
        File start = new File(getContentsDir(context), START_PAGE);
        return start.isFile() ? start.toURI().toString() : "file:///android_asset/" + ASSETS_DIR + "/" + START_PAGE;
    }

    /**
     * APIに渡されたパスをファイルにします。パスはbase(nullならアプリのファイル領域)からの相対パスで、
     * その外を指す場合やURLの場合は{@code null}を返します。
     */
    public File resolveFile(Context context, String path, File base) {
        // Any colon is refused, which rules out URLs such as content: or file: as well as any
        // other path containing a colon.
        if (path == null || path.contains(":")) return null;
        File root = base != null ? base : context.getFilesDir();
        try {
            String rootPath = root.getCanonicalPath();
            // Canonical paths resolve .. and symbolic links; for example, "../x" under files
            // becomes a sibling of files and fails the check below.
            File file = new File(root, path).getCanonicalFile();
            // The separator suffix stops a sibling such as files2 from passing as inside files;
            // the root itself is accepted.
            if (!file.getPath().equals(rootPath) && !file.getPath().startsWith(rootPath + File.separator)) return null;
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    /** {@link #resolveFile}と同じ規則。 */
    public File getContentsFile(Context context, String path, File base) {
        return resolveFile(context, path, base);
    }

    /** {@link #resolveFile}と同じ規則。 */
    public File toFile(Context context, String path, File base) {
        return resolveFile(context, path, base);
    }

    /** 設定ファイルを読み込めるか調べます。 */
    public boolean canLoadConfig(Context context) {
        // Only opens and closes the stream, so a file holding malformed JSON still counts as
        // loadable.
        try (InputStream in = openConfig(context)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** 設定ファイルを読み込みます。読み込めない場合、{@link #config}は{@code null}。 */
    public void loadConfig(Context context) {
        try (InputStream in = openConfig(context)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            config = new ContentsConfig(new JSONObject(out.toString("UTF-8")));
        } catch (IOException | JSONException e) {
            // Both an unreadable and a malformed config replace the previous config with null.
            config = null;
        }
    }

    private InputStream openConfig(Context context) throws IOException {
        File file = new File(getContentsDir(context), CONFIG_FILE);
        // An updated config.json is used if present; otherwise the bundled asset is opened, which
        // throws IOException if it is also absent.
        if (file.isFile()) return new FileInputStream(file);
        return context.getAssets().open(ASSETS_DIR + "/" + CONFIG_FILE);
    }
}
