/*
 * Stand-in for the shop's servers (see StubServer): log-in tokens, customer accounts, addresses,
 * newsletters, sponsorship, home preferences, saved searches, wishlists, the lost-password form
 * and the DQE address lookup.
 */
package stubserver;

import static stubserver.Data.l;
import static stubserver.Data.list;
import static stubserver.Data.s;
import static stubserver.StubServer.L;
import static stubserver.StubServer.M;
import static stubserver.StubServer.json;
import static stubserver.StubServer.text;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.Data.Account;
import stubserver.Data.Token;
import stubserver.Data.Wishlist;
import stubserver.StubServer.Req;
import stubserver.StubServer.Res;

final class AccountHandlers {

    static final String BAD_EMAIL = "Invalid type for parameter email, mandatory email expected";
    static final String BAD_PASSWORD = "Invalid type for parameter password, mandatory string expected";
    static final Duration TOKEN_LIFE = Duration.ofHours(24);
    static final String[] CUSTOMER_KEYS = { "email", "birthdate", "creation_date", "modification_date", "authentification_date", "gender",
            "lastname", "firstname", "company", "address1", "address2", "zip", "city", "country", "phone", "work_phone", "mobile_phone",
            "fax", "rcs", "access_code" };
    private static final String[] ADDRESS_FORM = { "gender", "firstname", "lastname", "company", "address1", "address2", "access_code",
            "city", "zip", "mobile_phone", "phone", "work_phone", "fax", "address_type", "address_name", "country", "default" };

    private AccountHandlers() {
    }

    static Res route(Req q) {
        if (q.host.equals("client.shop.example")) {
            if (q.is("POST|GET", "/client/email_password.cfm")) {
                Account a = byEmail(q.p("login"));
                return a == null ? text(404, "Adresse e-mail inconnue") : text(200, "Un e-mail de réinitialisation a été envoyé à " + a.email);
            }
            return null;
        }
        if (q.is("GET", "/find/?"))
            return dqe(q);
        if (q.is("POST", "/Account/Token/?"))
            return login(q);
        if (q.is("GET|DELETE", "/Account/Authentification/id:([^/?]+)")) {
            Token t = Data.tokens.get(q.g(1));
            if (t == null || t.expires.isBefore(Instant.now()))
                return json(404, M("error", "unknown_token"));
            if (q.method.equals("DELETE"))
                Data.tokens.remove(t.tokenId);
            return json(authJson(t));
        }
        if (q.is("POST", "/Account/Customer/?"))
            return createCustomer(q);
        if (q.is("GET|PATCH|PUT", "/Account/Customer/id:(\\d+)|/Account/Customer/?")) {
            Account a = user(q.q("token"));
            if (a == null)
                return text(401, "Invalid token");
            if (q.g(1) != null && Integer.parseInt(q.g(1)) != a.userId)
                return text(403, "Token does not belong to this customer");
            if (q.method.equals("GET"))
                return json(customerJson(a, q.q("token")));
            return updateCustomer(q, a);
        }
        if (q.path.startsWith("/Account/SearchPreference/id:") && q.method.equals("DELETE")) {
            // The app sends "/id:{id}.api_key=...&token={tok}" with no '?': the token is in the path.
            Matcher m = Pattern.compile("/Account/SearchPreference/id:([^.?&/]+).*?[&?]token=([^&]*).*").matcher(q.path + "&token=" + (q.q("token") == null ? "" : q.q("token")));
            if (!m.matches())
                return text(400, "Bad request");
            Account a = user(m.group(2).isEmpty() ? q.q("token") : m.group(2));
            if (a == null)
                return text(401, "Invalid token");
            boolean removed = a.searches.removeIf(x -> x.get("id").equals(m.group(1)));
            return removed ? text(200, "Search deleted") : text(404, "Unknown search");
        }
        if (!q.path.startsWith("/Account/"))
            return null;
        if (q.is("GET", "/Account/Preference/?") && (q.q("token") == null || q.q("token").isEmpty()))
            return json(M("preferences", preferences(null))); // a guest gets the shop's own choice
        Account a = user(q.q("token"));
        if (a == null)
            return text(401, "Invalid token");
        if (q.is("GET", "/Account/Address/?"))
            return addressList(q, a);
        if (q.is("GET", "/Account/Address/id[=:](\\d+)")) {
            Map<String, String> addr = address(a, Integer.parseInt(q.g(1)));
            return addr == null ? text(404, "Unknown address") : json(addr);
        }
        if (q.is("POST", "/Account/Address/?"))
            return saveAddress(q, a, null);
        if (q.is("PATCH|PUT", "/Account/Address/id[=:](\\d+)")) {
            Map<String, String> addr = address(a, Integer.parseInt(q.g(1)));
            return addr == null ? text(404, "Unknown address") : saveAddress(q, a, addr);
        }
        if (q.is("DELETE", "/Account/Address/id[=:](\\d+)"))
            return deleteAddress(a, Integer.parseInt(q.g(1)));
        if (q.is("GET", "/Account/Newsletter/?"))
            return newsletters(a);
        if (q.is("PATCH|PUT|POST", "/Account/Newsletter/id:([^/?]+)")) {
            String id = q.g(1), optin = q.f("optin");
            if (!a.newsletters.containsKey(id))
                return text(404, "Unknown newsletter");
            if (!"0".equals(optin) && !"1".equals(optin))
                return text(400, "Invalid type for parameter optin, mandatory 0 or 1 expected");
            a.newsletters.put(id, optin);
            return json(M("id", id, "optin", optin));
        }
        if (q.is("POST", "/Account/Sponsor/?"))
            return sponsor(q, a);
        if (q.is("GET", "/Account/Preference/?"))
            return json(M("preferences", preferences(a)));
        if (q.is("POST|PATCH|PUT", "/Account/Preference/?"))
            return savePreferences(q, a);
        if (q.is("GET", "/Account/SearchPreference/?")) {
            List<Object> out = new ArrayList<>();
            for (Map<String, String> sp : a.searches)
                out.add(searchJson(sp));
            return json(M("count", out.size(), "searches", out));
        }
        if (q.is("POST", "/Account/SearchPreference/?"))
            return saveSearch(q, a);
        return wishlists(q, a);
    }

    // ------------------------------------------------------------------ tokens and customers

    /** The account of a live token, or null. */
    static Account user(String tokenId) {
        if (tokenId == null || tokenId.isEmpty())
            return null;
        Token t = Data.tokens.get(tokenId);
        if (t == null || t.expires.isBefore(Instant.now()))
            return null;
        return Data.accounts.get(t.userId);
    }

    static Account byEmail(String email) {
        if (email == null)
            return null;
        for (Account a : Data.accounts.values())
            if (a.email.equalsIgnoreCase(email.trim()))
                return a;
        return null;
    }

    private static Token newToken(Account a) {
        Token t = new Token();
        t.id = Integer.toString(Data.nextId());
        t.tokenId = Data.newToken();
        t.userId = a.userId;
        t.expires = Instant.now().plus(TOKEN_LIFE);
        Data.tokens.put(t.tokenId, t);
        a.info.put("authentification_date", Data.fmt(Instant.now(), "yyyyMMddHHmmss"));
        return t;
    }

    private static Map<String, Object> authJson(Token t) {
        return M("id", t.id, "user_id", Integer.toString(t.userId), "token_id", t.tokenId, "expiration_date", Data.httpDate(t.expires),
                "email", Data.accounts.get(t.userId).email);
    }

    private static Res login(Req q) {
        String login = q.f("login"), password = q.f("password");
        if (login == null || password == null || login.isEmpty() || password.isEmpty())
            return json(400, M("error", "login and password are mandatory"));
        Account a = byEmail(login);
        if (a == null || !a.password.equals(password))
            return json(401, M("error", "Invalid login or password"));
        return json(authJson(newToken(a)));
    }

    static Map<String, Object> customerJson(Account a, String tokenId) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : CUSTOMER_KEYS)
            m.put(k, a.info.getOrDefault(k, ""));
        m.put("email", a.email);
        m.put("token_id", tokenId);
        m.put("user_id", Integer.toString(a.userId));
        return m;
    }

    private static boolean validEmail(String e) {
        return e != null && e.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}");
    }

    private static Res createCustomer(Req q) {
        String email = q.f("email"), password = q.f("password");
        if (!validEmail(email))
            return text(400, BAD_EMAIL);
        if (password == null || password.length() < 6)
            return text(400, BAD_PASSWORD);
        if (byEmail(email) != null)
            return text(400, "Email already exists");
        if (q.f("lastname") == null || q.f("lastname").trim().isEmpty() || q.f("firstname") == null || q.f("firstname").trim().isEmpty())
            return text(400, "Invalid type for parameter lastname, mandatory string expected");
        if (q.f("country") != null && !q.f("country").matches("24|67|132"))
            return text(400, "Invalid type for parameter country, mandatory country id expected");
        Account a = new Account();
        a.userId = Data.nextId();
        a.email = email.trim();
        a.password = password;
        a.info.put("creation_date", Data.fmt(Instant.now(), "yyyyMMdd"));
        for (String k : CUSTOMER_KEYS)
            if (q.f(k) != null && !k.endsWith("_date"))
                a.info.put(k, q.f(k));
        a.info.put("modification_date", Data.fmt(Instant.now(), "yyyyMMdd"));
        for (Map<String, Object> n : list(Data.shop, "newsletters"))
            a.newsletters.put(s(n, "id"), "0");
        Map<String, String> billing = newAddress(a);
        billing.put("address_type", "F");
        billing.put("default", "1");
        billing.put("address_name", "Facturation");
        copyCustomerToBilling(a, billing);
        Data.accounts.put(a.userId, a);
        return json(customerJson(a, newToken(a).tokenId));
    }

    private static Res updateCustomer(Req q, Account a) {
        String email = q.f("email"), password = q.f("password");
        if (email != null) {
            if (!validEmail(email))
                return text(400, BAD_EMAIL);
            Account other = byEmail(email);
            if (other != null && other != a)
                return text(400, "Email already exists");
            a.email = email.trim();
        }
        if (password != null) {
            if (password.length() < 6)
                return text(400, BAD_PASSWORD);
            a.password = password;
        }
        if (q.f("country") != null && !q.f("country").matches("24|67|132"))
            return text(400, "Invalid type for parameter country, mandatory country id expected");
        for (String k : CUSTOMER_KEYS)
            if (q.f(k) != null && !k.endsWith("_date") && !k.equals("email"))
                a.info.put(k, q.f(k));
        a.info.put("modification_date", Data.fmt(Instant.now(), "yyyyMMdd"));
        for (Map<String, String> addr : a.addresses)
            if ("F".equals(addr.get("address_type")) && "1".equals(addr.get("default")))
                copyCustomerToBilling(a, addr);
        return json(customerJson(a, q.q("token")));
    }

    /** The billing address follows the customer's own name and postal address. */
    private static void copyCustomerToBilling(Account a, Map<String, String> billing) {
        for (String k : new String[] { "gender", "firstname", "lastname", "company", "address1", "address2", "zip", "city", "country",
                "phone", "mobile_phone", "work_phone", "fax", "rcs", "access_code" })
            if (a.info.get(k) != null && !a.info.get(k).isEmpty())
                billing.put(k, a.info.get(k));
        billing.put("last_update", Data.fmt(Instant.now(), "yyyy-MM-dd HH:mm:ss"));
    }

    // ------------------------------------------------------------------ addresses

    private static Map<String, String> newAddress(Account a) {
        Map<String, String> addr = new LinkedHashMap<>();
        for (String k : Data.ADDR_KEYS)
            addr.put(k, "");
        addr.put("address_id", Integer.toString(Data.nextId()));
        addr.put("user_id", Integer.toString(a.userId));
        addr.put("country", "67");
        addr.put("address_type", "L");
        addr.put("default", "0");
        addr.put("last_update", Data.fmt(Instant.now(), "yyyy-MM-dd HH:mm:ss"));
        a.addresses.add(addr);
        return addr;
    }

    static Map<String, String> address(Account a, int id) {
        for (Map<String, String> addr : a.addresses)
            if (addr.get("address_id").equals(Integer.toString(id)))
                return addr;
        return null;
    }

    private static Res addressList(Req q, Account a) {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> addr : a.addresses) {
            if (q.q("t") != null && !q.q("t").isEmpty() && !q.q("t").equals(addr.get("address_type")))
                continue;
            if ("1".equals(q.q("d")) && !"1".equals(addr.get("default")))
                continue;
            out.add(addr);
        }
        return json(M("addresses", out));
    }

    private static String checkAddress(Map<String, String> addr) {
        for (String k : new String[] { "lastname", "firstname", "address1", "zip", "city" })
            if (addr.get(k) == null || addr.get(k).trim().isEmpty())
                return "Invalid type for parameter " + k + ", mandatory string expected";
        String c = addr.get("country");
        if (!c.matches("24|67|132"))
            return "Invalid type for parameter country, mandatory country id expected";
        if (!addr.get("zip").matches(c.equals("67") ? "\\d{5}" : "\\d{4}"))
            return "Invalid type for parameter zip, mandatory zip code expected";
        if (!addr.get("address_type").matches("[LF]"))
            return "Invalid type for parameter address_type, mandatory L or F expected";
        return null;
    }

    private static Res saveAddress(Req q, Account a, Map<String, String> existing) {
        Map<String, String> addr = existing == null ? new LinkedHashMap<>() : new LinkedHashMap<>(existing);
        if (existing == null) {
            for (String k : Data.ADDR_KEYS)
                addr.put(k, "");
            addr.put("address_type", "L");
            addr.put("country", "67");
            addr.put("default", "0");
        }
        for (String k : ADDRESS_FORM)
            if (q.f(k) != null)
                addr.put(k, q.f(k).trim());
        String why = checkAddress(addr);
        if (why != null)
            return text(400, why);
        if (existing == null) {
            Map<String, String> created = newAddress(a);
            String id = created.get("address_id");
            created.putAll(addr);
            created.put("address_id", id);
            created.put("user_id", Integer.toString(a.userId));
            addr = created;
        } else {
            existing.putAll(addr);
            addr = existing;
        }
        addr.put("last_update", Data.fmt(Instant.now(), "yyyy-MM-dd HH:mm:ss"));
        boolean anyDefault = false;
        for (Map<String, String> other : a.addresses)
            if (other != addr && other.get("address_type").equals(addr.get("address_type"))) {
                if ("1".equals(addr.get("default")))
                    other.put("default", "0");
                anyDefault |= "1".equals(other.get("default"));
            }
        if (!anyDefault)
            addr.put("default", "1");
        return json(addr);
    }

    private static Res deleteAddress(Account a, int id) {
        Map<String, String> addr = address(a, id);
        if (addr == null)
            return text(404, "Unknown address");
        int sameType = 0;
        for (Map<String, String> other : a.addresses)
            if (other.get("address_type").equals(addr.get("address_type")))
                sameType++;
        if ("F".equals(addr.get("address_type")) && sameType == 1)
            return text(400, "The billing address cannot be deleted");
        a.addresses.remove(addr);
        if ("1".equals(addr.get("default")))
            for (Map<String, String> other : a.addresses)
                if (other.get("address_type").equals(addr.get("address_type"))) {
                    other.put("default", "1");
                    break;
                }
        return text(200, "Address deleted");
    }

    // ------------------------------------------------------------------ newsletters, sponsorship

    private static Res newsletters(Account a) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> n : list(Data.shop, "newsletters"))
            out.add(M("id", s(n, "id"), "description", s(n, "description"), "label", s(n, "label"),
                    "optin", a.newsletters.getOrDefault(s(n, "id"), "0"), "order", s(n, "order")));
        return json(M("newsletters", out));
    }

    private static Res sponsor(Req q, Account a) {
        List<String> emails = new ArrayList<>();
        for (String k : new String[] { "email", "emails", "emails[]", "godson_email", "sponsored_email" })
            if (q.form.get(k) != null)
                for (String v : q.form.get(k))
                    for (String e : v.split("[,;\\s]+"))
                        if (!e.isEmpty())
                            emails.add(e);
        if (emails.isEmpty())
            return text(400, BAD_EMAIL);
        List<Object> out = new ArrayList<>();
        for (String e : emails) {
            if (!validEmail(e))
                return text(400, BAD_EMAIL);
            if (byEmail(e) != null)
                return text(400, "Email already exists");
            Map<String, String> sp = new LinkedHashMap<>();
            sp.put("id", Integer.toString(Data.nextId()));
            sp.put("email", e);
            sp.put("date", Data.fmt(Instant.now(), "yyyy-MM-dd HH:mm:ss"));
            a.sponsored.add(sp);
            out.add(sp);
        }
        return json(M("user_id", Integer.toString(a.userId), "sponsored", out, "count", a.sponsored.size()));
    }

    // ------------------------------------------------------------------ preferences

    static void addCategoryPref(List<long[]> into, Map<String, Object> c) {
        into.add(new long[] { l(c, "universe"), l(c, "area"), l(c, "category") });
    }

    private static Map<String, Object> uac(long id) {
        return id == 0 ? null : M("id", Long.toString(id), "label", Data.navLabel(id));
    }

    private static List<Object> top(java.util.function.Predicate<Map<String, Object>> p) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> o : Data.offers)
            if (!Data.b(o, "other_seller") && p.test(o))
                found.add(o);
        found.sort((x, y) -> Double.compare(Data.d(y, "sales"), Data.d(x, "sales")));
        List<Object> out = new ArrayList<>();
        for (int k = 0; k < Math.min(4, found.size()); k++)
            out.add(CatalogHandlers.brandProduct(found.get(k)));
        return out;
    }

    private static List<Object> categoryPrefs(List<long[]> prefs, boolean flash) {
        List<Object> out = new ArrayList<>();
        for (long[] c : prefs) {
            String title = Data.navLabel(c[2] != 0 ? c[2] : c[1] != 0 ? c[1] : c[0]);
            out.add(M("item", M("brand_name", null, "universe", uac(c[0]), "area", uac(c[1]), "category", uac(c[2]), "title", title),
                    "products", top(o -> (c[0] == 0 || l(o, "universe") == c[0]) && (c[1] == 0 || l(o, "area") == c[1])
                            && (c[2] == 0 || l(o, "category") == c[2]) && (!flash || Data.b(o, "is_flash")))));
        }
        return out;
    }

    /** The user's brands and categories with their best-selling offers; without a user, the catalogue's best-selling categories. */
    static Map<String, Object> preferences(Account a) {
        List<String> brands = new ArrayList<>();
        List<long[]> cats = new ArrayList<>(), flash = new ArrayList<>();
        if (a != null) {
            brands.addAll(a.prefBrands);
            cats.addAll(a.prefCategories);
            flash.addAll(a.prefFlash);
        } else {
            List<Map<String, Object>> best = new ArrayList<>(Data.offers);
            best.sort((x, y) -> Double.compare(Data.d(y, "sales"), Data.d(x, "sales")));
            for (Map<String, Object> o : best)
                if (cats.size() < 3 && cats.stream().noneMatch(c -> c[2] == l(o, "category")))
                    cats.add(new long[] { l(o, "universe"), l(o, "area"), l(o, "category") });
        }
        List<Object> brandOut = new ArrayList<>();
        for (String br : brands)
            brandOut.add(M("item", M("brand_name", br, "universe", null, "area", null, "category", null, "title", br),
                    "products", top(o -> br.equalsIgnoreCase(s(o, "brand")))));
        return M("brands", brandOut, "categories", categoryPrefs(cats, false), "flashsales_categories", categoryPrefs(flash, true));
    }

    private static Res savePreferences(Req q, Account a) {
        String p = q.f("p");
        if (p != null && !p.trim().isEmpty()) {
            Map<?, ?> m;
            try {
                m = StubServer.GSON.fromJson(p, Map.class);
            } catch (Exception e) {
                return text(400, "Invalid type for parameter p, mandatory json expected");
            }
            if (m.get("brands") instanceof List) {
                a.prefBrands.clear();
                for (Object b : (List<?>) m.get("brands"))
                    if (b instanceof Map && ((Map<?, ?>) b).get("brand") != null)
                        a.prefBrands.add(((Map<?, ?>) b).get("brand").toString());
            }
            for (String key : new String[] { "categories", "flashsales_categories" })
                if (m.get(key) instanceof List) {
                    List<long[]> into = key.equals("categories") ? a.prefCategories : a.prefFlash;
                    into.clear();
                    for (Object c : (List<?>) m.get(key))
                        if (c instanceof Map) {
                            @SuppressWarnings("unchecked")
                            Map<String, Object> cm = (Map<String, Object>) c;
                            addCategoryPref(into, cm);
                        }
                }
        }
        return json(M("preferences", preferences(a)));
    }

    // ------------------------------------------------------------------ saved searches

    private static final String[] SEARCH_KEYS = { "sid", "s", "a", "m", "st", "ins", "pmi", "pma", "ra", "sl", "mets", "fa", "sb", "so", "p", "b" };

    static Map<String, Object> searchJson(Map<String, String> sp) {
        Map<String, Object> query = new LinkedHashMap<>();
        for (String k : SEARCH_KEYS)
            query.put(k, sp.get(k));
        Map<String, Object> m = M("id", sp.get("id"), "searchparam_id", sp.get("id"), "name", sp.get("name"),
                "query", StubServer.GSON.toJson(L(query)));
        for (String k : new String[] { "sid", "a", "m", "st", "ins", "fs", "ifs", "pmi", "pma", "ra", "sl", "mets", "fa", "sb", "so", "p", "s", "b",
                "att_universe_id", "att_area_id", "att_category_id" })
            m.put(k, sp.get(k));
        for (String k : new String[] { "a", "m", "mets", "fa" })
            m.put(k + "_array", sp.get(k) == null ? L() : new ArrayList<Object>(List.of(sp.get(k).split(","))));
        return m;
    }

    private static Res saveSearch(Req q, Account a) {
        Map<String, String> sp = new LinkedHashMap<>();
        sp.put("id", Integer.toString(Data.nextId()));
        for (Map.Entry<String, List<String>> e : q.form.entrySet())
            if (!e.getValue().isEmpty() && !e.getValue().get(0).isEmpty())
                sp.put(e.getKey().replace("att[", "att_").replace("]", "").replace("[]", ""), e.getValue().get(0));
        if (sp.get("name") == null)
            sp.put("name", sp.get("s") != null ? sp.get("s") : "Recherche " + (a.searches.size() + 1));
        if (sp.size() <= 2)
            return text(400, "No search parameter");
        a.searches.add(sp);
        return json(searchJson(sp));
    }

    // ------------------------------------------------------------------ wishlists

    private static Map<String, Object> dateJson(Instant t) {
        return M("date", Data.fmt(t, "yyyy-MM-dd HH:mm:ss"), "timezone_type", 3, "timezone", "Europe/Paris");
    }

    private static Map<String, Object> wishlistJson(Account a, Wishlist w) {
        return M("id", Integer.toString(w.id), "user_id", Integer.toString(a.userId), "is_default", w.isDefault, "privacy", w.privacy,
                "name", w.name, "created_date", dateJson(w.created), "last_modified_date", dateJson(w.modified));
    }

    static Wishlist addWishlist(Account a, String name, String isDefault) {
        Wishlist w = new Wishlist();
        w.id = Data.nextId();
        w.name = name;
        if ("1".equals(isDefault) || a.wishlists.isEmpty()) {
            for (Wishlist other : a.wishlists)
                other.isDefault = "0";
            w.isDefault = "1";
        }
        a.wishlists.add(w);
        return w;
    }

    private static Wishlist wishlist(Account a, String id) {
        for (Wishlist w : a.wishlists)
            if (Integer.toString(w.id).equals(id))
                return w;
        return null;
    }

    private static Res wishlists(Req q, Account a) {
        if (q.is("GET", "/Account/Wishlist/?")) {
            List<Object> lists = new ArrayList<>();
            for (Wishlist w : a.wishlists)
                lists.add(M("id", Integer.toString(w.id), "is_default", w.isDefault, "name", w.name, "privacy", w.privacy,
                        "count", Integer.toString(w.items.size())));
            return json(M("count", Integer.toString(a.wishlists.size()), "user_id", Integer.toString(a.userId), "lists", lists));
        }
        if (q.is("POST", "/Account/Wishlist/?")) {
            String name = q.f("name") == null ? "" : q.f("name").trim();
            if (name.isEmpty())
                return text(400, "Invalid type for parameter name, mandatory string expected");
            for (Wishlist w : a.wishlists)
                if (w.name.equalsIgnoreCase(name))
                    return text(400, "Wishlist name already exists");
            Wishlist w = addWishlist(a, name, q.f("default"));
            w.privacy = q.f("privacy") == null ? "0" : q.f("privacy");
            return json(wishlistJson(a, w));
        }
        if (q.is("GET|PUT|PATCH|DELETE", "/Account/Wishlist/id:(\\d+)")) {
            Wishlist w = wishlist(a, q.g(1));
            if (w == null)
                return text(404, "Unknown wishlist");
            if (q.method.equals("DELETE")) {
                a.wishlists.remove(w);
                if ("1".equals(w.isDefault) && !a.wishlists.isEmpty())
                    a.wishlists.get(0).isDefault = "1";
                return text(200, "Wishlist deleted");
            }
            if (!q.method.equals("GET")) {
                String name = q.f("name");
                if (name != null) {
                    if (name.trim().isEmpty())
                        return text(400, "Invalid type for parameter name, mandatory string expected");
                    for (Wishlist other : a.wishlists)
                        if (other != w && other.name.equalsIgnoreCase(name.trim()))
                            return text(400, "Wishlist name already exists");
                    w.name = name.trim();
                }
                if ("1".equals(q.f("default"))) {
                    for (Wishlist other : a.wishlists)
                        other.isDefault = "0";
                    w.isDefault = "1";
                }
                if (q.f("privacy") != null)
                    w.privacy = q.f("privacy");
                w.modified = Instant.now();
                return text(200, "Wishlist updated");
            }
            Map<String, Object> out = wishlistJson(a, w);
            out.put("img_url", "");
            Map<String, Object> items = new LinkedHashMap<>();
            for (Map.Entry<Integer, String> e : w.items.entrySet()) {
                Map<String, Object> o = Data.offerByRef.get(e.getValue());
                if (o == null)
                    continue;
                Map<String, Object> item = CatalogHandlers.brandProduct(o);
                item.put("id", Integer.toString(e.getKey()));
                items.put(Integer.toString(e.getKey()), item);
            }
            out.put("items", items);
            return json(out);
        }
        if (q.is("POST", "/Account/Wishlist/Item/?|/Account/Wishlist/Item/id:([^/?]+)")) {
            Wishlist w = wishlist(a, q.p("list_id"));
            if (w == null)
                return text(404, "Unknown wishlist");
            String ref = q.p("item_ref") != null ? q.p("item_ref") : q.g(1);
            if (ref == null || !Data.offerByRef.containsKey(ref))
                return text(404, "Unknown offer");
            if (!w.items.containsValue(ref)) {
                w.items.put(Data.nextId(), ref);
                w.modified = Instant.now();
            }
            return text(200, "Item added");
        }
        if (q.is("DELETE", "/Account/Wishlist/Item/id:(\\d+)")) {
            Wishlist w = wishlist(a, q.q("list_id"));
            if (w == null)
                return text(404, "Unknown wishlist");
            if (w.items.remove(Integer.parseInt(q.g(1))) == null)
                return text(404, "Unknown wishlist item");
            w.modified = Instant.now();
            return text(200, "Item removed");
        }
        if (q.is("GET", "/Account/Wishlist/Item/?")) {
            Wishlist w = wishlist(a, q.q("list_id"));
            if (w == null)
                return text(404, "Unknown wishlist");
            List<Object> items = new ArrayList<>();
            for (Map.Entry<Integer, String> e : w.items.entrySet())
                items.add(M("id", Integer.toString(e.getKey()), "list_id", Integer.toString(w.id), "item_ref", e.getValue()));
            return json(M("count", items.size(), "items", items));
        }
        return null;
    }

    // ------------------------------------------------------------------ DQE address lookup

    private static Map<String, Object> proposal(String localityId, String value, String libelle, String zip, String locality, String number, String path) {
        return M("localityId", localityId, "value", value, "libelle", libelle, "zipCode", zip, "locality", locality, "lieuDit", "",
                "number", number, "path", path);
    }

    private static Res dqe(Req q) {
        String country = q.q("country") == null ? "" : q.q("country").toUpperCase();
        String zip = q.q("zipCode") == null ? "" : q.q("zipCode").trim();
        String city = CatalogHandlers.norm(q.q("city")).trim(), address = q.q("address") == null ? "" : q.q("address").trim();
        String locality = q.q("localityId");
        List<Object> countries = new ArrayList<>(), zips = new ArrayList<>(), cities = new ArrayList<>(), streets = new ArrayList<>();
        List<Map<String, Object>> places = list(Data.map(Data.shop, "dqe"), country);
        if (!places.isEmpty())
            countries.add(proposal("", country, CartHandlers.countryName(country.equals("BEL") ? "24" : country.equals("LUX") ? "132" : "67"), "", "", "", ""));
        List<Map<String, Object>> matching = new ArrayList<>();
        for (Map<String, Object> pl : places) {
            if (!zip.isEmpty() && !s(pl, "zip").startsWith(zip))
                continue;
            if (!zips.stream().anyMatch(z -> ((Map<?, ?>) z).get("value").equals(s(pl, "zip"))))
                zips.add(proposal("", s(pl, "zip"), s(pl, "zip"), s(pl, "zip"), "", "", ""));
            if (!s(pl, "zip").equals(zip))
                continue;
            if (!city.isEmpty() && !CatalogHandlers.norm(s(pl, "city")).startsWith(city))
                continue;
            if (locality != null && !locality.isEmpty() && !locality.equals(s(pl, "localityId")))
                continue;
            matching.add(pl);
            cities.add(proposal(s(pl, "localityId"), s(pl, "city"), s(pl, "zip") + " " + s(pl, "city"), s(pl, "zip"), s(pl, "city"), "", ""));
        }
        if (matching.size() == 1 || (!address.isEmpty() && !matching.isEmpty())) {
            Matcher m = Pattern.compile("^(\\d+\\s*(?:bis|ter)?)?\\s*(.*)$", Pattern.CASE_INSENSITIVE).matcher(address);
            String number = "", street = address;
            if (m.matches()) {
                number = m.group(1) == null ? "" : m.group(1).trim();
                street = m.group(2);
            }
            for (Map<String, Object> pl : matching)
                for (Object st : Data.values(pl, "streets")) {
                    String name = st.toString();
                    if (!CatalogHandlers.norm(name).contains(CatalogHandlers.norm(street).trim()))
                        continue;
                    String value = number.isEmpty() ? name : number + " " + name;
                    streets.add(proposal(s(pl, "localityId"), value, value + " " + s(pl, "zip") + " " + s(pl, "city"), s(pl, "zip"),
                            s(pl, "city"), number, name));
                }
        }
        return json(M("data", M("form", M("elements", M("country", M("proposalList", countries), "zipCode", M("proposalList", zips),
                "city", M("proposalList", cities), "address", M("proposalList", streets), "complement", M("proposalList", L()))))));
    }

    // ------------------------------------------------------------------ seed

    /** Builds one account of accounts.json, its wishlists, saved searches and past orders. */
    static void seed(Map<String, Object> d) {
        Account a = new Account();
        a.userId = Data.i(d, "user_id");
        a.email = s(d, "email");
        a.password = s(d, "password");
        for (String k : CUSTOMER_KEYS)
            if (s(d, k) != null)
                a.info.put(k, s(d, k));
        a.info.put("creation_date", s(d, "created", ""));
        a.info.put("modification_date", s(d, "created", ""));
        for (Map<String, Object> ad : list(d, "addresses")) {
            Map<String, String> addr = newAddress(a);
            for (String k : Data.ADDR_KEYS)
                if (s(ad, k) != null)
                    addr.put(k, s(ad, k));
            for (String k : new String[] { "gender", "firstname", "lastname", "phone", "mobile_phone" })
                if (addr.get(k).isEmpty() && a.info.get(k) != null)
                    addr.put(k, a.info.get(k));
            if (addr.get("address_type").equals("F")) {
                for (String k : new String[] { "address1", "address2", "zip", "city", "country", "company" })
                    a.info.put(k, addr.get(k));
            }
        }
        Map<String, Object> news = Data.map(d, "newsletters");
        for (Map<String, Object> n : list(Data.shop, "newsletters"))
            a.newsletters.put(s(n, "id"), news == null ? "0" : s(news, s(n, "id"), "0"));
        Map<String, Object> prefs = Data.map(d, "preferences");
        for (Object b : Data.values(prefs, "brands"))
            a.prefBrands.add(b.toString());
        for (Map<String, Object> c : list(prefs, "categories"))
            addCategoryPref(a.prefCategories, c);
        for (Map<String, Object> c : list(prefs, "flashsales_categories"))
            addCategoryPref(a.prefFlash, c);
        for (Map<String, Object> sp : list(d, "searches")) {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("id", Integer.toString(Data.nextId()));
            for (Map.Entry<String, Object> e : sp.entrySet())
                m.put(e.getKey(), e.getValue().toString());
            a.searches.add(m);
        }
        for (Map<String, Object> wd : list(d, "wishlists")) {
            Wishlist w = addWishlist(a, s(wd, "name"), s(wd, "default"));
            for (Object ref : Data.values(wd, "items"))
                w.items.put(Data.nextId(), ref.toString());
        }
        Data.accounts.put(a.userId, a);
        for (Map<String, Object> od : list(d, "orders"))
            OrderHandlers.seedOrder(a, od);
    }
}
