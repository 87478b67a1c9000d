// Stand-in for a repackaged httpmime multipart mode; maps onto httpmime 4.0.3's own.
package internal.org.apache.http.entity.mime;

public enum HttpMultipartMode {
    STRICT(org.apache.http.entity.mime.HttpMultipartMode.STRICT),
    BROWSER_COMPATIBLE(org.apache.http.entity.mime.HttpMultipartMode.BROWSER_COMPATIBLE);

    final org.apache.http.entity.mime.HttpMultipartMode mode;

    HttpMultipartMode(org.apache.http.entity.mime.HttpMultipartMode mode) {
        this.mode = mode;
    }
}
