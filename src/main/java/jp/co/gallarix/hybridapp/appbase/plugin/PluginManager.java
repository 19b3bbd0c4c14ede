/*
 * Process-wide name-to-plugin registry; both methods lock the single instance, so registration and
 * lookup may run on different threads.
 */
package jp.co.gallarix.hybridapp.appbase.plugin;

import java.util.HashMap;
import java.util.Map;

/** 起動時に登録されたプラグインを名前で返します。 */
public final class PluginManager {
    private static final PluginManager instance = new PluginManager();

    private final Map<String, IPluginBase> plugins = new HashMap<>();

    public static PluginManager getInstance() {
        return instance;
    }

    public synchronized void registerPlugin(String name, IPluginBase plugin) {
        // A second plugin under the same name replaces the first.
        plugins.put(name, plugin);
    }

    public synchronized IPluginBase getPlugin(String name) {
        return plugins.get(name);
    }
}
