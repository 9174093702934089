/*
 * Stand-in for the feedback server feedback.example (/listen/api/addfeedback, a posted form, as
 * FunApi.submitFeedback sends it). Answers {"error_no":0} and keeps the form in `received`; a
 * form without product_line, description or feedback_type gets error_no 1 and is not kept.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FeedbackServer implements HttpHandler {

    public static final String HOST = "feedback.example";
    private static final String[] REQUIRED = {"product_line", "description", "feedback_type"};

    public final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    @Override
    public void handle(HttpExchange ex) throws IOException {
        if (!StubServer.request(ex).path.equals("/listen/api/addfeedback")) {
            StubServer.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> form = StubServer.params(ex);
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        for (String name : REQUIRED) {
            String value = form.get(name);
            if (value == null || value.trim().isEmpty()) {
                answer.put("error_no", 1);
                answer.put("error_msg", "missing " + name);
                StubServer.sendJson(ex, 200, answer);
                return;
            }
        }
        received.add(form);
        answer.put("error_no", 0);
        StubServer.sendJson(ex, 200, answer);
    }
}
