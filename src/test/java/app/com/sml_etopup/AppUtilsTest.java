/*
 * Checks the reply parsing helpers on one XML reply: the raw text list keeps every value in order,
 * blanks included, while normalizing trims, collapses inner spaces, decodes the entity and drops
 * blank entries.
 */
package app.com.sml_etopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    private static final String REPLY = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Response>\n"
            + "  <v>TRUE</v>\n  <v>  Code   sent \n</v>\n  <v>   </v>\n  <v/>\n  <v>Shop &amp; Co</v>\n</Response>\n";

    @Test
    public void replyTextsKeepOrderAndBlanksAreDropped() {
        ArrayList<String> texts = AppUtils.parseXmlTexts(REPLY);
        // The raw list must still hold a whitespace-only entry, which proves blanks are removed by
        // normalizeList and not by the string overload of parseXmlTexts.
        assertTrue(texts.stream().anyMatch(t -> t.trim().isEmpty()));

        assertEquals(Arrays.asList("TRUE", "Code sent", "Shop & Co"), AppUtils.normalizeList(texts));
        // Parsing the document first and then taking its texts drops the blank and empty elements
        // but keeps spacing, so "  Code   sent \n" stays untrimmed while &amp; is still decoded to
        // &.
        assertEquals(Arrays.asList("TRUE", "  Code   sent \n", "Shop & Co"), AppUtils.parseXmlTexts(AppUtils.parseXml(REPLY)));
    }
}
