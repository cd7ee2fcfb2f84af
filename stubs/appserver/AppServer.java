/*
 * STAND-IN for the app's own server (the calls of com.lanrania.lib_base.api.ContextRequestApi, under
 * /api/v1/) and for the attribution servers (vivo/upload, oppo/upload, honor/upload of the three
 * UploadLocalService interfaces). Neither server can be had here.
 * Fixed data (switches, ad config, goods, feedback types, black list, anti-cheat rules) comes from the
 * plain data file app-server-data.properties beside this file; everything else is kept in memory.
 * Orders are created and never paid: only markPaid, called by a test, pays one. SMS and captcha codes
 * are written to the log (standard output). One-click sign-in tokens are always refused.
 * Alone, from the repository root: java stubs/appserver/AppServer.java [port]   (default port 8080)
 * The app reads the addresses from the settings app.server.url, app.attribution.url, app.attribution.oppo.url.
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class AppServer implements HttpHandler {
    public static final String DATA_FILE = "stubs/appserver/app-server-data.properties";
    private static final String API = "/api/v1/";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** The values of the data file; a test may replace one for its run. */
    public final Properties data = new Properties();
    private final Map<String, String[]> captchas = new ConcurrentHashMap<>(); // id -> {phone, code}
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();   // phone -> code
    private final Map<String, String> tokens = new ConcurrentHashMap<>();     // token -> phone
    private final Map<String, String[]> members = new ConcurrentHashMap<>();  // phone -> {vip type, overdue date}
    private final Map<String, String[]> orders = Collections.synchronizedMap(new java.util.LinkedHashMap<>());   // order no -> {phone, goods id}, oldest first
    private final Map<String, Integer> freeUses = Collections.synchronizedMap(new java.util.LinkedHashMap<>());
    /** Free-use reports per function name. */
    public final Map<String, Integer> freeUseReports = new ConcurrentHashMap<>();
    /** Bodies of feedback, suspected-device reports and attribution uploads ("vivo {...}"), in arrival order. */
    public final List<String> feedback = Collections.synchronizedList(new ArrayList<>());
    public final List<String> suspectedDevices = Collections.synchronizedList(new ArrayList<>());
    public final List<String> uploads = Collections.synchronizedList(new ArrayList<>());

    public AppServer(Path dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data.load(reader);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", new AppServer(Paths.get(DATA_FILE)));
        http.start();
        String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        log("listening: -Dapp.server.url=" + base + "api/v1/ -Dapp.attribution.url=" + base
                + " -Dapp.attribution.oppo.url=" + base);
    }

    /** Gives the function point free uses (none unless set). */
    public void setFreeUses(String name, int time) {
        freeUses.put(name, time);
    }

    /** The last SMS code sent to the phone and not yet used. */
    public String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public String captchaCode(String captchaId) {
        String[] captcha = captchas.get(captchaId);
        return captcha == null ? null : captcha[1];
    }

    /** Order numbers in creation order. */
    public List<String> orders() {
        return new ArrayList<>(orders.keySet());
    }

    /** Pays an order: its buyer becomes a member of the goods' kind. Only a test calls this. */
    public void markPaid(String orderNo) {
        String[] order = orders.get(orderNo);
        String goods = goods(order[1]);
        String days = field(goods, "days");
        members.put(order[0], new String[] {field(goods, "goods_name"),
                LocalDate.now().plusDays(Long.parseLong(days)).toString()});
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        log(exchange.getRequestMethod() + " " + exchange.getRequestURI() + (body.isEmpty() ? "" : " " + body));
        String reply;
        if (path.matches("/(vivo|oppo|honor)/upload")) {
            uploads.add(path.substring(1, path.indexOf('/', 1)) + " " + body);
            reply = ok("null");
        } else if (!path.startsWith(API)) {
            reply = null;
        } else {
            reply = api(path.substring(API.length()), body, auth);
        }
        byte[] bytes = (reply == null ? "not found" : reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private String api(String call, String body, String auth) throws IOException {
        String phone = auth == null ? null : tokens.get(auth.replaceFirst("^Bearer ", ""));
        switch (call) {
            case "function_switch":
            case "ad_configs":
                return ok(data.getProperty("config"));
            case "goods/getList":
                return ok("{\"data_list\":" + data.getProperty("goods") + "}");
            case "feedback/type":
                return ok(data.getProperty("feedback_types"));
            case "black_list_app":
                return ok(data.getProperty("black_list_app"));
            case "anti_cheat_priority":
                return ok(data.getProperty("anti_cheat_priority"));
            case "switchList":
                return ok(data.getProperty("switch_list"));
            case "vip_disable":
                return ok(data.getProperty("vip_disable"));
            case "free_time": {
                StringBuilder list = new StringBuilder();
                synchronized (freeUses) {
                    freeUses.forEach((name, time) -> list.append(list.length() == 0 ? "" : ",")
                            .append("{\"name\":").append(quote(name)).append(",\"time\":").append(time).append('}'));
                }
                return ok("[" + list + "]");
            }
            case "free_time/report":
                freeUseReports.merge(field(body, "name"), 1, Integer::sum);
                return ok("null");
            case "suspected_device":
                suspectedDevices.add(body);
                return ok("null");
            case "feedback":
                feedback.add(body);
                return ok("null");
            case "sendCode":
                return sendCode(field(body, "phone"), field(body, "captcha_id"), field(body, "captcha_code"));
            case "sendCode/captcha/refresh": {
                String id = field(body, "captcha_id");
                String[] captcha = id == null ? null : captchas.get(id);
                if (captcha == null || !captcha[0].equals(field(body, "phone"))) {
                    return reply(10402, "图片验证码已失效，请重新获取");
                }
                return ok(captcha(captcha[0], id));
            }
            case "users/logIn":
                return logIn(body);
            case "users/getUserInfo":
                return phone == null ? reply(10004, "登录已失效，请重新登录") : ok(loginEntity(auth.replaceFirst("^Bearer ", ""), phone));
            case "users/logOff":
                if (phone == null) return reply(10004, "登录已失效，请重新登录");
                tokens.values().removeIf(phone::equals);
                members.remove(phone);
                return reply(10000, "账号已注销");
            case "pay/preOrder":
                return preOrder(phone, body);
            default:
                return null;
        }
    }

    private String sendCode(String phone, String captchaId, String captchaCode) throws IOException {
        if (phone == null || !phone.matches("1\\d{10}")) return reply(10002, "手机号格式错误");
        String[] captcha = captchaId == null ? null : captchas.get(captchaId);
        if (captcha == null || !captcha[0].equals(phone)) {
            return "{\"code\":10400,\"msg\":\"请输入图片验证码\",\"data\":" + captcha(phone, UUID.randomUUID().toString()) + "}";
        }
        if (!captcha[1].equals(captchaCode)) return reply(10401, "图片验证码错误");
        captchas.remove(captchaId);
        String code = digits(6);
        smsCodes.put(phone, code);
        log("SMS code for " + phone + ": " + code);
        return reply(10000, "验证码已发送");
    }

    private String logIn(String body) {
        if (!"1".equals(field(body, "type"))) return reply(10003, "一键登录不可用，请使用验证码登录");
        String phone = field(body, "phone");
        String code = field(body, "code");
        if (phone == null || code == null || !code.equals(smsCodes.get(phone))) return reply(10001, "验证码错误");
        smsCodes.remove(phone);
        String token = UUID.randomUUID().toString();
        tokens.put(token, phone);
        return "{\"code\":10000,\"msg\":\"登录成功\",\"data\":" + loginEntity(token, phone) + "}";
    }

    private String preOrder(String phone, String body) {
        if (phone == null) return reply(10004, "登录已失效，请重新登录");
        String goodsId = field(body, "goods_id");
        String goods = goodsId == null ? null : goods(goodsId);
        if (goods == null) return reply(10005, "商品不存在");
        String orderNo = "SO" + System.currentTimeMillis() + digits(4);
        orders.put(orderNo, new String[] {phone, goodsId});
        log("order " + orderNo + " created for " + phone + ", unpaid");
        if ("1".equals(field(body, "pay_channel"))) {
            String appId = field(data.getProperty("config"), "task_key");
            return ok("{\"appId\":" + quote(appId) + ",\"partnerId\":\"stand-in\",\"prepayId\":" + quote(orderNo)
                    + ",\"packageValue\":\"Sign=WXPay\",\"nonceStr\":" + quote(digits(16)) + ",\"timeStamp\":"
                    + quote(String.valueOf(System.currentTimeMillis() / 1000)) + ",\"paySign\":\"stand-in\"}");
        }
        return ok(quote("out_trade_no=" + orderNo + "&total_amount=" + field(goods, "goods_price")
                + "&subject=" + field(goods, "goods_name")));
    }

    private String loginEntity(String token, String phone) {
        String[] member = members.get(phone);
        String vip = member == null ? "\"is_vip\":0,\"vip_type\":\"普通用户\",\"overdue_date\":\"\""
                : "\"is_vip\":1,\"vip_type\":" + quote(member[0]) + ",\"overdue_date\":" + quote(member[1]);
        return "{\"token\":" + quote(token) + ",\"user_info\":{\"phone\":" + quote(phone) + ",\"vip_info\":{" + vip + "}}}";
    }

    /** A new code for the captcha id, drawn as a PNG of seven-segment digits. */
    private String captcha(String phone, String id) throws IOException {
        String code = digits(4);
        captchas.put(id, new String[] {phone, code});
        log("captcha " + id + " for " + phone + ": " + code);
        int[] segments = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 40);
        g.setColor(new Color(0x1A3C8C));
        for (int i = 0; i < 4; i++) {
            int s = segments[code.charAt(i) - '0'], x = 10 + i * 22, y = 8, w = 14, h = 24, t = 3;
            int[][] rects = {{x, y, w, t}, {x + w - t, y, t, h / 2}, {x + w - t, y + h / 2, t, h / 2},
                    {x, y + h - t, w, t}, {x, y + h / 2, t, h / 2}, {x, y, t, h / 2}, {x, y + h / 2 - 1, w, t}};
            for (int k = 0; k < 7; k++) {
                if ((s >> k & 1) == 1) g.fillRect(rects[k][0], rects[k][1], rects[k][2], rects[k][3]);
            }
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return "{\"captcha_id\":" + quote(id) + ",\"captcha_image\":"
                + quote("data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray())) + "}";
    }

    /** The goods object of the data file with this id, or null. */
    private String goods(String id) {
        Matcher m = Pattern.compile("\\{[^{}]*}").matcher(data.getProperty("goods"));
        while (m.find()) {
            if (id.equals(field(m.group(), "id"))) return m.group();
        }
        return null;
    }

    /** A top-level value of a flat JSON object: the text of a string, or a number or word as written; null if absent. */
    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))").matcher(json);
        if (!m.find()) return null;
        return m.group(1) != null ? m.group(1) : "null".equals(m.group(2)) ? null : m.group(2);
    }

    private static String ok(String dataJson) {
        return "{\"code\":10000,\"msg\":\"success\",\"data\":" + dataJson + "}";
    }

    private static String reply(int code, String msg) {
        return "{\"code\":" + code + ",\"msg\":" + quote(msg) + ",\"data\":null}";
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(RANDOM.nextInt(10));
        return sb.toString();
    }

    private static void log(String line) {
        System.out.println("[app-server] " + line);
    }
}
