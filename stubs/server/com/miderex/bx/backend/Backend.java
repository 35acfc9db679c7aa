package com.miderex.bx.backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * Stand-in for the app's backend server, which cannot be had here: a small working replacement
 * on NanoHTTPD at 127.0.0.1 (a free port), with in-memory state ({@link Store}) and no data but
 * what the app posts. Each area's endpoints are registered by its *Api class.
 *
 * Answers use the envelope that MCallback reads: {"result":1,"msg":..,"data":..} on success,
 * {"result":2,"resultcode":0,"msg":reason} on refusal, and result -2 when a request's
 * useroid/guid is no live session. Uploaded files are kept and served back under /files/.
 */
public class Backend extends NanoHTTPD {

    /** A request: its posted parameters, its uploaded files (field -> stored name) and its caller. */
    public static class Req {
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, String> files = new HashMap<>();
        public Map<String, String> user;

        public String get(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }
    }

    /** Answers a request: a JSONObject (the envelope) or a String (sent as plain text). */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    /** Thrown by a handler to refuse a request with a message (result 2). */
    public static class Refuse extends RuntimeException {
        public Refuse(String msg) {
            super(msg);
        }
    }

    private static Backend instance;

    public final Store store;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Boolean> needsUser = new HashMap<>();

    public Backend() throws IOException {
        super("127.0.0.1", 0);
        start(SOCKET_READ_TIMEOUT, true);
        store = new Store(new File(System.getProperty("java.io.tmpdir"), "bx-backend-" + getListeningPort()),
                "http://127.0.0.1:" + getListeningPort() + "/");
        AccountApi.register(this);
        PeopleApi.register(this);
        FormApi.register(this);
        ApprovalApi.register(this);
        DraftApi.register(this);
        LogApi.register(this);
        SignApi.register(this);
        MessageApi.register(this);
    }

    /**
     * The one stand-in of this JVM, started on first use; the app's Global.URL setting
     * (system property "bx.server") is pointed at it.
     */
    public static synchronized Backend get() {
        if (instance == null) {
            try {
                instance = new Backend();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("bx.server", instance.url());
        }
        return instance;
    }

    public String url() {
        return store.baseUrl;
    }

    /** Registers an endpoint that anyone may call. route: a path ("appUser/login") or path#command ("WorkService#signlist"). */
    public void open(String route, Handler h) {
        routes.put(route, h);
        needsUser.put(route, false);
    }

    /** Registers an endpoint that needs a live session (useroid and guid). */
    public void user(String route, Handler h) {
        routes.put(route, h);
        needsUser.put(route, true);
    }

    /** A success envelope; more top-level keys (data1, data2...) may be put on it. */
    public static JSONObject ok(String msg, Object data) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("result", 1);
        jo.put("resultcode", 1);
        jo.put("msg", msg);
        jo.put("data", data == null ? "" : data);
        return jo;
    }

    public static JSONObject refusal(int result, String msg) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("result", result);
        jo.put("resultcode", 0);
        jo.put("msg", msg);
        return jo;
    }

    @Override
    public Response serve(IHTTPSession session) {
        String path = session.getUri().replaceFirst("^/+", "");
        try {
            if (path.startsWith("files/")) {
                File f = new File(store.filesDir, path.substring(6));
                if (!f.isFile()) {
                    return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
                }
                return newFixedLengthResponse(Response.Status.OK, "image/jpeg", new FileInputStream(f), f.length());
            }
            Req req = new Req();
            // okhttp's multipart text parts carry no charset: they are UTF-8.
            String ct = session.getHeaders().get("content-type");
            if (ct != null && ct.startsWith("multipart/") && !ct.contains("charset")) {
                session.getHeaders().put("content-type", ct + "; charset=UTF-8");
            }
            // NanoHTTPD puts the file parts here in their order.
            Map<String, String> fileParts = new LinkedHashMap<>();
            if (session.getMethod() == Method.POST || session.getMethod() == Method.PUT) {
                session.parseBody(fileParts);
            }
            for (Map.Entry<String, java.util.List<String>> e : session.getParameters().entrySet()) {
                if (!e.getValue().isEmpty()) {
                    req.params.put(e.getKey(), e.getValue().get(0));
                }
            }
            int part = 0;
            for (Map.Entry<String, String> e : fileParts.entrySet()) {
                if ("postData".equals(e.getKey())) {
                    continue;
                }
                // NanoHTTPD lists each file's name as a parameter, and appends its index to the
                // part name of every file part after the first (file1 -> file11): undo both.
                req.params.remove(e.getKey());
                String field = part == 0 ? e.getKey()
                        : e.getKey().substring(0, e.getKey().length() - String.valueOf(part).length());
                part++;
                String name = store.nextId("f") + ".jpg";
                Files.copy(new File(e.getValue()).toPath(), new File(store.filesDir, name).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
                req.files.put(field, name);
            }
            String route = req.params.containsKey("command") && routes.containsKey(path + "#" + req.get("command"))
                    ? path + "#" + req.get("command") : path;
            Handler h = routes.get(route);
            if (store.down.contains(route)) {
                return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "down: " + route);
            }
            if (h == null) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "no such endpoint: " + route);
            }
            Object answer;
            synchronized (store) {
                if (!req.get("useroid").isEmpty() || Boolean.TRUE.equals(needsUser.get(route))) {
                    req.user = store.session(req.get("useroid"), req.get("guid"));
                }
                if (req.user == null && (Boolean.TRUE.equals(needsUser.get(route)) || !req.get("useroid").isEmpty())) {
                    answer = refusal(-2, "您的账号已在其他设备登录，请重新登录");
                } else {
                    try {
                        answer = h.handle(req);
                    } catch (Refuse r) {
                        answer = refusal(2, r.getMessage());
                    }
                }
            }
            if (answer instanceof JSONObject) {
                return newFixedLengthResponse(Response.Status.OK, "application/json; charset=UTF-8", answer.toString());
            }
            String text = String.valueOf(answer);
            return newFixedLengthResponse(Response.Status.OK,
                    (text.startsWith("<html") ? "text/html" : "text/plain") + "; charset=UTF-8", text);
        } catch (Exception e) {
            e.printStackTrace();
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e));
        }
    }
}
