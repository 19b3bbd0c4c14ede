package jp.co.gallarix.hybridapp.appbase.plugin;

/** {@link PluginManager}に名前で登録されるプラグイン。 */
public interface IPluginBase {
}
