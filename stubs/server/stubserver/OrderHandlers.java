/*
 * Stand-in for the shop's servers (see StubServer): orders made from paid carts, their details,
 * shippings and status, product returns, invoices and purchase proofs, document requests and the
 * upload lots customers send for them.
 */
package stubserver;

import static stubserver.Data.d;
import static stubserver.Data.l;
import static stubserver.Data.s;
import static stubserver.StubServer.L;
import static stubserver.StubServer.M;
import static stubserver.StubServer.json;
import static stubserver.StubServer.text;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import stubserver.Data.Account;
import stubserver.Data.Cart;
import stubserver.Data.Line;
import stubserver.Data.Order;
import stubserver.Data.Ship;
import stubserver.StubServer.Req;
import stubserver.StubServer.Res;

final class OrderHandlers {

    /** Uploaded files by document id. */
    private static final Map<String, byte[]> uploads = new LinkedHashMap<>();
    private static final double DOCUMENTS_FROM = 800.0;

    private OrderHandlers() {
    }

    static Res route(Req q) {
        if (!q.path.startsWith("/Account/Order"))
            return null;
        Account a = AccountHandlers.user(q.q("token"));
        if (a == null)
            return text(401, "Invalid token");
        if (q.q("user_id") != null && Data.toInt(q.q("user_id"), -1) != a.userId)
            return text(403, "user_id does not match the token");
        if (q.is("GET", "/Account/Order/?")) {
            List<Object> out = new ArrayList<>();
            for (Order o : orders(a))
                out.add(orderJson(o, false));
            return json(M("count", Integer.toString(out.size()), "orders", out));
        }
        if (q.is("GET", "/Account/Order/id:([^/?]+)")) {
            Order o = order(a, q.g(1));
            return o == null ? text(404, "Unknown order") : json(orderJson(o, true));
        }
        if (q.is("GET", "/Account/Order/Detail/?")) {
            Order o = order(a, q.q("order_id"));
            return o == null ? text(404, "Unknown order") : json(details(o));
        }
        if (q.is("GET", "/Account/Order/Shipping/?")) {
            Order o = order(a, q.q("order_id"));
            return o == null ? text(404, "Unknown order") : json(M("shippings", shippings(o, "products")));
        }
        if (q.is("GET", "/Account/Order/ProductReturn/?")) {
            List<Object> out = new ArrayList<>();
            for (Order o : orders(a))
                if (o.productReturn != null)
                    out.add(o.productReturn);
            return json(out);
        }
        if (q.is("GET", "/Account/Order/ProductReturn/id:([^/?]+)")) {
            for (Order o : orders(a))
                if (o.productReturn != null && o.productReturn.get("id").equals(q.g(1)))
                    return json(o.productReturn);
            return text(404, "Unknown product return");
        }
        if (q.is("GET", "/Account/Order/Invoice/?"))
            return invoices(a, q.q("order_id"), "invoices");
        if (q.is("GET", "/Account/Order/PurchaseProof/?"))
            return invoices(a, q.q("order_id"), "purchase_proofs");
        if (q.is("GET", "/Account/Order/DocumentRequest/?")) {
            List<Object> out = new ArrayList<>();
            for (Order o : orders(a))
                if (!o.requiredDocs.isEmpty())
                    out.add(documentRequest(o));
            return json(M("documentRequests", out));
        }
        if (q.is("GET", "/Account/Order/DocumentRequest/Document/?")) {
            Order o = order(a, q.q("order_id"));
            if (o == null)
                return text(404, "Unknown order");
            List<Object> lots = new ArrayList<>();
            for (Map<String, Object> lot : o.uploadLots) {
                Map<String, Object> out = new LinkedHashMap<>(lot);
                List<String> missing = missingDocs(o);
                out.put("non_validated_docs", missing);
                out.put("validations_needed", !missing.isEmpty());
                lots.add(out);
            }
            return json(M("upload_lots", lots));
        }
        if (q.is("POST", "/Account/Order/DocumentRequest/Document/?"))
            return upload(q, a);
        return null;
    }

    private static List<Order> orders(Account a) {
        List<Order> out = new ArrayList<>();
        for (Order o : Data.orders.values())
            if (o.userId == a.userId)
                out.add(0, o); // newest first
        return out;
    }

    private static Order order(Account a, String id) {
        Order o = id == null ? null : Data.orders.get(id);
        return o == null || o.userId != a.userId ? null : o;
    }

    // ------------------------------------------------------------------ making orders

    /** Turns a paid cart into an order: lines, ship methods and totals are copied, stock is taken and the cart is locked. */
    static Order createOrder(Cart c, String paymentMethod) {
        return makeOrder(c, paymentMethod, true);
    }

    private static Order makeOrder(Cart c, String paymentMethod, boolean takeStock) {
        Account a = Data.accounts.get(c.userId);
        Map<String, Object> header = CartHandlers.header(c);
        Order o = new Order();
        o.orderId = Integer.toString(Data.nextId());
        o.boOrderId = "BO" + o.orderId;
        o.userId = c.userId;
        o.cartId = c.id;
        o.date = Instant.now();
        o.paymentMethod = paymentMethod;
        o.status = "1".equals(paymentMethod) ? "ordered" : "waiting_payment";
        Map<String, String> billing = AccountHandlers.address(a, c.billingId);
        o.billing = billing == null ? new LinkedHashMap<>() : new LinkedHashMap<>(billing);
        for (Ship sh : c.ships.values()) {
            o.ships.put(sh.store, sh);
            Map<String, String> delivery = AccountHandlers.address(a, sh.addressId);
            if (o.delivery == null && delivery != null)
                o.delivery = new LinkedHashMap<>(delivery);
        }
        for (Line l : c.lines) {
            Map<String, Object> offer = Data.offerByRef.get(l.ref);
            Map<String, Object> dl = CartHandlers.lineJson(c, l);
            o.lines.add(M("detail_id", Integer.toString(l.id), "ref", l.ref, "qty", l.qty, "price", l.price, "type", l.type,
                    "name", dl.get("name"), "store", CartHandlers.store(l), "parent", l.parentId));
            if (takeStock && "product".equals(l.type) && !"preorder".equals(s(offer, "stock"))) {
                long left = Math.max(0, l(offer, "stock_qty") - l.qty);
                offer.put("stock_qty", left);
                if (left == 0)
                    offer.put("stock", "unavailable");
            }
        }
        o.total = d(header, "total_price");
        o.shipping = d(header, "shipping_total");
        o.discount = d(header, "discount_price");
        o.couponCode = c.coupon == null ? "" : s(c.coupon, "code");
        o.grandTotal = d(header, "grand_total");
        if (o.grandTotal >= DOCUMENTS_FROM) {
            o.requiredDocs.add("ID"); // identity document: the type codes the app matches and uploads
            o.requiredDocs.add("DOM"); // proof of address
        }
        c.locked = true;
        c.orderId = o.orderId;
        Data.orders.put(o.orderId, o);
        return o;
    }

    /** A past order of accounts.json, made the same way from a cart that is then put away. */
    static void seedOrder(Account a, Map<String, Object> od) {
        Cart c = new Cart();
        c.id = Data.nextId();
        c.cartToken = Data.newToken();
        c.userId = a.userId;
        Map<String, String> billing = null, delivery = null;
        for (Map<String, String> addr : a.addresses) {
            if (billing == null && "F".equals(addr.get("address_type")))
                billing = addr;
            if (delivery == null && "L".equals(addr.get("address_type")) && "1".equals(addr.get("default")))
                delivery = addr;
        }
        c.billingId = Integer.parseInt(billing.get("address_id"));
        for (Map<String, Object> ld : Data.list(od, "lines")) {
            Line l = new Line();
            l.id = Data.nextId();
            l.ref = s(ld, "ref");
            l.qty = Data.i(ld, "qty");
            l.price = d(Data.offerByRef.get(l.ref), "price");
            c.lines.add(l);
        }
        Map<String, Object> shipping = Data.map(od, "store_shipping");
        for (Map.Entry<String, Object> e : shipping.entrySet()) {
            Ship sh = new Ship();
            sh.store = Integer.parseInt(e.getKey());
            for (Map<String, Object> opt : CartHandlers.shippingOptions(sh.store))
                if (Data.i(opt, "id") == ((Number) e.getValue()).intValue())
                    sh.option = opt;
            sh.addressId = Integer.parseInt(delivery.get("address_id"));
            sh.amount = CartHandlers.shippingPrice(sh.option, CartHandlers.total(c, sh.store));
            c.ships.put(sh.store, sh);
        }
        Order o = makeOrder(c, s(od, "payment_method"), false);
        o.date = Instant.now().minus(Duration.ofDays(Data.l(od, "days_ago")));
        for (Ship sh : o.ships.values())
            sh.estimated = o.date.plusSeconds(l(sh.option, "delay_hours") * 3600);
        o.status = s(od, "status");
        o.requiredDocs.clear();
        for (Object doc : Data.values(od, "documents"))
            o.requiredDocs.add(doc.toString());
        Map<String, Object> ret = Data.map(od, "return");
        if (ret != null) {
            Map<String, Object> offer = Data.offerByRef.get(s(ret, "ref"));
            o.productReturn = M("id", "R" + o.orderId, "return_timestamp", Long.toString(o.date.plus(Duration.ofDays(5)).getEpochSecond()),
                    "order_id", o.orderId, "offer_title", s(offer, "title"), "status", s(ret, "status"));
        }
    }

    // ------------------------------------------------------------------ JSON

    private static final String[][] ADDR_MAP = { { "company", "company" }, { "last_name", "lastname" }, { "first_name", "firstname" },
            { "address", "address1" }, { "zip_code", "zip" }, { "city", "city" }, { "country", "country" }, { "telephone", "phone" }, { "fax", "fax" } };

    static Map<String, Object> statusJson(Order o) {
        String code, title, desc;
        if (o.status.equals("waiting_payment")) {
            code = "statusAP";
            title = "En attente de paiement";
            desc = "En attente de paiement";
        } else if (o.status.equals("ordered") && !missingDocs(o).isEmpty()) {
            code = "statusD";
            title = "En attente de documents";
            desc = "Merci de nous envoyer les documents demandés.";
        } else if (o.status.equals("ordered")) {
            code = "statusO";
            title = "En cours de préparation";
            desc = "Votre commande est en cours de préparation.";
        } else if (o.status.equals("shipped")) {
            code = "statusXP";
            title = "Commande expédiée";
            desc = "Votre commande a été expédiée.";
        } else {
            code = "statusR0";
            title = "Commande livrée";
            desc = "Votre commande a été livrée.";
        }
        return M("title", title, "description", desc, "status", code);
    }

    private static String paymentLabel(String method) {
        return "770".equals(method) ? "Chèque" : "771".equals(method) ? "Virement" : "Carte bancaire";
    }

    private static Map<String, Object> orderJson(Order o, boolean withStatus) {
        Account a = Data.accounts.get(o.userId);
        Map<String, Object> m = M("order_id", o.orderId, "order_date", Data.fmt(o.date, "yyyy-MM-dd HH:mm:ss"), "bo_order_id", o.boOrderId,
                "user_id", Integer.toString(o.userId));
        for (String[] k : ADDR_MAP)
            m.put("invoice_" + k[0], k[0].equals("country") ? CartHandlers.countryName(o.billing.get(k[1])) : o.billing.get(k[1]));
        m.put("email", a.email);
        m.put("delivery_civility", o.delivery == null ? "" : o.delivery.get("gender"));
        for (String[] k : ADDR_MAP)
            m.put("delivery_" + k[0], o.delivery == null ? "" : k[0].equals("country") ? CartHandlers.countryName(o.delivery.get(k[1])) : o.delivery.get(k[1]));
        boolean gold = false;
        Set<Integer> stores = new LinkedHashSet<>();
        for (Map<String, Object> l : o.lines) {
            gold |= "contract".equals(l.get("type"));
            stores.add((Integer) l.get("store"));
        }
        m.put("gold_warranty", gold ? "1" : "0");
        m.put("order_type", stores.contains(CartHandlers.SHOP_STORE) ? (stores.size() > 1 ? "MX" : "DS") : "GM");
        m.put("payment_type", paymentLabel(o.paymentMethod));
        m.put("details", details(o));
        m.put("shippings", shippings(o, "items"));
        if (withStatus) {
            m.put("status", L(statusJson(o)));
            List<Object> shops = new ArrayList<>();
            for (int st : stores)
                shops.add(s(Data.merchants.get((long) st), "label"));
            m.put("shop_name", shops);
        }
        return m;
    }

    private static String lineStatus(Order o) {
        return s(statusJson(o), "title");
    }

    static List<Object> details(Order o) {
        List<Object> out = new ArrayList<>();
        String date = Data.fmt(o.date, "yyyy-MM-dd HH:mm:ss");
        boolean sent = o.status.equals("shipped") || o.status.equals("delivered");
        for (Map<String, Object> l : o.lines) {
            Map<String, Object> offer = Data.offerByRef.get((String) l.get("ref"));
            double lineTotal = Data.round2((Double) l.get("price") * (Integer) l.get("qty"));
            boolean contract = "contract".equals(l.get("type"));
            int store = (Integer) l.get("store");
            out.add(detail(o, date, (String) l.get("detail_id"), (String) l.get("name"), (Integer) l.get("qty"), s(offer, "brand"),
                    (String) l.get("ref"), s(offer, "universe"), s(offer, "area"), contract ? "CONTRAT OR" : Data.navLabel(l(offer, "area")),
                    s(offer, "category"), Data.navLabel(l(offer, "category")), lineTotal, contract ? Data.round2(lineTotal / 1.2) : 0,
                    d(offer, "d3e"), (String) l.get("type"), l.get("parent") == null ? "" : l.get("parent").toString(), store, sent));
        }
        if (o.discount > 0)
            out.add(detail(o, date, "D" + o.orderId, "Code promo " + o.couponCode, 1, "", "DISCOUNT-" + o.couponCode, "0", "0", "Remise",
                    "0", "Remise", -o.discount, 0, 0, "discount", "", CartHandlers.SHOP_STORE, sent));
        for (Ship sh : o.ships.values())
            out.add(detail(o, date, "S" + o.orderId + "-" + sh.store, "Frais de port : " + s(sh.option, "type_name"), 1, "", "SHIPPING-" + sh.store,
                    "-1", "-1", "Livraison", "-1", "Livraison", sh.amount, 0, 0, "shipping", "", sh.store, sent));
        return out;
    }

    private static Map<String, Object> detail(Order o, String date, String id, String title, int qty, String brand, String ref, String universe,
            String area, String areaTitle, String category, String categoryTitle, double total, double orUnit, double ecoTax, String type,
            String parent, int store, boolean sent) {
        Map<String, Object> m = M("order_id", o.orderId, "order_date", date, "detail_id", id, "detail_gm_id", store == CartHandlers.SHOP_STORE ? "" : "GM" + id,
                "product_title", title, "product_quantity", Integer.toString(qty), "status", lineStatus(o), "status_date", date,
                "bo_order_id", o.boOrderId, "user_id", Integer.toString(o.userId), "brand", brand, "ref_bundle", "", "domain_pdt", universe,
                "product_ref_number", ref, "parcel_expe_date", sent ? Data.fmt(o.date.plus(Duration.ofDays(1)), "yyyy-MM-dd") : "",
                "ol_date", date, "ol_number", "OL" + id, "invoice_number", sent && store == CartHandlers.SHOP_STORE ? "F" + o.orderId : "",
                "invoice_date", sent ? Data.fmt(o.date.plus(Duration.ofDays(1)), "yyyy-MM-dd") : "",
                "credit_note_number", "", "credit_note_date", "", "reimbursement_status", "", "reimbursement_date", "",
                "option_type", type.equals("product") ? "" : type, "univers_id", universe, "area_id", area, "area_title", areaTitle,
                "category_id", category, "category_title", categoryTitle, "vat_rate", "20",
                "price_with_out_vat", String.format(Locale.ROOT, "%.2f", total / 1.2), "price_with_vat", String.format(Locale.ROOT, "%.2f", total),
                "eco_tax_with_out_vat", String.format(Locale.ROOT, "%.2f", ecoTax / 1.2), "ctr_or_unit_ht", String.format(Locale.ROOT, "%.2f", orUnit),
                "logistic_name", sent ? "Colissimo" : "", "local_id", id, "option_of_product_id", parent, "stock_number", "1", "type", type,
                "customer_service_comments", "", "merchant_name", s(Data.merchants.get((long) store), "label"),
                "logistic_ref_number", sent ? "6A" + o.orderId + store : "", "status_title", lineStatus(o),
                "number_of_merchant_gm", Integer.toString(o.ships.size()));
        return m;
    }

    /** One entry per merchant; not_shipped entries list their products under itemsKey ("items" inside an order, "products" in Shipping). */
    static List<Object> shippings(Order o, String itemsKey) {
        List<Object> out = new ArrayList<>();
        boolean sent = o.status.equals("shipped") || o.status.equals("delivered");
        for (Ship sh : o.ships.values()) {
            List<Object> products = new ArrayList<>();
            for (Map<String, Object> l : o.lines)
                if ((Integer) l.get("store") == sh.store && "product".equals(l.get("type")))
                    products.add(M("product_reference", l.get("ref"), "product_title", l.get("name"), "product_quantity", l.get("qty").toString()));
            Instant expected = sh.estimated == null ? o.date.plusSeconds(l(sh.option, "delay_hours") * 3600) : sh.estimated;
            Map<String, Object> m = M("merchant_name", s(Data.merchants.get((long) sh.store), "label"),
                    "shipping", M("shipping_mode_name", s(sh.option, "type_name"), "delivery_date_prevision", Data.fmt(expected, "dd/MM/yyyy")));
            if (sent) {
                m.put("shipped", L(M("products", products, "shipping_mode_name", s(sh.option, "type_name"),
                        "parcel_expedition_date", Data.fmt(o.date.plus(Duration.ofDays(1)), "dd/MM/yyyy"),
                        "parcel_delivery_date", o.status.equals("delivered") ? Data.fmt(expected, "dd/MM/yyyy") : "",
                        "parcel_tracking_last_modified", Data.fmt(o.date.plus(Duration.ofDays(2)), "dd/MM/yyyy HH:mm"),
                        "parcel_tracking_url", "http://www.shop.example/suivi-colis?parcel=6A" + o.orderId + sh.store)));
                m.put("not_shipped", L());
            } else {
                m.put("shipped", L());
                m.put("not_shipped", L(M(itemsKey, products)));
            }
            out.add(m);
        }
        return out;
    }

    private static Res invoices(Account a, String orderId, String key) {
        Order o = order(a, orderId);
        if (o == null)
            return text(404, "Unknown order");
        boolean sent = o.status.equals("shipped") || o.status.equals("delivered");
        boolean invoice = key.equals("invoices");
        boolean ready = invoice ? sent && o.ships.containsKey(CartHandlers.SHOP_STORE) : !o.status.equals("waiting_payment");
        List<Object> docs = new ArrayList<>();
        List<Object> messages = new ArrayList<>();
        if (ready) {
            String name = (invoice ? "invoice-" : "proof-") + o.orderId + ".pdf";
            docs.add(M("id", (invoice ? "F" : "PP") + o.orderId, "date", Data.fmt(o.date.plus(Duration.ofDays(invoice ? 1 : 0)), "dd/MM/yyyy"),
                    "link", "http://api.shop.example/doc/" + name));
        } else
            messages.add(invoice ? "La facture sera disponible à l'expédition de la commande." : "La preuve d'achat sera disponible à réception du paiement.");
        return json(M(key, docs, "messages", messages, "pending", !ready));
    }

    /** Text of a generated document (invoice, purchase proof, data sheet), or null. */
    static String documentText(String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(invoice|proof)-(\\d+)\\.pdf").matcher(name);
        if (m.matches()) {
            Order o = Data.orders.get(m.group(2));
            if (o == null)
                return null;
            StringBuilder sb = new StringBuilder(m.group(1).equals("invoice") ? "Facture F" : "Preuve d'achat PP").append(o.orderId)
                    .append("\nCommande ").append(o.orderId).append(" du ").append(Data.fmt(o.date, "dd/MM/yyyy")).append('\n')
                    .append(o.billing.get("firstname")).append(' ').append(o.billing.get("lastname")).append('\n');
            for (Map<String, Object> l : o.lines)
                sb.append(l.get("qty")).append(" x ").append(l.get("name")).append(String.format(Locale.ROOT, "  %.2f EUR", (Double) l.get("price"))).append('\n');
            sb.append(String.format(Locale.ROOT, "Livraison %.2f EUR\nRemise %.2f EUR\nTotal TTC %.2f EUR", o.shipping, o.discount, o.grandTotal));
            return sb.toString();
        }
        m = java.util.regex.Pattern.compile("fiche-(.+)\\.pdf").matcher(name);
        if (m.matches() && Data.offerByRef.containsKey(m.group(1))) {
            Map<String, Object> offer = Data.offerByRef.get(m.group(1));
            StringBuilder sb = new StringBuilder("Fiche produit ").append(s(offer, "title")).append('\n');
            for (Map<String, Object> c : Data.list(offer, "characteristics"))
                sb.append(s(c, "name")).append(" : ").append(c.get("value")).append('\n');
            return sb.toString();
        }
        return null;
    }

    static byte[] uploaded(String name) {
        return uploads.get(name.replaceAll("\\.png$", ""));
    }

    // ------------------------------------------------------------------ documents

    private static List<String> missingDocs(Order o) {
        List<String> missing = new ArrayList<>(o.requiredDocs);
        for (Map<String, Object> lot : o.uploadLots)
            for (Map<String, Object> doc : Data.list(lot, "documents"))
                missing.remove(s(doc, "document_type"));
        return missing;
    }

    private static Map<String, Object> documentRequest(Order o) {
        String date = Data.fmt(o.date, "yyyy-MM-dd HH:mm:ss");
        return M("Em_EnvoiDate", date, "Em_FlagBounced", "0", "Em_Statut", "sent", "Em_Type", "documents", "Em_param", "order_id=" + o.orderId,
                "cmd_code", o.boOrderId, "cmd_num", o.orderId, "customer_id", Integer.toString(o.userId), "last_demand", date,
                "mail_id", "1", "order_id", o.orderId, "required_documents", missingDocs(o), "sid", "DR" + o.orderId,
                "treated", missingDocs(o).isEmpty() ? "1" : "0", "validated_by_rdc", false, "cmd_blocage_code", missingDocs(o).isEmpty() ? "" : "DOC");
    }

    private static Res upload(Req q, Account a) {
        Order o = order(a, q.f("order_id"));
        if (o == null)
            return text(404, "Unknown order");
        if (q.f("customer_id") != null && Data.toInt(q.f("customer_id"), -1) != a.userId)
            return text(403, "customer_id does not match the token");
        String type = q.f("document_type");
        if (type == null || type.trim().isEmpty())
            return text(400, "Invalid type for parameter document_type, mandatory string expected");
        if (q.files.isEmpty() && (q.f("user_message") == null || q.f("user_message").trim().isEmpty()))
            return text(400, "Nothing to upload");
        String lotId = Integer.toString(Data.nextId());
        List<Object> docs = new ArrayList<>();
        for (Map.Entry<String, byte[]> f : q.files.entrySet()) {
            String docId = Integer.toString(Data.nextId());
            uploads.put("upload-" + docId, f.getValue());
            docs.add(M("document_id", docId, "date_insert", Data.fmt(Instant.now(), "yyyy-MM-dd HH:mm:ss"), "customer_id", Integer.toString(a.userId),
                    "original_type", "image/png", "final_type", "image/png", "document_type", type, "valid", "0", "original_name", q.fileNames.get(f.getKey()),
                    "cmd_num", o.orderId, "email_id", q.f("email_id"), "upload_id", lotId, "treated", "0",
                    "user_message", q.f("user_message"), "public_link", "http://api.shop.example/doc/upload-" + docId + ".png",
                    "private_link", "http://api.shop.example/doc/upload-" + docId + ".png"));
        }
        o.uploadLots.add(M("upload_id", lotId, "user_message", q.f("user_message"), "email_id", q.f("email_id"), "documents", docs));
        return text(200, "Upload received: " + docs.size() + " document(s)");
    }
}
