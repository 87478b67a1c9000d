// Test-side stand-in for the app's server (a "backend replacement"), not the real server:
// the user's own profile, its editing, tags, the expert application and static settings.
package backend;

import static backend.BackendServer.arr;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;

import backend.BackendServer.Fail;
import backend.BackendServer.Req;
import backend.Store.Application;
import backend.Store.Meeting;
import backend.Store.Post;
import backend.Store.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ProfileApi {
    static void register(BackendServer s) {
        Store db = s.db;

        s.on("get_my_profile", true, r -> {
            User u = r.user;
            int following = 0, favQuestions = 0, topics = 0, meetings = 0;
            for (String id : Store.favsOf(db.favExperts, u.id)) {
                User e = db.users.get(id);
                if (e != null && e.expert()) following++;
            }
            for (String id : Store.favsOf(db.favQuestions, u.id)) {
                Post q = db.posts.get(id);
                if (q != null && q.question()) favQuestions++;
            }
            for (Post p : db.posts.values()) if (p.question() && p.userId.equals(u.id)) topics++;
            for (Meeting m : db.meetings.values()) if (m.customerId.equals(u.id) || m.expertId.equals(u.id)) meetings++;
            JsonObject o = ok(arr(obj("user_type", u.userType, "uid", u.id, "avatar", db.url(u.avatar),
                    "follower_count", String.valueOf(Store.fansOf(db.favExperts, u.id).size()),
                    "following_count", String.valueOf(following), "following_expert", String.valueOf(following),
                    "topic_count", String.valueOf(topics), "favourite_questions", String.valueOf(favQuestions),
                    "meeting_count", meetings, "cover", db.url(u.cover), "showName", u.showName,
                    "job_title", u.jobTitle, "support_phone_no", db.supportPhone, "skill_tags", Store.skillTags(u))));
            o.add("extra", obj("current_user", db.mini(u)));
            return o;
        });

        s.on("get_application", true,
                r -> ok(r.user.application == null ? new JsonArray() : arr(db.applicationRow(r.user))));

        s.on("get_edit_profile_data", true, r -> {
            User u = r.user;
            return ok(obj("uid", u.id, "username", u.username, "avatar", db.url(u.avatar), "showName", u.showName,
                    "chat_username", u.chatUsername, "chat_nickname", u.chatNickname, "email", u.email,
                    "introduction", u.introduction, "job_title", u.jobTitle, "skill_tags", Store.skillTags(u)));
        });

        s.on("edit_profile_picture", true, r -> {
            if (r.file == null || r.file.bytes.length == 0) throw new Fail("missing image");
            r.user.avatar = db.saveUpload(r.file);
            return ok(obj("avatar", db.url(r.user.avatar)));
        });

        s.on("edit_name", true, r -> {
            r.user.showName = r.need("name");
            r.user.chatNickname = r.user.showName;
            return ok(obj("showName", r.user.showName, "chat_nickname", r.user.chatNickname));
        });

        s.on("edit_email", true, r -> {
            r.user.email = email(r);
            return ok(obj("email", r.user.email));
        });

        s.on("edit_job_title", true, r -> {
            r.user.jobTitle = r.need("job_title");
            return ok(obj("job_title", r.user.jobTitle));
        });

        s.on("get_tags", true, r -> ok(Store.skillTags(r.user)));

        s.on("get_popular_tags", true, r -> {
            Map<String, Integer> uses = new LinkedHashMap<>();
            for (String t : db.popularTags) uses.put(t, 0);
            for (User u : db.users.values()) {
                for (String t : u.major) uses.merge(t, 1, Integer::sum);
                for (String t : u.field) uses.merge(t, 1, Integer::sum);
            }
            List<Map.Entry<String, Integer>> l = new ArrayList<>(uses.entrySet());
            l.sort((a, b) -> b.getValue() - a.getValue());
            JsonArray a = new JsonArray();
            for (int i = 0; i < Math.min(20, l.size()); i++)
                a.add(obj("tag", l.get(i).getKey(), "priority", String.format("%02d", i + 1)));
            return ok(a);
        });

        s.on("update_tags", true, r -> {
            String type = r.get("type").trim();
            if (!type.equals("major") && !type.equals("field")) throw new Fail("type must be major or field");
            List<String> tags = new ArrayList<>();
            for (int i = 1; i <= 3; i++) {
                String t = r.get("tag" + i).trim();
                if (!t.isEmpty() && !tags.contains(t)) tags.add(t);
            }
            if (tags.isEmpty() && type.equals("major") && r.user.expert()) throw new Fail("an expert needs a major tag");
            List<String> group = type.equals("major") ? r.user.major : r.user.field;
            group.clear();
            group.addAll(tags);
            return ok(Store.skillTags(r.user));
        });

        s.on("submit_application", true, r -> {
            User u = r.user;
            if (u.expert()) throw new Fail("already an expert");
            Application a = new Application();
            a.name = r.need("name");
            a.availableTime = r.need("available_time");
            a.availableLocation = r.need("available_location");
            a.email = email(r);
            a.phone = r.need("phone");
            a.introduction = r.need("introduction");
            a.jobTitle = r.need("job_title");
            a.perWeek = r.get("available_times_per_week").trim().isEmpty() ? 1 : r.num("available_times_per_week", 0);
            if (a.perWeek < 1) throw new Fail("available_times_per_week must be a number from 1");
            for (int i = 1; i <= 3; i++) {
                String title = r.get("service_title" + i).trim(), price = r.get("service_price" + i).trim();
                if (title.isEmpty()) continue;
                if (!price.matches("\\d+(\\.\\d{1,2})?")) throw new Fail("service_price" + i + " must be a number");
                a.services.add(new String[] {title, r.get("service_details" + i).trim(),
                        r.get("service_hour_count" + i).trim(), price, r.get("service_note" + i).trim()});
            }
            if (a.services.isEmpty()) throw new Fail("at least one service is required");
            a.whereKnowAbout = r.get("where_know_about").trim();
            a.id = db.next("application");
            a.applyDate = Store.now();
            a.status = "reviewing";
            u.application = a;
            return ok("application submitted", arr(db.applicationRow(u)));
        });

        s.on("get_app_version", true, r -> ok(arr("1.0")));

        s.on("get_faq", true, r -> ok(obj("faq", db.faq)));
    }

    private static String email(Req r) {
        String e = r.need("email");
        if (!e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail("invalid email address");
        return e;
    }
}
