// Stand-in for Jade's snownee.jade.api.IWailaPlugin: a plugin registering its providers.
package snownee.jade.api;

public interface IWailaPlugin {
    void register(IWailaCommonRegistration registration);

    void registerClient(IWailaClientRegistration registration);
}
