/*
 * Stand-in for the security server that GeliAuthFacade calls at authServer + "/security-server/...",
 * which can't be had here. It reads its users from a data file and answers in GBK, in the text that
 * GeliAuthFacade.decodeList reads: authResult.do?st= (the user that holds that token),
 * getAdmins.do?app= (that application's admins), sel-user.jsp?account2= (the users whose account
 * holds that text), getUsers.do?ids= (the users of those ids).
 * Run: java stubs/security-server/SecurityServer.java PORT USERS_FILE
 */
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

public class SecurityServer {

    public static void main(String[] args) throws Exception {
        List<String[]> users = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                users.add(line.split("\\|", -1));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/security-server/", exchange -> {
            String page = exchange.getRequestURI().getPath().substring("/security-server/".length());
            Map<String, String> query = new HashMap<>();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            StringBuilder body = new StringBuilder();
            for (String[] user : users) {
                boolean match;
                if (page.equals("authResult.do")) {
                    match = user[6].equals(query.get("st"));
                } else if (page.equals("getAdmins.do")) {
                    match = Arrays.asList(user[7].split(",")).contains(query.get("app"));
                } else if (page.equals("sel-user.jsp")) {
                    match = user[1].contains(query.getOrDefault("account2", ""));
                } else if (page.equals("getUsers.do")) {
                    match = Arrays.asList(query.getOrDefault("ids", "").split(",")).contains(user[0]);
                } else {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                if (match) {
                    body.append("user\n    id=").append(user[0]).append("\n    account=").append(user[1])
                            .append("\n    name=").append(user[2]).append("\n    department=").append(user[3])
                            .append("\n    parttime=").append(user[4]).append("\n    isSafe=").append(user[5]).append('\n');
                }
            }
            byte[] bytes = body.toString().getBytes("GBK");
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=GBK");
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }
}
