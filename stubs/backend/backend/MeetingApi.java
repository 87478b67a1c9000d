// Test-side stand-in for the app's server (a "backend replacement"), not the real server:
// meeting details, time and place, cancelling, rating, and the expert's wallet.
package backend;

import static backend.BackendServer.arr;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;

import backend.BackendServer.Fail;
import backend.BackendServer.Req;
import backend.Store.Meeting;
import backend.Store.PayLog;
import backend.Store.Review;
import backend.Store.User;
import com.google.gson.JsonArray;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.List;

final class MeetingApi {
    private static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");
    private static final String[] ARRANGING = {"need_meeting_datetime", "need_meeting_address", "waiting_for_meeting"};
    private static final String[] CANCELLABLE = {"need_payment", "need_meeting_datetime", "need_meeting_address"};

    static void register(BackendServer s) {
        Store db = s.db;

        s.on("get_meeting_details", true, r -> ok(arr(db.meetingRow(meeting(db, r)))));

        s.on("set_meeting_time", true, r -> {
            Meeting m = customers(db, r, "set the time", ARRANGING);
            String d = r.need("meeting_date"), t = r.need("meeting_time");
            try {
                LocalDate.parse(d);
                LocalTime.parse(t, HM);
            } catch (DateTimeParseException e) {
                throw new Fail("meeting_date must be yyyy-MM-dd and meeting_time HH:mm");
            }
            m.meetingDatetime = d + " " + t;
            Store.advance(m);
            return ok(obj("meeting_id", m.id, "status", m.status, "meeting_datetime", m.meetingDatetime));
        });

        s.on("set_meeting_address", true, r -> {
            Meeting m = customers(db, r, "set the address", ARRANGING);
            m.meetingAddress = r.need("address");
            m.meetingAddressCode = r.get("address_code").trim();
            Store.advance(m);
            return ok(obj("meeting_id", m.id, "status", m.status, "meeting_address", m.meetingAddress,
                    "meeting_address_code", m.meetingAddressCode));
        });

        s.on("cancel_meeting", true, r -> {
            Meeting m = customers(db, r, "cancel", CANCELLABLE);
            m.cancelReason = r.get("reason").trim();
            if (!m.paymentDatetime.isEmpty())
                db.payLog(m.expertId, "cancelled", new BigDecimal(m.orderAmount), m.customerId,
                        db.services.get(m.serviceId).title);
            m.status = "cancelled";
            return ok("meeting cancelled", obj("meeting_id", m.id, "status", m.status));
        });

        s.on("rating_meeting", true, r -> {
            Meeting m = customers(db, r, "rate", "need_rating");
            String rt = r.need("rating");
            int stars = rt.length() == 2 && rt.endsWith("1") ? rt.charAt(0) - '0' : 0;
            if (stars < 1 || stars > 5) throw new Fail("please give 1 to 5 stars");
            Review v = new Review();
            v.id = db.next("review");
            v.expertId = m.expertId;
            v.serviceId = m.serviceId;
            v.raterId = m.customerId;
            v.meetingId = m.id;
            v.point = stars;
            v.comment = r.get("comment").trim();
            v.date = Store.now();
            db.reviews.add(v);
            m.status = "ended";
            return ok(obj("meeting_id", m.id, "status", m.status, "review", db.reviewRow(v)));
        });

        s.on("get_my_expert_profile", true, r -> {
            User u = expert(r);
            BigDecimal income = db.income(u.id), out = db.total(u.id, "withdraw");
            return ok(arr(obj("balance", income.subtract(out), "income", income, "withdraw", out,
                    "payment_logs", logs(db, db.logsOf(u.id)))));
        });

        s.on("get_my_expert_payment_logs", true, r -> {
            List<PayLog> l = db.logsOf(expert(r).id);
            int size = Math.max(1, r.num("page_count", 10)), page = Math.max(1, r.num("page_number", 1));
            int from = (int) Math.min(l.size(), (long) (page - 1) * size);
            return ok(logs(db, l.subList(from, (int) Math.min(l.size(), (long) page * size))));
        });

        s.on("withdraw", true, r -> {
            User u = expert(r);
            BigDecimal amount;
            try {
                amount = new BigDecimal(r.need("amount"));
            } catch (NumberFormatException e) {
                throw new Fail("invalid amount");
            }
            String account = r.need("alipay_account"), name = r.need("alipay_name");
            if (amount.signum() <= 0) throw new Fail("amount must be greater than 0");
            if (amount.compareTo(db.balance(u.id)) > 0) throw new Fail("amount exceeds balance " + db.balance(u.id));
            PayLog l = db.payLog(u.id, "withdraw", amount, u.id, "\u63d0\u73b0\u81f3 " + name + " " + account);
            l.account = account;
            l.name = name;
            return ok("withdraw accepted", obj("balance", db.balance(u.id), "log", db.logRow(l)));
        });
    }

    /** A meeting the caller takes part in. */
    private static Meeting meeting(Store db, Req r) {
        Meeting m = db.meetings.get(r.need("meeting_id"));
        if (m == null || !m.customerId.equals(r.user.id) && !m.expertId.equals(r.user.id))
            throw new Fail("meeting not found");
        return m;
    }

    private static Meeting customers(Store db, Req r, String action, String... statuses) {
        Meeting m = meeting(db, r);
        if (!m.customerId.equals(r.user.id)) throw new Fail("only the customer can " + action);
        if (!Arrays.asList(statuses).contains(m.status))
            throw new Fail("cannot " + action + " while the meeting is " + m.status);
        return m;
    }

    private static User expert(Req r) {
        if (!r.user.expert()) throw new Fail("only experts have an account");
        return r.user;
    }

    private static JsonArray logs(Store db, List<PayLog> l) {
        JsonArray a = new JsonArray();
        for (PayLog x : l) a.add(db.logRow(x));
        return a;
    }
}
