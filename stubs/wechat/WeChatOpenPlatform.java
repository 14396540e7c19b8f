/*
 * Plays WeChat's open-platform side for the service. A local HttpServer answers the component
 * token and fast-register endpoints. push sends XML to the notify URL, encrypted and signed the
 * way WXBizMsgCrypt checks. The current ticket gates token issue, tokens expire after two hours,
 * and a valid create request schedules its result push on a daemon timer after pushDelayMs.
 */
package wechat;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for WeChat's open platform (its servers can't be reached here), JDK only.
 * Run: java [-Dwechat.port=8090 -Dwechat.notify-url=... -Dwechat.appid=... -Dwechat.secret=...
 * -Dwechat.token=... -Dwechat.aes-key=... -Dwechat.push-delay-ms=2000] stubs/wechat/WeChatOpenPlatform.java
 * It plays WeChat's side of a third-party platform: pushes an encrypted component_verify_ticket
 * to the service's notify URL (at start, then every 10 minutes), issues component_access_tokens
 * for that ticket, takes fastregisterweapp create requests and, a moment after a good one,
 * pushes the encrypted notify_third_fasteregister result.
 */
public class WeChatOpenPlatform {

    private static final Pattern JSON_PAIR =
            Pattern.compile("\"([^\"]+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))");
    private static final String[] APPLY_FIELDS =
            {"name", "code", "code_type", "legal_persona_wechat", "legal_persona_name", "component_phone"};

    public final String appId = System.getProperty("wechat.appid", "wxd0c5f2b3a1e4c601");
    public final String secret = System.getProperty("wechat.secret", "3f0d4e14496b74a82c6824719300af0e");
    public final String token = System.getProperty("wechat.token", "isvplatform");
    public volatile String notifyUrl = System.getProperty("wechat.notify-url", "http://localhost:8080/api/notify");
    private final long pushDelayMs = Long.getLong("wechat.push-delay-ms", 2000);
    private final byte[] aesKey = Base64.getDecoder()
            .decode(System.getProperty("wechat.aes-key", "6puP8HAqPD3QwDczAnIXmo9OgpLOuBMN5rg1Mm5YM8u") + "=");

    private final SecureRandom random = new SecureRandom();
    private final HttpClient client = HttpClient.newHttpClient();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "wechat-push");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<String, Long> tokenExpiry = new ConcurrentHashMap<>();
    private final HttpServer server;
    private volatile String ticket;

    public static void main(String[] args) throws IOException {
        WeChatOpenPlatform wechat = new WeChatOpenPlatform(Integer.getInteger("wechat.port", 8090));
        System.out.println("WeChat open platform stand-in on port " + wechat.port() + ", component appid "
                + wechat.appId + ", pushing to " + wechat.notifyUrl);
        wechat.timer.scheduleAtFixedRate(wechat::pushTicket, 0, 10, TimeUnit.MINUTES);
    }

    public WeChatOpenPlatform(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/cgi-bin/component/api_component_token", exchange -> answer(exchange, componentToken(
                parseJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)))));
        server.createContext("/cgi-bin/component/fastregisterweapp", exchange -> answer(exchange, fastRegister(
                parseQuery(exchange.getRequestURI().getRawQuery()),
                parseJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)))));
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        timer.shutdownNow();
        server.stop(0);
    }

    /** Pushes a new component_verify_ticket; only the newest one buys a token. */
    public void pushTicket() {
        ticket = "ticket@@@" + randomHex(24);
        push("<xml><AppId>" + appId + "</AppId><CreateTime>" + now() + "</CreateTime>"
                + "<InfoType>component_verify_ticket</InfoType>"
                + "<ComponentVerifyTicket>" + ticket + "</ComponentVerifyTicket></xml>", null);
    }

    /**
     * Encrypts the XML as WeChat does and POSTs it to the notify URL; a null signature is computed,
     * any other is sent as it is. Returns the service's answer, or null when it can't be reached.
     */
    public String push(String xml, String signature) {
        try {
            String encrypt = encrypt(xml);
            String timestamp = String.valueOf(now());
            String nonce = String.valueOf(random.nextInt(1_000_000_000));
            String query = "timestamp=" + timestamp + "&nonce=" + nonce + "&encrypt_type=aes&msg_signature="
                    + (signature == null ? sign(timestamp, nonce, encrypt) : signature);
            HttpRequest request = HttpRequest.newBuilder(URI.create(notifyUrl + "?" + query))
                    .header("Content-Type", "text/xml;charset=UTF-8")
                    .POST(HttpRequest.BodyPublishers.ofString("<xml><AppId><![CDATA[" + appId
                            + "]]></AppId><Encrypt><![CDATA[" + encrypt + "]]></Encrypt></xml>"))
                    .build();
            String answer = client.send(request, HttpResponse.BodyHandlers.ofString()).body();
            System.out.println("pushed " + xml.replaceAll(".*<InfoType>(\\w+)</InfoType>.*", "$1") + ": " + answer);
            return answer;
        } catch (Exception e) {
            System.out.println("push to " + notifyUrl + " failed: " + e);
            return null;
        }
    }

    private String componentToken(Map<String, String> param) {
        if (!appId.equals(param.get("component_appid"))) {
            return error(40013, "invalid appid");
        }
        if (!secret.equals(param.get("component_appsecret"))) {
            return error(40125, "invalid appsecret");
        }
        if (ticket == null || !ticket.equals(param.get("component_verify_ticket"))) {
            return error(61006, "component ticket is invalid");
        }
        String accessToken = randomHex(32);
        tokenExpiry.put(accessToken, System.currentTimeMillis() + 7200_000L);
        return "{\"component_access_token\":\"" + accessToken + "\",\"expires_in\":7200}";
    }

    private String fastRegister(Map<String, String> query, Map<String, String> info) {
        Long expiry = tokenExpiry.get(String.valueOf(query.get("component_access_token")));
        if (expiry == null || expiry < System.currentTimeMillis()) {
            return error(40001, "invalid credential, access_token is invalid or not latest");
        }
        if (!"create".equals(query.get("action"))) {
            return error(40097, "invalid args: action");
        }
        StringBuilder echo = new StringBuilder();
        for (String field : APPLY_FIELDS) {
            String value = info.get(field);
            if (value == null || value.isBlank()) {
                return error(40097, "invalid args: " + field + " is missing");
            }
            echo.append('<').append(field).append("><![CDATA[").append(value).append("]]></").append(field).append('>');
        }
        if (!info.get("code_type").matches("[123]")) {
            return error(40097, "invalid args: code_type must be 1, 2 or 3");
        }
        // Here the pushed result always has status 0 and msg OK, since only presence and code_type
        // are checked. WeChat can report a non-zero failure status, which this stub sends only
        // when push is called by hand.
        String result = "<xml><AppId>" + appId + "</AppId><CreateTime>" + now() + "</CreateTime>"
                + "<InfoType>notify_third_fasteregister</InfoType><appid>wx" + randomHex(8) + "</appid>"
                + "<status>0</status><auth_code>" + randomHex(16) + "</auth_code><msg>OK</msg>"
                + "<info>" + echo + "</info></xml>";
        timer.schedule(() -> push(result, null), pushDelayMs, TimeUnit.MILLISECONDS);
        return error(0, "ok");
    }

    private String encrypt(String xml) throws Exception {
        byte[] body = xml.getBytes(StandardCharsets.UTF_8);
        byte[] id = appId.getBytes(StandardCharsets.UTF_8);
        int length = 20 + body.length + id.length;
        int pad = 32 - length % 32;
        ByteBuffer plain = ByteBuffer.allocate(length + pad);
        byte[] head = new byte[16];
        random.nextBytes(head);
        plain.put(head).putInt(body.length).put(body).put(id);
        while (plain.hasRemaining()) {
            plain.put((byte) pad);
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"),
                new IvParameterSpec(Arrays.copyOfRange(aesKey, 0, 16)));
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.array()));
    }

    private String sign(String timestamp, String nonce, String encrypt) throws Exception {
        String[] parts = {token, timestamp, nonce, encrypt};
        Arrays.sort(parts);
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1")
                .digest(String.join("", parts).getBytes(StandardCharsets.UTF_8)));
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        System.out.println(exchange.getRequestURI().getPath() + " -> " + json);
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static String error(int errcode, String errmsg) {
        return "{\"errcode\":" + errcode + ",\"errmsg\":\"" + errmsg + "\"}";
    }

    /** Reads a flat JSON object of strings and numbers. */
    private static Map<String, String> parseJson(String json) {
        Map<String, String> map = new HashMap<>();
        Matcher m = JSON_PAIR.matcher(json);
        while (m.find()) {
            String raw = m.group(2) != null ? m.group(2) : m.group(3);
            if ("null".equals(raw) && m.group(2) == null) {
                continue;
            }
            StringBuilder value = new StringBuilder();
            for (int i = 0; i < raw.length(); i++) {
                char c = raw.charAt(i);
                if (c == '\\' && m.group(2) != null) {
                    c = raw.charAt(++i);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(raw.substring(i + 1, i + 5), 16);
                        i += 4;
                    } else if (c == 'n') {
                        c = '\n';
                    } else if (c == 't') {
                        c = '\t';
                    }
                }
                value.append(c);
            }
            map.put(m.group(1), value.toString());
        }
        return map;
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
