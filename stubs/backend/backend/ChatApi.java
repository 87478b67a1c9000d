// Test-side stand-in for the app's server (a "backend replacement"), not the real server:
// chat discussions and contacts (the messages themselves go through the chat service).
package backend;

import static backend.BackendServer.obj;
import static backend.BackendServer.ok;

import backend.BackendServer.Fail;
import backend.BackendServer.Req;
import backend.Store.Discussion;
import backend.Store.Meeting;
import backend.Store.User;
import com.google.gson.JsonArray;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class ChatApi {
    static void register(BackendServer s) {
        Store db = s.db;

        s.on("get_chat_user_list", true, r -> {
            JsonArray a = new JsonArray();
            for (Discussion d : db.discussionsOf(r.user.id))
                if (!d.hidden.contains(r.user.id)) a.add(db.chatRow(d, db.users.get(d.other(r.user.id)), r.user.id));
            return ok(a);
        });

        s.on("get_contact_list", true, r -> {
            String me = r.user.id;
            Set<String> ids = new LinkedHashSet<>();
            for (Discussion d : db.discussionsOf(me)) ids.add(d.other(me));
            List<Meeting> ms = new ArrayList<>(db.meetings.values());
            Collections.reverse(ms);
            for (Meeting m : ms) {
                if (m.customerId.equals(me)) ids.add(m.expertId);
                if (m.expertId.equals(me)) ids.add(m.customerId);
            }
            ids.addAll(Store.favsOf(db.favExperts, me));
            ids.addAll(Store.fansOf(db.favExperts, me));
            ids.remove(me);
            JsonArray a = new JsonArray();
            for (String id : ids) a.add(db.chatRow(db.findDiscussion(me, id), db.users.get(id), me));
            return ok(a);
        });

        s.on("join_chat", true, r -> {
            User o = other(db, r);
            Discussion d = db.discussion(r.user.id, o.id);
            d.hidden.remove(r.user.id);
            d.in.add(r.user.id);
            d.unread.remove(r.user.id);
            return ok(db.chatRow(d, o, r.user.id));
        });

        s.on("leave_chat", true, r -> {
            User o = other(db, r);
            Discussion d = db.findDiscussion(r.user.id, o.id);
            if (d == null) throw new Fail("no discussion with this user");
            d.in.remove(r.user.id);
            d.unread.remove(r.user.id);
            return ok(db.chatRow(d, o, r.user.id));
        });

        s.on("hide_chat_discussion", true, r -> {
            Discussion d = db.discussions.get(r.need("discussion_id"));
            if (d == null || !d.has(r.user.id)) throw new Fail("discussion not found");
            d.hidden.add(r.user.id);
            d.in.remove(r.user.id);
            return ok(obj("discussion_id", d.id));
        });
    }

    private static User other(Store db, Req r) {
        User o = db.users.get(r.need("chat_user_id"));
        if (o == null) throw new Fail("user not found");
        if (o.id.equals(r.user.id)) throw new Fail("cannot chat with yourself");
        return o;
    }
}
