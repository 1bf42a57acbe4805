// Stands in for the app's backend: the /diange-app2/* endpoints, working on the seed data and on what earlier requests stored.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static backend.Wire.FAIL_AUTH;
import static backend.Wire.FAIL_OTHER;
import static backend.Wire.FAIL_PARAM;

final class Api {

    /** One decoded request: the envelope's parts and, for multipart uploads, the file parts by name. */
    static final class Req {
        JsonObject base = new JsonObject(), qrybase = new JsonObject(), param = new JsonObject();
        Map<String, Wire.Part> files = new LinkedHashMap<>();
    }

    /** What goes into the reply envelope on success. */
    static final class Reply {
        JsonObject data = new JsonObject();
        JsonObject qrybase;
    }

    static final class User {
        long id;
        String tel, nick = "", head = "", type = "1", birthtype = "", birthday = "";
        boolean paid;
        JsonObject push;
    }

    static final class Record {
        String id, senderTel, senderName, receiverTel, receiverName, sendTime, created, resourceType;
        int sendType;
        JsonObject resinfo;
        boolean goneForSender, goneForReceiver;
    }

    static final class Order {
        long id, anchorId, userId, created;
        String content, tagId, tagValue, senderName, receiverName;
        // the anchor's side (outside the app) moves an order on: "1" queued, "2" recording, "3" done, "0" refused
        String checkstatus = "1", recordfile = "", checkfailreason = "";
    }

    static final class Mv {
        String id, templateId, preurl;
        long userId, created;
    }

    static final class Upload {
        final byte[] data;
        final String type;
        Upload(byte[] data, String type) { this.data = data; this.type = type; }
    }

    private final String host;
    private final JsonObject seed;
    private final Map<String, JsonObject> songs = new LinkedHashMap<>(), columns = new LinkedHashMap<>();
    private final Map<String, JsonObject> greetings = new LinkedHashMap<>(), scenes = new LinkedHashMap<>();
    private final Map<String, JsonObject> templates = new LinkedHashMap<>();
    private final Map<Long, JsonObject> anchors = new LinkedHashMap<>(), discovers = new LinkedHashMap<>();
    private final List<JsonObject> anchorRecords = new ArrayList<>(), findProgs = new ArrayList<>();

    private final Map<String, User> usersByTel = new HashMap<>();
    private final Map<Long, User> usersById = new HashMap<>();
    private final Map<String, String> vcodes = new HashMap<>();
    private final Map<String, String[]> birthdays = new HashMap<>();
    private final Set<String> unanswered = new HashSet<>();
    private final Map<Long, Set<Long>> anchorPraise = new HashMap<>(), discoverPraise = new HashMap<>();
    private final List<JsonObject> anchorComments = new ArrayList<>(), discoverComments = new ArrayList<>();
    private final List<Record> records = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Mv> mvs = new ArrayList<>();
    final List<JsonObject> feedback = new ArrayList<>(), logs = new ArrayList<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 1;

    Api(JsonObject seed, String host) {
        this.seed = seed;
        this.host = host;
        for (JsonElement e : seed.getAsJsonArray("songs")) songs.put(str(e, "songNo"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("columns")) columns.put(str(e, "progNo"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("greetings")) greetings.put(str(e, "greetingNo"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("scenes")) scenes.put(str(e, "progNo"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("mvTemplates")) templates.put(str(e, "templateid"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("anchors")) anchors.put(lng(e, "id"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("discovers")) discovers.put(lng(e, "id"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("anchorRecords")) anchorRecords.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("findProgs")) findProgs.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("anchorComments")) {
            anchorComments.add(e.getAsJsonObject());
            nextId = Math.max(nextId, lng(e, "id") + 1);
        }
        for (JsonElement e : seed.getAsJsonArray("orders")) {
            Order o = new Order();
            o.id = nextId++;
            o.anchorId = lng(e, "anchorId");
            o.userId = user(str(e, "_tel")).id;
            o.created = System.currentTimeMillis() - lng(e, "_daysAgo") * 24 * 3600 * 1000;
            o.content = str(e, "content");
            o.tagId = str(e, "tagId");
            o.tagValue = tagValue(o.tagId);
            o.senderName = str(e, "senderName");
            o.receiverName = str(e, "receiverName");
            o.checkstatus = str(e, "checkstatus");
            o.recordfile = str(e, "recordfile");
            o.checkfailreason = str(e, "checkfailreason");
            orders.add(o);
        }
        Collections.sort(findProgs, new Comparator<JsonObject>() {
            @Override public int compare(JsonObject a, JsonObject b) { return str(b, "showDate").compareTo(str(a, "showDate")); }
        });
    }

    // ---------------------------------------------------------------- test hooks (never reachable over HTTP)

    synchronized String lastVCode(String tel) { return vcodes.get(tel); }

    synchronized void setPaid(String tel, boolean paid) { user(tel).paid = paid; }

    synchronized void setAnswering(String tel, boolean answers) { if (answers) unanswered.remove(tel); else unanswered.add(tel); }

    synchronized Upload upload(String name) { return uploads.get(name); }

    // ---------------------------------------------------------------- dispatch

    synchronized Reply handle(String name, Req r) {
        JsonObject p = r.param;
        Reply out = new Reply();
        JsonObject d = out.data;
        switch (name) {
            // --- login, user
            case "sendVCode": {
                String tel = need(p, "telNo");
                String code = String.format(Locale.ROOT, "%04d", random.nextInt(10000)); // the app fills in 4-digit codes only
                vcodes.put(tel, code);
                System.out.println("[backend] verification code for " + tel + ": " + code);
                d.addProperty("spNumber", str(seed, "spNumber"));
                break;
            }
            case "checkVCode": {
                String tel = need(p, "telNo");
                String code = vcodes.get(tel);
                if (code == null || !code.equals(str(p, "vCode"))) throw new Wire.Fail(FAIL_OTHER, "验证码错误");
                vcodes.remove(tel);
                d.add("userInfo", userJson(user(tel)));
                break;
            }
            case "getUserInfo":
                d.add("userInfo", userJson(current(r)));
                break;
            case "getUserInfoByTelNo": {
                User u = usersByTel.get(need(p, "telNo"));
                if (u == null) throw new Wire.Fail(FAIL_OTHER, "用户不存在");
                d.add("userInfo", userJson(u));
                break;
            }
            case "updateUserInfo": {
                JsonObject info = obj(p, "userInfo");
                User u = usersById.get(lng(info, "userId"));
                if (u == null) u = current(r);
                if (has(info, "nickName")) u.nick = str(info, "nickName");
                if (has(info, "headIcon")) u.head = str(info, "headIcon");
                if (has(info, "birthtype")) u.birthtype = str(info, "birthtype");
                if (has(info, "birthday")) u.birthday = str(info, "birthday");
                if (!u.birthday.isEmpty()) birthdays.put(u.tel, new String[]{u.birthtype, u.birthday});
                break;
            }
            case "uploadAvatar": {
                User u = current(r);
                if (r.files.isEmpty()) throw new Wire.Fail(FAIL_PARAM, "没有上传文件");
                u.head = store("avatar", r.files.values().iterator().next());
                d.addProperty("avatarurl", u.head);
                break;
            }
            case "updateUserAndbdInfo":
                current(r).push = p;
                break;
            case "sendFeedback":
                need(p, "content");
                p.addProperty("time", Wire.now());
                feedback.add(p);
                break;
            case "uploadLog":
                need(p, "logType");
                logs.add(p);
                break;

            // --- VIP: a billing stand-in that never takes money; only setPaid (tests) makes a user paid
            case "queryUserStatus":
                d.addProperty("status", user(need(p, "usertelno")).paid ? "5" : "0");
                d.addProperty("canBilling", true);
                break;
            case "order":
            case "orderConfirm":
                if (!user(need(p, "usertelno")).paid) throw new Wire.Fail(FAIL_OTHER, "订购暂不可用");
                if (name.equals("order")) d.addProperty("status", "5");
                break;
            case "queryOrderNotice":
                out.data = pub(obj(seed, "orderNotice"));
                break;

            // --- configuration
            case "getRunConfig":
                out.data = pub(obj(seed, "runConfig"));
                if (!"1".equals(str(p, "checkupdate"))) out.data.addProperty("updateflag", "0");
                break;
            case "getUpdateInfo":
                out.data = pub(obj(seed, "updateInfo"));
                break;

            // --- songs, columns, search, scenes
            case "getPrograms": {
                List<JsonObject> hot = new ArrayList<>(songs.values());
                Collections.sort(hot, new Comparator<JsonObject>() {
                    @Override public int compare(JsonObject a, JsonObject b) { return Long.compare(lng(b, "sendTimes"), lng(a, "sendTimes")); }
                });
                JsonArray hotProgs = new JsonArray();
                for (JsonObject c : columns.values()) if (c.has("_hot") && c.get("_hot").getAsBoolean()) hotProgs.add(pub(c));
                List<JsonObject> listed = listed(columns.values());
                d.add("findProgs", arr(findProgs));
                d.add("hotSongs", arr(hot.subList(0, Math.min(10, hot.size()))));
                d.add("songProgs", arr(listed));
                d.add("hotProgs", hotProgs);
                out.qrybase = qry(listed.size(), 0, listed.size());
                break;
            }
            case "getNewSongProgs":
                d.add("songProgs", arr(page(listed(columns.values()), r, out)));
                break;
            case "getSongs": {
                JsonObject c = columns.get(need(p, "progNo"));
                if (c == null) throw new Wire.Fail(FAIL_PARAM, "栏目不存在");
                d.addProperty("desc", str(c, "desc"));
                d.addProperty("picture", str(obj(c, "props"), "picture"));
                d.addProperty("title", str(c, "title"));
                d.add("songs", arr(page(lookup(songs, c.getAsJsonArray("_songs")), r, out)));
                break;
            }
            case "searchSongByText": {
                String text = need(p, "text").toLowerCase(Locale.ROOT);
                List<JsonObject> hits = new ArrayList<>();
                for (JsonObject c : listed(columns.values())) if (matches(text, c, "name", "title", "desc")) hits.add(c);
                int nColumns = hits.size();
                for (JsonObject s : songs.values()) if (matches(text, s, "songName", "singer", "label")) hits.add(s);
                if (hits.isEmpty()) throw new Wire.Fail("20001", "没有找到与“" + str(p, "text") + "”相关的歌曲");
                int from = Math.min(start(r), hits.size());
                List<JsonObject> got = page(hits, r, out);
                JsonArray cs = new JsonArray(), ss = new JsonArray();
                for (int i = 0; i < got.size(); i++) (from + i < nColumns ? cs : ss).add(pub(got.get(i)));
                d.add("songcollections", cs);
                d.add("songs", ss);
                break;
            }
            case "getHotContents": {
                List<JsonElement> words = new ArrayList<>();
                for (JsonElement w : seed.getAsJsonArray("hotWords")) words.add(w);
                JsonArray a = new JsonArray();
                for (JsonElement w : page(words, r, out)) a.add(w);
                d.add("contents", a);
                break;
            }
            case "getFindProgs": {
                String startDate = str(p, "startDate");
                int from = 0;
                while (!startDate.isEmpty() && from < findProgs.size() && str(findProgs.get(from), "showDate").compareTo(startDate) > 0) from++;
                int count = count(r, 10);
                int to = Math.min(findProgs.size(), from + count);
                d.add("findProgs", arr(findProgs.subList(from, to)));
                d.addProperty("hasNext", to < findProgs.size());
                out.qrybase = qry(findProgs.size(), from, to - from);
                break;
            }
            case "getNewScenes": {
                JsonArray a = new JsonArray();
                for (JsonObject s : page(listed(scenes.values()), r, out)) a.add(sceneJson(s));
                d.add("scenes", a);
                break;
            }
            case "getSceneInfo": {
                JsonObject s = scenes.get(need(p, "sceneNo"));
                if (s == null) throw new Wire.Fail(FAIL_PARAM, "场景不存在");
                d.add("scene", sceneJson(s));
                break;
            }

            // --- sending songs and the records it leaves
            case "sendSong":
                d.add("sendResult", sendSong(p));
                break;
            case "getSendRecord": {
                String tel = need(p, "usertelno");
                List<Record> mine = new ArrayList<>();
                for (int i = records.size() - 1; i >= 0; i--) {
                    Record rec = records.get(i);
                    if (rec.senderTel.equals(tel) && !rec.goneForSender) mine.add(rec);
                }
                JsonArray a = new JsonArray();
                for (Record rec : page(mine, r, out)) a.add(sendJson(rec));
                d.add("sendrecords", a);
                break;
            }
            case "getReceiveRecord": {
                String tel = need(p, "usertelno");
                List<Record> mine = new ArrayList<>();
                for (int i = records.size() - 1; i >= 0; i--) {
                    Record rec = records.get(i);
                    if (rec.receiverTel.equals(tel) && !rec.goneForReceiver && delivered(rec)) mine.add(rec);
                }
                JsonArray a = new JsonArray();
                for (Record rec : page(mine, r, out)) a.add(receiveJson(rec));
                d.add("receiverecords", a);
                break;
            }
            case "deleteRecord": {
                String tel = need(p, "usertelno"), id = need(p, "recordid");
                int type = (int) lng(p, "opertype");
                Record found = null;
                for (Record rec : records) {
                    if (!rec.id.equals(id)) continue;
                    if (type == 1 && rec.senderTel.equals(tel) && !rec.goneForSender) { rec.goneForSender = true; found = rec; }
                    if (type == 2 && rec.receiverTel.equals(tel) && !rec.goneForReceiver) { rec.goneForReceiver = true; found = rec; }
                }
                if (found == null) throw new Wire.Fail(FAIL_PARAM, "记录不存在");
                break;
            }

            // --- birthdays
            case "getBirthdayInfos": {
                JsonArray a = new JsonArray();
                for (JsonElement e : p.has("telnos") ? p.getAsJsonArray("telnos") : new JsonArray()) {
                    String tel = e.getAsString();
                    if (tel.contains("|")) tel = tel.substring(0, tel.indexOf('|'));
                    String[] b = birthdays.get(tel);
                    if (b != null) a.add(birthJson(tel, b));
                }
                d.add("birthdayinfos", a);
                break;
            }
            case "updateBirthdayInfo": {
                String tel = need(p, "telno");
                String[] b = {str(p, "birthtype"), str(p, "birthday")};
                JsonArray a = new JsonArray();
                if (b[1].isEmpty()) birthdays.remove(tel);
                else { birthdays.put(tel, b); a.add(birthJson(tel, b)); }
                d.add("birthdayinfos", a);
                break;
            }

            // --- anchors
            case "getAnchorpersons": {
                JsonArray a = new JsonArray();
                for (JsonObject an : page(new ArrayList<>(anchors.values()), r, out)) a.add(anchorJson(an, r));
                d.add("anchorpersons", a);
                break;
            }
            case "getAnchorperson":
                d.add("anchorperson", anchorJson(anchor(lng(p, "anchorpersonid")), r));
                break;
            case "getAnchorpersonRecords": {
                long id = anchor(lng(p, "anchorpersonId")).get("id").getAsLong();
                String type = str(p, "type");
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject rec : anchorRecords)
                    if (lng(rec, "_anchor") == id && (type.isEmpty() || type.equals(str(rec, "_type")))) list.add(rec);
                d.add("anchorpersonRecords", arr(page(list, r, out)));
                break;
            }
            case "addpraise":
            case "cancelpraise": {
                if (!"1".equals(str(p, "type"))) throw new Wire.Fail(FAIL_PARAM, "未知的点赞类型");
                JsonObject an = anchor(lng(p, "coverId"));
                Set<Long> who = praisers(anchorPraise, lng(an, "id"));
                if (name.equals("addpraise")) who.add(current(r).id); else who.remove(current(r).id);
                d.addProperty("praiseNum", lng(an, "praiseNumber") + who.size());
                break;
            }
            case "commentAnchorperson":
                anchorComments.add(comment(r, "_anchor", lng(anchor(lng(p, "anchorpersonId")), "id"), anchorComments));
                break;
            case "getAnchorpersonComments": {
                long id = lng(p, "anchorpersonId"), before = lng(p, "commetId");
                commentsPage(anchorComments, "_anchor", id, before, r, out);
                break;
            }
            case "getAnchorCommon":
                out.data = pub(obj(seed, "anchorCommon"));
                break;
            case "submitAnchorpersonOrder": {
                User u = current(r);
                JsonObject an = anchor(lng(p, "anchorpersonId"));
                String tag = tagValue(str(p, "tagId"));
                if (tag == null) throw new Wire.Fail(FAIL_PARAM, "请选择主题");
                if (anchorLeft(an) <= 0) throw new Wire.Fail(FAIL_OTHER, "主播的定制名额已满");
                if (userLeft(u) <= 0) throw new Wire.Fail(FAIL_OTHER, "今天的定制次数已用完");
                Order o = new Order();
                o.id = nextId++;
                o.anchorId = lng(an, "id");
                o.userId = u.id;
                o.created = System.currentTimeMillis();
                o.content = str(p, "orderContent");
                o.tagId = str(p, "tagId");
                o.tagValue = tag;
                o.senderName = str(p, "senderName");
                o.receiverName = str(p, "receiverName");
                orders.add(o);
                d.addProperty("anchorLastTimes", anchorLeft(an));
                d.addProperty("userLastTimes", userLeft(u));
                break;
            }
            case "getAnchorpersonOrders": {
                JsonObject an = anchor(lng(p, "anchorpersonId"));
                long id = lng(an, "id");
                List<Order> list = new ArrayList<>();
                for (int i = orders.size() - 1; i >= 0; i--) if (orders.get(i).anchorId == id) list.add(orders.get(i));
                JsonArray a = new JsonArray();
                for (Order o : page(list, r, out)) a.add(anchorOrderJson(o));
                d.addProperty("myNew", false);
                d.add("orderInfos", a);
                // the app takes surplusTimes for the anchor's orders left (AnchorOrderComponet.getLastOrder)
                d.addProperty("surplusTimes", anchorLeft(an));
                break;
            }
            case "getMyOrders": {
                User u = current(r);
                List<Order> list = new ArrayList<>();
                for (int i = orders.size() - 1; i >= 0; i--) if (orders.get(i).userId == u.id) list.add(orders.get(i));
                JsonArray a = new JsonArray();
                for (Order o : page(list, r, out)) a.add(myOrderJson(o));
                d.add("orders", a);
                break;
            }
            case "deleteOrder": {
                User u = current(r);
                Order gone = null;
                for (Order o : orders) if (o.id == lng(p, "orderid") && o.userId == u.id) gone = o;
                if (gone == null) throw new Wire.Fail(FAIL_PARAM, "订单不存在");
                orders.remove(gone);
                break;
            }

            // --- public recommendations
            case "getPublicRecommends": {
                JsonArray a = new JsonArray();
                for (JsonObject o : page(new ArrayList<>(discovers.values()), r, out)) {
                    JsonObject j = pub(o);
                    j.addProperty("praiseNumber", lng(o, "praiseNumber") + praisers(discoverPraise, lng(o, "id")).size());
                    j.addProperty("commentNumber", lng(o, "commentNumber") + count(discoverComments, "_recommend", lng(o, "id")));
                    a.add(j);
                }
                d.add("recommendInfos", a);
                break;
            }
            case "praisePublicRecommends":
                praisers(discoverPraise, lng(discover(lng(p, "recommendId")), "id")).add(current(r).id);
                break;
            case "commentPublicRecommend":
                discoverComments.add(comment(r, "_recommend", lng(discover(lng(p, "recommendId")), "id"), discoverComments));
                break;
            case "getPublicRecommendComments":
                commentsPage(discoverComments, "_recommend", lng(discover(lng(p, "recommendId")), "id"), 0, r, out);
                break;

            // --- MVs
            case "getMvTemplates":
                d.add("mvtemplates", arr(page(new ArrayList<>(templates.values()), r, out)));
                break;
            case "addMv":
                d.add("mvInfo", mvJson(addMv(r)));
                break;
            case "getMvInfos": {
                User u = current(r);
                List<Mv> list = new ArrayList<>();
                for (int i = mvs.size() - 1; i >= 0; i--) if (mvs.get(i).userId == u.id) list.add(mvs.get(i));
                JsonArray a = new JsonArray();
                for (Mv mv : page(list, r, out)) a.add(mvJson(mv));
                d.add("mvinfos", a);
                break;
            }
            case "getMv":
                d.add("mvInfo", mvJson(mv(r)));
                break;
            case "reAddMv": {
                Mv mv = mv(r);
                mv.created = System.currentTimeMillis();
                d.add("mvInfo", mvJson(mv));
                break;
            }
            case "deleteMv":
                mvs.remove(mv(r));
                break;
            default:
                return null;
        }
        return out;
    }

    /** The answer of /resources-deal-interface/verifyaudiobyfile for an uploaded recording. */
    synchronized JsonObject verifyAudio(boolean signed, Wire.Part file) {
        JsonObject o = new JsonObject(), content = new JsonObject();
        if (!signed) {
            o.addProperty("resultCode", "0003");
            o.addProperty("desc", "签名错误");
            return o;
        }
        boolean ok = file != null && file.data.length > 0;
        o.addProperty("resultCode", "0000");
        o.addProperty("desc", ok ? "" : "录音为空");
        content.addProperty("recordurl", ok ? store("record", file) : "");
        content.addProperty("ret_code", ok ? 0 : 1);
        content.addProperty("type", 0);
        content.addProperty("song", "");
        content.addProperty("sens_info", "");
        content.addProperty("ad_info", "");
        o.add("resultContent", content);
        return o;
    }

    // ---------------------------------------------------------------- endpoint helpers

    private JsonObject sendSong(JsonObject p) {
        String sender = need(p, "usertelno");
        JsonArray receivers = p.has("receivers") ? p.getAsJsonArray("receivers") : new JsonArray();
        JsonObject resinfo = obj(p, "resinfo");
        JsonObject song = obj(resinfo, "songinfo");
        if (receivers.size() == 0) throw new Wire.Fail(FAIL_PARAM, "没有接收人");
        if (str(song, "songno").isEmpty() && str(song, "playurl").isEmpty()) throw new Wire.Fail(FAIL_PARAM, "没有选择歌曲");
        String sendTime = str(p, "sendtime").isEmpty() ? Wire.now() : str(p, "sendtime");
        if (parseTime(sendTime) < 0) throw new Wire.Fail(FAIL_PARAM, "发送时间格式错误");
        JsonArray ids = new JsonArray();
        for (JsonElement e : receivers) {
            String tel = str(e, "receivertelno");
            if (tel.isEmpty()) throw new Wire.Fail(FAIL_PARAM, "接收人号码为空");
            Record rec = new Record();
            rec.id = "r" + nextId++;
            rec.senderTel = sender;
            rec.senderName = str(p, "username");
            rec.receiverTel = tel;
            rec.receiverName = str(e, "receivername");
            rec.sendType = (int) lng(p, "sendtype");
            rec.sendTime = sendTime;
            rec.created = Wire.now();
            rec.resourceType = str(p, "resourcetype");
            rec.resinfo = resinfo;
            records.add(rec);
            ids.add(rec.id);
        }
        JsonObject known = songs.get(str(song, "songno"));
        long times = receivers.size();
        if (known != null) {
            times += lng(known, "sendTimes");
            known.addProperty("sendTimes", times);
        }
        JsonObject result = new JsonObject();
        result.add("sendRecordIds", ids);
        result.addProperty("sendTimes", String.valueOf(times));
        result.addProperty("shareDesc", str(seed, "shareDesc"));
        result.addProperty("sendTime", sendTime);
        return result;
    }

    private Mv addMv(Req r) {
        User u = current(r);
        JsonObject p = r.param;
        JsonObject t = templates.get(need(p, "templateid"));
        if (t == null) throw new Wire.Fail(FAIL_PARAM, "模板不存在");
        JsonArray avatars = p.has("avatars") ? p.getAsJsonArray("avatars") : new JsonArray();
        if (avatars.size() == 0) throw new Wire.Fail(FAIL_PARAM, "没有人脸图片");
        for (JsonElement a : avatars) store("mvface", checkedPart(r, a.getAsJsonObject()));
        Mv mv = new Mv();
        mv.id = "mv" + nextId++;
        mv.userId = u.id;
        mv.templateId = str(t, "templateid");
        mv.created = System.currentTimeMillis();
        mv.preurl = p.has("prepic") && p.get("prepic").isJsonObject()
                ? store("mvpre", checkedPart(r, obj(p, "prepic"))) : str(t, "videopicurl");
        mvs.add(mv);
        return mv;
    }

    /** The file part a {name, md5} entry names, checked against its MD5. */
    private static Wire.Part checkedPart(Req r, JsonObject entry) {
        Wire.Part part = r.files.get(str(entry, "name"));
        if (part == null) throw new Wire.Fail(FAIL_PARAM, "缺少文件 " + str(entry, "name"));
        if (!Wire.md5Hex(part.data).equalsIgnoreCase(str(entry, "md5")))
            throw new Wire.Fail(FAIL_PARAM, "文件校验失败 " + str(entry, "name"));
        return part;
    }

    private Mv mv(Req r) {
        User u = current(r);
        String id = need(r.param, "mvid");
        for (Mv mv : mvs) if (mv.id.equals(id) && mv.userId == u.id) return mv;
        throw new Wire.Fail(FAIL_PARAM, "MV不存在");
    }

    private JsonObject mvJson(Mv mv) {
        JsonObject t = templates.get(mv.templateId);
        boolean done = System.currentTimeMillis() - mv.created >= seed.get("mvMakeSeconds").getAsLong() * 1000;
        JsonObject o = new JsonObject();
        o.addProperty("mvid", mv.id);
        o.addProperty("name", str(t, "name"));
        o.addProperty("preurl", mv.preurl);
        // each made MV has its own address (the template's video file serves it)
        o.addProperty("url", done ? str(t, "videourl") + "?mv=" + mv.id : "");
        o.addProperty("waitmin", done ? "0" : "1");
        o.addProperty("status", done ? "1" : "0");
        o.addProperty("createdtime", format(mv.created));
        o.addProperty("sharepicurl", mv.preurl);
        o.addProperty("sharedesc", str(t, "desc"));
        return o;
    }

    private JsonObject comment(Req r, String key, long target, List<JsonObject> all) {
        User u = current(r);
        String content = need(r.param, "commentContent");
        JsonObject parent = null;
        for (JsonObject c : all) if (lng(c, "id") == lng(r.param, "parentId")) parent = c;
        JsonObject c = new JsonObject();
        c.addProperty("id", nextId++);
        c.addProperty("commentUserId", String.valueOf(u.id));
        c.addProperty("commentUserName", u.nick.isEmpty() ? u.tel : u.nick);
        c.addProperty("commentedUserId", parent == null ? "" : str(parent, "commentUserId"));
        c.addProperty("commentedUserName", parent == null ? "" : str(parent, "commentUserName"));
        c.addProperty("content", content);
        c.addProperty("commentType", parent == null ? "1" : "2");
        c.addProperty(key, target);
        return c;
    }

    /** Newest first; {@code before} > 0 continues after the comment with that id. */
    private void commentsPage(List<JsonObject> all, String key, long target, long before, Req r, Reply out) {
        List<JsonObject> list = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0; i--) if (lng(all.get(i), key) == target) list.add(all.get(i));
        int from = 0;
        while (before > 0 && from < list.size() && lng(list.get(from), "id") >= before) from++;
        int to = Math.min(list.size(), from + count(r, 10));
        out.data.addProperty("hasnext", to < list.size());
        out.data.add("comments", arr(list.subList(from, to)));
        out.qrybase = qry(list.size(), from, to - from);
    }

    private JsonObject anchorJson(JsonObject an, Req r) {
        long id = lng(an, "id");
        User u = usersById.get(lng(r.base, "userid"));
        Set<Long> who = praisers(anchorPraise, id);
        JsonObject o = pub(an);
        o.addProperty("praiseNumber", lng(an, "praiseNumber") + who.size());
        o.addProperty("praiseStatus", u != null && who.contains(u.id) ? "1" : "2");
        o.addProperty("commentNumber", count(anchorComments, "_anchor", id));
        int n = 0;
        for (JsonObject rec : anchorRecords) if (lng(rec, "_anchor") == id) n++;
        o.addProperty("recordNumber", n);
        o.addProperty("lastOrderNumber", anchorLeft(an));
        return o;
    }

    /** The order theme's name for its tagId (anchorCommon's orderTags), or null for none of them. */
    private String tagValue(String tagId) {
        for (JsonElement t : obj(seed, "anchorCommon").getAsJsonArray("orderTags"))
            if (str(t, "tagId").equals(tagId)) return str(t, "value");
        return null;
    }

    private long anchorLeft(JsonObject an) {
        long used = 0;
        for (Order o : orders) if (o.anchorId == lng(an, "id")) used++;
        return Math.max(0, lng(an, "totalOrderNumber") - used);
    }

    private long userLeft(User u) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long used = 0;
        for (Order o : orders) if (o.userId == u.id && o.created >= day.getTimeInMillis()) used++;
        return Math.max(0, seed.get("dailyOrders").getAsLong() - used);
    }

    private JsonObject anchorOrderJson(Order o) {
        User u = usersById.get(o.userId);
        JsonObject j = new JsonObject();
        j.addProperty("id", o.id);
        j.addProperty("recordFile", o.recordfile);
        j.addProperty("userNickName", u.nick);
        j.addProperty("checkstatus", o.checkstatus);
        j.addProperty("userHeadIcon", u.head);
        j.addProperty("tagId", o.tagId);
        j.addProperty("tagValue", o.tagValue);
        j.addProperty("content", o.content);
        j.addProperty("time", format(o.created));
        j.addProperty("senderName", o.senderName);
        j.addProperty("receiverName", o.receiverName);
        j.addProperty("userId", o.userId);
        return j;
    }

    private JsonObject myOrderJson(Order o) {
        JsonObject an = anchors.get(o.anchorId);
        int seq = 1;
        for (Order other : orders) if (other.anchorId == o.anchorId && other.id < o.id && other.checkstatus.equals("1")) seq++;
        JsonObject j = new JsonObject();
        j.addProperty("id", o.id);
        j.addProperty("anchorpersonid", o.anchorId);
        j.addProperty("anchorpersonavatar", str(an, "headPortrait"));
        j.addProperty("anchorpersonname", str(an, "name"));
        j.addProperty("ordercontent", o.content);
        j.addProperty("checkstatus", o.checkstatus);
        j.addProperty("checkfailreason", o.checkfailreason);
        j.addProperty("sequenceindex", seq);
        j.addProperty("recordfile", o.recordfile);
        j.addProperty("readstatus", "0");
        j.addProperty("createtime", format(o.created));
        return j;
    }

    private JsonObject sceneJson(JsonObject s) {
        JsonObject o = pub(s);
        o.add("greetings", arr(lookup(greetings, s.getAsJsonArray("_greetings"))));
        o.add("songs", arr(lookup(songs, s.getAsJsonArray("_songs"))));
        return o;
    }

    private JsonObject sendJson(Record rec) {
        JsonObject o = receiveJson(rec);
        boolean done = delivered(rec);
        boolean answered = done && !unanswered.contains(rec.receiverTel);
        // the app reads 4 (or 7) as answered, 0-2 as waiting and anything else as not answered
        o.addProperty("status", answered ? 4 : done ? 5 : 1);
        o.addProperty("receivertelno", rec.receiverTel);
        o.addProperty("curprice", "0");
        o.addProperty("receivedesc", answered ? "${user}已收到祝福" : "");
        return o;
    }

    private static JsonObject receiveJson(Record rec) {
        JsonObject o = new JsonObject();
        o.addProperty("sendertelno", rec.senderTel);
        o.addProperty("sendername", rec.senderName);
        o.addProperty("sendrecordid", rec.id);
        o.addProperty("sendtype", rec.sendType);
        o.addProperty("sendtime", rec.sendTime);
        o.addProperty("createdtime", rec.created);
        o.addProperty("resourcetype", rec.resourceType);
        for (String k : new String[]{"songinfo", "greetinginfo", "ttsinfo", "anchorinfo"})
            if (rec.resinfo.has(k)) o.add(k, rec.resinfo.get(k));
        return o;
    }

    private static boolean delivered(Record rec) {
        return parseTime(rec.sendTime) <= System.currentTimeMillis();
    }

    private static JsonObject birthJson(String tel, String[] b) {
        JsonObject o = new JsonObject();
        o.addProperty("telno", tel);
        o.addProperty("birthtype", b[0]);
        o.addProperty("birthday", b[1]);
        return o;
    }

    private JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.id);
        o.addProperty("telNo", u.tel);
        o.addProperty("nickName", u.nick);
        o.addProperty("headIcon", u.head);
        o.addProperty("userType", u.type);
        o.addProperty("lastOrder", userLeft(u));
        o.addProperty("dailyOrder", seed.get("dailyOrders").getAsLong());
        o.addProperty("birthtype", u.birthtype);
        o.addProperty("birthday", u.birthday);
        return o;
    }

    private User user(String tel) {
        User u = usersByTel.get(tel);
        if (u == null) {
            u = new User();
            u.id = 10000 + nextId++;
            u.tel = tel;
            usersByTel.put(tel, u);
            usersById.put(u.id, u);
        }
        return u;
    }

    /** The logged-in user named by base.userid. */
    private User current(Req r) {
        User u = usersById.get(lng(r.base, "userid"));
        if (u == null) throw new Wire.Fail(FAIL_AUTH, "请先登录");
        return u;
    }

    private JsonObject anchor(long id) {
        JsonObject an = anchors.get(id);
        if (an == null) throw new Wire.Fail(FAIL_PARAM, "主播不存在");
        return an;
    }

    private JsonObject discover(long id) {
        JsonObject o = discovers.get(id);
        if (o == null) throw new Wire.Fail(FAIL_PARAM, "推荐不存在");
        return o;
    }

    /** Keeps an uploaded part; it is then served at the returned URL. */
    private String store(String prefix, Wire.Part part) {
        String ext = part.filename != null && part.filename.contains(".")
                ? part.filename.substring(part.filename.lastIndexOf('.')) : "";
        String file = prefix + "-" + nextId++ + ext;
        uploads.put(file, new Upload(part.data, part.contentType == null ? "application/octet-stream" : part.contentType));
        return host + "/files/" + file;
    }

    // ---------------------------------------------------------------- JSON and paging helpers

    private static Set<Long> praisers(Map<Long, Set<Long>> map, long id) {
        Set<Long> s = map.get(id);
        if (s == null) map.put(id, s = new HashSet<>());
        return s;
    }

    private static int count(List<JsonObject> list, String key, long id) {
        int n = 0;
        for (JsonObject o : list) if (lng(o, key) == id) n++;
        return n;
    }

    /** Without the seed's "_unlisted" entries (the recommended scene and its column), which are only looked up by number. */
    private static List<JsonObject> listed(Iterable<JsonObject> all) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : all) if (!has(o, "_unlisted")) list.add(o);
        return list;
    }

    private static boolean matches(String text, JsonObject o, String... keys) {
        for (String k : keys) if (str(o, k).toLowerCase(Locale.ROOT).contains(text)) return true;
        return false;
    }

    private static List<JsonObject> lookup(Map<String, JsonObject> map, JsonArray keys) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement k : keys) if (map.containsKey(k.getAsString())) list.add(map.get(k.getAsString()));
        return list;
    }

    private static int start(Req r) { return (int) Math.max(0, lng(r.qrybase, "start")); }

    private static int count(Req r, int dflt) {
        long c = lng(r.qrybase, "count");
        return c > 0 ? (int) c : dflt;
    }

    /** The window qrybase asks for (start is an offset from 0); sets the qrybase echo. */
    private static <T> List<T> page(List<T> all, Req r, Reply out) {
        int from = Math.min(start(r), all.size());
        int to = Math.min(all.size(), from + count(r, 10));
        out.qrybase = qry(all.size(), from, to - from);
        return all.subList(from, to);
    }

    private static JsonObject qry(int total, int start, int count) {
        JsonObject q = new JsonObject();
        q.addProperty("total", total);
        q.addProperty("start", start);
        q.addProperty("count", count);
        return q;
    }

    /** A copy without the seed's own keys (those starting with "_"). */
    static JsonObject pub(JsonObject o) {
        JsonObject c = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getKey().startsWith("_")) continue;
            c.add(e.getKey(), e.getValue().isJsonObject() ? pub(e.getValue().getAsJsonObject()) : e.getValue().deepCopy());
        }
        return c;
    }

    private static JsonArray arr(Iterable<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) a.add(pub(o));
        return a;
    }

    private static boolean has(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull(); }

    static String str(JsonElement o, String k) {
        if (o == null || !o.isJsonObject()) return "";
        JsonElement e = o.getAsJsonObject().get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static long lng(JsonElement o, String k) {
        try { return Long.parseLong(str(o, k).trim()); } catch (NumberFormatException e) { return 0; }
    }

    private static JsonObject obj(JsonObject o, String k) {
        return has(o, k) && o.get(k).isJsonObject() ? o.getAsJsonObject(k) : new JsonObject();
    }

    private static String need(JsonObject o, String k) {
        String v = str(o, k).trim();
        if (v.isEmpty()) throw new Wire.Fail(FAIL_PARAM, "缺少参数 " + k);
        return v;
    }

    private static long parseTime(String s) {
        try { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime(); } catch (ParseException e) { return -1; }
    }

    private static String format(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(ms);
    }
}
