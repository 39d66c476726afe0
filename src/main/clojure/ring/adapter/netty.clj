(ns ring.adapter.netty
  "Serves a Ring handler over HTTP with Netty 3."
  (:require [ring.adapter.plumbing :as plumbing])
  (:import (java.net InetSocketAddress)
           (java.util.concurrent Executors)
           (org.jboss.netty.bootstrap ServerBootstrap)
           (org.jboss.netty.channel Channels ExceptionEvent MessageEvent)
           (org.jboss.netty.channel.socket.nio NioServerSocketChannelFactory)
           (org.jboss.netty.handler.codec.http HttpChunkAggregator HttpRequestDecoder
                                               HttpResponseEncoder)
           (org.jboss.netty.handler.stream ChunkedWriteHandler)
           (ring.adapter.netty.proxy$java.lang Object$ChannelPipelineFactory$d9c8fe7d)
           (ring.adapter.netty.proxy$org.jboss.netty.channel SimpleChannelUpstreamHandlerClosure0)))

(defn- make-handler [handler]
  (doto (SimpleChannelUpstreamHandlerClosure0.)
    (init-proxy
     {"messageReceived" (fn [_ ctx ^MessageEvent e]
                          (let [request-map (plumbing/build-request-map ctx (.getMessage e))]
                            (plumbing/write-response ctx (:keep-alive request-map)
                                                     (handler request-map))))
      "exceptionCaught" (fn [_ _ ^ExceptionEvent e]
                          (.close (.getChannel e)))})))

(defn- pipeline-factory [handler]
  (doto (Object$ChannelPipelineFactory$d9c8fe7d.)
    (init-proxy
     {"getPipeline" (fn [_]
                      (doto (Channels/pipeline)
                        (.addLast "decoder" (HttpRequestDecoder.))
                        (.addLast "aggregator" (HttpChunkAggregator. 1048576))
                        (.addLast "encoder" (HttpResponseEncoder.))
                        (.addLast "chunkedWriter" (ChunkedWriteHandler.))
                        (.addLast "handler" (make-handler handler))))})))

(defn run-netty
  "Serves the Ring handler on (:port options) and returns the bound server channel; closing it
  stops listening."
  [handler options]
  (let [bootstrap (ServerBootstrap. (NioServerSocketChannelFactory.
                                     (Executors/newCachedThreadPool)
                                     (Executors/newCachedThreadPool)))]
    (.setPipelineFactory bootstrap (pipeline-factory handler))
    (.bind bootstrap (InetSocketAddress. (int (:port options))))))
