/*
 * Runs an HTTP exchange against a URL whose origin address() may first rewrite. internalExecute
 * opens and configures the connection, hands it to a callback that produces the result, and
 * disconnects afterwards. execute wraps that in a fixed number of attempts, with a pause after
 * each failure. Only thrown exceptions count as failures, so a callback that returns normally on a
 * bad status ends the attempts at once.
 */
package com.valnovia.mite.android.manager.support;

import com.valnovia.mite.android.E;

import java.net.HttpURLConnection;
import java.net.URL;

public class ConnectionTemplate {

    /**
     * The callback gets an opened, configured connection and must finish reading it before it
     * returns, because the connection is disconnected as soon as it does.
     */
    public static interface ConnectionTemplateCallback<T> {

        public T doInConnection(HttpURLConnection connection) throws Exception;

    }

    static <T> T internalExecute(String url, ConnectionTemplateCallback<T> callback) throws Exception {

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address(url)).openConnection();
            connection.setRequestProperty("X_Auth_Token", "AUTH_TOKEN_PLACEHOLDER");
            connection.setConnectTimeout(E.constants.connection_timeout);
            connection.setReadTimeout(E.constants.connection_read_timeout);
            return callback.doInConnection(connection);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

    }

    public static <T> T execute(String url, ConnectionTemplateCallback<T> callback) throws Exception {
        
        Exception exception = null;
        int max_attempt = E.constants.connection_retry_count;

        // Only the most recent exception is kept and rethrown once the attempts run out. With a
        // retry count of zero or less the loop never runs and null is returned.
        while(max_attempt-->0)
        {
            try
            {
                return internalExecute(url, callback);
            }
            catch (Exception e)
            {
                exception = e;
                Thread.sleep(E.constants.connection_retry_delay);
            }
        }

        if (exception != null)
            throw exception;
        else
            return null;

    }

    /**
     * Points a request at the base address that the setting gives for its origin, or leaves it as
     * written. The setting is the system property mite.hosts: comma-separated pairs of
     * origin=origin, for example http://192.168.100.1=http://127.0.0.1:8081. The origin https://*
     * stands for every https origin that no other pair names.
     */
    public static String address(String url) {
        int originEnd = url.indexOf('/', url.indexOf("//") + 2);
        String origin = originEnd < 0 ? url : url.substring(0, originEnd);
        String wildcard = origin.substring(0, origin.indexOf("//") + 2) + "*";
        String replacement = null;
        for (String pair : System.getProperty("mite.hosts", "").split(",")) {
            String[] sides = pair.trim().split("=", 2);
            if (sides.length == 2 && sides[0].equals(origin)) {
                return sides[1] + url.substring(origin.length());
            } else if (sides.length == 2 && sides[0].equals(wildcard)) {
                replacement = sides[1];
            }
        }
        return replacement == null ? url : replacement + url.substring(origin.length());
    }

    ConnectionTemplate() {
        // prevent instantiation.
    }

    
}
