// Stand-in for the chat SDK's callback (no chat SDK is served by a registry).
package com.easemob;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
