// Test-side stand-in for the app's server (a "backend replacement"), not the real server:
// the user's own profile and expert application.
package backend;

import static backend.BackendServer.arr;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;

import backend.Store.Meeting;
import backend.Store.Post;
import backend.Store.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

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
    }
}
