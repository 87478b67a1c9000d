// Test-side stand-in for the app's server (a "backend replacement"), not the real server:
// questions, comments and favourite questions.
package backend;

import static backend.BackendServer.arr;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;

import backend.BackendServer.Fail;
import backend.Store.Post;
import backend.Store.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

final class QuestionApi {
    static void register(BackendServer s) {
        Store db = s.db;

        s.on("get_questions_list", true, r -> ok(rows(db, r.user, q -> true)));
        s.on("get_my_created_questions", true, r -> ok(rows(db, r.user, q -> q.userId.equals(r.user.id))));

        s.on("get_favourite_questions", true, r -> {
            JsonArray a = new JsonArray();
            for (String id : Store.favsOf(db.favQuestions, r.user.id)) {
                Post q = db.posts.get(id);
                if (q != null && q.question()) a.add(db.questionRow(q, r.user));
            }
            return ok(a);
        });

        s.on("add_question", true, r -> {
            Post q = new Post();
            q.title = r.need("title");
            q.text = r.need("question");
            q.id = db.nextPostId();
            q.userId = r.user.id;
            q.image = db.saveUpload(r.file);
            q.date = Store.now();
            db.posts.put(q.id, q);
            return ok(obj("id", q.id, "question_id", q.id, "image", db.url(q.image)));
        });

        s.on("get_question_detail", true, r -> {
            Post q = db.question(r.need("question_id"));
            db.reads.add(r.user.id + ":" + q.id);
            JsonArray top = new JsonArray();
            for (Post c : db.posts.values())
                if (q.id.equals(c.questionId) && c.parentId == null) top.add(db.commentNode(c));
            JsonObject node = db.questionRow(q, r.user);
            node.add("has_comments", top);
            return ok(arr(node));
        });

        s.on("add_comment", true, r -> {
            Post q = db.question(r.need("question_id"));
            String text = r.need("comment"), cid = r.get("comment_id").trim();
            String parent = null;
            if (!cid.isEmpty() && !cid.matches("0+")) {
                Post p = db.posts.get(cid);
                if (p == null || !q.id.equals(p.questionId)) throw new Fail("comment not found");
                parent = p.parentId != null ? p.parentId : p.id;
            }
            Post c = new Post();
            c.id = db.nextPostId();
            c.questionId = q.id;
            c.parentId = parent;
            c.userId = r.user.id;
            c.text = text;
            c.image = db.saveUpload(r.file);
            c.date = Store.now();
            db.posts.put(c.id, c);
            return ok(obj("id", c.id, "comment_id", c.id, "image", db.url(c.image)));
        });

        s.on("delete_question", true, r -> {
            Post q = db.question(r.need("question_id"));
            if (!q.userId.equals(r.user.id)) throw new Fail("only the author can delete this question");
            db.posts.values().removeIf(p -> p == q || q.id.equals(p.questionId));
            db.favQuestions.removeIf(f -> f[1].equals(q.id));
            db.reads.removeIf(k -> k.endsWith(":" + q.id));
            return ok(new JsonObject());
        });

        s.on("delete_comment", true, r -> {
            Post c = db.posts.get(r.need("comment_id"));
            if (c == null || c.question()) throw new Fail("comment not found");
            if (!c.userId.equals(r.user.id)) throw new Fail("only the author can delete this comment");
            db.posts.values().removeIf(p -> p == c || c.id.equals(p.parentId));
            return ok(new JsonObject());
        });

        s.on("add_favourite_question", true, r -> {
            Post q = db.question(r.need("question_id"));
            if (!Store.has(db.favQuestions, r.user.id, q.id)) db.favQuestions.add(new String[] {r.user.id, q.id});
            return ok(obj("liked", "1"));
        });

        s.on("delete_favourite_question", true, r -> {
            String id = r.need("question_id");
            db.favQuestions.removeIf(f -> f[0].equals(r.user.id) && f[1].equals(id));
            return ok(obj("liked", "0"));
        });
    }

    private static JsonArray rows(Store db, User viewer, Predicate<Post> which) {
        List<Post> l = new ArrayList<>(db.posts.values());
        Collections.reverse(l);
        JsonArray a = new JsonArray();
        for (Post q : l) if (q.question() && which.test(q)) a.add(db.questionRow(q, viewer));
        return a;
    }
}
