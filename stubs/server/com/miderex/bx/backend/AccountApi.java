package com.miderex.bx.backend;

import org.json.JSONObject;

import java.io.File;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * The backend stand-in's account endpoints (see Backend): picture and SMS codes, registering a
 * company, login, resetting the password, the user's own name, position and avatar, and the app
 * version. SMS codes go to the log (the SMS gateway is outside the server) and stay readable in
 * Store.smsCodes under phone + "|" + type.
 */
class AccountApi {
    private static final Random RANDOM = new SecureRandom();

    static void register(Backend b) {
        final Store s = b.store;
        b.open("appUser/gainCode", req -> {
            String yzmId = s.nextId("y");
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 4; i++) {
                code.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(RANDOM.nextInt(32)));
            }
            s.imageCodes.put(yzmId, code.toString());
            JSONObject data = new JSONObject();
            data.put("yzmId", yzmId);
            data.put("yzm", code.toString());
            return Backend.ok("", data);
        });
        b.open("appUser/sMSCode", req -> {
            String phone = req.get("mobilephone");
            String type = req.get("type");
            if (phone.isEmpty()) {
                throw new Backend.Refuse("请输入手机号");
            }
            if ("1".equals(type)) {
                String yzm = s.imageCodes.get(req.get("yzmId"));
                if (yzm == null || !yzm.equalsIgnoreCase(req.get("yzm"))) {
                    throw new Backend.Refuse("图形验证码错误");
                }
                if (s.userByPhone(phone) == null) {
                    throw new Backend.Refuse("该手机号未注册");
                }
            } else if (s.userByPhone(phone) != null) {
                throw new Backend.Refuse("该手机号已注册");
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            s.smsCodes.put(phone + "|" + type, code);
            System.out.println("[backend] SMS code for " + phone + " (type " + type + "): " + code);
            return Backend.ok("验证码已发送", "");
        });
        b.open("appUser/entPhoneCheck", req -> {
            checkCode(s, req.get("phone"), "6", req.get("phoneCode"));
            return Backend.ok("验证成功", "");
        });
        b.open("appUser/companyRegist", req -> {
            String phone = req.get("phone");
            if (s.userByPhone(phone) != null) {
                throw new Backend.Refuse("该手机号已注册");
            }
            if (!s.smsCodes.containsKey(phone + "|6")) {
                throw new Backend.Refuse("请先验证手机号");
            }
            s.smsCodes.remove(phone + "|6");
            Map<String, String> e = new HashMap<>();
            String oid = s.nextId("e");
            e.put("enterpriseoid", oid);
            e.put("parent", "");
            e.put("topenterpriseoid", oid);
            for (String k : new String[]{"entname", "address", "entlong", "entlat", "amstarttime", "pmstarttime"}) {
                e.put(k, req.get(k));
            }
            s.enterprises.add(e);
            Map<String, String> u = new HashMap<>();
            u.put("useroid", s.nextId("u"));
            u.put("guid", "");
            u.put("memid", phone);
            u.put("memname", req.get("name"));
            u.put("password", req.get("pwd"));
            u.put("enterpriseoid", oid);
            u.put("positiondscr", "");
            u.put("iconimageurl", "");
            u.put("memtype", "1");
            s.users.add(u);
            return Backend.ok("注册成功", "");
        });
        b.open("appUser/login", req -> {
            Map<String, String> u = s.userByPhone(req.get("mobilephone"));
            if (u == null) {
                throw new Backend.Refuse("该手机号未注册");
            }
            if (!u.get("password").equals(req.get("passward"))) {
                throw new Backend.Refuse("密码错误");
            }
            u.put("guid", Store.newGuid());
            return Backend.ok("登录成功", s.userJson(u));
        });
        b.open("appUser/forgetpassword", req -> {
            Map<String, String> u = s.userByPhone(req.get("phone"));
            if (u == null) {
                throw new Backend.Refuse("该手机号未注册");
            }
            checkCode(s, req.get("phone"), "1", req.get("phoneCode"));
            if (!req.get("psw1").equals(req.get("psw2"))) {
                throw new Backend.Refuse("两次输入的密码不一致");
            }
            s.smsCodes.remove(req.get("phone") + "|1");
            u.put("password", req.get("psw1"));
            u.put("guid", "");
            return Backend.ok("密码已重置", "");
        });
        b.user("UserService#changeuserinfo", req -> {
            if (req.get("memname").isEmpty()) {
                throw new Backend.Refuse("请输入姓名");
            }
            req.user.put("memname", req.get("memname"));
            req.user.put("positiondscr", req.get("posdscr"));
            return Backend.ok("修改成功", s.userJson(req.user));
        });
        b.open("UserService/head#upload", req -> {
            if (!req.files.containsKey("file0")) {
                throw new Backend.Refuse("请选择图片");
            }
            return req.files.get("file0");
        });
        b.user("UserService#changeusericon", req -> {
            String name = req.get("imagename");
            if (name.isEmpty() || !new File(s.filesDir, name).isFile()) {
                throw new Backend.Refuse("图片不存在");
            }
            req.user.put("iconimageurl", name);
            return Backend.ok("头像修改成功", s.userJson(req.user));
        });
        b.open("SystemService/verson", req -> {
            JSONObject data = new JSONObject();
            data.put("version", s.appVersion);
            return Backend.ok("", data);
        });
    }

    private static void checkCode(Store s, String phone, String type, String code) {
        String sent = s.smsCodes.get(phone + "|" + type);
        if (sent == null || !sent.equals(code)) {
            throw new Backend.Refuse("验证码错误");
        }
    }
}
