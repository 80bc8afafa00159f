/*
 * Builds random letter-and-digit codes from one shared SecureRandom.
 */
package utility.tools;

import java.security.SecureRandom;

public class Math {
    private static final SecureRandom random = new SecureRandom();
    private static final String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /**
     * n位随机字母和数字
     */
    public static String random(int n) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < n; i++) {
            // Draws each character uniformly from the 62 symbols; n of zero or below adds none.
            builder.append(chars.charAt(random.nextInt(chars.length())));
        }
        return builder.toString();
    }
}
