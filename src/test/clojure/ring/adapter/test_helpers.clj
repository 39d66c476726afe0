(ns ring.adapter.test-helpers
  "Starts run-netty on a free port of 127.0.0.1 and speaks raw HTTP to it."
  (:require [ring.adapter.netty :refer [run-netty]])
  (:import (java.io DataInputStream InputStream)
           (java.net Socket)
           (org.jboss.netty.channel Channel)))

(def get-keep-alive "GET / HTTP/1.1\r\nHost: localhost\r\n\r\n")
(def get-and-close "GET / HTTP/1.1\r\nHost: localhost\r\nConnection: close\r\n\r\n")

(defn with-server
  "Starts handler on a free port, calls f with the port and stops the server."
  [handler f]
  (let [^Channel server (run-netty handler {:port 0})]
    (try
      (f (.getPort (.getLocalAddress server)))
      (finally (.awaitUninterruptibly (.close server))))))

(defn connect ^Socket [port]
  (doto (Socket. "127.0.0.1" (int port)) (.setSoTimeout 5000)))

(defn- read-head [^InputStream in]
  (let [head (StringBuilder.)]
    (loop []
      (let [b (.read in)]
        (cond
          (neg? b) nil
          (.endsWith (str (.append head (char b))) "\r\n\r\n") (str head)
          :else (recur))))))

(defn send-request
  "Writes the raw request on socket and reads one response as {:status :headers :body}, header
  names lower-cased and each mapped to its values; nil when the server closed without one."
  [^Socket socket ^String request]
  (.write (.getOutputStream socket) (.getBytes request "UTF-8"))
  (let [in (.getInputStream socket)]
    (when-let [head (read-head in)]
      (let [[status-line & lines] (.split ^String head "\r\n")
            headers (reduce (fn [m ^String line]
                              (let [[k v] (.split line ":\\s*" 2)]
                                (update m (.toLowerCase ^String k) (fnil conj []) v)))
                            {} lines)
            body (if-let [[n] (headers "content-length")]
                   (let [buf (byte-array (Long/parseLong n))]
                     (.readFully (DataInputStream. in) buf)
                     buf)
                   (.readAllBytes in))]
        {:status (Integer/parseInt (second (.split ^String status-line " ")))
         :headers headers
         :body (String. ^bytes body "UTF-8")}))))

(defn closed?
  "Whether the server has closed the socket's connection."
  [^Socket socket]
  (= -1 (.read (.getInputStream socket))))
