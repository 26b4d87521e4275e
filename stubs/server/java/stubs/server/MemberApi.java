/*
 * Replacement for the shop backend, used by the tests and the start command: members and shop
 * login (login, registration, Google login, edit, password, delete, reset, extra member info,
 * shoplogin, tablebar, logout).
 */
package stubs.server;

import static stubs.server.StubServer.a;
import static stubs.server.StubServer.enc;
import static stubs.server.StubServer.form;
import static stubs.server.StubServer.input;
import static stubs.server.StubServer.obj;
import static stubs.server.StubServer.p;
import static stubs.server.Store.s;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import stubs.server.Store.Member;
import stubs.server.StubServer.Ng;
import stubs.server.StubServer.Req;
import stubs.server.StubServer.Res;

final class MemberApi {

    private MemberApi() {
    }

    static Res handle(Store st, Req r) {
        return switch (r.path()) {
            case "shoplogin" -> shopLogin(st, r, false);
            case "tablebar" -> shopLogin(st, r, true);
            case "login" -> Res.ok(memberInfo(st, r, st.member(r), st.appShop(r)));
            case "facebooklogin" -> facebookLogin(st, r);
            case "logout" -> {
                st.auth(r);
                yield Res.ok(obj());
            }
            case "user/index" -> registForm(st, r.p("projectShopNum"), "");
            case "user/regist" -> regist(st, r);
            case "user/edit" -> editForm(st, st.member(r), "");
            case "user/update" -> update(st, r);
            case "user/password" -> r.p("memberMail").isEmpty() ? passwordForm(st, "", true, "")
                    : passwordForm(st, st.member(r).mail, false, "");
            case "user/password/update" -> passwordUpdate(st, r);
            case "destroy" -> destroy(st, r);
            case "resetAccount" -> resetAccount(st, r);
            case "user/addinfo" -> addInfo(st, r);
            case "user/infomessage" -> Res.json(200, obj("message", s(st.shopByNum(r.p("shopNum")), "infoMessage")));
            default -> null;
        };
    }

    /** The info shoplogin, tablebar, login and facebooklogin answer for a shop. */
    static JsonObject shopInfo(Store st, JsonObject shop, String who) {
        String num = s(shop, "projectShopNum");
        return obj("color", s(shop, "color"), "btnColor", s(shop, "btnColor"), "logourl", st.base + "img/logo/" + num + ".png",
                "shopname", s(shop, "shopname"), "menuinfo", shop.get("menuinfo").deepCopy(), "shareUrl", st.shareUrl(shop),
                "shopintro", shop.has("shopintro") ? s(shop, "shopintro") : "Shop details",
                "shopsearch", shop.has("shopsearch") ? s(shop, "shopsearch") : "Shop search",
                "in_mylist", s(shop, "parent").isEmpty() ? "" : Store.list(st.mylists, who).contains(num) ? "1" : "0");
    }

    /** shoplogin adds a combination shop to the caller's ID list; a shop with askInfo asks a member once. */
    private static Res shopLogin(Store st, Req r, boolean tablebar) {
        JsonObject shop = st.shop(r);
        Member m = st.auth(r);
        String who = st.who(r);
        if (!tablebar && m != null && shop.has("askInfo") && !m.infoGiven.contains(s(shop, "projectShopNum"))) {
            return infoForm(st, m, shop, "shoplogin");
        }
        if (!tablebar && !s(shop, "projectId").isEmpty()) {
            Store.list(st.idLists, who).add(s(shop, "projectId"));
        }
        return Res.ok(shopInfo(st, shop, who));
    }

    private static JsonObject memberInfo(Store st, Req r, Member m, JsonObject shop) {
        JsonObject info = shopInfo(st, shop, m.who());
        info.addProperty("memberMail", m.mail);
        info.addProperty("notRead", st.notRead(Store.appNum(r), m.who(), m));
        return info;
    }

    /** Google login: a new account becomes a member; a mail registered with a password gets use_email. */
    private static Res facebookLogin(Store st, Req r) {
        String mail = r.p("memberMail");
        String id = r.p("facebookId");
        if (mail.isEmpty() || id.isEmpty()) {
            throw new Ng("noMember");
        }
        Member m = st.memberByMail(mail);
        if (m == null) {
            m = st.addMember(mail, r.p("memberPwd"), id);
        } else if (m.facebookId == null) {
            return Res.ok(obj("use_email", mail));
        } else if (!m.facebookId.equals(id)) {
            throw new Ng("noMember");
        }
        JsonObject shop = st.shopByNum(r.p("projectShopNum")) == null ? st.appShop(r) : st.shopByNum(r.p("projectShopNum"));
        if (shop.has("askInfo") && !m.infoGiven.contains(s(shop, "projectShopNum"))) {
            return infoForm(st, m, shop, "facebook");
        }
        return Res.ok(memberInfo(st, r, m, shop));
    }

    private static String api(Store st, String path) {
        return "calico:///" + st.base + "api/" + path;
    }

    private static Res registForm(Store st, String projectShopNum, String error) {
        return Res.html("Member registration", (error.isEmpty() ? "" : p(error))
                + form("regist", api(st, "user/regist"),
                        input("memberMail", "Mail address", "email") + input("memberPwd", "Password (4 or more characters)", "password"),
                        "Register", "projectShopNum", projectShopNum)
                + a("calico:///top_setting", "Back to settings"));
    }

    /** W1: the form's plain password; the reply carries it base64-encoded. */
    private static Res regist(Store st, Req r) {
        String mail = r.p("memberMail");
        String pwd = r.p("memberPwd");
        if (!mail.contains("@") || pwd.length() < 4) {
            return registForm(st, r.p("projectShopNum"), "Enter a mail address and a password of 4 or more characters.");
        }
        if (st.memberByMail(mail) != null) {
            return registForm(st, r.p("projectShopNum"), mail + " is already registered.");
        }
        st.addMember(mail, Store.sha1(Store.sha1(pwd)), null);
        return Res.ok(obj("memberMail", mail, "memberPwd", base64(pwd)));
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static Res editForm(Store st, Member m, String error) {
        return Res.html("Member information", (error.isEmpty() ? "" : p(error))
                + p("Mail address: " + m.mail)
                + form("edit", api(st, "user/update"), input("newMemberMail", "New mail address", "email"), "Change")
                + (m.facebookId == null ? a("calico:///setting_pwd", "Change password") : "")
                + a("calico:///destroy", "Delete account"));
    }

    /** W4: the member (memberMail + memberPwd) takes newMemberMail; the reply names it as mail. */
    private static Res update(Store st, Req r) {
        Member m = st.member(r);
        String mail = r.p("newMemberMail");
        if (!mail.contains("@")) {
            return editForm(st, m, "Enter a mail address.");
        }
        Member other = st.memberByMail(mail);
        if (other != null && other != m) {
            return editForm(st, m, mail + " is already registered.");
        }
        m.mail = mail;
        return Res.ok(obj("mail", mail));
    }

    /** Logged out (askMail), the form asks for the mail address too, filled in with the one typed. */
    private static Res passwordForm(Store st, String mail, boolean askMail, String error) {
        return Res.html("Change password", (error.isEmpty() ? "" : p(error))
                + form("password", api(st, "user/password/update"),
                        (askMail ? input("memberMail", "Mail address", "email", mail) : p("Mail address: " + mail))
                                + input("oldPwd", "Current password", "password")
                                + input("newPwd", "New password (4 or more characters)", "password"),
                        "Change", askMail ? new String[] {"askMail", "1"} : new String[0]));
    }

    /** W3: memberMail + oldPwd (plain) + newPwd (plain); the reply carries the new password base64-encoded. */
    private static Res passwordUpdate(Store st, Req r) {
        Member m = st.memberByMail(r.p("memberMail"));
        boolean askMail = !r.p("askMail").isEmpty();
        if (m == null || !m.pwd.equals(Store.sha1(Store.sha1(r.p("oldPwd"))))) {
            return passwordForm(st, r.p("memberMail"), askMail, "The mail address or the current password is wrong.");
        }
        if (r.p("newPwd").length() < 4) {
            return passwordForm(st, r.p("memberMail"), askMail, "Enter a new password of 4 or more characters.");
        }
        m.pwd = Store.sha1(Store.sha1(r.p("newPwd")));
        return Res.ok(obj("memberPwd", base64(r.p("newPwd"))));
    }

    private static Res destroy(Store st, Req r) {
        Member m = st.member(r);
        st.members.remove(m);
        st.idLists.remove(m.who());
        st.mylists.remove(m.who());
        return Res.ok(obj());
    }

    /** Step one of moving a Facebook/Twitter account to mail: the mail must belong to a member. */
    private static Res resetAccount(Store st, Req r) {
        Member m = st.memberByMail(r.p("memberMail"));
        if (m == null) {
            throw new Ng(r.p("memberMail") + " is not registered.");
        }
        m.resetLoginType = r.p("loginType");
        return Res.ok(obj());
    }

    /** The extra member info form a shop with askInfo shows once (W2 submit, ref=ajax message). */
    static Res infoForm(Store st, Member m, JsonObject shop, String fromPage) {
        String num = s(shop, "projectShopNum");
        return Res.html("Member information for " + s(shop, "shopname"),
                "<p id=\"msg\"></p>\n<script>function javaMethod(m){document.getElementById('msg').textContent=m;}</script>\n"
                + "<img src=\"" + st.base + "api/user/infomessage?ref=ajax&shopNum=" + enc(num) + "\" width=\"1\" height=\"1\" alt=\"\">\n"
                + form("addinfo", api(st, "user/addinfo"),
                        input("memberBirthday", "Birthday (yyyy-mm-dd)", "text")
                                + "<p><label>Sex <select name=\"memberSex\"><option value=\"1\">Male</option>"
                                + "<option value=\"2\">Female</option></select></label></p>\n",
                        "Send", "memberMail", m.mail, "fromPage", fromPage, "shopNum", num)
                + a("calico:///LoginSkip", "Later"));
    }

    /** W2: stores the info; the shop does not ask this member again. */
    private static Res addInfo(Store st, Req r) {
        Member m = st.memberByMail(r.p("memberMail"));
        JsonObject shop = st.shopByNum(r.p("shopNum"));
        if (m == null) {
            throw new Ng("noMember");
        }
        if (shop == null) {
            throw new Ng("noShop");
        }
        if (r.p("memberBirthday").isEmpty()) {
            return infoForm(st, m, shop, r.p("fromPage"));
        }
        m.info.put("memberBirthday", r.p("memberBirthday"));
        m.info.put("memberSex", r.p("memberSex"));
        m.infoGiven.add(s(shop, "projectShopNum"));
        return Res.ok(obj("fromPage", r.p("fromPage"), "memberMail", m.mail));
    }
}
