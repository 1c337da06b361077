/*
 * Tests P9RestClient against an in-process HttpServer that records each request and answers by the
 * path's last word: slow waits half a second, empty sends no body and missing returns 404. The
 * test is the client's listener, and since answers come from the client's own threads, tests wait
 * on them with AppHost.waitFor. They check each call type's method, path, body and headers, the
 * failure reports, and silence after cancelAllTasks.
 */
package net.obtalia.freeswim2025.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import net.obtalia.freeswim2025.AppHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class P9RestClientTest implements P9RestClient.P9RestClientListener {

    /** What the server saw: "METHOD path | body | Authorization | X-Test | Content-type". */
    private final List<String> requests = new ArrayList<>();
    /** What reached the listener, on the main thread. */
    private final List<String> answers = new ArrayList<>();
    private HttpServer server;
    private P9RestClient client;

    @Before
    public void setUp() throws Exception {
        // Port 0 takes a free port, which is read back for the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The handler runs on the server's threads, so appends lock requests, as sorted does
            // when copying.
            synchronized (requests) {
                requests.add(exchange.getRequestMethod() + " " + path + " | "
                        + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) + " | "
                        + exchange.getRequestHeaders().getFirst("Authorization") + " | "
                        + exchange.getRequestHeaders().getFirst("X-Test") + " | "
                        + exchange.getRequestHeaders().getFirst("Content-type"));
            }
            if (path.endsWith("slow")) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            byte[] body = path.endsWith("empty") ? new byte[0] : "{\"Success\": true}\n".getBytes(StandardCharsets.UTF_8);
            int status = path.endsWith("missing") ? 404 : 200;
            // A length of -1 tells HttpServer that no body follows; a 200 with a body states its
            // exact length.
            exchange.sendResponseHeaders(status, body.length == 0 || status != 200 ? -1 : body.length);
            if (status == 200 && body.length > 0) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        client = new P9RestClient();
        client.setRestListener(this);
        client.setBaseURL("http://127.0.0.1:" + server.getAddress().getPort() + "/api/");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Override
    public void restFailed(P9RestClient sender, Object identifier, int errorCode) {
        assertTrue(sender == client);
        answers.add("failed " + identifier + " " + errorCode);
    }

    @Override
    public void restComplete(P9RestClient sender, Object identifier, String result, int statusCode) {
        assertTrue(sender == client);
        answers.add("complete " + identifier + " " + result + " " + statusCode);
    }

    private void awaitAnswers(int count) throws InterruptedException {
        AppHost.waitFor(() -> answers.size() >= count);
    }

    @Test
    public void callsReachTheServerAndAnswersTheListener() throws Exception {
        // The first argument is the identifier echoed to the listener, and the second is the path
        // under the base URL.
        client.restGet("get", "thing");
        client.restPost("json", "thing", new JSONObject().put("Key1", "k"));
        // A string body goes out as is, still labelled application/json; the empty answer reaches
        // restComplete as null.
        client.restPost("text", "empty", "plain");
        client.restPut("thing", new JSONObject().put("n", 1), "put");
        client.restDelete("delete", "missing", new JSONObject().put("id", 7));
        awaitAnswers(5);
        // Tasks read the credentials when they run: set them once the others have answered.
        client.setHttpUsername("u");
        client.setHttpPassword("p");
        File data = File.createTempFile("upload", ".bin");
        Files.write(data.toPath(), new byte[]{'a', 'b', 'c'});
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Test", "yes");
        // Sends the file's bytes and the extra header. This is the only request carrying an
        // Authorization header, built from the username and password set above.
        client.restBinaryPost("binary", "thing", data, headers);
        awaitAnswers(6);

        // The calls run concurrently, so both lists are compared sorted; the GET's empty body
        // leaves nothing between the separators.
        assertEquals(List.of(
                "DELETE /api/missing | {\"id\":7} | null | null | application/json",
                "GET /api/thing |  | null | null | application/json",
                "POST /api/empty | plain | null | null | application/json",
                "POST /api/thing | abc | Basic dTpw | yes | application/json",
                "POST /api/thing | {\"Key1\":\"k\"} | null | null | application/json",
                "PUT /api/thing | {\"n\":1} | null | null | application/json"), sorted(requests));
        // The 404 goes to restFailed with its status; every 200 goes to restComplete.
        assertEquals(List.of(
                "complete binary {\"Success\": true} 200",
                "complete get {\"Success\": true} 200",
                "complete json {\"Success\": true} 200",
                "complete put {\"Success\": true} 200",
                "complete text null 200",
                "failed delete 404"), sorted(answers));
    }

    @Test
    public void unreachableServerFailsOnceWithZero() throws Exception {
        // Nothing listens on the port now, so the connection itself fails.
        server.stop(0);
        client.restGet("gone", "thing");
        awaitAnswers(1);
        // The extra wait and looper run give a second report time to show up; exactly one failure
        // with 0 must be there.
        Thread.sleep(200);
        AppHost.waitFor(() -> true);
        assertEquals(List.of("failed gone 0"), answers);
    }

    @Test
    public void stalledServerFailsAfterTenSeconds() throws Exception {
        // The connection is taken but never answered.
        try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The socket's backlog accepts the connection, but nothing ever reads or answers.
            // After the 9-second sleep, awaitAnswers allows up to about ten more seconds for the
            // failure.
            client.setBaseURL("http://127.0.0.1:" + stalled.getLocalPort() + "/api/");
            client.restGet("stalled", "thing");
            Thread.sleep(9000);
            awaitAnswers(1);
            assertEquals(List.of("failed stalled 0"), answers);
        }
    }

    @Test
    public void cancelledCallsReachNoListener() throws Exception {
        client.restGet("slow", "slow");
        // Cancelled right after the call starts. The server would answer after 500 ms, the 700 ms
        // sleep outlasts that, and the looper run would deliver anything queued, yet nothing may
        // arrive.
        client.cancelAllTasks();
        Thread.sleep(700);
        AppHost.waitFor(() -> true);
        assertEquals(List.of(), answers);
    }

    private static List<String> sorted(List<String> list) {
        // copy.sort(null) sorts the strings in their natural order.
        synchronized (list) {
            List<String> copy = new ArrayList<>(list);
            copy.sort(null);
            return copy;
        }
    }
}
