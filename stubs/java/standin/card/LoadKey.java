/*
 * Stand-in: the load (圈存) key that the simulated city card and the stand-in recharge server share,
 * as a real card and its issuer's server share keys. MAC1 proves to the server that the card was
 * initialised for this load; MAC2 proves to the card that the server approved it. Not the real
 * card algorithm: an HMAC over the same fields, cut to the 4 bytes that the APDUs carry.
 */
package standin.card;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class LoadKey {
    private static final byte[] KEY = "stand-in load key".getBytes(StandardCharsets.US_ASCII);
    /** Transaction type of a load into the electronic purse. */
    public static final String LOAD = "02";

    private LoadKey() {
    }

    /** MAC1: balance before and amount (cents), terminal (12 hex), the card's deal number and random. */
    public static String mac1(int balanceBefore, int amount, String terminalNo, String dealNo, String random) {
        return mac(random + dealNo, String.format(Locale.US, "%08X%08X", balanceBefore, amount) + LOAD + terminalNo);
    }

    /** MAC2: amount (cents), terminal, deal time (yyyyMMddHHmmss), under the same session. */
    public static String mac2(int amount, String terminalNo, String dealTime, String dealNo, String random) {
        return mac(random + dealNo, String.format(Locale.US, "%08X", amount) + LOAD + terminalNo + dealTime);
    }

    /** TAC: the card's proof of the written load, over the new balance and the deal time. */
    public static String tac(int balanceAfter, String dealTime, String dealNo) {
        return mac(dealNo, String.format(Locale.US, "%08X", balanceAfter) + dealTime);
    }

    private static String mac(String session, String data) {
        try {
            Mac hmac = Mac.getInstance("HmacSHA256");
            hmac.init(new SecretKeySpec(KEY, "HmacSHA256"));
            byte[] out = hmac.doFinal((session + data).toUpperCase(Locale.US).getBytes(StandardCharsets.US_ASCII));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 4; i++) {
                sb.append(String.format(Locale.US, "%02X", out[i]));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
