/*
 * Checked error type declared by the inflaters' methods; because it extends Throwable directly, a
 * catch (Exception e) block does not catch it.
 */
package tr.com.pelmelin.jsoninflater;

public class JSONInflaterException extends Throwable {

    public JSONInflaterException() {

    }

    public JSONInflaterException(String msg) {
        super(msg);
    }

    public JSONInflaterException(String msg, Throwable throwable) {
        super(msg, throwable);
    }

    public JSONInflaterException(Throwable throwable) {
        super(throwable);
    }

    /**
     * Lets subclasses turn off suppression or stack trace capture.
     */
    protected JSONInflaterException(String msg, Throwable throwable, boolean enableSuppression, boolean writableStackTrace) {
        super(msg, throwable, enableSuppression, writableStackTrace);
    }

}
