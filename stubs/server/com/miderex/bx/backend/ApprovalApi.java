package com.miderex.bx.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's approval endpoints (see Backend): the caller's applications and those
 * waiting for the caller, one application under the names the detail screens read, an approval
 * step, and revoking. Applications are the Store.Docs of kind qj, bx, cc, wc, wp, ty that FormApi
 * makes from the posted fields (under the posted names); status NA while open, then AGR, DIS, REF,
 * or REV once revoked; revoke "1" while nothing is decided, "0" once a step is taken, "2" revoked.
 */
class ApprovalApi {
    /** Per kind: sptype, the name in commands and keys, the name in the revoke path, its label. */
    static final String[][] KINDS = {
            {"qj", "OFFWORK", "offwork", "Offwork", "请假"},
            {"bx", "EXP", "exp", "Exp", "报销"},
            {"cc", "BUSITRIP", "busitrip", "Busitrip", "出差"},
            {"wc", "GOUT", "gout", "GoOut", "外出"},
            {"wp", "REQUIST", "requist", "Requist", "物品领用"},
            {"ty", "COMMON", "common", "Common", "通用审批"}};
    /** Per kind, the detail's keys; "read=posted" where the form posts the value under another name. */
    static final String[] FIELDS = {
            "reason=offreason sdate edate days=offdays type sex memage wagent wagentposit wagentphon offplace offprove",
            "expitems expamount exppurp billinfo candno=cardno payee purdetail=purdetall paymethod equipnumb memid",
            "tripmission stdt=sdata enddt=edate tripdays tripplace detladdr peername peerphno peermail peerposit"
                    + " accmplace vehicle scheduling budcost expappl tripadv vistcust",
            "goutreson stdt=sdate enddt=edate goutdays goutplace wagent wagntposit=wagentposit wagentphno emal=email memid",
            "resdecr=resdscr reqquant purpose peqdept=reqdept spec reqdt retdt",
            "apprcontent memo"};

    static void register(final Backend b) {
        final Store s = b.store;
        b.user("WorkService#accraditationlist", new Backend.Handler() {
            @Override
            public Object handle(Backend.Req req) throws Exception {
                return Backend.ok("", list(s, req, false));
            }
        });
        b.user("approval/accoperationlist", new Backend.Handler() {
            @Override
            public Object handle(Backend.Req req) throws Exception {
                JSONArray rows = list(s, req, true);
                return Backend.ok("", rows).put("date", rows);
            }
        });
        for (int i = 0; i < KINDS.length; i++) {
            final String[] k = KINDS[i];
            final String[] fields = FIELDS[i].split(" ");
            b.user("WorkService#appr" + k[2], new Backend.Handler() {
                @Override
                public Object handle(Backend.Req req) throws Exception {
                    return Backend.ok("", detail(s, doc(s, k, req.get(k[2] + "hoid")), k, fields));
                }
            });
            b.user("WorkService#modappr" + k[2], new Backend.Handler() {
                @Override
                public Object handle(Backend.Req req) throws Exception {
                    approve(s, k, req);
                    return Backend.ok("审批完成", "");
                }
            });
            b.user("newWork/workRevoke" + k[3], new Backend.Handler() {
                @Override
                public Object handle(Backend.Req req) throws Exception {
                    Store.Doc d = doc(s, k, req.get("hoid"));
                    if (d.draft || !d.owner.equals(req.user.get("useroid"))) {
                        throw new Backend.Refuse("只有申请人可以撤销");
                    }
                    if (!"1".equals(d.revoke) || !"NA".equals(d.status)) {
                        throw new Backend.Refuse("该申请已在审批中，不能撤销");
                    }
                    d.revoke = "2";
                    d.status = "REV";
                    return Backend.ok("已撤销", "");
                }
            });
        }
    }

    static String[] kind(Store.Doc d) {
        for (String[] k : KINDS) {
            if (k[0].equals(d.kind)) {
                return k;
            }
        }
        return null;
    }

    static Store.Doc doc(Store s, String[] k, String id) {
        Store.Doc d = s.doc(id);
        if (d == null || !k[0].equals(d.kind)) {
            throw new Backend.Refuse("该申请不存在");
        }
        return d;
    }

    /** The open level's step (the lowest one not yet acted on) of an open or revoked application, or null. */
    static Store.Step current(Store.Doc d) {
        Store.Step cur = null;
        if (d.status.equals("NA") || d.status.equals("REV")) {
            for (Store.Step st : d.steps) {
                if (st.apprtime.isEmpty() && (cur == null || st.rseq < cur.rseq)) {
                    cur = st;
                }
            }
        }
        return cur;
    }

    /**
     * The caller's own applications, or (approver) those that have reached one of the caller's steps,
     * filtered by the applicant's name "memname"; of a type and status ("" any), newest first, by page.
     */
    static JSONArray list(Store s, Backend.Req req, boolean approver) throws JSONException {
        String me = req.user.get("useroid");
        List<Store.Doc> found = new ArrayList<>();
        for (Store.Doc d : s.docs) {
            String[] k = kind(d);
            if (d.draft || k == null || !(req.get("type").isEmpty() || req.get("type").equals(k[1]))
                    || !(req.get("status").isEmpty() || req.get("status").equals(d.status))) {
                continue;
            }
            boolean mine = !approver && d.owner.equals(me);
            if (approver && s.name(d.owner).contains(req.get("memname"))) {
                for (Store.Step st : d.steps) {
                    mine |= st.userId.equals(me) && (!st.apprtime.isEmpty() || st == current(d));
                }
            }
            if (mine) {
                found.add(d);
            }
        }
        Collections.sort(found, new Comparator<Store.Doc>() {
            @Override
            public int compare(Store.Doc a, Store.Doc b) {
                int c = b.created.compareTo(a.created);
                return c != 0 ? c : Long.compare(seq(b.id), seq(a.id));
            }
        });
        JSONArray rows = new JSONArray();
        for (Store.Doc d : Store.page(found, req.get("page"))) {
            rows.put(head(s, d).put("sptype", kind(d)[1]).put("majorkey", d.id).put("status", d.status));
        }
        return rows;
    }

    static long seq(String id) {
        return Long.parseLong("0" + id.replaceAll("\\D", ""));
    }

    static JSONObject head(Store s, Store.Doc d) throws JSONException {
        Map<String, String> u = s.user(d.owner);
        return new JSONObject().put("memname", s.name(d.owner))
                .put("userimageurl", u == null ? "" : s.fileUrl(u.get("iconimageurl")))
                .put("filldt", d.created == null ? "" : d.created);
    }

    /** One application (or draft) as the detail screens read it. */
    static JSONObject detail(Store s, Store.Doc d, String[] k, String[] fields) throws JSONException {
        JSONObject jo = head(s, d).put("revoke", d.revoke);
        for (String f : fields) {
            String[] p = f.split("=");
            String v = d.fields.get(p[p.length - 1]);
            jo.put(p[0], v == null ? "" : v);
        }
        if (k[0].equals("qj")) {
            jo.put("memage", jo.getString("memage").isEmpty() ? "0" : jo.getString("memage"));
            jo.put("typeName", FormApi.holidayName(jo.getString("type")));
        }
        if (k[0].equals("cc")) {
            for (String f : new String[]{"budcost", "tripadv"}) {
                jo.put(f, money(jo.getString(f)));
            }
        }
        JSONArray note = new JSONArray();
        for (String n : d.notes) {
            note.put(s.name(n));
        }
        JSONArray img = new JSONArray();
        for (String f : d.imgs) {
            img.put(new JSONObject().put("imgurl", s.fileUrl(f)));
        }
        List<Store.Step> steps = new ArrayList<>(d.steps);
        Collections.sort(steps, new Comparator<Store.Step>() {
            @Override
            public int compare(Store.Step a, Store.Step b) {
                return a.rseq - b.rseq;
            }
        });
        JSONArray approvers = new JSONArray();
        for (Store.Step st : steps) {
            approvers.put(new JSONObject().put(k[2] + "doid", st.id).put("rseq", String.valueOf(st.rseq))
                    .put("appruserid", st.userId).put("apprname", s.name(st.userId)).put("apprtime", st.apprtime)
                    .put("appropin", st.appropin).put("opinion", st.opinion));
        }
        return jo.put("note", note).put("img", img).put("approvers", approvers);
    }

    static String money(String v) {
        try {
            return String.format("%.2f", v.isEmpty() ? 0 : Double.parseDouble(v));
        } catch (NumberFormatException e) {
            return v;
        }
    }

    /**
     * The caller's decision on the open level's step: AGR passes the application on to the next
     * level, or approves it at the last; NEXT passes it on; DIS and REF end it. The next approver is
     * notified, and the applicant once it is decided.
     */
    static void approve(Store s, String[] k, Backend.Req req) {
        String op = req.get("appropin");
        for (Store.Doc d : s.docs) {
            for (Store.Step st : d.steps) {
                if (!k[0].equals(d.kind) || !st.id.equals(req.get(k[2] + "doid"))) {
                    continue;
                }
                if (!st.userId.equals(req.user.get("useroid"))) {
                    throw new Backend.Refuse("您不是该步骤的审批人");
                }
                if (d.status.equals("REV")) {
                    throw new Backend.Refuse("该申请已撤销");
                }
                if (st != current(d)) {
                    throw new Backend.Refuse(st.apprtime.isEmpty() ? "还未轮到您审批" : "该申请已审批");
                }
                if (!op.matches("AGR|DIS|REF|NEXT")) {
                    throw new Backend.Refuse("请选择审批意见");
                }
                Store.Step next = null;
                for (Store.Step o : d.steps) {
                    if (o.rseq > st.rseq && o.apprtime.isEmpty() && (next == null || o.rseq < next.rseq)) {
                        next = o;
                    }
                }
                if (op.equals("NEXT") && next == null) {
                    throw new Backend.Refuse("没有下一级审批人");
                }
                st.appropin = op;
                st.opinion = req.get("opinion");
                st.apprtime = Store.now();
                d.revoke = "0";
                String what = s.name(d.owner) + "的" + k[4] + "申请";
                if (next != null && (op.equals("AGR") || op.equals("NEXT"))) {
                    s.notify(next.userId, what + "待您审批", d.id);
                } else {
                    d.status = op;
                    s.notify(d.owner, "您的" + k[4] + "申请" + (op.equals("AGR") ? "已同意" : op.equals("DIS") ? "未同意" : "被驳回"), d.id);
                }
                return;
            }
        }
        throw new Backend.Refuse("该审批步骤不存在");
    }
}
