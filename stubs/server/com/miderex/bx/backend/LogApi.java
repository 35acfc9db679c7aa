package com.miderex.bx.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's work-log endpoints (see Backend). A log is a Store.Doc of kind d, w or m
 * (from the posted logtype D, W or M) holding the posted texts under their posted names; a log
 * draft is such a Doc with draft true. The log's date is the day the stand-in received it.
 */
class LogApi {
    static final String[] TEXTS = {"compwork", "unfinish", "coordwork", "memo"};

    static void register(final Backend b) {
        final Store s = b.store;
        b.user("newWork/addlog", new Backend.Handler() {
            @Override
            public Object handle(Backend.Req req) throws Exception {
                submit(s, newLog(s, req, false), req);
                return Backend.ok("提交成功", "");
            }
        });
        b.user("SystemService/logDraft", new Backend.Handler() {
            @Override
            public Object handle(Backend.Req req) throws Exception {
                newLog(s, req, true);
                return Backend.ok("已保存到草稿箱", "");
            }
        });
        b.user("WorkService#giveloglist", new Backend.Handler() {
            @Override
            public Object handle(Backend.Req req) throws Exception {
                return list(s, req, true);
            }
        });
        b.user("WorkService#sendloglist", new Backend.Handler() {
            @Override
            public Object handle(Backend.Req req) throws Exception {
                return list(s, req, false);
            }
        });
        b.user("WorkService#logdetail", new Backend.Handler() {
            @Override
            public Object handle(Backend.Req req) throws Exception {
                Store.Doc d = s.doc(req.get("loghoid"));
                if (d == null || !isLog(d)) {
                    throw new Backend.Refuse("该日志不存在");
                }
                JSONArray rows = new JSONArray();
                for (Store.Step st : d.steps) {
                    JSONObject jo = new JSONObject();
                    jo.put("logdoid", st.id);
                    jo.put("rseq", String.valueOf(st.rseq));
                    jo.put("appruserid", st.userId);
                    jo.put("apprname", s.name(st.userId));
                    jo.put("apprtime", st.apprtime);
                    jo.put("appropin", st.appropin);
                    jo.put("opinion", st.opinion);
                    rows.put(jo);
                }
                return Backend.ok("", rows).put("data1", logJson(s, d));
            }
        });
        b.user("WorkService#modlog", new Backend.Handler() {
            @Override
            public Object handle(Backend.Req req) throws Exception {
                for (Store.Doc d : s.docs) {
                    for (Store.Step st : d.steps) {
                        if (isLog(d) && st.id.equals(req.get("offworkdoid"))) {
                            if (!st.userId.equals(req.user.get("useroid"))) {
                                throw new Backend.Refuse("您不是该步骤的审批人");
                            }
                            st.appropin = req.get("appropin");
                            st.opinion = req.get("opinion");
                            st.apprtime = Store.now();
                            return Backend.ok("审批完成", "");
                        }
                    }
                }
                throw new Backend.Refuse("该审批步骤不存在");
            }
        });
    }

    static boolean isLog(Store.Doc d) {
        return d.kind.equals("d") || d.kind.equals("w") || d.kind.equals("m");
    }

    /** The kind d, w or m of the posted logtype D, W or M, or a refusal. */
    static String kind(Backend.Req req) {
        String kind = req.get("logtype").toLowerCase();
        if (!kind.matches("[dwm]")) {
            throw new Backend.Refuse("日志类型错误");
        }
        return kind;
    }

    /** A new log or log draft of the caller, newest first in Store.docs, with the posted type and texts. */
    static Store.Doc newLog(Store s, Backend.Req req, boolean draft) {
        Store.Doc d = new Store.Doc();
        d.id = s.nextId("L");
        d.kind = kind(req);
        d.owner = req.user.get("useroid");
        d.draft = draft;
        d.created = Store.now();
        d.fields.put("logtype", req.get("logtype"));
        for (String k : TEXTS) {
            d.fields.put(k, req.get(k));
        }
        s.docs.add(0, d);
        return d;
    }

    /**
     * Sends a log (a new one or a log draft, logDraftTj): the posted texts, its approvers from
     * approverlist ("1!useroid@2!useroid..."), its copy list from notelist (useroids joined by ","),
     * its uploaded pictures file0..file3; it leaves the drafts box, is dated now and the approvers
     * are notified.
     */
    static void submit(Store s, Store.Doc d, Backend.Req req) {
        d.kind = kind(req);
        d.fields.put("logtype", req.get("logtype"));
        for (String k : TEXTS) {
            d.fields.put(k, req.get(k));
        }
        d.steps.clear();
        for (String a : req.get("approverlist").split("@")) {
            String[] p = a.split("!");
            if (p.length == 2 && s.user(p[1]) != null) {
                Store.Step st = new Store.Step();
                st.id = s.nextId("ld");
                st.rseq = Integer.parseInt(p[0]);
                st.userId = p[1];
                d.steps.add(st);
            }
        }
        d.notes.clear();
        for (String n : req.get("notelist").split(",")) {
            if (s.user(n) != null) {
                d.notes.add(n);
            }
        }
        for (int i = 0; i < 4; i++) {
            if (req.files.containsKey("file" + i)) {
                d.imgs.add(req.files.get("file" + i));
            }
        }
        d.draft = false;
        d.created = Store.now();
        s.docs.remove(d);
        s.docs.add(0, d);
        String title = s.name(d.owner) + "提交了" + ("d".equals(d.kind) ? "日报" : "w".equals(d.kind) ? "周报" : "月报") + "，请您审阅";
        for (Store.Step st : d.steps) {
            s.notify(st.userId, title, d.id);
        }
    }

    /** The caller's received (approver or copy recipient) or sent logs of a type ("" all), newest first, by page. */
    static Object list(Store s, Backend.Req req, boolean received) throws JSONException {
        String me = req.user.get("useroid");
        String type = req.get("type").toLowerCase();
        List<Store.Doc> found = new ArrayList<>();
        for (Store.Doc d : s.docs) {
            if (d.draft || !isLog(d) || !(type.isEmpty() || type.equals(d.kind))) {
                continue;
            }
            boolean mine = d.owner.equals(me);
            if (received) {
                mine = d.notes.contains(me);
                for (Store.Step st : d.steps) {
                    mine |= st.userId.equals(me);
                }
            }
            if (mine) {
                found.add(d);
            }
        }
        JSONArray data = new JSONArray();
        for (Store.Doc d : Store.page(found, req.get("page"))) {
            data.put(logJson(s, d));
        }
        return Backend.ok("", data);
    }

    /** A log as Daily reads it: writer, type, date (the day it was received), texts, copy names, picture URLs. */
    static JSONObject logJson(Store s, Store.Doc d) throws JSONException {
        Map<String, String> u = s.user(d.owner);
        JSONObject jo = new JSONObject();
        jo.put("loghoid", d.id);
        jo.put("logtype", d.kind.toUpperCase());
        jo.put("memname", s.name(d.owner));
        jo.put("userimageurl", u == null ? "" : s.fileUrl(u.get("iconimageurl")));
        jo.put("logdate", d.created.substring(0, 10));
        for (String k : TEXTS) {
            String v = d.fields.get(k);
            jo.put(k, v == null ? "" : v);
        }
        JSONArray note = new JSONArray();
        for (String n : d.notes) {
            note.put(s.name(n));
        }
        jo.put("note", note);
        JSONArray img = new JSONArray();
        for (String f : d.imgs) {
            img.put(new JSONObject().put("imgurl", s.fileUrl(f)));
        }
        jo.put("img", img);
        return jo;
    }
}
