/*
 * Checked error whose message YosServer sends back unchanged as msg.
 */
package common;

public class YosException extends Exception {
    public YosException(String message) {
        super(message);
    }
}
