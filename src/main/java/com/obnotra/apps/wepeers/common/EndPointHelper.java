/*
 * Builds a URL-encoded form from the pairs, POSTs it to the url and reads the whole answer body as
 * UTF-8 text. The call blocks until the body is read, and any network or HTTP failure reaches the
 * caller as an IOException.
 */
package com.obnotra.apps.wepeers.common;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Sends the pairs as a form POST and returns the answer's body.
 */
public class EndPointHelper {

    public static String executeEndPointCheckSync(String url, List<NameValuePair> nameValuePairs) throws IOException {
        // Pairs are joined as name=value with & between them, and names and values are encoded in
        // UTF-8. For example, (a, "x y") and (b, null) give a=x+y&b=.
        StringBuilder form = new StringBuilder();
        for (NameValuePair pair : nameValuePairs) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            // Output must be enabled before getOutputStream, or the body cannot be written.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            // The body is closed before the answer is read, so the request is complete when
            // getInputStream waits for the reply.
            out.close();
            // For an error status such as 404 or 500, getInputStream throws, so only a successful
            // answer's body is returned.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the answer declares.
            return body.toString("UTF-8");
        } finally {
            // The connection is released in finally, so it is also released when writing or
            // reading fails.
            connection.disconnect();
        }
    }
}
