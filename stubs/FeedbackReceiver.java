// Stand-in for the feedback server: a small local receiver that FeedbackSenderService posts to
// when the system property feedback.url points at it. Takes each POST on 127.0.0.1, appends the
// decoded form fields to a file (default stubs/feedback-received.txt) and answers 200.
//
// Start: java stubs/FeedbackReceiver.java [port] [file]   (port 8089 by default)
// Then:  mvn -q test -Dtest=AppLauncher -Dfeedback.url=http://127.0.0.1:8089/feedback

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Instant;

public class FeedbackReceiver {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path store = Path.of(args.length > 1 ? args[1] : "stubs/feedback-received.txt");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                exchange.close();
                return;
            }
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            StringBuilder record = new StringBuilder("--- " + Instant.now() + "\n");
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq < 0) continue;
                record.append(pair, 0, eq).append(": ")
                    .append(URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8)).append('\n');
            }
            Files.writeString(store, record, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            System.out.print(record);
            byte[] reply = "OK".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        System.out.println("Feedback receiver on http://127.0.0.1:" + port + "/feedback, storing to " + store);
    }
}
