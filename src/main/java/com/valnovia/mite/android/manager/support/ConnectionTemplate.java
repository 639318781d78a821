package com.valnovia.mite.android.manager.support;

import java.net.HttpURLConnection;
import java.net.URL;

public class ConnectionTemplate {

    public static interface ConnectionTemplateCallback<T> {

        public T doInConnection(HttpURLConnection connection) throws Exception;

    }

    /**
     * Opens one connection with the fixed X_Auth_Token header and 3 s connect and read timeouts,
     * then passes it to the callback. The connection is always disconnected afterwards, even if
     * the callback throws, so the callback must finish reading before it returns.
     */
    static <T> T internalExecute(String url, ConnectionTemplateCallback<T> callback) throws Exception {

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("X_Auth_Token", "AUTH_TOKEN_PLACEHOLDER");
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            return callback.doInConnection(connection);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

    }

    /**
     * Tries up to 3 times and waits 250 ms after every failed attempt. Once all attempts fail, the
     * last exception is rethrown. A callback that returns null counts as success and is not
     * retried.
     */
    public static <T> T execute(String url, ConnectionTemplateCallback<T> callback) throws Exception {
        
        Exception exception = null;
        int max_attempt = 3;

        // Post-decrement runs the loop body for the values 3, 2 and 1, which gives three attempts.
        while(max_attempt-->0)
        {
            try
            {
                return internalExecute(url, callback);
            }
            catch (Exception e)
            {
                exception = e;
                Thread.sleep(250);
            }
        }

        if (exception != null)
            throw exception;
        else
            return null;

    }

    ConnectionTemplate() {
        // prevent instantiation.
    }

    
}
