(ns ring.adapter.netty-test
  (:require [clojure.test :refer [deftest is]]
            [ring.adapter.netty :refer [run-netty]]
            [ring.adapter.test-helpers :refer [with-server connect send-request get-and-close]])
  (:import (java.net ConnectException Socket)
           (org.jboss.netty.channel Channel)))

(defn- listening? [port]
  (try (.close (Socket. "127.0.0.1" (int port))) true
       (catch ConnectException _ false)))

(deftest serves-until-the-channel-is-closed
  (let [^Channel server (run-netty (constantly {:status 200 :headers {} :body "Hello"}) {:port 0})
        port (.getPort (.getLocalAddress server))]
    (with-open [socket (connect port)]
      (is (= "Hello" (:body (send-request socket get-and-close)))))
    (.awaitUninterruptibly (.close server))
    (is (some (fn [_] (or (not (listening? port)) (Thread/sleep 100))) (range 50)))))

(deftest errors-close-only-their-connection
  (with-server (fn [{:keys [uri]}]
                 (case uri
                   "/throw" (throw (RuntimeException. "handler failed"))
                   "/bad-body" {:status 200 :headers {} :body 42}
                   {:status 200 :headers {} :body "still serving"}))
    (fn [port]
      (doseq [uri ["/throw" "/bad-body"]]
        (with-open [socket (connect port)]
          (is (nil? (send-request socket (str "GET " uri " HTTP/1.1\r\nHost: localhost\r\n\r\n"))))))
      (with-open [socket (connect port)]
        (is (= "still serving" (:body (send-request socket get-and-close))))))))
