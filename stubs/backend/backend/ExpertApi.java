// Test-side stand-in for the app's server (a "backend replacement"), not the real server:
// experts, reviews, following, search and bookings.
package backend;

import static backend.BackendServer.arr;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;

import backend.BackendServer.Fail;
import backend.Store.Meeting;
import backend.Store.Post;
import backend.Store.Review;
import backend.Store.Service;
import backend.Store.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class ExpertApi {
    static void register(BackendServer s) {
        Store db = s.db;

        s.on("get_experts_list", true, r -> {
            JsonArray a = new JsonArray();
            for (User u : db.users.values()) if (u.expert()) a.add(db.expertRow(u));
            JsonObject o = ok(a);
            o.add("extra", obj("current_user", db.mini(r.user)));
            return o;
        });

        s.on("get_expert_detail", true, r -> {
            User e = db.expert(r.need("expert_id"));
            List<Review> rv = db.reviewsOf(e.id);
            List<String> fans = Store.fansOf(db.favExperts, e.id);
            JsonArray services = new JsonArray(), ratings = new JsonArray(), followers = new JsonArray();
            for (Service sv : db.servicesOf(e.id)) services.add(db.serviceRow(sv));
            for (Review x : rv.subList(0, Math.min(3, rv.size()))) ratings.add(db.reviewRow(x));
            for (String id : fans) followers.add(db.mini(db.users.get(id)));
            JsonObject d = db.expertRow(e);
            JsonObject extra = obj("current_user", db.mini(r.user), "name", e.displayName(),
                    "available_times", db.freeThisWeek(e), "available_times_per_week", e.perWeek,
                    "follower_count", fans.size(), "meeting_location", e.availableLocation,
                    "meeting_location_detail", e.meetingLocationDetail, "meeting_time", e.availableTime,
                    "meeting_time_detail", e.meetingTimeDetail, "introduction", e.introduction,
                    "cover", db.url(e.cover), "user_rating_count", rv.size(),
                    "liked", Store.has(db.favExperts, r.user.id, e.id) ? "1" : "0",
                    "services", services, "user_rating", ratings, "followers", followers);
            for (Map.Entry<String, JsonElement> en : extra.entrySet()) d.add(en.getKey(), en.getValue());
            return ok(arr(d));
        });

        s.on("get_more_expert_reviews", true, r -> {
            List<Review> rv = db.reviewsOf(db.expert(r.need("expert_id")).id);
            int size = Math.max(1, r.num("page_count", 3)), page = Math.max(1, r.num("page_number", 1));
            JsonArray a = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(rv.size(), page * size); i++) a.add(db.reviewRow(rv.get(i)));
            return ok(a);
        });

        s.on("add_favourite_expert", true, r -> {
            User e = db.expert(r.need("expert_id"));
            if (e.id.equals(r.user.id)) throw new Fail("cannot follow yourself");
            if (!Store.has(db.favExperts, r.user.id, e.id)) db.favExperts.add(new String[] {r.user.id, e.id});
            return ok(obj("liked", "1", "follower_count", Store.fansOf(db.favExperts, e.id).size()));
        });

        s.on("delete_favourite_expert", true, r -> {
            User e = db.expert(r.need("expert_id"));
            db.favExperts.removeIf(f -> f[0].equals(r.user.id) && f[1].equals(e.id));
            return ok(obj("liked", "0", "follower_count", Store.fansOf(db.favExperts, e.id).size()));
        });

        s.on("get_expert_followers", true, r -> {
            JsonArray a = new JsonArray();
            for (String id : Store.fansOf(db.favExperts, db.expert(r.need("expert_id")).id)) a.add(db.mini(db.users.get(id)));
            return ok(a);
        });

        s.on("get_favourite_experts", true, r -> {
            JsonArray a = new JsonArray();
            for (String id : Store.favsOf(db.favExperts, r.user.id)) {
                User u = db.users.get(id);
                if (u != null && u.expert()) a.add(db.expertRow(u));
            }
            return ok(a);
        });

        s.on("get_expert_share_link", true, r -> {
            User e = db.expert(r.need("expert_id"));
            return ok(obj("url", db.base + "/share/expert/" + e.id,
                    "slogan", e.showName + " (" + e.jobTitle + ") \u6b22\u8fce\u9884\u7ea6\u54a8\u8be2"));
        });

        s.on("check_expert_available", true, r -> {
            User e = db.expert(r.need("expert_id"));
            JsonArray a = new JsonArray();
            for (Service sv : db.servicesOf(e.id)) a.add(db.serviceRow(sv));
            return ok(obj("expert_id", e.id, "available_times", db.freeThisWeek(e), "services", a));
        });

        s.on("make_expert_appointment", true, r -> {
            User e = db.expert(r.need("expert_id"));
            if (e.id.equals(r.user.id)) throw new Fail("cannot book yourself");
            Service sv = db.services.get(r.need("service_id"));
            if (sv == null || !sv.expertId.equals(e.id)) throw new Fail("service not found");
            if (!"yes".equals(db.available(sv))) throw new Fail("no free appointment this week");
            Meeting m = new Meeting();
            m.id = db.next("meeting");
            m.customerId = r.user.id;
            m.expertId = e.id;
            m.serviceId = sv.id;
            m.status = "need_payment";
            m.question = r.need("question");
            m.background = r.get("background").trim();
            m.patientAge = r.get("patient_age").trim();
            m.patientGender = r.get("patient_gender").trim();
            m.patientImage = db.saveUpload(r.file);
            m.orderNumber = m.created.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%04d", Integer.parseInt(m.id));
            m.orderAmount = sv.fee;
            db.meetings.put(m.id, m);
            db.meetingDiscussion(m.customerId, e.id);
            return ok("\u9884\u7ea6\u6210\u529f", obj("meeting_id", m.id, "status", m.status,
                    "order_number", m.orderNumber, "order_amount", m.orderAmount));
        });

        s.on("get_my_meetings_all", true, r -> {
            String type = r.get("type").trim();
            if (type.isEmpty()) type = "ongoing";
            if (!type.equals("ongoing") && !type.equals("ended")) throw new Fail("type must be ongoing or ended");
            boolean ended = type.equals("ended");
            List<Meeting> l = new ArrayList<>(db.meetings.values());
            Collections.reverse(l);
            JsonArray a = new JsonArray();
            for (Meeting m : l) {
                boolean mine = m.customerId.equals(r.user.id) || m.expertId.equals(r.user.id);
                boolean over = m.status.equals("ended") || m.status.equals("cancelled");
                if (mine && over == ended) a.add(db.meetingRow(m));
            }
            return ok(a);
        });

        s.on("search", true, r -> {
            String term = r.need("search_term");
            String t = term.toLowerCase(Locale.ROOT);
            db.searches.merge(term, 1, Integer::sum);
            JsonArray qs = new JsonArray(), us = new JsonArray();
            List<Post> posts = new ArrayList<>(db.posts.values());
            Collections.reverse(posts);
            for (Post q : posts) {
                if (!q.question()) continue;
                User a = db.users.get(q.userId);
                if (hit(t, q.title, q.text) || hit(t, a.major) || hit(t, a.field)) qs.add(db.questionRow(q, r.user));
            }
            for (User u : db.users.values()) {
                if (!u.expert()) continue;
                boolean h = hit(t, u.showName, u.name, u.jobTitle) || hit(t, u.major) || hit(t, u.field);
                for (Service sv : db.servicesOf(u.id)) h |= hit(t, sv.title);
                if (h) us.add(db.expertRow(u));
            }
            return ok(obj("questions", qs, "users", us));
        });

        s.on("get_popular_search", true, r -> {
            List<Map.Entry<String, Integer>> l = new ArrayList<>(db.searches.entrySet());
            l.sort((a, b) -> b.getValue() - a.getValue());
            JsonArray a = new JsonArray();
            for (int i = 0; i < Math.min(10, l.size()); i++)
                a.add(obj("search_term", l.get(i).getKey(), "priority", String.valueOf(i + 1)));
            return ok(a);
        });
    }

    private static boolean hit(String term, List<String> values) { return hit(term, values.toArray(new String[0])); }

    private static boolean hit(String term, String... values) {
        for (String v : values) if (v != null && v.toLowerCase(Locale.ROOT).contains(term)) return true;
        return false;
    }
}
