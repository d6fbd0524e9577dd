// Stand-in for the recharge company's backend, which can't be had here: a small HTTP server on
// 127.0.0.1 that answers the app's .aspx requests in XML, each looked up from the request's
// parameters in the data file stubs/backend.xml, and serves the PNG files in stubs/images/.
// Start it from the project's root with: java stubs/Backend.java [port]   (port 8085 by default)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Backend {

    static Document data;
    static String base;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
        base = "http://127.0.0.1:" + port + "/";
        data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("stubs/backend.xml"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", Backend::handle);
        server.start();
        System.out.println("Backend stand-in on " + base);
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], URLDecoder.decode(keyValue.length > 1 ? keyValue[1] : "", StandardCharsets.UTF_8));
        }
        String xml = switch (path) {
            case "/login.aspx" -> user(query, "Name", "Email", "Balance", "Balance2", "Usertype", "whatsapp", "amobile",
                    "startupimagestatus", "startupimage");
            case "/getQRImages.aspx" -> user(query, "Qrcode");
            case "/getollfree.aspx" -> tollfree(query.get("type"));
            case "/updategatewaytrn.aspx" -> transaction(query.get("requestid"));
            case "/getdthplans.aspx" -> plans();
            default -> null;
        };
        File image = new File("stubs" + path);
        byte[] body = xml != null ? xml.getBytes(StandardCharsets.UTF_8)
                : path.matches("/images/\\w+\\.png") && image.isFile() ? Files.readAllBytes(image.toPath()) : null;
        exchange.getResponseHeaders().set("Content-Type", xml != null ? "text/xml; charset=utf-8" : "image/png");
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    // login.aspx and getQRImages.aspx: the user's fields when user name and password match
    static String user(Map<String, String> query, String... fields) {
        List<Element> users = find("user", "UserName", query.get("UserName"));
        if (users.isEmpty() || !users.get(0).getAttribute("Password").equals(query.get("Password"))) {
            return "<data>" + tag("status", "Failure") + tag("message", "Invalid user name or password") + "</data>";
        }
        return "<data>" + tag("status", "Success") + tag("message", "Success") + fields(users.get(0), fields) + "</data>";
    }

    static String tollfree(String type) {
        StringBuilder xml = new StringBuilder("<Recharges>");
        for (Element entry : find("tollfree", "type", type)) {
            xml.append("<Recharge>").append(fields(entry, "Id", "Name", "Logo", "Number")).append("</Recharge>");
        }
        return xml.append("</Recharges>").toString();
    }

    static String transaction(String requestId) {
        List<Element> found = find("transaction", "requestid", requestId);
        if (found.isEmpty()) {
            return "<data>" + tag("status", "NotFound") + tag("message", "No transaction for request id " + requestId) + "</data>";
        }
        return "<data>" + fields(found.get(0), "status", "message", "trnid", "trnamt", "trndate") + "</data>";
    }

    static String plans() {
        StringBuilder xml = new StringBuilder("<Plans>");
        NodeList groups = data.getElementsByTagName("plangroup");
        for (int g = 0; g < groups.getLength(); g++) {
            Element group = (Element) groups.item(g);
            xml.append("<Plan>").append(fields(group, "title", "channels"));
            NodeList plans = group.getElementsByTagName("plan");
            for (int p = 0; p < plans.getLength(); p++) {
                xml.append("<Item>").append(fields((Element) plans.item(p), "description", "amount")).append("</Item>");
            }
            xml.append("</Plan>");
        }
        return xml.append("</Plans>").toString();
    }

    static List<Element> find(String tag, String attribute, String value) {
        List<Element> found = new ArrayList<>();
        NodeList nodes = data.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            if (((Element) nodes.item(i)).getAttribute(attribute).equals(value)) {
                found.add((Element) nodes.item(i));
            }
        }
        return found;
    }

    // The named attributes as elements; an image's path in the data becomes its URL here
    static String fields(Element element, String... names) {
        StringBuilder xml = new StringBuilder();
        for (String name : names) {
            String value = element.getAttribute(name);
            xml.append(tag(name, value.startsWith("images/") ? base + value : value));
        }
        return xml.toString();
    }

    static String tag(String name, String value) {
        return "<" + name + ">" + value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + name + ">";
    }
}
