/*
 * Holds an account summary as four float totals and a growing list of PayLog entries, each naming
 * a payer, a type, an amount and an optional description and date. Entries reach the list only
 * through setPayLog, which appends one entry per call.
 */
package com.obnotra.apps.wepeers.objects;

import java.util.ArrayList;
import java.util.List;

public class MyPaymentItem {
    /**
     * PayLog is a non-static inner class, so an entry can only be created through a MyPaymentItem
     * instance, as in payment.new PayLog(...).
     */
    public class PayLog {
        private String id;
        private String payDes;
        private String date;
        private ExpertItem payer;
        private String amount;
        private String type;

        /**
         * Leaves payDes and date null; the five-argument form adds payDes, and date is set only
         * through setDate.
         */
        public PayLog(String id, ExpertItem payer, String type, String amount) {
            this.id = id;
            this.payer = payer;
            this.type = type;
            this.amount = amount;
        }

        public PayLog() {
        }

        public PayLog(String id, ExpertItem payer, String type, String amount, String payDes) {
            this.id = id;
            this.payer = payer;
            this.type = type;
            this.amount = amount;
            this.payDes = payDes;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getPayDes() {
            return payDes;
        }

        public void setPayDes(String payDes) {
            this.payDes = payDes;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public ExpertItem getPayer() {
            return payer;
        }

        public void setPayer(ExpertItem payer) {
            this.payer = payer;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }
    }

    /**
     * Totals default to 0 and are set independently; nothing here derives balance from income,
     * outcome or withdrawals.
     */
    private float balance;
    private float inCome;
    private float outCome;
    private float withDraw;

    /**
     * Created once and never replaced, so getPayLog never returns null.
     */
    private List<PayLog> payLog = new ArrayList<>();

    public float getBalance() {
        return balance;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }

    public float getInCome() {
        return inCome;
    }

    public void setInCome(float inCome) {
        this.inCome = inCome;
    }

    public float getOutCome() {
        return outCome;
    }

    public void setOutCome(float outCome) {
        this.outCome = outCome;
    }

    public float getWithDraw() {
        return withDraw;
    }

    public void setWithDraw(float withDraw) {
        this.withDraw = withDraw;
    }

    public List<PayLog> getPayLog() {
        return payLog;
    }

    /**
     * Appends rather than replaces: two calls leave two entries in the list, and a null argument
     * is added as a null entry.
     */
    public void setPayLog(PayLog payLog) {
        this.payLog.add(payLog);
    }
}
