package com.miderex.bx.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The backend stand-in's form endpoints (see Backend): submitting an application of each kind (a
 * Store.Doc of kind qj, bx, cc, wc, wp, ty owned by the caller, with its fields under the posted
 * names, its steps from approverlist "1!oid@2!oid", its copy list from notelist "oid,oid" and its
 * pictures as stored file names), saving one as a draft (draft true), the optional rows that the
 * company shows (Store.shownColumns) and the leave types (Store.holidayTypes).
 */
class FormApi {
    /** The submit path under newWork/ of each kind, in the order of ApprovalApi.KINDS. */
    static final String[] ADD = {"addoffwork", "addrexp", "addbusitrip", "addgout", "addrequist", "addcommon"};
    /** Posted names that are not fields of the document. */
    static final List<String> NOT_FIELDS = Arrays.asList("useroid", "guid", "hoid", "command", "approverlist",
            "notelist", "file0", "file1", "file2", "file3");

    static void register(final Backend b) {
        final Store s = b.store;
        for (int i = 0; i < ApprovalApi.KINDS.length; i++) {
            final String[] k = ApprovalApi.KINDS[i];
            b.user("newWork/" + ADD[i], new Backend.Handler() {
                @Override
                public Object handle(Backend.Req req) throws Exception {
                    submit(s, newDoc(s, k[0], req), req, k[4]);
                    return Backend.ok("提交成功", "");
                }
            });
            b.user("SystemService/" + k[2] + "Draft", new Backend.Handler() {
                @Override
                public Object handle(Backend.Req req) throws Exception {
                    newDoc(s, k[0], req).draft = true;
                    return Backend.ok("已保存到草稿箱", "");
                }
            });
        }
        b.user("WorkService#showappricon", new Backend.Handler() {
            @Override
            public Object handle(Backend.Req req) throws Exception {
                JSONArray rows = new JSONArray();
                List<String> shown = s.shownColumns.get(req.get("tablename"));
                for (String colid : shown == null ? Collections.<String>emptyList() : shown) {
                    rows.put(new JSONObject().put("colid", colid).put("visyn", "1"));
                }
                return Backend.ok("", rows);
            }
        });
        b.user("newWork/holidayTypes", new Backend.Handler() {
            @Override
            public Object handle(Backend.Req req) throws Exception {
                return Backend.ok("", holidayTypes(s));
            }
        });
    }

    /** The leave types as the app's Rest reads them: type, typeName. */
    static JSONArray holidayTypes(Store s) throws JSONException {
        JSONArray rows = new JSONArray();
        for (Map.Entry<String, String> t : s.holidayTypes.entrySet()) {
            rows.put(new JSONObject().put("type", t.getKey()).put("typeName", t.getValue()));
        }
        return rows;
    }

    static String holidayName(String type) {
        String name = Backend.get().store.holidayTypes.get(type);
        return name == null ? "" : name;
    }

    /** A new document of the caller with the posted fields. */
    static Store.Doc newDoc(Store s, String kind, Backend.Req req) {
        Store.Doc d = new Store.Doc();
        d.id = s.nextId("h");
        d.kind = kind;
        d.owner = req.user.get("useroid");
        d.created = Store.now();
        fields(d, req);
        s.docs.add(d);
        return d;
    }

    static void fields(Store.Doc d, Backend.Req req) {
        for (Map.Entry<String, String> p : req.params.entrySet()) {
            if (!NOT_FIELDS.contains(p.getKey())) {
                d.fields.put(p.getKey(), p.getValue());
            }
        }
    }

    /**
     * Makes d a submitted application: its steps, copy list and pictures from the request, the first
     * level pending; its first-level approvers are told that "X的<label>申请" waits for them.
     */
    static void submit(Store s, Store.Doc d, Backend.Req req, String label) {
        d.draft = false;
        d.created = Store.now();
        d.steps.clear();
        for (String a : req.get("approverlist").split("@")) {
            String[] p = a.split("!");
            if (p.length == 2 && p[0].matches("\\d+") && !p[1].isEmpty()) {
                Store.Step st = new Store.Step();
                st.id = s.nextId("s");
                st.rseq = Integer.parseInt(p[0]);
                st.userId = p[1];
                d.steps.add(st);
            }
        }
        d.notes = new ArrayList<>();
        for (String n : req.get("notelist").split(",")) {
            if (!n.isEmpty()) {
                d.notes.add(n);
            }
        }
        d.imgs = new ArrayList<>(new TreeMap<>(req.files).values());
        int first = Integer.MAX_VALUE;
        for (Store.Step st : d.steps) {
            first = Math.min(first, st.rseq);
        }
        for (Store.Step st : d.steps) {
            if (st.rseq == first) {
                s.notify(st.userId, s.name(d.owner) + "的" + label + "申请待您审批", d.id);
            }
        }
    }
}
