/*
 * Sends GET and POST requests through one shared AsyncHttpClient and delivers responses through
 * the given handler. Each address is built by plain concatenation of a base and a relative part,
 * so the caller must supply the separating slash.
 */
package no.garteto.dashboard.service;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class DashboardRestClient {
  private static AsyncHttpClient client = new AsyncHttpClient();

  public static void get(String baseUrl,String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
      client.get(getAbsoluteUrl(baseUrl,url), params, responseHandler);
  }

  public static void post(String baseUrl,String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
      client.post(getAbsoluteUrl(baseUrl,url), params, responseHandler);
  }

  /**
   * Logs every full address under the "Login" tag, whatever the request is for.
   */
  private static String getAbsoluteUrl(String baseUrl,String relativeUrl) {
	  Log.i("Login","Login "+baseUrl+relativeUrl);
      return baseUrl + relativeUrl;
  }
}
