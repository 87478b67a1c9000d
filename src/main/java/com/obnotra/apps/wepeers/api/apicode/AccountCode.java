/*
 * Sends account requests to the server and returns the raw response body as a string, or "" when
 * the request fails. Key/value requests go through EndPointHelper.executeEndPointCheckSync. Image
 * uploads build a multipart POST to the URL held in AppUtil: each pair becomes a UTF-8 text part,
 * and, when AppUtil holds a readable file path, the PNG bytes from FileHelper.decodeToPNG are
 * added under AppUtil's image field name. After an attempt that had a path, the path is reset to
 * "", so the next upload sends only text unless a new path is set. Each upload creates a fresh
 * HTTP/1.1 client and shuts down its connection manager at the end.
 */
package com.obnotra.apps.wepeers.api.apicode;

import android.graphics.Bitmap;
import android.util.Log;

import com.obnotra.apps.wepeers.common.AppUtil;
import com.obnotra.apps.wepeers.common.EndPointHelper;
import com.obnotra.apps.wepeers.common.FileHelper;

import internal.org.apache.http.entity.mime.HttpMultipartMode;
import internal.org.apache.http.entity.mime.MultipartEntity;
import internal.org.apache.http.entity.mime.content.ByteArrayBody;
import internal.org.apache.http.entity.mime.content.StringBody;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

/**
 * CodeClass For handle request to server and get response
 *
 */
public class AccountCode {
    /**
     * Shared instance handed out by getInstall; its mHttpClient is replaced on every upload.
     */
    private static AccountCode accountCodeInstant;
    private static String LOG_TAG = AccountCode.class.getSimpleName();
    private DefaultHttpClient mHttpClient;
    public static AccountCode getInstall() {
        if (accountCodeInstant == null)
            accountCodeInstant = new AccountCode();
        return accountCodeInstant;
    }
    /**
     * Only IOException is caught and turned into ""; any other exception from the endpoint helper
     * reaches the caller.
     */
    private String executeKeyValue(String URL_POST, List<NameValuePair> nameValuePairs) {
        String result = "";
        try {
            result = EndPointHelper.executeEndPointCheckSync(URL_POST, nameValuePairs);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }
    public String AccManager(String Url, List<NameValuePair> nameValuePairs) {
        return executeKeyValue(Url, nameValuePairs);
    }
    public String UploadImage(List<NameValuePair> nameValuePairs) {
        return uploadUserPhoto(nameValuePairs);
    }
    /*
   * Create the HTTP/1.1 client
   */
    public void ServerCommunication() {
        HttpParams params = new BasicHttpParams();
        params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        mHttpClient = new DefaultHttpClient(params);
    }
    /*
      * upload user photo
      */
    private String uploadUserPhoto(List<NameValuePair> valuePairs) {
        InputStream inputStream = null;
        ServerCommunication();
        try {
            HttpPost httppost= new HttpPost(AppUtil.getInstance().getUrlAPI());
            String nameFile =  AppUtil.getInstance().getPathFile();
            MultipartEntity multipartContent = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            for (NameValuePair valuePair : valuePairs) {
                multipartContent.addPart(valuePair.getName(), new StringBody(valuePair.getValue(), Charset.forName("UTF-8")));
            }
            // With no path, the request goes out with text parts only.
            if(AppUtil.getInstance().getPathFile()==null||AppUtil.getInstance().getPathFile().equals("")){
                Log.i(LOG_TAG,"None file path");
            }else{
                byte[] arrByte = FileHelper.decodeToPNG( AppUtil.getInstance().getPathFile());
                // The image is attached only when the file exists, is readable and decoded to
                // non-null bytes. The part's file name keeps the leading slash, so a path of
                // /sdcard/a.png gives /a.png; a path with no slash makes substring throw, and the
                // catch below skips the image.
                if(checkFile()&&arrByte!=null) {
                    try{
                        multipartContent.addPart(AppUtil.getInstance().getImgNameApi(), new ByteArrayBody(arrByte, nameFile.substring(nameFile.lastIndexOf("/"))));
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                // Cleared whether or not the image was attached, so a path is used for at most one
                // upload.
                AppUtil.getInstance().setPathFile("");
            }
            httppost.setEntity(multipartContent);
            HttpResponse response = mHttpClient.execute(httppost);
            HttpEntity entity = response.getEntity();
            inputStream = entity.getContent();
        } catch (Exception e) {
            // On any failure inputStream stays null, so the read below throws, is caught, and the
            // method returns "".
            Log.e("Exception in  upload !", e.getLocalizedMessage(), e);
        }
        try {
            // Decodes the body as ISO-8859-1 and re-joins lines with a newline, so a non-empty
            // result always ends in one.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"), 8);
            StringBuffer stringBuffer = new StringBuffer();
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuffer.append(line + "\n");
            }
            inputStream.close();
            return stringBuffer.toString();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Runs on every path, including after an early return, so this client cannot be
            // reused.
            mHttpClient.getConnectionManager().shutdown();
        }
        return "";
    }
    /**
     * Reads the same AppUtil path as the upload; callers check first that it is non-empty.
     */
    public boolean checkFile(){
        File yourImage = new File(AppUtil.getInstance().getPathFile());
        return (yourImage.exists() && yourImage.canRead());
    }
    /**
     * Sizes the buffer for four bytes per pixel, for example 100 by 50 gives 20000 bytes; the
     * result is raw pixel data, not an encoded image.
     */
    public static byte[] bitmapToByteArray( Bitmap bm ) {
        int iBytes = bm.getWidth() * bm.getHeight() * 4;
        ByteBuffer buffer = ByteBuffer.allocate( iBytes );
        bm.copyPixelsToBuffer(buffer);
        byte[] bytesArray = buffer.array();
        return bytesArray;
    }
}
