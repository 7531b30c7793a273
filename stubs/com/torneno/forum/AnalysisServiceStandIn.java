// Stand-in for the host platform, not the host: a small working replacement for the remote analysis
// service ("forum") that the module sends its zip to, run as its own program:
//   AnalysisServiceStandIn PORT USER:PASSWORD...
// Basic auth against the given accounts (401 otherwise). Under .../healthcheck/1.0/:
// GET requestanalysis answers 200 (the credential probe); POST requestanalysis with the multipart
// part "file" keeps the zip and its query (is_production, is_cloud, start_date, end_date) and answers
// {"error":false,"requestId":"N"}; GET downloadreport?request_id=N answers the analysis of that
// zip, a CSV of each entry with its size and line count, as an attachment; an unknown id gets 400.
package com.torneno.forum;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import jakarta.mail.BodyPart;
import jakarta.mail.MessagingException;
import jakarta.mail.internet.ContentDisposition;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.util.ByteArrayDataSource;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class AnalysisServiceStandIn {
    public static final String PATH = "/suite/plugins/servlet/stateless/healthcheck/1.0/";

    /** One received zip with the query it came with. */
    public record Upload(String requestId, String query, byte[] zip) {
    }

    private final HttpServer server;
    private final List<String> accounts;
    private final List<Upload> uploads = new CopyOnWriteArrayList<>();
    private final Map<String, Upload> byId = new ConcurrentHashMap<>();

    private AnalysisServiceStandIn(int port, String... accounts) throws IOException {
        this.accounts = Arrays.asList(accounts);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, this::handle);
    }

    /** Starts the service on the port (0: a free one) for the USER:PASSWORD accounts. */
    public static AnalysisServiceStandIn start(int port, String... accounts) throws IOException {
        AnalysisServiceStandIn service = new AnalysisServiceStandIn(port, accounts);
        service.server.start();
        return service;
    }

    public static void main(String[] args) throws IOException {
        AnalysisServiceStandIn service = start(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
        System.out.println("analysis service on http://127.0.0.1:" + service.getPort() + PATH);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The zips received so far, oldest first. */
    public List<Upload> getUploads() {
        return uploads;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            answer(exchange);
        } catch (MessagingException | RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void answer(HttpExchange exchange) throws IOException, MessagingException {
        String action = exchange.getRequestURI().getPath().substring(PATH.length());
        String query = exchange.getRequestURI().getRawQuery();
        String method = exchange.getRequestMethod();
        if (!authorised(exchange.getRequestHeaders().getFirst("Authorization"))) {
            exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"analysis\"");
            send(exchange, 401, "text/plain", "unauthorised".getBytes(StandardCharsets.UTF_8));
        } else if (action.equals("requestanalysis") && method.equals("GET")) {
            send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
        } else if (action.equals("requestanalysis") && method.equals("POST")) {
            byte[] zip = filePart(exchange.getRequestHeaders().getFirst("Content-Type"), exchange.getRequestBody().readAllBytes());
            Upload upload = new Upload(String.valueOf(uploads.size() + 1), query, zip);
            uploads.add(upload);
            byId.put(upload.requestId(), upload);
            System.out.println("request " + upload.requestId() + ": " + zip.length + " bytes, " + query);
            send(exchange, 200, "application/json",
                ("{\"error\":false,\"requestId\":\"" + upload.requestId() + "\"}").getBytes(StandardCharsets.UTF_8));
        } else if (action.equals("downloadreport") && method.equals("GET")) {
            Upload upload = byId.get(parameter(query, "request_id"));
            if (upload == null) {
                send(exchange, 400, "text/plain", "unknown request id".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] report = report(upload.zip());
            exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"Health Check Analysis "
                + parameter(upload.query(), "start_date") + " to " + parameter(upload.query(), "end_date") + ".csv\"");
            System.out.println("report " + upload.requestId() + " sent");
            send(exchange, 200, "text/csv", report);
        } else {
            send(exchange, 405, "text/plain", "not supported".getBytes(StandardCharsets.UTF_8));
        }
    }

    private boolean authorised(String header) {
        return header != null && header.startsWith("Basic ")
            && accounts.contains(new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8));
    }

    private static byte[] filePart(String contentType, byte[] body) throws MessagingException, IOException {
        MimeMultipart multipart = new MimeMultipart(new ByteArrayDataSource(body, contentType));
        for (int i = 0; i < multipart.getCount(); i++) {
            BodyPart part = multipart.getBodyPart(i);
            String[] disposition = part.getHeader("Content-Disposition");
            if (disposition != null && "file".equals(new ContentDisposition(disposition[0]).getParameter("name"))) {
                return part.getInputStream().readAllBytes();
            }
        }
        throw new IllegalArgumentException("no part named file");
    }

    /** "Entry,Bytes,Lines" and one row for each entry of the zip. */
    static byte[] report(byte[] zip) throws IOException {
        StringBuilder csv = new StringBuilder("Entry,Bytes,Lines\n");
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                long bytes = 0;
                long lines = 0;
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; bytes += n) {
                    for (int i = 0; i < n; i++) {
                        lines += buffer[i] == '\n' ? 1 : 0;
                    }
                }
                csv.append(entry.getName()).append(',').append(bytes).append(',').append(lines).append('\n');
            }
        }
        return csv.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String parameter(String query, String name) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(name) && kv.length == 2) {
                return URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
    }
}
