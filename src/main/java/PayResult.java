/**
 * One mode's payment, as PayCodeResolver.createPayment works it out from /dcn.bin and GameMenu
 * sends it.
 */
public class PayResult {
    public String code;         // destination number of the paid SMS
    public String content;      // text of the paid SMS
    public int unitPrice;       // price slot (1 or 2) the code came from
    /**
     * An amount of 6 with unitPrice 2 gives messageCount 3.
     */
    public int messageCount;    // paid messages: the amount divided by unitPrice
    public String productName;  // product text shown on the price screen
    public String freeCode;     // destination of the free SMS ('X' destinations only)
    public String freeContent;  // text of the free SMS
}
