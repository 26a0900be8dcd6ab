// Stand-in backend for tests and local runs: the reports, dispute, pending check and member statuses.
package stub.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The endpoints of SingleReportFragment and GroupTopUpReportAdapter. A report lists the signed-in
 * user's rows page by page (PageSize, intPage), newest first, with the filter sheet's strSearch
 * clause read as its conditions, whose values go in as parameters; its tables carry the aliases
 * and column names that clause uses.
 * Reply: TRUE, then each row's fields in the order the handler reads them; else FALSE, message.
 */
public final class ReportRoutes {

    private ReportRoutes() {
    }

    /** A number as text without trailing zeros: 100.0 -> "100", 1.75 -> "1.75". */
    static String n(String expr) {
        return "rtrim(rtrim(printf('%.2f', " + expr + "), '0'), '.')";
    }

    public static void register(Map<String, Handler> routes, Db db) {
        // 17 per row: transaction id (the number shown, sent back by dispute and pending check),
        // user name, full name, operator, user mobile, mobile topped up, date, amount, operator id,
        // deducted amount, province, mode, status, API type, top-up id, operator transaction id,
        // comment. Filter: l.mobile_number, c.source, c.operator_id.
        report(routes, db, "TopUpReport",
                "c.txn_id, u.user_name, u.name, o.name, u.mobile, l.mobile_number, c.created_at, " + n("c.amount")
                        + ", c.operator_id, " + n("c.amount - c.commission") + ", p.name, "
                        + "CASE c.source WHEN '3' THEN 'Mobile app' WHEN '2' THEN 'Web' ELSE 'Other' END, c.status, "
                        + "'Direct', c.id, c.txn_id, COALESCE(c.member_name, 'Mobile top-up')",
                "topups c JOIN (SELECT id, mobile AS mobile_number FROM topups) l ON l.id = c.id "
                        + "JOIN users u ON u.id = c.user_id JOIN operators o ON o.id = c.operator_id "
                        + "LEFT JOIN provinces p ON p.id = u.province_id",
                "c.user_id = ?", "c.created_at DESC, c.id DESC");
        // 9 per row: user name, full name, IP, login time, activity type, description, OS, IMEI,
        // id. Filter: DATE(l.last_login_datetime).
        report(routes, db, "LogReport",
                "u.user_name, u.name, l.ip_address, l.last_login_datetime, 'Login', 'Login ' || l.status, l.os_details, l.imei, l.id",
                "(SELECT id, user_id, ip_address, os_details, imei, status, created_at AS last_login_datetime FROM login_logs) l "
                        + "JOIN users u ON u.id = l.user_id",
                "l.user_id = ?", "l.last_login_datetime DESC, l.id DESC");
        // 10 per row: id, full name, mobile, email, amount, payment mode, comment, receipt image
        // name ("0" for none), status (Approved shown as Success), date. Filter: w.request_amt,
        // w.status ('0' Pending, '1' Approved, '2' any other).
        report(routes, db, "WalletRequestReport",
                "w.id, u.name, u.mobile, u.email, " + n("w.request_amt") + ", CASE w.payment_mode WHEN '1' THEN 'Cash' ELSE 'Bank' END, "
                        + "w.comment, CASE WHEN w.receipt = '' THEN '0' ELSE 'wallet_' || w.id || '.jpg' END, "
                        + "w.status_text, w.created_at",
                "(SELECT id, user_id, amount AS request_amt, payment_mode, comment, receipt, "
                        + "CASE status WHEN 'Approved' THEN 'Success' ELSE status END AS status_text, "
                        + "CASE status WHEN 'Pending' THEN '0' WHEN 'Approved' THEN '1' ELSE '2' END AS status, created_at "
                        + "FROM wallet_requests) w JOIN users u ON u.id = w.user_id",
                "w.user_id = ?", "w.created_at DESC, w.id DESC");
        // 10 per row (successful top-ups): full name, mobile topped up, user name, user type,
        // operator, commission, date, amount, deducted amount, id. Filter: r.mobile_number,
        // c.operator_id, DATE(c.created_on).
        report(routes, db, "CommissionReport",
                "u.name, r.mobile_number, u.user_name, CASE u.designation WHEN '4' THEN 'Retailer' ELSE 'Distributor' END, o.name, "
                        + n("c.commission") + ", c.created_on, " + n("c.amount") + ", " + n("c.amount - c.commission") + ", c.id",
                "(SELECT id, user_id, operator_id, amount, commission, status, created_at AS created_on FROM topups) c "
                        + "JOIN (SELECT id, mobile AS mobile_number FROM topups) r ON r.id = c.id "
                        + "JOIN users u ON u.id = c.user_id JOIN operators o ON o.id = c.operator_id",
                "c.user_id = ? AND c.status = 'Success'", "c.created_on DESC, c.id DESC");
        // 9 per row: transaction no, full name, user name, amount, balance after, description,
        // date, type (Credit/Debit), id. Filter: l.username, t.trans_type ('1' Credit, '2' Debit),
        // DATE(t.trans_date_time).
        report(routes, db, "TransactionReport",
                "'TR' || printf('%06d', t.id), l.full_name, l.username, " + n("t.amount") + ", " + n("t.balance_after")
                        + ", COALESCE(t.remark, t.type), t.trans_date_time, t.type, t.id",
                "(SELECT id, user_id, type, CASE type WHEN 'Credit' THEN '1' ELSE '2' END AS trans_type, amount, balance_after, "
                        + "remark, created_at AS trans_date_time FROM transactions) t "
                        + "JOIN (SELECT id, user_name AS username, name AS full_name FROM users) l ON l.id = t.user_id",
                "t.user_id = ?", "t.trans_date_time DESC, t.id DESC");
        // 5 per row: sender's user name, sender's full name, amount, date, id. Filter:
        // w.transfer_amt, l.full_name (the sender), DATE(w.created_on).
        report(routes, db, "FundReceivedReport",
                "l.username, l.full_name, " + n("w.transfer_amt") + ", w.created_on, w.id",
                "fund_transfers w JOIN (SELECT id, user_name AS username, name AS full_name FROM users) l ON l.id = w.from_user_id",
                "w.to_user_id = ?", "w.created_on DESC, w.id DESC");
        // 7 per row: group top-up id (sent back as intGroupID), group name, status (Success shown
        // as Completed), amount per member, total, operator, date.
        report(routes, db, "GroupTopUpReport",
                "c.id, g.name, CASE c.status WHEN 'Success' THEN 'Completed' ELSE c.status END, " + n("c.amount") + ", "
                        + n("c.total") + ", o.name, c.created_at",
                "group_topups c JOIN groups g ON g.id = c.group_id JOIN operators o ON o.id = c.operator_id",
                "c.user_id = ?", "c.created_at DESC, c.id DESC");
        // 7 per row: transaction id, mobile topped up, full name, amount, date, status, id.
        report(routes, db, "ReversedTransactionReport",
                "c.txn_id, c.mobile, u.name, " + n("r.amount") + ", r.reversed_on, r.status, r.id",
                "reversed_transactions r JOIN topups c ON c.id = r.topup_id JOIN users u ON u.id = r.user_id",
                "r.user_id = ?", "r.reversed_on DESC, r.id DESC");

        routes.put("Dispute", f -> dispute(db, f));
        routes.put("PendingStatus", f -> pendingStatus(db, f));
        routes.put("GroupTopUpMemberStatus", f -> memberStatus(db, f));
    }

    /** One report: the given columns of the user's rows (where holds the one '?', the user id). */
    static void report(Map<String, Handler> routes, Db db, String path, String columns, String from,
                       String where, String order) {
        routes.put(path, form -> {
            String userId = db.user(form)[Db.U_ID];
            int size = Math.max(1, number(form.get("PageSize"), 10));
            int page = Math.max(1, number(form.get("intPage"), 1));
            List<Object> params = new ArrayList<>();
            params.add(userId);
            String search = search(form.get("strSearch"), params);
            params.add(size);
            params.add((page - 1) * size);
            List<String[]> rows = db.rows("SELECT " + columns + " FROM " + from + " WHERE " + where + search
                    + " ORDER BY " + order + " LIMIT ? OFFSET ?", params.toArray());
            return rowsReply(rows, "No record found");
        });
    }

    /**
     * One condition of the filter sheet's clause: "and column ='value'" (a quote in the value
     * doubled, as in an SQL literal) or "AND DATE(column) BETWEEN "from" AND "to"".
     */
    static final Pattern CONDITION = Pattern.compile("\\s*and\\s+(?:([a-z_]+\\.[a-z_]+)\\s*=\\s*'((?:[^']|'')*)'"
            + "|DATE\\(([a-z_]+\\.[a-z_]+)\\)\\s+BETWEEN\\s+\"([^\"]*)\"\\s+AND\\s+\"([^\"]*)\")\\s*", Pattern.CASE_INSENSITIVE);

    /** The clause's conditions as " AND column = ?" parts, their values added to params; throws on any other text. */
    static String search(String clause, List<Object> params) throws Exception {
        StringBuilder sql = new StringBuilder();
        Matcher m = CONDITION.matcher(clause == null ? "" : clause);
        for (int at = 0; at < m.regionEnd(); at = m.end()) {
            if (!m.region(at, m.regionEnd()).lookingAt()) {
                throw new Exception("Invalid search");
            }
            if (m.group(1) != null) {
                sql.append(" AND ").append(m.group(1)).append(" = ?");
                params.add(m.group(2).replace("''", "'"));
            } else {
                sql.append(" AND DATE(").append(m.group(3)).append(") BETWEEN ? AND ?");
                params.add(m.group(4));
                params.add(m.group(5));
            }
        }
        return sql.toString();
    }

    /** TRUE followed by every field of every row, or FALSE and the message when there are none. */
    static String rowsReply(List<String[]> rows, String none) {
        if (rows.isEmpty()) {
            return Xml.reply("FALSE", none);
        }
        List<String> out = new ArrayList<>();
        out.add("TRUE");
        for (String[] row : rows) {
            for (String v : row) {
                out.add(v);
            }
        }
        return Xml.reply(out);
    }

    static int number(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return fallback;
        }
    }

    /** The user's top-up named by its id or its transaction no: id, txn_id, status; or null. */
    static String[] topup(Db db, String userId, String ref) throws Exception {
        List<String[]> r = db.rows("SELECT id, txn_id, status FROM topups WHERE user_id = ? AND (CAST(id AS TEXT) = ? OR txn_id = ?)",
                userId, Db.trim(ref), Db.trim(ref));
        return r.isEmpty() ? null : r.get(0);
    }

    /** inRechrid names a Success top-up, strmsg the message. Reply: the message to show. */
    static String dispute(Db db, Map<String, String> form) throws Exception {
        String userId = db.user(form)[Db.U_ID];
        String[] t = topup(db, userId, form.get("inRechrid"));
        if (t == null) {
            return Xml.reply("Transaction not found");
        }
        if (!"Success".equals(t[2])) {
            return Xml.reply("A dispute can be raised only for a successful top-up");
        }
        if (db.one("SELECT id FROM disputes WHERE topup_id = ? AND status = 'Open'", t[0]) != null) {
            return Xml.reply("A dispute is already open for " + t[1]);
        }
        long id = db.insert("INSERT INTO disputes (topup_id, user_id, message, created_on) VALUES (?, ?, ?, ?)",
                t[0], userId, form.get("strmsg") == null ? "" : form.get("strmsg"), db.now());
        return Xml.reply("Dispute " + id + " raised for " + t[1]);
    }

    /** strStrTransactionID names a Pending top-up; the operator confirms it now. Reply: TRUE, message. */
    static String pendingStatus(Db db, Map<String, String> form) throws Exception {
        String userId = db.user(form)[Db.U_ID];
        String[] t = topup(db, userId, form.get("strStrTransactionID"));
        if (t == null) {
            return Xml.reply("FALSE", "Transaction not found");
        }
        if (!"Pending".equals(t[2])) {
            return Xml.reply("FALSE", "Transaction " + t[1] + " is " + t[2]);
        }
        db.exec("UPDATE topups SET status = 'Success' WHERE id = ?", t[0]);
        // A group top-up is settled once none of its members' top-ups is pending.
        db.exec("UPDATE group_topups SET status = 'Success' WHERE id = (SELECT group_topup_id FROM topups WHERE id = ?) "
                + "AND NOT EXISTS (SELECT 1 FROM topups p WHERE p.group_topup_id = group_topups.id AND p.status = 'Pending')", t[0]);
        return Xml.reply("TRUE", "Transaction " + t[1] + " is Success");
    }

    /** intGroupID is a group top-up's id. Reply: TRUE, then per member: mobile, status, amount, name. */
    static String memberStatus(Db db, Map<String, String> form) throws Exception {
        String userId = db.user(form)[Db.U_ID];
        List<String[]> rows = db.rows("SELECT mobile, status, " + n("amount") + ", COALESCE(member_name, mobile) FROM topups "
                + "WHERE group_topup_id = ? AND user_id = ? ORDER BY id", Db.trim(form.get("intGroupID")), userId);
        return rowsReply(rows, "No member top-ups found");
    }
}
