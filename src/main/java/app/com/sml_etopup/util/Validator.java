/*
 * Form fields are tested with isEmpty, which treats null and zero-length text alike but counts
 * spaces as content, so "  " is not empty.
 */
package app.com.sml_etopup.util;

/**
 * Input checks shared by the forms.
 */
public class Validator {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
