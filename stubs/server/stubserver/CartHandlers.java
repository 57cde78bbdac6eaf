/*
 * Stand-in for the shop's servers (see StubServer): carts (lines, quantities, services, gold
 * contracts, billing address, carriers, ship methods, relay points, coupons, totals), the basket
 * count and the payment pages that turn a cart into an order.
 */
package stubserver;

import static stubserver.Data.b;
import static stubserver.Data.d;
import static stubserver.Data.i;
import static stubserver.Data.l;
import static stubserver.Data.list;
import static stubserver.Data.s;
import static stubserver.StubServer.L;
import static stubserver.StubServer.M;
import static stubserver.StubServer.esc;
import static stubserver.StubServer.html;
import static stubserver.StubServer.json;
import static stubserver.StubServer.text;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import stubserver.Data.Account;
import stubserver.Data.Cart;
import stubserver.Data.Line;
import stubserver.Data.Ship;
import stubserver.StubServer.Req;
import stubserver.StubServer.Res;

final class CartHandlers {

    static final int SHOP_STORE = 178;

    private CartHandlers() {
    }

    static Res route(Req q) {
        switch (q.host) {
        case "cart.shop.example":
            if (q.is("GET|POST", "/Coupon/addCoupon/?"))
                return addCoupon(q);
            if (q.is("GET|POST", "/Coupon/removeCoupon/?")) {
                Cart c = Data.carts.get(Data.toInt(q.p("cart_id"), -1));
                if (c == null || c.locked)
                    return text(404, "Unknown cart");
                c.coupon = null;
                touch(c);
                return json(M("enreg", "ok", "cart_id", c.id));
            }
            return null;
        case "www.shop-com.example":
            if (q.is("GET", "/basket/shoppingbox/getCountBasketController.php")) {
                int count = 0;
                for (Cart c : Data.carts.values())
                    if (!c.locked && c.cartToken.equals(q.q("cart_token")))
                        count = productCount(c);
                return json(M("cart_count", Integer.toString(count)));
            }
            return null;
        case "cart-m.shop.example":
            return payment(q);
        default:
            return ws(q);
        }
    }

    private static Res ws(Req q) {
        if (q.is("POST", "/Cart/?"))
            return create(q);
        if (q.is("GET", "/Cart/id:(\\d+)")) {
            Cart c = Data.carts.get(Integer.parseInt(q.g(1)));
            Res denied = check(c, q);
            if (denied != null)
                return denied;
            boolean finalize = "1".equals(q.q("finalize"));
            if (finalize && "0".equals(q.q("noco")))
                addGoldContracts(c);
            return json(cartJson(c));
        }
        if (q.is("GET", "/Cart/Header/id:(\\d+)|/Cart/Header/?")) {
            Cart c = Data.carts.get(Data.toInt(q.g(1) != null ? q.g(1) : q.q("cart_id"), -1));
            return c == null ? json(404, M("error", "unknown_cart")) : json(header(c));
        }
        if (q.is("PATCH|PUT", "/Cart/Header/(?:id:)?(\\d+)"))
            return attach(q, Data.carts.get(Integer.parseInt(q.g(1))));
        if (q.is("GET", "/Cart/Detail/?")) {
            Cart c = Data.carts.get(Data.toInt(q.q("cart_id"), -1));
            Res denied = check(c, q);
            return denied != null ? denied : json(details(c));
        }
        if (q.is("POST", "/Cart/Detail/?"))
            return addLine(q);
        if (q.is("PATCH|PUT", "/Cart/Detail/id:(\\d+)"))
            return setQuantity(q, Integer.parseInt(q.g(1)));
        if (q.is("DELETE", "/Cart/Detail/id:(\\d+)")) {
            Cart c = Data.carts.get(Data.toInt(q.q("cart_id"), -1));
            Res denied = check(c, q);
            if (denied != null)
                return denied;
            if (!removeLine(c, Integer.parseInt(q.g(1))))
                return text(404, "Unknown cart detail");
            return text(200, "Cart detail removed");
        }
        if (q.is("DELETE", "/Cart/Detail/?")) {
            Cart c = Data.carts.get(Data.toInt(q.q("cart_id"), -1));
            if (c == null || c.locked)
                return text(404, "Unknown cart");
            int removed = 0;
            for (String id : q.qs("id_list[]"))
                if (removeLine(c, Data.toInt(id, -1)))
                    removed++;
            if ("1".equals(q.q("reset"))) {
                removed += c.lines.size();
                c.lines.clear();
                c.ships.clear();
                touch(c);
            }
            return text(200, removed + " cart detail(s) removed");
        }
        if (q.is("POST", "/Cart/Address/?"))
            return billing(q);
        if (q.is("GET", "/Cart/Carrier/?"))
            return carriers(q);
        if (q.is("POST", "/Cart/Carrier/ShipMethod/?"))
            return shipMethod(q);
        if (q.is("GET", "/Cart/Carrier/Shipment/?")) {
            Cart c = Data.carts.get(Data.toInt(q.q("cart_id"), -1));
            if (c == null)
                return json(404, M("error", "unknown_cart"));
            List<Object> items = new ArrayList<>();
            for (Ship sh : c.ships.values())
                items.add(shipMethodJson(c, sh));
            return json(M("count", items.size(), "items", items));
        }
        if (q.is("GET", "/Cart/Carrier/Relay/?"))
            return relays(q);
        if (q.is("GET", "/Cart/Discount/?")) {
            Cart c = Data.carts.get(Data.toInt(q.q("cart_id"), -1));
            if (c == null)
                return json(404, M("error", "unknown_cart"));
            double discount = discount(c);
            if (c.coupon == null)
                return json(L());
            return json(L(M("code", s(c.coupon, "code"), "amount", discount, "applied", discount > 0, "label", couponLabel(c.coupon))));
        }
        if (q.is("GET", "/Coupon/?")) {
            Map<String, Object> cp = coupon(q.q("code"));
            return cp == null ? json(404, M("error", "Code not Found")) : json(L(couponJson(cp)));
        }
        if (q.is("GET", "/Cart/AdditionalData/?")) {
            Cart c = Data.carts.get(Data.toInt(q.q("cart_id"), -1));
            if (c == null)
                return json(404, M("error", "unknown_cart"));
            List<Object> items = new ArrayList<>();
            for (Map.Entry<String, String> e : c.additional.entrySet())
                items.add(M("code", e.getKey(), "value", e.getValue()));
            return json(M("items", items));
        }
        if (q.is("POST", "/Cart/AdditionnalData/?|/Cart/AdditionalData/?")) {
            Cart c = Data.carts.get(Data.toInt(q.q("cart_id"), -1));
            if (c == null || c.locked)
                return json(404, M("error", "unknown_cart"));
            if (q.f("code") == null || q.f("code").isEmpty())
                return json(400, M("error", "code is mandatory"));
            c.additional.put(q.f("code"), q.f("value") == null ? "" : q.f("value"));
            return json(M("cart_id", c.id, "code", q.f("code"), "value", c.additional.get(q.f("code"))));
        }
        return null;
    }

    // ------------------------------------------------------------------ access

    /** 404 for an unknown cart, 403 for a paid one or one that belongs to someone else than the token's user. */
    private static Res check(Cart c, Req q) {
        if (c == null)
            return text(404, "Unknown cart");
        if (c.locked && !"GET".equals(q.method))
            return text(403, "Cart is locked");
        if (c.userId != 0) {
            Account a = AccountHandlers.user(q.p("token"));
            if (a == null || a.userId != c.userId)
                return text(403, "Cart belongs to another customer");
        }
        return null;
    }

    private static void touch(Cart c) {
        c.changed = Instant.now();
        c.version++;
    }

    // ------------------------------------------------------------------ cart, header, details

    private static Res create(Req q) {
        Cart c = new Cart();
        c.id = Data.nextId();
        c.cartToken = Data.newToken();
        c.channelId = Data.toInt(q.f("channel_id"), 0);
        int userId = Data.toInt(q.f("user_id"), 0);
        if (userId != 0 && !Data.accounts.containsKey(userId))
            return text(400, "Unknown user_id");
        c.userId = userId;
        Data.carts.put(c.id, c);
        return json(cartJson(c));
    }

    /** Binds the cart to the token's user and merges in the lines of that user's other open carts. */
    private static Res attach(Req q, Cart c) {
        if (c == null)
            return text(404, "Unknown cart");
        if (c.locked)
            return text(403, "Cart is locked");
        Account a = AccountHandlers.user(q.q("token"));
        int userId = Data.toInt(q.f("user_id"), 0);
        if (a == null || a.userId != userId)
            return text(403, "Invalid token for this user");
        if (c.userId != 0 && c.userId != userId)
            return text(403, "Cart belongs to another customer");
        c.userId = userId;
        for (Cart other : new ArrayList<>(Data.carts.values())) {
            if (other == c || other.userId != userId || other.locked || other.lines.isEmpty())
                continue;
            for (Line l : new ArrayList<>(other.lines))
                if (l.parentId == null && "product".equals(l.type)) {
                    Line mine = productLine(c, l.ref);
                    Map<String, Object> o = Data.offerByRef.get(l.ref);
                    if (mine == null) {
                        mine = newLine(c, l.ref, 0);
                        mine.price = l.price;
                    }
                    mine.qty = Math.min(Math.max(1, Data.maxQty(o)), mine.qty + l.qty);
                }
            other.lines.clear();
            other.ships.clear();
            touch(other);
        }
        touch(c);
        return json(M("id", c.id, "user_id", c.userId, "version", c.version));
    }

    static Map<String, Object> cartJson(Cart c) {
        Account a = Data.accounts.get(c.userId);
        Map<String, String> billing = a == null ? null : AccountHandlers.address(a, c.billingId);
        Map<String, String> delivery = null;
        for (Ship sh : c.ships.values())
            if (delivery == null && a != null)
                delivery = AccountHandlers.address(a, sh.addressId);
        boolean valid = true;
        for (Line l : c.lines)
            if ("product".equals(l.type) && !Data.buyable(Data.offerByRef.get(l.ref)))
                valid = false;
        return StubServer.M("id", c.id, "valid", valid, "must_revalidate", false, "kind", kind(c), "header", header(c),
                "details", details(c), "carriers", L(), "billing", billing, "delivery", delivery);
    }

    private static String kind(Cart c) {
        boolean shop = false, others = false;
        for (Line l : c.lines)
            if (store(l) == SHOP_STORE)
                shop = true;
            else
                others = true;
        return shop && others ? "MX" : others ? "GM" : shop ? "DS" : "NULL";
    }

    static int store(Line l) {
        return (int) l(Data.offerByRef.get(l.ref), "merchant");
    }

    static int productCount(Cart c) {
        int n = 0;
        for (Line l : c.lines)
            if ("product".equals(l.type))
                n += l.qty;
        return n;
    }

    static double total(Cart c, int store) {
        double t = 0;
        for (Line l : c.lines)
            if (store == 0 || (store > 0 ? store(l) == store : store(l) != SHOP_STORE))
                t += l.price * l.qty;
        return Data.round2(t);
    }

    static double shippingTotal(Cart c, boolean shopOnly) {
        double t = 0;
        for (Ship sh : c.ships.values())
            if (!shopOnly || sh.store == SHOP_STORE)
                t += sh.amount;
        return Data.round2(t);
    }

    static Map<String, Object> header(Cart c) {
        double total = total(c, 0), store = total(c, SHOP_STORE), others = total(c, -1);
        double discount = discount(c), shipping = shippingTotal(c, false);
        double grand = Data.round2(total - discount + shipping);
        return M("id", c.id, "channel_id", c.channelId, "insert_channel_id", c.channelId, "master_id", 0, "site_id", 0,
                "status", c.locked ? 2 : 1, "user_address_billing_id", c.billingId, "user_id", c.userId, "synchronize", 1,
                "version", c.version, "currency", "EUR", "locked", c.locked,
                "total_price", total, "total_price_store", store, "total_price_store_without_vat", Data.round2(store / 1.2),
                "total_price_others", others, "total_price_others_without_vat", Data.round2(others / 1.2),
                "discount_price", discount, "discount_price_without_vat", Data.round2(discount / 1.2),
                "shipping_total", shipping, "shipping_total_without_others", shippingTotal(c, true),
                "grand_total", grand, "total_vat", Data.round2(grand - grand / 1.2),
                "ts_insert", Data.fmt(c.created, "dd/MM/yyyy"), "ts_last_change_last", Data.fmt(c.changed, "dd/MM/yyyy HH:mm:ss"));
    }

    static Map<String, Object> details(Cart c) {
        List<Object> items = new ArrayList<>();
        for (Line l : c.lines)
            items.add(lineJson(c, l));
        return M("cart_token", c.cartToken, "count", c.lines.size(), "img_url", "http://cdn.shop.example", "product_count", productCount(c), "items", items);
    }

    static Map<String, Object> lineJson(Cart c, Line l) {
        Map<String, Object> o = Data.offerByRef.get(l.ref);
        int store = store(l);
        Ship sh = c.ships.get(store);
        Map<String, Object> opt = sh == null ? null : sh.option;
        Map<String, Object> m = Data.merchant(o);
        String name = s(o, "title"), moid = s(o, "ref"), merchantOfferId = store + "-" + s(o, "cart_id");
        if ("service".equals(l.type)) {
            Map<String, Object> sv = service(l.serviceId);
            name = s(sv, "name");
            moid = "SRV-" + l.serviceId;
            merchantOfferId = "rdc-" + l.serviceId;
        } else if ("contract".equals(l.type)) {
            name = s(Data.map(Data.catalog, "gold_contract"), "name");
            moid = "CONTRAT-OR";
            merchantOfferId = s(Data.map(Data.catalog, "gold_contract"), "merchant_offer_id");
        }
        List<Object> messages = new ArrayList<>();
        if ("product".equals(l.type) && !Data.buyable(o))
            messages.add(M("code", "not_available", "data", null));
        else if ("product".equals(l.type) && l.qty > Math.max(1, Data.maxQty(o)))
            messages.add(M("code", "stock_exhausted", "data", Data.maxQty(o)));
        if ("product".equals(l.type) && Math.abs(l.price - d(o, "price")) > 0.001)
            messages.add(M("code", "price_change", "data", M("old_price", l.price, "new_price", d(o, "price"))));
        long delay = opt == null ? l(o, "ship_min_delay") : (long) Math.ceil(d(opt, "delay_hours") / 24.0);
        return M("id", l.id, "cart_id", c.id, "expedition_delay", i(o, "ship_min_delay"), "insert_channel_id", c.channelId,
                "quantity", l.qty, "shipping_delay", delay, "shipping_method_id", opt == null ? 0 : i(opt, "method_id"),
                "shipping_type_id", opt == null ? 0 : i(opt, "id"), "status_id", 1,
                "user_address_shipping_id", sh == null ? 0 : sh.addressId, "offer_id", l(o, "cart_id"),
                "product_id", l(o, "pid"), "store_id", store,
                "availability", "product".equals(l.type) ? s(o, "stock") : "available",
                "gift", false, "gift_message", "", "shipping_method_delivery_id", opt == null ? "" : s(opt, "method_delivery_id"),
                "shipping_type_name", opt == null ? "" : s(opt, "type_name"),
                "base_price", "product".equals(l.type) ? Double.toString(d(o, "price_base")) : Double.toString(l.price),
                "offer_type", "product".equals(l.type) ? "product" : "service",
                "parent_id", l.parentId == null ? "" : Integer.toString(l.parentId), "price_type", "TTC",
                "brand", s(o, "brand"), "name", name, "description", s(o, "description", ""), "mpid", s(o, "product"), "moid", moid,
                "store_name", s(m, "label"),
                "area_code", "A" + s(o, "area"), "universe_code", "U" + s(o, "universe"), "category_code", "C" + s(o, "category"),
                "area_id", s(o, "area"), "universe_id", s(o, "universe"), "category_id", s(o, "category"),
                "merchant_offer_id", merchantOfferId, "must_revalidate", false,
                "valid", !"product".equals(l.type) || Data.buyable(o),
                "shipping_method_amount", sh == null ? 0.0 : sh.amount,
                "tax", "product".equals(l.type) ? d(o, "d3e") : 0.0, "vat", 20.0,
                "discount_amount", Data.round2(d(o, "price_base") > d(o, "price") && "product".equals(l.type) ? d(o, "price_base") - d(o, "price") : 0),
                "discount_percent", "product".equals(l.type) && d(o, "price_base") > 0 ? Math.round((1 - d(o, "price") / d(o, "price_base")) * 100) : 0,
                "price", l.price, "private_copying_levy", "product".equals(l.type) ? d(o, "private_copying_levy") : 0.0,
                "ts_estimated_delivery_date", Instant.now().plusSeconds(delay * 86400).getEpochSecond(),
                "ts_last_change", l.changed.getEpochSecond(), "ts_insert", l.created.getEpochSecond(),
                "images", M("l", "/img/" + Data.photo(o, 1, "l"), "m", "/img/" + Data.photo(o, 1, "m"), "s", "/img/" + Data.photo(o, 1, "s"),
                        "xl", "/img/" + Data.photo(o, 1, "xl")),
                "messages", messages);
    }

    // ------------------------------------------------------------------ lines

    private static Line productLine(Cart c, String ref) {
        for (Line l : c.lines)
            if ("product".equals(l.type) && l.ref.equals(ref))
                return l;
        return null;
    }

    private static Line newLine(Cart c, String ref, int qty) {
        Line l = new Line();
        l.id = Data.nextId();
        l.ref = ref;
        l.qty = qty;
        l.price = d(Data.offerByRef.get(ref), "price");
        c.lines.add(l);
        return l;
    }

    static Map<String, Object> service(int id) {
        for (Map<String, Object> sv : list(Data.catalog, "services"))
            if (i(sv, "id") == id)
                return sv;
        return null;
    }

    private static Res addLine(Req q) {
        Cart c = Data.carts.get(Data.toInt(q.q("cart_id"), -1));
        if (c == null || c.locked)
            return text(403, "Unknown or closed cart");
        Res denied = check(c, q);
        if (denied != null)
            return denied;
        Line l;
        if (q.f("service_id") != null) {
            Line parent = null;
            for (Line x : c.lines)
                if (x.id == Data.toInt(q.f("detail_id"), -1) && "product".equals(x.type))
                    parent = x;
            Map<String, Object> sv = service(Data.toInt(q.f("service_id"), -1));
            if (parent == null || sv == null || !CatalogHandlers.services(Data.offerByRef.get(parent.ref)).contains(sv))
                return text(500, "Service not available for this cart detail");
            for (Line x : c.lines)
                if (x.parentId != null && x.parentId == parent.id && "service".equals(x.type))
                    return text(500, "A service is already attached to this cart detail");
            l = newLine(c, parent.ref, parent.qty);
            l.type = "service";
            l.serviceId = i(sv, "id");
            l.parentId = parent.id;
            l.price = d(sv, "price");
        } else {
            Map<String, Object> o = Data.offerByCartId.get((long) Data.toInt(q.f("offer_id"), -1));
            if (o == null)
                return text(500, "Unknown offer");
            if (!Data.buyable(o))
                return text(500, "Offer not available");
            l = productLine(c, s(o, "ref"));
            if (l != null && l.qty + 1 > Data.maxQty(o))
                return text(500, "Quantity out of range (max " + Data.maxQty(o) + ")");
            if (l == null)
                l = newLine(c, s(o, "ref"), 0);
            l.qty++;
            l.changed = Instant.now();
            syncChildren(c, l);
        }
        touch(c);
        return json(lineJson(c, l));
    }

    private static Res setQuantity(Req q, int detailId) {
        Cart c = Data.carts.get(Data.toInt(q.q("cart_id"), -1));
        Res denied = check(c, q);
        if (denied != null)
            return denied;
        Line l = null;
        for (Line x : c.lines)
            if (x.id == detailId)
                l = x;
        if (l == null)
            return text(404, "Unknown cart detail");
        if (!"product".equals(l.type))
            return text(400, "The quantity of a service follows its product");
        int qty = Data.toInt(q.p("quantity"), -1);
        int max = Data.maxQty(Data.offerByRef.get(l.ref));
        if (qty < 1 || qty > max)
            return text(400, "Quantity out of range: 1 to " + max);
        l.qty = qty;
        l.changed = Instant.now();
        syncChildren(c, l);
        touch(c);
        return text(200, "Quantity updated");
    }

    private static void syncChildren(Cart c, Line parent) {
        for (Line x : c.lines)
            if (x.parentId != null && x.parentId == parent.id) {
                x.qty = parent.qty;
                if ("contract".equals(x.type))
                    x.price = contractPrice(Data.offerByRef.get(parent.ref));
            }
    }

    private static boolean removeLine(Cart c, int id) {
        boolean found = c.lines.removeIf(x -> x.id == id);
        if (found) {
            c.lines.removeIf(x -> x.parentId != null && x.parentId == id);
            Set<Integer> stores = new LinkedHashSet<>();
            for (Line l : c.lines)
                stores.add(store(l));
            c.ships.keySet().retainAll(stores);
            touch(c);
        }
        return found;
    }

    private static double contractPrice(Map<String, Object> o) {
        Map<String, Object> g = Data.map(Data.catalog, "gold_contract");
        return Data.round2(Math.max(d(g, "min"), d(o, "price") * d(g, "rate")));
    }

    /** Gold contract ("contrat OR", merchant_offer_id rdc-104) on each of the shop's eligible product lines that has none. */
    private static void addGoldContracts(Cart c) {
        if (c.locked)
            return;
        Map<String, Object> g = Data.map(Data.catalog, "gold_contract");
        for (Line p : new ArrayList<>(c.lines)) {
            Map<String, Object> o = Data.offerByRef.get(p.ref);
            if (!"product".equals(p.type) || store(p) != SHOP_STORE || !Data.values(g, "universes").contains(l(o, "universe")))
                continue;
            boolean has = false;
            for (Line x : c.lines)
                if (x.parentId != null && x.parentId == p.id && "contract".equals(x.type))
                    has = true;
            if (!has) {
                Line l = newLine(c, p.ref, p.qty);
                l.type = "contract";
                l.parentId = p.id;
                l.price = contractPrice(o);
                touch(c);
            }
        }
    }

    // ------------------------------------------------------------------ billing, carriers, ship methods, relays

    private static Res billing(Req q) {
        Cart c = Data.carts.get(Data.toInt(q.q("cart_id"), -1));
        Res denied = check(c, q);
        if (denied != null)
            return denied;
        Account a = AccountHandlers.user(q.q("token"));
        if (a == null)
            return text(401, "Invalid token");
        Map<String, String> addr = AccountHandlers.address(a, Data.toInt(q.f("address_id"), -1));
        if (addr == null)
            return text(400, "Unknown address_id");
        c.billingId = Integer.parseInt(addr.get("address_id"));
        touch(c);
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : Data.ADDR_KEYS)
            if (!k.equals("address_id") && !k.equals("address_type") && !k.equals("country") && !k.equals("address_name"))
                out.put(k, addr.get(k));
        out.put("id", addr.get("address_id"));
        out.put("type", addr.get("address_type"));
        out.put("country_name", countryName(addr.get("country")));
        return json(M("billing", out));
    }

    static String countryName(String id) {
        switch (id == null ? "" : id) {
        case "24": return "Belgique";
        case "132": return "Luxembourg";
        default: return "France";
        }
    }

    static String zone(String countryId) {
        switch (countryId == null ? "" : countryId) {
        case "24": return "BE";
        case "132": return "LU";
        default: return "FR";
        }
    }

    static List<Map<String, Object>> shippingOptions(long store) {
        return list(Data.shop == null ? null : Data.map(Data.shop, "shippings"), Long.toString(store));
    }

    /** Free above the option's free_from threshold (on the merchant's part of the cart). */
    static double shippingPrice(Map<String, Object> opt, double merchantTotal) {
        if (opt.get("free_from") != null && merchantTotal >= d(opt, "free_from"))
            return 0.0;
        return d(opt, "amount");
    }

    private static Instant estimate(Map<String, Object> opt, String key) {
        return Instant.now().plusSeconds(l(opt, key) * 3600);
    }

    private static Map<String, Object> shippingJson(Cart c, int store, Map<String, Object> opt, String countryId) {
        double amount = shippingPrice(opt, total(c, store));
        return M("amount", amount, "client_zone_code", zone(countryId), "delay_hours", i(opt, "delay_hours"),
                "date_creation", Data.httpDate(Instant.now()), "expedition_delay", (int) Math.ceil(d(opt, "delay_hours") / 48.0),
                "id", i(opt, "id"), "merchant_id", Integer.toString(store), "method_delivery_id", s(opt, "method_delivery_id"),
                "method_id", i(opt, "method_id"), "offer_id", 0, "shipping_type_id", s(opt, "shipping_type_id"),
                "shipping_id", store * 100 + i(opt, "id"), "store_id", store, "type_name", s(opt, "type_name"), "zone_code", zone(countryId),
                "final_delay", (int) Math.ceil(d(opt, "delay_hours") / 24.0), "is_pickandgo", b(opt, "pickandgo") ? "1" : "0",
                "estimated", M("date", Data.httpDate(estimate(opt, "delay_hours")), "delay", i(opt, "delay_hours"),
                        "min_date", opt.get("min_hours") == null ? null : Data.httpDate(estimate(opt, "min_hours"))),
                "expedition", M("date", Data.httpDate(Instant.now().plusSeconds(86400)), "delay", 24));
    }

    private static List<Integer> stores(Cart c) {
        Set<Integer> stores = new LinkedHashSet<>();
        for (Line l : c.lines)
            if (!"contract".equals(l.type))
                stores.add(store(l));
        return new ArrayList<>(stores);
    }

    private static Res carriers(Req q) {
        Cart c = Data.carts.get(Data.toInt(q.q("cart_id"), -1));
        Res denied = check(c, q);
        if (denied != null)
            return denied;
        Account a = AccountHandlers.user(q.q("token"));
        Map<String, String> addr = a == null ? null : AccountHandlers.address(a, Data.toInt(q.q("address_id"), -1));
        if (addr == null)
            return text(400, "Unknown delivery address");
        String country = addr.get("country");
        List<Object> items = new ArrayList<>();
        for (int store : stores(c)) {
            Map<String, Object> m = Data.merchants.get((long) store);
            List<Object> ships = new ArrayList<>(), problems = new ArrayList<>();
            if (!Data.values(m, "ships_to").contains((long) Data.toInt(country, 0)))
                problems.add(M("code", "store_no_ship_in_zone", "data", L(L(countryName(country)))));
            else if (addr.get("zip") != null && addr.get("zip").startsWith("97"))
                problems.add(M("code", "undeliverable_zone", "data", null));
            else if (total(c, store) < d(m, "min_amount"))
                problems.add(M("code", "cart_min_amount_not_reached", "data", i(m, "min_amount")));
            else
                for (Map<String, Object> opt : shippingOptions(store))
                    ships.add(shippingJson(c, store, opt, country));
            items.add(M("id", store, "shipping", ships, "problems", problems));
        }
        return json(M("items", items));
    }

    private static Res shipMethod(Req q) {
        Cart c = Data.carts.get(Data.toInt(q.q("cart_id"), -1));
        Res denied = check(c, q);
        if (denied != null)
            return denied;
        Account a = AccountHandlers.user(q.q("token"));
        if (a == null)
            return text(401, "Invalid token");
        int store = Data.toInt(q.q("store_id"), -1);
        if (!stores(c).contains(store))
            return text(400, "No cart detail for store " + store);
        Map<String, Object> opt = null;
        for (Map<String, Object> o : shippingOptions(store))
            if (i(o, "id") == Data.toInt(q.f("shipping_type_id"), -1))
                opt = o;
        if (opt == null)
            return text(400, "Unknown shipping_type_id for this store");
        Map<String, String> addr = AccountHandlers.address(a, Data.toInt(q.f("user_address_shipping_id"), -1));
        if (addr == null)
            return text(400, "Unknown user_address_shipping_id");
        Map<String, Object> m = Data.merchants.get((long) store);
        if (!Data.values(m, "ships_to").contains((long) Data.toInt(addr.get("country"), 0)))
            return text(400, "Store does not ship to this country");
        String relay = q.f("relay_id");
        boolean isRelay = "1".equals(q.f("is_relay"));
        if (b(opt, "pickandgo")) {
            Map<String, Object> r = relay(relay);
            if (!isRelay || r == null)
                return text(400, "A relay point is required for this shipping method");
            if (l(r, "country") != Data.toInt(addr.get("country"), 0))
                return text(400, "The relay point is not in the delivery country");
        } else
            relay = null;
        Ship sh = new Ship();
        sh.store = store;
        sh.option = opt;
        sh.addressId = Integer.parseInt(addr.get("address_id"));
        sh.relayId = relay;
        sh.amount = shippingPrice(opt, total(c, store));
        sh.estimated = estimate(opt, "delay_hours");
        c.ships.put(store, sh);
        touch(c);
        return json(shipMethodJson(c, sh));
    }

    static Map<String, Object> shipMethodJson(Cart c, Ship sh) {
        return M("cart_id", c.id, "installment_number", 1, "shipping_amount", sh.amount, "shipping_type_id", i(sh.option, "id"),
                "shipping_type_name", s(sh.option, "type_name"), "store_eligible_for_special_financing", sh.store == SHOP_STORE,
                "store_id", sh.store, "ts_estimated_delivery_date", Long.toString(sh.estimated.getEpochSecond()),
                "ts_insert", Data.fmt(sh.changed, "yyyy-MM-dd HH:mm:ss"), "ts_last_change", Data.fmt(sh.changed, "yyyy-MM-dd HH:mm:ss"),
                "user_address_shipping_id", sh.addressId, "relay_id", sh.relayId);
    }

    static Map<String, Object> relay(String code) {
        for (Map<String, Object> r : list(Data.shop, "relays"))
            if (s(r, "code").equals(code))
                return r;
        return null;
    }

    static Map<String, Object> relayJson(Map<String, Object> r) {
        String[] days = (s(r, "hours") + "|||||||").split("\\|", -1);
        String[] names = { "mon", "tue", "wed", "thu", "fri", "sat", "sun" };
        Map<String, Object> hours = new LinkedHashMap<>();
        for (int k = 0; k < 7; k++) {
            String[] halves = (days[k] + ",").split(",", -1);
            hours.put(names[k], M("am", range(halves[0]), "pm", range(halves[1])));
        }
        return M("code", s(r, "code"), "carrierCode", s(r, "carrierCode"), "crf", b(r, "crf"), "label", s(r, "label"),
                "street", s(r, "street"), "zip", s(r, "zip"), "city", s(r, "city"), "lat", d(r, "lat"), "lng", d(r, "lng"), "hours", hours);
    }

    private static List<Object> range(String r) {
        String[] p = r.split("-");
        return p.length == 2 ? L(p[0], p[1]) : L("", "");
    }

    private static Res relays(Req q) {
        String address = q.q("address") == null ? "" : q.q("address");
        String zip = q.q("zip") == null ? "" : q.q("zip"), city = q.q("city") == null ? "" : q.q("city");
        String country = q.q("country") == null ? "" : q.q("country");
        List<Map<String, Object>> all = list(Data.shop, "relays");
        List<Map<String, Object>> pool = new ArrayList<>();
        for (Map<String, Object> r : all) {
            String cz = zone(s(r, "country"));
            if (country.isEmpty() || country.equalsIgnoreCase(cz) || country.equals(s(r, "country")))
                pool.add(r);
        }
        double lat = Double.NaN, lng = Double.NaN;
        try {
            lat = Double.parseDouble(q.q("lat"));
            lng = Double.parseDouble(q.q("lng"));
        } catch (Exception e) {
            String hay = CatalogHandlers.norm(address + " " + zip + " " + city);
            for (Map<String, Object> r : pool)
                if (Double.isNaN(lat) && ((!zip.isEmpty() && zip.equals(s(r, "zip"))) || hay.contains(s(r, "zip"))
                        || hay.contains(CatalogHandlers.norm(s(r, "city"))))) {
                    lat = d(r, "lat");
                    lng = d(r, "lng");
                }
            if (Double.isNaN(lat) && !hay.trim().isEmpty())
                pool.clear(); // nothing known near that address
            else if (Double.isNaN(lat) && !pool.isEmpty()) {
                lat = d(pool.get(0), "lat");
                lng = d(pool.get(0), "lng");
            }
        }
        final double clat = Double.isNaN(lat) ? 0 : lat, clng = Double.isNaN(lng) ? 0 : lng;
        pool.sort(Comparator.comparingDouble(r -> Math.hypot(d(r, "lat") - clat, (d(r, "lng") - clng) * Math.cos(Math.toRadians(clat)))));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : pool)
            if (out.size() < 10)
                out.add(relayJson(r));
        return json(M("id", Integer.toString(Math.abs((address + zip + city + clat + clng).hashCode())), "address", address,
                "lat", clat, "lng", clng, "relays", out));
    }

    // ------------------------------------------------------------------ coupons

    static Map<String, Object> coupon(String code) {
        if (code == null)
            return null;
        for (Map<String, Object> cp : list(Data.shop, "coupons"))
            if (s(cp, "code").equalsIgnoreCase(code.trim()))
                return cp;
        return null;
    }

    private static LocalDate day(Map<String, Object> cp, String k) {
        return LocalDate.parse(s(cp, k), DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    private static Map<String, Object> couponJson(Map<String, Object> cp) {
        LocalDate today = LocalDate.now(ZoneId.of("Europe/Paris"));
        boolean enabled = !today.isBefore(day(cp, "from")) && !today.isAfter(day(cp, "to"));
        return M("id", i(cp, "id"), "action_id", cp.get("percent") != null ? 1 : cp.get("amount") != null ? 2 : 3,
                "creation_user_id", 1, "enable", enabled ? 1 : 0, "max_use_per_customer", 1, "modification_user_id", 1,
                "pattern_id", i(cp, "id"), "rule_id", i(cp, "id"), "user_link", b(cp, "need_login") ? 1 : 0,
                "code", s(cp, "code"), "creation_date", s(cp, "from"), "domaine_source", "mobile", "financial_source", "marketing",
                "from_date", s(cp, "from"), "modification_date", s(cp, "from"), "to_date", s(cp, "to"));
    }

    private static String couponLabel(Map<String, Object> cp) {
        if (cp.get("percent") != null)
            return i(cp, "percent") + " % de remise";
        if (cp.get("amount") != null)
            return String.format(Locale.FRANCE, "%.2f € de remise", d(cp, "amount"));
        return "Livraison offerte";
    }

    /** Why the coupon cannot apply to the cart now, or null when it can. */
    private static String refusal(Cart c, Map<String, Object> cp) {
        LocalDate today = LocalDate.now(ZoneId.of("Europe/Paris"));
        if (today.isAfter(day(cp, "to")) || today.isBefore(day(cp, "from")))
            return "Code is expired";
        if (b(cp, "need_login") && c.userId == 0)
            return "Need to be connected";
        if (b(cp, "free_shipping") && c.ships.isEmpty())
            return "Need shipment to be compute";
        if (total(c, 0) < d(cp, "min_amount") || total(c, 0) == 0)
            return "Amount is not enought";
        if (s(cp, "brand") != null) {
            boolean found = false;
            for (Line l : c.lines)
                if (s(cp, "brand").equals(s(Data.offerByRef.get(l.ref), "brand")) && "product".equals(l.type))
                    found = true;
            if (!found)
                return "Condition brand " + s(cp, "brand") + " not respected";
        }
        return null;
    }

    static double discount(Cart c) {
        Map<String, Object> cp = c.coupon;
        if (cp == null || refusal(c, cp) != null)
            return 0;
        double total = total(c, 0);
        if (cp.get("percent") != null)
            return Data.round2(total * d(cp, "percent") / 100.0);
        if (cp.get("amount") != null)
            return Data.round2(Math.min(total, d(cp, "amount")));
        return shippingTotal(c, false);
    }

    private static Res addCoupon(Req q) {
        Cart c = Data.carts.get(Data.toInt(q.p("cart_id"), -1));
        if (c == null || c.locked)
            return json(M("enreg", "ko", "enreg_error", "Panier introuvable"));
        Map<String, Object> cp = coupon(q.p("code"));
        if (cp == null)
            return json(M("reason", "Code not Found"));
        String why = refusal(c, cp);
        if (why != null)
            return json(M("reason", why));
        c.coupon = cp;
        touch(c);
        return json(M("enreg", "ok", "code", s(cp, "code"), "discount", Double.toString(discount(c))));
    }

    // ------------------------------------------------------------------ payment pages (not parsed by the app)

    private static Cart paymentCart(Req q) {
        String id = q.p("cart_id");
        if (id == null && q.cookies.get("cart") != null) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+)").matcher(StubServer.decode(q.cookies.get("cart")));
            if (m.find())
                id = m.group(1);
        }
        return Data.carts.get(Data.toInt(id, -1));
    }

    /** Why the cart cannot be paid, or null. */
    private static String unpayable(Cart c) {
        if (c == null)
            return "Panier introuvable";
        if (c.locked)
            return "Ce panier est déjà payé";
        if (c.lines.isEmpty())
            return "Le panier est vide";
        if (c.userId == 0)
            return "Identifiez-vous avant de payer";
        if (c.billingId == 0)
            return "Adresse de facturation manquante";
        for (int store : stores(c))
            if (!c.ships.containsKey(store))
                return "Mode de livraison manquant";
        for (Line l : c.lines)
            if ("product".equals(l.type) && (!Data.buyable(Data.offerByRef.get(l.ref)) || l.qty > Data.maxQty(Data.offerByRef.get(l.ref))))
                return "Un article n'est plus disponible";
        return null;
    }

    private static Res payment(Req q) {
        if (q.is("GET|POST", "/Payment/pay/?")) {
            Cart c = paymentCart(q);
            String why = unpayable(c);
            if (why != null)
                return StubServer.redirect("http://m.shop.example/Cart?error=" + java.net.URLEncoder.encode(why, java.nio.charset.StandardCharsets.UTF_8));
            return html(200, "Paiement", payForm(c, null));
        }
        if (q.is("GET|POST", "/Payment/Receipt/?")) {
            Cart c = paymentCart(q);
            String why = unpayable(c);
            if (why != null)
                return StubServer.redirect("http://m.shop.example/Cart?error=" + java.net.URLEncoder.encode(why, java.nio.charset.StandardCharsets.UTF_8));
            String method = q.p("payment_method") == null ? "1" : q.p("payment_method");
            if (!method.equals("1") && !method.equals("770") && !method.equals("771"))
                return html(400, "Paiement", payForm(c, "Moyen de paiement inconnu"));
            if (method.equals("1") && !luhn(q.p("card_number")))
                return html(400, "Paiement", payForm(c, "Numéro de carte invalide"));
            double grand = d(header(c), "grand_total");
            c.additional.put("payment_method", method);
            Data.Order o = OrderHandlers.createOrder(c, method);
            c.additional.put("order_id", o.orderId);
            return html(200, "Receipt", "<p>Merci ! Votre commande n° " + esc(o.orderId) + " de "
                    + String.format(Locale.FRANCE, "%.2f €", grand) + " est enregistrée.</p><p><a href=\"http://m.shop.example/\">Retour</a></p>");
        }
        if (q.is("GET", "/Payment/cryptogramme/?"))
            return html(200, "Cryptogramme", "<p>Le cryptogramme visuel est le nombre de 3 chiffres au dos de votre carte.</p>");
        if (q.is("GET", "/Cart/?"))
            return html(200, "Panier", "<p>" + esc(q.q("error")) + "</p>");
        return null;
    }

    private static String payForm(Cart c, String error) {
        return (error == null ? "" : "<p class=\"error\">" + esc(error) + "</p>")
                + "<p>Panier " + c.id + " : " + String.format(Locale.FRANCE, "%.2f €", d(header(c), "grand_total")) + "</p>"
                + "<form method=\"post\" action=\"http://cart-m.shop.example/Payment/Receipt\">"
                + "<input type=\"hidden\" name=\"cart_id\" value=\"" + c.id + "\">"
                + "<p><label><input type=\"radio\" name=\"payment_method\" value=\"1\" checked> Carte bancaire</label>"
                + " <input name=\"card_number\" placeholder=\"Numéro de carte\"> <input name=\"cvv\" placeholder=\"CVV\">"
                + " <a href=\"http://cart-m.shop.example/Payment/cryptogramme\">Cryptogramme ?</a></p>"
                + "<p><label><input type=\"radio\" name=\"payment_method\" value=\"770\"> Chèque</label></p>"
                + "<p><label><input type=\"radio\" name=\"payment_method\" value=\"771\"> Virement</label></p>"
                + "<p><button type=\"submit\">Payer</button></p></form>";
    }

    static boolean luhn(String number) {
        if (number == null)
            return false;
        String n = number.replaceAll("[\\s-]", "");
        if (!n.matches("\\d{13,19}"))
            return false;
        int sum = 0;
        for (int k = 0; k < n.length(); k++) {
            int digit = n.charAt(n.length() - 1 - k) - '0';
            if (k % 2 == 1) {
                digit *= 2;
                if (digit > 9)
                    digit -= 9;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }
}
