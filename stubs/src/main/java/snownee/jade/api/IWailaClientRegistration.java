// Stand-in for Jade's snownee.jade.api.IWailaClientRegistration: where plugins register their tooltip components.
package snownee.jade.api;

public interface IWailaClientRegistration {
    void registerEntityComponent(IEntityComponentProvider provider, Class<?> entityClass);
}
