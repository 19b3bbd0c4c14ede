/*
 * Wraps an embedded LevelDB store as a string-to-string map. Every key and value is encoded as
 * UTF-8 bytes on the way in and decoded on the way out. keys() walks the whole store with an
 * iterator.
 */
package jp.co.gallarix.hybridapp;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.iq80.leveldb.DB;
import org.iq80.leveldb.DBIterator;
import org.iq80.leveldb.Options;
import org.iq80.leveldb.impl.Iq80DBFactory;

/**
 * 文字列のキーと値を保存するデータベースです。org.iq80.leveldb(Javaのみで書かれたLevelDB)の
 * フォルダに保存します。
 */
public final class LevelDB {
    public final DB db;

    /** フォルダのデータベースを開きます。ない場合は作成します。 */
    public LevelDB(File dir) throws IOException {
        // createIfMissing makes the first open build an empty store in dir; an open failure
        // surfaces as IOException.
        db = Iq80DBFactory.factory.open(dir, new Options().createIfMissing(true));
    }

    public void put(String key, String value) {
        db.put(bytes(key), bytes(value));
    }

    /** 値を返します。ない場合は{@code null}。 */
    public String get(String key) {
        byte[] value = db.get(bytes(key));
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    public void delete(String key) {
        db.delete(bytes(key));
    }

    /** すべてのキーをキーの順に返します。 */
    public List<String> keys() {
        ArrayList<String> keys = new ArrayList<>();
        try (DBIterator iterator = db.iterator()) {
            // seekToFirst starts at the smallest key, so the keys come out in the byte order of
            // their UTF-8 encoding; for example, "a" comes before "b".
            for (iterator.seekToFirst(); iterator.hasNext(); ) {
                Map.Entry<byte[], byte[]> entry = iterator.next();
                keys.add(new String(entry.getKey(), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            // Close failures from the iterator are rethrown unchecked, so keys() declares no
            // checked exception.
            throw new IllegalStateException(e);
        }
        return keys;
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
