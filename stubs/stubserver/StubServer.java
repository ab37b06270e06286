// A stand-in for the app's backend (AppAPI.API + "app/v2/...") and geo-IP service, because neither is reachable here: serves from data.json, keeps what it is told.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;

/** JDK only (no fastjson), so that `java -cp target/classes stubserver.StubServer` runs without the app's jars. */
public class StubServer {
    public static final String DATA_FILE = "stubs/stubserver/data.json";
    private final HttpServer server;
    private final Map<String, Object> data;
    private final Map<String, List<Map<String, Object>>> records = new LinkedHashMap<>();

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8787, args.length > 1 ? args[1] : DATA_FILE);
        System.out.println("stub server listening on http://localhost:" + s.getPort() + "/");
    }

    public static StubServer start(int port) throws IOException { return start(port, DATA_FILE); }

    @SuppressWarnings("unchecked")
    public static StubServer start(int port, String dataFile) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
        return new StubServer(port, (Map<String, Object>) Json.parse(text));
    }

    private StubServer(int port, Map<String, Object> data) throws IOException {
        this.data = data;
        for (String k : new String[]{"install", "token", "sub", "unsub", "adLog", "connectLog", "feedback"})
            records.put(k, new ArrayList<>());
        // Bound to the loopback address only, so, unlike the real backend, it answers only clients
        // on the same host.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() { return server.getAddress().getPort(); }

    private synchronized void record(String kind, Map<String, Object> what) { records.get(kind).add(what); }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, Object> params = parseQuery(ex.getRequestURI().getRawQuery());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Object json = null;
        try { json = body.isEmpty() ? null : Json.parse(body); } catch (RuntimeException notJson) { }
        if (json instanceof Map) params.putAll(cast(json));
        else if (String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).startsWith("application/x-www-form-urlencoded"))
            params.putAll(parseQuery(body));
        Object out;
        if (path.startsWith("/geoip")) out = geo(path.length() > 7 ? path.substring(7) : "", ex);
        else if (path.startsWith("/app/v2/ip/get")) out = envelope(200, geo(path.length() > 15 ? path.substring(15) : "", ex));
        else out = route(path, params, body);
        byte[] bytes = Json.write(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private Object route(String path, Map<String, Object> p, String body) {
        switch (path) {
            case "/app/v2/appProduct/cfg": return envelope(200, data.get("config"));
            case "/app/v2/vpsNode/list": return envelope(200, nodeList());
            case "/app/v2/ad/list": return envelope(200, Collections.singletonMap("ads", ads(p.get("appId"))));
            case "/app/v2/user/install": record("install", p); return envelope(200, new LinkedHashMap<>());
            case "/app/v2/accessToken/get": {
                record("token", Collections.singletonMap("body", body));
                Map<String, Object> t = new LinkedHashMap<>();
                t.put("accessToken", UUID.randomUUID().toString());
                t.put("expireTime", System.currentTimeMillis() + 3600_000L);
                return envelope(200, t);
            }
            case "/app/v2/user/sub": record("sub", p); return envelope(200, new LinkedHashMap<>());
            case "/app/v2/user/unsub": record("unsub", p); return envelope(200, new LinkedHashMap<>());
            case "/app/v2/adLog/add": record("adLog", p); return envelope(200, new LinkedHashMap<>());
            case "/app/v2/vpsNode/connectLog": record("connectLog", p); return envelope(200, new LinkedHashMap<>());
            case "/app/v2/feedback": record("feedback", p); return envelope(200, new LinkedHashMap<>());
            case "/stub/records": synchronized (this) { return envelope(200, new LinkedHashMap<>(records)); }
        }
        if (path.startsWith("/app/v2/vpsNode/file/")) return file(path.substring(21), intOf(p.get("type")));
        return envelope(404, null);
    }

    /** E9: the connection config of a node for a protocol, encoded the way Utils.decodeSource decodes. */
    private Object file(String id, int type) {
        Map<String, Object> node = findNode(id);
        if (node == null) return envelope(404, null);
        List<Object> children = list(node.get("children"));
        if (!children.isEmpty()) node = cast(children.get(0));
        if (Boolean.TRUE.equals(node.get("busy"))) return envelope(503, null);
        Map<String, Object> auth = cast(data.get("vpnAuth"));
        String ip = (String) node.get("nodeIp"), plain;
        if (type == 4) {
            Map<String, Object> ike = new LinkedHashMap<>();
            ike.put("ip", ip);
            ike.put("userName", auth.get("userName"));
            ike.put("password", auth.get("password"));
            plain = Json.write(ike);
        } else {
            Map<String, Object> ovpn = cast(data.get("openvpn"));
            StringBuilder b = new StringBuilder();
            for (Object line : list(ovpn.get("lines"))) b.append(line).append('\n');
            if (ip != null && type != 3) b.append("remote ").append(ip).append(' ').append(ovpn.get("udpPort")).append(" udp\n");
            if (ip != null && type != 1) b.append("remote ").append(ip).append(' ').append(ovpn.get("tcpPort")).append(" tcp-client\n");
            plain = b.toString();
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("file", encode(plain, (String) data.get("configKey")));
        d.put("userName", auth.get("userName"));
        d.put("password", auth.get("password"));
        d.put("proxyType", type);
        return envelope(200, d);
    }

    /** Inverse of Utils.decodeSource: AES/ECB/PKCS5Padding with the UTF-8 bytes of the key, then Base64. */
    public static String encode(String plain, String key) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** E2: groups and their child nodes as ServerInfo JSON; links point at the file route of the node. */
    private List<Object> nodeList() {
        List<Object> out = new ArrayList<>();
        for (Object g : list(data.get("nodes"))) {
            Map<String, Object> group = cast(g);
            Map<String, Object> info = serverInfo(group, group);
            List<Object> children = new ArrayList<>();
            for (Object c : list(group.get("children"))) children.add(serverInfo(cast(c), group));
            if (!children.isEmpty()) info.put("nodeIp", cast(children.get(0)).get("nodeIp"));
            info.put("childrenNode", children);
            out.add(info);
        }
        return out;
    }

    private static Map<String, Object> serverInfo(Map<String, Object> n, Map<String, Object> group) {
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("id", n.get("id"));
        s.put("serverId", n.get("serverId"));
        s.put("link", "app/v2/vpsNode/file/" + n.get("id"));
        s.put("wgLink", "app/v2/vpsNode/file/" + n.get("id"));
        s.put("nodeIp", n.get("nodeIp") == null ? "" : n.get("nodeIp"));
        s.put("enNodeName", cast(n.get("nodeNames")).get("en"));
        s.put("enSimpleName", group.get("enSimpleName"));
        s.put("isVip", n.get("isVip"));
        s.put("nodeNames", n.get("nodeNames"));
        return s;
    }

    private List<Object> ads(Object appId) {
        List<Object> out = new ArrayList<>();
        for (Object a : list(data.get("ads"))) {
            Map<String, Object> ad = new LinkedHashMap<>(cast(a));
            ad.put("appId", appId == null ? "" : appId);
            out.add(ad);
        }
        return out;
    }

    /** E6: location of the address asked, from the geo entries of the nodes; other addresses get the "local" entry. */
    private Map<String, Object> geo(String ip, HttpExchange ex) {
        if (ip.isEmpty()) ip = ex.getRemoteAddress().getAddress().getHostAddress();
        Map<String, Object> where = cast(data.get("local"));
        for (Object g : list(data.get("nodes"))) {
            List<Object> all = new ArrayList<>(list(cast(g).get("children")));
            all.add(g);
            for (Object n : all) if (ip.equals(cast(n).get("nodeIp")) && cast(n).get("geo") != null) where = cast(cast(n).get("geo"));
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("ip", ip);
        out.putAll(where);
        return out;
    }

    private Map<String, Object> findNode(String id) {
        for (Object g : list(data.get("nodes"))) {
            if (id.equals(cast(g).get("id"))) return cast(g);
            for (Object c : list(cast(g).get("children"))) if (id.equals(cast(c).get("id"))) return cast(c);
        }
        return null;
    }

    private static Map<String, Object> envelope(int status, Object d) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("data", d);
        return m;
    }

    private static Map<String, Object> parseQuery(String q) {
        Map<String, Object> m = new LinkedHashMap<>();
        if (q == null || q.isEmpty()) return m;
        for (String pair : q.split("&")) {
            int i = pair.indexOf('=');
            m.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
        }
        return m;
    }

    private static String decode(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    private static int intOf(Object o) {
        try { return o == null ? 0 : Integer.parseInt(o.toString().trim()); } catch (NumberFormatException e) { return 0; }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> cast(Object o) { return (Map<String, Object>) o; }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) { return o == null ? Collections.emptyList() : (List<Object>) o; }

    /** Minimal JSON reader/writer: objects to LinkedHashMap, arrays to ArrayList, numbers to Long or Double. */
    public static final class Json {
        private final String s;
        private int p;

        private Json(String s) { this.s = s; }

        public static Object parse(String text) {
            Json j = new Json(text);
            Object v = j.value();
            j.ws();
            if (j.p != text.length()) throw new IllegalArgumentException("trailing text at " + j.p);
            return v;
        }

        private void ws() { while (p < s.length() && Character.isWhitespace(s.charAt(p))) p++; }

        private void expect(char c) {
            ws();
            if (s.charAt(p++) != c) throw new IllegalArgumentException("expected " + c + " at " + (p - 1));
        }

        private Object value() {
            ws();
            char c = s.charAt(p);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                p++; ws();
                if (s.charAt(p) == '}') { p++; return m; }
                do { ws(); String k = (String) value(); expect(':'); m.put(k, value()); ws(); } while (s.charAt(p++) == ',');
                if (s.charAt(p - 1) != '}') throw new IllegalArgumentException("bad object at " + p);
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                p++; ws();
                if (s.charAt(p) == ']') { p++; return l; }
                do { l.add(value()); ws(); } while (s.charAt(p++) == ',');
                if (s.charAt(p - 1) != ']') throw new IllegalArgumentException("bad array at " + p);
                return l;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                p++;
                for (char ch; (ch = s.charAt(p++)) != '"'; ) {
                    if (ch != '\\') { b.append(ch); continue; }
                    char e = s.charAt(p++);
                    switch (e) {
                        case 'n': b.append('\n'); break;
                        case 't': b.append('\t'); break;
                        case 'r': b.append('\r'); break;
                        case 'b': b.append('\b'); break;
                        case 'f': b.append('\f'); break;
                        case 'u': b.append((char) Integer.parseInt(s.substring(p, p + 4), 16)); p += 4; break;
                        default: b.append(e);
                    }
                }
                return b.toString();
            }
            for (String word : new String[]{"true", "false", "null"})
                if (s.startsWith(word, p)) { p += word.length(); return word.equals("null") ? null : Boolean.valueOf(word); }
            int start = p;
            while (p < s.length() && "+-0123456789.eE".indexOf(s.charAt(p)) >= 0) p++;
            String num = s.substring(start, p);
            if (num.isEmpty()) throw new IllegalArgumentException("unexpected '" + c + "' at " + start);
            return num.matches("-?\\d+") ? (Object) Long.valueOf(num) : Double.valueOf(num);
        }

        public static String write(Object o) {
            StringBuilder b = new StringBuilder();
            write(b, o);
            return b.toString();
        }

        private static void write(StringBuilder b, Object o) {
            if (o instanceof Map) {
                b.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    b.append(sep); sep = ",";
                    write(b, String.valueOf(e.getKey()));
                    b.append(':');
                    write(b, e.getValue());
                }
                b.append('}');
            } else if (o instanceof Collection) {
                b.append('[');
                String sep = "";
                for (Object x : (Collection<?>) o) { b.append(sep); sep = ","; write(b, x); }
                b.append(']');
            } else if (o instanceof String) {
                b.append('"');
                for (char c : ((String) o).toCharArray()) {
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c == '\n') b.append("\\n");
                    else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            } else {
                b.append(o); // Number, Boolean, null
            }
        }
    }
}
