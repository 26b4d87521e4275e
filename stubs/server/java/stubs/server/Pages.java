/*
 * Replacement for the shop backend, used by the tests and the start command: the pages the app
 * loads by URL (GET /page/...): blog entries, the Facebook timeline, the share page, the stamp
 * card and the survey answers.
 */
package stubs.server;

import static stubs.server.StubServer.a;
import static stubs.server.StubServer.p;
import static stubs.server.Store.s;

import com.google.gson.JsonObject;

import java.util.Map;

import stubs.server.StubServer.Res;

final class Pages {

    private Pages() {
    }

    /**
     * blog/NUM, timeline/SHOP, share/SHOP, stamp/SHOP[/MAIL] (the card),
     * stamp/SHOP/grant/appgoose/PROJECTID[/MAIL] (a scanned shop QR adds a stamp),
     * enquete/NUM?who=&choice= (answers a survey).
     */
    static Res page(Store st, String path, Map<String, String> params) {
        String[] part = path.split("/");
        JsonObject shop = part.length > 1 ? st.shopByNum(part[1]) : null;
        switch (part[0]) {
            case "blog":
                JsonObject blog = st.one("blogs", "num", part[1]);
                if (blog != null) {
                    return Res.html(s(blog, "title"), p(s(blog, "date")) + p(s(blog, "body")));
                }
                break;
            case "timeline":
                if (shop != null) {
                    return Res.html(s(shop, "shopname") + " timeline", p(s(shop, "intro")));
                }
                break;
            case "share":
                if (shop != null) {
                    return Res.html(s(shop, "shopname"), p(s(shop, "intro")) + p("Shop ID: " + params.get("psid")));
                }
                break;
            case "stamp":
                if (shop != null && shop.has("stampGoal")) {
                    return stamp(st, shop, part);
                }
                break;
            case "enquete":
                JsonObject c = st.one("contents", "num", part[1]);
                if (c != null && c.has("choices") && params.containsKey("who")) {
                    st.answered.add(params.get("who") + "|" + part[1]);
                    return Res.html(s(c, "title"), p("Thank you for your answer."));
                }
                break;
            default:
                break;
        }
        return Res.text(404, "text/html", "<html><body>Not found</body></html>");
    }

    private static Res stamp(Store st, JsonObject shop, String[] part) {
        boolean grant = part.length > 2 && part[2].equals("grant");
        String mail = grant ? (part.length > 5 ? part[5] : "") : (part.length > 2 ? part[2] : "");
        String key = s(shop, "projectShopNum") + "|" + mail;
        int goal = shop.get("stampGoal").getAsInt();
        if (grant) {
            st.stamps.put(key, Math.min(goal, st.stamps.getOrDefault(key, 0) + 1));
        }
        int have = st.stamps.getOrDefault(key, 0);
        return Res.html(s(shop, "shopname") + " stamp card", (grant ? p("A stamp was added.") : "")
                + p("Stamps: " + have + " / " + goal) + p(have >= goal ? "The card is full: show it at the shop." : "")
                + p("Shop QR code: " + st.base + "page/stamp/" + s(shop, "projectShopNum") + "/grant")
                + a("tel:" + s(shop, "tel"), "Call the shop"));
    }
}
