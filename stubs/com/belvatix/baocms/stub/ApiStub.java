/*
 * Stand-in for the site's app API (GET /index.php?g=appv2&m=index&a=<action>&...), which can't be had here.
 * A JDK HttpServer on loopback (any free port) that answers the app's actions from stubs/api-data.json and
 * from accounts, SMS codes and tokens kept in memory. Answers are JHRepo {ret, msg object}, LoginRepo
 * {ret, msg string} or BaoRepo {ret, msg list}; failures are ret 1 with a message. Every answer sends back
 * the session's cookies (BAOCMS_TOKEN, city_id).
 */
package com.belvatix.baocms.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class ApiStub {

    private static class Account {
        String password; // MD5, as the app sends it
        int unread = 1;  // a new account has its welcome message
    }

    private final HttpServer server;
    private final JsonObject data;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>(); // token -> account
    private final SecureRandom random = new SecureRandom();

    public ApiStub() throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs", "api-data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/index.php", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The code the SMS to this account brought, as its owner would read it. */
    public synchronized String smsCode(String account) {
        return smsCodes.get(account);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery(), "&");
        Map<String, String> cookies = parse(exchange.getRequestHeaders().getFirst("Cookie"), ";");
        Object answer = answer(query.getOrDefault("a", ""), query, cookies);
        for (Map.Entry<String, String> cookie : cookies.entrySet()) {
            exchange.getResponseHeaders().add("Set-Cookie", cookie.getKey() + "=" + cookie.getValue() + "; path=/");
        }
        byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object answer(String action, Map<String, String> q, Map<String, String> cookies) {
        String account = q.getOrDefault("account", "");
        String token = q.containsKey("BAOCMS_TOKEN") ? q.get("BAOCMS_TOKEN") : cookies.get("BAOCMS_TOKEN");
        switch (action) {
            case "index": {
                String cityId = q.containsKey("city_id") ? q.get("city_id") : cookies.get("city_id");
                JsonObject city = cityId == null ? firstOpenCity() : openCity(cityId);
                if (city == null) {
                    return failure("该城市未开通");
                }
                JsonObject msg = data.getAsJsonObject("home").getAsJsonObject(city.get("city_id").getAsString()).deepCopy();
                msg.add("function", data.get("function"));
                msg.add("city_id", city.get("city_id"));
                msg.add("name", city.get("name"));
                return repo(0, msg);
            }
            case "dingwei": {
                JsonObject nearest = null;
                double best = Double.MAX_VALUE;
                try {
                    double lat = Double.parseDouble(q.get("lat")), lng = Double.parseDouble(q.get("lng"));
                    for (JsonElement e : data.getAsJsonArray("cities")) {
                        JsonObject c = e.getAsJsonObject();
                        double dLat = c.get("lat").getAsDouble() - lat;
                        double dLng = (c.get("lng").getAsDouble() - lng) * Math.cos(Math.toRadians(lat));
                        if (c.get("is_open").getAsString().equals("1") && dLat * dLat + dLng * dLng < best) {
                            best = dLat * dLat + dLng * dLng;
                            nearest = c;
                        }
                    }
                } catch (RuntimeException e) {
                    return failure("定位失败");
                }
                cookies.put("city_id", nearest.get("city_id").getAsString());
                return repo(0, nearest);
            }
            case "changecity": {
                JsonObject city = openCity(q.getOrDefault("city_id", ""));
                if (city == null) {
                    return failure("该城市未开通");
                }
                cookies.put("city_id", city.get("city_id").getAsString());
                return repo(0, city);
            }
            case "city":
                return repo(0, data.getAsJsonArray("cities"));
            case "keywords":
                return repo(0, data.getAsJsonArray("keywords"));
            case "sendsms": {
                if (account.isEmpty()) {
                    return repo(1, "请输入手机号");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(account, code);
                // No text message goes out: the code is only printed to standard output and kept
                // in memory for smsCode(), whereas the site's sendsms action delivers it to the
                // phone number.
                System.out.println("[SMS to " + account + "] 您的验证码是" + code);
                return repo(0, "验证码已发送");
            }
            case "register":
            case "updatepwd": {
                boolean register = action.equals("register");
                if (register == accounts.containsKey(account)) {
                    return repo(1, register ? "该手机号已注册" : "该手机号未注册");
                }
                if (!q.getOrDefault("scode", "").equals(smsCodes.get(account))) {
                    return repo(1, "验证码错误");
                }
                smsCodes.remove(account);
                if (register) {
                    accounts.put(account, new Account());
                }
                accounts.get(account).password = q.get("password");
                return repo(0, register ? "注册成功" : "密码修改成功");
            }
            case "login": {
                Account a = accounts.get(account);
                if (a == null || !a.password.equals(q.get("password"))) {
                    return repo(1, "账号或密码错误");
                }
                String newToken = UUID.randomUUID().toString().replace("-", "");
                tokens.put(newToken, account);
                cookies.put("BAOCMS_TOKEN", newToken);
                return repo(0, "登录成功");
            }
            case "info": {
                String user = tokens.get(token);
                if (user == null) {
                    return failure("请先登录");
                }
                JsonObject member = new JsonObject();
                member.addProperty("account", user);
                member.addProperty("mobile", user);
                member.addProperty("nickname", user);
                JsonObject msg = new JsonObject();
                msg.add("member", member);
                return repo(0, msg);
            }
            case "logout":
                tokens.remove(cookies.remove("BAOCMS_TOKEN"));
                return repo(0, "退出成功");
            case "msg": {
                Account a = accounts.get(tokens.get(token));
                if (a == null) {
                    return repo(1, "请先登录");
                }
                if (a.unread > 0) {
                    a.unread--;
                    return repo(0, "1");
                }
                return repo(0, "0");
            }
            default:
                return repo(1, "未知接口");
        }
    }

    private JsonObject firstOpenCity() {
        for (JsonElement e : data.getAsJsonArray("cities")) {
            if (e.getAsJsonObject().get("is_open").getAsString().equals("1")) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject openCity(String cityId) {
        for (JsonElement e : data.getAsJsonArray("cities")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("city_id").getAsString().equals(cityId) && c.get("is_open").getAsString().equals("1")) {
                return c;
            }
        }
        return null;
    }

    private static Map<String, Object> repo(int ret, Object msg) {
        Map<String, Object> repo = new LinkedHashMap<>();
        repo.put("ret", ret);
        repo.put("msg", msg);
        return repo;
    }

    // JHRepo failures carry their message in msg.msg
    private static Map<String, Object> failure(String message) {
        Map<String, String> msg = new HashMap<>();
        msg.put("msg", message);
        return repo(1, msg);
    }

    private static Map<String, String> parse(String text, String separator) {
        Map<String, String> values = new LinkedHashMap<>();
        if (text != null) {
            for (String pair : text.split(separator)) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(URLDecoder.decode(pair.substring(0, eq).trim(), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1).trim(), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }
}
