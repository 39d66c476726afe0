(require '[ring.adapter.netty :refer [run-netty]])

(defn handler [request]
  {:status 200
   :headers {"Content-Type" "text/plain"}
   :body "Hello World"})

(run-netty handler {:port 8080})
(println "Serving on http://localhost:8080/")
