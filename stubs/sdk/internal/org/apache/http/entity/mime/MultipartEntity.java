// Stand-in for a repackaged httpmime multipart entity; hands on to httpmime 4.0.3.
package internal.org.apache.http.entity.mime;

public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {
    public MultipartEntity(HttpMultipartMode mode) {
        super(mode.mode);
    }
}
