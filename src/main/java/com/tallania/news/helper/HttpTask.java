/*
 * Runs one HTTP request on an AsyncTask and hands the body back on the UI thread through a weakly
 * held callback. startRequest supplies the URL. request picks multipart POST, form POST or GET
 * depending on which constructor arguments were non-null, and records the status code in a field
 * that deliverResult later reads. Because the callback is held weakly, a collected caller simply
 * receives nothing.
 */
package com.tallania.news.helper;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.NameValuePair;
import org.fenvedor.library.http.HttpHelper;
import org.fenvedor.library.log.Logger;

public class HttpTask extends AsyncTask {
    private HttpHelper httpHelper;
    private List<NameValuePair> params;
    private HttpHelper.FilePart[] parts;
    private int statusCode;
    private WeakReference<HttpCallback> callbackRef;
    private String tag;
    private int requestId;

    public HttpTask(String tag, HttpCallback callback, List<NameValuePair> params,
            HttpHelper.FilePart[] parts, int requestId) {
        this.requestId = requestId;
        this.tag = tag;
        callbackRef = new WeakReference<HttpCallback>(callback);
        this.params = params;
        this.parts = parts;
    }

    public interface HttpCallback {
        public void onResult(String tag, String result, int statusCode, int requestId);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return request((String[])params);
    }

    protected String request(String... params) {
        String url = params[0];
        StringBuilder result = new StringBuilder();
        httpHelper = new HttpHelper();
        // Multipart needs both parts and params. Non-null parts with null params fall through to a
        // plain GET.
        if (parts != null && this.params != null) {
            Logger.info("HttpHelper", "url:" + url + "\nparams" + this.params);
            statusCode = httpHelper.postMultipart(url, this.params, parts, result);
        } else if (this.params != null) {
            Logger.info("HttpHelper", "url:" + url + "\nparams" + this.params);
            statusCode = httpHelper.post(url, this.params, result);
        } else {
            statusCode = httpHelper.get(url, result);
        }

        return result.toString();
    }

    /**
     * cancel(true) may interrupt the worker thread, and the helper's own request is aborted as
     * well. httpHelper is only set once request() starts, so cancelling earlier just stops the
     * task.
     */
    public void cancelRequest() {
        super.cancel(true);
        if (null != httpHelper) {
            httpHelper.cancel();
            httpHelper = null;
        }
        Logger.info("HttpHelper", "cancel " + tag);
    }

    public void startRequest(String url) {
        // passed as a String[] so doInBackground can cast it back
        super.execute(new String[]{url});
    }

    @Override
    protected void onCancelled() {
        Logger.info("HttpHelper", "onCancelled " + tag);
        callbackRef.clear();
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((String)result);
    }

    /**
     * Logs every result, then passes it, together with the saved statusCode and requestId, to the
     * callback if it is still reachable.
     */
    protected void deliverResult(String result) {
        super.onPostExecute(result);
        Logger.info("HttpHelper", tag + " result : " + result);
        if (!isCancelled()) {
            HttpCallback callback = callbackRef.get();
            if (callback != null) {
                callback.onResult(tag, result, statusCode, requestId);
            }
        }
    }
}
