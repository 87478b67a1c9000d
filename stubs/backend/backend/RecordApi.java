// Test-side stand-in for the app's server (a "backend replacement"), not the real server:
// medical records and their comments.
package backend;

import static backend.BackendServer.obj;
import static backend.BackendServer.ok;

import backend.BackendServer.Fail;
import backend.Store.Meeting;
import backend.Store.Record;
import backend.Store.RecordComment;
import backend.Store.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class RecordApi {
    static void register(BackendServer s) {
        Store db = s.db;

        s.on("get_records_list", true, r -> ok(records(db, r.user.id)));

        s.on("get_user_records_list", true, r -> {
            User u = db.users.get(r.need("user_id"));
            if (u == null) throw new Fail("user not found");
            if (!canRead(db, r.user, u.id)) throw new Fail("no access to this user's records");
            return ok(records(db, u.id));
        });

        s.on("add_record", true, r -> {
            Record rc = new Record();
            rc.title = r.need("title");
            rc.text = r.need("record");
            rc.id = db.next("record");
            rc.userId = r.user.id;
            rc.image = db.saveUpload(r.file);
            rc.date = Store.now();
            db.records.put(rc.id, rc);
            return ok(obj("id", rc.id, "record_id", rc.id, "image", db.url(rc.image)));
        });

        s.on("delete_record", true, r -> {
            Record rc = record(db, r.need("record_id"));
            if (!rc.userId.equals(r.user.id)) throw new Fail("only the owner can delete this record");
            db.records.remove(rc.id);
            db.recordComments.values().removeIf(c -> c.recordId.equals(rc.id));
            return ok(new JsonObject());
        });

        s.on("add_record_comment", true, r -> {
            Record rc = record(db, r.need("record_id"));
            if (!canRead(db, r.user, rc.userId)) throw new Fail("no access to this record");
            RecordComment c = new RecordComment();
            c.replyTo = r.get("record_comment_id").trim();
            RecordComment to = db.recordComments.get(c.replyTo);
            if (!c.replyTo.isEmpty() && (to == null || !to.recordId.equals(rc.id))) throw new Fail("comment not found");
            c.text = r.need("record_comment");
            c.id = db.next("recordComment");
            c.recordId = rc.id;
            c.userId = r.user.id;
            c.image = db.saveUpload(r.file);
            c.date = Store.now();
            db.recordComments.put(c.id, c);
            return ok(obj("id", c.id, "record_id", rc.id, "image_path", db.url(c.image)));
        });

        s.on("delete_record_comment", true, r -> {
            RecordComment c = db.recordComments.get(r.need("record_comment_id"));
            if (c == null) throw new Fail("comment not found");
            if (!c.userId.equals(r.user.id) && !db.records.get(c.recordId).userId.equals(r.user.id))
                throw new Fail("only the author or the record owner can delete this comment");
            db.recordComments.remove(c.id);
            return ok(new JsonObject());
        });
    }

    /** The owner, or an expert who has a meeting with the owner. */
    private static boolean canRead(Store db, User viewer, String ownerId) {
        if (viewer.id.equals(ownerId)) return true;
        if (!viewer.expert()) return false;
        for (Meeting m : db.meetings.values()) if (m.expertId.equals(viewer.id) && m.customerId.equals(ownerId)) return true;
        return false;
    }

    private static Record record(Store db, String id) {
        Record rc = db.records.get(id);
        if (rc == null) throw new Fail("record not found");
        return rc;
    }

    private static JsonArray records(Store db, String ownerId) {
        List<Record> l = new ArrayList<>(db.records.values());
        Collections.reverse(l);
        JsonArray a = new JsonArray();
        for (Record rc : l) if (rc.userId.equals(ownerId)) a.add(db.recordRow(rc));
        return a;
    }
}
