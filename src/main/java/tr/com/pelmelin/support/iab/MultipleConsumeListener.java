/*
 * Reports a batch consume, where responseCodes[i] is the result for purchaseTokens[i].
 */
package tr.com.pelmelin.support.iab;

public interface MultipleConsumeListener {

    void onMultipleConsumeResponse(int[] responseCodes, String[] purchaseTokens);
}
