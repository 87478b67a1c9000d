package cn.velsalin;

/**
 * The pay account's app id and secret, set by the app before it asks for a QR code.
 */
public class BCCache {
    private static final BCCache INSTANCE = new BCCache();

    public String appId;
    public String appSecret;

    public static BCCache getInstance() {
        return INSTANCE;
    }
}
