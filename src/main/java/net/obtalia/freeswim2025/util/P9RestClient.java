/*
 * Sends JSON and binary HTTP requests to a base URL plus a method name on background AsyncTasks
 * and reports each outcome to one listener. Each rest* method builds a request, and
 * startRESTOperation records a RESTTask in mRunningTasks before executing it. doInBackground adds
 * the JSON headers and optional Basic auth, runs the request with a fresh client and reads a 2xx
 * body. onPostExecute then removes the task and calls restComplete or restFailed on the main
 * thread. baseURL is read when a request is built, the credentials when its task runs and the
 * listener when it finishes.
 */
package net.obtalia.freeswim2025.util;

import android.os.AsyncTask;
import android.util.Base64;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.client.methods.HttpEntityEnclosingRequestBase;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.methods.HttpPut;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class P9RestClient{

    /**
     * Joined to each method name by plain concatenation with no separator added, e.g. "api/" +
     * "visits" gives "api/visits".
     */
    private String baseURL;
    /**
     * Basic auth is sent only when both username and password are non-empty, so these empty
     * defaults send none.
     */
    private String httpUsername = "";
    private String httpPassword = "";
    private P9RestClientListener restListener;

    /**
     * Holds tasks started but not yet finished; startRESTOperation adds entries, and onPostExecute
     * or cancelAllTasks removes them.
     */
    private ArrayList<RESTTask> mRunningTasks;

    public P9RestClient()
    {
        mRunningTasks = new ArrayList<>();
    }

    // Set and get
    public String getBaseURL() {
        return baseURL;
    }

    public void setBaseURL(String baseURL) {
        this.baseURL = baseURL;
    }

    public String getHttpUsername() {
        return httpUsername;
    }

    public void setHttpUsername(String httpUsername) {
        this.httpUsername = httpUsername;
    }

    public String getHttpPassword() {
        return httpPassword;
    }

    public void setHttpPassword(String httpPassword) {
        this.httpPassword = httpPassword;
    }

    public P9RestClientListener getRestListener() {
        return restListener;
    }

    public void setRestListener(P9RestClientListener restListener) {
        this.restListener = restListener;
    }


    /**
     * Requests interruption of every tracked task and forgets them all. A cancelled AsyncTask gets
     * onCancelled instead of onPostExecute, so the listener hears nothing about these tasks.
     */
    public void cancelAllTasks()
    {
        for (P9RestClient.RESTTask task : mRunningTasks)
        {
            task.cancel(true);
        }
        mRunningTasks.clear();
    }

    public void restGet(Object identifier, String method)
    {
        String urlString = baseURL + method;
        HttpGet httpGet = new HttpGet(urlString);
        startRESTOperation(identifier, httpGet);
    }

    public void restPost(Object identifier, String method, JSONObject params)
    {
        // The JSON object is serialised to text and sent through the string overload.
        String args = params.toString();
        restPost(identifier, method, args);
    }

    public void restPost(Object identifier, String method, String args)
    {
        String urlString = baseURL + method;
        HttpPost post = new HttpPost(urlString);
        try {
            // The body is encoded as UTF-8; if building the entity throws, the exception is
            // printed and the POST is still sent without a body.
            StringEntity postData = new StringEntity(args, "UTF-8");
            post.setEntity(postData);
        }catch (Exception ex){ex.printStackTrace();}
        startRESTOperation(identifier, post);
    }

    /**
     * Sends the whole file as a raw byte body, plus the caller's headers. A Content-type among
     * those headers is kept by doInBackground instead of the JSON default.
     */
    public void restBinaryPost(Object identifier, String method, File data, HashMap<String, String> headers) {

        String urlString = baseURL + method;
        HttpPost post = new HttpPost(urlString);

        try {

            // Convert file to byte array
            byte[] bytesArray = new byte[(int) data.length()];

            FileInputStream fis;
            try{fis = new FileInputStream(data);fis.read(bytesArray);fis.close();} //read file into bytes[]
            catch (Exception ex){ex.printStackTrace();}

            ByteArrayEntity postData = new ByteArrayEntity(bytesArray);
            post.setEntity(postData);

            for (Map.Entry<String, String> entry : headers.entrySet()) {
                post.addHeader(entry.getKey(), entry.getValue());
            }

        }catch (Exception ex){ex.printStackTrace();}
        startRESTOperation(identifier, post);
    }

    /**
     * The arguments come in a different order from the other request methods: here the identifier
     * is last.
     */
    public void restPut(String method, JSONObject params, Object identifier)
    {
        String urlString = baseURL + method;
        HttpPut put = new HttpPut(urlString);
        try {
            StringEntity postData = new StringEntity(params.toString(), "UTF-8");
            put.setEntity(postData);
        }catch (Exception ex){ex.printStackTrace();}
        startRESTOperation(identifier, put);
    }

    /**
     * HttpDelete in this library carries no body, so this type extends the entity-enclosing base
     * to send a JSON body with DELETE.
     */
    class HttpDeleteWithBody extends HttpEntityEnclosingRequestBase
    {
        public static final String METHOD_NAME = "DELETE";
        public String getMethod() { return METHOD_NAME; }

        public HttpDeleteWithBody(final String uri) {
            super();
            setURI(URI.create(uri));
        }
        public HttpDeleteWithBody(final URI uri) {
            super();
            setURI(uri);
        }
        public HttpDeleteWithBody() { super(); }
    }

    public void restDelete(Object identifier, String method, JSONObject params)
    {
        String urlString = baseURL + method;
        HttpDeleteWithBody delete = new HttpDeleteWithBody(urlString);

        try {
            StringEntity postData = new StringEntity(params.toString(), "UTF-8");
            delete.setEntity(postData);
        }catch (Exception ex){ex.printStackTrace();}
        startRESTOperation(identifier, delete);
    }

    // Task section
    private void startRESTOperation(Object identifier, HttpUriRequest restRequest)
    {
        // The task keeps the identifier so the listener can tell concurrent requests apart.
        RESTTask task = new RESTTask(identifier, this);
        mRunningTasks.add(task);
        // AsyncTask requires execute to be called on the main thread, and onPostExecute later runs
        // there too. That keeps every access to the unsynchronised mRunningTasks on one thread.
        task.execute(restRequest);
    }

    private void removeTaskFromList(RESTTask task)
    {
        mRunningTasks.remove(task);
    }

    /**
     * Carries the HTTP status and trimmed body from the background thread to onPostExecute. Status
     * 0 marks a 2xx reply without a body stream, and the body is null for any non-2xx status.
     */
    public class P9ResponseObject
    {
        private int statusCode;
        private String resultString;

        public int getStatusCode() {
            return statusCode;
        }

        public void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public String getResultString() {
            return resultString;
        }

        public void setResultString(String resultString) {
            this.resultString = resultString;
        }
    }

    public class RESTTask extends AsyncTask<HttpUriRequest, Void, P9ResponseObject>
    {
        private Object mIdentifier;
        private P9RestClient mRestClient;

        public RESTTask(Object identifier, P9RestClient restClient)
        {
            mIdentifier = identifier;
            mRestClient = restClient;
        }

        @Override
        protected P9ResponseObject doInBackground(HttpUriRequest... params) {

            HttpUriRequest request = params[0];
            // setHeader replaces any Accept header already on the request; a Content-type that the
            // caller set is kept.
            request.setHeader("Accept", "application/json");
            if (!request.containsHeader("Content-type"))
                request.setHeader("Content-type", "application/json");
            // Example: username u and password p give "u:p", which encodes to dTpw, so the header
            // is "Basic dTpw". NO_WRAP keeps the value on one line.
            if (!httpUsername.isEmpty() && !httpPassword.isEmpty())
            {
               String authString = Base64.encodeToString((httpUsername+":"+httpPassword).getBytes(), Base64.NO_WRAP);
               request.addHeader("Authorization", "Basic " + authString);
            }

            P9ResponseObject responseObject = new P9ResponseObject();

            try {
                RequestConfig.Builder requestBuilder = RequestConfig.custom();
                // All values are in milliseconds: 10 s to connect, 10 s to obtain a connection
                // from the manager and 10 s of silence while reading the reply.
                requestBuilder = requestBuilder.setConnectTimeout(10000);
                requestBuilder = requestBuilder.setConnectionRequestTimeout(10000);
                requestBuilder = requestBuilder.setSocketTimeout(10000);

                // A new client is built for every request, so no connections are pooled across
                // calls.
                HttpClientBuilder builder = HttpClientBuilder.create();
                builder.setDefaultRequestConfig(requestBuilder.build());
                HttpClient client = builder.build();
                HttpResponse response = client.execute(request);

                responseObject.setStatusCode(response.getStatusLine().getStatusCode());
                // Only a 2xx body is read; any other status keeps a null body and leads to
                // restFailed with that status.
                if (responseObject.getStatusCode() >= 200 && responseObject.getStatusCode() < 300) {
                    InputStream is = response.getEntity().getContent();

                    if (is == null) {
                        // Status 0 sends this reply into the restFailed branch with code 0, the
                        // same code used when an exception occurs.
                        responseObject.setStatusCode(0);
                        responseObject.setResultString(null);
                        return responseObject;
                    }

                    StringBuilder total = new StringBuilder();
                    // InputStreamReader uses the platform default charset, and readLine strips
                    // line breaks, so a multi-line body is joined into one line before the trim.
                    BufferedReader r = new BufferedReader(new InputStreamReader(is));
                    String line;
                    while ((line = r.readLine()) != null) {
                        total.append(line);
                    }

                    String jsonString = total.toString();
                    responseObject.setResultString(jsonString.trim());

                } else {
                    responseObject.setResultString(null);
                }

            }catch (Exception e)
            {
                e.printStackTrace();

                // null tells onPostExecute that no response was read; it reports the failure on
                // the main thread, once.
                return null;
            }
            return responseObject;
        }

        @Override
        protected void onPostExecute(P9ResponseObject result) {

            // Runs on the main thread, so removing from mRunningTasks here does not race with
            // startRESTOperation.
            removeTaskFromList(this);

            if (result == null)
            {
                if (!isCancelled())
                    if (restListener != null) restListener.restFailed(mRestClient, mIdentifier, 0);
            }
            else
            {
                int responseCode = result.getStatusCode();

                if (responseCode >= 200 && responseCode < 300) // OK
                {
                    // The body is never null here, because doInBackground sets status 0 whenever
                    // it leaves the body null on success. A 200 reply whose body is only
                    // whitespace trims to empty and gives restComplete(..., null, 200).
                    if (result.getResultString().isEmpty())
                    {
                        if (!isCancelled())
                            if (restListener != null) restListener.restComplete(mRestClient, mIdentifier, null, result.getStatusCode());
                    }
                    else
                    {
                        if (restListener != null) restListener.restComplete(mRestClient, mIdentifier, result.getResultString(), result.getStatusCode());
                    }
                }
                else // Error
                {
                    // For example, a 404 reply reaches restFailed with errorCode 404.
                    if (!isCancelled())
                        if (restListener != null) restListener.restFailed(mRestClient, mIdentifier, responseCode);
                }
            }

        }
    }

    // ===============================================================================================
    // Listener section
    // ===============================================================================================
    public interface P9RestClientListener {
        /**
         * errorCode is the non-2xx HTTP status, or 0 when no response was read or a 2xx reply had
         * no body stream.
         */
        void restFailed(P9RestClient sender, Object identifier, int errorCode);
        /**
         * result is null when a 2xx body was empty after trimming; statusCode is the actual 2xx
         * status.
         */
        void restComplete(P9RestClient sender, Object identifier, String result, int statusCode);
    }

}
