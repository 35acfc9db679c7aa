package com.miderex.bx.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The backend stand-in's in-memory state: only what the app posts. Every *Api reads and writes it
 * under the lock that Backend holds while a request is handled.
 */
public class Store {

    /** One approval step of a document: level rseq, its approver, and what they did. */
    public static class Step {
        public String id;
        public int rseq;
        public String userId;
        public String apprtime = "";
        public String appropin = "NA";
        public String opinion = "";
    }

    /**
     * An application (kind qj, bx, cc, wc, wp, ty), a work log (d, w, m) or a draft of either
     * (draft true): its posted fields under the posted names, its steps, copy list and pictures.
     */
    public static class Doc {
        public String id;
        public String kind;
        public String owner;
        public boolean draft;
        public Map<String, String> fields = new LinkedHashMap<>();
        public List<Step> steps = new ArrayList<>();
        public List<String> notes = new ArrayList<>();
        public List<String> imgs = new ArrayList<>();
        public String status = "NA";
        public String revoke = "1";
        public String created;
    }

    public final File filesDir;
    public final String baseUrl;

    /** Members: useroid, guid, memid (the phone), memname, password (md5md5), enterpriseoid, positiondscr, iconimageurl, memtype. */
    public final List<Map<String, String>> users = new ArrayList<>();
    /** Enterprises and departments: enterpriseoid, entname, parent ("" for a top enterprise), topenterpriseoid, address, entlong, entlat, amstarttime, pmstarttime. */
    public final List<Map<String, String>> enterprises = new ArrayList<>();
    public final List<Doc> docs = new ArrayList<>();
    /** System messages: msgid, useroid, tittle, docid, bl_read, time. */
    public final List<Map<String, String>> messages = new ArrayList<>();
    /** Attendance records (signlist) and field records (OutWorkList). */
    public final List<Map<String, String>> signs = new ArrayList<>();
    public final List<Map<String, String>> outworks = new ArrayList<>();
    /** SMS codes by phone + "|" + type, picture codes by yzmId. */
    public final Map<String, String> smsCodes = new HashMap<>();
    public final Map<String, String> imageCodes = new HashMap<>();
    /** Settings: the optional rows that the company shows, table -> colids shown. */
    public final Map<String, List<String>> shownColumns = new HashMap<>();
    /** Settings: the leave types, type -> typeName; type "1" is counted in days, the others in hours. */
    public final Map<String, String> holidayTypes = new LinkedHashMap<>();
    /** Settings: the leave a member may take a year by type, in the type's unit (days for "1", else hours). */
    public final Map<String, String> leaveAllowance = new HashMap<>();
    /** Settings: the version the stand-in reports for the app. */
    public String appVersion = "1.0";
    /** Routes (as Backend names them) that answer as a failing server does, with HTTP 500. */
    public final Set<String> down = new HashSet<>();

    private int seq;

    public Store(File filesDir, String baseUrl) {
        this.filesDir = filesDir;
        this.baseUrl = baseUrl;
        filesDir.mkdirs();
        holidayTypes.put("1", "年假");
        holidayTypes.put("2", "事假");
        holidayTypes.put("3", "病假");
        holidayTypes.put("4", "调休");
        leaveAllowance.put("1", "5");
        leaveAllowance.put("2", "40");
        leaveAllowance.put("3", "80");
        leaveAllowance.put("4", "40");
    }

    /** Forgets everything that was posted (tests start from here). */
    public synchronized void reset() {
        users.clear();
        enterprises.clear();
        docs.clear();
        messages.clear();
        signs.clear();
        outworks.clear();
        smsCodes.clear();
        imageCodes.clear();
        shownColumns.clear();
        down.clear();
    }

    public synchronized String nextId(String prefix) {
        return prefix + (++seq);
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public String fileUrl(String name) {
        return name == null || name.isEmpty() ? "" : baseUrl + "files/" + name;
    }

    /** The member with that live session, or null. */
    public Map<String, String> session(String useroid, String guid) {
        Map<String, String> u = user(useroid);
        return u != null && !guid.isEmpty() && guid.equals(u.get("guid")) ? u : null;
    }

    public Map<String, String> user(String useroid) {
        for (Map<String, String> u : users) {
            if (u.get("useroid").equals(useroid)) {
                return u;
            }
        }
        return null;
    }

    public Map<String, String> userByPhone(String phone) {
        for (Map<String, String> u : users) {
            if (u.get("memid").equals(phone)) {
                return u;
            }
        }
        return null;
    }

    public Map<String, String> enterprise(String oid) {
        for (Map<String, String> e : enterprises) {
            if (e.get("enterpriseoid").equals(oid)) {
                return e;
            }
        }
        return null;
    }

    public Doc doc(String id) {
        for (Doc d : docs) {
            if (d.id.equals(id)) {
                return d;
            }
        }
        return null;
    }

    public String name(String useroid) {
        Map<String, String> u = user(useroid);
        return u == null ? "" : u.get("memname");
    }

    /** A member as the app's User reads it, with its department and top enterprise. */
    public JSONObject userJson(Map<String, String> u) throws JSONException {
        Map<String, String> dept = enterprise(u.get("enterpriseoid"));
        Map<String, String> top = dept == null ? null : enterprise(dept.get("topenterpriseoid"));
        JSONObject jo = new JSONObject();
        for (String k : new String[]{"useroid", "guid", "memid", "memname", "positiondscr", "memtype", "enterpriseoid"}) {
            jo.put(k, u.get(k) == null ? "" : u.get(k));
        }
        jo.put("iconimageurl", fileUrl(u.get("iconimageurl")));
        jo.put("entname", dept == null ? "" : dept.get("entname"));
        jo.put("topenterpriseoid", top == null ? "" : top.get("enterpriseoid"));
        jo.put("topentname", top == null ? "" : top.get("entname"));
        jo.put("topentaddr", top == null ? "" : top.get("address"));
        jo.put("type", "2");
        jo.put("talkStatus", "");
        return jo;
    }

    /** A new system message for a member about a document; its link is the notice page. */
    public Map<String, String> notify(String useroid, String title, String docId) {
        Map<String, String> m = new HashMap<>();
        m.put("msgid", nextId("m"));
        m.put("useroid", useroid);
        m.put("tittle", title);
        m.put("docid", docId);
        m.put("bl_read", "N");
        m.put("time", now());
        messages.add(0, m);
        return m;
    }

    /** The page (from 1) of a list, 15 a page. */
    public static <T> List<T> page(List<T> all, String page) {
        int p = 1;
        try {
            p = Math.max(1, Integer.parseInt(page));
        } catch (NumberFormatException ignored) {
        }
        int from = Math.min(all.size(), (p - 1) * 15);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + 15)));
    }

    public static String newGuid() {
        return UUID.randomUUID().toString();
    }

    public static JSONArray array(List<?> items) {
        JSONArray a = new JSONArray();
        for (Object o : items) {
            a.put(o);
        }
        return a;
    }
}
