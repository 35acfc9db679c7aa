package com.miderex.bx.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The backend stand-in's drafts box (see Backend): the caller's drafts of every kind (Store.Docs with
 * draft true, saved by FormApi and LogApi), newest first; deleting one, clearing the box, updating a
 * draft (…DraftXg) and sending it (…DraftTj: it becomes an application or a log and leaves the box).
 */
class DraftApi {
    /** Per kind, the field that the box shows of a draft. */
    static final String[][] CONTENT = {{"qj", "offreason"}, {"bx", "expitems"}, {"cc", "tripmission"},
            {"wc", "goutreson"}, {"wp", "resdscr"}, {"ty", "apprcontent"}, {"d", "compwork"}, {"w", "compwork"},
            {"m", "compwork"}};

    static void register(final Backend b) {
        final Store s = b.store;
        b.user("SystemService/logDraftList", new Backend.Handler() {
            @Override
            public Object handle(Backend.Req req) throws Exception {
                List<Store.Doc> mine = new ArrayList<>();
                for (Store.Doc d : s.docs) {
                    if (d.draft && d.owner.equals(req.user.get("useroid"))) {
                        mine.add(d);
                    }
                }
                Collections.sort(mine, new Comparator<Store.Doc>() {
                    @Override
                    public int compare(Store.Doc x, Store.Doc y) {
                        return Long.compare(ApprovalApi.seq(y.id), ApprovalApi.seq(x.id));
                    }
                });
                JSONArray rows = new JSONArray();
                for (Store.Doc d : Store.page(mine, req.get("page"))) {
                    String content = "";
                    for (String[] c : CONTENT) {
                        if (c[0].equals(d.kind) && d.fields.get(c[1]) != null) {
                            content = d.fields.get(c[1]);
                        }
                    }
                    rows.put(new JSONObject().put("typeId", d.kind).put("hoid", d.id).put("content", content)
                            .put("time", d.created));
                }
                return Backend.ok("", rows);
            }
        });
        b.user("SystemService/logDraftDelete", new Backend.Handler() {
            @Override
            public Object handle(Backend.Req req) throws Exception {
                s.docs.remove(draft(s, req, req.get("msgId"), Pattern.quote(req.get("msgType"))));
                return Backend.ok("已删除", "");
            }
        });
        b.user("SystemService/logDraftClear", new Backend.Handler() {
            @Override
            public Object handle(Backend.Req req) throws Exception {
                for (Iterator<Store.Doc> it = s.docs.iterator(); it.hasNext(); ) {
                    Store.Doc d = it.next();
                    if (d.draft && d.owner.equals(req.user.get("useroid"))) {
                        it.remove();
                    }
                }
                return Backend.ok("草稿箱已清空", "");
            }
        });
        for (final String[] k : ApprovalApi.KINDS) {
            b.user("SystemService/" + k[2] + "DraftXg", new Backend.Handler() {
                @Override
                public Object handle(Backend.Req req) throws Exception {
                    FormApi.fields(draft(s, req, req.get("hoid"), k[0]), req);
                    return Backend.ok("已保存修改", "");
                }
            });
            b.user("SystemService/" + k[2] + "DraftTj", new Backend.Handler() {
                @Override
                public Object handle(Backend.Req req) throws Exception {
                    Store.Doc d = draft(s, req, req.get("hoid"), k[0]);
                    FormApi.fields(d, req);
                    FormApi.submit(s, d, req, k[4]);
                    return Backend.ok("提交成功", "");
                }
            });
        }
        b.user("SystemService/logDraftXg", new Backend.Handler() {
            @Override
            public Object handle(Backend.Req req) throws Exception {
                FormApi.fields(draft(s, req, req.get("hoid"), "[dwm]"), req);
                return Backend.ok("已保存修改", "");
            }
        });
        b.user("SystemService/logDraftTj", new Backend.Handler() {
            @Override
            public Object handle(Backend.Req req) throws Exception {
                LogApi.submit(s, draft(s, req, req.get("hoid"), "[dwm]"), req);
                return Backend.ok("提交成功", "");
            }
        });
    }

    /** The caller's draft hoid, of a kind that matches kinds, or a refusal. */
    static Store.Doc draft(Store s, Backend.Req req, String hoid, String kinds) {
        Store.Doc d = s.doc(hoid);
        if (d == null || !d.draft || !d.owner.equals(req.user.get("useroid")) || !d.kind.matches(kinds)) {
            throw new Backend.Refuse("该草稿不存在");
        }
        return d;
    }
}
