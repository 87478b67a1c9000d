/*
 * Receives the BCResult once a pay request has finished or failed.
 */
package cn.velsalin.async;

public interface BCCallback {
    void done(BCResult result);
}
