package therapyapi;

import com.sun.net.httpserver.*;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.*;
import org.json.*;

/**
 * Stand-in for the therapy API, which can't be had here. /therapy serves the exercise sets it is given; a workout
 * posted to /exerciseSets/{objectId}/workouts becomes that set's current workout. The answer's errorCode is 0,
 * 1118482 for a set it doesn't hold, 1 for any other bad request.
 */
public class TherapyApiStub {
    public final Map<String, JSONObject> exerciseSets = new HashMap<>();
    private final HttpServer server;

    public TherapyApiStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String answer = "{\"errorCode\":1}";
        try {
            if (path.length == 2 && path[1].equals("therapy")) {
                answer = new JSONObject().put("exerciseSets", new JSONArray(exerciseSets.values())).toString();
            } else if (path.length == 4 && path[1].equals("exerciseSets") && path[3].equals("workouts")) {
                JSONObject workout = new JSONObject(new String(exchange.getRequestBody().readAllBytes()));
                workout.getLong("finished");
                JSONObject exerciseSet = exerciseSets.get(path[2]);
                answer = exerciseSet == null ? "{\"errorCode\":1118482}" : "{\"errorCode\":0}";
                if (exerciseSet != null) exerciseSet.put("currentWorkout", workout);
            }
        } catch (JSONException badRequest) {
        }
        byte[] bytes = answer.getBytes();
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
