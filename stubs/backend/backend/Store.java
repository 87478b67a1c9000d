// Test-side stand-in for the app's server (a "backend replacement"), not the real server:
// in-memory state, the seed loader and the JSON row shapes shared by the handlers.
package backend;

import static backend.BackendServer.arr;
import static backend.BackendServer.obj;

import backend.BackendServer.Fail;
import backend.BackendServer.Upload;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.math.BigDecimal;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class Store {
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String DEFAULT_AVATAR = "avatar.png";
    static final SecureRandom RND = new SecureRandom();

    static final class User {
        String id, username, password, showName, name = "", email = "", avatar = DEFAULT_AVATAR, cover = "",
                jobTitle = "", introduction = "", userType = "user", chatUsername, chatNickname = "",
                availableTime = "", availableLocation = "", meetingTimeDetail = "", meetingLocationDetail = "",
                createdAt = now();
        int perWeek;
        List<String> major = new ArrayList<>(), field = new ArrayList<>();
        Application application;

        boolean expert() { return "expert".equals(userType); }
        String displayName() { return name.isEmpty() ? showName : name; }
    }

    /** An application to become an expert; services: up to 3 of {title, details, hour_count, price, note}. */
    static final class Application {
        String id, name, availableTime, availableLocation, email, phone, jobTitle, introduction,
                whereKnowAbout = "", applyDate, status;
        int perWeek;
        final List<String[]> services = new ArrayList<>();
    }

    static final class Service { String id, expertId, title, description, hour, fee, actualFee; }

    static final class Review { String id, expertId, serviceId, raterId, meetingId = "", comment, date; int point; }

    /** A question (questionId == null) or a comment; both share one id sequence. */
    static final class Post {
        String id, questionId, parentId, userId, title = "", text, image = "", date;
        boolean question() { return questionId == null; }
    }

    static final class Meeting {
        String id, customerId, expertId, serviceId, status, question, background, patientAge, patientGender,
                patientImage = "", orderNumber, orderAmount, paymentDatetime = "", meetingDatetime = "",
                meetingAddress = "", meetingAddressCode = "", cancelReason = "";
        LocalDateTime created = LocalDateTime.now();
    }

    /** A chat between users a and b; the messages themselves live in the chat service. */
    static final class Discussion {
        String id, a, b, lastText = "", lastTime = "";
        final Set<String> hidden = new HashSet<>(), in = new HashSet<>();
        final Map<String, Integer> unread = new HashMap<>();
        boolean has(String uid) { return a.equals(uid) || b.equals(uid); }
        String other(String uid) { return a.equals(uid) ? b : a; }
    }

    static final class Record { String id, userId, title, text, image = "", date; }

    static final class RecordComment { String id, recordId, userId, replyTo, text, image = "", date; }

    /** type: earning | cancelled (refund of an earning) | withdraw. */
    static final class PayLog { String id, expertId, type, payerId, desc, date, account = "", name = ""; BigDecimal amount; }

    static final class Code {
        final String code;
        boolean validated;
        Code(String code) { this.code = code; }
    }

    String base = "", supportPhone = "", faq = "";
    byte[] avatarPng;
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, Code> codes = new HashMap<>();
    final Map<String, String> lastCodes = new HashMap<>();
    final Map<String, Service> services = new LinkedHashMap<>();
    final List<Review> reviews = new ArrayList<>();
    final Map<String, Meeting> meetings = new LinkedHashMap<>();
    final Map<String, Post> posts = new LinkedHashMap<>();
    final List<String[]> favExperts = new ArrayList<>(), favQuestions = new ArrayList<>();
    final Set<String> reads = new HashSet<>();
    final Map<String, Integer> searches = new LinkedHashMap<>();
    final List<String> popularTags = new ArrayList<>();
    final Map<String, Discussion> discussions = new LinkedHashMap<>();
    final Map<String, Record> records = new LinkedHashMap<>();
    final Map<String, RecordComment> recordComments = new LinkedHashMap<>();
    final List<PayLog> payLogs = new ArrayList<>();
    private final Map<String, Integer> seqs = new HashMap<>();

    static String now() { return LocalDateTime.now().format(TS); }

    String next(String kind) { return String.valueOf(seqs.merge(kind, 1, Integer::sum)); }

    String nextPostId() { return String.format("%08d", seqs.merge("post", 1, Integer::sum)); }

    static String token() {
        byte[] b = new byte[16];
        RND.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    String url(String name) {
        if (name == null || name.isEmpty()) return "";
        return name.startsWith("http") ? name : base + "/files/" + name;
    }

    byte[] file(String name) { return DEFAULT_AVATAR.equals(name) ? avatarPng : files.get(name); }

    String saveUpload(Upload u) {
        if (u == null || u.bytes.length == 0) return "";
        String fn = u.filename == null ? "" : u.filename;
        int dot = fn.lastIndexOf('.');
        String ext = dot >= 0 && fn.length() - dot <= 5 ? fn.substring(dot).toLowerCase(Locale.ROOT) : ".png";
        String name = "up" + next("file") + ext;
        files.put(name, u.bytes);
        return name;
    }

    void sendCode(String purpose, String phone) {
        String code = String.format("%04d", RND.nextInt(10000));
        codes.put(purpose + ":" + phone, new Code(code));
        lastCodes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
    }

    // ---- lookups ----

    User auth(String uid, String token) {
        String owner = tokens.get(token);
        return owner != null && owner.equals(uid) ? users.get(uid) : null;
    }

    User byPhone(String phone) {
        for (User u : users.values()) if (u.username.equals(phone)) return u;
        return null;
    }

    User expert(String id) {
        User u = users.get(id);
        if (u == null || !u.expert()) throw new Fail("expert not found");
        return u;
    }

    Post question(String id) {
        Post p = posts.get(id);
        if (p == null || !p.question()) throw new Fail("question not found");
        return p;
    }

    User newUser(String phone, String password, String showName) {
        User u = new User();
        u.id = next("user");
        u.username = phone;
        u.password = password;
        u.showName = showName;
        u.chatNickname = showName;
        u.chatUsername = "chat" + u.id;
        users.put(u.id, u);
        return u;
    }

    List<Service> servicesOf(String expertId) {
        return services.values().stream().filter(s -> s.expertId.equals(expertId)).collect(Collectors.toList());
    }

    List<Review> reviewsOf(String expertId) {
        List<Review> l = reviews.stream().filter(r -> r.expertId.equals(expertId)).collect(Collectors.toList());
        l.sort(Comparator.comparing((Review r) -> r.date).thenComparing(r -> Integer.parseInt(r.id)).reversed());
        return l;
    }

    static boolean has(List<String[]> favs, String who, String what) {
        for (String[] f : favs) if (f[0].equals(who) && f[1].equals(what)) return true;
        return false;
    }

    /** Targets favourited by who, newest first. */
    static List<String> favsOf(List<String[]> favs, String who) {
        List<String> l = new ArrayList<>();
        for (String[] f : favs) if (f[0].equals(who)) l.add(f[1]);
        Collections.reverse(l);
        return l;
    }

    /** Users who favourited what, newest first. */
    static List<String> fansOf(List<String[]> favs, String what) {
        List<String> l = new ArrayList<>();
        for (String[] f : favs) if (f[1].equals(what)) l.add(f[0]);
        Collections.reverse(l);
        return l;
    }

    int meetingsThisWeek(String expertId) {
        LocalDateTime monday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).atStartOfDay();
        int n = 0;
        for (Meeting m : meetings.values())
            if (m.expertId.equals(expertId) && !"cancelled".equals(m.status) && !m.created.isBefore(monday)) n++;
        return n;
    }

    int freeThisWeek(User expert) { return Math.max(0, expert.perWeek - meetingsThisWeek(expert.id)); }

    String available(Service s) { return freeThisWeek(users.get(s.expertId)) > 0 ? "yes" : "no"; }

    double rating(Predicate<Review> which) {
        double[] v = reviews.stream().filter(which).mapToDouble(r -> r.point).toArray();
        if (v.length == 0) return 0;
        double sum = 0;
        for (double x : v) sum += x;
        return Math.round(sum / v.length * 10) / 10.0;
    }

    int ratingCount(Predicate<Review> which) { return (int) reviews.stream().filter(which).count(); }

    int commentCount(String questionId) {
        int n = 0;
        for (Post p : posts.values()) if (questionId.equals(p.questionId)) n++;
        return n;
    }

    Service addService(String expertId, String title, String description, String hour, String fee) {
        Service s = new Service();
        s.id = next("service");
        s.expertId = expertId;
        s.title = title;
        s.description = description;
        s.hour = hour;
        s.fee = fee;
        s.actualFee = fee;
        services.put(s.id, s);
        return s;
    }

    static String shortText(String t) { return t.length() > 50 ? t.substring(0, 50) + "..." : t; }

    // ---- discussions ----

    Discussion findDiscussion(String x, String y) {
        for (Discussion d : discussions.values()) if (d.has(x) && d.has(y)) return d;
        return null;
    }

    Discussion discussion(String x, String y) {
        Discussion d = findDiscussion(x, y);
        if (d != null) return d;
        d = new Discussion();
        d.id = next("discussion");
        d.a = x;
        d.b = y;
        discussions.put(d.id, d);
        return d;
    }

    /** A booking opens the pair's discussion, or shows it again to both. */
    void meetingDiscussion(String customer, String expert) {
        Discussion d = discussion(customer, expert);
        d.hidden.clear();
        d.lastTime = now();
    }

    /** The user's discussions, most recent activity first. */
    List<Discussion> discussionsOf(String uid) {
        List<Discussion> l = discussions.values().stream().filter(d -> d.has(uid)).collect(Collectors.toList());
        l.sort(Comparator.comparing((Discussion d) -> d.lastTime).thenComparing(d -> Integer.parseInt(d.id)).reversed());
        return l;
    }

    // ---- wallet and meeting lifecycle ----

    PayLog payLog(String expertId, String type, BigDecimal amount, String payerId, String desc) {
        PayLog l = new PayLog();
        l.id = next("paylog");
        l.expertId = expertId;
        l.type = type;
        l.amount = amount;
        l.payerId = payerId;
        l.desc = desc;
        l.date = now();
        payLogs.add(l);
        return l;
    }

    List<PayLog> logsOf(String expertId) {
        List<PayLog> l = payLogs.stream().filter(x -> x.expertId.equals(expertId)).collect(Collectors.toList());
        Collections.reverse(l);
        return l;
    }

    BigDecimal total(String expertId, String type) {
        BigDecimal t = BigDecimal.ZERO;
        for (PayLog l : payLogs) if (l.expertId.equals(expertId) && l.type.equals(type)) t = t.add(l.amount);
        return t;
    }

    BigDecimal income(String expertId) { return total(expertId, "earning").subtract(total(expertId, "cancelled")); }

    BigDecimal balance(String expertId) { return income(expertId).subtract(total(expertId, "withdraw")); }

    /** After payment: the first of time, then address, that is still missing, else waiting for the meeting. */
    static void advance(Meeting m) {
        m.status = m.meetingDatetime.isEmpty() ? "need_meeting_datetime"
                : m.meetingAddress.isEmpty() ? "need_meeting_address" : "waiting_for_meeting";
    }

    private Meeting hookMeeting(String id, String status) {
        Meeting m = meetings.get(id);
        if (m == null || !m.status.equals(status)) throw new IllegalStateException("meeting " + id + " is not " + status);
        return m;
    }

    void paid(String meetingId) {
        Meeting m = hookMeeting(meetingId, "need_payment");
        m.paymentDatetime = now();
        advance(m);
        payLog(m.expertId, "earning", new BigDecimal(m.orderAmount), m.customerId, services.get(m.serviceId).title);
    }

    void held(String meetingId) { hookMeeting(meetingId, "waiting_for_meeting").status = "need_rating"; }

    /** Makes the applicant an expert with one service per application slot. */
    void approve(String uid) {
        User u = users.get(uid);
        Application a = u == null ? null : u.application;
        if (a == null || !"reviewing".equals(a.status)) throw new IllegalStateException("no application under review for " + uid);
        a.status = "approved";
        u.userType = "expert";
        u.name = a.name;
        u.jobTitle = a.jobTitle;
        u.introduction = a.introduction;
        u.availableTime = a.availableTime;
        u.availableLocation = a.availableLocation;
        u.perWeek = a.perWeek;
        u.email = a.email;
        for (String[] sv : a.services) addService(u.id, sv[0], sv[1], sv[2].isEmpty() ? "1" : sv[2], sv[3]);
    }

    // ---- JSON rows ----

    static JsonArray skillTags(User u) {
        return arr(obj("type", "major", "value", tagValues(u.major)), obj("type", "field", "value", tagValues(u.field)));
    }

    private static JsonArray tagValues(List<String> tags) {
        JsonArray a = new JsonArray();
        for (String t : tags) a.add(obj("value", t));
        return a;
    }

    JsonObject mini(User u) {
        return obj("id", u.id, "uid", u.id, "username", u.username, "showName", u.showName, "avatar", url(u.avatar),
                "job_title", u.jobTitle, "user_type", u.userType);
    }

    JsonObject expertRow(User u) {
        List<Service> sv = servicesOf(u.id);
        Service first = sv.isEmpty() ? null : sv.get(0);
        return obj("uid", u.id, "id", u.id, "username", u.username, "showName", u.showName, "name", u.displayName(),
                "avatar", url(u.avatar), "job_title", u.jobTitle, "user_type", u.userType,
                "follower_count", String.valueOf(fansOf(favExperts, u.id).size()),
                "service_title", first == null ? "" : first.title,
                "service_description", first == null ? "" : first.description,
                "chat_username", u.chatUsername, "chat_nickname", u.chatNickname, "has_unread_message", 0,
                "average_rating", rating(r -> r.expertId.equals(u.id)),
                "count_rating", ratingCount(r -> r.expertId.equals(u.id)), "skill_tags", skillTags(u));
    }

    JsonObject serviceRow(Service s) {
        return obj("service_id", s.id, "job_title", users.get(s.expertId).jobTitle, "service_title", s.title,
                "service_description", s.description, "service_hour", s.hour, "service_fee", s.fee,
                "actual_service_fee", s.actualFee, "available", available(s),
                "average_rating", String.valueOf(rating(r -> r.serviceId.equals(s.id))),
                "count_rating", String.valueOf(ratingCount(r -> r.serviceId.equals(s.id))));
    }

    JsonObject reviewRow(Review r) {
        Service s = services.get(r.serviceId);
        return obj("id", r.id, "rate_point", String.valueOf(r.point), "rate_date", r.date,
                "service_title", s == null ? "" : s.title, "comment", r.comment, "rater", mini(users.get(r.raterId)));
    }

    JsonObject postUser(Post p) {
        User u = users.get(p.userId);
        return obj("id", u.id, "username", u.username, "showName", u.showName, "avatar", url(u.avatar),
                "user_type", u.userType, "job_title", u.jobTitle);
    }

    JsonObject questionRow(Post q, User viewer) {
        return obj("id", q.id, "title", q.title, "question", q.text, "short_description", shortText(q.text),
                "comment_count", String.valueOf(commentCount(q.id)),
                "already_read", reads.contains(viewer.id + ":" + q.id) ? "1" : "0",
                "liked", has(favQuestions, viewer.id, q.id) ? "1" : "0",
                "ask_date", q.date, "image", url(q.image), "user", postUser(q),
                "question_tags", skillTags(users.get(q.userId)));
    }

    JsonObject commentNode(Post c) {
        JsonArray replies = new JsonArray();
        for (Post p : posts.values()) if (c.id.equals(p.parentId)) replies.add(commentNode(p));
        return obj("id", c.id, "question_id", c.questionId, "parent_id", c.parentId == null ? "0" : c.parentId,
                "comment", c.text, "comment_date", c.date, "image", url(c.image), "user", postUser(c),
                "has_comments", replies);
    }

    /** Service slot i (1..3) as service_title{i}...; slot "" (unnumbered) repeats the first service. */
    JsonObject applicationRow(User u) {
        Application a = u.application;
        JsonObject o = obj("id", a.id, "name", a.name, "available_time", a.availableTime,
                "available_location", a.availableLocation, "available_times_per_week", String.valueOf(a.perWeek),
                "email", a.email, "phone", a.phone, "job_title", a.jobTitle, "introduction", a.introduction,
                "where_know_about", a.whereKnowAbout, "apply_date", a.applyDate, "status", a.status);
        for (int i = 0; i <= 3; i++) {
            int k = Math.max(i, 1) - 1;
            String[] sv = k < a.services.size() ? a.services.get(k) : new String[] {"", "", "", "", ""};
            String n = i == 0 ? "" : String.valueOf(i);
            o.addProperty("service_title" + n, sv[0]);
            o.addProperty("service_details" + n, sv[1]);
            o.addProperty("service_hour_count" + n, sv[2]);
            o.addProperty("service_price" + n, sv[3]);
        }
        o.add("skill_tags", skillTags(u));
        return o;
    }

    /** In a meeting, the expert entry names the meeting's own service. */
    JsonObject meetingRow(Meeting m) {
        Service booked = services.get(m.serviceId);
        JsonObject expert = expertRow(users.get(m.expertId));
        expert.addProperty("service_title", booked.title);
        expert.addProperty("service_description", booked.description);
        return obj("meeting_id", m.id, "status", m.status, "meeting_datetime", m.meetingDatetime,
                "meeting_address", m.meetingAddress, "meeting_address_code", m.meetingAddressCode,
                "payment_datetime", m.paymentDatetime, "order_amount", m.orderAmount, "order_number", m.orderNumber,
                "question", m.question, "background", m.background, "patient_age", m.patientAge,
                "patient_gender", m.patientGender, "patient_image", url(m.patientImage),
                "created_date", m.created.format(TS), "cancel_reason", m.cancelReason,
                "expert", expert, "customer", expertRow(users.get(m.customerId)), "service", serviceRow(booked));
    }

    JsonObject chatRow(Discussion d, User o, String viewer) {
        return obj("discussion_id", d == null ? "" : d.id, "uid", o.id, "username", o.username, "showName", o.showName,
                "job_title", o.jobTitle, "avatar", url(o.avatar), "chat_username", o.chatUsername,
                "chat_nickname", o.chatNickname, "last_message_text", d == null ? "" : d.lastText,
                "last_message_time", d == null ? "" : d.lastTime,
                "unread_message_count", d == null ? 0 : d.unread.getOrDefault(viewer, 0));
    }

    JsonObject recordRow(Record rc) {
        JsonArray cs = new JsonArray();
        for (RecordComment c : recordComments.values())
            if (c.recordId.equals(rc.id))
                cs.add(obj("id", c.id, "record_id", rc.id, "record_comment_id", c.replyTo, "uid", c.userId,
                        "record_comment", c.text, "image_path", url(c.image), "comment_date", c.date, "status", "1",
                        "user", mini(users.get(c.userId))));
        return obj("id", rc.id, "title", rc.title, "short_description", shortText(rc.text), "record", rc.text,
                "image", url(rc.image), "created_date", rc.date, "user", mini(users.get(rc.userId)),
                "record_comments", cs);
    }

    JsonObject logRow(PayLog l) {
        return obj("id", l.id, "type", l.type, "amount", l.amount.toPlainString(), "pay_desc", l.desc, "date", l.date,
                "payer", mini(users.get(l.payerId)));
    }

    // ---- seed ----

    @SuppressWarnings("deprecation")
    void load(String json) {
        JsonObject root = new JsonParser().parse(json).getAsJsonObject();
        for (JsonElement e : list(root, "users")) {
            JsonObject o = e.getAsJsonObject();
            User u = newUser(s(o, "username"), s(o, "password"), s(o, "showName"));
            u.name = s(o, "name");
            u.email = s(o, "email");
            u.userType = o.has("user_type") ? s(o, "user_type") : "user";
            u.jobTitle = s(o, "job_title");
            u.introduction = s(o, "introduction");
            u.availableTime = s(o, "available_time");
            u.availableLocation = s(o, "available_location");
            u.meetingTimeDetail = s(o, "meeting_time_detail");
            u.meetingLocationDetail = s(o, "meeting_location_detail");
            u.perWeek = o.has("available_times_per_week") ? o.get("available_times_per_week").getAsInt() : 0;
            for (JsonElement t : list(o, "major")) u.major.add(t.getAsString());
            for (JsonElement t : list(o, "field")) u.field.add(t.getAsString());
            for (JsonElement se : list(o, "services")) {
                JsonObject so = se.getAsJsonObject();
                Service s = addService(u.id, s(so, "title"), s(so, "description"), s(so, "hours"), s(so, "fee"));
                if (so.has("actual_fee")) s.actualFee = s(so, "actual_fee");
            }
            if (u.expert()) u.application = approvedApplication(u);
        }
        for (JsonElement e : list(root, "reviews")) {
            JsonObject o = e.getAsJsonObject();
            Review r = new Review();
            r.id = next("review");
            r.expertId = byPhone(s(o, "expert")).id;
            r.raterId = byPhone(s(o, "rater")).id;
            r.serviceId = servicesOf(r.expertId).get(o.has("service") ? o.get("service").getAsInt() : 0).id;
            r.point = o.get("rate_point").getAsInt();
            r.comment = s(o, "comment");
            r.date = s(o, "rate_date");
            reviews.add(r);
        }
        for (JsonElement e : list(root, "questions")) {
            JsonObject o = e.getAsJsonObject();
            Post q = new Post();
            q.id = nextPostId();
            q.userId = byPhone(s(o, "author")).id;
            q.title = s(o, "title");
            q.text = s(o, "question");
            q.date = s(o, "ask_date");
            posts.put(q.id, q);
            loadComments(list(o, "comments"), q.id, null);
        }
        supportPhone = s(root, "support_phone_no");
        faq = s(root, "faq");
        for (JsonElement e : list(root, "popular_tags")) popularTags.add(e.getAsString());
        for (JsonElement e : list(root, "popular_search"))
            searches.put(s(e.getAsJsonObject(), "term"), e.getAsJsonObject().get("count").getAsInt());
    }

    /** A seeded expert is a user whose application was approved; it mirrors the seed. */
    private Application approvedApplication(User u) {
        Application a = new Application();
        a.id = next("application");
        a.name = u.name;
        a.availableTime = u.availableTime;
        a.availableLocation = u.availableLocation;
        a.perWeek = u.perWeek;
        a.email = u.email;
        a.phone = u.username;
        a.jobTitle = u.jobTitle;
        a.introduction = u.introduction;
        a.applyDate = u.createdAt;
        a.status = "approved";
        for (Service s : servicesOf(u.id))
            if (a.services.size() < 3) a.services.add(new String[] {s.title, s.description, s.hour, s.fee, ""});
        return a;
    }

    private void loadComments(JsonArray l, String questionId, String parentId) {
        for (JsonElement e : l) {
            JsonObject o = e.getAsJsonObject();
            Post c = new Post();
            c.id = nextPostId();
            c.questionId = questionId;
            c.parentId = parentId;
            c.userId = byPhone(s(o, "author")).id;
            c.text = s(o, "comment");
            c.date = s(o, "comment_date");
            posts.put(c.id, c);
            loadComments(list(o, "replies"), questionId, c.id);
        }
    }

    private static JsonArray list(JsonObject o, String k) { return o.has(k) ? o.getAsJsonArray(k) : new JsonArray(); }

    private static String s(JsonObject o, String k) { return o.has(k) ? o.get(k).getAsString() : ""; }
}
