/*
 * Extends Volley's HurlStack without overriding anything, so it behaves as a HurlStack.
 */
package pelmelin.core.volley;

import com.android.volley.toolbox.HurlStack;

public class OkHttp3ConnectionStack extends HurlStack {
}
