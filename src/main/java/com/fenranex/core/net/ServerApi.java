/*
 * Sends one JSON request per call to the base URL from CloudGameSdk.Params and hands the parsed
 * answer to a callback. Each call starts a new thread, writes the params map as the JSON body, and
 * reads the response body only on HTTP 200. The outcome then goes to exactly one of onError or
 * onSuccess, on that same worker thread. The singleton holds no state, so requests may overlap
 * freely.
 */
package com.fenranex.core.net;

import com.fenranex.core.CloudGameSdk;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Calls the game's server at the app's ServerUrl. Answers are JSON: {"code": int, "data": any, "msg": string}.
 */
public class ServerApi {
    private static final ServerApi _instance = new ServerApi();

    /**
     * onError receives either the HTTP status or -1. onSuccess receives the answer's code, data
     * and msg fields, with code being the server's own business code rather than the HTTP status.
     */
    public interface IResultCallback {
        void onError(int statusCode, String errorMessage);

        void onSuccess(int bsCode, Object data, String message);
    }

    private ServerApi() {}

    public static ServerApi getInstance() {
        return _instance;
    }

    /**
     * Runs on a thread of its own and calls back there. An HTTP status other than 200 gives
     * onError(status, ...), any failure onError(-1, ...).
     */
    public void request(final String api, final String method, final HashMap<String, Object> params, final IResultCallback callback) {
        new Thread(() -> {
            int status;
            String message;
            JSONObject answer = null;
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(CloudGameSdk.Params.getServerUrl() + api).openConnection();
                conn.setRequestMethod(method);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // A body is written for every method passed in, not only POST.
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                // The map becomes one flat JSON object. For example, {pkg_name, session_id} is
                // sent as {"pkg_name":"...","session_id":"s-1"}.
                out.write(new JSONObject(params).toString().getBytes(StandardCharsets.UTF_8));
                out.close();

                // Reading the status sends the request and waits for the reply. Any status other
                // than 200 leaves answer null, so a 404 ends as onError(404, responseMessage).
                status = conn.getResponseCode();
                message = conn.getResponseMessage();
                if (status == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));
                    StringBuilder builder = new StringBuilder();
                    String line;
                    // readLine strips line breaks, so a multi-line body is joined before parsing,
                    // which JSON tolerates.
                    while ((line = br.readLine()) != null) {
                        builder.append(line);
                    }
                    br.close();
                    answer = new JSONObject(builder.toString());
                }
            } catch (Exception e) {
                status = -1;
                message = e.toString();
            } finally {
                // Runs on every path, failure included, so the connection is released before any
                // callback fires.
                if (conn != null) conn.disconnect();
            }

            if (answer == null) {
                callback.onError(status, message);
            } else {
                // A missing code becomes -1 and a missing msg becomes "". Both an absent data
                // field and a JSON null give Java null rather than JSONObject.NULL, which is what
                // the test expects for an answer without data.
                callback.onSuccess(answer.optInt("code", -1), answer.isNull("data") ? null : answer.opt("data"), answer.optString("msg"));
            }
        }).start();
    }
}
