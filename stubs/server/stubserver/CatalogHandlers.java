/*
 * Stand-in for the shop's servers (see StubServer): catalogue navigation, search, selections,
 * autocomplete and the offer page with its parts (accessories, reviews, services, shipments...).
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
import static stubserver.StubServer.json;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import stubserver.StubServer.Req;
import stubserver.StubServer.Res;

final class CatalogHandlers {

    private CatalogHandlers() {
    }

    static Res route(Req q) {
        if (q.is("GET", "/Search/Nav/Universe/?"))
            return nav(q, "universes");
        if (q.is("GET", "/Search/Nav/Area/?"))
            return nav(q, "areas");
        if (q.is("GET", "/Search/Nav/Category/?"))
            return nav(q, "categories");
        if (q.is("GET", "/Search/Nav/CatalogSelection/?"))
            return catalogSelection();
        if (q.is("GET", "/Search/Product/?|/Search/?"))
            return json(search(q, null));
        if (q.is("GET", "/Selection/id:([^/?]+)")) {
            Map<String, Object> sel = selection(q.g(1));
            return sel == null ? json(404, M("error", "unknown_selection")) : json(search(q, sel));
        }
        if (q.is("GET", "/Search/Autocomplete/?"))
            return autocomplete(q);
        if (q.is("GET", "/Search/Nav/Merchant/CGV/id:([^/?]+)")) {
            Map<String, Object> m = Data.merchants.get((long) Data.toInt(q.g(1), -1));
            return m == null ? json(404, M("error", "unknown_merchant")) : json(M("title", s(m, "cgv_title"), "body", s(m, "cgv_body")));
        }
        if (q.is("GET", "/Resource/id:([^/?]+)"))
            return resource(q.g(1));
        if (q.is("GET", "/Offer/id:(.+)"))
            return offer(q.g(1));
        if (q.is("GET", "/Offer/Service/?")) {
            Map<String, Object> o = Data.offerByCartId.get((long) Data.toInt(q.q("offer_id"), -1));
            if (o == null)
                return json(404, M("error", "unknown_offer"));
            List<Object> items = new ArrayList<>();
            for (Map<String, Object> sv : services(o))
                items.add(M("id", l(sv, "id"), "name", s(sv, "name"), "enabled", true, "price", d(sv, "price"),
                        "service_period", M("id", l(Data.map(sv, "period"), "id"), "type", s(Data.map(sv, "period"), "type"), "value", i(Data.map(sv, "period"), "value"))));
            return json(M("items", items));
        }
        if (q.is("GET", "/Offer/(Attribute|Accessory|Accessories|Review|Crosssell|Shipment|Packs|Characteristic|CharacteristicExtended)/?")) {
            Map<String, Object> o = Data.offerByRef.get(q.q("offer_ref"));
            if (o == null)
                return json(404, M("error", "unknown_offer"));
            return json(offerPart(q.g(1), o));
        }
        return null;
    }

    // ------------------------------------------------------------------ navigation

    private static Res nav(Req q, String key) {
        List<Object> out = new ArrayList<>();
        Set<String> skip = new HashSet<>(List.of("att[universe_id]", "att[area_id]", "att[category_id]", "a"));
        List<Map<String, Object>> base = filter(q, skip, null);
        List<Map<String, Object>> nodes = new ArrayList<>();
        if (key.equals("universes"))
            nodes = list(Data.catalog, "universes");
        else {
            Map<String, Object> u = Data.navNode(Data.toInt(q.q("att[universe_id]"), -1));
            if (u != null && key.equals("areas"))
                nodes = list(u, "areas");
            else if (u != null) {
                Map<String, Object> a = Data.navNode(Data.toInt(q.q("att[area_id]"), -1));
                if (a != null && l(a, "universe") == l(u, "id"))
                    nodes = list(a, "categories");
            }
        }
        boolean narrowed = q.q("s") != null || q.q("m") != null;
        for (Map<String, Object> n : nodes) {
            long id = l(n, "id");
            int count = 0;
            for (Map<String, Object> o : base)
                if (l(o, "universe") == id || l(o, "area") == id || l(o, "category") == id)
                    count++;
            if (count > 0 || !narrowed)
                out.add(M("id", id, "label", s(n, "label"), "count", count));
        }
        return json(M(key, out));
    }

    private static Res catalogSelection() {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> cs : list(Data.catalog, "catalog_selection")) {
            long u = l(cs, "universe"), a = l(cs, "area");
            out.add(M("universe", M("id", u, "label", Data.navLabel(u)), "area", M("id", a, "label", Data.navLabel(a))));
        }
        return json(out);
    }

    static Map<String, Object> selection(String id) {
        for (Map<String, Object> sel : list(Data.catalog, "selections"))
            if (id.equals(s(sel, "id")))
                return sel;
        return null;
    }

    // ------------------------------------------------------------------ search

    static String norm(String s) {
        if (s == null)
            return "";
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    private static String haystack(Map<String, Object> o) {
        StringBuilder sb = new StringBuilder();
        sb.append(s(o, "title")).append(' ').append(s(o, "brand")).append(' ').append(s(o, "description", "")).append(' ')
                .append(Data.navLabel(l(o, "universe"))).append(' ').append(Data.navLabel(l(o, "area"))).append(' ')
                .append(Data.navLabel(l(o, "category"))).append(' ').append(s(o, "ref")).append(' ').append(s(o, "ean", ""));
        for (Map<String, Object> a : list(o, "attrs"))
            sb.append(' ').append(s(a, "value"));
        return norm(sb.toString());
    }

    private static boolean on(Req q, String k) {
        return "1".equals(q.q(k));
    }

    private static String value(Req q, String k, Set<String> skip) {
        if (skip != null && skip.contains(k))
            return null;
        String v = q.q(k);
        return v == null || v.isEmpty() ? null : v;
    }

    /** Offers (other sellers' duplicates left out) that pass every filter of the request not named in skip. */
    static List<Map<String, Object>> filter(Req q, Set<String> skip, Map<String, Object> selection) {
        List<Map<String, Object>> out = new ArrayList<>();
        String s = value(q, "s", skip), m = value(q, "m", skip), a = value(q, "a", skip);
        String u = value(q, "att[universe_id]", skip), ar = value(q, "att[area_id]", skip), c = value(q, "att[category_id]", skip);
        String pmi = value(q, "pmi", skip), pma = value(q, "pma", skip), ra = value(q, "ra", skip), fa = value(q, "fa", skip);
        List<String> mets = new ArrayList<>();
        if (skip == null || !skip.contains("mets")) {
            mets.addAll(q.qs("mets[]"));
            mets.addAll(q.qs("mets"));
            mets.removeIf(x -> x.isEmpty() || x.equals("0"));
        }
        Map<String, Set<String>> facetSel = new LinkedHashMap<>();
        if (fa != null) {
            Map<Integer, String[]> ids = facetIds();
            for (String part : fa.split("[,|_ ;]"))
                if (ids.containsKey(Data.toInt(part, -1))) {
                    String[] lv = ids.get(Data.toInt(part, -1));
                    facetSel.computeIfAbsent(lv[0], x -> new HashSet<>()).add(lv[1]);
                }
        }
        List<String> allowed = null;
        Map<String, Object> selFilter = null;
        if (selection != null) {
            if (selection.get("offers") != null) {
                allowed = new ArrayList<>();
                for (Object r : Data.values(selection, "offers"))
                    allowed.add(r.toString());
            }
            selFilter = Data.map(selection, "filter");
        }
        for (Map<String, Object> o : Data.offers) {
            if (b(o, "other_seller"))
                continue;
            if (allowed != null && !allowed.contains(s(o, "ref")))
                continue;
            if (selFilter != null && !matchesNav(o, s(selFilter, "att[universe_id]"), s(selFilter, "att[area_id]"), s(selFilter, "att[category_id]")))
                continue;
            if (s != null) {
                String h = haystack(o);
                boolean all = true;
                for (String w : norm(s).split("[^a-z0-9]+"))
                    if (!w.isEmpty() && !h.contains(w))
                        all = false;
                if (!all)
                    continue;
            }
            if (m != null && !norm(m).equals(norm(s(o, "brand"))))
                continue;
            if (a != null) {
                String[] p = a.split("-");
                if (!matchesNav(o, p.length > 0 ? p[0] : null, p.length > 1 ? p[1] : null, p.length > 2 ? p[2] : null))
                    continue;
            }
            if (!matchesNav(o, u, ar, c))
                continue;
            if (!mets.isEmpty() && !mets.contains(s(o, "merchant")))
                continue;
            if (pmi != null && d(o, "price") < Data.toInt(pmi, 0))
                continue;
            if (pma != null && d(o, "price") > Data.toInt(pma, Integer.MAX_VALUE))
                continue;
            if (ra != null && d(o, "rating") < Data.toInt(ra, 0))
                continue;
            if (skip == null || !skip.contains("flags")) {
                if (on(q, "st") && !Data.buyable(o))
                    continue;
                if (on(q, "sl") && !b(o, "is_sale"))
                    continue;
                if (on(q, "fs") && !b(o, "is_flash"))
                    continue;
                if (on(q, "ins") && !b(o, "is_3x"))
                    continue;
                if (on(q, "ifs") && d(o, "ship_min_price") > 0) // free shipping
                    continue;
            }
            boolean facetsOk = true;
            for (Map.Entry<String, Set<String>> e : facetSel.entrySet()) {
                String v = attr(o, e.getKey());
                if (v == null || !e.getValue().contains(v))
                    facetsOk = false;
            }
            if (!facetsOk)
                continue;
            out.add(o);
        }
        return out;
    }

    /** Universe 2 is the shop's "destock" universe: the offers marked is_destock. */
    private static boolean matchesNav(Map<String, Object> o, String u, String a, String c) {
        if (u != null && !u.isEmpty() && !u.equals("null")) {
            long uid = Data.toInt(u, -1);
            if (uid == l(Data.map(Data.catalog, "destock_universe"), "id")) {
                if (!b(o, "is_destock"))
                    return false;
            } else if (l(o, "universe") != uid)
                return false;
        }
        if (a != null && !a.isEmpty() && !a.equals("null") && !a.equals("0") && l(o, "area") != Data.toInt(a, -1))
            return false;
        if (c != null && !c.isEmpty() && !c.equals("null") && !c.equals("0") && l(o, "category") != Data.toInt(c, -1))
            return false;
        return true;
    }

    private static String attr(Map<String, Object> o, String label) {
        for (Map<String, Object> a : list(o, "attrs"))
            if (label.equals(s(a, "label")))
                return s(a, "value");
        return null;
    }

    /** Facet value ids: position of (label, value) in the sorted list of all attribute values, from 1. */
    private static Map<Integer, String[]> facetIds() {
        TreeSet<String> all = new TreeSet<>();
        for (Map<String, Object> o : Data.offers)
            for (Map<String, Object> a : list(o, "attrs"))
                all.add(s(a, "label") + "\u0000" + s(a, "value"));
        Map<Integer, String[]> ids = new LinkedHashMap<>();
        int n = 1;
        for (String k : all)
            ids.put(n++, k.split("\u0000"));
        return ids;
    }

    /** Search/Product and Selection/id: the filtered, sorted page plus counts and facets of the whole filtered set. */
    static Map<String, Object> search(Req q, Map<String, Object> selection) {
        String kw = q.q("s");
        if (kw != null && !kw.trim().isEmpty()) {
            Data.searchHistory.remove(kw.trim());
            Data.searchHistory.add(0, kw.trim());
        }
        List<Map<String, Object>> found = filter(q, null, selection);
        String sb = q.q("sb") == null ? "" : q.q("sb"), so = q.q("so") == null ? "" : q.q("so");
        Comparator<Map<String, Object>> cmp;
        if (sb.equals("2") || (sb.isEmpty() && !so.isEmpty()))
            cmp = Comparator.comparingDouble(o -> d(o, "price"));
        else if (sb.equals("13"))
            cmp = Comparator.comparingDouble(o -> -d(o, "sales"));
        else if (sb.equals("20"))
            cmp = Comparator.comparingDouble(o -> -d(o, "rating"));
        else if (kw != null && !kw.isEmpty()) {
            String w = norm(kw);
            cmp = Comparator.comparingInt(o -> norm(s(o, "title")).contains(w) ? 0 : 1);
        } else
            cmp = Comparator.comparingDouble(o -> -d(o, "sales"));
        if (so.equals("2"))
            cmp = cmp.reversed();
        found.sort(cmp.thenComparingLong(o -> l(o, "cart_id")));

        int perPage = Math.max(1, Data.toInt(q.q("b"), 20));
        int page = Math.max(1, Data.toInt(q.q("p"), 1));
        int pageCount = (found.size() + perPage - 1) / perPage;
        List<Object> products = new ArrayList<>();
        for (int k = (page - 1) * perPage; k < Math.min(found.size(), page * perPage); k++)
            products.add(brandProduct(found.get(k)));

        Set<Long> us = new HashSet<>(), as = new HashSet<>(), cs = new HashSet<>();
        Map<String, Integer> brandCount = new LinkedHashMap<>();
        Map<Long, Integer> merchantCount = new LinkedHashMap<>();
        Map<String, Map<String, Integer>> facetCount = new LinkedHashMap<>();
        boolean has3x = false, hasFlash = false, hasSales = false, inStock = false;
        for (Map<String, Object> o : found) {
            us.add(l(o, "universe"));
            as.add(l(o, "area"));
            cs.add(l(o, "category"));
            brandCount.merge(s(o, "brand"), 1, Integer::sum);
            merchantCount.merge(l(o, "merchant"), 1, Integer::sum);
            for (Map<String, Object> a : list(o, "attrs"))
                facetCount.computeIfAbsent(s(a, "label"), x -> new LinkedHashMap<>()).merge(s(a, "value"), 1, Integer::sum);
            has3x |= b(o, "is_3x");
            hasFlash |= b(o, "is_flash");
            hasSales |= b(o, "is_sale");
            inStock |= Data.buyable(o);
        }
        // The price range is that of the set before the price filter, so a slider can widen it again.
        double min = 0, max = 0;
        List<Map<String, Object>> unpriced = filter(q, new HashSet<>(List.of("pmi", "pma")), selection);
        for (int k = 0; k < unpriced.size(); k++) {
            double p = d(unpriced.get(k), "price");
            min = k == 0 ? p : Math.min(min, p);
            max = k == 0 ? p : Math.max(max, p);
        }
        List<Object> brands = new ArrayList<>();
        for (Map<String, Object> br : list(Data.catalog, "brands"))
            if (brandCount.containsKey(s(br, "label")))
                brands.add(M("id", s(br, "id"), "label", s(br, "label"), "count", Integer.toString(brandCount.get(s(br, "label")))));
        List<Object> merchants = new ArrayList<>();
        for (Map.Entry<Long, Integer> e : merchantCount.entrySet())
            merchants.add(M("id", e.getKey(), "label", s(Data.merchants.get(e.getKey()), "label"), "count", Integer.toString(e.getValue())));
        List<Object> facets = new ArrayList<>();
        Map<Integer, String[]> ids = facetIds();
        int order = 1;
        for (Map.Entry<String, Map<String, Integer>> f : facetCount.entrySet()) {
            List<Object> values = new ArrayList<>();
            for (Map.Entry<Integer, String[]> id : ids.entrySet())
                if (id.getValue()[0].equals(f.getKey()) && f.getValue().containsKey(id.getValue()[1]))
                    values.add(M("id", id.getKey(), "label", id.getValue()[1], "count", f.getValue().get(id.getValue()[1])));
            facets.add(M("id", norm(f.getKey()).replaceAll("[^a-z0-9]", ""), "label", f.getKey(), "order", order++, "values", values));
        }
        // refinement_mobile is an address ".../selection/<id>" the app goes on to; no search here redirects.
        return M("refinement_mobile", null,
                "site_url", "http://m.shop.example/resultat-recherche?" + (kw == null ? "" : "s=" + kw),
                "img_url", "",
                "count", found.size(), "page_count", pageCount, "page_number", page,
                "universe_count", us.size(), "area_count", as.size(), "category_count", cs.size(),
                "min_price", (int) Math.floor(min), "max_price", (int) Math.ceil(max),
                "has_3x", has3x, "has_flash", hasFlash, "has_sales", hasSales, "in_stock", inStock,
                "products", products, "brands", brands, "merchants", merchants, "facets", facets);
    }

    /** The product summary the lists read (BP). Image fields hold full addresses; img_url is empty. */
    static Map<String, Object> brandProduct(Map<String, Object> o) {
        long flashEnd = Data.flashEnd(o);
        return M("id", s(o, "pid"), "offer_reference", s(o, "ref"), "title", s(o, "title"), "brand", s(o, "brand"),
                "url", webUrl(o), "site_url", "http://m.shop.example/", "img_url", "",
                "img_s", Data.IMG + Data.photo(o, 1, "s"), "img_m", Data.IMG + Data.photo(o, 1, "m"),
                "img_l", Data.IMG + Data.photo(o, 1, "l"), "img_xl", Data.IMG + Data.photo(o, 1, "xl"),
                "price", d(o, "price"), "tax", d(o, "d3e"), "d3e", d(o, "d3e"), "price_base", d(o, "price_base"),
                "price_3x", b(o, "is_3x") ? Data.round2(d(o, "price") / 3) : null,
                "review_count", Integer.toString(list(o, "reviews").size()), "rating", Double.toString(d(o, "rating")),
                "stock_label", Data.stockLabel(s(o, "stock")), "stock_code", Data.stockCode(s(o, "stock")),
                "cart_id", s(o, "cart_id"), "flash_sale_date_end", flashEnd == 0 ? null : Long.toString(flashEnd),
                "is_3x", b(o, "is_3x"), "is_flash", b(o, "is_flash"), "is_private", b(o, "is_private"),
                "is_destock", b(o, "is_destock"), "is_sale", b(o, "is_sale"));
    }

    static String webUrl(Map<String, Object> o) {
        return "http://m.shop.example/fiche-produit/" + s(o, "ref");
    }

    private static Res autocomplete(Req q) {
        String kw = q.q("s") != null ? q.q("s") : q.q("m");
        String w = norm(kw);
        Set<String> keywords = new TreeSet<>();
        List<Object> brands = new ArrayList<>(), history = new ArrayList<>(), categories = new ArrayList<>(), products = new ArrayList<>();
        if (w.length() > 0) {
            for (Map<String, Object> br : list(Data.catalog, "brands"))
                if (norm(s(br, "label")).contains(w))
                    brands.add(s(br, "label"));
            if (q.q("s") != null) {
                Set<Long> cats = new java.util.LinkedHashSet<>();
                for (Map<String, Object> o : Data.offers) {
                    if (b(o, "other_seller"))
                        continue;
                    for (String word : s(o, "title").split("[\\s,]+"))
                        if (norm(word).startsWith(w) && word.length() > 2)
                            keywords.add(word.toLowerCase(Locale.FRANCE));
                    if (haystack(o).contains(w)) {
                        cats.add(l(o, "category"));
                        if (products.size() < 5)
                            products.add(M("title", s(o, "title"), "offer_reference", s(o, "ref"), "img_s", Data.IMG + Data.photo(o, 1, "s")));
                    }
                }
                for (Long c : cats) {
                    Map<String, Object> n = Data.navNode(c);
                    categories.add(M("universe", M("id", s(n, "universe"), "label", Data.navLabel(l(n, "universe"))),
                            "area", M("id", s(n, "area"), "label", Data.navLabel(l(n, "area"))),
                            "category", M("id", s(n, "id"), "label", s(n, "label"))));
                }
                for (String h : Data.searchHistory)
                    if (norm(h).contains(w) && history.size() < 10)
                        history.add(h);
            }
        }
        return json(M("keywords", new ArrayList<>(keywords), "brands", brands, "history", history, "categories", categories, "products", products));
    }

    private static Res resource(String name) {
        if (!name.matches("[A-Za-z]+(-[A-Za-z]+)*"))
            return json(404, M("error", "unknown_resource"));
        String path = name.replace('-', '/');
        return json(M("resource", name, "path", path, "methods", path.startsWith("Search") || path.startsWith("Offer") ? L("GET") : L("GET", "POST", "PATCH", "DELETE"),
                "parameters", L("apikey"), "format", "json"));
    }

    // ------------------------------------------------------------------ offer

    private static Map<String, Object> dnav(long id) {
        return M("id", (int) id, "label", Data.navLabel(id));
    }

    private static Map<String, Object> merchantJson(Map<String, Object> o) {
        Map<String, Object> m = Data.merchant(o);
        return M("id", s(m, "id"), "label", s(m, "label"), "terms_of_sale", s(m, "terms_of_sale"));
    }

    private static List<Object> attrsJson(Map<String, Object> o) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> a : list(o, "attrs"))
            out.add(M("id", s(a, "id"), "label", s(a, "label"), "value", s(a, "value")));
        return out;
    }

    static List<Map<String, Object>> services(Map<String, Object> o) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (l(o, "merchant") != 178)
            return out;
        for (Map<String, Object> sv : list(Data.catalog, "services"))
            if (Data.values(sv, "universes").contains(l(o, "universe")) && d(o, "price") >= d(sv, "min_price"))
                out.add(sv);
        return out;
    }

    private static Map<String, Object> otherOffer(Map<String, Object> x) {
        return M("offer_reference", s(x, "ref"), "tax", d(x, "d3e"), "price", d(x, "price"), "d3e", d(x, "d3e"),
                "price_base", d(x, "price_base"), "price_3installments", b(x, "is_3x") ? Data.round2(d(x, "price") / 3) : 0.0,
                "ship_min_price", d(x, "ship_min_price"), "ship_min_delay", i(x, "ship_min_delay"),
                "stock_label", Data.stockLabel(s(x, "stock")), "stock_code", Data.stockCode(s(x, "stock")),
                "merchant", merchantJson(x), "attrs", attrsJson(x));
    }

    private static Res offer(String ref) {
        Map<String, Object> o = Data.offerByRef.get(ref);
        if (o == null)
            return json(404, M("error", "unknown_offer", "offer_reference", ref));
        List<Object> img = new ArrayList<>();
        for (int n = 1; n <= Math.max(1, i(o, "photos")); n++)
            img.add(M("l", Data.photo(o, n, "l"), "m", Data.photo(o, n, "m"), "s", Data.photo(o, n, "s"), "xl", Data.photo(o, n, "xl")));
        List<Object> comparable = new ArrayList<>(), different = new ArrayList<>();
        for (Map<String, Object> x : Data.offers) {
            if (x != o && s(x, "product").equals(s(o, "product")) && l(x, "merchant") != l(o, "merchant"))
                comparable.add(otherOffer(x));
            if (s(o, "family") != null && s(o, "family").equals(s(x, "family")) && b(x, "other_seller") == b(o, "other_seller"))
                different.add(otherOffer(x));
        }
        long flashEnd = Data.flashEnd(o);
        Map<String, Object> r = M("site_url", "http://m.shop.example/", "img_url", Data.IMG, "product_reference", s(o, "product"),
                "description", s(o, "description", ""), "long_description", s(o, "long_description", s(o, "description", "")),
                "brand", s(o, "brand"), "ean", s(o, "ean"), "offer_reference", s(o, "ref"), "img", img,
                "universe", dnav(l(o, "universe")), "area", dnav(l(o, "area")), "category", dnav(l(o, "category")),
                "attributes", M("energy_label", s(o, "energy_label")),
                "complements", M("constructor_sheet", s(o, "constructor_sheet")),
                "merchant", merchantJson(o), "advantages", Data.values(o, "advantages"),
                "mpn", s(o, "mpn"), "cart_id", s(o, "cart_id"), "stock_code", Data.stockCode(s(o, "stock")),
                "stock_label", Data.stockLabel(s(o, "stock")), "tc_ref", s(o, "product"), "title", s(o, "title"),
                "warranty", s(o, "warranty", ""), "web_url", webUrl(o),
                "d3e", d(o, "d3e"), "private_copying_levy", d(o, "private_copying_levy"), "price", d(o, "price"),
                "price_base", d(o, "price_base"), "price_3installments", b(o, "is_3x") ? Data.round2(d(o, "price") / 3) : 0.0,
                "ship_min_price", d(o, "ship_min_price"), "tax", d(o, "d3e"), "rating", d(o, "rating"),
                "review_count", list(o, "reviews").size(), "ship_min_delay", i(o, "ship_min_delay"),
                "has_accessories", !Data.values(o, "accessories").isEmpty(),
                "has_characteritics", !list(o, "characteristics").isEmpty(),
                "has_characteritics_extended", !list(o, "characteristics_extended").isEmpty(),
                "has_crosssell", !Data.values(o, "crosssell").isEmpty(), "has_packs", !Data.values(o, "crosssell").isEmpty(),
                "has_services", !services(o).isEmpty(),
                "is_3x", b(o, "is_3x"), "is_destock", b(o, "is_destock"), "is_private", b(o, "is_private"),
                "is_flash", b(o, "is_flash"), "is_sales", b(o, "is_sale"),
                "offers_comparable", comparable, "offers_different", different);
        if (flashEnd > 0)
            r.put("flash_sale_date_end", flashEnd);
        if (Data.map(o, "destock") != null)
            r.put("destock", Data.map(o, "destock"));
        if (Data.map(o, "promotion") != null)
            r.put("promotion", Data.map(o, "promotion"));
        return json(r);
    }

    private static Object offerPart(String part, Map<String, Object> o) {
        switch (part) {
        case "Attribute":
            return M("attributes", attrsJson(o));
        case "Accessory":
        case "Accessories": {
            List<Object> out = new ArrayList<>();
            for (Object r : Data.values(o, "accessories")) {
                Map<String, Object> x = Data.offerByRef.get(r.toString());
                if (x != null)
                    out.add(M("site_url", "http://m.shop.example/", "img_url", Data.IMG, "offer_reference", s(x, "ref"),
                            "product_reference", s(x, "product"), "title", s(x, "title"), "brand", s(x, "brand"),
                            "img_s", Data.IMG + Data.photo(x, 1, "s"), "universe", dnav(l(x, "universe")), "area", dnav(l(x, "area")),
                            "category", dnav(l(x, "category")), "merchant", merchantJson(x), "tax", d(x, "d3e"), "price", d(x, "price")));
            }
            return M("accessories", out);
        }
        case "Review": {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> r : list(o, "reviews"))
                out.add(M("author", s(r, "author"), "rating", i(r, "rating"), "title", s(r, "title"), "text", s(r, "text"), "date", l(r, "date")));
            return M("reviews", out);
        }
        case "Crosssell": {
            List<Object> out = new ArrayList<>();
            for (Object r : Data.values(o, "crosssell")) {
                Map<String, Object> x = Data.offerByRef.get(r.toString());
                if (x != null)
                    out.add(M("type", "product", "img_url", Data.IMG, "reference", s(x, "ref"), "cart_id", s(x, "cart_id"),
                            "title", s(x, "title"), "price", d(x, "price"), "tax", d(x, "d3e"),
                            "img_s", Data.IMG + Data.photo(x, 1, "s"), "brand", s(x, "brand")));
            }
            for (Map<String, Object> sv : services(o))
                out.add(M("type", "service", "img_url", Data.IMG, "reference", "SRV-" + s(sv, "id"), "cart_id", s(sv, "id"),
                        "title", s(sv, "name"), "price", d(sv, "price"), "tax", 0.0, "img_s", Data.IMG + "service-" + s(sv, "id") + "-s.png", "brand", ""));
            return M("crosssell", out);
        }
        case "Shipment": {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> sh : CartHandlers.shippingOptions(l(o, "merchant")))
                out.add(M("offer", s(o, "ref"), "delay", (long) (d(sh, "delay_hours") * 3600), "title", s(sh, "type_name"),
                        "price", CartHandlers.shippingPrice(sh, d(o, "price"))));
            return M("shipments", out);
        }
        case "Packs": {
            List<Object> out = new ArrayList<>();
            for (Object r : Data.values(o, "crosssell")) {
                Map<String, Object> x = Data.offerByRef.get(r.toString());
                if (x == null)
                    continue;
                double discount = Data.round2(d(x, "price") * 0.1);
                out.add(M("img_url", Data.IMG, "pack_id", s(o, "cart_id") + "-" + s(x, "cart_id"), "offer_reference", s(o, "ref"),
                        "cart_id", s(o, "cart_id"), "offer_title", s(o, "title"), "offer_price", d(o, "price"), "offer_tax", d(o, "d3e"),
                        "offer_img_s", Data.photo(o, 1, "s"), "option_reference", s(x, "ref"), "option_title", s(x, "title"),
                        "option_price_base", d(x, "price"), "option_price", Data.round2(d(x, "price") - discount), "option_tax", d(x, "d3e"),
                        "option_img_s", Data.photo(x, 1, "s"), "option_discount", discount,
                        "option_stock_code", Data.stockCode(s(x, "stock")), "option_stock_label", Data.stockLabel(s(x, "stock")), "rba", "0"));
            }
            return M("packs", out);
        }
        case "Characteristic":
            return M("characteristics", list(o, "characteristics"));
        default:
            return M("characteristicsextended", list(o, "characteristics_extended"));
        }
    }
}
