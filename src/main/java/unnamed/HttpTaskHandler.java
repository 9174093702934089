/*
 * Runs one HTTP exchange per handle call and keeps no state between calls. request sends the call,
 * as a GET with the parameter string on the URL or as a POST with the form body, and returns a 200
 * answer as text. Any other status becomes an HttpStatusException. handle then passes that text
 * through the parser's head, content and result steps and wraps the outcome in a DataResponse.
 */
package unnamed;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a parser call over HttpURLConnection and reads the answer with the call's parser.
 * No answer (or an HTTP status other than 200) gives 261 with the HTTP status as error code; a
 * head the parser rejects gives 265 when the parser calls it not valid, else 263 with the head's
 * status; data the parser cannot read, or no data, gives 263; otherwise 259 with the data, which
 * also gets the head's data key. A call without a parser ends at 259 once answered.
 */
public class HttpTaskHandler<T extends TaskData> {

    private static final String TAG = "HttpTaskHandler";

    @SuppressWarnings("unchecked")
    public DataResponse<T> handle(BaseHttpParameter<T, ?, ?> httpParameter) {
        String content;
        try {
            content = request(httpParameter);
        } catch (HttpStatusException e) {
            // This catch comes first because HttpStatusException extends IOException; only this
            // path carries the HTTP status as error code.
            DataResponse<T> response = new DataResponse<T>(DataResponse.NET_ERROR);
            response.setErrorCode(e.status);
            response.setErrorMessage(e.getMessage());
            return response;
        } catch (IOException e) {
            DataResponse<T> response = new DataResponse<T>(DataResponse.NET_ERROR);
            // Timeouts and connection failures leave the error code at 0 and put the exception
            // text in the message.
            response.setErrorMessage(e.toString());
            return response;
        }

        BaseParser parser = httpParameter.getParser();
        if (parser == null) {
            return new DataResponse<T>(DataResponse.SUCCESS);
        }
        // The head is checked before the content is parsed, so a rejected head never reaches
        // parseContent.
        if (!parser.parseHead(content)) {
            DataResponse<T> response = new DataResponse<T>(
                    parser.isValid() ? DataResponse.SERVER_ERROR : DataResponse.NO_UPDATE);
            response.setErrorCode(parser.getErrorStatus());
            return response;
        }
        T data;
        try {
            // Any exception from parseContent or parseResult becomes a 263 with the exception
            // text.
            data = (T) parser.parseResult(parser.parseContent(content));
        } catch (Exception e) {
            DataResponse<T> response = new DataResponse<T>(DataResponse.SERVER_ERROR);
            response.setErrorMessage(e.toString());
            return response;
        }
        if (data == null) {
            return new DataResponse<T>(DataResponse.SERVER_ERROR);
        }
        // A null key leaves the data's own key untouched; the response gets the key either way.
        String dataKey = parser.getDataKey();
        if (dataKey != null) {
            data.setDataKey(dataKey);
        }
        DataResponse<T> response = new DataResponse<T>(DataResponse.SUCCESS);
        response.setData(data);
        response.setDataKey(dataKey);
        return response;
    }

    private String request(BaseHttpParameter<T, ?, ?> httpParameter) throws IOException {
        boolean post = httpParameter.getMode() == BaseHttpParameter.MODE_POST;
        // Only a GET puts parameters on the URL; a POST sends them in the body.
        String url = post ? httpParameter.getUrl() : httpParameter.getUrl() + httpParameter.getParamString();
        if (NetConfig.debug) {
            Log.d(TAG, (post ? "POST " : "GET ") + url);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Connect and read each time out after 15 seconds, giving an IOException that handle
            // reports as 261.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (post) {
                byte[] body = httpParameter.encodeParams().getBytes("UTF-8");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // The fixed length sets Content-Length and sends the body without buffering it in
                // the connection.
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            int status = conn.getResponseCode();
            // Only 200 is accepted; 204 or 206 also fail here.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new HttpStatusException(status);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            // The body is decoded once after all reads, so a UTF-8 character split across two
            // 4096-byte reads stays intact.
            String content = bytes.toString("UTF-8");
            if (NetConfig.debug) {
                Log.d(TAG, content);
            }
            return content;
        } finally {
            // Runs on success and on every exception, so no path leaves the connection open.
            conn.disconnect();
        }
    }

    /**
     * Carries the HTTP status to handle, which stores it as the error code.
     */
    private static class HttpStatusException extends IOException {
        final int status;

        HttpStatusException(int status) {
            super("HTTP " + status);
            this.status = status;
        }
    }
}
