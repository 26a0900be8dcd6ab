// Stand-in backend for tests and local runs: builds the XML replies the app parses.
package stub.backend;

import java.util.Arrays;
import java.util.List;

/**
 * A reply is a flat list of texts; the app drops blank texts and reads the rest by index, so a
 * blank or null text is sent as "-" to keep the indexes in place.
 */
public final class Xml {
    private Xml() {
    }

    public static String reply(String... texts) {
        return reply(Arrays.asList(texts));
    }

    public static String reply(List<String> texts) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><Response>");
        for (String t : texts) {
            sb.append("<v>").append(escape(t == null || t.trim().isEmpty() ? "-" : t)).append("</v>");
        }
        return sb.append("</Response>").toString();
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
