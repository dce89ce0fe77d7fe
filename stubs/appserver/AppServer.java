// Stand-in for the app's own servers (the *.example hosts in ApiUrls and a few other files), which
// can't be had here: one small HTTP server on a free port of this machine, a handler class an area,
// answering in the JSON that the app's parsers read from what it stores in memory for the run.
// start() is its setting too: the JVM's HTTP proxy points every http URL at it (OkHttp and
// HttpURLConnection follow it), and the code's own test-server switch UiUtils.isTestServer takes the
// https base that has an http twin; no URL in the app's code changes. An https URL with no twin (the
// holiday file's, the share import's, the city lookup's, the stats upload's) comes through the https proxy, a CONNECT tunnel to the same server over TLS, with a
// certificate keytool makes for the run, which the JVM is set to trust.
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import cn.ralvitor.ecalendar.manager.UiUtils;

public final class AppServer {

    /** One area's endpoints. */
    public interface Handler {
        /** The reply, or null when this area has no such endpoint (the server answers 404). */
        Reply handle(Request request) throws Exception;
    }

    private static HttpServer server;
    /** Path prefix (after the host) to the area that answers it; the longest prefix wins. */
    private static final TreeMap<String, Handler> ROUTES = new TreeMap<String, Handler>();

    private AppServer() {
    }

    /**
     * Starts the server once (later calls give the same port) and points the app's hosts at it.
     * Call it before the app reads ApiUrls: the start and the tests of the jobs behind the servers
     * call it before the Application is made.
     */
    public static synchronized int start() throws IOException {
        if (server == null) {
            AccountHandler.register();
            LifeHandler.register();
            ContentHandler.register();
            NoticeHandler.register();
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", AppServer::serve);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "app-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            int port = server.getAddress().getPort();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(port));
            System.setProperty("http.nonProxyHosts", "");
            UiUtils.isTestServer = true;
            startTunnel(port);
            System.out.println("app server stand-in: http://127.0.0.1:" + port + " (the *.example hosts)");
        }
        return server.getAddress().getPort();
    }

    /** The https proxy: a *.example host's CONNECT gets TLS with the run's certificate, its requests go on to port. */
    private static void startTunnel(final int port) throws IOException {
        try {
            java.io.File store = java.io.File.createTempFile("appserver", ".p12");
            store.delete();
            store.deleteOnExit();
            char[] pass = "appserver".toCharArray();
            new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "appserver",
                    "-keyalg", "RSA", "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "appserver",
                    "-dname", "CN=appserver", "-validity", "30", "-ext",
                    "SAN=dns:static.calendar.example,dns:reminder.example,dns:trace.example,dns:log.example,"
                    + "dns:www.api-host.example,dns:api.example,dns:marketing.example")
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
            java.security.KeyStore keys = java.security.KeyStore.getInstance("PKCS12");
            try (InputStream in = new java.io.FileInputStream(store)) {
                keys.load(in, pass);
            }
            System.setProperty("javax.net.ssl.trustStore", store.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "appserver");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            final java.net.ServerSocket proxy = new java.net.ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
            daemon(() -> {
                while (true) {
                    final java.net.Socket client = proxy.accept();
                    daemon(() -> tunnel(client, keys, port));
                }
            });
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private interface Job {
        void run() throws Exception;
    }

    private static void daemon(Job job) {
        Thread t = new Thread(() -> {
            try {
                job.run();
            } catch (Exception ignored) {
                // the tunnel's peer went away
            }
        }, "app-server-tls");
        t.setDaemon(true);
        t.start();
    }

    private static void tunnel(java.net.Socket client, java.security.KeyStore keys, int port) throws Exception {
        InputStream in = client.getInputStream();
        StringBuilder head = new StringBuilder();
        while (!head.toString().endsWith("\r\n\r\n")) {
            int b = in.read();
            if (b < 0) break;
            head.append((char) b);
        }
        String target = head.toString().startsWith("CONNECT ") ? head.toString().split(" ")[1] : "";
        String host = target.replaceAll(":.*", "");
        if (!host.endsWith(".example")) {
            client.close();
            return;
        }
        // made here, with the providers the app's sandbox has put in place (its TLS client's)
        javax.net.ssl.KeyManagerFactory kmf = javax.net.ssl.KeyManagerFactory.getInstance(
                javax.net.ssl.KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "appserver".toCharArray());
        javax.net.ssl.SSLContext tls = javax.net.ssl.SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        final java.net.Socket secure = tls.getSocketFactory().createSocket(client, host, 443, true);
        ((javax.net.ssl.SSLSocket) secure).setUseClientMode(false);
        final java.net.Socket back = new java.net.Socket(InetAddress.getLoopbackAddress(), port);
        daemon(() -> pipe(back.getInputStream(), secure.getOutputStream(), secure));
        pipe(secure.getInputStream(), back.getOutputStream(), back);
    }

    private static void pipe(InputStream from, OutputStream to, java.net.Socket close) throws IOException {
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = from.read(buf)) > 0; ) {
                to.write(buf, 0, n);
                to.flush();
            }
        } finally {
            close.close();
        }
    }

    /** Registers the area that answers paths starting with prefix. */
    public static synchronized void route(String prefix, Handler handler) {
        ROUTES.put(prefix, handler);
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = Request.read(exchange);
            Handler handler;
            synchronized (AppServer.class) {
                String key = ROUTES.floorKey(request.path);
                while (key != null && !request.path.startsWith(key)) {
                    key = ROUTES.lowerKey(key);
                }
                handler = key == null ? null : ROUTES.get(key);
            }
            reply = handler == null ? null : handler.handle(request);
            if (reply == null) {
                reply = Reply.status(404, "no such endpoint: " + request.path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500, String.valueOf(e));
        }
        System.out.println("app server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + reply.status);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** A data file under stubs/appserver/data (content that the real server authors). */
    public static String data(String name) {
        try (InputStream in = AppServer.class.getResourceAsStream("data/" + name)) {
            if (in == null) {
                throw new IllegalArgumentException("no data file " + name);
            }
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** A request: its host, path, and the parameters of its query, form, multipart or JSON body. */
    public static final class Request {
        public String method;
        public String host;
        public String path;
        public String body = "";
        /** Query, form and multipart text fields, and a JSON object body's top-level fields. */
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        /** Multipart files by field name. */
        public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        public Map<String, List<String>> headers;

        static Request read(HttpExchange exchange) throws IOException {
            Request r = new Request();
            r.method = exchange.getRequestMethod();
            r.headers = exchange.getRequestHeaders();
            r.host = exchange.getRequestURI().getHost() != null ? exchange.getRequestURI().getHost()
                    : String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":.*", "");
            r.path = exchange.getRequestURI().getRawPath();
            parseForm(exchange.getRequestURI().getRawQuery(), r.params);
            byte[] raw = readAll(exchange.getRequestBody());
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/")) {
                r.parseMultipart(raw, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim());
            } else {
                r.body = new String(raw, StandardCharsets.UTF_8);
                String trimmed = r.body.trim();
                if (trimmed.startsWith("{")) {
                    try {
                        JSONObject json = new JSONObject(trimmed);
                        for (java.util.Iterator<String> it = json.keys(); it.hasNext(); ) {
                            String k = it.next();
                            r.params.put(k, String.valueOf(json.get(k)));
                        }
                    } catch (org.json.JSONException notJson) {
                        // a body that only looks like JSON stays text
                    }
                } else if (type.contains("x-www-form-urlencoded") || (!trimmed.isEmpty() && trimmed.contains("="))) {
                    parseForm(trimmed, r.params);
                }
            }
            return r;
        }

        private static void parseForm(String form, Map<String, String> into) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
                } catch (Exception badEscape) {
                    into.put(k, v);
                }
            }
        }

        private void parseMultipart(byte[] raw, String boundary) {
            String text = new String(raw, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int headEnd = part.indexOf("\r\n\r\n");
                if (headEnd < 0) {
                    continue;
                }
                String head = part.substring(0, headEnd);
                String content = part.substring(headEnd + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                if (!name.find()) {
                    continue;
                }
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (head.contains("filename=")) {
                    files.put(name.group(1), bytes);
                } else {
                    params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
                }
            }
        }

        /** The signed-in user that the request names (its uid; an acctk it carries must be a live sign-in of that user), or null. */
        public User user() {
            User user = USERS.get(param("uid"));
            return user == null || param("acctk").isEmpty() || AccountHandler.signedIn(user.uid, param("acctk")) ? user : null;
        }

        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        /** The path after prefix, split at '/'. */
        public String[] segments(String prefix) {
            String rest = path.startsWith(prefix) ? path.substring(prefix.length()) : path;
            return rest.replaceAll("^/+|/+$", "").split("/");
        }
    }

    /** What the server sends back. */
    public static final class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(Object json) {
            return new Reply(200, "application/json; charset=utf-8", String.valueOf(json).getBytes(StandardCharsets.UTF_8));
        }

        public static Reply text(String text) {
            return new Reply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply status(int status, String message) {
            return new Reply(status, "text/plain; charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
        }

        /** {"status":status,"desc":desc,"data":data}, the envelope most of the app's parsers read. */
        public static Reply ok(Object data) {
            return envelope(1000, "ok", data);
        }

        public static Reply envelope(int status, String desc, Object data) {
            JSONObject json = new JSONObject();
            try {
                json.put("status", status);
                json.put("desc", desc);
                if (data != null) {
                    json.put("data", data);
                }
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
            return json(json);
        }
    }

    /** An account of the stand-in's (AccountHandler makes them; every area reads them). */
    public static final class User {
        public final String uid;
        public String phone = "";
        public String password = "";
        public String acctk = "";
        public String nick = "";
        public String avatar = "";
        public String email = "";

        public User(String uid) {
            this.uid = uid;
        }
    }

    /** The accounts by uid, for the run. */
    public static final Map<String, User> USERS = new java.util.concurrent.ConcurrentHashMap<String, User>();

    static JSONArray array(Iterable<?> items) {
        JSONArray a = new JSONArray();
        for (Object o : items) {
            a.put(o);
        }
        return a;
    }
}
