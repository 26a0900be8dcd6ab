// Stand-in backend for tests and local runs: serves the app's endpoints from a fresh SQLite db.
package stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Usage: BackendServer &lt;port&gt; &lt;sqlite-db-file&gt;. Recreates the db from schema.sql,
 * schema-2.sql, seed.sql and seed-2.sql (in stubs/backend, or in the directory given by the
 * system property backend.dir), then answers POST /&lt;Path&gt; with form fields on 127.0.0.1.
 */
public class BackendServer {

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        File dbFile = new File(args[1]);
        Files.deleteIfExists(dbFile.toPath());
        Connection conn = DriverManager.getConnection("jdbc:sqlite:" + dbFile.getAbsolutePath());
        File dir = new File(System.getProperty("backend.dir", "stubs/backend"));
        for (String name : new String[]{"schema.sql", "schema-2.sql", "seed.sql", "seed-2.sql"}) {
            File f = new File(dir, name);
            if (f.exists()) {
                runScript(conn, new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            }
        }
        Db db = new Db(conn);
        Map<String, Handler> routes = new HashMap<>();
        CoreRoutes.register(routes, db);
        ReportRoutes.register(routes, db);
        SupportRoutes.register(routes, db);
        ProfileRoutes.register(routes, db);

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> serve(exchange, routes));
        // One worker thread: the single SQLite connection is never used by two requests at once.
        server.setExecutor(Executors.newSingleThreadExecutor());
        server.start();
        System.out.println("BACKEND READY " + port);
        System.out.flush();
    }

    /** Statements end with ';' at the end of a line; lines starting with "--" are comments. */
    static void runScript(Connection conn, String script) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (String line : script.split("\r?\n")) {
            if (!line.trim().startsWith("--")) {
                sb.append(line).append('\n');
            }
        }
        try (Statement st = conn.createStatement()) {
            for (String sql : sb.toString().split(";\\s*\n")) {
                if (!sql.trim().isEmpty()) {
                    st.execute(sql);
                }
            }
        }
    }

    static Map<String, String> parseForm(String body) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return form;
    }

    static void serve(HttpExchange ex, Map<String, Handler> routes) {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Handler h = routes.get(path);
            byte[] out;
            int status = 200;
            if (h == null) {
                status = 404;
                out = ("No endpoint " + path).getBytes(StandardCharsets.UTF_8);
            } else {
                String reply;
                try {
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    byte[] chunk = new byte[8192];
                    for (int n; (n = ex.getRequestBody().read(chunk)) > 0; ) {
                        buf.write(chunk, 0, n);
                    }
                    String body = new String(buf.toByteArray(), StandardCharsets.UTF_8);
                    reply = h.handle(parseForm(body));
                } catch (Exception e) {
                    System.err.println("BACKEND " + path + ": " + e);
                    reply = Xml.reply("FALSE", e.getMessage() == null ? e.toString() : e.getMessage());
                }
                out = reply.getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", status == 200 ? "text/xml; charset=utf-8" : "text/plain");
            ex.sendResponseHeaders(status, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }
}
