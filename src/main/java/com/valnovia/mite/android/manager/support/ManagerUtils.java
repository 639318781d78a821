/*
 * Static helpers for reading modem pages and for pointing a dish. getAttribute scans page text for
 * an attribute that follows an element id. The angle methods turn a satellite longitude and a
 * site's latitude and longitude into azimuth, elevation and skew in degrees. The network methods
 * fetch a page through ConnectionTemplate, or post form or JSON data with Apache HttpClient after
 * routing the URL through ConnectionTemplate.address. Network failures are logged and returned as
 * null or false, except that a 409 from the JSON post is thrown as httpWrongStateException.
 */
package com.valnovia.mite.android.manager.support;

import android.hardware.GeomagneticField;
import android.util.Base64;
import android.util.Log;

import com.valnovia.mite.android.E;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

public class ManagerUtils {

    static final String TAG = ManagerUtils.class.getName();

    public static String getAttribute(String pageAsString, String idName, String attributeName) {
        String attribute = null;
        // For a page containing <input id="state" value="on">, idName state and attributeName
        // value give on. The search for the attribute starts after the id but is not confined to
        // that element, and a missing closing quote makes substring throw.
        String tag = "id=\"" + idName + "\"";
        int tagStart = pageAsString.indexOf(tag);
        if (tagStart != -1) {
            String attributePart = attributeName + "=\"";
            int attributeStart = pageAsString.indexOf(attributePart, tagStart + tag.length());
            if (attributeStart != -1) {
                int stateStart = attributeStart + attributePart.length();
                int stateEnd = pageAsString.indexOf("\"", stateStart);
                attribute = pageAsString.substring(stateStart, stateEnd);
            }
        }
        return attribute;
    }

    public static double getAzimuth(double satellite, double gpsLat, double gpsLong)
    {
        double tmpAzimuth = 0;

        satellite = Math.toRadians(satellite);
        gpsLat = Math.toRadians(gpsLat);
        gpsLong = Math.toRadians(gpsLong);

        // Worked case: a satellite at -10 and a site at latitude 45, longitude 0 give atan(tan 10°
        // / sin 45°) = atan(0.249) ≈ 14.0°, and adding 180 gives about 194.0°. A site on the
        // satellite's longitude gives 180 in the north; in the south the π is taken off again
        // below, giving 0.
        tmpAzimuth = Math.atan(Math.tan(gpsLong-satellite)/Math.sin(gpsLat)) + Math.PI;

        if (gpsLat < 0)
        {
            tmpAzimuth = tmpAzimuth - Math.PI;
        }

        // Adds a full turn when the southern correction leaves a negative angle, keeping the
        // result within 0 to 360 degrees.
        if (tmpAzimuth < 0)
        {
            tmpAzimuth = tmpAzimuth + Math.PI * 2;
        }

        tmpAzimuth = Math.toDegrees(tmpAzimuth);

        return tmpAzimuth;

    }

    public static double getMagneticAzimuth(double satellite, double gpsLat, double gpsLong)

    {

        double azimuth = getAzimuth(satellite,gpsLat,gpsLong);

        //Do the following to make the final azimuth magnetic
        GeomagneticField field = new GeomagneticField(
                (float) gpsLat,
                (float) gpsLong,
                0.0f,
                System.currentTimeMillis());
        // Declination is taken at sea level for the current time. East declination is positive, so
        // subtracting it turns 194.0 true with +2.0 declination into 192.0 magnetic. The result is
        // not wrapped, so it can fall below 0 or above 360.
        double magneticDec = field.getDeclination();

        Log.d(TAG, "true azimuth: " + azimuth);
        Log.d(TAG, "magneticDec: " + magneticDec);
        azimuth -= magneticDec;
        Log.d(TAG, "mag Azimuth: " + azimuth);
        return azimuth;
    }

    public static double getElevation(double satellite, double gpsLat, double gpsLong){

        double tmpTilt;
        double clarkeSatelliteRadius = 0.1512f;
        gpsLat = Math.toRadians(gpsLat);
        double satelliteMinusGPSLong = Math.toRadians(satellite)-Math.toRadians(gpsLong);
        // At latitude 45 on the satellite's longitude: (cos 0 · cos 45 − 0.1512) / sqrt(1 −
        // cos²45) = 0.5559 / 0.7071 ≈ 0.786, and atan gives about 38.2°. At latitude 0 on that
        // longitude the denominator is 0, the ratio is infinite and the result is 90.
        tmpTilt = Math.atan(((Math.cos(satelliteMinusGPSLong) * Math.cos(gpsLat)) - clarkeSatelliteRadius)/
                Math.sqrt(1-(Math.pow(Math.cos(satelliteMinusGPSLong),2))*(Math.pow((Math.cos(gpsLat)),2))));
        tmpTilt = Math.toDegrees(tmpTilt);

        return tmpTilt;
    }

    public static double getSkew(double satellite, double gpsLat, double gpsLong) throws IllegalArgumentException,
            NullPointerException, NumberFormatException {
        double azimuth = Math.toRadians(getAzimuth(satellite, gpsLat, gpsLong));
        double latitude = Math.toRadians(gpsLat);

        // With azimuth 194.0 and latitude 45: asin(sin 194° · cos 45°) = asin(−0.171) ≈ −9.85°,
        // and adding 90 gives about 80.15°.
        double angle = Math.toDegrees(Math.asin(Math.sin(azimuth) * Math.cos(latitude)) + Math.PI / 2);

        // Correct for the direction the angle is measured
        if (latitude < 0)
        {
            // Southern sites measure from the other side, so the angle is mirrored; for example,
            // 80 becomes 100.
            angle = 180 - angle;
        }
        else if (latitude == 0)
        {
            // At the equator, the skew method must match our azimuth method, so
            // just
            // return that.
            return 180;
        }

        return angle;
    }

    public static String getPageAsString(final String url) {
        String response = null;
        try {

            response = ConnectionTemplate.execute(url, new ConnectionTemplate.ConnectionTemplateCallback<String>() {

                @Override
                public String doInConnection(HttpURLConnection connection) throws Exception {
                    String response = null;
                    // Any status other than 200 returns null without throwing, so
                    // ConnectionTemplate does not retry it; only thrown errors are retried.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream networkInputStream = connection.getInputStream();
                        byte[] buffer = new byte[4096];
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        int bytesRead = networkInputStream.read(buffer);
                        while (bytesRead != -1) {
                            outputStream.write(buffer, 0, bytesRead);
                            bytesRead = networkInputStream.read(buffer);
                        }
                        outputStream.flush();
                        // The body is read in full here because the connection is disconnected
                        // once this callback returns. It is decoded with the platform default
                        // charset.
                        Log.d("MODEM-RX:", url+" - "+new String(outputStream.toByteArray()));
                        response = new String(outputStream.toByteArray());
                    }
                    return response;
                }
            });

        } catch (Exception e) {
            E.func.log(TAG, e);
        }
        return response;
    }

    public static boolean doPost(final String postUrl, String credentials, Map<String, String> values) {
        BasicHttpParams timeoutParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(timeoutParams, E.constants.connection_timeout);
        HttpClient httpClient = new DefaultHttpClient(timeoutParams);
        boolean result = false;
        try {
            HttpPost postRequest = new HttpPost(ConnectionTemplate.address(postUrl));
            postRequest.addHeader(ACCEPT_EN_US_HEADER);
            if (credentials != null) {
                // Basic authentication expects credentials as user:password text. NO_WRAP keeps
                // the Base64 output on one line, so no line break ends up in the header.
                postRequest.addHeader("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(),
                    Base64.NO_WRAP));
            }
            // Turns off Expect: 100-continue so the body is sent with the headers rather than
            // after an interim response.
            postRequest.getParams().setParameter("http.protocol.expect-continue", Boolean.FALSE);
            List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>(values.size());
            for (Map.Entry<String, String> entry : values.entrySet()) {
                pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
            postRequest.setEntity(new UrlEncodedFormEntity(pairs));
            result = httpClient.execute(postRequest, new ResponseHandler<Boolean>() {
                @Override
                public Boolean handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
                    int status = response.getStatusLine().getStatusCode();
                    // Any 2xx status counts as success and other statuses give false. Exceptions,
                    // including one from a null values map, are logged and also give false.
                    return (status >= 200 && status < 300);
                }
            });
        } catch (Exception e) {
            E.func.log(TAG, e);
        } finally {
            // A new client is made per call, so shutting down its connection manager on every path
            // releases that client's connections.
            httpClient.getConnectionManager().shutdown();
        }
        return result;
    }

    public static boolean doPost(final String postUrl, JSONObject values) throws httpWrongStateException {
        BasicHttpParams timeoutParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(timeoutParams, E.constants.connection_timeout);
        HttpClient httpClient = new DefaultHttpClient(timeoutParams);
        boolean result = false;
        int status = -1;
        try {
            HttpPost postRequest = new HttpPost(ConnectionTemplate.address(postUrl));
            postRequest.addHeader(ACCEPT_EN_US_HEADER);
            postRequest.setHeader("X_Auth_Token", "AUTH_TOKEN_PLACEHOLDER");

            postRequest.setHeader("Content-Type", "application/json");
            postRequest.setEntity(new StringEntity(values.toString()));

            status = httpClient.execute(postRequest, new ResponseHandler<Integer>() {
                @Override
                public Integer handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
                    return response.getStatusLine().getStatusCode();
                }
            });

            if (status < 200 || status >= 300) {
                Log.e("ManagerUtils::doPost", "unexpected http return code " + status);
            }

            // 409 is the only status turned into an exception. It is thrown past the general
            // handler so callers can tell it apart from other failures, which return false.
            if (status == HttpURLConnection.HTTP_CONFLICT) {
                throw new httpWrongStateException();
            }

            result = (status >= 200 && status < 300);
        } catch (httpWrongStateException e) {
            throw e; // must catch before general exception
        } catch (Exception e) {
            E.func.log(TAG, e);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return result;
    }

    ManagerUtils() {
        // prevent instantiation.
    }

    /**
     * One shared header instance is added to every post. Being static, it is set before any method
     * of the class runs.
     */
    static final Header ACCEPT_EN_US_HEADER = new BasicHeader("Accept-Language", "en-US");

}
