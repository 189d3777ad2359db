package localserver;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the local server stand-in: a plain sign-in and account service. It keeps the accounts
 * registered with it and the verification codes it handed out (the app compares codes itself),
 * and answers in the forms the account screens read.
 */
public class AccountHandler extends AreaHandler {

    /** One account as the server keeps it. */
    public static class Account {
        public int rid;
        public String userName;
        public String pwd;
        public String phone;
        public String email;
        public String nickname;
    }

    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextRid = 1001;

    /** Adds an account as if made elsewhere (an e-mail address is only set that way). */
    public synchronized Account add(String userName, String pwd, String phone, String email) {
        Account account = new Account();
        account.rid = nextRid++;
        account.userName = userName;
        account.pwd = pwd;
        account.phone = phone;
        account.email = email;
        accounts.add(account);
        return account;
    }

    /** The account with this user name or phone, or null. */
    public synchronized Account find(String name) {
        for (Account account : accounts) {
            if (name != null && (name.equals(account.userName) || name.equals(account.phone))) {
                return account;
            }
        }
        return null;
    }

    /** The last code handed out for this phone or e-mail address, or null. */
    public synchronized String codeFor(String phoneOrEmail) {
        return codes.get(phoneOrEmail);
    }

    @Override
    protected String answer(String path, Map<String, String> query, String body) throws Exception {
        JSONObject request = decryptJson(body);
        JSONObject reply = new JSONObject();
        switch (path) {
            case "/sms_code": {
                // type 1: register, 2: forgotten password, 3: bind
                String phone = request.optString("phone");
                int type = request.optInt("type");
                Account owner = find(phone);
                reply.put("status", 1);
                if (type == 1 && owner != null || type == 3 && owner != null
                        && !phone.equals(request.optString("originalPhone"))) {
                    reply.put("flag", 2);
                } else {
                    reply.put("flag", 0).put("code", newCode(phone));
                }
                return encrypt(reply);
            }
            case "/register": {
                String userName = request.optString("userName");
                if (find(userName) != null) {
                    return reply.put("flag", 2).toString();
                }
                String phone = request.optString("phoneNumber");
                Account account = add(userName, request.optString("pwd"), phone.isEmpty() ? userName : phone, "");
                return reply.put("flag", 1).put("rid", account.rid).toString();
            }
            case "/login": {
                Account account = find(request.optString("userName"));
                if (account == null) {
                    return reply.put("flag", 3).toString();
                }
                if (!account.pwd.equals(request.optString("pwd"))) {
                    return reply.put("flag", 2).toString();
                }
                return reply.put("flag", 1).put("rid", account.rid).put("userName", account.userName)
                        .put("phoneNumber", account.phone).put("email", account.email)
                        .put("nickname", account.nickname == null ? "" : account.nickname).toString();
            }
            case "/bind_phone": {
                Account account = request.has("rid") ? byRid(request.optInt("rid"))
                        : find(request.optString("originalPhoneNum"));
                String phone = request.optString("phoneNum");
                Account owner = find(phone);
                reply.put("status", 1);
                if (owner != null && owner != account) {
                    return reply.put("flag", 2).toString();
                }
                if (account == null) {
                    return reply.put("flag", 3).toString();
                }
                account.phone = phone;
                return reply.put("flag", 1).toString();
            }
            case "/email_code": {
                String email = request.optString("email");
                boolean known = false;
                for (Account account : accounts) {
                    known |= email.equals(account.email);
                }
                return encrypt(known ? reply.put("success", 1).put("code", newCode(email)) : reply.put("success", 0));
            }
            case "/change_phone": {
                Account account = find(request.optString("originPhone"));
                String phone = request.optString("data");
                Account owner = find(phone);
                if (account == null || owner != null && owner != account) {
                    return reply.put("code", 2).put("msg", "该手机号不能绑定到此账号").toString();
                }
                account.phone = phone;
                account.userName = phone;
                return reply.put("code", 1).toString();
            }
            case "/reset_pwd": {
                Account account = find(request.optString("phoneNum"));
                String pwd = request.optString("pwd");
                reply.put("status", 1);
                if (account == null) {
                    return reply.put("flag", 2).toString();
                }
                if (account.pwd.equals(pwd)) {
                    return reply.put("flag", 3).toString();
                }
                account.pwd = pwd;
                return reply.put("flag", 1).toString();
            }
            case "/cancel": {
                Account account = byRid(request.optInt("rid"));
                JSONObject data = new JSONObject();
                if (account == null) {
                    data.put("flag", 4);
                } else if (!account.pwd.equals(request.optString("pwd"))) {
                    data.put("flag", 3);
                } else {
                    accounts.remove(account);
                    data.put("flag", 1);
                }
                return encrypt(reply.put("code", 1).put("data", data));
            }
            default:
                return null;
        }
    }

    private Account byRid(int rid) {
        for (Account account : accounts) {
            if (account.rid == rid) {
                return account;
            }
        }
        return null;
    }

    private String newCode(String key) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(key, code);
        return code;
    }
}
