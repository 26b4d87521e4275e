/*
 * Replacement for the shop backend, used by the tests and the start command: shop pages (top,
 * shop/detail, qrshare, timeline), the combination ID list and the summary shop search and my list.
 */
package stubs.server;

import static stubs.server.StubServer.a;
import static stubs.server.StubServer.enc;
import static stubs.server.StubServer.form;
import static stubs.server.StubServer.input;
import static stubs.server.StubServer.obj;
import static stubs.server.StubServer.p;
import static stubs.server.Store.s;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubs.server.StubServer.Ng;
import stubs.server.StubServer.Req;
import stubs.server.StubServer.Res;

final class ShopApi {

    private ShopApi() {
    }

    static Res handle(Store st, Req r) {
        return switch (r.path()) {
            case "top" -> top(st, r);
            case "shop/detail" -> detail(st.shop(r));
            case "qrshare" -> qrShare(st, st.shop(r));
            case "timeline" -> timeline(st, st.shop(r));
            case "shop/list" -> idList(st, r);
            case "shop/delete" -> {
                if (!Store.list(st.idLists, st.who(r)).remove(r.p("projectId"))) {
                    throw new Ng("other");
                }
                yield Res.ok(obj());
            }
            case "summary/shop-search/show" -> searchForm(st, r);
            case "summary/shop-search/fire" -> search(st, r);
            case "summary/mylist/show" -> mylist(st, r);
            case "summary/mylist/add" -> mylistAdd(st, r);
            case "summary/mylist/delete" -> mylistDelete(st, r);
            default -> null;
        };
    }

    /** projectId=... for a combination shop, else projectShopNum=... */
    private static String shopQuery(JsonObject shop) {
        String id = s(shop, "projectId");
        return id.isEmpty() ? "projectShopNum=" + s(shop, "projectShopNum") : "projectId=" + enc(id);
    }

    private static String newsLink(Store st, JsonObject shop, int count) {
        StringBuilder b = new StringBuilder();
        for (JsonObject c : ContentApi.notices(st, s(shop, "projectShopNum"))) {
            if (count-- == 0) {
                break;
            }
            b.append(a("calico:///top_news?contentType=" + s(c, "type") + "&contentNum=" + s(c, "num") + "&"
                    + shopQuery(shop), s(c, "type") + ": " + s(c, "title")));
        }
        return b.toString();
    }

    /** The top page: news, shop, map, tel, mail, content and menu links, sibling/banner shops. */
    private static Res top(Store st, Req r) {
        JsonObject shop = st.shop(r);
        // The app sends memberMail without memberPwd here: only an unknown member is refused.
        if (!r.p("memberMail").isEmpty() && st.memberByMail(r.p("memberMail")) == null) {
            throw new Ng("noMember");
        }
        String num = s(shop, "projectShopNum");
        StringBuilder b = new StringBuilder(p(s(shop, "intro")));
        b.append(newsLink(st, shop, 3)).append(a("calico:///top_news", "All news"));
        b.append(a("calico:///top_shop?" + shopQuery(shop), "Shop details")).append(contact(shop));
        if (shop.has("facebook")) {
            b.append(a("calico:///top_facebook?" + shopQuery(shop), "Facebook page"));
        }
        for (JsonObject blog : st.where("blogs", "shop", num)) {
            b.append(a("calico:///blog_details?num=" + s(blog, "num") + "&url=" + enc(st.base + "page/blog/" + s(blog, "num")),
                    "Blog: " + s(blog, "title")));
        }
        for (JsonObject c : st.where("freecontents", "shop", num)) {
            b.append(a("calico:///top_freecontent?contentNum=" + s(c, "num"), s(c, "title")));
        }
        for (JsonObject c : st.where("freepages", "shop", num)) {
            b.append(a("calico:///top_freepage?contentNum=" + s(c, "num"), s(c, "title")));
        }
        if (shop.has("stampGoal")) {
            b.append(a("calico:///top_stamp_card?projectId=" + enc(s(shop, "projectId")) + "&url="
                    + enc(st.base + "page/stamp/" + num), "Stamp card"));
        }
        for (JsonElement key : shop.getAsJsonArray("menuinfo")) {
            String k = key.getAsString();
            if (Set.of("top_blog", "top_share", "top_mylist", "top_freepage", "top_search", "top_cocoar2").contains(k)) {
                b.append(a("calico:///" + k, k.substring(4)));
            }
        }
        for (String kind : new String[] {"siblings", "banners", "freeblocks"}) {
            if (!shop.has(kind)) {
                continue;
            }
            for (JsonElement e : shop.getAsJsonArray(kind)) {
                JsonObject other = st.shopById(e.getAsString()) != null ? st.shopById(e.getAsString()) : st.shopByNum(e.getAsString());
                String link = kind.equals("siblings") ? "shop_sibling" : kind.equals("banners") ? "shop_banner" : "shop_freeblock";
                b.append(a("calico:///" + link + "?" + shopQuery(other), s(other, "shopname")));
            }
        }
        b.append(a("calico:///show_url?openMethod=internal&url=" + st.shareUrl(shop), "Web page"));
        return Res.html(s(shop, "shopname"), b.toString());
    }

    /** Map, tel: and mailto: links of the shop's address, phone and mail. */
    private static String contact(JsonObject shop) {
        return (shop.has("address") ? a("calico:///top_map?address=" + enc(s(shop, "address")), "Map: " + s(shop, "address")) : "")
                + (shop.has("tel") ? a("tel:" + s(shop, "tel"), "Tel " + s(shop, "tel")) : "")
                + (shop.has("mail") ? a("mailto:" + s(shop, "mail"), "Mail " + s(shop, "mail")) : "");
    }

    private static Res detail(JsonObject shop) {
        return Res.html(s(shop, "shopname"), p(s(shop, "intro")) + contact(shop));
    }

    private static Res qrShare(Store st, JsonObject shop) {
        return Res.html("Share " + s(shop, "shopname"), p(st.shareUrl(shop))
                + "<p><img src=\"" + st.base + "img/qr/" + s(shop, "projectShopNum") + ".png\" alt=\"QR\"></p>\n");
    }

    private static Res timeline(Store st, JsonObject shop) {
        if (!shop.has("facebook")) {
            throw new Ng("noShop");
        }
        return Res.ok(obj("url", st.base + "page/timeline/" + s(shop, "projectShopNum")));
    }

    /** The caller's ID list; pageStatus=delete gives the delete links. */
    private static Res idList(Store st, Req r) {
        boolean delete = r.p("pageStatus").equals("delete");
        StringBuilder b = new StringBuilder();
        for (String id : Store.list(st.idLists, st.who(r))) {
            JsonObject shop = st.shopById(id);
            if (shop == null) {
                continue;
            }
            String name = s(shop, "shopname");
            if (delete) {
                b.append(a("calico:///shop_delete?projectId=" + enc(id) + "&shopName=" + enc(name), "Remove " + name));
            } else {
                b.append(a("calico:///shop?projectId=" + enc(id), name + " (ID " + id + ")")).append(newsLink(st, shop, 1));
            }
        }
        if (b.length() == 0) {
            b.append(p("No shop in your ID list."));
        }
        return Res.html("ID list", b.append(a("calico:///camera", "Scan a shop QR code")).toString());
    }

    private static List<JsonObject> children(Store st, Req r) {
        return st.where("shops", "parent", s(st.appShop(r), "projectShopNum"));
    }

    private static String area(JsonObject shop) {
        String address = s(shop, "address");
        return address.substring(address.lastIndexOf(',') + 1).trim();
    }

    /** Search links by initial, category and area, a name form, near-you and all-shops links. */
    private static Res searchForm(Store st, Req r) {
        st.auth(r);
        List<JsonObject> shops = children(st, r);
        if (shops.isEmpty()) {
            throw new Ng("no-condition");
        }
        Set<String> initials = new LinkedHashSet<>();
        Set<String> categories = new LinkedHashSet<>();
        Set<String> areas = new LinkedHashSet<>();
        for (JsonObject shop : shops) {
            initials.add(s(shop, "initial"));
            categories.add(s(shop, "category"));
            areas.add(area(shop));
        }
        StringBuilder b = new StringBuilder();
        initials.forEach(i -> b.append(a("calico:///fire_search?type=initial&search=" + enc(i), "Initial " + i)));
        categories.forEach(c -> b.append(a("calico:///fire_search?type=shopcategory&search=" + enc(c), "Category " + c)));
        areas.forEach(c -> b.append(a("calico:///fire_search?type=shopaddress&search=" + enc(c), "Area " + c)));
        b.append(form("shopname", "calico:///fire_search", input("search", "Shop name", "text"), "Search", "type", "shopname"));
        b.append(a("calico:///fire_search?type=location", "Shops near you"));
        b.append(a("calico:///fire_search?type=shopname&search=&changeLog=true", "All shops"));
        return Res.html("Shop search", b.toString());
    }

    /** Child shops by type and search; a "lon,lat" search lists them by distance. */
    private static Res search(Store st, Req r) {
        st.auth(r);
        String search = r.p("search");
        Set<String> mine = Store.list(st.mylists, st.who(r));
        List<JsonObject> hits = new ArrayList<>();
        if (search.matches("-?[0-9.]+,-?[0-9.]+")) {
            double lon = Double.parseDouble(search.split(",")[0]);
            double lat = Double.parseDouble(search.split(",")[1]);
            hits.addAll(children(st, r));
            hits.sort(Comparator.comparingDouble(shop -> Math.hypot((shop.get("lon").getAsDouble() - lon)
                    * Math.cos(Math.toRadians(lat)), shop.get("lat").getAsDouble() - lat)));
        } else {
            String field = switch (r.p("type")) {
                case "initial", "shopname" -> r.p("type");
                case "shopcategory" -> "category";
                case "shopaddress" -> "address";
                default -> throw new Ng("other");
            };
            for (JsonObject shop : children(st, r)) {
                String value = s(shop, field);
                if (field.equals("initial") || field.equals("category") ? value.equals(search)
                        : value.toLowerCase().contains(search.toLowerCase())) {
                    hits.add(shop);
                }
            }
        }
        StringBuilder b = new StringBuilder();
        for (JsonObject shop : hits) {
            String num = s(shop, "projectShopNum");
            b.append(a("calico:///shop?projectShopNum=" + num, s(shop, "shopname") + " (" + s(shop, "category") + ", "
                    + s(shop, "address") + ")" + (mine.contains(num) ? " - in my list" : ""))).append(newsLink(st, shop, 1));
        }
        return Res.html("Search results", b.length() == 0 ? p("No shop found.") : b.toString());
    }

    private static Res mylist(Store st, Req r) {
        st.auth(r);
        boolean delete = r.p("pageStatus").equals("delete");
        StringBuilder b = new StringBuilder();
        for (String num : Store.list(st.mylists, st.who(r))) {
            JsonObject shop = st.shopByNum(num);
            if (delete) {
                b.append(a("calico:///mylist_delete?" + num + "=on", "Remove " + s(shop, "shopname")));
            } else {
                b.append(a("calico:///shop?projectShopNum=" + num, s(shop, "shopname"))).append(newsLink(st, shop, 1));
            }
        }
        return Res.html("My list", b.length() == 0 ? p("Your list is empty.") : b.toString());
    }

    private static Res mylistAdd(Store st, Req r) {
        JsonObject shop = st.shopByNum(r.p("branchProjectShopNum"));
        Set<String> mine = Store.list(st.mylists, st.who(r));
        if (shop == null || s(shop, "parent").isEmpty()) {
            throw new Ng("other");
        }
        if (shop.has("fallen")) {
            throw new Ng("fallen");
        }
        if (!mine.add(s(shop, "projectShopNum"))) {
            throw new Ng("added");
        }
        return Res.ok(obj());
    }

    /** Removes every shop sent as <num>=on. */
    private static Res mylistDelete(Store st, Req r) {
        Set<String> mine = Store.list(st.mylists, st.who(r));
        boolean removed = false;
        for (Map.Entry<String, String> e : r.params().entrySet()) {
            if (e.getValue().equals("on") && mine.remove(e.getKey())) {
                removed = true;
            }
        }
        if (!removed) {
            throw new Ng("other");
        }
        return Res.ok(obj());
    }
}
