/*
 * Stand-in for the wallet and payment SDK (com.velvilor.wallet, com.velvilor.core.net, sp.core.common), which is
 * not served here: refuses a call whose condition does not hold.
 */
package sp.core.common.base;

public class SPAssert {
    public static void check(String msg, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(msg);
        }
    }
}
