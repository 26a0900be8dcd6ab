// Stand-in backend for tests and local runs: password, M-PIN, mobile numbers, provinces and profile.
package stub.backend;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The endpoints of SettingsFragment and ProfileFragment. Mobile type 1 is users.mobile, type 2
 * users.alt_mobile; a number's operator is the one whose pattern it fits. A mobile update's
 * 6-digit code goes to otp_codes with purpose 'mobile_update' and the new number as target.
 */
public final class ProfileRoutes {
    private static final SecureRandom RANDOM = new SecureRandom();

    private ProfileRoutes() {
    }

    public static void register(Map<String, Handler> routes, Db db) {
        routes.put("UpdatePassword", f -> updatePassword(db, f));
        routes.put("ResetMpin", f -> resetMpin(db, f));
        routes.put("MobileDetails", f -> mobileDetails(db, f));
        routes.put("OtpForMobileUpdate", f -> otpForMobileUpdate(db, f));
        routes.put("ExpireMobileUpdate", f -> expireMobileUpdate(db, f));
        routes.put("RemoveAlternateNumber", f -> removeAlternate(db, f));
        routes.put("Provinces", f -> provinces(db));
        routes.put("UserProfile", f -> profile(db, f));
        routes.put("UpdateProfile", f -> updateProfile(db, f));
    }

    /** The id of the operator whose pattern the number fits, or "0". */
    static String operatorOf(Db db, String mobile) throws Exception {
        for (String[] o : db.rows("SELECT id, mobile_pattern FROM operators ORDER BY id")) {
            if (mobile != null && mobile.matches(o[1])) {
                return o[0];
            }
        }
        return "0";
    }

    /** strData: old password, new password, user id, log id, device fields. Reply: TRUE, message. */
    static String updatePassword(Db db, Map<String, String> form) throws Exception {
        String[] u = db.user(form);
        List<String> f = db.fields(form);
        if (f.size() < 3 || !f.get(2).trim().equals(u[Db.U_ID])) {
            return Xml.reply("FALSE", "Invalid request");
        }
        if (!f.get(0).equals(db.one("SELECT password FROM users WHERE id = ?", u[Db.U_ID]))) {
            return Xml.reply("FALSE", "Old password is incorrect");
        }
        if (f.get(1).trim().length() < 6) {
            return Xml.reply("FALSE", "New password must have at least 6 characters");
        }
        db.exec("UPDATE users SET password = ? WHERE id = ?", f.get(1), u[Db.U_ID]);
        return Xml.reply("TRUE", "Password changed successfully");
    }

    /** Stores a new 4-digit M-PIN. Reply: TRUE, message. */
    static String resetMpin(Db db, Map<String, String> form) throws Exception {
        String[] u = db.user(form);
        db.exec("UPDATE users SET mpin = ? WHERE id = ?", String.format("%04d", RANDOM.nextInt(10000)), u[Db.U_ID]);
        String mobile = u[Db.U_MOBILE] == null ? "" : u[Db.U_MOBILE];
        return Xml.reply("TRUE", "M-PIN reset successfully; the new M-PIN is sent to your mobile ending "
                + mobile.substring(Math.max(0, mobile.length() - 3)));
    }

    /**
     * intType 1 or 2. Reply: TRUE, then the number of that type and after it the other stored
     * number, 4 texts each: user name, mobile, operator id, mobile type; else FALSE, message.
     */
    static String mobileDetails(Db db, Map<String, String> form) throws Exception {
        String[] u = db.user(form);
        String[] numbers = db.rows("SELECT mobile, alt_mobile FROM users WHERE id = ?", u[Db.U_ID]).get(0);
        int first = "2".equals(Db.trim(form.get("intType"))) ? 1 : 0;
        if (numbers[first] == null || numbers[first].isEmpty()) {
            return Xml.reply("FALSE", first == 1 ? "No alternate number found" : "No mobile number found");
        }
        List<String> out = new ArrayList<>();
        out.add("TRUE");
        for (int i : new int[]{first, 1 - first}) {
            if (numbers[i] != null && !numbers[i].isEmpty()) {
                out.add(u[Db.U_NAME]);
                out.add(numbers[i]);
                out.add(operatorOf(db, numbers[i]));
                out.add(String.valueOf(i + 1));
            }
        }
        return Xml.reply(out);
    }

    /** Null when mobile fits the operator's pattern and type is 1 or 2, else the refusal. */
    static String checkNumber(Db db, String mobile, String operatorId, String type) throws Exception {
        String pattern = db.one("SELECT mobile_pattern FROM operators WHERE id = ?", Db.trim(operatorId));
        if (pattern == null || mobile == null || !mobile.trim().matches(pattern)) {
            return "Mobile number does not fit the operator";
        }
        if (!"1".equals(Db.trim(type)) && !"2".equals(Db.trim(type))) {
            return "Select the mobile type";
        }
        return null;
    }

    /** strMobile, intOperaterID, intMobType: stores a code for the new number. Reply: TRUE, message. */
    static String otpForMobileUpdate(Db db, Map<String, String> form) throws Exception {
        String[] u = db.user(form);
        String refusal = checkNumber(db, form.get("strMobile"), form.get("intOperaterID"), form.get("intMobType"));
        if (refusal != null) {
            return Xml.reply("FALSE", refusal);
        }
        db.exec("UPDATE otp_codes SET used = 1 WHERE user_id = ? AND purpose = 'mobile_update'", u[Db.U_ID]);
        db.insert("INSERT INTO otp_codes (user_id, purpose, code, target, created_at) VALUES (?, 'mobile_update', ?, ?, ?)",
                u[Db.U_ID], String.format("%06d", RANDOM.nextInt(1000000)), form.get("strMobile").trim(), db.now());
        return Xml.reply("TRUE", "OTP sent to " + form.get("strMobile").trim());
    }

    /**
     * strNewMobileNumber, intNewOperaterID, intMobileType, strOTP: checks the code sent for that
     * number, expires it and stores the number as the given type. Reply: TRUE or FALSE, message.
     */
    static String expireMobileUpdate(Db db, Map<String, String> form) throws Exception {
        String[] u = db.user(form);
        String mobile = Db.trim(form.get("strNewMobileNumber"));
        String refusal = checkNumber(db, mobile, form.get("intNewOperaterID"), form.get("intMobileType"));
        if (refusal != null) {
            return Xml.reply("FALSE", refusal);
        }
        List<String[]> r = db.rows("SELECT id, code FROM otp_codes WHERE user_id = ? AND purpose = 'mobile_update' AND used = 0 "
                + "AND target = ? ORDER BY id DESC LIMIT 1", u[Db.U_ID], mobile);
        if (r.isEmpty() || !r.get(0)[1].equals(Db.trim(form.get("strOTP")))) {
            return Xml.reply("FALSE", "Invalid OTP");
        }
        db.exec("UPDATE otp_codes SET used = 1 WHERE id = ?", r.get(0)[0]);
        db.exec("UPDATE users SET " + ("1".equals(Db.trim(form.get("intMobileType"))) ? "mobile" : "alt_mobile")
                + " = ? WHERE id = ?", mobile, u[Db.U_ID]);
        return Xml.reply("TRUE", "Mobile number updated successfully");
    }

    /** strAlterMobile must be the stored alternate number. Reply: TRUE or FALSE, message. */
    static String removeAlternate(Db db, Map<String, String> form) throws Exception {
        String[] u = db.user(form);
        if (db.exec("UPDATE users SET alt_mobile = NULL WHERE id = ? AND alt_mobile = ?",
                u[Db.U_ID], Db.trim(form.get("strAlterMobile"))) == 0) {
            return Xml.reply("FALSE", "Alternate number not found");
        }
        return Xml.reply("TRUE", "Alternate number removed");
    }

    /** Reply (no status): id and name of each province. */
    static String provinces(Db db) throws Exception {
        List<String> out = new ArrayList<>();
        for (String[] p : db.rows("SELECT id, name FROM provinces ORDER BY id")) {
            out.add(p[0]);
            out.add(p[1]);
        }
        return Xml.reply(out);
    }

    /**
     * Reply (no status): email ("NA" for none), mobile, full name, user id, province id, province,
     * city, address, user name, gender code.
     */
    static String profile(Db db, Map<String, String> form) throws Exception {
        String[] u = db.user(form);
        List<String[]> r = db.rows("SELECT COALESCE(NULLIF(u.email, ''), 'NA'), u.mobile, u.name, u.id, u.province_id, p.name, "
                + "u.city, u.address, u.user_name, u.gender FROM users u LEFT JOIN provinces p ON p.id = u.province_id "
                + "WHERE u.id = ?", u[Db.U_ID]);
        return Xml.reply(r.get(0));
    }

    /**
     * strData: user id, name, email or "NA", gender code, mobile, province id, province name, city,
     * address, source type, device fields, six "0". Reply: TRUE or FALSE, message.
     */
    static String updateProfile(Db db, Map<String, String> form) throws Exception {
        String[] u = db.user(form);
        List<String> f = CoreRoutes.ownFields(db, form, u);
        if (f.size() < 10 || SupportRoutes.blank(f.get(1)) || SupportRoutes.blank(f.get(4))) {
            return Xml.reply("FALSE", "Invalid profile data");
        }
        if (db.one("SELECT id FROM provinces WHERE id = ?", f.get(5).trim()) == null) {
            return Xml.reply("FALSE", "Select a valid province");
        }
        db.exec("UPDATE users SET name = ?, email = ?, gender = ?, mobile = ?, province_id = ?, city = ?, address = ? WHERE id = ?",
                f.get(1).trim(), f.get(2).trim(), f.get(3).trim(), f.get(4).trim(), f.get(5).trim(), f.get(7).trim(),
                f.get(8).trim(), u[Db.U_ID]);
        return Xml.reply("TRUE", "Profile updated successfully");
    }
}
