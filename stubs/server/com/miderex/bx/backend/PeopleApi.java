package com.miderex.bx.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The backend stand-in's company and people endpoints (see Backend): members of the company,
 * one level of its departments, adding a member, and the approvers / copy recipients a member
 * chose before on each form.
 */
public class PeopleApi {

    /** newWork/<form>List and <form>Notelist: the form and the kinds of Store.Doc it makes. */
    private static final String[][] FORMS = {{"offwork", "qj"}, {"exp", "bx"}, {"busitrip", "cc"}, {"gout", "wc"},
            {"requist", "wp"}, {"common", "ty"}, {"sign", "d", "w", "m"}};

    static void register(Backend b) {
        final Store s = b.store;
        b.user("UserService#entMemberAllList", req -> {
            String top = top(s, req.user);
            List<JSONObject> all = new ArrayList<>();
            for (Map<String, String> u : s.users) {
                if (top.equals(top(s, u))) {
                    all.add(s.userJson(u));
                }
            }
            return Backend.ok("", Store.array(all));
        });
        b.user("UserService#entmemberlist", req -> {
            String oid = req.get("entoid");
            List<JSONObject> rows = new ArrayList<>();
            for (Map<String, String> e : s.enterprises) {
                if (oid.equals(e.get("parent"))) {
                    JSONObject jo = new JSONObject();
                    for (String k : new String[]{"useroid", "memid", "memname", "positiondscr", "iconimageurl"}) {
                        jo.put(k, "");
                    }
                    jo.put("type", "1");
                    jo.put("enterpriseoid", e.get("enterpriseoid"));
                    jo.put("entname", e.get("entname"));
                    rows.add(jo);
                }
            }
            for (Map<String, String> u : s.users) {
                if (oid.equals(u.get("enterpriseoid"))) {
                    rows.add(s.userJson(u));
                }
            }
            return Backend.ok("", Store.array(rows));
        });
        b.user("appUser/addCompanyStaff", req -> {
            String phone = req.get("phone");
            Map<String, String> dept = s.enterprise(req.get("enterpriseoid"));
            if ("3".equals(req.user.get("memtype"))) {
                throw new Backend.Refuse("您没有添加成员的权限");
            }
            if (dept == null || !top(s, req.user).equals(dept.get("topenterpriseoid"))) {
                throw new Backend.Refuse("部门不存在");
            }
            if (req.get("phoneCode").isEmpty() || !req.get("phoneCode").equals(s.smsCodes.get(phone + "|6"))) {
                throw new Backend.Refuse("验证码错误");
            }
            if (s.userByPhone(phone) != null) {
                throw new Backend.Refuse("该手机号已注册");
            }
            s.smsCodes.remove(phone + "|6");
            Map<String, String> u = new HashMap<>();
            u.put("useroid", s.nextId("u"));
            u.put("guid", "");
            u.put("memid", phone);
            u.put("memname", req.get("memname"));
            u.put("password", "");
            u.put("enterpriseoid", dept.get("enterpriseoid"));
            u.put("positiondscr", req.get("positiondscr"));
            u.put("iconimageurl", "");
            u.put("memtype", "3");
            s.users.add(u);
            return Backend.ok("添加成功", "");
        });
        for (final String[] form : FORMS) {
            b.user("newWork/" + form[0] + "List", req -> Backend.ok("", chosen(s, req.user, form, false)));
            b.user("newWork/" + form[0] + "Notelist", req -> Backend.ok("", chosen(s, req.user, form, true)));
        }
    }

    /** The top enterprise of a member's department ("" if none). */
    private static String top(Store s, Map<String, String> u) {
        Map<String, String> dept = s.enterprise(u.get("enterpriseoid"));
        return dept == null ? "" : dept.get("topenterpriseoid");
    }

    /**
     * The approvers (or, with notes, the copy recipients) of the caller's own submissions of a
     * form, the latest submission first, each member once.
     */
    private static JSONArray chosen(Store s, Map<String, String> caller, String[] form, boolean notes) throws Exception {
        List<Store.Doc> mine = new ArrayList<>();
        for (Store.Doc d : s.docs) {
            if (!d.draft && caller.get("useroid").equals(d.owner) && Arrays.asList(form).indexOf(d.kind) > 0) {
                mine.add(d);
            }
        }
        mine.sort(Comparator.comparing((Store.Doc d) -> d.created).thenComparing(d -> Long.parseLong("0" + d.id.replaceAll("\\D", ""))).reversed());
        Set<String> oids = new LinkedHashSet<>();
        for (Store.Doc d : mine) {
            if (notes) {
                oids.addAll(d.notes);
            } else {
                for (Store.Step step : d.steps) {
                    oids.add(step.userId);
                }
            }
        }
        JSONArray a = new JSONArray();
        for (String oid : oids) {
            Map<String, String> u = s.user(oid);
            if (u != null) {
                a.put(s.userJson(u));
            }
        }
        return a;
    }

    /** Makes a department under parentOid (a top enterprise or another department), as the company's administration does outside the app. */
    public static Map<String, String> department(Store s, String parentOid, String name) {
        Map<String, String> parent = s.enterprise(parentOid);
        Map<String, String> e = new HashMap<>();
        e.put("enterpriseoid", s.nextId("e"));
        e.put("entname", name);
        e.put("parent", parentOid);
        e.put("topenterpriseoid", parent.get("topenterpriseoid"));
        for (String k : new String[]{"address", "entlong", "entlat", "amstarttime", "pmstarttime"}) {
            e.put(k, parent.get(k));
        }
        s.enterprises.add(e);
        return e;
    }
}
