/*
 * Builds Netty channel pipelines by calling the Clojure function stored under "getPipeline" in a
 * per-instance map of method names to functions. hashCode, equals, toString and clone look up the
 * same map and fall back to Object's behaviour when their name is absent. Install the map with
 * __initClojureFnMappings before any call.
 */
package ring.adapter.netty.proxy$java.lang;

import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.IProxy;
import clojure.lang.RT;

import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;

public class Object$ChannelPipelineFactory$d9c8fe7d extends Object implements IProxy, ChannelPipelineFactory {
private volatile IPersistentMap __clojureFnMap;
    
public void __initClojureFnMappings(IPersistentMap m) {
__clojureFnMap = m;
}
    
/**
 * Merges the given entries over the current map, so a name already present takes the new function.
 * It needs an installed map, since it calls cons on it.
 */
public void __updateClojureFnMappings(IPersistentMap m) {
this.__clojureFnMap = (IPersistentMap)this.__clojureFnMap.cons(m);
}
    
public IPersistentMap __getClojureFnMappings() {
    return this.__clojureFnMap;
    }
    
    
    public Object clone() {
        try {
        Object ret = RT.get(__clojureFnMap, "clone");
        return (ret == null)?super.clone():((IFn)ret).invoke(this);
    } catch(Throwable ex) {
        throw rethrow$(ex);
    }
    }
    
    
public int hashCode() {
        Object ret = RT.get(__clojureFnMap, "hashCode");
        return (ret == null)?super.hashCode():((Number)((IFn)ret).invoke(this)).intValue();
    }
    
public String toString() {
        Object ret = RT.get(__clojureFnMap, "toString");
        return (ret == null)?super.toString():(String)((IFn)ret).invoke(this);
    }
    
public boolean equals(final Object other) {
        Object ret = RT.get(__clojureFnMap, "equals");
        return (ret == null)?super.equals(other):(Boolean)((IFn)ret).invoke(this, other);
    }
    
    
public ChannelPipeline getPipeline() {
        Object ret = RT.get(__clojureFnMap, "getPipeline");
        // No inherited pipeline exists to fall back on, so an absent entry fails on each call.
        if (ret == null) throw new UnsupportedOperationException("getPipeline");
        return (ChannelPipeline)((IFn)ret).invoke(this);
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
    }
