/*
 * Stand-in for the shop's servers (see StubServer): the data set read from stubs/server/data and
 * the in-memory state (accounts, tokens, carts, orders, short links) that requests change.
 * All access happens under StubServer.LOCK.
 */
package stubserver;

import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class Data {

    static final String API_KEY = "0123456789";
    static final String IMG = "http://api.shop.example/img/";
    static final String SHORT = "http://api.shop.example/s/";
    static final String[] ADDR_KEYS = { "access_code", "address1", "address2", "address_id", "address_name", "address_type", "city",
            "company", "country", "default", "fax", "firstname", "gender", "last_update", "lastname", "mobile_phone", "phone", "rcs",
            "user_id", "work_phone", "zip" };

    static Map<String, Object> catalog, shop;
    static final List<Map<String, Object>> offers = new ArrayList<>();
    static final Map<String, Map<String, Object>> offerByRef = new LinkedHashMap<>();
    static final Map<Long, Map<String, Object>> offerByCartId = new LinkedHashMap<>();
    /** universe, area and category nodes by id; each node also holds "universe" / "area" ids of its parents. */
    static final Map<Long, Map<String, Object>> nav = new LinkedHashMap<>();
    static final Map<Long, Map<String, Object>> merchants = new LinkedHashMap<>();

    static final Map<Integer, Account> accounts = new LinkedHashMap<>();
    static final Map<String, Token> tokens = new LinkedHashMap<>();
    static final Map<Integer, Cart> carts = new LinkedHashMap<>();
    static final Map<String, Order> orders = new LinkedHashMap<>();
    static final Map<String, String> shortUrls = new LinkedHashMap<>();
    /** Keywords searched since start, newest first (autocomplete history). */
    static final List<String> searchHistory = new ArrayList<>();
    private static int nextId = 300000;
    private static final SecureRandom RANDOM = new SecureRandom();

    private Data() {
    }

    static int nextId() {
        return ++nextId;
    }

    static String newToken() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++)
            sb.append("0123456789abcdef".charAt(RANDOM.nextInt(16)));
        return sb.toString();
    }

    // ------------------------------------------------------------------ state

    static final class Account {
        int userId;
        String email, password;
        final Map<String, String> info = new LinkedHashMap<>(); // customer fields by JSON key
        final List<Map<String, String>> addresses = new ArrayList<>();
        final Map<String, String> newsletters = new LinkedHashMap<>();
        final List<String> prefBrands = new ArrayList<>();
        final List<long[]> prefCategories = new ArrayList<>(), prefFlash = new ArrayList<>();
        final List<Map<String, String>> searches = new ArrayList<>();
        final List<Wishlist> wishlists = new ArrayList<>();
        final List<Map<String, String>> sponsored = new ArrayList<>();
    }

    static final class Token {
        String id, tokenId;
        int userId;
        Instant expires;
    }

    static final class Wishlist {
        int id;
        String name, isDefault = "0", privacy = "0";
        Instant created = Instant.now(), modified = Instant.now();
        final Map<Integer, String> items = new LinkedHashMap<>(); // item id -> offer ref
    }

    static final class Cart {
        int id, userId, channelId, version = 1;
        String cartToken;
        boolean locked;
        Instant created = Instant.now(), changed = Instant.now();
        final List<Line> lines = new ArrayList<>();
        final Map<Integer, Ship> ships = new LinkedHashMap<>(); // by store id
        int billingId;
        Map<String, Object> coupon;
        final Map<String, String> additional = new LinkedHashMap<>();
        String orderId;
    }

    static final class Line {
        int id, qty, serviceId;
        Integer parentId;
        String ref, type = "product"; // product | service | contract
        double price;
        Instant created = Instant.now(), changed = Instant.now();
    }

    static final class Ship {
        int store, addressId;
        Map<String, Object> option;
        String relayId;
        double amount;
        Instant estimated, changed = Instant.now();
    }

    static final class Order {
        String orderId, boOrderId, status, paymentMethod, couponCode;
        int userId, cartId;
        Instant date;
        Map<String, String> billing, delivery;
        final List<Map<String, Object>> lines = new ArrayList<>(); // ref, qty, price, type, name, store, detail_id, parent
        final Map<Integer, Ship> ships = new LinkedHashMap<>();
        double total, shipping, discount, grandTotal;
        final List<String> requiredDocs = new ArrayList<>();
        final List<Map<String, Object>> uploadLots = new ArrayList<>();
        Map<String, Object> productReturn;
    }

    // ------------------------------------------------------------------ loading

    static void load() {
        synchronized (StubServer.LOCK) {
            if (catalog != null)
                return;
            catalog = read("catalog.json");
            shop = read("shop.json");
            for (Map<String, Object> o : list(catalog, "offers")) {
                offers.add(o);
                offerByRef.put(s(o, "ref"), o);
                offerByCartId.put(l(o, "cart_id"), o);
            }
            for (Map<String, Object> u : list(catalog, "universes")) {
                nav.put(l(u, "id"), u);
                for (Map<String, Object> a : list(u, "areas")) {
                    a.put("universe", l(u, "id"));
                    nav.put(l(a, "id"), a);
                    for (Map<String, Object> c : list(a, "categories")) {
                        c.put("universe", l(u, "id"));
                        c.put("area", l(a, "id"));
                        nav.put(l(c, "id"), c);
                    }
                }
            }
            for (Map<String, Object> m : list(catalog, "merchants"))
                merchants.put(l(m, "id"), m);
            for (Map<String, Object> a : list(read("accounts.json"), "accounts"))
                AccountHandlers.seed(a);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> read(String name) {
        File dir = new File(System.getProperty("stubserver.data", "stubs/server/data"));
        try {
            String text = new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
            return new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create().fromJson(text, Map.class);
        } catch (Exception e) {
            throw new IllegalStateException("stubserver: cannot read " + new File(dir, name).getAbsolutePath(), e);
        }
    }

    // ------------------------------------------------------------------ map access

    static String s(Map<String, ?> m, String k) {
        Object v = m == null ? null : m.get(k);
        if (v == null)
            return null;
        if (v instanceof Double && (Double) v == Math.rint((Double) v))
            return Long.toString(((Double) v).longValue());
        return v.toString();
    }

    static String s(Map<String, ?> m, String k, String def) {
        String v = s(m, k);
        return v == null ? def : v;
    }

    static double d(Map<String, ?> m, String k) {
        Object v = m == null ? null : m.get(k);
        if (v instanceof Number)
            return ((Number) v).doubleValue();
        try {
            return v == null ? 0 : Double.parseDouble(v.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static long l(Map<String, ?> m, String k) {
        return Math.round(d(m, k));
    }

    static int i(Map<String, ?> m, String k) {
        return (int) l(m, k);
    }

    static boolean b(Map<String, ?> m, String k) {
        Object v = m == null ? null : m.get(k);
        return v instanceof Boolean ? (Boolean) v : v != null && (v.toString().equals("1") || v.toString().equals("true"));
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Map<String, ?> m, String k) {
        Object v = m == null ? null : m.get(k);
        return v instanceof List ? (List<Map<String, Object>>) v : new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    static List<Object> values(Map<String, ?> m, String k) {
        Object v = m == null ? null : m.get(k);
        return v instanceof List ? (List<Object>) v : new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Map<String, ?> m, String k) {
        Object v = m == null ? null : m.get(k);
        return v instanceof Map ? (Map<String, Object>) v : null;
    }

    static int toInt(String v, int def) {
        try {
            return v == null ? def : (int) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static double round2(double v) {
        return Math.round(v * 100.0) / 100.0;
    }

    // ------------------------------------------------------------------ dates

    /** "EEE, dd MMM yyyy HH:mm:ss z" in English, GMT: the form the app parses for expiry and delivery dates. */
    static String httpDate(Instant t) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(Date.from(t));
    }

    static String fmt(Instant t, String pattern) {
        return DateTimeFormatter.ofPattern(pattern).withZone(ZoneId.of("Europe/Paris")).format(t);
    }

    static Instant parseDateTime(String s) {
        return LocalDateTime.parse(s, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")).atZone(ZoneId.of("Europe/Paris")).toInstant();
    }

    // ------------------------------------------------------------------ catalogue lookups

    static Map<String, Object> navNode(long id) {
        return nav.get(id);
    }

    static String navLabel(long id) {
        Map<String, Object> n = nav.get(id);
        return n == null ? "" : s(n, "label");
    }

    static Map<String, Object> merchant(Map<String, Object> offer) {
        return merchants.get(l(offer, "merchant"));
    }

    static String stockLabel(String code) {
        switch (code == null ? "" : code) {
        case "available": return "En stock";
        case "restocking": return "En réapprovisionnement";
        case "upon_request": return "Sur commande";
        case "preorder": return "En précommande";
        case "unavailable": return "Épuisé";
        default: return "Non disponible";
        }
    }

    /** S and L count as in stock for the app's audience tags. */
    static String stockCode(String code) {
        switch (code == null ? "" : code) {
        case "available": return "S";
        case "upon_request": return "L";
        case "restocking": return "R";
        case "preorder": return "P";
        default: return "N";
        }
    }

    static boolean buyable(Map<String, Object> offer) {
        String st = s(offer, "stock");
        return "available".equals(st) || "upon_request".equals(st) || "preorder".equals(st);
    }

    /** Most units one cart line may hold: the stock (pre-orders are not limited by it), at most 50. */
    static int maxQty(Map<String, Object> offer) {
        if ("preorder".equals(s(offer, "stock")))
            return 50;
        return (int) Math.min(50, l(offer, "stock_qty"));
    }

    /** Flash sale end in epoch seconds: a rolling window so the sale stays current. */
    static long flashEnd(Map<String, Object> offer) {
        if (!b(offer, "is_flash"))
            return 0;
        long hours = Math.max(1, l(offer, "flash_hours"));
        long now = Instant.now().getEpochSecond();
        return (now / 3600 + hours) * 3600;
    }

    static String photo(Map<String, Object> offer, int n, String size) {
        return s(offer, "ref") + "-" + n + "-" + size + ".png";
    }
}
