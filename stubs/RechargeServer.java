/*
 * Stand-in for the recharge server that the app posts to, which can't be had here, and for the
 * SMS gateway behind it (each SMS is printed and the last one per number kept in lastSms). It
 * follows ../shared/server-api.md: state in memory from a small seed, every answer computed from
 * that state and the request. JDK only.
 *
 * Start:  java stubs/RechargeServer.java [port]     (port 8085 by default, where Config points)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

public class RechargeServer {

    /** The SMS gateway's stand-in: the last SMS sent to each number. */
    public static final Map<String, String> lastSms = new ConcurrentHashMap<>();

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");

    public static class Member {
        public int id;
        public Integer parentId;
        public String mobile, name, company, type, password, token;
        public long balance;
    }

    static class Operator {
        String keyword, description;
        int len1, len2, minAmt, maxAmt, group, type;
        String[] plans;
    }

    /** A transaction of a member (a recharge, or a transfer the distributor made). */
    static class Txn {
        int tid, memberId, type;
        LocalDateTime date;
        String operator, subscriber, respMsg;
        long amount;
    }

    /** Balance a member received. */
    static class Purchase {
        int tid, memberId;
        LocalDateTime date;
        String mobile, message;
        long amount;
    }

    final Map<Integer, Member> members = new LinkedHashMap<>();
    final Map<String, Operator> operators = new LinkedHashMap<>();
    final Map<String, String> tenants = new HashMap<>();
    final List<Map<String, Object>> banks = new ArrayList<>();
    final List<Txn> txns = new ArrayList<>();
    final List<Purchase> purchases = new ArrayList<>();
    final List<Map<String, Object>> paymentRequests = new ArrayList<>();
    final Set<Integer> complaints = new HashSet<>();
    final Map<String, String> otps = new HashMap<>();
    final SecureRandom random = new SecureRandom();
    int nextMemberId = 301, nextTid = 10001;
    final HttpServer server;

    public RechargeServer(int port) throws IOException {
        seed();
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        RechargeServer stub = new RechargeServer(args.length > 0 ? Integer.parseInt(args[0]) : 8085);
        System.out.println("Recharge server stand-in on http://localhost:" + stub.port() + "/");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The member registered with this mobile, or null. */
    public synchronized Member member(String mobile) {
        for (Member m : members.values()) {
            if (m.mobile.equals(mobile.trim())) return m;
        }
        return null;
    }

    public synchronized List<Map<String, Object>> paymentRequests() {
        return new ArrayList<>(paymentRequests);
    }

    void seed() {
        tenants.put("MLR123", "logo.png");
        addMember(101, null, "9800000001", "Ravi Kumar", "Ravi Distributors", "Distributor", 100000);
        addMember(201, 101, "9800000011", "Sunil Shah", "Sunil Mobiles", "Retailer", 5000);
        addMember(202, 101, "9800000012", "Anita Rao", "Anita Telecom", "Retailer", 2000);
        addMember(102, null, "9800000002", "Meena Iyer", "Meena Agencies", "Distributor", 50000);
        addMember(203, 102, "9800000021", "Karan Das", "Karan Store", "Retailer", 3000);
        operator("AT", "Airtel", 10, 10, 10, 5000, 1, 1, "199|28 days, 1.5 GB/day", "479|56 days, 1.5 GB/day");
        operator("JO", "Jio", 10, 10, 10, 5000, 1, 1, "239|28 days, 1.5 GB/day", "666|84 days, 1.5 GB/day");
        operator("VI", "Vi", 10, 10, 10, 5000, 1, 1);
        operator("TS", "Tata Play", 10, 10, 100, 10000, 2, 2, "350|Hindi Basic, 1 month", "1050|Hindi Basic, 3 months");
        operator("DT", "Dish TV", 11, 11, 100, 10000, 2, 2, "299|Super Family, 1 month");
        banks.add(row("Status", "True", "AccountNo", "50200012345678", "AccountName", "MLR Recharge Pvt Ltd",
                "IFSC_Code", "HDFC0001234", "BankName", "HDFC Bank", "BranchAddr", "MG Road, Bengaluru"));
        banks.add(row("Status", "True", "AccountNo", "31234567890", "AccountName", "MLR Recharge Pvt Ltd",
                "IFSC_Code", "SBIN0004321", "BankName", "State Bank of India", "BranchAddr", "Fort, Mumbai"));
    }

    void addMember(int id, Integer parentId, String mobile, String name, String company, String type, long balance) {
        Member m = new Member();
        m.id = id;
        m.parentId = parentId;
        m.mobile = mobile;
        m.name = name;
        m.company = company;
        m.type = type;
        m.balance = balance;
        m.password = "pass" + id;
        members.put(id, m);
    }

    void operator(String keyword, String description, int len1, int len2, int min, int max, int group, int type, String... plans) {
        Operator o = new Operator();
        o.keyword = keyword;
        o.description = description;
        o.len1 = len1;
        o.len2 = len2;
        o.minAmt = min;
        o.maxAmt = max;
        o.group = group;
        o.type = type;
        o.plans = plans;
        operators.put(keyword, o);
    }

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String endpoint = path.substring(path.lastIndexOf('/') + 1).trim();
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + path.substring(0, path.lastIndexOf('/') + 1);
        Map<String, String> p = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        boolean isLogo = tenants.containsValue(endpoint);
        Object answer;
        synchronized (this) {
            answer = isLogo ? null : answer(endpoint, p, base);
        }
        byte[] body = isLogo ? logo() : json(answer == null ? fail("Unknown endpoint " + endpoint) : answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", isLogo ? "image/png" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(isLogo || answer != null ? 200 : 404, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    Object answer(String endpoint, Map<String, String> p, String base) {
        switch (endpoint) {
            case "UniqueCode": return uniqueCode(p, base);
            case "SendOTP": return sendOtp(p);
            case "VerifyOTP": return verifyOtp(p);
            case "TokenVerification": return tokenVerification(p);
            case "BalanceEnquiry": return balanceEnquiry(p);
            case "RechargeOffer": return rechargeOffer(p);
            case "Recharge": return "RESET".equals(p.get("Keyword")) ? resetPin(p) : recharge(p, 1);
            case "DthRecharge": return recharge(p, 2);
            case "MiniReport": return miniReport(p);
            case "FullReport": return fullReport(p);
            case "BankDetails": return bankDetails(p);
            case "PaymentRequest": return paymentRequest(p);
            case "PurchaseReport": return purchaseReport(p);
            case "ViewRetailer": return viewRetailer(p);
            case "BalanceTransfer": return balanceTransfer(p);
            case "CreateRetailer": return createRetailer(p);
            case "ChangeMobile": return changeMobile(p);
            case "ChangePassword": return changePassword(p);
            case "Complaint": return complaint(p);
            default: return null;
        }
    }

    Object uniqueCode(Map<String, String> p, String base) {
        String logo = tenants.get(p.getOrDefault("uniqueCode", "").trim());
        if (logo == null) return fail("Invalid unique code");
        return list(row("Status", "True", "Logo", base + logo, "URL", base));
    }

    Object sendOtp(Map<String, String> p) {
        String mobile = p.getOrDefault("MobileNo", "").trim();
        if (member(mobile) == null) return fail("Mobile number " + mobile + " is not registered");
        String otp = String.format("%06d", random.nextInt(1000000));
        otps.put(mobile, otp);
        sms(mobile, "Login OTP for " + mobile + ": " + otp + " is valid for 10 minutes.");
        return ok("OTP sent to " + mobile);
    }

    Object verifyOtp(Map<String, String> p) {
        String mobile = p.getOrDefault("MobileNo", "").trim();
        String otp = otps.get(mobile);
        if (otp == null || !otp.equals(p.getOrDefault("OTP", "").trim())) return fail("Invalid OTP");
        otps.remove(mobile);
        Member m = member(mobile);
        m.token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        return list(row("Status", "True", "OutputData", "Welcome " + m.name, "MemberID", m.id, "uniqueToken", m.token,
                "Name", m.name, "CompanyName", m.company, "Type", m.type, "balance", money(m.balance),
                "Notice", "Recharges and transfers are open 24x7. Call customer care for help."));
    }

    /**
     * The member named by idKey when uniqueToken is that member's own session or its
     * distributor's; otherwise null.
     */
    Member session(Map<String, String> p, String idKey) {
        Member m = members.get((int) number(p.get(idKey)));
        String token = p.get("uniqueToken");
        if (m == null || token == null || token.isEmpty()) return null;
        Member parent = m.parentId == null ? null : members.get(m.parentId);
        if (token.equals(m.token) || (parent != null && token.equals(parent.token))) return m;
        return null;
    }

    Object tokenVerification(Map<String, String> p) {
        Member m = session(p, "MemberID");
        if (m == null) return invalidTables();
        return row("Table1", list(row("balance", money(m.balance))));
    }

    Object balanceEnquiry(Map<String, String> p) {
        Member m = session(p, "MemberID");
        if (m == null) return invalidTables();
        List<Object> table = new ArrayList<>();
        for (Operator o : operators.values()) {
            table.add(row("keyword", o.keyword, "description", o.description, "id_len", o.len1, "id_len2", o.len2,
                    "min_amt", o.minAmt, "max_amt", o.maxAmt, "keyword_group", o.group, "keyword_type", o.type));
        }
        return row("Table", table, "Table1", list(row("balance", money(m.balance), "LockAmount", money(0))));
    }

    Object rechargeOffer(Map<String, String> p) {
        if (session(p, "MemberID") == null) return fail("Invalid session");
        Operator o = operators.get(p.getOrDefault("Keyword", "").trim());
        if (o == null || o.plans.length == 0) return fail("No offers available for this operator");
        StringBuilder html = new StringBuilder();
        for (String plan : o.plans) {
            String[] parts = plan.split("\\|");
            html.append("<b>Rs ").append(parts[0]).append("</b> - ").append(parts[1]).append("<br/>");
        }
        return list(row("Status", "True", "OutputData", html.toString()));
    }

    /** A mobile (type 1) or DTH (type 2) recharge; the DTH length check ignores leading zeros. */
    Object recharge(Map<String, String> p, int type) {
        Member m = session(p, "MemberID");
        if (m == null) return fail("Invalid session");
        Operator o = operators.get(p.getOrDefault("Keyword", "").trim());
        if (o == null || o.type != type) return fail("Invalid operator");
        String customer = p.getOrDefault("CustomerMobile", "").trim();
        int length = (type == 2 ? customer.replaceFirst("^0+", "") : customer).length();
        if (!customer.matches("[0-9]+") || length < o.len1 || length > o.len2) {
            return fail("Customer number for " + o.description + " must have " + o.len1 + " to " + o.len2 + " digits");
        }
        long amount = number(p.get("Amount"));
        if (amount < o.minAmt || amount > o.maxAmt) {
            return fail("Amount for " + o.description + " must be between " + o.minAmt + " and " + o.maxAmt);
        }
        if (m.balance < amount) return fail("Insufficient balance: " + money(m.balance));
        m.balance -= amount;
        Txn t = txn(m, o.description, customer, amount, type, "Recharge successful");
        return ok("Recharge of Rs " + amount + " to " + customer + " successful. TID " + t.tid + ". Balance " + money(m.balance));
    }

    Object resetPin(Map<String, String> p) {
        Member m = session(p, "MemberID");
        if (m == null) return fail("Invalid session");
        Member r = retailerOf(m, p.get("CustomerMobile"));
        if (r == null) return fail("Retailer not found");
        r.password = String.format("%06d", random.nextInt(1000000));
        sms(r.mobile, "Your new PIN is " + r.password + " . Please change it after login.");
        return ok("New PIN sent to " + r.mobile);
    }

    Object miniReport(Map<String, String> p) {
        Member m = session(p, "MemberID");
        if (m == null) return invalidTables();
        List<Object> table = new ArrayList<>();
        for (int i = txns.size() - 1; i >= 0 && table.size() < 10; i--) {
            if (txns.get(i).memberId == m.id) table.add(txnRow(table.size() + 1, txns.get(i)));
        }
        return row("Table", table, "Table1", list(row("balance", money(m.balance))));
    }

    Object fullReport(Map<String, String> p) {
        Member m = session(p, "MemberID");
        if (m == null) return fail("Invalid session");
        LocalDate from, to;
        try {
            from = LocalDate.parse(p.getOrDefault("frmDate", "").trim());
            to = LocalDate.parse(p.getOrDefault("toDate", "").trim());
        } catch (RuntimeException e) {
            return list(row("OutputData", "Invalid date, use yyyy-MM-dd"));
        }
        String search = p.getOrDefault("SearchString", "").trim();
        List<Object> rows = new ArrayList<>();
        for (int i = txns.size() - 1; i >= 0; i--) {
            Txn t = txns.get(i);
            LocalDate day = t.date.toLocalDate();
            if (t.memberId == m.id && !day.isBefore(from) && !day.isAfter(to)
                    && (t.subscriber.contains(search) || String.valueOf(t.tid).contains(search))) {
                rows.add(txnRow(rows.size() + 1, t));
            }
        }
        return rows.isEmpty() ? list(row("OutputData", "No record found")) : rows;
    }

    Object bankDetails(Map<String, String> p) {
        if (session(p, "MemberID") == null) return fail("Invalid session");
        return banks;
    }

    Object paymentRequest(Map<String, String> p) {
        Member m = session(p, "MemberID");
        if (m == null) return fail("Invalid session");
        long amount = number(p.get("Amount"));
        String refNo = p.getOrDefault("RefNo", "").trim();
        if (amount <= 0) return fail("Invalid amount");
        if (refNo.isEmpty()) return fail("Invalid reference number");
        for (Map<String, Object> request : paymentRequests) {
            if (refNo.equals(request.get("RefNo"))) return fail("Reference number " + refNo + " is already used");
        }
        paymentRequests.add(row("MemberID", m.id, "Amount", amount, "RefNo", refNo, "Mode", p.get("Mode"),
                "Bank", p.get("Bank"), "Status", "Pending"));
        return ok("Payment request of Rs " + amount + " by " + p.get("Mode") + " is pending approval");
    }

    Object purchaseReport(Map<String, String> p) {
        Member m = session(p, "MemberID");
        if (m == null) return invalidTables();
        List<Object> table = new ArrayList<>();
        for (int i = purchases.size() - 1; i >= 0; i--) {
            Purchase b = purchases.get(i);
            if (b.memberId == m.id) {
                table.add(row("SN", table.size() + 1, "TID", b.tid, "Date", b.date.format(DATE), "Mobile", b.mobile,
                        "Amount", b.amount, "Status", "Success", "Message", b.message));
            }
        }
        if (table.isEmpty()) table.add(row("OutputData", "No purchase found"));
        return row("Table", table, "Table1", list(row("balance", money(m.balance))));
    }

    Object viewRetailer(Map<String, String> p) {
        Member m = session(p, "ParentID");
        if (m == null) return fail("Invalid session");
        String search = p.getOrDefault("SearchString", "").trim().toLowerCase(Locale.ROOT);
        List<Object> rows = new ArrayList<>();
        for (Member r : members.values()) {
            if (r.parentId != null && r.parentId == m.id && (r.mobile.contains(search)
                    || r.name.toLowerCase(Locale.ROOT).contains(search) || r.company.toLowerCase(Locale.ROOT).contains(search))) {
                rows.add(row("SN", rows.size() + 1, "member_id", r.id, "Name", r.name, "CompanyName", r.company,
                        "MobileNo", r.mobile, "Type", r.type, "Status", "Active", "balance", money(r.balance)));
            }
        }
        return rows.isEmpty() ? list(row("OutputData", "No retailer found")) : rows;
    }

    /** TRA moves balance from the distributor to its retailer, REV moves it back. */
    Object balanceTransfer(Map<String, String> p) {
        Member m = session(p, "MemberID");
        if (m == null) return fail("Invalid session");
        Member r = retailerOf(m, p.get("mobile"));
        if (r == null) return fail("No retailer with mobile " + p.get("mobile") + " under this distributor");
        long amount = number(p.get("Amount"));
        if (amount <= 0) return fail("Invalid amount");
        String keyword = p.getOrDefault("Keyword", "");
        if (!keyword.equals("TRA") && !keyword.equals("REV")) return fail("Invalid keyword");
        Member from = keyword.equals("TRA") ? m : r;
        Member to = keyword.equals("TRA") ? r : m;
        if (from.balance < amount) return fail("Insufficient balance of " + from.company + ": " + money(from.balance));
        from.balance -= amount;
        to.balance += amount;
        Txn t = txn(m, keyword.equals("TRA") ? "Balance Transfer" : "Refund", r.mobile, amount, 0,
                (keyword.equals("TRA") ? "Transferred to " : "Refunded from ") + r.company);
        Purchase b = new Purchase();
        b.tid = t.tid;
        b.memberId = to.id;
        b.date = t.date;
        b.mobile = from.mobile;
        b.amount = amount;
        b.message = "Balance received from " + from.company;
        purchases.add(b);
        return ok(t.respMsg + ": Rs " + amount + ". TID " + t.tid + ". Balance " + money(m.balance));
    }

    Object createRetailer(Map<String, String> p) {
        Member m = session(p, "MemberID");
        if (m == null) return fail("Invalid session");
        if (!m.type.equals("Distributor")) return fail("Only a distributor can create retailers");
        String name = p.getOrDefault("Name", "").trim();
        String company = p.getOrDefault("CompanyName", "").trim();
        String mobile = p.getOrDefault("MobileNo", "").trim();
        if (name.isEmpty() || company.isEmpty() || !mobile.matches("[0-9]{10}")) return fail("Name, company and a 10 digit mobile are required");
        if (member(mobile) != null) return fail("Mobile " + mobile + " is already registered");
        int id = nextMemberId++;
        addMember(id, m.id, mobile, name, company, "Retailer", 0);
        return ok("Retailer " + company + " created with Member ID " + id);
    }

    Object changeMobile(Map<String, String> p) {
        Member m = session(p, "MemberID");
        if (m == null) return fail("Invalid session");
        Member r = retailerOf(m, p.get("OldMobile"));
        String newMobile = p.getOrDefault("NewMobile", "").trim();
        if (r == null) return fail("No retailer with mobile " + p.get("OldMobile") + " under this distributor");
        if (!newMobile.matches("[0-9]{10}")) return fail("Invalid new mobile");
        if (member(newMobile) != null) return fail("Mobile " + newMobile + " is already registered");
        r.mobile = newMobile;
        return ok("Mobile of " + r.company + " changed to " + newMobile);
    }

    Object changePassword(Map<String, String> p) {
        Member m = session(p, "MemberID");
        if (m == null) return fail("Invalid session");
        if (!m.password.equals(p.get("OldPassword"))) return fail("Old password does not match");
        String newPassword = p.getOrDefault("NewPassword", "");
        if (newPassword.isEmpty()) return fail("New password is required");
        m.password = newPassword;
        return ok("Password changed");
    }

    Object complaint(Map<String, String> p) {
        Member m = session(p, "MemberID");
        if (m == null) return fail("Invalid session");
        int tid = (int) number(p.get("TID"));
        for (Txn t : txns) {
            if (t.tid == tid && t.memberId == m.id && t.type == 2) {
                if (!complaints.add(tid)) return fail("A complaint for TID " + tid + " is already registered");
                return ok("Complaint for TID " + tid + " registered");
            }
        }
        return fail("TID " + p.get("TID") + " is not a DTH recharge of this member");
    }

    Member retailerOf(Member distributor, String mobile) {
        Member r = mobile == null ? null : member(mobile);
        return r != null && r.parentId != null && r.parentId == distributor.id ? r : null;
    }

    Txn txn(Member m, String operator, String subscriber, long amount, int type, String respMsg) {
        Txn t = new Txn();
        t.tid = nextTid++;
        t.memberId = m.id;
        t.type = type;
        t.date = LocalDateTime.now();
        t.operator = operator;
        t.subscriber = subscriber;
        t.amount = amount;
        t.respMsg = respMsg;
        txns.add(t);
        return t;
    }

    static Map<String, Object> txnRow(int sn, Txn t) {
        return row("SN", sn, "TID", t.tid, "Date", t.date.format(DATE), "Operator", t.operator, "Subscriber", t.subscriber,
                "op_tid", "OP" + t.tid, "Status", "Success", "resp_msg", t.respMsg, "Channel", "App", "recharge_amount", t.amount);
    }

    /** The tenant's logo: a plain square in the tenant's colour. */
    static byte[] logo() throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x3F51B5));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    static void sms(String mobile, String text) {
        System.out.println("SMS to " + mobile + ": " + text);
        lastSms.put(mobile, text);
    }

    static long number(String value) {
        try {
            return Long.parseLong(value == null ? "" : value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static String money(long rupees) {
        return String.format(Locale.US, "%d.00", rupees);
    }

    static Map<String, Object> row(Object... keysAndValues) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) row.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return row;
    }

    static List<Object> list(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    static Object ok(String message) {
        return list(row("Status", "True", "OutputData", message));
    }

    static Object fail(String message) {
        return list(row("Status", "False", "OutputData", message));
    }

    static Object invalidTables() {
        return row("Table", fail("Invalid session"));
    }

    static Map<String, String> form(String body) {
        Map<String, String> p = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    static String json(Object value) {
        if (value instanceof Map) {
            StringBuilder s = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (s.length() > 1) s.append(',');
                s.append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return s.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder s = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                if (s.length() > 1) s.append(',');
                s.append(json(item));
            }
            return s.append(']').toString();
        }
        if (value instanceof Number) return value.toString();
        StringBuilder s = new StringBuilder("\"");
        for (char c : String.valueOf(value).toCharArray()) {
            if (c == '"' || c == '\\') s.append('\\').append(c);
            else if (c < 0x20) s.append(String.format("\\u%04x", (int) c));
            else s.append(c);
        }
        return s.append('"').toString();
    }
}
