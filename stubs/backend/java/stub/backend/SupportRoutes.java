// Stand-in backend for tests and local runs: support categories, tickets and ticket chat.
package stub.backend;

import java.util.List;
import java.util.Map;

/**
 * The endpoints of SupportFragment and TicketChatFragment. These requests name the user by
 * intUserID only. A sent image is kept as Base64 under a file name, and replies link it as
 * LINK + name.
 */
public final class SupportRoutes {
    static final String LINK = "http://portal.example/Support/";

    private SupportRoutes() {
    }

    public static void register(Map<String, Handler> routes, Db db) {
        routes.put("Categories", f -> categories(db));
        routes.put("Tickets", f -> tickets(db, f));
        routes.put("RaiseTicket", f -> raiseTicket(db, f));
        routes.put("TicketChat", f -> chat(db, f));
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** Reply: TRUE, then id and name of each category. */
    static String categories(Db db) throws Exception {
        return ReportRoutes.rowsReply(db.rows("SELECT id, name FROM support_categories ORDER BY id"), "No categories found");
    }

    /**
     * Reply: TRUE, then 15 per ticket, newest first: id, user id, category id, category, subject,
     * message, status, priority, created, resolved ("-" while open), user name, user type, image
     * name ("0" for none), message count, full name.
     */
    static String tickets(Db db, Map<String, String> form) throws Exception {
        String userId = db.user(form)[Db.U_ID];
        return ReportRoutes.rowsReply(db.rows("SELECT t.id, t.user_id, t.category_id, c.name, t.subject, t.message, t.status, "
                + "t.priority, t.created_on, t.resolved_on, u.user_name, 'Retailer', "
                + "CASE WHEN t.image_name = '' THEN '0' ELSE t.image_name END, "
                + "(SELECT COUNT(*) FROM ticket_messages m WHERE m.ticket_id = t.id), u.name "
                + "FROM tickets t JOIN support_categories c ON c.id = t.category_id JOIN users u ON u.id = t.user_id "
                + "WHERE t.user_id = ? ORDER BY t.id DESC", userId), "No tickets found");
    }

    /** Stores the ticket (and its message as the chat's first). Reply: the message to show. */
    static String raiseTicket(Db db, Map<String, String> form) throws Exception {
        String[] u = db.user(form);
        if (db.one("SELECT id FROM support_categories WHERE id = ?", Db.trim(form.get("intCategory"))) == null) {
            return Xml.reply("Select a valid category");
        }
        if (blank(form.get("strSub")) || blank(form.get("strMsg"))) {
            return Xml.reply("Subject and message are required");
        }
        String now = db.now();
        String image = blank(form.get("strBase64Image")) ? "" : form.get("strBase64Image").trim();
        long id = db.insert("INSERT INTO tickets (user_id, category_id, subject, message, priority, image_base64, created_on) "
                        + "VALUES (?, ?, ?, ?, ?, ?, ?)", u[Db.U_ID], Db.trim(form.get("intCategory")), form.get("strSub").trim(),
                form.get("strMsg").trim(), blank(form.get("strPreority")) ? "high" : form.get("strPreority").trim(), image, now);
        String name = image.isEmpty() ? "" : "ticket_" + id + ".jpg";
        db.exec("UPDATE tickets SET image_name = ? WHERE id = ?", name, id);
        db.insert("INSERT INTO ticket_messages (ticket_id, user_id, sender_name, message, image_name, image_base64, created_on) "
                + "VALUES (?, ?, ?, ?, ?, ?, ?)", id, u[Db.U_ID], u[Db.U_FULL_NAME], form.get("strMsg").trim(), name, image, now);
        return Xml.reply("Ticket " + id + " raised successfully");
    }

    /**
     * intButtonValue "1" stores strMsg (and strImg, a Base64 image, blank for none) on ticket
     * strTcktNo: reply TRUE, message. "0" lists the chat: TRUE, then 11 per message, oldest first:
     * sender id (0 for support), ticket id, sender type, sender name, support's text ("0" on the
     * user's messages), user's text ("0" on support's), resolved flag, time, support's image link,
     * user's image link (links "NA" for none), message id.
     */
    static String chat(Db db, Map<String, String> form) throws Exception {
        String[] u = db.user(form);
        String ticket = db.one("SELECT id FROM tickets WHERE id = ? AND user_id = ?", Db.trim(form.get("strTcktNo")), u[Db.U_ID]);
        if (ticket == null) {
            return Xml.reply("FALSE", "Ticket not found");
        }
        if ("1".equals(Db.trim(form.get("intButtonValue")))) {
            if (blank(form.get("strMsg"))) {
                return Xml.reply("FALSE", "Type a message");
            }
            String image = blank(form.get("strImg")) ? "" : form.get("strImg").trim();
            long id = db.insert("INSERT INTO ticket_messages (ticket_id, user_id, sender_name, message, image_base64, created_on) "
                    + "VALUES (?, ?, ?, ?, ?, ?)", ticket, u[Db.U_ID], u[Db.U_FULL_NAME], form.get("strMsg").trim(), image, db.now());
            db.exec("UPDATE ticket_messages SET image_name = ? WHERE id = ?", image.isEmpty() ? "" : "chat_" + id + ".jpg", id);
            return Xml.reply("TRUE", "Message sent");
        }
        List<String[]> rows = db.rows("SELECT COALESCE(m.user_id, 0), m.ticket_id, "
                + "CASE WHEN m.user_id IS NULL THEN 'Support' ELSE 'Retailer' END, m.sender_name, "
                + "CASE WHEN m.user_id IS NULL THEN m.message ELSE '0' END, CASE WHEN m.user_id IS NULL THEN '0' ELSE m.message END, "
                + "CASE t.status WHEN 'Resolved' THEN '1' ELSE '0' END, m.created_on, "
                + "CASE WHEN m.user_id IS NULL AND m.image_name <> '' THEN ? || m.image_name ELSE 'NA' END, "
                + "CASE WHEN m.user_id IS NOT NULL AND m.image_name <> '' THEN ? || m.image_name ELSE 'NA' END, m.id "
                + "FROM ticket_messages m JOIN tickets t ON t.id = m.ticket_id WHERE m.ticket_id = ? ORDER BY m.id", LINK, LINK, ticket);
        return rows.isEmpty() ? Xml.reply("TRUE") : ReportRoutes.rowsReply(rows, "");
    }
}
