// Stand-in backend for tests and local runs: the SQLite connection and small query helpers.
package stub.backend;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Every value goes in as a parameter; every column comes back as a String (null stays null). */
public class Db {
    /** Column indexes of the array that user(form) returns. */
    public static final int U_ID = 0, U_NAME = 1, U_KEY = 2, U_SALT = 3, U_DESIGNATION = 4,
            U_FULL_NAME = 5, U_EMAIL = 6, U_MOBILE = 7, U_BALANCE = 8;

    public final Connection conn;

    public Db(Connection conn) {
        this.conn = conn;
    }

    private PreparedStatement prepare(String sql, int keys, Object... params) throws Exception {
        PreparedStatement ps = conn.prepareStatement(sql, keys);
        for (int i = 0; i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
        return ps;
    }

    public List<String[]> rows(String sql, Object... params) throws Exception {
        List<String[]> out = new ArrayList<>();
        try (PreparedStatement ps = prepare(sql, Statement.NO_GENERATED_KEYS, params);
             ResultSet rs = ps.executeQuery()) {
            int n = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                String[] row = new String[n];
                for (int i = 0; i < n; i++) {
                    row[i] = rs.getString(i + 1);
                }
                out.add(row);
            }
        }
        return out;
    }

    /** First column of the first row, or null. */
    public String one(String sql, Object... params) throws Exception {
        List<String[]> r = rows(sql, params);
        return r.isEmpty() ? null : r.get(0)[0];
    }

    public int exec(String sql, Object... params) throws Exception {
        try (PreparedStatement ps = prepare(sql, Statement.NO_GENERATED_KEYS, params)) {
            return ps.executeUpdate();
        }
    }

    /** Runs an INSERT and returns the generated row id. */
    public long insert(String sql, Object... params) throws Exception {
        try (PreparedStatement ps = prepare(sql, Statement.RETURN_GENERATED_KEYS, params)) {
            ps.executeUpdate();
            try (ResultSet rs = ps.getGeneratedKeys()) {
                return rs.next() ? rs.getLong(1) : -1;
            }
        }
    }

    /**
     * The signed-in user named by the plain strUserName field that every request carries (the
     * session's user name, which the login reply hands out at index 7), or by intUserID when a
     * request has no user name. Columns as the U_ constants; throws when there is no such user.
     */
    public String[] user(Map<String, String> form) throws Exception {
        String cols = "SELECT id, user_name, member_key, member_salt, designation, name, email, mobile, balance FROM users ";
        List<String[]> r = rows(cols + "WHERE user_name = ?", trim(form.get("strUserName")));
        if (r.isEmpty() && form.get("intUserID") != null) {
            r = rows(cols + "WHERE id = ?", trim(form.get("intUserID")));
        }
        if (r.isEmpty()) {
            throw new Exception("Invalid user");
        }
        return r.get(0);
    }

    /** strData decrypted with the member key and salt of user(form). */
    public String plainData(Map<String, String> form) throws Exception {
        String[] u = user(form);
        try {
            return Cipher.decrypt(form.get("strData"), u[U_KEY].toCharArray(), u[U_SALT].getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new Exception("Invalid request data");
        }
    }

    /** The comma-separated fields of plainData(form), empty fields kept. */
    public List<String> fields(Map<String, String> form) throws Exception {
        return new ArrayList<>(Arrays.asList(plainData(form).split(",", -1)));
    }

    /** Encrypts a text for user u with the member key and salt (as the app decrypts it). */
    public static String encryptFor(String[] u, String text) throws Exception {
        return Cipher.encrypt(text, u[U_KEY].toCharArray(), u[U_SALT].getBytes(StandardCharsets.UTF_8));
    }

    /** Current local time as 'YYYY-MM-DD HH:MM:SS', the format of every stored date. */
    public String now() throws Exception {
        return one("SELECT datetime('now', 'localtime')");
    }

    static String trim(String s) {
        return s == null ? null : s.trim();
    }
}
