/*
 * Shares the constant beginValue, which computeBeginValue sets to 0.
 */
package app.http.body;

public interface OffsetConstants {

    int beginValue = computeBeginValue();

    static int computeBeginValue() {
        return 0;
    }
}
