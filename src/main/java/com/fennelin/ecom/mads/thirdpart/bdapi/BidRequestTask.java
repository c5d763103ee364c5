/*
 * Sends one bid request off the main thread and passes the reply to an AdResponseHandler. In the
 * background, the first BdApiRequest is turned into a BidRequest, sent as a form-encoded POST to a
 * fixed endpoint, and the reply body is read as a UTF-8 string. On API level 9 and up the POST
 * goes through HttpURLConnection, with the result wrapped as an Apache HttpResponse; on older
 * levels it goes through AndroidHttpClient, so both paths are read the same way. The connection,
 * httpClient and lastError fields carry state from the background step to the finally cleanup and
 * to onPostExecute.
 */
package com.fennelin.ecom.mads.thirdpart.bdapi;

import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.fennelin.ecom.mads.AdResponseHandler;
import com.fennelin.ecom.mads.AsyncTaskEx;
import com.fennelin.ecom.mads.thirdpart.bdapi.BdydwmApi.BidRequest;
import com.fennelin.ecom.mads.util.ErrorReporter;
import com.fennelin.ecom.mads.util.LogUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class BidRequestTask extends AsyncTaskEx<BdApiRequest, Void, String> {

    /**
     * Used as the User-Agent header on the connection path and as the agent for AndroidHttpClient.
     */
    private String userAgent;
    /**
     * Kept as fields so disconnect can release whichever transport the request used.
     */
    private HttpURLConnection connection;
    private AndroidHttpClient httpClient;
    /**
     * Set in the background step on IOException; deliverResponse reads it to call processError
     * instead of processResponse.
     */
    private Throwable lastError;
    private AdResponseHandler responseHandler;

    @Override
    protected String doInBackground(BdApiRequest... requests) {
        return fetchResponse(requests);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResponse(result);
    }

    public BidRequestTask(String userAgent, AdResponseHandler handler) {
        super();
        this.userAgent = userAgent;
        responseHandler = handler;
    }

    /**
     * Only params[0] is used. If the builder returns null, the method returns null with no error,
     * so a present handler gets processResponse(null).
     */
    protected String fetchResponse(BdApiRequest... params) {
        String result = null;
        BidRequest adRequest = BidRequestBuilder.createBidRequest(params[0]);

        if (null == adRequest || null == responseHandler) return result;

        if (LogUtils.isDebug()) {

        }

        BufferedInputStream bis = null;
        try {
            HttpResponse response = executeRequest(adRequest);
            int status = response.getStatusLine().getStatusCode();
            // A non-2xx status, for example 404, becomes an IOException with no message, so
            // processError receives a null message.
            if (status < 200 || status > 299) {
                throw new IOException();
            }

            if (null == response.getEntity())
                return result;

            bis = new BufferedInputStream(response.getEntity().getContent());
            ByteArrayOutputStream sbr = new ByteArrayOutputStream();
            int len;
            byte[] buffer = new byte[1024];
            // Bytes are collected first and decoded once as UTF-8, so a multibyte character split
            // across two 1024-byte reads is kept whole.
            while ((len = bis.read(buffer)) > 0) {
                sbr.write(buffer, 0, len);
            }
            result = sbr.toString("utf-8");
        } catch (IOException e) {
            LogUtils.w("BdApiAccess", e.toString());
            lastError = e;
            ErrorReporter.getInstance().report(e);
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            disconnect();
        }

        return result;
    }

    /**
     * Runs on the main thread via onPostExecute. A recorded error takes precedence over any
     * response string.
     */
    protected void deliverResponse(String response) {
        LogUtils.d("BdApiAccess", "response string " + (TextUtils.isEmpty(response) ? "null" : response));
        if (responseHandler != null) {
            if (lastError != null) {
                LogUtils.d("BdApiAccess", "Passing to handler " + responseHandler);
                responseHandler.processError(lastError.getMessage(), lastError);
            } else {
                LogUtils.d("BdApiAccess", "Passing to handler " + responseHandler);
                responseHandler.processResponse(response);
            }
        } else {
            if (lastError != null) {
                LogUtils.e("BdApiAccess", "Error post processing request", lastError);
            } else {
                LogUtils.d("BdApiAccess", "No response handler");
            }
        }
    }

    private HttpResponse executeRequest(BidRequest request) throws IOException {
        HttpResponse httpResponse;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            connection = openUrlConnection(request);
            ProtocolVersion protocolVersion = new ProtocolVersion("HTTP", 1, 1);
            // HttpURLConnection returns -1 when the reply is not valid HTTP, so there is no status
            // to build on.
            int code = connection.getResponseCode();
            if (code == -1) {
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }

            StatusLine responseStatus = new BasicStatusLine(protocolVersion, code, connection.getResponseMessage());
            httpResponse = new BasicHttpResponse(responseStatus);
            httpResponse.setEntity(toHttpEntity(connection));
            // The status line appears under a null key in the header map, so it is skipped; only
            // the first value of each header is copied.
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null) {
                    Header h = new BasicHeader(header.getKey(), header.getValue().get(0));
                    httpResponse.addHeader(h);
                }
            }
        } else {
            HttpUriRequest httpPost = buildPostRequest(request);
            // A new client is made per request and stored so disconnect can close it.
            httpClient = AndroidHttpClient.newInstance(userAgent);
            httpResponse = httpClient.execute(httpPost);
        }

        return httpResponse;
    }

    private HttpUriRequest buildPostRequest(BidRequest adRequest) throws IOException {
        HttpPost post = new HttpPost("https://ads.example/bdyd");
        post.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        post.setHeader("Accept", "text/html;q=0.9,*/*;q=0.8");
        post.setHeader("Accept-Charset", "utf-8;q=0.7,*;q=0.3");
        post.setHeader("Connection", "close");

        HttpParams params = post.getParams();
        // Both timeouts are 25000 ms, the same values the connection path sets.
        HttpConnectionParams.setConnectionTimeout(params, 25000);
        HttpConnectionParams.setSoTimeout(params, 25000);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "utf-8");

        setPostBody(post, adRequest);

        return post;
    }

    private HttpURLConnection openUrlConnection(BidRequest request) throws IOException {
        URL url = new URL("https://ads.example/bdyd");
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.addRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        urlConnection.setRequestProperty("User-Agent", userAgent);
        urlConnection.setRequestProperty("Accept", "text/html;q=0.9,*/*;q=0.8");
        urlConnection.setRequestProperty("Accept-Charset", "utf-8;q=0.7,*;q=0.3");
        urlConnection.setRequestProperty("Connection", "close");
        urlConnection.setConnectTimeout(25000);
        urlConnection.setReadTimeout(25000);
        urlConnection.setRequestMethod("POST");
        urlConnection.setUseCaches(false);
        urlConnection.setDoInput(true);

        // Stored before the body is written, so if writeUrlBody throws, disconnect in
        // fetchResponse can still release the connection, since executeRequest's own assignment
        // never happens.
        connection = urlConnection;
        writeUrlBody(urlConnection, request);
        return urlConnection;
    }

    private void writeUrlBody(HttpURLConnection urlConnection, BidRequest adRequest) throws IOException {
        // Output must be enabled before getOutputStream; closing the stream in finally ends the
        // body even when encoding throws.
        urlConnection.setDoOutput(true);
        final DataOutputStream printout = new DataOutputStream(urlConnection.getOutputStream());
        try {
            byte[] encoded = encodeRequest(adRequest);
            printout.write(encoded);
        } finally {
            printout.close();
        }
    }

    private void setPostBody(HttpEntityEnclosingRequestBase post, BidRequest adRequest) throws IOException {
        byte[] encoded = encodeRequest(adRequest);
        ByteArrayEntity postBody = new ByteArrayEntity(encoded);
        post.setEntity(postBody);
    }

    /**
     * Builds the body "bdyd=<base64>&ver=2.3.2". For example, base64 text "ab+/=" is sent as
     * "ab%2B%2F%3D". A null request gives an empty body.
     */
    private byte[] encodeRequest(BidRequest adRequest) throws IOException {
        byte[] encoded;
        if (adRequest != null) {
            StringBuilder body = new StringBuilder();
            // Base64.DEFAULT adds line breaks; URL encoding below escapes them
            // along with '+', '/' and '='.
            String base64 = Base64.encodeToString(adRequest.toByteArray(), Base64.DEFAULT);
            body.append("bdyd=").append(URLEncoder.encode(base64, "utf-8"));
            body.append("&ver=").append(URLEncoder.encode("2.3.2", "utf-8"));
            // After URL encoding, the text is plain ASCII, so the platform default charset of
            // getBytes gives the same bytes as UTF-8.
            encoded = body.toString().getBytes();
        } else {
            encoded = new byte[0];
        }
        return encoded;
    }

    /**
     * Exposes the connection's reply stream as an entity for fetchResponse to read.
     */
    private HttpEntity toHttpEntity(HttpURLConnection urlConnection) {
        BasicHttpEntity entity = new BasicHttpEntity();
        InputStream is;
        // getInputStream throws for error statuses, so the error stream is used instead;
        // fetchResponse still rejects the non-2xx code before reading it.
        try {
            is = urlConnection.getInputStream();
        } catch (IOException e) {
            is = urlConnection.getErrorStream();
        }

        entity.setContent(is);
        // getContentLength gives -1 when the length is unknown.
        entity.setContentLength(urlConnection.getContentLength());
        entity.setContentEncoding(urlConnection.getContentEncoding());
        entity.setContentType(urlConnection.getContentType());
        return entity;
    }

    /**
     * The connection is cleared after disconnecting, but httpClient is only closed and keeps its
     * reference.
     */
    private void disconnect() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
        if (httpClient != null) {
            httpClient.close();
        }
    }
}
