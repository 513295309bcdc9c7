/*
 * Performs blocking HTTP GET and POST calls with the Apache HttpClient and returns each response
 * body as text. Both methods turn spaces in the URL into %20, choose a timeout, and send the
 * request through one static client that is created on first use and then shared.
 * convertStreamToString reads the body and closes the stream. Failures are logged and rethrown,
 * and an empty or null url returns empty text without any network call.
 */
package no.garteto.dashboard.service;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;

import no.garteto.dashboard.utils.CommonUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/*
 Request invoker, executing POST, GET request...
 */
public class WebAPIRequest {
    // ---------------------------------------------------------------------------------------
    // VARIABLES
    // ---------------------------------------------------------------------------------------
    private static final String UTF8 = "UTF-8";
    /**
     * Created by whichever of doGET or doPost runs first and reused for every later call; timeouts
     * are set on each request, not on this client.
     */
    private static HttpClient sHttpClient;
    private static final String NEWLINE = "\n";
    private static final String URL_SPACE = "%20";
    private static final String SPACE = " ";
    private static final String TAG = WebAPIRequest.class.getSimpleName();
    private static final String EMPTY = "";

    /**
     * readLine drops each line terminator and the loop adds "\n" back, so CRLF bodies come out
     * with LF only, and a body "ok" returns "ok\n". A null stream gives empty text. The finally
     * block closes the stream even when reading throws.
     */
    public static String convertStreamToString(InputStream is) throws IOException {
        if (is == null) {
            return EMPTY;
        } else {
            StringBuilder sb = new StringBuilder();

            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, UTF8));
                String line = null;

                while ((line = reader.readLine()) != null) {
                    sb.append(line).append(NEWLINE);
                }
            } finally {
                is.close();
            }

            return sb.toString();
        }
    }

    /*
     * GET method return the response content as string, empty for an empty url; errors are logged and rethrown
     */
    public static String doGET(String url, int timeout) throws URISyntaxException, IOException, ClientProtocolException {

        String response = EMPTY;
        if (TextUtils.isEmpty(url)) {
            return response;
        }

        // java.net.URI rejects a raw space with URISyntaxException, so "a b" is sent as "a%20b";
        // other characters are left as they are.
        String normalizedUrl = url.replace(SPACE, URL_SPACE);
        // A zero or negative timeout falls back to 6000 milliseconds, and the value is used for
        // both the connect timeout and the socket read timeout.
        int connectionTimeout = timeout > 0 ? timeout : 6000;
        InputStream content = null;
        // The query carries the session token, so it is left out of the log.
        CommonUtils.logInfo(TAG, "doGET on " + url.split("\\?")[0]);

        try {

            HttpParams basicsHttpParams = new BasicHttpParams();

            HttpConnectionParams.setConnectionTimeout(basicsHttpParams, connectionTimeout);
            HttpConnectionParams.setSoTimeout(basicsHttpParams, connectionTimeout);

            if (sHttpClient == null) {
                sHttpClient = new DefaultHttpClient();
            }

            URI uri = new URI(normalizedUrl);
            HttpGet getMethod = new HttpGet(uri);
            // Putting the params on the request lets each call carry its own timeout even though
            // the client is shared.
            getMethod.setParams(basicsHttpParams);

            HttpResponse httpResponse = sHttpClient.execute(getMethod);

            // The body is read whatever the HTTP status code, so the text of an error response is
            // returned like a successful one.
            content = (httpResponse.getEntity()).getContent();
            response = convertStreamToString(content);
        } catch (ClientProtocolException cpe) {
            // ClientProtocolException is a subclass of IOException, so its handler must stay
            // before the IOException one. Each handler logs the message and rethrows the same
            // exception, so callers still see the failure.
            CommonUtils.logError(TAG, cpe.getMessage());

            throw cpe;
        } catch (URISyntaxException use) {
            CommonUtils.logError(TAG, use.getMessage());

            throw use;
        } catch (IOException ioe) {
            CommonUtils.logError(TAG, ioe.getMessage());

            throw ioe;
        }

        return response;
    }

    /*
     * POST method return the response content as string, empty for an empty url; errors are logged and rethrown
     */
    public static String doPost(String url, int timeout, JSONObject body) throws URISyntaxException, IOException, ClientProtocolException {

        String response = EMPTY;
        if (TextUtils.isEmpty(url)) {
            return response;
        }

        String normalizedUrl = url.replace(SPACE, URL_SPACE);
        int connectionTimeout = timeout > 0 ? timeout : 6000;
        InputStream content = null;
        CommonUtils.logInfo(TAG, "doPOST on " + url);

        try {

            HttpParams basicsHttpParams = new BasicHttpParams();

            HttpConnectionParams.setConnectionTimeout(basicsHttpParams, connectionTimeout);
            HttpConnectionParams.setSoTimeout(basicsHttpParams, connectionTimeout);

            if (sHttpClient == null) {
                sHttpClient = new DefaultHttpClient();
            }

            URI uri = new URI(normalizedUrl);
            HttpPost postMethod = new HttpPost(uri);
            postMethod.setParams(basicsHttpParams);

            // set header and body content of post request
            postMethod.setHeader("Accept", "application/json");
            postMethod.setHeader("Content-type", "application/json");
            // body.toString() serializes the JSON, so body must not be null; the text is sent as
            // UTF-8.
            StringEntity stringEntity = new StringEntity(body.toString(), UTF8);
            postMethod.setEntity(stringEntity);

            HttpResponse httpResponse = sHttpClient.execute(postMethod);

            content = (httpResponse.getEntity()).getContent();
            response = convertStreamToString(content);
        } catch (ClientProtocolException cpe) {
            CommonUtils.logError(TAG, cpe.getMessage());

            throw cpe;
        } catch (URISyntaxException use) {
            CommonUtils.logError(TAG, use.getMessage());

            throw use;
        } catch (IOException ioe) {
            CommonUtils.logError(TAG, ioe.getMessage());

            throw ioe;
        }

        return response;
    }
}
