/*
 * Stand-in for the shop's servers (api.shop.example, ws.shop.example, deals.shop.example,
 * cart.shop.example, cart-m.shop.example, client.shop.example, www.shop-com.example,
 * rdc-api.apopf.com, www.googleapis.com and the web hosts): one small HTTP + HTTPS server that answers
 * every endpoint the app calls, from the data set in stubs/server/data (read from the file system,
 * relative to the working directory, or from the directory named by System property
 * {@code stubserver.data}) and from in-memory state that the requests change.
 * <p>
 * {@link #start()} binds HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443 once per JVM (guarded by
 * System property {@code stubserver.started}, since Robolectric loads this class in several class
 * loaders). HTTPS uses the key store named by System property {@code stubserver.keystore}
 * (default target/stub-keystore.jks, password changeit). All threads are daemons.
 * <p>
 * Switches for tests, read at the time of each request:
 * <ul>
 * <li>{@code stubserver.interstitial=true}: GET https://rdc-api.apopf.com/interstitial answers an
 * interstitial; otherwise it answers 404 and the app goes straight home.</li>
 * <li>{@code stubserver.bootstrap=nonblocking|blocking}: the bootstrap answers one pop-up of that
 * mode with a version above 0; otherwise it answers {"version":0} (nothing to do).</li>
 * </ul>
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    /** One lock for all state: requests are few and short. */
    static final Object LOCK = new Object();

    private StubServer() {
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stubserver: serving on 127.0.0.1:80 and 127.0.0.1:443");
        Thread.currentThread().join();
    }

    public static void start() {
        // System properties are shared by every class loader of the JVM, so they hold the guard.
        synchronized (System.getProperties()) {
            if (System.getProperty("stubserver.started") != null)
                return;
            System.setProperty("stubserver.started", "true");
        }
        Data.load();
        // The dispatcher thread inherits the daemon flag of the thread that starts the server.
        Thread t = new Thread(StubServer::bind, "stubserver-start");
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void bind() {
        String address = System.getProperty("stubserver.address", "127.0.0.1");
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 50);
            http.createContext("/", StubServer::handle);
            http.setExecutor(Executors.newCachedThreadPool(daemons()));
            http.start();
        } catch (Exception e) {
            System.err.println("stubserver: no HTTP on port 80: " + e);
        }
        try {
            String path = System.getProperty("stubserver.keystore", "target/stub-keystore.jks");
            char[] pw = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("JKS");
            try (InputStream in = new FileInputStream(path)) {
                ks.load(in, pw);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            // Sets up the JDK's TLS tables now, before a host (Robolectric) installs its own
            // security provider, which can't build them.
            ssl.createSSLEngine();
            HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", StubServer::handle);
            https.setExecutor(Executors.newCachedThreadPool(daemons()));
            https.start();
        } catch (Exception e) {
            System.err.println("stubserver: no HTTPS on port 443: " + e);
        }
    }

    private static java.util.concurrent.ThreadFactory daemons() {
        return r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        };
    }

    // ------------------------------------------------------------------ request and response

    /** One request: host, raw path, raw query parsed by hand (brackets stay as sent), form or multipart body. */
    static final class Req {
        String method, host, path;
        final Map<String, List<String>> query = new LinkedHashMap<>();
        final Map<String, List<String>> form = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        final Map<String, String> fileNames = new LinkedHashMap<>();
        final Map<String, String> cookies = new LinkedHashMap<>();
        String body = "";
        private Matcher m;

        /** True when the method is one of methods ("GET|POST") and the path matches regex; groups via g(). */
        boolean is(String methods, String regex) {
            if (!Arrays.asList(methods.split("\\|")).contains(method))
                return false;
            Matcher x = Pattern.compile(regex).matcher(path);
            if (!x.matches())
                return false;
            m = x;
            return true;
        }

        String g(int i) {
            return decode(m.group(i));
        }

        String q(String k) {
            List<String> v = query.get(k);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        List<String> qs(String k) {
            List<String> v = query.get(k);
            return v == null ? new ArrayList<>() : v;
        }

        String f(String k) {
            List<String> v = form.get(k);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        /** Form value, else query value. */
        String p(String k) {
            String v = f(k);
            return v != null ? v : q(k);
        }
    }

    static final class Res {
        final int status;
        final String type;
        final byte[] body;
        String location;

        Res(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    static Res json(Object o) {
        return json(200, o);
    }

    static Res json(int status, Object o) {
        return new Res(status, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    static Res text(int status, String s) {
        return new Res(status, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    static Res html(int status, String title, String bodyHtml) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + bodyHtml + "</body></html>";
        return new Res(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static Res redirect(String location) {
        Res r = new Res(302, "text/plain; charset=utf-8", location.getBytes(StandardCharsets.UTF_8));
        r.location = location;
        return r;
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Ordered JSON object from key, value pairs. */
    static Map<String, Object> M(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2)
            m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static List<Object> L(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    static String decode(String s) {
        if (s == null)
            return null;
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** name=value pairs split by '&'; names and values URL-decoded, brackets kept. */
    static void parsePairs(String raw, Map<String, List<String>> into) {
        if (raw == null || raw.isEmpty())
            return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty())
                continue;
            int i = pair.indexOf('=');
            String k = decode(i < 0 ? pair : pair.substring(0, i));
            String v = i < 0 ? "" : decode(pair.substring(i + 1));
            into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    private static void handle(HttpExchange ex) {
        Res res;
        try {
            Req q = new Req();
            q.method = ex.getRequestMethod().toUpperCase();
            String host = ex.getRequestHeaders().getFirst("Host");
            q.host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase();
            String raw = ex.getRequestURI().getRawPath();
            q.path = raw == null ? "/" : raw;
            parsePairs(ex.getRequestURI().getRawQuery(), q.query);
            byte[] body = ex.getRequestBody().readAllBytes();
            String ctype = ex.getRequestHeaders().getFirst("Content-Type");
            if (ctype != null && ctype.toLowerCase().startsWith("multipart/form-data"))
                parseMultipart(body, ctype, q);
            else {
                q.body = new String(body, StandardCharsets.UTF_8);
                if (!q.body.trim().startsWith("{"))
                    parsePairs(q.body, q.form);
            }
            for (String c : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>()))
                for (String part : c.split(";")) {
                    int i = part.indexOf('=');
                    if (i > 0)
                        q.cookies.put(part.substring(0, i).trim(), part.substring(i + 1).trim());
                }
            synchronized (LOCK) {
                res = route(q);
            }
            if (res == null)
                res = json(404, M("error", "not_found", "path", q.path));
        } catch (Exception e) {
            e.printStackTrace();
            res = text(500, "Internal error: " + e);
        }
        try {
            if (res.location != null)
                ex.getResponseHeaders().set("Location", res.location);
            ex.getResponseHeaders().set("Content-Type", res.type);
            boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
            ex.sendResponseHeaders(res.status, res.body.length == 0 || head ? -1 : res.body.length);
            if (res.body.length > 0 && !head)
                ex.getResponseBody().write(res.body);
        } catch (Exception e) {
            // client went away
        } finally {
            ex.close();
        }
    }

    private static Res route(Req q) {
        String key = q.q("apikey") != null ? q.q("apikey") : q.q("api_key");
        if (key != null && !key.equals(Data.API_KEY))
            return json(403, M("error", "Invalid apikey"));
        if (q.path.startsWith("/img/"))
            return image(q.path.substring(5));
        if (q.path.startsWith("/doc/"))
            return document(q.path.substring(5));
        switch (q.host) {
        case "api.shop.example":
        case "api.store.example": {
            Res r = CatalogHandlers.route(q);
            if (r == null)
                r = AccountHandlers.route(q);
            if (r == null)
                r = OrderHandlers.route(q);
            if (r == null && q.is("GET", "/s/([A-Za-z0-9]+)")) {
                String longUrl = Data.shortUrls.get(q.g(1));
                r = longUrl == null ? text(404, "Unknown short link") : redirect(longUrl);
            }
            return r;
        }
        case "ws.shop.example":
            if (q.path.startsWith("/front/DQE/")) {
                q.path = q.path.substring("/front/DQE".length());
                return AccountHandlers.route(q);
            }
            if (q.path.startsWith("/REST/"))
                q.path = q.path.substring("/REST".length());
            Res r = CartHandlers.route(q);
            if (r == null)
                r = AccountHandlers.route(q);
            if (r == null)
                r = CatalogHandlers.route(q);
            return r;
        case "cart.shop.example":
        case "cart-m.shop.example":
        case "www.shop-com.example":
            return CartHandlers.route(q);
        case "client.shop.example":
            return AccountHandlers.route(q);
        default:
            return misc(q);
        }
    }

    // ------------------------------------------------------------------ bootstrap, interstitial, deals, web pages

    private static Res misc(Req q) {
        if (q.host.equals("deals.shop.example") && q.is("GET", "/api/apps-bootstrap/android/?"))
            return bootstrap();
        if (q.host.equals("deals.shop.example") && q.is("GET", "/offers/([^/?]+)"))
            return anicos(q);
        if (q.host.equals("rdc-api.apopf.com") && q.is("GET", "/interstitial/?")) {
            if (!"true".equals(System.getProperty("stubserver.interstitial")))
                return json(404, M("error", "no_interstitial"));
            Map<String, Object> it = Data.map(Data.shop, "interstitial");
            return json(M("data", M("site_url", Data.s(it, "site_url"), "img_url", Data.IMG + Data.s(it, "image") + ".png")));
        }
        if (q.host.equals("www.googleapis.com") && q.is("POST", "/urlshortener/v1/url/?"))
            return shorten(q);
        if (q.host.equals("www.googleapis.com") && q.is("GET", "/urlshortener/v1/url/?")) {
            String code = q.q("shortUrl") == null ? "" : q.q("shortUrl").replaceAll(".*/", "");
            String longUrl = Data.shortUrls.get(code);
            return longUrl == null ? json(404, M("error", M("code", 404, "message", "Not Found")))
                    : json(M("kind", "urlshortener#url", "id", Data.SHORT + code, "longUrl", longUrl, "status", "OK"));
        }
        if (q.host.equals("qr.shop.example") && q.path.length() > 1)
            return redirect("http://www.shop.example/mobile-detect/?uri=" + q.path.substring(1));
        if (q.is("GET", "/mobile-detect/?")) {
            String uri = q.q("uri") == null ? "" : q.q("uri");
            return html(200, "Redirection", "<p><a href=\"http://m.shop.example/" + esc(uri) + "?uri=" + esc(uri) + "\">Continuer</a></p>"
                    + "<script>location.href='http://m.shop.example/" + esc(uri).replace("'", "") + "?uri=" + esc(uri).replace("'", "") + "';</script>");
        }
        if (q.is("GET|POST|HEAD", ".*"))
            return webPage(q);
        return null;
    }

    private static int lastBootstrapVersion;

    /** Version above 0 only while stubserver.bootstrap names a pop-up mode; each such answer is newer than the last, even within a second. */
    private static synchronized Res bootstrap() {
        String mode = System.getProperty("stubserver.bootstrap");
        if (!"nonblocking".equals(mode) && !"blocking".equals(mode))
            return json(M("bootstrap_spec_version", "1", "version", 0, "bootstraps", L(), "features", L()));
        int version = lastBootstrapVersion = Math.max(lastBootstrapVersion + 1, (int) (System.currentTimeMillis() / 1000L));
        Map<String, Object> popup = M("id", mode.equals("blocking") ? 2 : 1, "activation", "always", "popup_mode", mode,
                "popup_text", Data.s(Data.map(Data.shop, "bootstrap_text"), mode),
                "app_version_min", 0, "app_version_max", Integer.MAX_VALUE, "os_version_min", 0, "os_version_max", Integer.MAX_VALUE);
        return json(M("bootstrap_spec_version", "1", "version", version, "bootstraps", L(popup), "features",
                L(M("feature_name", "relay_map", "feature_version_min", 0, "feature_version_max", 0, "app_version_min", 0,
                        "app_version_max", Integer.MAX_VALUE, "os_version_min", 0, "os_version_max", Integer.MAX_VALUE, "state", "activated"))));
    }

    /** Deals banners (image without its scheme: the app puts "http://" in front); type 3 ones are filled from the offer they point at (current title and price). */
    private static Res anicos(Req q) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> a : Data.list(Data.shop, "anicos")) {
            int id = Data.i(a, "id");
            int type = Data.i(a, "type");
            String title = Data.s(a, "title"), content = Data.s(a, "content"), link = Data.s(a, "link");
            if (type == 3) {
                Map<String, Object> o = Data.offerByRef.get(Data.s(a, "offer"));
                if (o == null)
                    continue;
                title = Data.s(o, "title");
                content = String.format(java.util.Locale.FRANCE, "%.2f €", Data.d(o, "price"));
                link = "http://api.store.example/Offer/id:" + Data.s(o, "ref");
            }
            out.add(M("id", id, "type", type, "title", title, "content", content, "image", Data.IMG.replace("http://", "") + "anico-" + id + ".png", "apiLink", link));
        }
        return json(M("offers", out, "scale", q.q("scale")));
    }

    private static Res shorten(Req q) {
        String longUrl = q.f("longUrl");
        if (longUrl == null && q.body.trim().startsWith("{")) {
            Map<?, ?> m = GSON.fromJson(q.body, Map.class);
            longUrl = m.get("longUrl") == null ? null : m.get("longUrl").toString();
        }
        if (longUrl == null || !longUrl.matches("https?://.+"))
            return json(400, M("error", M("code", 400, "message", "Required parameter: longUrl")));
        String code = null;
        for (Map.Entry<String, String> e : Data.shortUrls.entrySet())
            if (e.getValue().equals(longUrl))
                code = e.getKey();
        if (code == null) {
            code = Integer.toString(Data.shortUrls.size() + 1000, 36);
            Data.shortUrls.put(code, longUrl);
        }
        return json(M("kind", "urlshortener#url", "id", Data.SHORT + code, "longUrl", longUrl));
    }

    /** Web pages the app opens in a WebView (mobile site, help, magazine...): a small page naming the address. */
    private static Res webPage(Req q) {
        String title = q.host + q.path;
        return html(200, title, "<p>Page " + esc(title) + (q.query.isEmpty() ? "" : "?" + esc(String.valueOf(q.query))) + "</p>"
                + "<p><a href=\"http://m.shop.example/\">Accueil</a></p>");
    }

    // ------------------------------------------------------------------ generated files

    /** A PNG of one solid colour: the colour of the offer named at the start of the file name, else one taken from the name. */
    static Res image(String name) {
        String base = name.replaceAll("\\.png$", "");
        int size = base.endsWith("-s") ? 60 : base.endsWith("-m") ? 120 : base.endsWith("-xl") ? 480 : 240;
        int rgb = 0x808080 | (base.hashCode() & 0x7f7f7f);
        for (Map<String, Object> o : Data.offers)
            if (base.startsWith(Data.s(o, "ref") + "-") && Data.s(o, "color") != null)
                rgb = Integer.parseInt(Data.s(o, "color").substring(1), 16);
        for (Map<String, Object> a : Data.list(Data.shop, "anicos"))
            if (base.equals("anico-" + Data.i(a, "id")) && Data.s(a, "color") != null)
                rgb = Integer.parseInt(Data.s(a, "color").substring(1), 16);
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < size; y++)
            for (int x = 0; x < size; x++)
                img.setRGB(x, y, rgb);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return new Res(200, "image/png", out.toByteArray());
        } catch (Exception e) {
            return text(500, e.toString());
        }
    }

    /** Invoices, purchase proofs and data sheets: a one-page PDF holding the text for that document. */
    static Res document(String name) {
        byte[] uploaded = OrderHandlers.uploaded(name);
        if (uploaded != null)
            return new Res(200, "image/png", uploaded);
        String text = OrderHandlers.documentText(name);
        if (text == null)
            return text(404, "Unknown document");
        return new Res(200, "application/pdf", pdf(text));
    }

    static byte[] pdf(String text) {
        String[] lines = text.split("\n");
        StringBuilder content = new StringBuilder("BT /F1 12 Tf 50 780 Td 16 TL\n");
        for (String l : lines)
            content.append('(').append(l.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '\n");
        content.append("ET");
        String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>" };
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            offsets[i] = sb.length();
            sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets)
            sb.append(String.format("%010d 00000 n \n", o));
        sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ------------------------------------------------------------------ multipart

    private static void parseMultipart(byte[] body, String ctype, Req q) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ctype);
        if (!bm.find())
            return;
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-')
                break;
            start += 2; // CRLF
            int next = indexOf(body, delim, start);
            if (next < 0)
                break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next)
                break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher fm = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (nm.find()) {
                if (fm.find()) {
                    q.files.put(nm.group(1), data);
                    q.fileNames.put(nm.group(1), fm.group(1));
                } else
                    q.form.computeIfAbsent(nm.group(1), x -> new ArrayList<>()).add(text(data));
            }
            pos = next;
        }
    }

    /** Text parts come as UTF-8 or, from the app's multipart builder, as ISO-8859-1. */
    private static String text(byte[] data) {
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(java.nio.ByteBuffer.wrap(data)).toString();
        } catch (java.nio.charset.CharacterCodingException e) {
            return new String(data, StandardCharsets.ISO_8859_1);
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++)
                if (hay[i + j] != needle[j])
                    continue outer;
            return i;
        }
        return -1;
    }
}
