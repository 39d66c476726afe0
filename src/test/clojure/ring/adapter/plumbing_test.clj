(ns ring.adapter.plumbing-test
  (:require [clojure.test :refer [deftest is testing]]
            [ring.adapter.test-helpers :refer [with-server connect send-request closed?
                                               get-keep-alive get-and-close]])
  (:import (java.io ByteArrayInputStream File)
           (java.nio.file Files)))

(deftest request-map
  (let [seen (atom [])]
    (with-server (fn [request]
                   (swap! seen conj (update request :body slurp))
                   {:status 200 :headers {} :body nil})
      (fn [port]
        (with-open [socket (connect port)]
          (send-request socket (str "POST /form?a=1&b=2 HTTP/1.1\r\nHost: example.org:8080\r\n"
                                    "Content-Type: text/plain; charset=ISO-8859-1\r\n"
                                    "X-Custom: yes\r\nContent-Length: 5\r\n\r\nhello"))
          (send-request socket "GET /plain HTTP/1.0\r\n\r\n"))
        (let [[post plain] @seen]
          (is (= {:server-port port :server-name "example.org" :remote-addr "127.0.0.1"
                  :uri "/form" :query-string "a=1&b=2" :scheme :http :request-method :post
                  :content-type "text/plain; charset=ISO-8859-1" :content-length 5
                  :character-encoding "ISO-8859-1" :body "hello" :keep-alive true}
                 (dissoc post :headers)))
          (is (= "yes" (get-in post [:headers "x-custom"])))
          (is (= {:server-name "127.0.0.1" :uri "/plain" :query-string nil :request-method :get
                  :content-type nil :content-length nil :character-encoding nil :body ""
                  :keep-alive false}
                 (select-keys plain [:server-name :uri :query-string :request-method :content-type
                                     :content-length :character-encoding :body :keep-alive]))))))))

(deftest string-seq-and-nil-bodies
  (with-server (fn [{:keys [uri]}]
                 {:status 201
                  :headers {"X-Multi" ["a" "b"]}
                  :body (case uri "/string" "héllo" "/seq" (list "a" "b" "c") "/nil" nil)})
    (fn [port]
      (with-open [socket (connect port)]
        (let [response (send-request socket "GET /string HTTP/1.1\r\nHost: localhost\r\n\r\n")]
          (is (= 201 (:status response)))
          (is (= ["a" "b"] (get-in response [:headers "x-multi"])))
          (is (= ["6"] (get-in response [:headers "content-length"])))
          (is (= "héllo" (:body response))))
        (testing "a keep-alive request's connection stays open, a closing one is closed"
          (is (= "abc" (:body (send-request socket "GET /seq HTTP/1.1\r\nHost: localhost\r\n\r\n"))))
          (let [response (send-request socket (str "GET /nil HTTP/1.1\r\nHost: localhost\r\n"
                                                   "Connection: close\r\n\r\n"))]
            (is (= ["0"] (get-in response [:headers "content-length"])))
            (is (= "" (:body response))))
          (is (closed? socket)))))))

(deftest input-stream-body
  (let [text (apply str (repeat 2000 "streamed! "))
        stream-closed (promise)
        stream (proxy [ByteArrayInputStream] [(.getBytes text "UTF-8")]
                 (close [] (deliver stream-closed true)))]
    (with-server (constantly {:status 200 :headers {} :body stream})
      (fn [port]
        (with-open [socket (connect port)]
          (is (= text (:body (send-request socket get-keep-alive))))
          (is (deref stream-closed 5000 false)))))))

(defn- open-in-this-process? [^File file]
  (some #(= (.toPath file) (Files/readSymbolicLink %))
        (filter #(Files/isSymbolicLink %)
                (iterator-seq (.iterator (Files/list (.toPath (File. "/proc/self/fd"))))))))

(deftest file-body
  (let [file (doto (File/createTempFile "page" ".html") (.deleteOnExit))]
    (spit file "<p>a file</p>")
    (with-server (constantly {:status 200 :headers {} :body file})
      (fn [port]
        (with-open [socket (connect port)]
          (let [response (send-request socket get-keep-alive)]
            (is (= ["text/html"] (get-in response [:headers "content-type"])))
            (is (= [(str (.length file))] (get-in response [:headers "content-length"])))
            (is (= "<p>a file</p>" (:body response))))
          (is (= "<p>a file</p>" (:body (send-request socket get-and-close))))
          (is (closed? socket))
          (is (some (fn [_] (or (not (open-in-this-process? file)) (Thread/sleep 100))) (range 50))))))))
