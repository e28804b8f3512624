// Stand-in for the vendor's native ADK and the cloud servers and gateways behind it: answers the app's JSON requests over an in-memory home loaded from home.json.
package com.tormetix.rnadk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

/**
 * Requests are {"method":"x.Y","params":{...}}; answers are {"code":0,"data":...}, or
 * {"code":0,"at":N} whose result getAsyncResult(N) gives after answering 13001 once. Codes: 10001
 * bad input, 12001 unknown account, 12002 wrong password, 12007 not signed in, 12022 device
 * offline, 13001 pending, 13002 sign-in in progress, 13003 unknown ticket, 13004 no such device or
 * item, 13005 bound to another account (sharing it takes its current auth key), 13007 device never
 * seen by the cloud, 13024 wrong admin password, 13025 already yours, 13026 device not on the
 * network, 13027 wrong or missing RC code.
 */
public class AdkBridge {

    public interface InitCallback {
        void onInitialized(int ret);
    }

    /** A pending answer: "wait" is returned while pending > 0, then "done". */
    private static class Ticket {
        int pending = 1;
        JSONObject wait, done;
    }

    /** Parameter names whose value is kept in the device state under another name. */
    private static final Map<String, String> STATE_KEYS = new HashMap<>();

    static {
        String[] pairs = {"tempe", "temp", "pmode", "mode", "asource", "source", "DefinitionLevel", "definition",
                "Enable", "covers", "enable", "alarmStatus", "airDirect", "AirDirect",
                "Power", "on", "Mode", "mode", "WindMode", "wind", "Temperature", "temp"};
        for (int i = 0; i < pairs.length; i += 2) STATE_KEYS.put(pairs[i], pairs[i + 1]);
    }

    /** The home: accounts with their messages, devices with their sub-devices and state, services. */
    static JSONObject home;
    private static String user;
    private static int loginPending;
    private static int lastAt = 1000;
    private static final Map<Integer, Ticket> tickets = new HashMap<>();

    public static synchronized boolean isReady() {
        return home != null;
    }

    /** Loads, or loads again, the home from home.json: everything said and done before is forgotten. */
    public static synchronized void init(InitCallback callback) {
        InputStream in = AdkBridge.class.getResourceAsStream("home.json");
        try {
            if (in == null) in = new FileInputStream("stubs/com/tormetix/rnadk/home.json");
            home = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            in.close();
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("home.json", e);
        }
        user = null;
        loginPending = 0;
        tickets.clear();
        if (callback != null) callback.onInitialized(0);
    }

    public static String sendServiceRequest(String request) {
        return call(request);
    }

    public static String sendBrowseRequest(String request) {
        return call(request);
    }

    public static String readItem(String request) {
        return call(request);
    }

    public static String writeItem(String request) {
        return call(request);
    }

    public static String addItem(String request) {
        return call(request);
    }

    public static String deleteItem(String request) {
        return call(request);
    }

    public static synchronized String getAsyncResult(int at) {
        Ticket t = tickets.get(at);
        if (t == null) return code(13003).toString();
        return (t.pending-- > 0 ? t.wait : t.done).toString();
    }

    public static synchronized void cancelAsyncCall(int at) {
        tickets.remove(at);
    }

    /** A device joining or leaving the network reports itself here (the Wi-Fi set-up stand-ins call it). */
    public static synchronized void setOnline(String sn, boolean online) {
        if (home == null) init(null);
        try {
            JSONObject d = device(sn);
            if (d != null) d.put("online", online);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized String call(String request) {
        if (home == null) init(null);
        try {
            JSONObject req = new JSONObject(request);
            JSONObject p = req.optJSONObject("params");
            return answer(req.optString("method"), p == null ? new JSONObject() : p).toString();
        } catch (JSONException e) {
            return code(10001).toString();
        }
    }

    private static JSONObject answer(String method, JSONObject p) throws JSONException {
        String name = p.optString("name");
        if (method.equals("sys.GetRevision")) return code(0).put("revision", home.optString("revision"));
        if (method.startsWith("user.")) return userCall(method, p, name);
        if (user == null) return code(12007);
        JSONObject acc = account(user);
        String sn = p.optString("sn");
        JSONObject d = myDevice(sn);
        switch (method) {
            case "device.GetList": {
                JSONArray list = new JSONArray();
                String serve = p.optString("serve", "all");
                JSONArray all = home.getJSONArray("devices");
                for (int i = 0; i < all.length(); i++) {
                    JSONObject dev = all.getJSONObject(i);
                    if (mine(dev) && ("all".equals(serve) || serve.equals(dev.optString("serve"))))
                        list.put(view(dev));
                }
                return ok(list);
            }
            case "device.Bind":
                return bind(sn.trim(), p.optString("authKey"), name.trim());
            case "device.SeekUnbind": {
                JSONObject dev = device(sn);
                return dev == null ? code(13004) : code(dev.has("_owner") ? 13005 : 0);
            }
            case "device.IpcState": {
                JSONObject dev = device(sn);
                return dev == null ? code(13007) : async(ok(new JSONObject().put("onLine", dev.optBoolean("online") ? "1" : "0")));
            }
            case "device.Discover": {
                JSONArray found = new JSONArray();
                JSONArray all = home.getJSONArray("devices");
                for (int i = 0; i < all.length(); i++) {
                    JSONObject dev = all.getJSONObject(i);
                    if ("GW_Bus".equals(dev.optString("type")) && dev.optBoolean("online") && dev.has("ip"))
                        found.put(new JSONObject().put("sn", dev.getString("sn")).put("ip", dev.getString("ip")));
                }
                JSONObject r = async(ok(found));
                tickets.get(r.getInt("at")).wait = code(13001).put("data", found);
                return r;
            }
            case "device.FleshCacheList":
                return async(code(0));
            case "device.LcToken":
                return ok(new JSONObject().put("token", "lc." + user));
            case "msg.GetList": {
                JSONArray msgs = acc.getJSONArray("messages"), page = new JSONArray();
                int offset = p.optInt("offset"), count = p.optInt("count", 20);
                for (int i = offset; i < msgs.length() && i < offset + count; i++) page.put(msgs.get(i));
                return async(ok(new JSONArray(page.toString())));
            }
            case "msg.GetDetail": {
                int i = indexOf(acc.getJSONArray("messages"), "mid", p.optString("mid"));
                return i < 0 ? code(13004) : async(ok(new JSONObject(acc.getJSONArray("messages").get(i).toString())));
            }
            case "msg.ConfirmRead":
            case "msg.DelLocal": {
                JSONArray msgs = acc.getJSONArray("messages"), mids = p.optJSONArray("mid");
                for (int i = msgs.length() - 1; i >= 0; i--) {
                    if (mids != null && indexOf(mids, null, msgs.getJSONObject(i).optString("mid")) < 0) continue;
                    if (method.equals("msg.DelLocal")) msgs.remove(i);
                    else msgs.getJSONObject(i).put("read", 1);
                }
                return code(0);
            }
            case "msg.Subs": {
                String type = p.optString("type");
                if (type.isEmpty()) return code(10001);
                if (indexOf(acc.getJSONArray("subs"), null, type) < 0) acc.getJSONArray("subs").put(type);
                return code(0);
            }
            case "service.GetTPList":
                return ok(new JSONArray(home.getJSONArray("services").toString()));
        }
        if (d == null && !(method.equals("device.GetBaseState") && sn.equals("all"))) return code(13004);
        switch (method) {
            case "device.GetBaseState": {
                JSONArray list = new JSONArray();
                JSONArray all = home.getJSONArray("devices");
                for (int i = 0; i < all.length(); i++) {
                    JSONObject dev = all.getJSONObject(i);
                    if (dev == d || (d == null && mine(dev))) list.put(baseState(dev));
                }
                return ok(list);
            }
            case "device.GetDetailInfo":
                return ok(view(d));
            case "device.GetSubList": {
                JSONObject sub = d.getJSONObject("_sub"), out = new JSONObject();
                for (Iterator<String> it = sub.keys(); it.hasNext(); ) {
                    String key = it.next();
                    if (key.startsWith("_")) continue;
                    JSONArray items = sub.getJSONArray(key), copy = new JSONArray();
                    for (int i = 0; i < items.length(); i++) copy.put(pub(items.getJSONObject(i)));
                    out.put(key, copy);
                }
                return ok(out);
            }
            case "device.FleshCacheSubList":
            case "device.UnBind": {
                if (method.equals("device.UnBind") && !user.equals(d.optString("_owner"))) {
                    unshare(d, user);
                } else if (method.equals("device.UnBind")) {
                    d.remove("_owner");
                    d.put("admin", false);
                }
                return async(code(0));
            }
            case "device.ModifyName": {
                JSONObject target = p.has("did") ? sub(d, p.optInt("did")) : d;
                if (target == null) return code(13004);
                if (name.trim().isEmpty()) return code(10001);
                target.put("name", name.trim());
                return code(0);
            }
            case "device.GetAuthUsers": {
                JSONArray users = new JSONArray().put(new JSONObject().put("user", d.getString("_owner")).put("admin", true));
                JSONArray shared = d.optJSONArray("_shared");
                for (int i = 0; shared != null && i < shared.length(); i++)
                    users.put(new JSONObject().put("user", shared.getString(i)).put("admin", false));
                return async(ok(users));
            }
            case "device.DelAuthUser":
                return unshare(d, p.optString("user")) ? async(code(0)) : code(13004);
            case "device.ModifyAdmin": {
                String type = p.optString("type");
                if (!type.equals("demote") && !type.equals("promote")) return code(10001);
                d.put("admin", type.equals("promote"));
                return async(code(0));
            }
            case "device.ModifyAdminPass": {
                if (!d.optString("_pass").equals(p.optString("adminPass"))
                        || (p.has("admin") && !d.optString("_adminName").equals(p.optString("admin"))))
                    return async(code(13024));
                if (p.optString("newPass").isEmpty()) return code(10001);
                d.put("_pass", p.getString("newPass"));
                return async(code(0));
            }
            case "device.GetAuthKey": {
                if (!d.optString("_pass").equals(p.optString("adminPass"))) return async(code(13024));
                d.put("_authKey", "AK" + sn + (++lastAt));
                return async(ok(new JSONObject().put("authKey", d.getString("_authKey"))));
            }
            case "device.GetVideoInfo":
                return videoInfo(d, p);
            case "device.GetDetailState": {
                JSONObject s = sub(d, p.optInt("did", -1));
                return s == null ? code(13004) : ok(new JSONObject(s.getJSONObject("state").toString()));
            }
            case "device.GetSubDetail": {
                JSONObject s = sub(d, p.optInt("did", -1));
                if (s == null) return code(13004);
                return code(subDetail(s, p.optString("act"), p.optJSONObject("params")));
            }
            case "device.Control":
                return control(d, p);
        }
        return code(10001);
    }

    private static JSONObject userCall(String method, JSONObject p, String name) throws JSONException {
        JSONObject acc = account(name);
        switch (method) {
            case "user.Login":
                if (name.isEmpty() || p.optString("pass").isEmpty()) return code(10001);
                if (acc == null) return code(12001);
                if (!acc.getString("pass").equals(p.optString("pass"))) return code(12002);
                return signIn(acc);
            case "user.LoginAuto":
                return acc == null || !acc.optBoolean("token") ? code(12007) : signIn(acc);
            case "user.LoginState":
                if (user == null) return code(12007);
                if (loginPending > 0) {
                    loginPending--;
                    return code(13002);
                }
                return ok(new JSONObject().put("user", user));
            case "user.Logout":
                if (user == null) return code(12007);
                account(user).put("token", false);
                user = null;
                return code(0);
            case "user.GetServeUrl": {
                String url = home.getJSONObject("serveUrls").optString(p.optString("serveType"), null);
                return url == null ? code(10001) : ok(url);
            }
        }
        return code(10001);
    }

    private static JSONObject signIn(JSONObject acc) throws JSONException {
        user = acc.getString("name");
        acc.put("token", true);
        loginPending = 1;
        return code(0);
    }

    private static JSONObject bind(String sn, String authKey, String name) throws JSONException {
        if (sn.isEmpty()) return code(10001);
        JSONObject d = device(sn);
        if (d == null) return code(13004);
        if (mine(d)) return code(13025);
        if (d.has("_owner")) { // shared with the holder of the device's current auth key
            if (!authKey.equals(d.optString("_authKey", null))) return async(code(13005));
            if (!d.has("_shared")) d.put("_shared", new JSONArray());
            d.getJSONArray("_shared").put(user);
            return async(code(0));
        }
        if (!d.optBoolean("online")) return async(code(13026));
        if (d.has("_rc") && !d.getString("_rc").equals(authKey)) return async(code(13027));
        d.put("_owner", user).put("_adminName", user).put("admin", true);
        if (!name.isEmpty()) d.put("name", name);
        return async(code(0));
    }

    private static JSONObject baseState(JSONObject d) throws JSONException {
        boolean online = d.optBoolean("online");
        JSONObject out = new JSONObject().put("sn", d.getString("sn")).put("online", online)
                .put("onLocal", online).put("onCloud", online).put("error", online ? 0 : 12022);
        JSONArray subs = new JSONArray();
        for (String key : new String[]{"channels", "ipcs"}) {
            JSONArray items = d.getJSONObject("_sub").optJSONArray(key);
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject s = items.getJSONObject(i), st = s.getJSONObject("state");
                boolean on = online && st.optBoolean("online", true);
                subs.put(new JSONObject().put("did", s.getInt("did")).put("online", on)
                        .put("on", st.optBoolean("on")).put("error", on ? 0 : 12022));
            }
        }
        return out.put("sub", subs);
    }

    private static JSONObject videoInfo(JSONObject d, JSONObject p) throws JSONException {
        JSONObject v = d.optJSONObject("_video");
        if (v == null) return code(13004);
        if (!d.optBoolean("online")) return code(12022);
        JSONObject out = new JSONObject().put("ip", v.optString("ip")).put("port", v.optInt("port"))
                .put("name", v.optString("name")).put("pass", v.optString("pass"));
        if (!p.optString("ip").isEmpty())
            return async(ok(out.put("ip", p.getString("ip")).put("port", p.optInt("port")).put("chan", p.optInt("chan"))));
        int did = p.optInt("did", -1);
        if (did < 0) did = p.optInt("alarmSrcDid", -1);
        if (did < 0) did = p.optInt("devSrcDid", -1);
        JSONObject s = sub(d, did);
        if (s == null || !s.has("_video")) return code(13004);
        if (!s.getJSONObject("state").optBoolean("online", true)) return code(12022);
        return async(ok(out.put("chan", s.getJSONObject("_video").optInt("chan"))));
    }

    private static int subDetail(JSONObject s, String act, JSONObject params) throws JSONException {
        JSONObject st = s.getJSONObject("state");
        if (act.equals("presets")) return 0;
        JSONArray lib = s.optJSONArray("_lib");
        if (lib == null) return 10001;
        if (act.equals("albums")) {
            JSONArray albums = new JSONArray();
            for (int i = 0; i < lib.length(); i++)
                albums.put(new JSONObject().put("Index", lib.getJSONObject(i).getInt("Index")).put("Name", lib.getJSONObject(i).getString("Name")));
            st.put("albums", albums);
            return 0;
        }
        JSONObject album = params == null ? null : params.optJSONObject("album");
        JSONArray albums = st.optJSONArray("albums");
        if (!act.equals("songs") || album == null || albums == null) return 10001;
        int i = indexOf(albums, "Index", album.optString("Index"));
        int j = indexOf(lib, "Index", album.optString("Index"));
        if (i < 0 || j < 0) return 13004;
        albums.getJSONObject(i).put("Song", new JSONArray(lib.getJSONObject(j).getJSONArray("Song").toString()));
        return 0;
    }

    private static JSONObject control(JSONObject d, JSONObject p) throws JSONException {
        int did = p.optInt("did", -1);
        String act = p.optString("act");
        JSONObject params = p.optJSONObject("params");
        if (params == null) params = new JSONObject();
        if (act.equals("rename")) {
            JSONObject target = did == -1 ? d : sub(d, did);
            if (target == null) return code(13004);
            if (params.optString("name").trim().isEmpty()) return code(10001);
            target.put("name", params.optString("name").trim());
            return code(0);
        }
        if (!d.optBoolean("online")) return code(12022);
        if ("SceneMode".equals(p.optString("cata"))) {
            JSONArray scenes = d.getJSONObject("_sub").optJSONArray("scenes");
            int i = scenes == null ? -1 : indexOf(scenes, "id", String.valueOf(did));
            if (i < 0) return code(13004);
            JSONArray members = scenes.getJSONObject(i).getJSONArray("_members");
            for (int k = 0; k < members.length(); k++) {
                JSONObject m = members.getJSONObject(k), s = sub(d, m.getInt("did"));
                JSONObject mp = m.optJSONObject("params");
                if (s != null) apply(d, s, m.getString("act"), mp == null ? new JSONObject() : mp);
            }
            return code(0);
        }
        JSONObject s = sub(d, did);
        if (s == null) return code(13004);
        if (!s.getJSONObject("state").optBoolean("online", true)) return code(12022);
        return code(apply(d, s, act, params));
    }

    /** Applies one command to a sub-device's state; returns the answer's code. */
    private static int apply(JSONObject d, JSONObject s, String act, JSONObject params) throws JSONException {
        JSONObject st = s.getJSONObject("state");
        JSONArray tracks = st.optJSONArray("tracks");
        switch (act) {
            case "open":
            case "close":
            case "stop":
                if (s.optString("cata").equals("DoorLock")) {
                    if (!act.equals("open")) return 10001;
                    if (!d.optString("_pass").equals(params.optString("securePass"))) return 13024;
                    st.put("locked", false);
                    return 0;
                }
                st.put("action", act);
                if (act.equals("stop")) return 0;
                st.put("on", act.equals("open"));
                if (st.has("shading")) st.put("shading", act.equals("open") ? 100 : 0);
                for (int i = 0; tracks != null && i < tracks.length(); i++)
                    tracks.getJSONObject(i).put("shading", act.equals("open") ? 100 : 0);
                return 0;
            case "arm":
            case "disarm":
                st.put("on", act.equals("arm"));
                return 0;
            case "unlock":
                st.put("locked", false);
                return 0;
            case "pause":
                st.put("state", "Play".equals(st.optString("state")) ? "Pause" : "Play");
                return 0;
            case "jlast":
            case "jnext": {
                JSONArray lib = s.optJSONArray("_lib");
                int a = lib == null ? -1 : indexOf(lib, "Index", st.optString("album"));
                if (a >= 0) {
                    JSONArray songs = lib.getJSONObject(a).getJSONArray("Song");
                    int i = Math.max(indexOf(songs, "Index", st.optString("index")), 0);
                    JSONObject song = songs.getJSONObject((i + (act.equals("jnext") ? 1 : songs.length() - 1)) % songs.length());
                    st.put("index", song.getInt("Index")).put("song", song.getString("Name")).put("progress", 0);
                }
                st.put("state", "Play");
                return 0;
            }
            case "csong": {
                JSONObject album = params.optJSONObject("album");
                JSONObject song = album == null ? null : album.optJSONObject("Song");
                if (song == null) return 10001;
                st.put("album", album.optInt("Index")).put("index", song.optInt("Index"))
                        .put("song", song.optString("Name")).put("progress", 0).put("state", "Play");
                return 0;
            }
            case "shading":
                if (params.has("index")) {
                    int i = tracks == null ? -1 : indexOf(tracks, "id", params.optString("index"));
                    if (i < 0) return 13004;
                    tracks.getJSONObject(i).put("shading", params.optInt("shading"));
                } else {
                    st.put("shading", params.optInt("shading")).put("on", params.optInt("shading") > 0);
                }
                return 0;
            case "rctrl": {
                String key = params.optString("key");
                if (key.isEmpty()) return 10001;
                st.put("key", key);
                int c = key.indexOf(':');
                String field = c > 0 ? STATE_KEYS.get(key.substring(0, c)) : null;
                if (field != null) {
                    String v = key.substring(c + 1);
                    st.put(field, field.equals("on") ? (Object) v.equals("On") : field.equals("temp") ? (Object) Integer.valueOf(v) : v);
                }
                return 0;
            }
            case "ptz":
            case "ptzLC":
                st.put("ptz", params);
                return 0;
            case "preset": {
                JSONArray presets = st.optJSONArray("presets");
                if (presets == null || indexOf(presets, "Index", params.optString("index")) < 0) return 13004;
                st.put("preset", params.optInt("index"));
                return 0;
            }
            case "setPreset": {
                if (!st.has("presets")) st.put("presets", new JSONArray());
                JSONArray presets = st.getJSONArray("presets");
                int i = indexOf(presets, "Index", params.optString("index"));
                JSONObject preset = new JSONObject().put("Index", params.optInt("index")).put("Name", params.optString("name"));
                presets.put(i < 0 ? presets.length() : i, preset);
                return 0;
            }
            case "bright":
            case "volume":
            case "mute":
            case "progress":
            case "mode":
            case "wind":
            case "tempe":
            case "pmode":
            case "asource":
            case "definition":
            case "covers":
            case "alarmStatus":
            case "call":
                if (params.length() == 0) return 10001;
                for (Iterator<String> it = params.keys(); it.hasNext(); ) {
                    String key = it.next();
                    String field = STATE_KEYS.containsKey(key) ? STATE_KEYS.get(key) : key;
                    st.put(field, params.get(key));
                }
                if (act.equals("bright")) st.put("on", params.optInt("bright") > 0);
                return 0;
        }
        return 10001;
    }

    /** The sub-device (channel, camera or door station) with this did, or null. */
    private static JSONObject sub(JSONObject d, int did) throws JSONException {
        for (String key : new String[]{"channels", "ipcs", "_calls"}) {
            JSONArray items = d.getJSONObject("_sub").optJSONArray(key);
            int i = items == null ? -1 : indexOf(items, "did", String.valueOf(did));
            if (i >= 0) return items.getJSONObject(i);
        }
        return null;
    }

    private static JSONObject device(String sn) {
        JSONArray all = home.optJSONArray("devices");
        for (int i = 0; i < all.length(); i++)
            if (all.optJSONObject(i).optString("sn").equalsIgnoreCase(sn)) return all.optJSONObject(i);
        return null;
    }

    private static JSONObject myDevice(String sn) {
        JSONObject d = device(sn);
        return d != null && mine(d) ? d : null;
    }

    /** Whether the signed-in user owns d or has it shared ("_shared": the names it was shared with). */
    private static boolean mine(JSONObject d) {
        JSONArray shared = d.optJSONArray("_shared");
        return user.equals(d.optString("_owner")) || (shared != null && indexOf(shared, null, user) >= 0);
    }

    /** Takes name off the accounts d is shared with; false if it was not one of them. */
    private static boolean unshare(JSONObject d, String name) {
        JSONArray shared = d.optJSONArray("_shared");
        int i = shared == null ? -1 : indexOf(shared, null, name);
        if (i >= 0) shared.remove(i);
        return i >= 0;
    }

    /** The device as the user sees it: a user it is shared with is not its admin. */
    private static JSONObject view(JSONObject d) throws JSONException {
        return user.equals(d.optString("_owner")) ? pub(d) : pub(d).put("admin", false);
    }

    private static JSONObject account(String name) {
        JSONArray all = home.optJSONArray("accounts");
        int i = indexOf(all, "name", name);
        return i < 0 ? null : all.optJSONObject(i);
    }

    /** Index of the first item whose field (or, with a null field, the item itself) reads as value. */
    private static int indexOf(JSONArray items, String field, String value) {
        for (int i = 0; i < items.length(); i++) {
            String v = field == null ? items.optString(i) : items.optJSONObject(i) == null ? null : items.optJSONObject(i).optString(field);
            if (value.equals(v)) return i;
        }
        return -1;
    }

    /** A copy for the app: without the cloud's own fields ("_...") and the device state. */
    private static JSONObject pub(JSONObject o) throws JSONException {
        JSONObject copy = new JSONObject(o.toString());
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String key = it.next();
            if (key.startsWith("_") || key.equals("state")) copy.remove(key);
        }
        return copy;
    }

    private static JSONObject async(JSONObject result) throws JSONException {
        Ticket t = new Ticket();
        t.wait = code(13001);
        t.done = result;
        tickets.put(++lastAt, t);
        return code(0).put("at", lastAt);
    }

    private static JSONObject ok(Object data) throws JSONException {
        return code(0).put("data", data);
    }

    private static JSONObject code(int code) {
        try {
            return new JSONObject().put("code", code);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
