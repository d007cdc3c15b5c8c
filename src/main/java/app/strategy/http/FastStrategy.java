/*
 * HttpStrategy whose first failure reaches onError without the retry policy being asked.
 */
package app.strategy.http;

/**
 * An HttpStrategy that makes one try, whatever the call's retry times.
 */
public class FastStrategy extends HttpStrategy {

    @Override
    public int getMaxTries(int retryTimes) {
        return 1;
    }
}
