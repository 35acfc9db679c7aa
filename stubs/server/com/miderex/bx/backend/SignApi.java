package com.miderex.bx.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's check-in endpoints: field records (outworks: id, useroid, addtime,
 * address, remark, img) and attendance records (signs: majorkey, useroid, addtime, status, slong,
 * slat, splace, succyn, reason, devid), newest first.
 */
class SignApi {
    static void register(Backend b) {
        Store s = b.store;
        b.user("OutWorkService/saveOutWork", req -> {
            if (!req.files.containsKey("file0")) {
                throw new Backend.Refuse("请上传图片");
            }
            Map<String, String> r = new HashMap<>();
            r.put("id", s.nextId("o"));
            r.put("useroid", req.user.get("useroid"));
            r.put("addtime", Store.now());
            r.put("address", req.get("address"));
            r.put("remark", req.get("remark"));
            r.put("img", req.files.get("file0"));
            s.outworks.add(0, r);
            return Backend.ok("外勤打卡成功，已保存", "");
        });
        b.user("OutWorkService/OutWorkList", req -> {
            JSONArray a = new JSONArray();
            for (Map<String, String> r : mine(s.outworks, req)) {
                a.put(new JSONObject().put("id", r.get("id")).put("addtime", r.get("addtime"))
                        .put("address", r.get("address")).put("remark", r.get("remark")));
            }
            return Backend.ok("", a);
        });
        b.user("OutWorkService/WorkDetails", req -> {
            boolean field = req.get("type").equals("1");
            Map<String, String> r = find(field ? s.outworks : s.signs, field ? "id" : "majorkey", req.get("docno"));
            if (r == null) {
                throw new Backend.Refuse("记录不存在");
            }
            Map<String, String> u = s.user(r.get("useroid"));
            JSONObject d = new JSONObject().put("userimg", s.fileUrl(u.get("iconimageurl")))
                    .put("memname", u.get("memname")).put("addtime", r.get("addtime"));
            if (field) {
                d.put("address", r.get("address")).put("remark", r.get("remark"))
                        .put("imgurl", s.fileUrl(r.get("img"))).put("succyn", "1").put("failreason", "");
            } else {
                d.put("address", r.get("splace")).put("remark", "").put("imgurl", "")
                        .put("succyn", r.get("succyn")).put("failreason", r.get("reason"));
            }
            return Backend.ok("", d);
        });
        b.user("WorkService#signlist", req -> {
            JSONArray a = new JSONArray();
            for (Map<String, String> r : Store.page(mine(s.signs, req), req.get("page"))) {
                a.put(new JSONObject().put("majorkey", r.get("majorkey")).put("addtime", r.get("addtime"))
                        .put("status", r.get("status")).put("splace", r.get("splace")).put("succyn", r.get("succyn")));
            }
            return Backend.ok("", a);
        });
        Backend.Handler sign = req -> {
            Map<String, String> r = new HashMap<>();
            r.put("majorkey", s.nextId("s"));
            r.put("useroid", req.user.get("useroid"));
            r.put("addtime", Store.now());
            for (String k : new String[]{"status", "slong", "slat", "splace", "succyn", "reason", "devid"}) {
                r.put(k, req.get(k));
            }
            s.signs.add(0, r);
            return Backend.ok(r.get("succyn").equals("0") ? "打卡失败，已记录" : "打卡成功", "");
        };
        b.user("WorkService#addsignmsg", sign);
        b.user("WorkService/checkSign", sign);
        b.user("WorkService#signinremind", req -> {
            Map<String, String> dept = s.enterprise(req.user.get("enterpriseoid"));
            Map<String, String> top = dept == null ? null : s.enterprise(dept.get("topenterpriseoid"));
            if (top == null) {
                throw new Backend.Refuse("您还没有加入公司");
            }
            return Backend.ok("", new JSONObject().put("amstarttime", top.get("amstarttime"))
                    .put("pmstarttime", top.get("pmstarttime")));
        });
        // The first successful record of the day is the check-in, the last of two or more the check-out.
        b.user("WorkService/querySignStatus", req -> {
            List<Map<String, String>> today = new ArrayList<>();
            for (Map<String, String> r : mine(s.signs, req)) {
                if (r.get("addtime").startsWith(Store.now().substring(0, 10)) && !r.get("succyn").equals("0")) {
                    today.add(r);
                }
            }
            int n = today.size();
            return Backend.ok("", new JSONObject().put("signin", n > 0 ? "Y" : "N")
                    .put("signintime", n > 0 ? today.get(n - 1).get("addtime") : "")
                    .put("signout", n > 1 ? "Y" : "N").put("signouttime", n > 1 ? today.get(0).get("addtime") : ""));
        });
    }

    /** The caller's records, in the list's order (newest first). */
    static List<Map<String, String>> mine(List<Map<String, String>> all, Backend.Req req) {
        List<Map<String, String>> l = new ArrayList<>();
        for (Map<String, String> r : all) {
            if (r.get("useroid").equals(req.user.get("useroid"))) {
                l.add(r);
            }
        }
        return l;
    }

    static Map<String, String> find(List<Map<String, String>> all, String key, String value) {
        for (Map<String, String> r : all) {
            if (r.get(key).equals(value)) {
                return r;
            }
        }
        return null;
    }
}
