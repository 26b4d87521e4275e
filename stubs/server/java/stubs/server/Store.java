/*
 * Replacement for the shop backend, used by the tests and the start command: the server's state,
 * loaded from stubs/server/seed.json and changed by the app's calls.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubs.server.StubServer.Ng;
import stubs.server.StubServer.Req;
import stubs.server.StubServer.Res;

final class Store {

    final String base;
    final JsonObject seed;
    final List<Member> members = new ArrayList<>();
    /** who -> projectIds of the member's (or guest's) ID list, combination app. */
    final Map<String, Set<String>> idLists = new HashMap<>();
    /** who -> child shop numbers of the my list, summary app. */
    final Map<String, Set<String>> mylists = new HashMap<>();
    /** who|kind|num: read news/coupon/enquete, push, blog, freepage items. */
    final Set<String> read = new HashSet<>();
    /** who|pushNum: pushes the member deleted. */
    final Set<String> deleted = new HashSet<>();
    /** who|enqueteNum: answered surveys. */
    final Set<String> answered = new HashSet<>();
    /** shopNum|memberMail: stamps on the stamp card. */
    final Map<String, Integer> stamps = new HashMap<>();
    private int nextMemberId = 1;

    /** A member; who() keys the member's lists, so they survive a change of mail. */
    static final class Member {
        final int id;
        String mail;
        String pwd;
        final String facebookId;
        final Set<String> infoGiven = new HashSet<>();
        final Map<String, String> info = new HashMap<>();
        String resetLoginType;

        Member(int id, String mail, String pwd, String facebookId) {
            this.id = id;
            this.mail = mail;
            this.pwd = pwd;
            this.facebookId = facebookId;
        }

        String who() {
            return "m" + id;
        }
    }

    private Store(String base, JsonObject seed) {
        this.base = base;
        this.seed = seed;
        for (JsonElement e : seed.getAsJsonArray("members")) {
            JsonObject o = e.getAsJsonObject();
            String fid = o.has("facebookId") ? s(o, "facebookId") : null;
            Member m = addMember(s(o, "memberMail"), sha1(sha1(fid != null ? fid : s(o, "password"))), fid);
            addAll(list(idLists, m.who()), o.getAsJsonArray("idList"));
            addAll(list(mylists, m.who()), o.getAsJsonArray("mylist"));
            addAll(m.infoGiven, o.getAsJsonArray("infoGiven"));
            if (o.has("answered")) {
                o.getAsJsonArray("answered").forEach(n -> answered.add(m.who() + "|" + n.getAsString()));
            }
        }
    }

    static Store load(String base) {
        try {
            String text = Files.readString(Paths.get(System.getProperty("user.dir"), "stubs", "server", "seed.json"),
                    StandardCharsets.UTF_8);
            return new Store(base, JsonParser.parseString(text).getAsJsonObject());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void addAll(Set<String> into, JsonArray values) {
        if (values != null) {
            values.forEach(v -> into.add(v.getAsString()));
        }
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static Set<String> list(Map<String, Set<String>> lists, String who) {
        return lists.computeIfAbsent(who, k -> new LinkedHashSet<>());
    }

    JsonArray arr(String name) {
        return seed.getAsJsonArray(name);
    }

    /** Items of a seed list whose key equals value. */
    List<JsonObject> where(String name, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr(name)) {
            if (s(e.getAsJsonObject(), key).equals(value)) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    JsonObject one(String name, String key, String value) {
        List<JsonObject> all = where(name, key, value);
        return all.isEmpty() ? null : all.get(0);
    }

    JsonObject shopByNum(String num) {
        return one("shops", "projectShopNum", num);
    }

    JsonObject shopById(String projectId) {
        return projectId.isEmpty() ? null : one("shops", "projectId", projectId);
    }

    /**
     * The shop a request names: by projectId when one is sent (combination), else by
     * projectShopNum. ng projectId / noShop when unknown; HTTP 503 when the shop is in maintenance.
     */
    JsonObject shop(Req r) {
        JsonObject shop;
        if (!r.p("projectId").isEmpty()) {
            shop = shopById(r.p("projectId").toLowerCase());
            if (shop == null) {
                throw new Ng("projectId");
            }
        } else {
            shop = shopByNum(r.p("projectShopNum"));
            if (shop == null) {
                throw new Ng("noShop");
            }
        }
        if (shop.has("maintenance")) {
            throw new Ng(Res.json(503, shop.get("maintenance")));
        }
        return shop;
    }

    static String appNum(Req r) {
        return r.p("summaryShopNum").isEmpty() ? r.p("projectShopNum") : r.p("summaryShopNum");
    }

    /** The shop of the app itself: summaryShopNum (summary builds) or projectShopNum. */
    JsonObject appShop(Req r) {
        JsonObject shop = shopByNum(appNum(r));
        if (shop == null) {
            throw new Ng("noShop");
        }
        return shop;
    }

    Member memberByMail(String mail) {
        for (Member m : members) {
            if (m.mail.equalsIgnoreCase(mail)) {
                return m;
            }
        }
        return null;
    }

    Member addMember(String mail, String pwdHash, String facebookId) {
        Member m = new Member(nextMemberId++, mail, pwdHash, facebookId);
        members.add(m);
        return m;
    }

    /** The member of memberMail + memberPwd; null for a guest (no mail); ng noMember when they do not match. */
    Member auth(Req r) {
        if (r.p("memberMail").isEmpty()) {
            return null;
        }
        Member m = memberByMail(r.p("memberMail"));
        if (m == null || !m.pwd.equalsIgnoreCase(r.p("memberPwd"))) {
            throw new Ng("noMember");
        }
        return m;
    }

    /** Like auth, but a guest is ng noMember too. */
    Member member(Req r) {
        Member m = auth(r);
        if (m == null) {
            throw new Ng("noMember");
        }
        return m;
    }

    /** Key of the caller's state: the member, else the uuid param or header of the guest. */
    String who(Req r) {
        Member m = auth(r);
        if (m != null) {
            return m.who();
        }
        return "u" + (r.p("uuid").isEmpty() ? r.header("uuid") : r.p("uuid"));
    }

    String shareUrl(JsonObject shop) {
        String id = s(shop, "projectId");
        return base + "page/share/" + s(shop, "projectShopNum") + "?psid=" + (id.isEmpty() ? s(shop, "projectShopNum") : id);
    }

    /** Pushes of an app the caller sees: sent to everyone or to the member's mail, not deleted. */
    List<JsonObject> pushes(String app, String who, Member m) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject push : where("pushes", "app", app)) {
            String to = s(push, "to");
            if ((to.isEmpty() || (m != null && to.equalsIgnoreCase(m.mail))) && !deleted.contains(who + "|" + s(push, "num"))) {
                out.add(push);
            }
        }
        out.sort((x, y) -> s(y, "date").compareTo(s(x, "date")));
        return out;
    }

    int notRead(String app, String who, Member m) {
        int n = 0;
        for (JsonObject push : pushes(app, who, m)) {
            if (!read.contains(who + "|push|" + s(push, "num"))) {
                n++;
            }
        }
        return n;
    }

    static String sha1(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
