/*
 * Routes each Netty upstream event handled by SimpleChannelUpstreamHandler to a Clojure function
 * looked up by method name in a per-instance map, calling it with this handler, the context and
 * the event. Names without an entry run the inherited handler code instead. The map is read once
 * per call from a volatile field, so replacing or merging it changes behaviour for the next event
 * on any thread. Install it with __initClojureFnMappings before the handler receives events.
 */
package ring.adapter.netty.proxy$org.jboss.netty.channel;

import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.IProxy;
import clojure.lang.RT;

import org.jboss.netty.channel.ChannelEvent;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ChildChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.WriteCompletionEvent;

public class SimpleChannelUpstreamHandlerClosure0 extends SimpleChannelUpstreamHandler implements IProxy {
/**
 * Keys are method-name strings and values are invoked as IFn, so a value that is not a function
 * fails with ClassCastException when its method runs.
 */
private volatile IPersistentMap __clojureFnMap;
    
public void __initClojureFnMappings(IPersistentMap m) {
__clojureFnMap = m;
}
    
/**
 * Merges the given entries over the current map, so a name already present gets the new function.
 * It calls cons on the existing map and therefore needs it installed first.
 */
public void __updateClojureFnMappings(IPersistentMap m) {
this.__clojureFnMap = (IPersistentMap)this.__clojureFnMap.cons(m);
}
    
public IPersistentMap __getClojureFnMappings() {
    return this.__clojureFnMap;
    }
    
    
    /**
     * Every event method below follows this pattern: the mapped function's return value is
     * ignored, and anything it throws propagates out of the method to its caller.
     */
    public void channelConnected(final ChannelHandlerContext context, final ChannelStateEvent event) throws Exception {
        Object ret = RT.get(__clojureFnMap, "channelConnected");
        // The inherited method passes the event on to the next upstream handler; a mapped function
        // replaces that, so it must forward the event itself if later handlers should see it.
        if (ret == null) super.channelConnected(context, event);
        else ((IFn)ret).invoke(this, context, event);
    }
    
    
public String toString() {
        Object ret = RT.get(__clojureFnMap, "toString");
        return (ret == null)?super.toString():(String)((IFn)ret).invoke(this);
    }
    
public void channelInterestChanged(final ChannelHandlerContext context, final ChannelStateEvent event) throws Exception {
        Object ret = RT.get(__clojureFnMap, "channelInterestChanged");
        if (ret == null) super.channelInterestChanged(context, event);
        else ((IFn)ret).invoke(this, context, event);
    }
    
    
public void channelOpen(final ChannelHandlerContext context, final ChannelStateEvent event) throws Exception {
        Object ret = RT.get(__clojureFnMap, "channelOpen");
        if (ret == null) super.channelOpen(context, event);
        else ((IFn)ret).invoke(this, context, event);
    }
    
    
public boolean equals(final Object other) {
        Object ret = RT.get(__clojureFnMap, "equals");
        // The function's result is unboxed from Boolean, so returning nil throws
        // NullPointerException and any non-Boolean result throws ClassCastException.
        return (ret == null)?super.equals(other):(Boolean)((IFn)ret).invoke(this, other);
    }
    
/**
 * Declares CloneNotSupportedException so the inherited clone's checked exception reaches the
 * caller without wrapping.
 */
public Object clone() throws CloneNotSupportedException {
        Object ret = RT.get(__clojureFnMap, "clone");
        return (ret == null)?super.clone():((IFn)ret).invoke(this);
    }
    
    
public void channelClosed(final ChannelHandlerContext context, final ChannelStateEvent event) throws Exception {
        Object ret = RT.get(__clojureFnMap, "channelClosed");
        if (ret == null) super.channelClosed(context, event);
        else ((IFn)ret).invoke(this, context, event);
    }
    
    
public void childChannelOpen(final ChannelHandlerContext context, final ChildChannelStateEvent event) throws Exception {
        Object ret = RT.get(__clojureFnMap, "childChannelOpen");
        if (ret == null) super.childChannelOpen(context, event);
        else ((IFn)ret).invoke(this, context, event);
    }
    
    
public void childChannelClosed(final ChannelHandlerContext context, final ChildChannelStateEvent event) throws Exception {
        Object ret = RT.get(__clojureFnMap, "childChannelClosed");
        if (ret == null) super.childChannelClosed(context, event);
        else ((IFn)ret).invoke(this, context, event);
    }
    
    
/**
 * The inherited handleUpstream dispatches each event to the matching typed method on this object,
 * such as messageReceived or channelClosed, so mapping "handleUpstream" to a function bypasses
 * that routing unless the function forwards the event itself.
 */
public void handleUpstream(final ChannelHandlerContext context, final ChannelEvent event) throws Exception {
        Object ret = RT.get(__clojureFnMap, "handleUpstream");
        if (ret == null) super.handleUpstream(context, event);
        else ((IFn)ret).invoke(this, context, event);
    }
    
    
public void messageReceived(final ChannelHandlerContext context, final MessageEvent event) throws Exception {
        Object ret = RT.get(__clojureFnMap, "messageReceived");
        if (ret == null) super.messageReceived(context, event);
        else ((IFn)ret).invoke(this, context, event);
    }
    
    
public void channelBound(final ChannelHandlerContext context, final ChannelStateEvent event) throws Exception {
        Object ret = RT.get(__clojureFnMap, "channelBound");
        if (ret == null) super.channelBound(context, event);
        else ((IFn)ret).invoke(this, context, event);
    }
    
    
public void channelDisconnected(final ChannelHandlerContext context, final ChannelStateEvent event) throws Exception {
        Object ret = RT.get(__clojureFnMap, "channelDisconnected");
        if (ret == null) super.channelDisconnected(context, event);
        else ((IFn)ret).invoke(this, context, event);
    }
    
    
public void exceptionCaught(final ChannelHandlerContext context, final ExceptionEvent event) throws Exception {
        Object ret = RT.get(__clojureFnMap, "exceptionCaught");
        if (ret == null) super.exceptionCaught(context, event);
        else ((IFn)ret).invoke(this, context, event);
    }
    
    
public int hashCode() {
        Object ret = RT.get(__clojureFnMap, "hashCode");
        // Any numeric result is narrowed with intValue, keeping only the low 32 bits: a Long of
        // 4294967297 becomes 1.
        return (ret == null)?super.hashCode():((Number)((IFn)ret).invoke(this)).intValue();
    }
    
    
public void channelUnbound(final ChannelHandlerContext context, final ChannelStateEvent event) throws Exception {
        Object ret = RT.get(__clojureFnMap, "channelUnbound");
        if (ret == null) super.channelUnbound(context, event);
        else ((IFn)ret).invoke(this, context, event);
    }
    
    
public void writeComplete(final ChannelHandlerContext context, final WriteCompletionEvent event) throws Exception {
        Object ret = RT.get(__clojureFnMap, "writeComplete");
        if (ret == null) super.writeComplete(context, event);
        else ((IFn)ret).invoke(this, context, event);
    }
    }
