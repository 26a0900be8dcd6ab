package app.com.sml_etopup.model;

/**
 * One member's top-up status in a group top-up, shown in the three texts of a report row.
 */
public class MemberStatusItem {

    private String firstValue;
    private String secondValue;
    private String thirdValue;
    private String fourthValue;

    public MemberStatusItem(String firstValue, String secondValue, String thirdValue,
                            String fourthValue) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
        this.fourthValue = fourthValue;
    }

    public String getFirstValue() {
        return firstValue;
    }

    public String getSecondValue() {
        return secondValue;
    }

    public String getThirdValue() {
        return thirdValue;
    }
}
