package no.np.dashboardhandbook.net;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;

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

/**
 * Class to perform webservice requests to the Web-API
 *
 */
public class WebAPIRequest {
	private static final String TAG = WebAPIRequest.class.getSimpleName();
	/**
	 * One client is shared by both request methods. It is created on first use.
	 */
	private static HttpClient sHttpClient;
	private static final String UTF8 = "UTF-8";
	private static final String EMPTY = "";
	private static final String SPACE = " ";
	private static final String NEWLINE = "\n";
	private static final String URL_SPACE = "%20";
	
	/**
	 * Convert an input stream into a String of text
	 * @param inputStream
	 * @return String
	 * @throws IOException
	 */
	public static String convertStreamToString(InputStream inputStream) throws IOException {
		// A null stream yields "" rather than an error.
		if(inputStream ==null)
			return EMPTY;
		StringBuilder stringBuilder = new StringBuilder();

		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, UTF8));
			String currentLine;
			// readLine drops line endings and each line gets "\n" back, so "a\r\nb" becomes
			// "a\nb\n".
			while((currentLine = reader.readLine())!= null) {
				stringBuilder.append(currentLine)
				.append(NEWLINE);
			}
		}finally {
			// The stream is closed even when reading throws.
			inputStream.close();
		}

		return stringBuilder.toString();
	}

	/**
	 * <p>
	 * Perform a HTTP GET on the specified URL.
	 * </p>
	 * @param url The full URL link to the webservice/resource.
	 * @param timeout in milliseconds. If &lt;= 0, a default value is set.
	 * @return String, or an empty String if the URL is empty.
	 * @throws URISyntaxException if the URL is malformed.
	 * @throws ClientProtocolException if some connection errors occur.
	 * @throws IOException if something else goes wrong.
	 */
	public static String doGET(String url, int timeout) throws URISyntaxException, 
	ClientProtocolException, IOException {
		int requestTimeout;
		InputStream data;
		if(TextUtils.isEmpty(url))
			return EMPTY;

		// Only spaces are escaped, so "a b" becomes "a%20b". Other characters that URI rejects
		// raise URISyntaxException.
		String normUrl = url.replace(SPACE, URL_SPACE);

		// Zero or negative timeouts fall back to 6000 ms.
		if(timeout > 0) {
			requestTimeout = timeout;
		} else {
			requestTimeout = 6000;
		}

		Log.e(TAG, "doGET on " + url);
		try {
			HttpResponse httpResponse;
			HttpParams basicsHttpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(basicsHttpParams, requestTimeout);
			if(sHttpClient == null) 
				sHttpClient = new DefaultHttpClient();

			URI uri = new URI(normUrl);
			HttpGet getMethod = new HttpGet(uri);
			getMethod.setParams(basicsHttpParams);

			httpResponse = sHttpClient.execute(getMethod);
			// The body is read whatever the HTTP status, so error pages come back as ordinary
			// text.
			data = httpResponse.getEntity().getContent();
			return convertStreamToString(data);
		}catch(ClientProtocolException cpe) {
			Log.e(TAG, cpe.getMessage());
			throw cpe;
		}catch(URISyntaxException use) {
			Log.e(TAG, use.getMessage());
			throw use;
		}catch(IOException ioe) {
			Log.e(TAG, ioe.getMessage());
			throw ioe;
		}
	}

	/**
	 * <p>
	 * Perform a HTTP POST on the specified URL with a JSON object body.
	 * </p>
	 * @param url The full URL link to the webservice/resource.
	 * @param timeout in milliseconds. If &lt;=0 a default value is set.
	 * @param body to send using the POST request.
	 * @return the content of the response or empty string if an error occurs.
	 */
	public static String doPost(String url, int timeout, JSONObject body) {
		int requestTimeout;
		// Starts empty, so every caught failure below returns "".
		String response = EMPTY;
		if(TextUtils.isEmpty(url))
			return EMPTY;

		String normUrl = url.replace(SPACE, URL_SPACE);

		if(timeout > 0) {
			requestTimeout = timeout;
		} else {
			requestTimeout = 6000;
		}

		Log.e(TAG, "doPOST on " + url);
		try {
			HttpResponse httpResponse;
			HttpParams basicsHttpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(basicsHttpParams, requestTimeout);
			if(sHttpClient == null) 
				sHttpClient = new DefaultHttpClient();

			URI uri = new URI(normUrl);
			HttpPost postMethod = new HttpPost(uri);
			postMethod.setParams(basicsHttpParams);
			postMethod.setHeader("Accept", "application/json");
			postMethod.setHeader("Content-type", "application/json");
			
			// The JSON text is sent as UTF-8, the encoding of JSON, so the Content-type header
			// needs no charset. A null body throws here, outside the caught types.
			StringEntity entity = new StringEntity(body.toString(), UTF8);
			postMethod.setEntity(entity);
			
			httpResponse = sHttpClient.execute(postMethod);
			InputStream data = httpResponse.getEntity().getContent();
			response = convertStreamToString(data);
		}catch(ClientProtocolException cpe) {
			Log.e(TAG, cpe.getMessage());
		}catch(URISyntaxException use) {
			Log.e(TAG, use.getMessage());
		}catch(IOException ioe) {
			Log.e(TAG, ioe.getMessage());
		}
		return response;
	}
}
