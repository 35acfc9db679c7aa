package com.miderex.bx.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's system messages (made by Store.notify, newest first) with their notice
 * pages, and the caller's leave records (approved leave applications, kind qj, with their posted
 * type, sdate, edate, offdays, offreason).
 */
class MessageApi {
    static void register(Backend b) {
        Store s = b.store;
        b.user("newWork/systemNotice", req -> Backend.ok("", rows(s, SignApi.mine(s.messages, req), req.get("page"))));
        b.open("SystemService/uShopNote", req -> {
            Map<String, String> m = SignApi.find(s.messages, "msgid", req.get("docno"));
            if (m == null) {
                return "<html><body><p>消息不存在</p></body></html>";
            }
            String title = m.get("tittle").replace("&", "&amp;").replace("<", "&lt;");
            return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                    + "</h3><p>" + m.get("time") + "</p></body></html>";
        });
        b.user("MsgService#readmsg", req -> {
            for (Map<String, String> m : SignApi.mine(s.messages, req)) {
                if (m.get("msgid").equals(req.get("msgid"))) {
                    m.put("bl_read", "Y");
                }
            }
            return Backend.ok("", "");
        });
        b.user("MsgService/deleteMsg", req -> {
            for (Map<String, String> m : SignApi.mine(s.messages, req)) {
                m.put("bl_read", "Y");
            }
            return Backend.ok("已全部标记为已读", "");
        });
        b.user("MsgService#msgdelete", req -> {
            for (Iterator<Map<String, String>> it = s.messages.iterator(); it.hasNext(); ) {
                Map<String, String> m = it.next();
                if (m.get("msgid").equals(req.get("msgid")) && m.get("useroid").equals(req.user.get("useroid"))) {
                    it.remove();
                }
            }
            return Backend.ok("删除成功", "");
        });
        b.user("MsgService/unreadmsgnum", req ->
                Backend.ok("", new JSONObject().put("num", String.valueOf(unread(s, req, "").size()))));
        // type: the kind of the message's document (qj, bx... or d, w, m), "" for all.
        b.user("MsgService/unreadmsgnumlist", req -> Backend.ok("", rows(s, unread(s, req, req.get("type")), req.get("page"))));
        b.user("newWork/holidayTypeTwo", req -> Backend.ok("", FormApi.holidayTypes(s)));
        // data: the caller's approved leave of the type ("" all) that overlaps the dates ("" open);
        // data2[0]: the type's yearly allowance (num) less this year's approved leave (remainder).
        b.user("apiGoodRestManage/goodRestList", req -> {
            String type = req.get("type"), from = req.get("timeStart"), to = req.get("timeEnd");
            List<Store.Doc> all = new ArrayList<>();
            BigDecimal used = BigDecimal.ZERO;
            for (Store.Doc d : s.docs) {
                if (!d.kind.equals("qj") || d.draft || !d.status.equals("AGR") || !d.owner.equals(req.user.get("useroid"))
                        || !type.isEmpty() && !type.equals(d.fields.get("type"))) {
                    continue;
                }
                String sd = day(d.fields.get("sdate")), ed = day(d.fields.get("edate"));
                if (sd.startsWith(Store.now().substring(0, 4))) {
                    used = used.add(new BigDecimal(d.fields.get("offdays")));
                }
                if ((from.isEmpty() || ed.compareTo(from) >= 0) && (to.isEmpty() || sd.compareTo(to) <= 0)) {
                    all.add(0, d);
                }
            }
            JSONArray a = new JSONArray();
            for (Store.Doc d : Store.page(all, req.get("page"))) {
                JSONObject r = new JSONObject().put("typeName", FormApi.holidayName(d.fields.get("type")));
                for (String k : new String[]{"type", "sdate", "edate", "offdays", "offreason"}) {
                    r.put(k, d.fields.containsKey(k) ? d.fields.get(k) : "");
                }
                a.put(r);
            }
            String num = type.isEmpty() || !s.leaveAllowance.containsKey(type) ? "" : s.leaveAllowance.get(type);
            String left = num.isEmpty() ? "" : new BigDecimal(num).subtract(used).stripTrailingZeros().toPlainString();
            return Backend.ok("", a).put("data2", new JSONArray().put(new JSONObject().put("num", num).put("remainder", left)));
        });
    }

    static String day(String date) {
        return date == null || date.length() < 10 ? "" : date.substring(0, 10);
    }

    static List<Map<String, String>> unread(Store s, Backend.Req req, String type) {
        List<Map<String, String>> l = new ArrayList<>();
        for (Map<String, String> m : SignApi.mine(s.messages, req)) {
            Store.Doc d = s.doc(m.get("docid"));
            if (m.get("bl_read").equals("N") && (type.isEmpty() || d != null && d.kind.equals(type))) {
                l.add(m);
            }
        }
        return l;
    }

    static JSONArray rows(Store s, List<Map<String, String>> all, String page) throws Exception {
        JSONArray a = new JSONArray();
        for (Map<String, String> m : Store.page(all, page)) {
            a.put(new JSONObject().put("msgid", m.get("msgid")).put("tittle", m.get("tittle"))
                    .put("intellink", s.baseUrl + "SystemService/uShopNote?docno=" + m.get("msgid"))
                    .put("bl_read", m.get("bl_read")).put("time", m.get("time")));
        }
        return a;
    }
}
