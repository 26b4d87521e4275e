/*
 * Replacement for the shop backend, used by the tests and the start command: shop content (news,
 * coupons, surveys, pushes, blog, free content, summary free pages, help pages and notices).
 */
package stubs.server;

import static stubs.server.StubServer.a;
import static stubs.server.StubServer.enc;
import static stubs.server.StubServer.obj;
import static stubs.server.StubServer.p;
import static stubs.server.Store.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import stubs.server.Store.Member;
import stubs.server.StubServer.Ng;
import stubs.server.StubServer.Req;
import stubs.server.StubServer.Res;

final class ContentApi {

    private ContentApi() {
    }

    static Res handle(Store st, Req r) {
        return switch (r.path()) {
            case "notice" -> notice(st, r);
            case "notice/detail" -> noticeDetail(st, r);
            case "enqueteStatus" -> enqueteStatus(st, r);
            case "push" -> {
                st.read.add(st.who(r) + "|push|" + r.p("pushNum"));
                yield Res.ok(obj());
            }
            case "push/lists" -> pushList(st, r);
            case "push/delete" -> {
                st.appShop(r);
                String who = st.who(r);
                for (String key : r.p("deleteData").split(",")) {
                    st.deleted.add(who + "|" + key.substring(key.lastIndexOf('_') + 1));
                }
                yield Res.ok(obj());
            }
            case "blog/list" -> blogList(st, r);
            case "blog/read" -> blogRead(st, r);
            case "summary/freepage" -> freepageList(st, r);
            case "setting/info" -> {
                JsonObject page = seedObject(st, "settingInfo", r.p("contentType"));
                yield Res.html(s(page, "title"), p(s(page, "body")));
            }
            case "api-notice" -> Res.ok(seedObject(st, "apiNotice", r.p("type")).deepCopy());
            default -> {
                if (r.path().startsWith("freecontent/")) {
                    JsonObject c = st.one("freecontents", "num", r.path().substring(12));
                    if (c == null) {
                        throw new Ng("server");
                    }
                    yield Res.html(s(c, "title"), p(s(c, "body")));
                }
                yield r.path().startsWith("summary/freepage/") ? freepage(st, r, r.path().substring(17)) : null;
            }
        };
    }

    private static JsonObject seedObject(Store st, String group, String key) {
        JsonObject o = st.seed.getAsJsonObject(group).getAsJsonObject(key);
        if (o == null) {
            throw new Ng("server");
        }
        return o;
    }

    /** News, coupons and surveys of a shop, newest first. */
    static List<JsonObject> notices(Store st, String shopNum) {
        List<JsonObject> all = st.where("contents", "shop", shopNum);
        all.sort((x, y) -> {
            int c = s(y, "time").compareTo(s(x, "time"));
            return c != 0 ? c : y.get("num").getAsInt() - x.get("num").getAsInt();
        });
        return all;
    }

    private static int number(Req r, String key, int otherwise) {
        try {
            return Integer.parseInt(r.p(key));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static String flag(Store st, String key) {
        return st.read.contains(key) ? "1" : "0";
    }

    /** Page "page" (from 1) of perPage items. */
    private static List<JsonObject> page(List<JsonObject> all, Req r) {
        int per = number(r, "perPage", 20);
        int from = Math.min(all.size(), (Math.max(1, number(r, "page", 1)) - 1) * per);
        return all.subList(from, Math.min(all.size(), from + per));
    }

    /**
     * requestType new: the newest requestCnt; old: the requestCnt after contentType/contentNum.
     * contentTime carries seconds ("yyyy-MM-dd HH:mm:ss"): the list drops what follows the last colon.
     */
    private static Res notice(Store st, Req r) {
        JsonObject shop = st.shop(r);
        String who = st.who(r);
        List<JsonObject> all = notices(st, s(shop, "projectShopNum"));
        int from = 0;
        if (r.p("requestType").equals("old")) {
            from = all.size();
            for (int i = 0; i < all.size(); i++) {
                if (s(all.get(i), "num").equals(r.p("contentNum")) && s(all.get(i), "type").equals(r.p("contentType"))) {
                    from = i + 1;
                }
            }
        }
        JsonArray info = new JsonArray();
        for (JsonObject c : all.subList(from, Math.min(all.size(), from + number(r, "requestCnt", 20)))) {
            info.add(obj("contentNum", s(c, "num"), "contentTitle", s(c, "title"), "contentTime", s(c, "time") + ":00",
                    "contentType", s(c, "type"), "readFlag", flag(st, who + "|" + s(c, "type") + "|" + s(c, "num"))));
        }
        return Res.json(200, obj("status", "ok", "bgColor", s(shop, "color"), "info", info));
    }

    /** Marks the item read; a members-only item is ng guestUser for a guest; a survey links its answers. */
    private static Res noticeDetail(Store st, Req r) {
        JsonObject shop = st.shop(r);
        Member m = st.auth(r);
        String who = st.who(r);
        JsonObject c = null;
        for (JsonObject x : st.where("contents", "shop", s(shop, "projectShopNum"))) {
            if (s(x, "num").equals(r.p("contentNum")) && s(x, "type").equals(r.p("contentType"))) {
                c = x;
            }
        }
        if (c == null) {
            throw new Ng("server");
        }
        if (c.has("membersOnly") && m == null) {
            throw new Ng("guestUser");
        }
        st.read.add(who + "|" + s(c, "type") + "|" + s(c, "num"));
        StringBuilder b = new StringBuilder(p(s(c, "time"))).append(p(s(c, "body")));
        if (c.has("choices")) {
            if (st.answered.contains(who + "|" + s(c, "num"))) {
                b.append(p("You have answered this survey."));
            } else {
                for (int i = 0; i < c.getAsJsonArray("choices").size(); i++) {
                    b.append(a(st.base + "page/enquete/" + s(c, "num") + "?who=" + enc(who) + "&choice=" + (i + 1),
                            c.getAsJsonArray("choices").get(i).getAsString()));
                }
            }
        }
        if (s(c, "type").equals("coupon")) {
            b.append(a("calico:///show_ad?url=" + enc(st.shareUrl(shop)), s(shop, "shopname")));
        }
        return Res.html(s(c, "title"), b.append(a("calico:///top_news", "Back to top")).toString());
    }

    /** status 1 when the caller has answered the survey (enqueteNum, or the survey of push mPushNum). */
    private static Res enqueteStatus(Store st, Req r) {
        String num = r.p("enqueteNum");
        if (num.isEmpty()) {
            num = s(st.one("pushes", "num", r.p("mPushNum").isEmpty() ? r.p("pushNum") : r.p("mPushNum")), "contentNum");
        }
        return Res.json(200, obj("status", st.answered.contains(st.who(r) + "|" + num) ? 1 : 0));
    }

    private static Res pushList(Store st, Req r) {
        Member m = st.auth(r);
        String who = st.who(r);
        List<JsonObject> all = st.pushes(Store.appNum(r), who, m);
        JsonArray data = new JsonArray();
        for (JsonObject push : page(all, r)) {
            JsonObject shop = st.shopByNum(s(push, "shop"));
            data.add(obj("push_publish_date", s(push, "date"), "push_comment", s(push, "comment"),
                    "content_num", s(push, "contentNum"), "project_shop_num", s(push, "shop"),
                    "content_title", s(st.one("contents", "num", s(push, "contentNum")), "title"),
                    "content_type", s(push, "contentType"), "store_name", s(shop, "shopname"),
                    "store_icon", st.base + "img/icon/" + s(push, "shop") + ".png",
                    "read_flag", flag(st, who + "|push|" + s(push, "num")), "num", s(push, "num"), "project_id", s(shop, "projectId")));
        }
        return Res.ok(obj("quantity", String.valueOf(all.size()), "not_read", String.valueOf(st.notRead(Store.appNum(r), who, m)),
                "data", data));
    }

    private static Res blogList(Store st, Req r) {
        JsonObject shop = st.shop(r);
        String who = st.who(r);
        List<JsonObject> blogs = st.where("blogs", "shop", s(shop, "projectShopNum"));
        blogs.sort((x, y) -> s(y, "date").compareTo(s(x, "date")));
        StringBuilder b = new StringBuilder();
        for (JsonObject blog : blogs.subList(0, Math.min(blogs.size(), number(r, "requestCnt", 10)))) {
            String num = s(blog, "num");
            b.append(a("calico:///blog_details?num=" + num + "&url=" + enc(st.base + "page/blog/" + num),
                    s(blog, "date") + " " + s(blog, "title") + (st.read.contains(who + "|blog|" + num) ? " (read)" : "")));
        }
        return Res.html("Blog", b.length() == 0 ? p("No entry yet.") : b.toString());
    }

    private static Res blogRead(Store st, Req r) {
        JsonObject shop = st.shop(r);
        JsonObject blog = st.one("blogs", "num", r.p("contentNum"));
        if (blog == null || !s(blog, "shop").equals(s(shop, "projectShopNum"))) {
            throw new Ng("server");
        }
        st.read.add(st.who(r) + "|blog|" + s(blog, "num"));
        return Res.ok(obj("url", st.base + "page/blog/" + s(blog, "num")));
    }

    /** Free pages of the summary app, perPage a page, with the caller's isRead. */
    private static Res freepageList(Store st, Req r) {
        st.auth(r);
        String who = st.who(r);
        JsonObject app = st.appShop(r);
        List<JsonObject> all = st.where("freepages", "summary", s(app, "projectShopNum"));
        all.sort((x, y) -> s(y, "date").compareTo(s(x, "date")));
        JsonArray data = new JsonArray();
        for (JsonObject fp : page(all, r)) {
            data.add(obj("freepage_publish_date", s(fp, "date"), "freepage_title", s(fp, "title"), "num", s(fp, "num"),
                    "summary_shop_num", s(fp, "shop"), "isRead", flag(st, who + "|freepage|" + s(fp, "num"))));
        }
        return Res.json(200, obj("status", "ok", "color", obj("bg", s(app, "color"), "button", s(app, "btnColor")),
                "info", obj("current_page", String.valueOf(Math.max(1, number(r, "page", 1))), "data", data)));
    }

    private static Res freepage(Store st, Req r, String num) {
        Member m = st.auth(r);
        JsonObject fp = st.one("freepages", "num", num);
        if (fp == null) {
            throw new Ng("server");
        }
        if (fp.has("membersOnly") && m == null) {
            throw new Ng("noPermission");
        }
        st.read.add(st.who(r) + "|freepage|" + num);
        StringBuilder b = new StringBuilder(p(s(fp, "date"))).append(p(s(fp, "body")));
        JsonObject search = fp.getAsJsonObject("search");
        if (search != null) {
            b.append(a("calico:///fire_search?type=" + s(search, "type") + "&search=" + enc(s(search, "search")), "Find the shops"));
        }
        if (!s(fp, "shop").equals(s(fp, "summary"))) {
            b.append(a("calico:///shop_banner?projectShopNum=" + s(fp, "shop"), s(st.shopByNum(s(fp, "shop")), "shopname")));
        }
        return Res.html(s(fp, "title"), b.toString());
    }
}
