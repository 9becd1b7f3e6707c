package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the operator's backend, which cannot be had here: a small HTTP server on 127.0.0.1
 * that answers the app's JSON calls from an in-memory state seeded from data.json beside it.
 * Run: BackendServer PORT [DATA_FILE].
 */
public class BackendServer {
    private final JSONObject db;
    private HttpServer server;
    private int sequence = 1000;
    /** Each request's address, query string included, as a server's access log keeps it. */
    public final List<String> accessLog = new CopyOnWriteArrayList<>();

    public BackendServer(JSONObject db) {
        this.db = db;
    }

    public static JSONObject load(String path) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws Exception {
        new BackendServer(load(args.length > 1 ? args[1] : "stubs/server/data.json")).start(Integer.parseInt(args[0]));
        System.out.println("backend stand-in on 127.0.0.1:" + args[0]);
    }

    public int start(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                accessLog.add(exchange.getRequestURI().toString());
                String path = exchange.getRequestURI().getPath();
                Map<String, String> form = form(exchange);
                if (path.equals("/appinterface/ToolsInterface.aspx")) {
                    reply(exchange, "text/plain", call(new JSONObject(form.get("json"))).toString());
                } else if (path.equals("/appserives/Services.aspx")) {
                    reply(exchange, "text/plain", appVersion(form.get("VersionCode"), exchange.getRequestHeaders().getFirst("Host")));
                } else {
                    reply(exchange, "application/vnd.android.package-archive", "APK " + db.getJSONObject("version").getString("code"));
                }
            } catch (Exception e) {
                reply(exchange, "text/plain", "{\"errcode\":\"10000\",\"data\":\"" + e.getClass().getSimpleName() + "\"}");
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The query string and an url-encoded body, decoded. */
    private static Map<String, String> form(HttpExchange exchange) throws java.io.IOException {
        String text = exchange.getRequestURI().getRawQuery() + "&" + new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, String type, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("errcode", "00000").put("data", data);
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("errcode", "10001").put("data", message);
    }

    public synchronized JSONObject call(JSONObject request) throws JSONException {
        JSONObject p = request.optJSONObject("Parameter");
        switch (request.getString("Method")) {
            case "PosLogin":
                return posLogin(p);
            case "GetProductInfo":
                return products(p);
            case "UserMerberDesc":
                JSONObject member = find("members", "phone", p.getString("Keywords"));
                member = member != null ? member : find("members", "card", p.getString("Keywords"));
                return member == null ? error("会员不存在") : ok(memberFields(member, new JSONObject()));
            case "SaveOrderInfo":
                return saveOrder(p);
            case "CheckTicket":
                return checkTicket(p);
            case "StartCheckTicket":
                return startCheck(p);
            case "OrderList":
                return orderList(p);
            case "SaveRefund":
                return refund(p);
            case "TicketStat":
                return ticketStat(request.getString("Parameter"));
            case "InRecordStat":
                return checkRecords(p);
            default:
                return error("未知方法");
        }
    }

    private JSONObject posLogin(JSONObject p) throws JSONException {
        JSONObject account = find("accounts", "name", p.getString("LoginUserName"));
        if (account == null || !account.getString("password").equals(p.getString("LoginUserPwd"))) {
            return error("用户名或密码错误");
        }
        JSONObject terminal = find("terminals", "id", account.getString("terminal"));
        return ok(new JSONObject().put("LoginTerminalId", terminal.getString("id"))
                .put("PosPayClass", ids(terminal.getJSONArray("pay")))
                .put("IsTicketAdmin", terminal.getString("admin"))
                .put("TerminalName", terminal.getString("name"))
                .put("PosModule", ids(terminal.getJSONArray("modules"))));
    }

    private JSONObject products(JSONObject p) throws JSONException {
        JSONArray all = db.getJSONArray("products");
        JSONArray page = new JSONArray();
        int size = p.getInt("PageSize");
        for (int i = (p.getInt("IndexPage") - 1) * size; i < all.length() && page.length() < size; i++) {
            JSONObject product = all.getJSONObject(i);
            page.put(new JSONObject().put("id", product.getString("id")).put("name", product.getString("name"))
                    .put("price", product.getString("price")).put("stock", product.getInt("stock"))
                    .put("PL_Stock", product.getString("PL_Stock")));
        }
        return ok(page);
    }

    /** A paid order: the stock is checked and lowered, and each unit gets its line of tickets. */
    private JSONObject saveOrder(JSONObject p) throws JSONException {
        String memberId = p.getString("TSS_Customer");
        if (!memberId.isEmpty() && find("members", "id", memberId) == null) {
            return error("会员不存在");
        }
        JSONObject payment = p.getJSONObject("OrderPayment");
        if (payment.getInt("SSD_Payment") == 2 && payment.getString("SSD_PaymentCode").isEmpty()) {
            return error("请扫描付款码");
        }
        JSONArray items = p.getJSONArray("OrderProductsList");
        for (int i = 0; i < items.length(); i++) {
            JSONObject product = find("products", "id", items.getJSONObject(i).getString("SSD_PRODUCTID"));
            if (product == null) {
                return error("商品不存在");
            }
            if (!product.getString("PL_Stock").equals("0") && product.getInt("stock") < items.getJSONObject(i).getInt("SSD_Num")) {
                return error(product.getString("name") + "库存不足");
            }
        }
        JSONArray lines = new JSONArray();
        double money = 0;
        for (int i = 0; i < items.length(); i++) {
            JSONObject product = find("products", "id", items.getJSONObject(i).getString("SSD_PRODUCTID"));
            int num = items.getJSONObject(i).getInt("SSD_Num");
            if (!product.getString("PL_Stock").equals("0")) {
                product.put("stock", product.getInt("stock") - num);
            }
            money += num * Double.parseDouble(product.getString("price"));
            JSONArray parts = product.optJSONArray("parts");
            for (int unit = 0; unit < num; unit++) {
                JSONArray tickets = new JSONArray();
                for (int k = 0; k < (parts == null ? 1 : parts.length()); k++) {
                    String part = parts == null ? product.getString("id") : parts.getString(k);
                    tickets.put(new JSONObject().put("product", part).put("barcode", "B" + (++sequence)).put("count", 1));
                }
                lines.put(new JSONObject().put("id", "L" + (++sequence)).put("product", product.getString("id")).put("tickets", tickets));
            }
        }
        String number = String.valueOf(++sequence);
        db.getJSONArray("orders").put(new JSONObject().put("transaction", "JY" + number).put("refundCode", "DD" + number)
                .put("member", memberId).put("terminal", p.getString("TSS_Terminal")).put("user", p.getString("TSS_USER"))
                .put("payment", String.valueOf(payment.getInt("SSD_Payment"))).put("money", String.format("%.2f", money))
                .put("time", now()).put("refunded", false).put("lines", lines));
        return ok(new JSONObject().put("TSS_Transaction", "JY" + number).put("TSP_RefundCode", "DD" + number));
    }

    /**
     * The paid orders that a phone, card, order, transaction number or barcode names, with their
     * tickets. verificationType "2" (check) lists only tickets that are left.
     */
    private JSONObject checkTicket(JSONObject p) throws JSONException {
        String keywords = p.getString("keywords");
        boolean check = p.getString("verificationType").equals("2");
        JSONArray found = new JSONArray();
        JSONArray orders = db.getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            JSONObject member = find("members", "id", order.getString("member"));
            boolean named = keywords.equals(order.getString("transaction")) || keywords.equals(order.getString("refundCode"))
                    || member != null && (keywords.equals(member.getString("phone")) || keywords.equals(member.getString("card")))
                    || order.toString().contains("\"barcode\":\"" + keywords + "\"");
            if (!named || order.getBoolean("refunded")) {
                continue;
            }
            JSONArray plist = new JSONArray();
            JSONArray lines = order.getJSONArray("lines");
            for (int j = 0; j < lines.length(); j++) {
                JSONObject line = lines.getJSONObject(j);
                JSONArray tickets = line.getJSONArray("tickets");
                JSONObject product = find("products", "id", line.getString("product"));
                int left = 0;
                JSONArray desc = new JSONArray();
                for (int k = 0; k < tickets.length(); k++) {
                    JSONObject ticket = tickets.getJSONObject(k);
                    left += ticket.getInt("count");
                    if (!check || ticket.getInt("count") > 0) {
                        desc.put(ticketFields(ticket, new JSONObject()));
                    }
                }
                if (check && left == 0) {
                    continue;
                }
                JSONObject entry = new JSONObject().put("Transaction", order.getString("transaction"))
                        .put("TSP_ProductsName", product.getString("name")).put("TSSC_ID", line.getString("id"))
                        .put("IsCombination", product.has("parts") ? "1" : "0").put("state", left > 0 ? "有效" : "已使用");
                if (product.has("parts")) {
                    plist.put(entry.put("TSST_PRODUCTID", product.getString("id")).put("TSST_COUNT", String.valueOf(left))
                            .put("TSST_BarCode", "").put("plistDesc", desc));
                } else {
                    plist.put(ticketFields(tickets.getJSONObject(0), entry).put("plistDesc", new JSONArray()));
                }
            }
            if (plist.length() > 0) {
                JSONObject record = new JSONObject().put("TSP_RefundCode", order.getString("refundCode"))
                        .put("TSS_Transaction", order.getString("transaction")).put("PList", plist);
                found.put(member == null ? memberFields(new JSONObject().put("id", "").put("name", "").put("phone", "").put("card", ""), record)
                        : memberFields(member, record));
            }
        }
        return found.length() == 0 ? error("未找到可用的票") : ok(found);
    }

    /** Checks tickets of one order: all or none, each count no more than what is left. */
    private JSONObject startCheck(JSONObject p) throws JSONException {
        JSONObject order = find("orders", "transaction", p.getString("TSS_Transaction"));
        if (order == null || order.getBoolean("refunded")) {
            return error("订单不存在");
        }
        JSONArray desc = p.getJSONArray("CheckTicketDesc");
        if (desc.length() == 0) {
            return error("没有要核销的票");
        }
        JSONObject[] tickets = new JSONObject[desc.length()];
        for (int i = 0; i < desc.length(); i++) {
            JSONObject item = desc.getJSONObject(i);
            JSONArray lines = order.getJSONArray("lines");
            for (int j = 0; j < lines.length(); j++) {
                JSONArray lineTickets = lines.getJSONObject(j).getJSONArray("tickets");
                for (int k = 0; k < lineTickets.length(); k++) {
                    JSONObject ticket = lineTickets.getJSONObject(k);
                    if (ticket.getString("barcode").equals(item.getString("TSST_BarCode"))
                            && ticket.getString("product").equals(item.getString("TSST_PRODUCTID"))) {
                        tickets[i] = ticket;
                    }
                }
            }
            if (tickets[i] == null) {
                return error("票不存在：" + item.getString("TSST_BarCode"));
            }
            if (tickets[i].getInt("count") < item.getInt("TSST_CheckNum")) {
                return error("票已用完：" + item.getString("TSST_BarCode"));
            }
        }
        for (int i = 0; i < desc.length(); i++) {
            int num = desc.getJSONObject(i).getInt("TSST_CheckNum");
            tickets[i].put("count", tickets[i].getInt("count") - num);
            db.getJSONArray("checks").put(new JSONObject().put("terminal", p.getString("TerminalNo"))
                    .put("product", tickets[i].getString("product")).put("count", num).put("time", now()));
        }
        return ok("核销成功");
    }

    /** The terminal's orders, newest first, a page at a time. TSS_State "0" can be refunded. */
    private JSONObject orderList(JSONObject p) throws JSONException {
        JSONArray all = db.getJSONArray("orders");
        JSONArray page = new JSONArray();
        int size = p.getInt("PageSize");
        int skip = (p.getInt("IndexPage") - 1) * size;
        for (int i = all.length() - 1; i >= 0 && page.length() < size; i--) {
            JSONObject order = all.getJSONObject(i);
            if (!order.getString("terminal").equals(p.getString("TerminalID")) || skip-- > 0) {
                continue;
            }
            JSONObject member = find("members", "id", order.getString("member"));
            JSONArray plist = new JSONArray();
            boolean used = false;
            for (int j = 0; j < order.getJSONArray("lines").length(); j++) {
                JSONObject line = order.getJSONArray("lines").getJSONObject(j);
                plist.put(new JSONObject().put("TSP_ProductsName", find("products", "id", line.getString("product")).getString("name"))
                        .put("TSST_COUNT", "1"));
                used |= line.toString().contains("\"count\":0");
            }
            JSONObject row = new JSONObject().put("TSS_Transaction", order.getString("transaction"))
                    .put("TSP_RefundCode", order.getString("refundCode")).put("TSP_Money", order.getString("money"))
                    .put("TSS_CheckoutTime", order.getString("time")).put("TSP_PaymentID", order.getString("payment"))
                    .put("TSS_USER", order.getString("user")).put("PList", plist.toString())
                    .put("TSS_State", order.getBoolean("refunded") ? "1" : used ? "2" : "0");
            page.put(member == null ? row.put("TSS_Customer", "").put("UM_Name", "").put("UM_Phone", "").put("UM_MerberNO", "")
                    : memberFields(member, row));
        }
        return ok(page);
    }

    private JSONObject refund(JSONObject p) throws JSONException {
        JSONObject order = find("orders", "transaction", p.getString("Transaction"));
        if (order == null) {
            return error("订单不存在");
        }
        if (order.getBoolean("refunded") || order.toString().contains("\"count\":0")) {
            return error("该订单不能退款");
        }
        order.put("refunded", true);
        return ok("退款成功");
    }

    /** Units sold per product at a terminal, refunded orders left out. */
    private JSONObject ticketStat(String terminal) throws JSONException {
        Map<String, Integer> sold = new java.util.LinkedHashMap<>();
        for (int i = 0; i < db.getJSONArray("orders").length(); i++) {
            JSONObject order = db.getJSONArray("orders").getJSONObject(i);
            if (order.getString("terminal").equals(terminal) && !order.getBoolean("refunded")) {
                for (int j = 0; j < order.getJSONArray("lines").length(); j++) {
                    sold.merge(order.getJSONArray("lines").getJSONObject(j).getString("product"), 1, Integer::sum);
                }
            }
        }
        JSONArray data = new JSONArray();
        for (Map.Entry<String, Integer> entry : sold.entrySet()) {
            data.put(new JSONObject().put("ProductsName", find("products", "id", entry.getKey()).getString("name"))
                    .put("SellNum", String.valueOf(entry.getValue())));
        }
        return ok(data);
    }

    /** A page of the terminal's check records, and all of them in RootDesc. */
    private JSONObject checkRecords(JSONObject p) throws JSONException {
        JSONArray all = new JSONArray();
        JSONArray page = new JSONArray();
        int size = p.getInt("PageSize");
        int first = (p.getInt("IndexPage") - 1) * size;
        for (int i = 0; i < db.getJSONArray("checks").length(); i++) {
            JSONObject check = db.getJSONArray("checks").getJSONObject(i);
            if (check.getString("terminal").equals(p.getString("TerminalID"))) {
                String name = find("products", "id", check.getString("product")).getString("name");
                String count = String.valueOf(check.getInt("count"));
                if (all.length() >= first && page.length() < size) {
                    page.put(new JSONObject().put("ProductsName", name).put("IR_InNumber", count).put("IR_InTime", check.getString("time")));
                }
                all.put(new JSONObject().put("ProductsName", name).put("IR_InNumber", count).put("IR_InDate", check.getString("time")));
            }
        }
        return ok(page).put("root", new JSONObject().put("RootDesc", all.toString()));
    }

    /** "0" no newer version, else the newest version's notes and where to download it. */
    private String appVersion(String version, String host) throws JSONException {
        JSONObject newest = db.getJSONObject("version");
        String[] have = version.split("\\."), latest = newest.getString("code").split("\\.");
        for (int i = 0; i < latest.length; i++) {
            int mine = i < have.length ? Integer.parseInt(have[i]) : 0, theirs = Integer.parseInt(latest[i]);
            if (mine != theirs) {
                return mine > theirs ? "0" : new JSONObject().put("IsUpdate", "1").put("AppUpdateInfo", newest.getString("info"))
                        .put("DownPath", "http://" + host + "/download/" + newest.getString("file")).toString();
            }
        }
        return "0";
    }

    private JSONObject find(String table, String key, String value) throws JSONException {
        for (int i = 0; i < db.getJSONArray(table).length(); i++) {
            if (db.getJSONArray(table).getJSONObject(i).getString(key).equals(value)) {
                return db.getJSONArray(table).getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject memberFields(JSONObject member, JSONObject into) throws JSONException {
        return into.put("TSS_Customer", member.getString("id")).put("UM_Name", member.getString("name"))
                .put("UM_Phone", member.getString("phone")).put("UM_MerberNO", member.getString("card"));
    }

    private JSONObject ticketFields(JSONObject ticket, JSONObject into) throws JSONException {
        return into.put("TSST_PRODUCTID", ticket.getString("product"))
                .put("TSP_ProductsName", find("products", "id", ticket.getString("product")).getString("name"))
                .put("TSST_COUNT", String.valueOf(ticket.getInt("count"))).put("TSST_BarCode", ticket.getString("barcode"));
    }

    private static JSONArray ids(JSONArray values) throws JSONException {
        JSONArray ids = new JSONArray();
        for (int i = 0; i < values.length(); i++) {
            ids.put(new JSONObject().put("id", values.getString(i)));
        }
        return ids;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
