// Stand-in for the SDK's account server (the maker's back end, a sign-in service, not available here): a small
// in-memory HTTP server on 127.0.0.1, one path per UserNetwork call under /sdk/. Verification codes are made at random
// per phone and written to its log (the SMS gateway's part). Settings (system properties): port (18080), and
// xf.phoneFlag / xf.idCardFlag (0, 1 or 3) for the users it makes.
package accountserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;

public class AccountServer {
    private static final String PRIVATE_KEY = "MIIEvgIBADANBgkqhkiG9w0BAQEFAASCBKgwggSkAgEAAoIBAQCO5cDI02L0hs0SlsA3RAvt35sTwXOyZj5oKp5ofelQa5tkL6PctYQFJSErIqQD4E5hIcoqEbx7QBnP93cUXO9HuBYnQuMaoawm9peg9CrldB3Ex5SySJrMVmn5Aeg3r4d48q+TbcKbTMnVan3sgEL80jap3phRAToj41IyiV4qs9PbGCSc4F6Ta8M3z7xFYvxx2U03cHwX0cnsh901nxTzc11wsSbbxdznfw6J6pLXVGMCQ5nUwlaizyfSAfRXFxW2YCvXhldR+19WBVMYqlbKCohXNWihjAfjdAvgSAexNf+619PbVXAEzs5PBih4MJG7QCT92YilnGXRcCkT7vd3AgMBAAECggEAHykEoAZQdsgKYfpTkfmZrFZtR6KQqx9Wjnp0ro5+WRYN/YvR7Kf8UO7my7QzFdFM5itrHT9e3XV963aoFd2qI/aFhiw0v7LvilONfwCfdgebEjT/PN1OPC6/zxfWXoY9QWeSV9DAdgMJpCsjqHXTpbPlTaeHiWp+FiNU4kZILYFTzt4DPU+6wfzN0kkRDH7rQJ+h3biBSdL1uET9q1K0b3T6DH1Mk/yVInu+1S4YviaCbAJiBN5SVmXErxzM51F6dlwXtpGZWx0dEKIAFIslk/nblx+wLfdqtNCN9AlmKFa3ufi0P3ixhvgNEnQUiIwsQaflQoMezhVAUE5jx+MmQQKBgQDBUDW9nNrmsSGYzsra/TIqQK9qp4dHF9B+3avpcUPLL+fFBYPgSRIFUKZkGbkUIMCQDo3ASACQCRfYD3RNciL7IwOT/UBLecJMM2qEPL8vzS+qJ7WJALYWeFsIGJFxJCbD3yYFNwt/Kn2mW/2pUSS754Lxh3AGqGOgv9T3fUr5IQKBgQC9PE03xk4Wfndh531OPSywBYLDK+4Gi3TJ88eDn6nOiOzkSpYRVFNE3BDWIVucVmVh351zh1dLhc/6EIWE21hZ2TtYOvt5aG9iiCL0bntRIrviszYnkxXhuNrgn53mZUaxRJr/4elxB24xYXLQEuq3ieW9kT1T5PdOpsIeLuxllwKBgQCIdIsKxk8Kqpwxlj9BJ5sikjiAy7LE7z2AYA86oHYfVjh/La5yQoIS+GQLotCvMZNb3LoYsXqcMZ8AJ6CMDnY82fFrpEefP1p0mZKlt4+pOWhc7tzI0ZS29cwkQdtghwlKGBlpcvqNkDvTk3nR6/JHJVucDGN6f6Cb1u2IqYujoQKBgQC1ULQD/uQPNXmZuz4a2w6YUY9rBgp5BuIOJqBCA5emJxgj3TtQu2VVky4mnauzbiyRzLqGWWVRHZOa3H2yQKC05imwbkNJnsEqvZoQblOF+CviGSiIXqwWrRI7K3UVrnA/paaGCqWsARyZ/+8MYzO2TFBuhF0opzg2ih1w4jDrXQKBgCTquFl4SEKtdeNCxplGRRlwjgUpoPEsDQ27ZTKt0bLdBR1BNIpzcWisyHqYub7RF3HCmOvUoUuZr1GVO5IRevXhTsdToKUKJ5hnDFvQl72V3qkKyoyibe4kaUJohyqAVhNbBR63AFqoXuxzosZ6OQAEo9hkxMdUz3jIPeX5U3EN";
    private static AccountServer instance;

    private static class Account {
        long uid;
        String userName, password, phone, token;
        int phoneFlag, idCardFlag;
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Account> linked = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextUid = 10000;

    public static synchronized AccountServer start(int port) throws Exception {
        if (instance == null) {
            final AccountServer server = new AccountServer();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            http.createContext("/sdk/", exchange -> {
                Map<String, String> params = new HashMap<>();
                for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
                    int i = pair.indexOf('=');
                    if (i > 0) {
                        params.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                    }
                }
                byte[] out = server.call(exchange.getRequestURI().getPath().substring(5), params).toJSONString().getBytes("UTF-8");
                exchange.sendResponseHeaders(200, out.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(out);
                }
            });
            http.start();
            instance = server;
        }
        return instance;
    }

    public static void main(String[] args) throws Exception {
        start(Integer.getInteger("port", 18080));
        System.out.println("account server on 127.0.0.1:" + Integer.getInteger("port", 18080));
    }

    /** The code last sent to a phone, as its log shows. */
    public synchronized String codeOf(String phone) {
        return codes.get(phone);
    }

    public synchronized JSONObject call(String path, Map<String, String> p) {
        Account a;
        String phone = p.get("phone");
        switch (path) {
            case "login":
                a = accounts.get(p.get("account"));
                if (a == null) {
                    return fail(1, "账号不存在");
                }
                return a.password != null && a.password.equals(decrypt(p.get("password"))) ? login(a) : fail(1, "密码错误");
            case "token_login":
                a = byToken(p.get("token"));
                return a == null ? fail(1, "登录已失效，请重新登录") : ok("登录成功", user(a));
            case "rand_account":
                String name;
                do {
                    name = "xf" + digits(6);
                } while (accounts.containsKey(name));
                JSONObject rand = new JSONObject();
                rand.put("account", name);
                rand.put("password", "p" + digits(7));
                return ok("", rand);
            case "quick_register":
                name = p.get("account");
                String password = decrypt(p.get("password"));
                if (name == null || name.length() < 6 || name.matches("[0-9]{11}") || password == null || password.length() < 6) {
                    return fail(1, "账号或密码格式错误");
                }
                if (accounts.containsKey(name)) {
                    return fail(1, "账号已存在");
                }
                create(name).password = password;
                return login(accounts.get(name));
            case "send_code":
                if (phone == null || !phone.matches("1[0-9]{10}")) {
                    return fail(1, "手机号格式错误");
                }
                codes.put(phone, digits(6));
                System.out.println("SMS to " + phone + ": " + codes.get(phone));
                return ok("验证码已发送", new JSONObject());
            case "phone_login":
                if (!checkCode(p)) {
                    return fail(1002, "验证码错误");
                }
                List<Account> list = byPhone(phone);
                if (list.isEmpty()) {
                    a = create(phone);
                    a.phone = phone;
                    a.phoneFlag = 0;
                    list.add(a);
                }
                a = list.size() == 1 && !p.containsKey("uid") ? list.get(0) : null;
                JSONArray users = new JSONArray();
                for (Account each : list) {
                    JSONObject entry = user(each);
                    entry.remove("token");
                    users.add(entry);
                    if (String.valueOf(each.uid).equals(p.get("uid"))) {
                        a = each;
                    }
                }
                if (a == null && p.containsKey("uid")) {
                    return fail(1, "账号不存在");
                } else if (a == null) {
                    JSONObject choose = new JSONObject();
                    choose.put("uid", 0);
                    choose.put("userList", users);
                    return ok("请选择账号", choose);
                }
                codes.remove(phone);
                return login(a);
            case "qq_login":
                if (p.get("openid") == null || p.get("access_token") == null) {
                    return fail(1, "QQ授权错误");
                }
                return login(linked("qq_", p.get("openid")));
            case "wx_login":
                return p.get("code") == null ? fail(1, "微信授权错误") : login(linked("wx_", p.get("code")));
            case "bind_phone":
            case "real_name":
                a = byToken(p.get("token"));
                if (a == null) {
                    return fail(1, "登录已失效，请重新登录");
                }
                JSONObject data = new JSONObject();
                data.put("uid", a.uid);
                if (path.equals("real_name")) {
                    String realName = p.get("name"), id = p.get("id_card");
                    if (realName == null || realName.length() < 2 || realName.length() > 10 || id == null || !id.matches("[0-9]{17}[0-9Xx]")) {
                        return fail(1, "实名信息错误");
                    }
                    a.idCardFlag = 0;
                    return ok("实名认证成功", data);
                }
                if (!checkCode(p)) {
                    return fail(1002, "验证码错误");
                }
                codes.remove(phone);
                a.phone = phone;
                a.phoneFlag = 0;
                data.put("phone", phone);
                return ok("绑定成功", data);
            case "reset_password":
                password = decrypt(p.get("password"));
                if (!checkCode(p)) {
                    return fail(1002, "验证码错误");
                } else if (byPhone(phone).isEmpty()) {
                    return fail(1, "该手机号没有绑定账号");
                } else if (password == null || password.length() < 6) {
                    return fail(1, "密码至少6位");
                }
                codes.remove(phone);
                for (Account each : byPhone(phone)) {
                    each.password = password;
                }
                return ok("密码已重置", new JSONObject());
            default:
                return fail(404, "未知接口 " + path);
        }
    }

    private Account create(String userName) {
        Account a = new Account();
        a.uid = nextUid++;
        a.userName = userName;
        a.phoneFlag = Integer.getInteger("xf.phoneFlag", 0);
        a.idCardFlag = Integer.getInteger("xf.idCardFlag", 0);
        accounts.put(userName, a);
        return a;
    }

    private Account linked(String prefix, String key) {
        if (!linked.containsKey(prefix + key)) {
            linked.put(prefix + key, create(prefix + digits(8)));
        }
        return linked.get(prefix + key);
    }

    private Account byToken(String token) {
        for (Account a : accounts.values()) {
            if (a.token != null && a.token.equals(token)) {
                return a;
            }
        }
        return null;
    }

    private List<Account> byPhone(String phone) {
        List<Account> list = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (phone != null && phone.equals(a.phone)) {
                list.add(a);
            }
        }
        return list;
    }

    private boolean checkCode(Map<String, String> p) {
        return p.get("code") != null && p.get("code").equals(codes.get(p.get("phone")));
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < n) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    private String decrypt(String base64) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    private JSONObject login(Account a) {
        a.token = UUID.randomUUID().toString();
        return ok("登录成功", user(a));
    }

    private static JSONObject user(Account a) {
        JSONObject user = new JSONObject();
        user.put("uid", a.uid);
        user.put("userName", a.userName);
        user.put("token", a.token);
        user.put("phoneFlag", a.phoneFlag);
        user.put("idCardFlag", a.idCardFlag);
        return user;
    }

    private static JSONObject ok(String msg, JSONObject data) {
        JSONObject json = fail(0, msg);
        json.put("data", data);
        return json;
    }

    private static JSONObject fail(int code, String msg) {
        JSONObject json = new JSONObject();
        json.put("code", code);
        json.put("msg", msg);
        return json;
    }
}
