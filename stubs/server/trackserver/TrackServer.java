// Stand-in for the app's PHP server and for the geocoding service, neither of which can be had here: a small HTTP
// server on loopback that keeps users, their members, locations and queries in memory and answers from them. The JVM
// reaches it as its http and https proxy; https requests arrive through CONNECT and are answered over TLS with the
// certificate in the keystore named by the system property trackserver.keystore.
package trackserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class TrackServer {
    static class User {
        String ownid, name, email, mobile, pass, lan = "";
        final Map<String, String> members = new LinkedHashMap<>(); // mobile -> name
    }

    private final Map<String, User> users = new LinkedHashMap<>(); // mobile -> user
    public final List<String> mails = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> queries = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>()); // each address as sent
    private final ServerSocket serverSocket;
    private SSLContext sslContext;
    private int nextId = 1;

    /** Starts the server on a free loopback port and points the JVM's http and https proxies at it. */
    public static TrackServer start() throws IOException {
        TrackServer server = new TrackServer();
        String port = String.valueOf(server.serverSocket.getLocalPort());
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", port);
        }
        return server;
    }

    private TrackServer() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "trackserver");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            String[] requestLine = readLine(in).split(" ");
            Map<String, String> headers = readHeaders(in);
            if (requestLine[0].equals("CONNECT")) {
                OutputStream out = s.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                String host = requestLine[1].substring(0, requestLine[1].indexOf(':'));
                try (SSLSocket tls = (SSLSocket) sslContext().getSocketFactory().createSocket(s, host, s.getPort(), true)) {
                    tls.setUseClientMode(false);
                    InputStream tlsIn = tls.getInputStream();
                    String[] tunnelled = readLine(tlsIn).split(" ");
                    Map<String, String> tunnelledHeaders = readHeaders(tlsIn);
                    respond(tls.getOutputStream(), "https://" + host + tunnelled[1], body(tlsIn, tunnelledHeaders));
                }
            } else {
                respond(s.getOutputStream(), requestLine[1], body(in, headers));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void respond(OutputStream out, String url, String body) throws IOException {
        String answer;
        int code = 200;
        requests.add(url);
        try {
            answer = handle(url, body);
        } catch (Exception e) {
            answer = e.toString();
            code = 500;
        }
        if (answer == null) {
            answer = "Not found";
            code = 404;
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : " Error") + "\r\nContent-Type: application/json; charset=utf-8\r\n"
                + "Content-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
        out.flush();
    }

    /** Answers one request: its absolute URL and its form body; null when no such address exists. */
    public synchronized String handle(String url, String body) throws JSONException {
        URI uri = URI.create(url);
        Map<String, String> p = params(uri.getRawQuery());
        p.putAll(params(body));
        String path = uri.getPath();
        // Geocoding requests are answered from the latlng parameter alone, and any key or other
        // parameter is ignored. A request without latlng throws here and comes back as a 500
        // error. The public Geocoding API instead answers such requests with HTTP 200 and a status
        // such as INVALID_REQUEST or REQUEST_DENIED.
        if (path.equals("/maps/api/geocode/json")) {
            String[] latlng = p.get("latlng").split(",");
            // The single result holds only formatted_address, a fixed sentence built from the two
            // coordinate strings, so latlng=12.5,77.6 gives "Near latitude 12.5, longitude 77.6"
            // and status is always OK. The public API returns real addresses with fields such as
            // address_components, geometry and place_id, often across several results, and returns
            // ZERO_RESULTS where nothing is found.
            JSONObject result = new JSONObject().put("formatted_address", "Near latitude " + latlng[0] + ", longitude " + latlng[1]);
            return new JSONObject().put("results", new JSONArray().put(result)).put("status", "OK").toString();
        }
        if (!path.startsWith("/loc/")) {
            return null;
        }
        switch (path.substring("/loc/".length())) {
            case "user-reg.php": {
                if (users.containsKey(p.get("mob"))) {
                    return fail("Mobile number already registered");
                }
                User user = new User();
                user.ownid = String.valueOf(nextId++);
                user.name = p.get("name");
                user.email = p.get("email");
                user.mobile = p.get("mob");
                user.pass = p.get("pass");
                users.put(user.mobile, user);
                return new JSONArray().put(profile(user)).toString();
            }
            case "user-login.php": {
                User user = users.get(p.get("mob"));
                if (user == null || !user.pass.equals(p.get("pass"))) {
                    return fail("Invalid mobile number or password");
                }
                JSONArray members = new JSONArray();
                for (Map.Entry<String, String> member : user.members.entrySet()) {
                    members.put(new JSONObject().put("name", member.getValue()).put("mobile", member.getKey()));
                }
                return new JSONArray().put(profile(user)).put(new JSONObject().put("addmobile", members)).toString();
            }
            case "forgot.php":
                return p.containsKey("fg") ? sendPassword(users.get(p.get("fg"))) : change(p);
            case "get-id-lan.php": {
                User user = users.get(p.get("id"));
                return user == null ? fail("Id not match") : new JSONArray().put(status("1", "Location found").put("lan", user.lan)).toString();
            }
            case "update-lan.php": {
                User user = users.get(p.get("mob"));
                if (user == null) {
                    return fail("Mobile number not registered");
                }
                user.lan = p.get("lan");
                return ok("Location updated").toString();
            }
            case "add-mob.php": {
                User user = users.get(p.get("mob1"));
                if (user == null) {
                    return fail("Mobile number not registered");
                }
                if (user.mobile.equals(p.get("mob2")) || user.members.containsKey(p.get("mob2"))) {
                    return fail("This mobile number is already in your list");
                }
                user.members.put(p.get("mob2"), p.get("name"));
                return ok("Member added").toString();
            }
            case "del-mob.php": {
                User user = users.get(p.get("mob1"));
                if (user == null || user.members.remove(p.get("mob2")) == null) {
                    return fail("Member not found in your list");
                }
                return ok("Delete From invite User").toString();
            }
            case "query.php":
                queries.add(p.get("email") + " " + p.get("phone") + ": " + p.get("query"));
                return ok("Thank you for your query, we will get back to you soon").toString();
            default:
                return null;
        }
    }

    private String sendPassword(User user) throws JSONException {
        if (user == null) {
            return fail("Mobile number not registered");
        }
        String mail = "To: " + user.email + " - your password is " + user.pass;
        System.out.println("trackserver mail: " + mail);
        mails.add(mail);
        return ok("Password sent to your email id").toString();
    }

    private String change(Map<String, String> p) throws JSONException {
        User user = null;
        for (User candidate : users.values()) {
            if (candidate.ownid.equals(p.get("id"))) {
                user = candidate;
            }
        }
        if (user == null) {
            return fail("User not found");
        }
        if (p.containsKey("mobile")) {
            if (users.containsKey(p.get("mobile"))) {
                return fail("Mobile number already registered");
            }
            users.remove(user.mobile);
            user.mobile = p.get("mobile");
            users.put(user.mobile, user);
        } else if (p.containsKey("name")) {
            user.name = p.get("name");
        } else if (p.containsKey("pass")) {
            user.pass = p.get("pass");
        } else if (p.containsKey("email")) {
            user.email = p.get("email");
        } else {
            return fail("Nothing to change");
        }
        return ok("Changed successfully").toString();
    }

    private static JSONObject profile(User user) throws JSONException {
        return status("1", "Success").put("name", user.name).put("email", user.email).put("lan", user.lan).put("ownid", user.ownid);
    }

    private static JSONObject status(String status, String msg) throws JSONException {
        return new JSONObject().put("status", status).put("msg", msg);
    }

    private static JSONArray ok(String msg) throws JSONException {
        return new JSONArray().put(status("1", msg));
    }

    private static String fail(String msg) throws JSONException {
        return new JSONArray().put(status("0", msg)).toString();
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private synchronized SSLContext sslContext() throws Exception {
        if (sslContext == null) {
            char[] password = "changeit".toCharArray();
            KeyStore keyStore = KeyStore.getInstance("JKS");
            try (InputStream in = new FileInputStream(System.getProperty("trackserver.keystore"))) {
                keyStore.load(in, password);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keys.getKeyManagers(), null, null);
        }
        return sslContext;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new HashMap<>();
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
        }
        return headers;
    }

    private static String body(InputStream in, Map<String, String> headers) throws IOException {
        int length = Integer.parseInt(headers.getOrDefault("content-length", "0"));
        byte[] bytes = in.readNBytes(length);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
