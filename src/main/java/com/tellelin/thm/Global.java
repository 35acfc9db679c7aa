/*
 * Serves as the Android Application object and as a static gateway to the server. onCreate sets up
 * the shared OkHttpUtils client, starts JPush and configures XUpdate, then stores the Application
 * and its context in static fields that many helpers read through getInstance or getContext. The
 * signed-in User and the member list live in static fields that are filled lazily from
 * Java-serialized files in FileUtils.getCaches() and written back on background threads.
 * SharedPreferencesUtils keeps the saved username, password and member id that choose those files.
 * Each remaining static method builds a HashMap of string parameters, appends an action to URL and
 * hands both to an MAQuery call with the caller's callback, so results arrive only through that
 * callback.
 */
package com.tellelin.thm;

import Decoder.BASE64Decoder;
import Decoder.BASE64Encoder;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.tellelin.framework.MAQuery;
import com.tellelin.framework.MStringCallback;
import com.tellelin.framework.utils.FileUtils;
import com.tellelin.framework.utils.MD5Util;
import com.tellelin.framework.utils.OKHttpUpdateHttpService;
import com.tellelin.framework.utils.SharedPreferencesUtils;
import com.tellelin.framework.utils.SystemUtils;
import com.lantalor.entities.User;
import com.mic.etoast2.Toast;
import com.xuexiang.xupdate.XUpdate;
import com.xuexiang.xupdate.entity.UpdateError;
import com.xuexiang.xupdate.listener.OnUpdateFailureListener;
import com.xuexiang.xupdate.utils.UpdateUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class Global extends Application {

    /**
     * When true, onCreate turns on OkHttpUtils debug output under the tag "framework". In this
     * class it is read only in onCreate, so changing it later has no effect on the already
     * configured client.
     */
    public static boolean DEBUG = true;

    /**
     * Base address for every request built below, read from the "bx.server" system property with a
     * built-in default. It must end with a slash because callers join it directly, e.g. URL +
     * APPUSER + "login" gives the base followed by "appUser/login".
     */
    public static final String URL = System.getProperty("bx.server", "http://app.oa-service.example/");

    /**
     * Ends with "docno=", so a caller appends a document number straight onto this string to get
     * the notice address.
     */
    public static final String NOTICE = URL + "SystemService/uShopNote?docno=";

    /**
     * Version-check address built at class load from URL, so it follows any "bx.server" override.
     */
    public static final String UPDATEURL = URL + "SystemService/androidVersion";

    /**
     * Carries its own trailing slash, so account methods append bare action names such as "login"
     * or "gainCode". The service names below have no slash and are either used alone or followed
     * by "/action".
     */
    public static final String APPUSER = "appUser/";

    /**
     * Service path segment. Calls that post to the bare segment choose the server action through a
     * "command" parameter, while others append "/head" or similar after it.
     */
    public static final String USER_SERVICE = "UserService";

    /**
     * Message service segment; every use below appends "/action" except deleteMessage and
     * readMessage, which post to the bare segment with a "command" value.
     */
    public static final String MSG_SERVICE = "MsgService";

    /**
     * Segment under which the draft save, edit and submit endpoints and the version query are
     * reached.
     */
    public static final String SYSTEM_SERVICE = "SystemService";

    /**
     * Segment for attendance and approval calls. Most post to the bare segment and pick the action
     * by "command", e.g. "signlist" or "approffwork".
     */
    public static final String WORK_SERVICE = "WorkService";

    /**
     * Segment for field-work sign-in list, saving and detail calls.
     */
    public static final String OUT_WORK_SERVICE = "OutWorkService";

    /**
     * Segment used by the add* submissions, the revoke calls, the holiday type lists and
     * getCommonMember.
     */
    public static final String NEWWORK = "newWork";

    /**
     * Fixed page addresses that are not built from URL, so overriding "bx.server" does not move
     * them.
     */
    public static final String TERM_URL1 = "http://app.oa-service.example/user_service.html";

    public static final String TERM_URL2 = "http://app.oa-service.example/privacy_policy.html";

    public static final String HELP = "http://app.oa-service.example/z_html_page/help_file/read.html";

    /**
     * In-memory copy of the member list. It is null until getMemberlist loads it from disk or
     * setMemberList assigns it, and logout does not reset it.
     */
    private static ArrayList<User> memberlist;

    /**
     * Current user. It is public, so code that reads the field directly can see null where
     * getUserInstance would first try the disk cache.
     */
    public static User user;

    /**
     * Application context, assigned in onCreate and null before that.
     */
    private static Context context;

    /**
     * Returns the context stored in onCreate; readMembers and writeMembers pass it to
     * SharedPreferencesUtils.readUser to build their file name.
     */
    public static Context getContext() {
        return context;
    }

    /**
     * Returns the Application stored in onCreate, or null before it runs. Login info, the device
     * UUID and the app version are all read through this object.
     */
    public static Global getInstance() {
        return instance;
    }

    /**
     * Set once in onCreate; the process has a single Application object, so the field is not
     * reassigned afterwards.
     */
    private static Global instance;

    /**
     * Lazy loader. When no user is in memory it reads the saved member id from preferences and
     * deserializes the cache file keyed by that id. A missing or unreadable file leaves user null,
     * so the disk read is retried on every later call until a user is found or set.
     */
    public static User getUserInstance() {
        if (user == null) {
            String memId = SharedPreferencesUtils.readMemId(getInstance());
            user = readCachedUserInfo(memId);
        }
        return user;
    }

    /**
     * Replaces only the in-memory user; nothing is written to the cache file, so call
     * writeCachedUserInfo as well if the change must survive a restart.
     */
    public static void setUserInstance(User u) {
        user = u;
    }

    /**
     * Drops only the in-memory user. The next getUserInstance call reloads it from disk if a
     * member id is still saved.
     */
    public static void clearUser() {
        user = null;
    }

    @Override
    public void onCreate() {

        // Application.onCreate must be called first, before the libraries below are set up with
        // this object.
        super.onCreate();

        // Touches the OkHttpUtils singleton and its client before the timeout is changed; the
        // returned client itself is not kept.
        OkHttpUtils.getInstance().getOkHttpClient();
        // Connect timeout of 100000 ms, which is 100 seconds.
        OkHttpUtils.getInstance().setConnectTimeout(100000, TimeUnit.MILLISECONDS);
        // OkHttpUtils logging depends on DEBUG, while JPush debug mode just below is switched on
        // in every case.
        if (DEBUG) {
            OkHttpUtils.getInstance().debug("framework");
        }

        JPushInterface.setDebugMode(true);
        // JPush is initialised with the Application itself; logout later stops it through
        // JPushInterface.stopPush.
        JPushInterface.init(this);
        // The static context and instance are assigned only here. Any static helper that reads
        // getInstance or getContext, including getUserInstance, must not run before this point.
        context = getApplicationContext();

        instance = this;

        // Global XUpdate setup: update checks use GET, are not restricted to Wi-Fi and do not run
        // in automatic mode. Every check carries VersionCode and AppKey (the package name) as
        // common parameters. init(this) must stay the last call in the chain so it applies all the
        // settings above.
        XUpdate.get()
                .debug(true)
                .isWifiOnly(false)                                      //不限于wifi下检查版本更新
                .isGet(true)                                            //使用get请求检查版本
                .isAutoMode(false)                                      //非自动模式
                .param("VersionCode", UpdateUtils.getVersionCode(this))     //设置公共请求参数
                .param("AppKey", getPackageName())
                .setOnUpdateFailureListener(new OnUpdateFailureListener() { //设置版本更新出错的监听
                    @Override
                    public void onFailure(UpdateError error) {
                        // Failures are only written to the debug log as error code and detail
                        // message; the user is shown nothing from here.
                        Log.d("-----",error.getCode()+"");
                        Log.d("---------",error.getDetailMsg()+"");

                    }
                })
                .setIUpdateHttpService(new OKHttpUpdateHttpService())   //实现网络请求功能
                .init(this);


    }

    /**
     * Signs out. It resets the cart unread counter to 0, forgets the saved password and member id,
     * and keeps the saved username only when keepUser is true. The user is fetched before
     * keepLoginInfo blanks the member id. Reversing those two steps would make getUserInstance
     * look up the cache with an empty id and miss the user's file.
     */
    public static void logout(boolean keepUser) {
        SharedPreferencesUtils.keepCartUnread(getInstance(), 0);
        User u = getUserInstance();
        // keepUser true passes null, which keepLoginInfo treats as "leave the saved username
        // alone"; false stores "". Password and member id are set to "" in both cases.
        keepLoginInfo(keepUser ? null : "", "", "");
        // With no user in memory or cache, nothing is removed and only the preferences are reset.
        if (u != null) {
            //delete local data when change account
            writeCachedUserInfo(u.getUseroid(), null);
            clearUser();
        }

        // Push is stopped only when it is still running. Any exception is printed and swallowed so
        // that logout completes and never throws from this step.
        try {
            if (!JPushInterface.isPushStopped(getInstance())) {
                JPushInterface.stopPush(getInstance().getApplicationContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A null user skips the username write entirely, while pwd and memId are written whatever
     * their value, including null.
     */
    public static void keepLoginInfo(String user, String pwd, String memId) {
        if (user != null) {
            SharedPreferencesUtils.keepUser(Global.getInstance(), user);
        }
        SharedPreferencesUtils.keepPwd(Global.getInstance(), pwd);
        SharedPreferencesUtils.keepMemId(Global.getInstance(), memId);
    }

    /**
     * Reads a User serialized by writeCachedUserInfo. The file name is the Base64 of "u" followed
     * by the key, e.g. key "12" gives "u12", which encodes to "dTEy". Any failure (missing file,
     * another class in the stream, bad data) is swallowed and returns null. getUserInstance keys
     * by the saved member id, while logout keys by the user's getUseroid().
     */
    public static User readCachedUserInfo(final String userCode) {
        File cacheFile = new File(FileUtils.getCaches(), Global.getBase64("u" + userCode));
        ObjectInputStream oos = null;
        User data = null;
        try {
            oos = new ObjectInputStream(new FileInputStream(cacheFile));
            // The cast throws ClassCastException if the file holds another type. The catch below
            // turns that into a null result as well.
            data = (User) oos.readObject();
        } catch (Exception e) {

        } finally {
            // The stream is closed whether or not reading succeeded; if closing fails, any object
            // already read is discarded and null is returned.
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    data = null;
                }
            }
        }
        return data;
    }

    /**
     * Writes on a new thread and returns at once, so callers cannot tell when or whether the write
     * finished. Errors are ignored. Two quick writes for the same key are not ordered, so the last
     * one to finish wins. Passing null stores a serialized null, which is how logout empties a
     * user's cache.
     */
    public static void writeCachedUserInfo(final String userCode, final User user) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Same file name rule as readCachedUserInfo, so a value written under a key is
                // read back under that same key.
                File cacheFile = new File(FileUtils.getCaches(), Global.getBase64("u" + userCode));
                ObjectOutputStream oos = null;
                try {
                    oos = new ObjectOutputStream(new FileOutputStream(cacheFile));
                    oos.writeObject(user);
                } catch (Exception e) {
                } finally {
                    if (oos != null) {
                        try {
                            oos.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Loads the member list written by writeMembers. The file name is the saved username followed
     * by the Base64 of "member" ("bWVtYmVy"), so each saved username has its own file. After
     * logout(false) the saved username is "" and the name is just the Base64 part. Any failure
     * returns null.
     */
    public static ArrayList<User> readMembers() {
        File cacheFile = new File(FileUtils.getCaches(), SharedPreferencesUtils.readUser(getContext()) + Global.getBase64("member"));
        ObjectInputStream oos = null;
        ArrayList<User> data = null;
        try {
            oos = new ObjectInputStream(new FileInputStream(cacheFile));
            // Unchecked cast: the elements are not checked here, so a list holding other types
            // would fail only later, where an element is used as a User.
            data = (ArrayList<User>) oos.readObject();
        } catch (Exception e) {

        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    // A failure while closing discards a list that was already read, giving null
                    // as in readCachedUserInfo.
                    data = null;
                }
            }
        }
        return data;
    }

    /**
     * Writes on a background thread and returns immediately, with errors ignored. The file name is
     * computed when the thread runs, not when this method is called. If the saved username changes
     * in between, the list lands in the file for the new name.
     */
    public static void writeMembers(final ArrayList<User> memberlist) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File cacheFile = new File(FileUtils.getCaches(), SharedPreferencesUtils.readUser(getContext()) + Global.getBase64("member"));
                ObjectOutputStream oos = null;
                try {
                    oos = new ObjectOutputStream(new FileOutputStream(cacheFile));
                    // The list object is serialized from the other thread. If the caller changes
                    // it at the same time, the write can fail or capture a partly changed list.
                    oos.writeObject(memberlist);
                } catch (Exception e) {
                } finally {
                    if (oos != null) {
                        try {
                            oos.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Encodes the text's UTF-8 bytes as Base64, e.g. "u12" gives "dTEy". UTF-8 support is required
     * on every Java platform, so the null branch is not reached in practice. A null text throws
     * NullPointerException at getBytes.
     */
    public static String getBase64(String text) {
        byte[] data = null;
        try {
            data = text.getBytes("utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // data stays null only if the UTF-8 lookup above failed.
        if (data != null) {
            BASE64Encoder encoder = new BASE64Encoder();
            return encoder.encode(data);
        }
        return null;
    }

    /**
     * Reverses getBase64: decodes Base64 to bytes and reads them as UTF-8. A null input or any
     * decoding error returns null instead of throwing.
     */
    public static String getFromBase64(String text) {
        if (text != null) {
            BASE64Decoder decoder = new BASE64Decoder();
            try {
                byte[] b = decoder.decodeBuffer(text);
                return new String(b, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Sends the phone number and the password after two rounds of MD5Util.MD5, plus a device
     * description: "Android" plus the OS version, the device UUID, the local IP, the app version
     * and app "1". Keys are sent as written, so renaming "passward" or "sysverson" changes what
     * the server receives.
     */
    public static void login(Context context, String phone, String password, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("mobilephone", phone);
        // Hashing twice means the plain password never leaves the device; the server sees only MD5
        // of the MD5 hex string.
        String md5Pwd = MD5Util.MD5(MD5Util.MD5(password));
        map.put("passward", md5Pwd);
        map.put("sysverson", "Android" + SystemUtils.getSystemVersion());
        map.put("devid", SystemUtils.getUUID(Global.getInstance()));
        map.put("ipaddress", SystemUtils.getLocalIpAddress());
        map.put("appversion", SystemUtils.getAppVersion(Global.getInstance()));
        map.put("app", "1");
        // Uses MAQuery.ajax0 with the loading flag set to true, like the other account calls
        // before entPhoneCheck.
        MAQuery.ajax0(context, true, Global.URL + APPUSER + "login", map, callback);
    }

    /**
     * Both new-password fields are double-MD5 hashed the same way as in login. There is no local
     * check that psw1 and psw2 match, so both hashes are sent for the server to compare.
     */
    public static void forgetpwd(Context context, String phone, String psw1, String psw2, String phoneCode, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("psw1", MD5Util.MD5(MD5Util.MD5(psw1)));
        map.put("psw2", MD5Util.MD5(MD5Util.MD5(psw2)));
        map.put("phoneCode", phoneCode);
        map.put("version", "2.0");
        map.put("app", "1");
        MAQuery.ajax0(context, true, Global.URL + APPUSER + "forgetpassword", map, callback);
    }

    /**
     * Requests an SMS code for the given purpose type. The yzmId and yzm values are passed through
     * unchanged along with device id, IP and app version, under version "2.0".
     */
    public static void sendSmsCode(Context context, String mobilePhone, String type, String yzmId, String yzm, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("mobilephone", mobilePhone);
        map.put("type", type);
        map.put("devid", SystemUtils.getUUID(Global.getInstance()));
        map.put("ipaddress", SystemUtils.getLocalIpAddress());
        map.put("appversion", SystemUtils.getAppVersion(Global.getInstance()));
        map.put("yzmId", yzmId);
        map.put("yzm", yzm);
        map.put("version", "2.0");
        map.put("app", "1");
        MAQuery.ajax0(context, true, Global.URL + APPUSER + "sMSCode", map, callback);
    }

    /**
     * Only the version "1.1" and app flag are sent; the callback receives whatever the gainCode
     * action returns.
     */
    public static void getImageCode(Context context, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("version", "1.1");
        map.put("app", "1");
        MAQuery.ajax0(context, true, Global.URL + APPUSER + "gainCode", map, callback);
    }

    /**
     * Uploads the file through ajax0withFile4Portrait with no form map (null). imgName goes both
     * into the query string and in as the upload name. It is appended to the address as is, so it
     * must not contain characters with meaning in a URL such as '&' or '#'. The callback is
     * OkHttpUtils' StringCallback, not MStringCallback.
     */
    public static void uploadPortrait(Context context, File img, String imgName, StringCallback callback) {
        MAQuery.ajax0withFile4Portrait(context, true, Global.URL + USER_SERVICE + "/head?command=upload&maxfilesize=1&reqtype=usericon&filename=" + imgName, null, imgName, img, callback);
    }

    /**
     * Registers an enterprise; coordinates and the morning and afternoon start times are sent as
     * the caller's strings without parsing. The admin password is double-MD5 hashed like the login
     * password, so the same plain password later logs in.
     */
    public static void companyRegist(Context context, String entname, String entlong, String entlat, String address,
                                     String phone, String pwd, String name, String amstarttime, String pmstarttime,
                                     MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("entname", entname);
        map.put("entlong", entlong);
        map.put("entlat", entlat);
        map.put("address", address);
        map.put("phone", phone);
        map.put("pwd", MD5Util.MD5(MD5Util.MD5(pwd)));
        map.put("name", name);
        map.put("amstarttime", amstarttime);
        map.put("pmstarttime", pmstarttime);
        MAQuery.ajax0(context, true, Global.URL + APPUSER + "companyRegist", map, callback);
    }

    /**
     * Unlike the account calls above it goes through MAQuery.ajax rather than ajax0.
     */
    public static void entPhoneCheck(Context context, String phone, String phoneCode, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("phoneCode", phoneCode);
        MAQuery.ajax(context, true, Global.URL + APPUSER + "entPhoneCheck", map, callback);
    }

    /**
     * Posts to the bare USER_SERVICE path with command "changeusericon"; path is sent as the image
     * name, not as a local file.
     */
    public static void changePortrait(Context context, String path, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("command", "changeusericon");
        map.put("imagename", path);
        MAQuery.ajax(context, true, Global.URL + USER_SERVICE, map, callback);
    }

    /**
     * The name and position text are sent under the "changeuserinfo" command. The cached User is
     * not updated here, so callers must call setUserInstance and writeCachedUserInfo themselves if
     * they want local data to match.
     */
    public static void changeUserinfo(Context context, String memname, String posdscr, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("command", "changeuserinfo");
        map.put("memname", memname);
        map.put("posdscr", posdscr);
        map.put("app", "1");
        MAQuery.ajax(context, true, Global.URL + USER_SERVICE, map, callback);
    }

    /**
     * Runs with the loading flag false, as does readMessage below.
     */
    public static void deleteMessage(Context context, String msgid, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("command", "msgdelete");
        map.put("msgid", msgid);
        MAQuery.ajax(context, false, Global.URL + MSG_SERVICE, map, callback);
    }

    public static void readMessage(Context context, String msgid, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("command", "readmsg");
        map.put("msgid", msgid);
        MAQuery.ajax(context, false, Global.URL + MSG_SERVICE, map, callback);
    }

    /**
     * Sends an empty parameter map; only the path selects the action.
     */
    public static void getMessageNumber(Context context, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        MAQuery.ajax(context, false, Global.URL + MSG_SERVICE + "/unreadmsgnum", map, callback);
    }

    /**
     * The page number goes out as its decimal string through page + "", e.g. 3 becomes "3"; the
     * same conversion is used by every paged call below.
     */
    public static void getSystemMessageList(Context context, boolean showLoading, String type, int page, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", type);
        map.put("page", page + "");
        MAQuery.ajax(context, showLoading, Global.URL + MSG_SERVICE + "/unreadmsgnumlist", map, callback);
    }


    //系统消息
    public static void systemNotice(Context context, boolean showLoading, int page, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("page", page + "");
        MAQuery.ajax(context, showLoading, Global.URL + NEWWORK + "/systemNotice", map, callback);
    }

    //系统消息删除
    public static void deleteMsg(Context context, boolean showLoading, String type, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", type);
        MAQuery.ajax(context, showLoading, Global.URL + MSG_SERVICE + "/deleteMsg", map, callback);
    }

    /**
     * Fetches the members of one enterprise with command "entmemberlist" and version "3.1.0".
     */
    public static void getMember(Context context, String entoid, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("command", "entmemberlist");
        map.put("entoid", entoid);
        map.put("version", "3.1.0");
        MAQuery.ajax(context, true, Global.URL + USER_SERVICE, map, callback);
    }

    /**
     * Adds a staff member to an enterprise; phoneCode is sent unchanged for the server to check.
     */
    public static void addCompanyStaff(Context context, String memname, String phone, String positiondscr, String phoneCode, String enterpriseoid,
                                       MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("memname", memname);
        map.put("phone", phone);
        map.put("positiondscr", positiondscr);
        map.put("phoneCode", phoneCode);
        map.put("enterpriseoid", enterpriseoid);
        MAQuery.ajax(context, true, Global.URL + APPUSER + "addCompanyStaff", map, callback);
    }

    /**
     * Command "entMemberAllList" with no other parameters.
     */
    public static void getAllMember(Context context, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("command", "entMemberAllList");
        MAQuery.ajax(context, true, Global.URL + USER_SERVICE, map, callback);
    }

    /**
     * Loading flag false, so this call runs without the indicator the other attendance calls
     * request.
     */
    public static void getSinginfo(Context context, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("command", "signinremind");
        MAQuery.ajax(context, false, Global.URL + WORK_SERVICE, map, callback);
    }

    /**
     * Empty parameter map; the path alone selects the action.
     */
    public static void querySignStatus(Context context, boolean showLoading, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        MAQuery.ajax(context, showLoading, Global.URL + WORK_SERVICE + "/querySignStatus", map, callback);
    }

    /**
     * Records an attendance sign-in with status, position, place, a success flag and a reason. The
     * device UUID is added here rather than by the caller, so the record always carries this
     * device's id.
     */
    public static void saveSinginfo(Context context, String status, String slong, String slat, String splace, String succyn, String reason, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("command", "addsignmsg");
        map.put("status", status);
        map.put("slong", slong);
        map.put("slat", slat);
        map.put("splace", splace);
        map.put("succyn", succyn);
        map.put("reason", reason);
        map.put("devid", SystemUtils.getUUID(Global.getInstance()));
        MAQuery.ajax(context, true, Global.URL + WORK_SERVICE, map, callback);
    }

    //外勤打卡
    public static void checkSign(Context context, String slong, String slat, String splace, String succyn, String reason, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("slong", slong);
        map.put("slat", slat);
        map.put("splace", splace);
        map.put("succyn", succyn);
        map.put("reason", reason);
        map.put("devid", SystemUtils.getUUID(Global.getInstance()));
        MAQuery.ajax(context, true, Global.URL + WORK_SERVICE + "/checkSign", map, callback);
    }

    /**
     * Note the argument order (page before showLoading), which differs from the other paged list
     * calls.
     */
    public static void getSignlist(Context context, int page, boolean showLoading, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("command", "signlist");
        map.put("page", page + "");
        MAQuery.ajax(context, showLoading, Global.URL + WORK_SERVICE, map, callback);
    }

    /**
     * No parameters and no page number, so the whole list comes back in one response.
     */
    public static void getOutSignlist(Context context, boolean showLoading, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        MAQuery.ajax(context, showLoading, Global.URL + OUT_WORK_SERVICE + "/OutWorkList", map, callback);
    }

    /**
     * filename is used twice, as the value of form field "file0" and as the upload name. The
     * request goes through ajaxwithFile4Portrait, a different MAQuery method from the
     * ajax0withFile4Portrait used by uploadPortrait.
     */
    public static void saveSign2(Context context, String address, String remark, File file, String filename, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("address", address);
        map.put("remark", remark);
        map.put("file0", filename);
        MAQuery.ajaxwithFile4Portrait(context, true, Global.URL + OUT_WORK_SERVICE + "/saveOutWork", map, filename, file, callback);
    }

    /**
     * Detail lookup keyed by type plus document number.
     */
    public static void signInDetail(Context context, String type, String docno, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", type);
        map.put("docno", docno);
        MAQuery.ajax(context, true, Global.URL + OUT_WORK_SERVICE + "/WorkDetails", map, callback);
    }

    //休假列表
    public static void getRestList(Context context, String timeStart, String timeEnd, String type, int page, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("timeStart", timeStart);
        map.put("timeEnd", timeEnd);
        map.put("type", type);
        map.put("page", page + "");
        MAQuery.ajax(context, true, Global.URL + "apiGoodRestManage/goodRestList", map, callback);
    }

    /**
     * Command "showappricon" with a table name; the reply is passed straight to the callback.
     */
    public static void showappricon(Context context, String tablename, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("command", "showappricon");
        map.put("tablename", tablename);
        MAQuery.ajax(context, true, Global.URL + WORK_SERVICE, map, callback);
    }

    /**
     * Paged approval list filtered by type and status, selected by command "accraditationlist" on
     * WORK_SERVICE.
     */
    public static void accraditation(Context context, int page, String type, String status, boolean showLoading, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("page", page + "");
        map.put("command", "accraditationlist");
        map.put("type", type);
        map.put("status", status);
        MAQuery.ajax(context, showLoading, Global.URL + WORK_SERVICE, map, callback);
    }

    /**
     * Like accraditation but posted to "approval/accoperationlist", with an extra memname filter
     * and no command field.
     */
    public static void accoperation(Context context, int page, String type, String status, String memname, boolean showLoading, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("page", page + "");
        map.put("type", type);
        map.put("status", status);
        map.put("memname", memname);
        MAQuery.ajax(context, showLoading, Global.URL + "approval/accoperationlist", map, callback);
    }

    /**
     * Submits a new leave request. The form fields go into the map, and the placeholders "file0"
     * to "file3" are set to their own key names. The actual files travel separately in files, and
     * ajaxwithFiles pairs them with the form. All four placeholders are sent even when files holds
     * fewer entries. The other add* and *DraftTj methods follow the same pattern.
     */
    public static void addapproffwork(Context context, String offreason, String sdate, String edate, String offdays,
                                      String memname, String sex, String memage, String wagent, String wagentphon,
                                      String offplace, String offprove, String wagentposit, String approverlist,
                                      String notelist,
                                      File[] files, String type, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("offreason", offreason);
        map.put("sdate", sdate);
        map.put("edate", edate);
        map.put("offdays", offdays);
        map.put("memname", memname);
        map.put("sex", sex);
        map.put("memage", memage);
        map.put("wagent", wagent);
        map.put("wagentphon", wagentphon);
        map.put("offplace", offplace);
        map.put("offprove", offprove);
        map.put("wagentposit", wagentposit);
        map.put("approverlist", approverlist);
        map.put("type", type);
        map.put("notelist", notelist);
        map.put("file0", "file0");
        map.put("file1", "file1");
        map.put("file2", "file2");
        map.put("file3", "file3");
        MAQuery.ajaxwithFiles(context, true, Global.URL + Global.NEWWORK + "/addoffwork", map, files, callback);
    }

    //请假草稿提交
    public static void offworkDraftTj(Context context, String hoid, String offreason, String sdate, String edate, String offdays,
                                      String memname, String sex, String memage, String wagent, String wagentphon,
                                      String offplace, String offprove, String wagentposit, String approverlist,
                                      String notelist,
                                      File[] files, String type, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("hoid", hoid);
        map.put("offreason", offreason);
        map.put("sdate", sdate);
        map.put("edate", edate);
        map.put("offdays", offdays);
        map.put("memname", memname);
        map.put("sex", sex);
        map.put("memage", memage);
        map.put("wagent", wagent);
        map.put("wagentphon", wagentphon);
        map.put("offplace", offplace);
        map.put("offprove", offprove);
        map.put("wagentposit", wagentposit);
        map.put("approverlist", approverlist);
        map.put("type", type);
        map.put("notelist", notelist);
        map.put("file0", "file0");
        map.put("file1", "file1");
        map.put("file2", "file2");
        map.put("file3", "file3");
        MAQuery.ajaxwithFiles(context, true, Global.URL + SYSTEM_SERVICE + "/offworkDraftTj", map, files, callback);
    }

    //保存休假草稿
    public static void offworkDraft(Context context, String offreason, String sdate, String edate, String offdays,
                                    String memname, String sex, String memage, String wagent, String wagentphon,
                                    String offplace, String offprove, String wagentposit, String type, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("offreason", offreason);
        map.put("sdate", sdate);
        map.put("edate", edate);
        map.put("offdays", offdays);
        map.put("memname", memname);
        map.put("sex", sex);
        map.put("memage", memage);
        map.put("wagent", wagent);
        map.put("wagentphon", wagentphon);
        map.put("offplace", offplace);
        map.put("offprove", offprove);
        map.put("wagentposit", wagentposit);
        map.put("type", type);
        MAQuery.ajax(context, true, Global.URL + SYSTEM_SERVICE + "/offworkDraft", map, callback);
    }

    //休假草稿修改
    public static void offworkDraftXg(Context context, String hoid, String offreason, String sdate, String edate, String offdays,
                                      String memname, String sex, String memage, String wagent, String wagentphon,
                                      String offplace, String offprove, String wagentposit, String type, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("hoid", hoid);
        map.put("offreason", offreason);
        map.put("sdate", sdate);
        map.put("edate", edate);
        map.put("offdays", offdays);
        map.put("memname", memname);
        map.put("sex", sex);
        map.put("memage", memage);
        map.put("wagent", wagent);
        map.put("wagentphon", wagentphon);
        map.put("offplace", offplace);
        map.put("offprove", offprove);
        map.put("wagentposit", wagentposit);
        map.put("type", type);
        MAQuery.ajax(context, true, Global.URL + SYSTEM_SERVICE + "/offworkDraftXg", map, callback);
    }

    /**
     * Command "approffwork" with the leave header id; the reply is passed straight to the
     * callback.
     */
    public static void approffwork(Context context, String offworkhoid, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("command", "approffwork");
        map.put("offworkhoid", offworkhoid);
        MAQuery.ajax(context, true, Global.URL + WORK_SERVICE, map, callback);
    }

    /**
     * Records an approver's decision on one leave line. offworkdoid names the line, rseq the step,
     * and appropin with opinion carry the decision and its text. The expense, trip, common, outing
     * and requisition variants below differ only in command and id key.
     */
    public static void modapproffwork(Context context, String offworkdoid, String rseq, String appropin, String opinion, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("command", "modapproffwork");
        map.put("offworkdoid", offworkdoid);
        map.put("rseq", rseq);
        map.put("appropin", appropin);
        map.put("opinion", opinion);
        MAQuery.ajax(context, true, Global.URL + WORK_SERVICE, map, callback);
    }

    /**
     * Submits a new expense claim to NEWWORK "/addrexp" with the same four file placeholders as
     * addapproffwork. memid is supplied by the caller rather than read from the cached user.
     */
    public static void addapprexp(Context context, String expitems, String expamount, String exppurp, String billinfo,
                                  String memname, String cardno, String payee, String purdetall, String paymethod, String equipnumb,
                                  String memid, String approverlist, String notelist, File[] files, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("expitems", expitems);
        map.put("expamount", expamount);
        map.put("exppurp", exppurp);
        map.put("billinfo", billinfo);
        map.put("memname", memname);
        map.put("cardno", cardno);
        map.put("payee", payee);
        map.put("purdetall", purdetall);
        map.put("paymethod", paymethod);
        map.put("equipnumb", equipnumb);
        map.put("memid", memid);
        map.put("approverlist", approverlist);
        map.put("notelist", notelist);
        map.put("file0", "file0");
        map.put("file1", "file1");
        map.put("file2", "file2");
        map.put("file3", "file3");
        MAQuery.ajaxwithFiles(context, true, Global.URL + Global.NEWWORK + "/addrexp", map, files, callback);
    }

    //费用草稿提交
    public static void expDraftTj(Context context, String hoid, String expitems, String expamount, String exppurp, String billinfo,
                                  String memname, String cardno, String payee, String purdetall, String paymethod,
                                  String equipnumb, String memid, String approverlist, String notelist, File[] files, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("hoid", hoid);
        map.put("expitems", expitems);
        map.put("expamount", expamount);
        map.put("exppurp", exppurp);
        map.put("billinfo", billinfo);
        map.put("memname", memname);
        map.put("cardno", cardno);
        map.put("payee", payee);
        map.put("purdetall", purdetall);
        map.put("paymethod", paymethod);
        map.put("equipnumb", equipnumb);
        map.put("memid", memid);
        map.put("approverlist", approverlist);
        map.put("notelist", notelist);
        map.put("file0", "file0");
        map.put("file1", "file1");
        map.put("file2", "file2");
        map.put("file3", "file3");
        MAQuery.ajaxwithFiles(context, true, Global.URL + SYSTEM_SERVICE + "/expDraftTj", map, files, callback);
    }

    //费用保存草稿
    public static void expDraft(Context context, String expitems, String expamount, String exppurp, String billinfo,
                                String memname, String cardno, String payee, String purdetall, String paymethod,
                                String equipnumb, String memid, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("expitems", expitems);
        map.put("expamount", expamount);
        map.put("exppurp", exppurp);
        map.put("billinfo", billinfo);
        map.put("memname", memname);
        map.put("cardno", cardno);
        map.put("payee", payee);
        map.put("purdetall", purdetall);
        map.put("paymethod", paymethod);
        map.put("equipnumb", equipnumb);
        map.put("memid", memid);
        MAQuery.ajax(context, true, Global.URL + SYSTEM_SERVICE + "/expDraft", map, callback);
    }

    //费用草稿修改
    public static void expDraftXg(Context context, String hoid, String expitems, String expamount, String exppurp, String billinfo,
                                  String memname, String cardno, String payee, String purdetall, String paymethod,
                                  String equipnumb, String memid, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("hoid", hoid);
        map.put("expitems", expitems);
        map.put("expamount", expamount);
        map.put("exppurp", exppurp);
        map.put("billinfo", billinfo);
        map.put("memname", memname);
        map.put("cardno", cardno);
        map.put("payee", payee);
        map.put("purdetall", purdetall);
        map.put("paymethod", paymethod);
        map.put("equipnumb", equipnumb);
        map.put("memid", memid);
        MAQuery.ajax(context, true, Global.URL + SYSTEM_SERVICE + "/expDraftXg", map, callback);
    }

    /**
     * Command "apprexp" keyed by exphoid.
     */
    public static void apprexp(Context context, String exphoid, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("command", "apprexp");
        map.put("exphoid", exphoid);
        MAQuery.ajax(context, true, Global.URL + WORK_SERVICE, map, callback);
    }

    /**
     * Expense version of the approver decision call; the parameters have the same meaning as in
     * modapproffwork.
     */
    public static void modapprexp(Context context, String expdoid, String rseq, String appropin, String opinion, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("command", "modapprexp");
        map.put("expdoid", expdoid);
        map.put("rseq", rseq);
        map.put("appropin", appropin);
        map.put("opinion", opinion);
        MAQuery.ajax(context, true, Global.URL + WORK_SERVICE, map, callback);
    }

    /**
     * Submits a new business trip. The start date is sent under the key "sdata" (not "sdate"), and
     * the same spelling is used in every trip method. Location goes in as separate longitude and
     * latitude strings plus a place name and detailed address.
     */
    public static void addbusitrip(Context context, String memname, String tripmission, String sdata, String edate,
                                   String tripdays, String peername, String peerphno, String peermail, String peerposit,
                                   String tripplacelong, String tripplacelat, String tripplace, String detladdr,
                                   String accmplace, String vehicle, String scheduling, String budcost, String expappl,
                                   String tripadv, String vistcust, String approverlist, String notelist, File[] files,
                                   MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("memname", memname);
        map.put("tripmission", tripmission);
        map.put("sdata", sdata);
        map.put("edate", edate);
        map.put("tripdays", tripdays);
        map.put("peername", peername);
        map.put("peerphno", peerphno);
        map.put("peermail", peermail);
        map.put("peerposit", peerposit);
        map.put("tripplacelong", tripplacelong);
        map.put("tripplacelat", tripplacelat);
        map.put("tripplace", tripplace);
        map.put("detladdr", detladdr);
        map.put("accmplace", accmplace);
        map.put("vehicle", vehicle);
        map.put("scheduling", scheduling);
        map.put("budcost", budcost);
        map.put("expappl", expappl);
        map.put("tripadv", tripadv);
        map.put("vistcust", vistcust);
        map.put("approverlist", approverlist);
        map.put("notelist", notelist);
        map.put("file0", "file0");
        map.put("file1", "file1");
        map.put("file2", "file2");
        map.put("file3", "file3");
        MAQuery.ajaxwithFiles(context, true, Global.URL + Global.NEWWORK + "/addbusitrip", map, files, callback);
    }


    //出差草稿提交
    public static void busitripDraftTj(Context context, String hoid, String memname, String tripmission, String sdata,
                                       String edate, String tripdays, String peername, String peerphno, String peermail,
                                       String peerposit, String tripplacelong, String tripplacelat, String tripplace,
                                       String detladdr, String accmplace, String vehicle, String scheduling,
                                       String budcost, String expappl, String tripadv, String vistcust,
                                       String approverlist, String notelist, File[] files, MStringCallback callback) {

        HashMap<String, String> map = new HashMap<>();
        map.put("hoid", hoid);
        map.put("memname", memname);
        map.put("tripmission", tripmission);
        map.put("sdata", sdata);
        map.put("edate", edate);
        map.put("tripdays", tripdays);
        map.put("peername", peername);
        map.put("peerphno", peerphno);
        map.put("peermail", peermail);
        map.put("peerposit", peerposit);
        map.put("tripplacelong", tripplacelong);
        map.put("tripplacelat", tripplacelat);
        map.put("tripplace", tripplace);
        map.put("detladdr", detladdr);
        map.put("accmplace", accmplace);
        map.put("vehicle", vehicle);
        map.put("scheduling", scheduling);
        map.put("budcost", budcost);
        map.put("expappl", expappl);
        map.put("tripadv", tripadv);
        map.put("vistcust", vistcust);
        map.put("approverlist", approverlist);
        map.put("notelist", notelist);
        map.put("file0", "file0");
        map.put("file1", "file1");
        map.put("file2", "file2");
        map.put("file3", "file3");
        MAQuery.ajaxwithFiles(context, true, Global.URL + SYSTEM_SERVICE + "/busitripDraftTj", map, files, callback);
    }

    //保存出差草稿
    public static void busitripDraft(Context context, String memname, String tripmission, String sdata, String edate,
                                     String tripdays, String peername, String peerphno, String peermail, String peerposit,
                                     String tripplacelong, String tripplacelat, String tripplace, String detladdr,
                                     String accmplace, String vehicle, String scheduling, String budcost, String expappl,
                                     String tripadv, String vistcust, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("command", "addapprbusitrip");
        map.put("memname", memname);
        map.put("tripmission", tripmission);
        map.put("sdata", sdata);
        map.put("edate", edate);
        map.put("tripdays", tripdays);
        map.put("peername", peername);
        map.put("peerphno", peerphno);
        map.put("peermail", peermail);
        map.put("peerposit", peerposit);
        map.put("tripplacelong", tripplacelong);
        map.put("tripplacelat", tripplacelat);
        map.put("tripplace", tripplace);
        map.put("detladdr", detladdr);
        map.put("accmplace", accmplace);
        map.put("vehicle", vehicle);
        map.put("scheduling", scheduling);
        map.put("budcost", budcost);
        map.put("expappl", expappl);
        map.put("tripadv", tripadv);
        map.put("vistcust", vistcust);
        MAQuery.ajax(context, true, Global.URL + SYSTEM_SERVICE + "/busitripDraft", map, callback);
    }

    //出差草稿修改
    public static void busitripDraftXg(Context context, String hoid, String memname, String tripmission, String sdata,
                                       String edate, String tripdays, String peername, String peerphno, String peermail,
                                       String peerposit, String tripplacelong, String tripplacelat, String tripplace,
                                       String detladdr, String accmplace, String vehicle, String scheduling,
                                       String budcost, String expappl, String tripadv, String vistcust,
                                       MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("hoid", hoid);
        map.put("memname", memname);
        map.put("tripmission", tripmission);
        map.put("sdata", sdata);
        map.put("edate", edate);
        map.put("tripdays", tripdays);
        map.put("peername", peername);
        map.put("peerphno", peerphno);
        map.put("peermail", peermail);
        map.put("peerposit", peerposit);
        map.put("tripplacelong", tripplacelong);
        map.put("tripplacelat", tripplacelat);
        map.put("tripplace", tripplace);
        map.put("detladdr", detladdr);
        map.put("accmplace", accmplace);
        map.put("vehicle", vehicle);
        map.put("scheduling", scheduling);
        map.put("budcost", budcost);
        map.put("expappl", expappl);
        map.put("tripadv", tripadv);
        map.put("vistcust", vistcust);
        MAQuery.ajax(context, true, Global.URL + SYSTEM_SERVICE + "/busitripDraftXg", map, callback);
    }

    /**
     * Command "apprbusitrip" keyed by busitriphoid.
     */
    public static void apprbusitrip(Context context, String busitriphoid, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("command", "apprbusitrip");
        map.put("busitriphoid", busitriphoid);
        MAQuery.ajax(context, true, Global.URL + WORK_SERVICE, map, callback);
    }

    /**
     * Trip version of the approver decision call, keyed by busitripdoid.
     */
    public static void modapprbusitrip(Context context, String busitripdoid, String rseq, String appropin, String opinion, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("command", "modapprbusitrip");
        map.put("busitripdoid", busitripdoid);
        map.put("rseq", rseq);
        map.put("appropin", appropin);
        map.put("opinion", opinion);
        MAQuery.ajax(context, true, Global.URL + WORK_SERVICE, map, callback);
    }


    //常务提交
    public static void addapprcommon(Context context, String apprcontent, String memo, String approverlist,
                                     String notelist, File[] files, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("apprcontent", apprcontent);
        map.put("memo", memo);
        map.put("approverlist", approverlist);
        map.put("notelist", notelist);
        map.put("file0", "file0");
        map.put("file1", "file1");
        map.put("file2", "file2");
        map.put("file3", "file3");
        MAQuery.ajaxwithFiles(context, true, Global.URL + Global.NEWWORK + "/addcommon", map, files, callback);
    }

    //常务草稿提交
    public static void commonDraftTj(Context context, String hoid, String apprcontent, String memo, String approverlist,
                                     String notelist, File[] files, MStringCallback callback) {

        HashMap<String, String> map = new HashMap<>();
        map.put("hoid", hoid);
        map.put("apprcontent", apprcontent);
        map.put("memo", memo);
        map.put("approverlist", approverlist);
        map.put("notelist", notelist);
        map.put("file0", "file0");
        map.put("file1", "file1");
        map.put("file2", "file2");
        map.put("file3", "file3");
        MAQuery.ajaxwithFiles(context, true, Global.URL + SYSTEM_SERVICE + "/commonDraftTj", map, files, callback);
    }

    //保存常务草稿
    public static void commonDraft(Context context, String apprcontent, String memo, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("apprcontent", apprcontent);
        map.put("memo", memo);
        MAQuery.ajax(context, true, Global.URL + SYSTEM_SERVICE + "/commonDraft", map, callback);
    }

    //常务草稿修改
    public static void commonDraftXg(Context context, String hoid, String apprcontent, String memo,
                                     MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("hoid", hoid);
        map.put("apprcontent", apprcontent);
        map.put("memo", memo);
        MAQuery.ajax(context, true, Global.URL + SYSTEM_SERVICE + "/commonDraftXg", map, callback);
    }

    /**
     * Command "apprcommon" keyed by commonhoid.
     */
    public static void apprcommon(Context context, String commonhoid, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("command", "apprcommon");
        map.put("commonhoid", commonhoid);
        MAQuery.ajax(context, true, Global.URL + WORK_SERVICE, map, callback);
    }

    /**
     * Approver decision for a general request, keyed by commondoid.
     */
    public static void modapprcommon(Context context, String commondoid, String rseq, String appropin, String opinion, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("command", "modapprcommon");
        map.put("commondoid", commondoid);
        map.put("rseq", rseq);
        map.put("appropin", appropin);
        map.put("opinion", opinion);
        MAQuery.ajax(context, true, Global.URL + WORK_SERVICE, map, callback);
    }

    /**
     * Submits an outing request. The reason key is spelled "goutreson" and the agent phone key
     * "wagentphno", unlike "wagentphon" in the leave methods, so each family must keep its own
     * spelling.
     */
    public static void addapprgout(Context context, String goutreson, String goutplace, String sdate, String edate,
                                   String goutdays, String memname, String wagent, String wagentphno, String wagentposit,
                                   String email, String memid, String approverlist, String notelist, File[] files,
                                   MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("goutreson", goutreson);
        map.put("goutplace", goutplace);
        map.put("sdate", sdate);
        map.put("edate", edate);
        map.put("goutdays", goutdays);
        map.put("memname", memname);
        map.put("wagent", wagent);
        map.put("wagentphno", wagentphno);
        map.put("wagentposit", wagentposit);
        map.put("email", email);
        map.put("memid", memid);
        map.put("approverlist", approverlist);
        map.put("notelist", notelist);
        map.put("file0", "file0");
        map.put("file1", "file1");
        map.put("file2", "file2");
        map.put("file3", "file3");
        MAQuery.ajaxwithFiles(context, true, Global.URL + Global.NEWWORK + "/addgout", map, files, callback);
    }

    //外出草稿提交
    public static void goutDraftTj(Context context, String hoid, String goutreson, String goutplace, String sdate,
                                   String edate, String goutdays, String memname, String wagent, String wagentphno,
                                   String wagentposit, String email, String memid, String approverlist, String notelist,
                                   File[] files, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("hoid", hoid);
        map.put("goutreson", goutreson);
        map.put("goutplace", goutplace);
        map.put("sdate", sdate);
        map.put("edate", edate);
        map.put("goutdays", goutdays);
        map.put("memname", memname);
        map.put("wagent", wagent);
        map.put("wagentphno", wagentphno);
        map.put("wagentposit", wagentposit);
        map.put("email", email);
        map.put("memid", memid);
        map.put("approverlist", approverlist);
        map.put("notelist", notelist);
        map.put("file0", "file0");
        map.put("file1", "file1");
        map.put("file2", "file2");
        map.put("file3", "file3");
        MAQuery.ajaxwithFiles(context, true, Global.URL + SYSTEM_SERVICE + "/goutDraftTj", map, files, callback);
    }

    //保存外出草稿
    public static void goutDraft(Context context, String goutreson, String goutplace, String sdate, String edate,
                                 String goutdays, String memname, String wagent, String wagentphno, String wagentposit,
                                 String email, String memid, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("goutreson", goutreson);
        map.put("goutplace", goutplace);
        map.put("sdate", sdate);
        map.put("edate", edate);
        map.put("goutdays", goutdays);
        map.put("memname", memname);
        map.put("wagent", wagent);
        map.put("wagentphno", wagentphno);
        map.put("wagentposit", wagentposit);
        map.put("email", email);
        map.put("memid", memid);
        MAQuery.ajax(context, true, Global.URL + SYSTEM_SERVICE + "/goutDraft", map, callback);
    }

    //外出草稿修改
    public static void goutDraftXg(Context context, String hoid, String goutreson, String goutplace, String sdate,
                                   String edate, String goutdays, String memname, String wagent, String wagentphno,
                                   String wagentposit, String email, String memid, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("hoid", hoid);
        map.put("goutreson", goutreson);
        map.put("goutplace", goutplace);
        map.put("sdate", sdate);
        map.put("edate", edate);
        map.put("goutdays", goutdays);
        map.put("memname", memname);
        map.put("wagent", wagent);
        map.put("wagentphno", wagentphno);
        map.put("wagentposit", wagentposit);
        map.put("email", email);
        map.put("memid", memid);
        MAQuery.ajax(context, true, Global.URL + SYSTEM_SERVICE + "/goutDraftXg", map, callback);
    }

    /**
     * Command "apprgout" keyed by gouthoid.
     */
    public static void apprgout(Context context, String gouthoid, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("command", "apprgout");
        map.put("gouthoid", gouthoid);
        MAQuery.ajax(context, true, Global.URL + WORK_SERVICE, map, callback);
    }

    /**
     * Approver decision for an outing, keyed by goutdoid.
     */
    public static void modapprgout(Context context, String goutdoid, String rseq, String appropin, String opinion, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("command", "modapprgout");
        map.put("goutdoid", goutdoid);
        map.put("rseq", rseq);
        map.put("appropin", appropin);
        map.put("opinion", opinion);
        MAQuery.ajax(context, true, Global.URL + WORK_SERVICE, map, callback);
    }

    /**
     * Submits an item requisition with description, quantity, purpose, department, spec and the
     * request and return dates, plus the four file placeholders.
     */
    public static void addapprrequist(Context context, String resdscr, String reqquant, String purpose, String memname,
                                      String reqdept, String spec, String reqdt, String retdt, String approverlist,
                                      String notelist, File[] files, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("resdscr", resdscr);
        map.put("reqquant", reqquant);
        map.put("purpose", purpose);
        map.put("memname", memname);
        map.put("reqdept", reqdept);
        map.put("spec", spec);
        map.put("reqdt", reqdt);
        map.put("retdt", retdt);
        map.put("approverlist", approverlist);
        map.put("notelist", notelist);
        map.put("file0", "file0");
        map.put("file1", "file1");
        map.put("file2", "file2");
        map.put("file3", "file3");
        MAQuery.ajaxwithFiles(context, true, Global.URL + Global.NEWWORK + "/addrequist", map, files, callback);
    }

    //物品草稿提交
    public static void requistDraftTj(Context context, String hoid, String resdscr, String reqquant, String purpose,
                                      String memname, String reqdept, String spec, String reqdt, String retdt,
                                      String approverlist, String notelist, File[] files, MStringCallback callback) {

        HashMap<String, String> map = new HashMap<>();
        map.put("hoid", hoid);
        map.put("resdscr", resdscr);
        map.put("reqquant", reqquant);
        map.put("purpose", purpose);
        map.put("memname", memname);
        map.put("reqdept", reqdept);
        map.put("spec", spec);
        map.put("reqdt", reqdt);
        map.put("retdt", retdt);
        map.put("approverlist", approverlist);
        map.put("notelist", notelist);
        map.put("file0", "file0");
        map.put("file1", "file1");
        map.put("file2", "file2");
        map.put("file3", "file3");
        MAQuery.ajaxwithFiles(context, true, Global.URL + SYSTEM_SERVICE + "/requistDraftTj", map, files, callback);
    }


    //保存物品草稿
    public static void requistDraft(Context context, String resdscr, String reqquant, String purpose, String memname,
                                    String reqdept, String spec, String reqdt, String retdt, MStringCallback callback) {

        HashMap<String, String> map = new HashMap<>();
        map.put("resdscr", resdscr);
        map.put("reqquant", reqquant);
        map.put("purpose", purpose);
        map.put("memname", memname);
        map.put("reqdept", reqdept);
        map.put("spec", spec);
        map.put("reqdt", reqdt);
        map.put("retdt", retdt);
        MAQuery.ajax(context, true, Global.URL + SYSTEM_SERVICE + "/requistDraft", map, callback);
    }


    //物品草稿修改
    public static void requistDraftXg(Context context, String hoid, String resdscr, String reqquant, String purpose,
                                      String memname, String reqdept, String spec, String reqdt, String retdt,
                                      MStringCallback callback) {

        HashMap<String, String> map = new HashMap<>();
        map.put("hoid", hoid);
        map.put("resdscr", resdscr);
        map.put("reqquant", reqquant);
        map.put("purpose", purpose);
        map.put("memname", memname);
        map.put("reqdept", reqdept);
        map.put("spec", spec);
        map.put("reqdt", reqdt);
        map.put("retdt", retdt);
        MAQuery.ajax(context, true, Global.URL + SYSTEM_SERVICE + "/requistDraftXg", map, callback);
    }


    /**
     * Command "apprrequist" keyed by requisthoid.
     */
    public static void apprrequist(Context context, String requisthoid, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("command", "apprrequist");
        map.put("requisthoid", requisthoid);
        MAQuery.ajax(context, true, Global.URL + WORK_SERVICE, map, callback);
    }

    /**
     * Approver decision for a requisition, keyed by requistdoid.
     */
    public static void modapprrequist(Context context, String requistdoid, String rseq, String appropin, String opinion, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("command", "modapprrequist");
        map.put("requistdoid", requistdoid);
        map.put("rseq", rseq);
        map.put("appropin", appropin);
        map.put("opinion", opinion);
        MAQuery.ajax(context, true, Global.URL + WORK_SERVICE, map, callback);
    }

    //待办撤回
    public static void revokeOffwork(Context context, String hoid, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("hoid", hoid);
        MAQuery.ajax(context, true, Global.URL + NEWWORK + "/workRevokeOffwork", map, callback);
    }

    public static void revokeExp(Context context, String hoid, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("hoid", hoid);
        MAQuery.ajax(context, true, Global.URL + NEWWORK + "/workRevokeExp", map, callback);
    }

    public static void revokeBusitrip(Context context, String hoid, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("hoid", hoid);
        MAQuery.ajax(context, true, Global.URL + NEWWORK + "/workRevokeBusitrip", map, callback);
    }

    /**
     * The path here is "workRevokeGoOut", not "workRevokeGout", so it does not follow the method
     * name.
     */
    public static void revokeGout(Context context, String hoid, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("hoid", hoid);
        MAQuery.ajax(context, true, Global.URL + NEWWORK + "/workRevokeGoOut", map, callback);
    }

    public static void revokeRequist(Context context, String hoid, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("hoid", hoid);
        MAQuery.ajax(context, true, Global.URL + NEWWORK + "/workRevokeRequist", map, callback);
    }

    public static void revokeCommon(Context context, String hoid, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("hoid", hoid);
        MAQuery.ajax(context, true, Global.URL + NEWWORK + "/workRevokeCommon", map, callback);
    }


    /**
     * Paged list selected by command "sendloglist" and filtered by type.
     */
    public static void sendloglist(Context context, boolean showLoading, int page, String type,
                                   MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("page", page + "");
        map.put("command", "sendloglist");
        map.put("type", type);
        MAQuery.ajax(context, showLoading, Global.URL + WORK_SERVICE, map, callback);
    }

    /**
     * Counterpart of sendloglist, using command "giveloglist" with the same page and type
     * parameters.
     */
    public static void giveloglist(Context context, boolean showLoading, int page, String type,
                                   MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("page", page + "");
        map.put("command", "giveloglist");
        map.put("type", type);
        MAQuery.ajax(context, showLoading, Global.URL + WORK_SERVICE, map, callback);
    }

    /**
     * Loads one log by its header id and type.
     */
    public static void logdetail(Context context, String loghoid, String type, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("command", "logdetail");
        map.put("loghoid", loghoid);
        map.put("type", type);
        MAQuery.ajax(context, true, Global.URL + WORK_SERVICE, map, callback);
    }

    /**
     * Replies to a log. appropin is fixed to "AGR", so callers cannot send any other decision
     * value. The line id goes under the key "offworkdoid", the same key the leave approval uses.
     */
    public static void modlog(Context context, String offworkdoid, String rseq, String opinion,
                              MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("command", "modlog");
        map.put("offworkdoid", offworkdoid);
        map.put("rseq", rseq);
        map.put("appropin", "AGR");
        map.put("opinion", opinion);
        MAQuery.ajax(context, true, Global.URL + WORK_SERVICE, map, callback);
    }

    /**
     * Submits a new work log with the usual four file placeholders. "logdt" is set to the fixed
     * string "1970-1-1" and cannot be chosen by the caller.
     */
    public static void addlog(Context context, String logtype, String compwork, String unfinish, String coordwork,
                              String memo, String approverlist,
                              String notelist, File[] files, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("logtype", logtype);
        map.put("logdt", "1970-1-1");
        map.put("compwork", compwork);
        map.put("unfinish", unfinish);
        map.put("coordwork", coordwork);
        map.put("memo", memo);
        map.put("approverlist", approverlist);
        map.put("notelist", notelist);
        map.put("file0", "file0");
        map.put("file1", "file1");
        map.put("file2", "file2");
        map.put("file3", "file3");
        MAQuery.ajaxwithFiles(context, true, Global.URL + Global.NEWWORK + "/addlog", map, files, callback);
    }

    //工作日志草稿提交
    public static void logDraftTj(Context context, String hoid, String compwork, String unfinish,
                                  String coordwork, String memo, String approverlist,
                                  String logtype, String notelist, File[] files, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("hoid", hoid);
        map.put("logdt", "1970-1-1");
        map.put("compwork", compwork);
        map.put("unfinish", unfinish);
        map.put("coordwork", coordwork);
        map.put("memo", memo);
        map.put("approverlist", approverlist);
        map.put("logtype", logtype);
        map.put("notelist", notelist);
        map.put("file0", "file0");
        map.put("file1", "file1");
        map.put("file2", "file2");
        map.put("file3", "file3");
        MAQuery.ajaxwithFiles(context, true, Global.URL + SYSTEM_SERVICE + "/logDraftTj", map, files, callback);
    }

    /**
     * Paged list of drafts from the "logDraftList" path; only the page number is sent.
     */
    public static void getDraftList(Context context, boolean showLoading, int page, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("page", page + "");
        MAQuery.ajax(context, showLoading, Global.URL + SYSTEM_SERVICE + "/logDraftList", map, callback);
    }

    //草稿删除
    public static void logDraftDelete(Context context, boolean showLoading, String msgid, String msgtype,
                                      MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("msgId", msgid);
        map.put("msgType", msgtype);
        MAQuery.ajax(context, showLoading, Global.URL + SYSTEM_SERVICE + "/logDraftDelete", map, callback);
    }

    //草稿清空
    public static void logDraftClear(Context context, boolean showLoading, MStringCallback callback) {
        // Sends no parameters, so the server alone decides which drafts are cleared.
        HashMap<String, String> map = new HashMap<>();
        MAQuery.ajax(context, showLoading, Global.URL + SYSTEM_SERVICE + "/logDraftClear", map, callback);
    }

    //保存日志草稿
    public static void addlogDraft(Context context, String logtype, String compwork, String unfinish, String coordwork,
                                   String memo, MStringCallback callback) {
        // Saves a log draft with its type and text fields, but no date, approvers or files.
        HashMap<String, String> map = new HashMap<>();
        map.put("logtype", logtype);
        map.put("compwork", compwork);
        map.put("unfinish", unfinish);
        map.put("coordwork", coordwork);
        map.put("memo", memo);
        MAQuery.ajax(context, true, Global.URL + SYSTEM_SERVICE + "/logDraft", map, callback);
    }

    //日志草稿修改
    public static void logDraftXg(Context context, String hoid, String compwork, String unfinish, String coordwork,
                                  String memo, MStringCallback callback) {
        // Edits a log draft's text; logtype is not sent, so this call cannot change the type.
        HashMap<String, String> map = new HashMap<>();
        map.put("hoid", hoid);
        map.put("compwork", compwork);
        map.put("unfinish", unfinish);
        map.put("coordwork", coordwork);
        map.put("memo", memo);
        MAQuery.ajax(context, true, Global.URL + SYSTEM_SERVICE + "/logDraftXg", map, callback);
    }

    /**
     * Sends the current user's id as "usersoid". If no user is in memory or in the cache,
     * getUserInstance returns null and this line throws NullPointerException, so it must only be
     * called while signed in. holidayTypeTwo has the same requirement.
     */
    public static void holidayTypes(Context context, boolean showLoading, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("usersoid", Global.getUserInstance().getUseroid());
        MAQuery.ajax(context, showLoading, Global.URL + NEWWORK + "/holidayTypes", map, callback);
    }

    public static void holidayTypeTwo(Context context, boolean showLoading, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("usersoid", Global.getUserInstance().getUseroid());
        MAQuery.ajax(context, showLoading, Global.URL + NEWWORK + "/holidayTypeTwo", map, callback);
    }


    /**
     * The caller supplies the last path segment, joined as URL + "newWork/" + url.
     * getCopyCommonMember below builds the same request.
     */
    public static void getCommonMember(Context context, String url, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<String, String>();
        MAQuery.ajax(context, true, Global.URL + Global.NEWWORK + "/" + url, map, callback);
    }

    public static void getCopyCommonMember(Context context, String url, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<String, String>();
        MAQuery.ajax(context, true, Global.URL + Global.NEWWORK + "/" + url, map, callback);
    }

    /**
     * The app flag is "0" here, where the other calls send "1", and the path is spelled "verson".
     * The call goes through ajax0 with the caller's loading flag.
     */
    public static void getVersionInfo(Context context, boolean showLoading, MStringCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("app", "0");
        MAQuery.ajax0(context, showLoading, Global.URL + SYSTEM_SERVICE + "/verson", map, callback);
    }


    /**
     * Returns the cached list, loading it from the current username's file on first use. If the
     * file is missing, null is returned and the disk is read again on the next call. Once loaded,
     * the list is kept for the life of the process, even across logout or a change of account.
     */
    public static ArrayList<User> getMemberlist() {
        if (memberlist == null) {
            memberlist = readMembers();
        }
        return memberlist;
    }

    /**
     * Updates the memory copy at once and the file asynchronously through writeMembers. A null
     * argument clears the memory copy and stores a serialized null, so readMembers then also
     * returns null.
     */
    public static void setMemberList(ArrayList<User> members) {
        memberlist = members;
        writeMembers(members);
    }

    /**
     * 检查网络是否连接
     */
    public static boolean isNetworkAvailable(Context context) {
        // Requires a Context that can supply the connectivity service and show a Toast.
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Only checks that an active network exists; it does not test that the network is
        // connected or can reach the server.
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network, a failure Toast is shown before false is returned, so every
        // caller that gets false has already shown a message.
        if (info == null) {
            Toast.makeText(context, "网络连接失败，请检查网络设置。", 2000).show();
            return false;
        }
        return true;
    }
}
