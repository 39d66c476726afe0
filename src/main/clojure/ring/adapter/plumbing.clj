(ns ring.adapter.plumbing
  "Turns Netty requests into Ring request maps, and writes Ring response maps back."
  (:import (java.io File InputStream RandomAccessFile)
           (java.net InetSocketAddress URLConnection)
           (org.jboss.netty.buffer ChannelBufferInputStream ChannelBuffers)
           (org.jboss.netty.channel ChannelFuture ChannelFutureListener ChannelHandlerContext
                                    DefaultFileRegion)
           (org.jboss.netty.handler.codec.http DefaultHttpResponse HttpHeaders HttpRequest
                                               HttpResponseStatus HttpVersion)
           (org.jboss.netty.handler.stream ChunkedStream)
           (ring.adapter.plumbing.proxy$java.lang Object$ChannelFutureListener$e897e682
                                                  Object$ChannelFutureProgressListener$9f4ce1cf)))

(defn- request-headers [^HttpRequest req]
  (into {} (for [[k v] (.headers req)] [(.toLowerCase ^String k) v])))

(defn- charset [content-type]
  (when content-type
    (second (re-find #"(?i);\s*charset=([^\s;]+)" content-type))))

(defn build-request-map
  "The Ring request map of an HttpRequest received on the context's channel."
  [^ChannelHandlerContext ctx ^HttpRequest req]
  (let [channel (.getChannel ctx)
        ^InetSocketAddress local (.getLocalAddress channel)
        ^InetSocketAddress remote (.getRemoteAddress channel)
        [uri query] (.split (.getUri req) "\\?" 2)
        headers (request-headers req)
        content-type (headers "content-type")
        content-length (headers "content-length")]
    {:server-port (.getPort local)
     :server-name (if-let [host (headers "host")]
                    (first (.split ^String host ":"))
                    (.getHostString local))
     :remote-addr (.getHostAddress (.getAddress remote))
     :uri uri
     :query-string query
     :scheme :http
     :request-method (keyword (.toLowerCase (.getName (.getMethod req))))
     :headers headers
     :content-type content-type
     :content-length (when content-length (Long/parseLong content-length))
     :character-encoding (charset content-type)
     :body (ChannelBufferInputStream. (.getContent req))
     :keep-alive (HttpHeaders/isKeepAlive req)}))

(defn- set-headers [^DefaultHttpResponse resp headers]
  (let [netty-headers (.headers resp)]
    (doseq [[^String k v] headers]
      (if (coll? v)
        (.set netty-headers k ^Iterable v)
        (.set netty-headers k ^Object v)))))

(defn- close-unless-keep-alive [^ChannelFuture future keep-alive]
  (when-not keep-alive
    (.addListener future ChannelFutureListener/CLOSE)))

(defn write-response
  "Writes a Ring response map to the context's channel, closing the channel after it unless
  keep-alive (an InputStream body always closes it)."
  [^ChannelHandlerContext ctx keep-alive {:keys [status headers body]}]
  (let [channel (.getChannel ctx)
        resp (DefaultHttpResponse. HttpVersion/HTTP_1_1 (HttpResponseStatus/valueOf (int status)))]
    (set-headers resp headers)
    (cond
      (or (nil? body) (string? body) (seq? body))
      (let [bytes (.getBytes (if (seq? body) (apply str body) (str body)) "UTF-8")]
        (HttpHeaders/setContentLength resp (alength bytes))
        (.setContent resp (ChannelBuffers/wrappedBuffer bytes))
        (close-unless-keep-alive (.write channel resp) keep-alive))

      (instance? InputStream body)
      (let [listener (doto (Object$ChannelFutureListener$e897e682.)
                       (init-proxy {"operationComplete" (fn [_ ^ChannelFuture future]
                                                          (.close ^InputStream body)
                                                          (.close (.getChannel future)))}))]
        (.write channel resp)
        (.addListener (.write channel (ChunkedStream. body)) listener))

      (instance? File body)
      (let [^File file body
            raf (RandomAccessFile. file "r")
            length (.length raf)
            region (DefaultFileRegion. (.getChannel raf) 0 length)
            listener (doto (Object$ChannelFutureProgressListener$9f4ce1cf.)
                       (init-proxy {"operationProgressed" (fn [_ _ _ _ _])
                                    "operationComplete" (fn [_ _] (.releaseExternalResources region))}))]
        (when-let [content-type (URLConnection/guessContentTypeFromName (.getName file))]
          (.set (.headers resp) "Content-Type" content-type))
        (HttpHeaders/setContentLength resp length)
        (.write channel resp)
        (let [future (.write channel region)]
          (.addListener future listener)
          (close-unless-keep-alive future keep-alive)))

      :else
      (throw (IllegalArgumentException. (str "Unsupported response body: " (class body)))))))
