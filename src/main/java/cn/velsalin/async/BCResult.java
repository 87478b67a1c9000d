package cn.velsalin.async;

/**
 * Whether a pay request worked, with the QR code address or page on success and the reason otherwise.
 */
public class BCResult {
    private final boolean succeed;
    private final String msg;

    public BCResult(boolean succeed, String msg) {
        this.succeed = succeed;
        this.msg = msg;
    }

    public boolean isSucceed() {
        return succeed;
    }

    public String getMsg() {
        return msg;
    }
}
