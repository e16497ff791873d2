// Stand-in for the store's billing service: a purchase answers unpaid unless a test sets a token.
package billing;

import android.content.Context;

public class Billing {

	/** The purchase token that purchases answer with; null (unpaid) unless a test sets it. */
	public static String testToken;

	public static String purchase(Context context, String productKey) {
		return testToken;
	}
}
