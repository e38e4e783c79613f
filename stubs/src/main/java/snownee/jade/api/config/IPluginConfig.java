// Stand-in for Jade's snownee.jade.api.config.IPluginConfig: the user's plugin settings (none here).
package snownee.jade.api.config;

public interface IPluginConfig {
}
