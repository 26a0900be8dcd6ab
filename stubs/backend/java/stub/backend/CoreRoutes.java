// Stand-in backend for tests and local runs: sign-in, home, groups, notifications, commission.
package stub.backend;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The endpoints of LoginActivity, RecoverPasswordOptionsActivity, ForgotPasswordActivity,
 * MainActivity, HomeFragment, the group screens, NotificationsFragment and MyCommissionFragment.
 * Each reply lists its texts in the order the app's handler reads them.
 */
public final class CoreRoutes {
    private static final SecureRandom RANDOM = new SecureRandom();
    /** Fields that AppUtils.appendDeviceInfo appends: IP, MAC, OS, IMEI, GCM id, app version. */
    private static final int DEVICE_FIELDS = 6;

    private CoreRoutes() {
    }

    public static void register(Map<String, Handler> routes, Db db) {
        routes.put("Login", f -> login(db, f));
        routes.put("SendCode", f -> sendCode(db, f));
        routes.put("ExpireForgotPasswordOTP", f -> expireCode(db, f));
        routes.put("UplineDetails", f -> upline(db, f));
        routes.put("Dashboard", f -> dashboard(db, f));
        routes.put("AvailableOperators", f -> availableOperators(db, f));
        routes.put("TopUp", f -> topUp(db, f));
        routes.put("PurchaseWallet", f -> purchaseWallet(db, f));
        routes.put("Group", f -> group(db, f));
        routes.put("GroupMember", f -> groupMember(db, f));
        routes.put("GroupTopUp", f -> groupTopUp(db, f));
        routes.put("Notifications", f -> notifications(db, f));
        routes.put("UpdateNotifications", f -> updateNotifications(db, f));
        routes.put("CommissionPerOperator", f -> commission(db, f));
    }

    /** 100.0 -> "100", 2.5 -> "2.5". */
    static String num(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(Math.round(d * 100) / 100.0);
    }

    static double amount(String s) throws Exception {
        try {
            double d = Double.parseDouble(s.trim());
            if (d > 0) {
                return d;
            }
        } catch (NumberFormatException | NullPointerException e) {
            // falls through to the refusal
        }
        throw new Exception("Invalid amount");
    }

    /** Throws unless strData's first field is the user's own id. */
    static List<String> ownFields(Db db, Map<String, String> form, String[] u) throws Exception {
        List<String> f = db.fields(form);
        if (!f.get(0).trim().equals(u[Db.U_ID])) {
            throw new Exception("Invalid request");
        }
        return f;
    }

    /**
     * strData (app key): user, password, IP, source, MAC, OS, IMEI, GCM id, app version, source.
     * Reply: TRUE, user id*, name, designation*, mobile, balance, email, user name, member key**,
     * member salt**, group top-up flag (* member key/salt, ** app key); else FALSE, message.
     */
    static String login(Db db, Map<String, String> form) throws Exception {
        List<String> f;
        try {
            f = Arrays.asList(Cipher.decryptApp(form.get("strData")).split(",", -1));
        } catch (Exception e) {
            return Xml.reply("FALSE", "Invalid request data");
        }
        int n = f.size();
        // The password may itself hold commas: it is everything between the user and the 8 fixed fields.
        String password = String.join(",", f.subList(1, n - 8));
        List<String[]> r = db.rows("SELECT id, user_name, member_key, member_salt, designation, name, email, mobile, balance, group_topup FROM users WHERE user_name = ? AND password = ?", f.get(0).trim(), password);
        if (r.isEmpty()) {
            return Xml.reply("FALSE", "Invalid user name or password");
        }
        String[] u = r.get(0);
        db.insert("INSERT INTO login_logs (user_id, ip_address, mac_address, os_details, imei, gcm_id, app_version, status, created_at) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                u[Db.U_ID], f.get(n - 8), f.get(n - 6), f.get(n - 5), f.get(n - 4), f.get(n - 3), f.get(n - 2), "Success", db.now());
        db.exec("UPDATE users SET gcm_id = ? WHERE id = ?", f.get(n - 3), u[Db.U_ID]);
        return Xml.reply("TRUE", Db.encryptFor(u, u[Db.U_ID]), u[Db.U_FULL_NAME], Db.encryptFor(u, u[Db.U_DESIGNATION]),
                u[Db.U_MOBILE], num(Double.parseDouble(u[Db.U_BALANCE])), u[Db.U_EMAIL], u[Db.U_NAME],
                Cipher.encryptApp(u[Db.U_KEY]), Cipher.encryptApp(u[Db.U_SALT]), u[9]);
    }

    /** Stores a new 6-digit code for the named user. Reply: TRUE, message. */
    static String sendCode(Db db, Map<String, String> form) throws Exception {
        List<String[]> r = db.rows("SELECT id, mobile FROM users WHERE user_name = ?", Db.trim(form.get("strUserName")));
        if (r.isEmpty()) {
            return Xml.reply("FALSE", "User not found");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        db.exec("UPDATE otp_codes SET used = 1 WHERE user_id = ? AND purpose = 'forgot_password'", r.get(0)[0]);
        db.insert("INSERT INTO otp_codes (user_id, purpose, code, target, created_at) VALUES (?, 'forgot_password', ?, ?, ?)",
                r.get(0)[0], code, r.get(0)[1], db.now());
        String mobile = r.get(0)[1] == null ? "" : r.get(0)[1];
        return Xml.reply("TRUE", "OTP sent to your registered mobile ending " + mobile.substring(Math.max(0, mobile.length() - 3)));
    }

    /** Checks strOTP against the user's latest unused code and expires it. Reply: TRUE, message. */
    static String expireCode(Db db, Map<String, String> form) throws Exception {
        List<String[]> r = db.rows("SELECT o.id, o.code FROM otp_codes o JOIN users u ON u.id = o.user_id WHERE u.user_name = ? AND o.purpose = 'forgot_password' AND o.used = 0 ORDER BY o.id DESC LIMIT 1",
                Db.trim(form.get("strUserName")));
        if (r.isEmpty() || !r.get(0)[1].equals(Db.trim(form.get("strOTP")))) {
            return Xml.reply("FALSE", "Invalid OTP");
        }
        db.exec("UPDATE otp_codes SET used = 1 WHERE id = ?", r.get(0)[0]);
        return Xml.reply("TRUE", "OTP verified successfully");
    }

    /** Reply: TRUE, then id and user name of the admin, distributor, sub-distributor and retailer above (or being) the user. */
    static String upline(Db db, Map<String, String> form) throws Exception {
        String[][] levels = new String[4][2];
        String id = db.user(form)[Db.U_ID];
        while (id != null) {
            String[] row = db.rows("SELECT id, user_name, designation, parent_id FROM users WHERE id = ?", id).get(0);
            int level = Integer.parseInt(row[2]) - 1;
            if (level >= 0 && level < 4 && levels[level][0] == null) {
                levels[level] = new String[]{row[0], row[1]};
            }
            id = row[3];
        }
        List<String> out = new ArrayList<>(Arrays.asList("TRUE"));
        for (String[] l : levels) {
            out.add(l[0]);
            out.add(l[1]);
        }
        return Xml.reply(out);
    }

    /**
     * Reply: 0 TRUE, 1 balance, 2 total commission, 3-7 commission of operators 1-5, 8-11
     * commission today / last 7 days / last 30 days / in all, 12-15 top-up amounts over the same
     * periods, 16 top-up count, 17 pending top-ups, 18 pending wallet requests, 19 group top-up
     * flag, 20 forced logout flag, 21 unread notifications. Successful top-ups only.
     */
    static String dashboard(Db db, Map<String, String> form) throws Exception {
        String[] u = db.user(form);
        String uid = u[Db.U_ID];
        String ok = " FROM topups WHERE user_id = ? AND status = 'Success'";
        List<String> out = new ArrayList<>();
        out.add("TRUE");
        out.add(num(Double.parseDouble(u[Db.U_BALANCE])));
        out.add(num(Double.parseDouble(db.one("SELECT COALESCE(SUM(commission), 0)" + ok, uid))));
        for (int op = 1; op <= 5; op++) {
            out.add(num(Double.parseDouble(db.one("SELECT COALESCE(SUM(commission), 0)" + ok + " AND operator_id = ?", uid, op))));
        }
        String[] since = {"start of day", "-7 days", "-30 days"};
        for (String column : new String[]{"commission", "amount"}) {
            for (String s : since) {
                out.add(num(Double.parseDouble(db.one("SELECT COALESCE(SUM(" + column + "), 0)" + ok
                        + " AND created_at >= datetime('now', 'localtime', ?)", uid, s))));
            }
            out.add(num(Double.parseDouble(db.one("SELECT COALESCE(SUM(" + column + "), 0)" + ok, uid))));
        }
        out.add(db.one("SELECT COUNT(*)" + ok, uid));
        out.add(db.one("SELECT COUNT(*) FROM topups WHERE user_id = ? AND status = 'Pending'", uid));
        out.add(db.one("SELECT COUNT(*) FROM wallet_requests WHERE user_id = ? AND status = 'Pending'", uid));
        out.add(db.one("SELECT group_topup FROM users WHERE id = ?", uid));
        out.add(db.one("SELECT force_logout FROM users WHERE id = ?", uid));
        out.add(db.one("SELECT COUNT(*) FROM notifications WHERE user_id = ? AND is_read = 0", uid));
        return Xml.reply(out);
    }

    /** Reply: TRUE, then "1" or "0" for operators 1 to 5. */
    static String availableOperators(Db db, Map<String, String> form) throws Exception {
        String uid = db.user(form)[Db.U_ID];
        List<String> out = new ArrayList<>(Arrays.asList("TRUE"));
        for (int op = 1; op <= 5; op++) {
            out.add(db.one("SELECT COUNT(*) FROM user_operators WHERE user_id = ? AND operator_id = ?", uid, op));
        }
        return Xml.reply(out);
    }

    /** The user's commission percent on an operator, or throws when the user lacks it. */
    static double operatorCommission(Db db, String uid, String op, String name) throws Exception {
        String c = db.one("SELECT commission FROM user_operators WHERE user_id = ? AND operator_id = ?", uid, op);
        if (c == null) {
            throw new Exception("The " + name + " operator is not available");
        }
        return Double.parseDouble(c);
    }

    /** Takes amount off the balance (refused when short) and writes the ledger row; returns the new balance. */
    static double debit(Db db, String uid, double amount, String remark, Object topupId) throws Exception {
        double balance = Double.parseDouble(db.one("SELECT balance FROM users WHERE id = ?", uid));
        if (balance < amount) {
            throw new Exception("Insufficient balance");
        }
        db.exec("UPDATE users SET balance = ? WHERE id = ?", balance - amount, uid);
        db.insert("INSERT INTO transactions (user_id, type, amount, balance_after, remark, topup_id, created_at) VALUES (?, 'Debit', ?, ?, ?, ?, ?)",
                uid, amount, balance - amount, remark, topupId, db.now());
        return balance - amount;
    }

    static String txn(long topupId) {
        return String.format("TX%08d", topupId);
    }

    /** Records one top-up; status 'Success', or 'Pending' for an operator that confirms later. Returns its id. */
    static long recordTopUp(Db db, String uid, String op, String mobile, double amount, double percent,
                              Object groupTopUpId, String memberName, String source, String status) throws Exception {
        long id = db.insert("INSERT INTO topups (user_id, operator_id, mobile, amount, commission, status, group_topup_id, member_name, source, created_at) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                uid, op, mobile, amount, amount * percent / 100, status, groupTopUpId, memberName, source, db.now());
        db.exec("UPDATE topups SET txn_id = ? WHERE id = ?", txn(id), id);
        return id;
    }

    /**
     * strData: user id, operator, mobile, amount, device fields, source. Reply: TRUE, message, txn
     * id; for an operator that confirms later FALSE, "Pending", txn id; else FALSE, message.
     */
    static String topUp(Db db, Map<String, String> form) throws Exception {
        String[] u = db.user(form);
        List<String> f = ownFields(db, form, u);
        String op = f.get(1).trim(), mobile = f.get(2).trim();
        List<String[]> ops = db.rows("SELECT name, mobile_pattern, auto_confirm FROM operators WHERE id = ?", op);
        if (ops.isEmpty()) {
            return Xml.reply("FALSE", "Please select operator");
        }
        String name = ops.get(0)[0];
        double percent = operatorCommission(db, u[Db.U_ID], op, name);
        if (!mobile.matches(ops.get(0)[1])) {
            return Xml.reply("FALSE", "Invalid " + name + " mobile number");
        }
        double amount = amount(f.get(3));
        String status = "1".equals(ops.get(0)[2]) ? "Success" : "Pending";
        db.conn.setAutoCommit(false);
        try {
            long id = recordTopUp(db, u[Db.U_ID], op, mobile, amount, percent, null, null, f.get(f.size() - 1), status);
            String txn = txn(id);
            debit(db, u[Db.U_ID], amount, "Top-up " + txn, id);
            db.conn.commit();
            return status.equals("Success")
                    ? Xml.reply("TRUE", "Top-up of " + num(amount) + " to " + mobile + " successful", txn)
                    : Xml.reply("FALSE", "Pending", txn);
        } finally {
            db.conn.rollback();
            db.conn.setAutoCommit(true);
        }
    }

    /**
     * strData: user id, amount, payment mode (1 cash, 2 bank), reference, "0", comment, device
     * fields, type; strBase64Image the receipt or "". Reply: one message (shown whatever it says).
     */
    static String purchaseWallet(Db db, Map<String, String> form) throws Exception {
        String[] u = db.user(form);
        List<String> f = ownFields(db, form, u);
        double amount;
        try {
            amount = amount(f.get(1));
        } catch (Exception e) {
            return Xml.reply(e.getMessage());
        }
        // The comment may hold commas: it runs up to the device fields and the type.
        String comment = String.join(",", f.subList(5, f.size() - DEVICE_FIELDS - 1)).trim();
        String image = form.get("strBase64Image");
        long id = db.insert("INSERT INTO wallet_requests (user_id, amount, payment_mode, reference, comment, receipt, status, created_at) VALUES (?, ?, ?, ?, ?, ?, 'Pending', ?)",
                u[Db.U_ID], amount, f.get(2).trim(), f.get(3).trim(), comment, image == null ? "" : image.trim(), db.now());
        return Xml.reply("Wallet request " + id + " of " + num(amount) + " submitted");
    }

    /** The user's group with its operator, or throws. Columns: id, operator_id, name, operator name, pattern. */
    static String[] ownGroup(Db db, String uid, String groupId) throws Exception {
        List<String[]> r = db.rows("SELECT g.id, g.operator_id, g.name, o.name, o.mobile_pattern FROM groups g JOIN operators o ON o.id = g.operator_id WHERE g.id = ? AND g.user_id = ?",
                Db.trim(groupId), uid);
        if (r.isEmpty()) {
            throw new Exception("Group not found");
        }
        return r.get(0);
    }

    /**
     * intAction 2 creates (strGroup_name, intOperID), 4 renames intGroupID: reply TRUE, message.
     * 3 lists: TRUE, then per group its name, id, member count and operator id.
     */
    static String group(Db db, Map<String, String> form) throws Exception {
        String uid = db.user(form)[Db.U_ID];
        String action = Db.trim(form.get("intAction"));
        String name = form.get("strGroup_name") == null ? "" : form.get("strGroup_name").trim();
        if ("2".equals(action) || "4".equals(action)) {
            if (name.isEmpty()) {
                return Xml.reply("FALSE", "Please enter the group name");
            }
            if ("4".equals(action)) {
                db.exec("UPDATE groups SET name = ? WHERE id = ?", name, ownGroup(db, uid, form.get("intGroupID"))[0]);
                return Xml.reply("TRUE", "Group name updated");
            }
            String op = Db.trim(form.get("intOperID"));
            operatorCommission(db, uid, op, db.one("SELECT name FROM operators WHERE id = ?", op));
            db.insert("INSERT INTO groups (user_id, operator_id, name, created_at) VALUES (?, ?, ?, ?)", uid, op, name, db.now());
            return Xml.reply("TRUE", "Group added successfully");
        }
        List<String[]> rows = db.rows("SELECT g.name, g.id, (SELECT COUNT(*) FROM group_members m WHERE m.group_id = g.id), g.operator_id FROM groups g WHERE g.user_id = ? ORDER BY g.id", uid);
        if (rows.isEmpty()) {
            return Xml.reply("FALSE", "No groups found");
        }
        List<String> out = new ArrayList<>(Arrays.asList("TRUE"));
        for (String[] r : rows) {
            out.addAll(Arrays.asList(r));
        }
        return Xml.reply(out);
    }

    /**
     * intAction 1 removes member intMemberTableID, 2 adds strMobile ("name:mobile, name:mobile"),
     * both reply TRUE, message; 3 lists: TRUE, then "id:name:mobile" per member.
     */
    static String groupMember(Db db, Map<String, String> form) throws Exception {
        String uid = db.user(form)[Db.U_ID];
        String[] g = ownGroup(db, uid, form.get("intGroupID"));
        String action = Db.trim(form.get("intAction"));
        if ("1".equals(action)) {
            if (db.exec("DELETE FROM group_members WHERE id = ? AND group_id = ?", Db.trim(form.get("intMemberTableID")), g[0]) == 0) {
                return Xml.reply("FALSE", "Member not found");
            }
            return Xml.reply("TRUE", "Group member removed");
        }
        if ("2".equals(action)) {
            List<String[]> add = new ArrayList<>();
            for (String entry : form.get("strMobile").split(",")) {
                int colon = entry.lastIndexOf(':');
                String name = colon < 0 ? "" : entry.substring(0, colon).trim();
                String mobile = entry.substring(colon + 1).trim();
                if (name.isEmpty() || !mobile.matches(g[4])) {
                    return Xml.reply("FALSE", "Invalid " + g[3] + " member " + entry.trim());
                }
                add.add(new String[]{name, mobile});
            }
            int count = Integer.parseInt(db.one("SELECT COUNT(*) FROM group_members WHERE group_id = ?", g[0]));
            if (count + add.size() > 100) {
                return Xml.reply("FALSE", "A group holds at most 100 members");
            }
            for (String[] m : add) {
                db.insert("INSERT INTO group_members (group_id, name, mobile, created_at) VALUES (?, ?, ?, ?)", g[0], m[0], m[1], db.now());
            }
            return Xml.reply("TRUE", add.size() + " member(s) added to " + g[2]);
        }
        List<String> out = new ArrayList<>(Arrays.asList("TRUE"));
        for (String[] m : db.rows("SELECT id, name, mobile FROM group_members WHERE group_id = ? ORDER BY id", g[0])) {
            out.add(m[0] + ":" + m[1] + ":" + m[2]);
        }
        return Xml.reply(out);
    }

    /**
     * strData: user id, operator, group id, amount per member, device fields, source. Tops up
     * every member; reply TRUE, message; refusals FALSE, message.
     */
    static String groupTopUp(Db db, Map<String, String> form) throws Exception {
        String[] u = db.user(form);
        String uid = u[Db.U_ID];
        List<String> f = ownFields(db, form, u);
        String[] g = ownGroup(db, uid, f.get(2));
        if (!"1".equals(db.one("SELECT group_topup FROM users WHERE id = ?", uid))) {
            return Xml.reply("FALSE", "Group top-up is not enabled for you");
        }
        if (!g[1].equals(f.get(1).trim())) {
            return Xml.reply("FALSE", "Invalid operator for this group");
        }
        double percent = operatorCommission(db, uid, g[1], g[3]);
        double amount = amount(f.get(3));
        List<String[]> members = db.rows("SELECT name, mobile FROM group_members WHERE group_id = ? ORDER BY id", g[0]);
        if (members.isEmpty()) {
            return Xml.reply("FALSE", "Please add members to the group");
        }
        double total = amount * members.size();
        String status = "1".equals(db.one("SELECT auto_confirm FROM operators WHERE id = ?", g[1])) ? "Success" : "Pending";
        db.conn.setAutoCommit(false);
        try {
            long gt = db.insert("INSERT INTO group_topups (user_id, group_id, operator_id, amount, members, total, status, created_at) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                    uid, g[0], g[1], amount, members.size(), total, status, db.now());
            for (String[] m : members) {
                recordTopUp(db, uid, g[1], m[1], amount, percent, gt, m[0], f.get(f.size() - 1), status);
            }
            debit(db, uid, total, "Group top-up " + gt, null);
            db.conn.commit();
            return Xml.reply("TRUE", "Group top-up of " + num(amount) + " each to " + members.size() + " member(s) of " + g[2]
                    + (status.equals("Success") ? " successful" : " is pending") + " (total " + num(total) + ")");
        } finally {
            db.conn.rollback();
            db.conn.setAutoCommit(true);
        }
    }

    /**
     * Page intPage of PageSize, newest first, strSearch in title or message. Reply: TRUE, then
     * per notification its id, title, message, date and "Read"/"Unread", then the user's total
     * and unread counts; none: FALSE, message.
     */
    static String notifications(Db db, Map<String, String> form) throws Exception {
        String uid = db.user(form)[Db.U_ID];
        int size = Integer.parseInt(form.getOrDefault("PageSize", "10").trim());
        int page = Integer.parseInt(form.getOrDefault("intPage", "1").trim());
        String like = "%" + form.getOrDefault("strSearch", "").trim() + "%";
        List<String[]> rows = db.rows("SELECT id, title, message, created_at, CASE is_read WHEN 1 THEN 'Read' ELSE 'Unread' END FROM notifications WHERE user_id = ? AND (title LIKE ? OR message LIKE ?) ORDER BY created_at DESC, id DESC LIMIT ? OFFSET ?",
                uid, like, like, size, (page - 1) * size);
        if (rows.isEmpty()) {
            return Xml.reply("FALSE", "No notifications found");
        }
        List<String> out = new ArrayList<>(Arrays.asList("TRUE"));
        for (String[] r : rows) {
            out.addAll(Arrays.asList(r));
        }
        out.add(db.one("SELECT COUNT(*) FROM notifications WHERE user_id = ?", uid));
        out.add(db.one("SELECT COUNT(*) FROM notifications WHERE user_id = ? AND is_read = 0", uid));
        return Xml.reply(out);
    }

    /** Marks the user's notifications read. Reply: TRUE, message. */
    static String updateNotifications(Db db, Map<String, String> form) throws Exception {
        int n = db.exec("UPDATE notifications SET is_read = 1 WHERE user_id = ? AND is_read = 0", db.user(form)[Db.U_ID]);
        return Xml.reply("TRUE", n + " notification(s) marked as read");
    }

    /**
     * Reply: one JSON text {"error":{"status":"1","message":..},"er_android_MySlab":[{"operatorId",
     * "operatorName","commission"}..]} with the user's commission per operator.
     */
    static String commission(Db db, Map<String, String> form) throws Exception {
        String uid = db.user(form)[Db.U_ID];
        StringBuilder slabs = new StringBuilder();
        for (String[] r : db.rows("SELECT o.id, o.name, c.commission FROM user_operators c JOIN operators o ON o.id = c.operator_id WHERE c.user_id = ? ORDER BY o.id", uid)) {
            slabs.append(slabs.length() == 0 ? "" : ",").append("{\"operatorId\":\"").append(r[0]).append("\",\"operatorName\":\"")
                    .append(r[1]).append("\",\"commission\":\"").append(num(Double.parseDouble(r[2]))).append("\"}");
        }
        return Xml.reply("{\"error\":{\"status\":\"1\",\"message\":\"Success\"},\"er_android_MySlab\":[" + slabs + "]}");
    }
}
