// Stand-in for Jade's snownee.jade.api.IWailaCommonRegistration: where plugins register their server data providers.
package snownee.jade.api;

public interface IWailaCommonRegistration {
    void registerEntityDataProvider(IServerDataProvider<EntityAccessor> provider, Class<?> entityClass);
}
