// Stand-in for the analytics SDK: page and event tracking do nothing.
package com.b.a;

import android.content.Context;

public class b {
	public static void b(Context context) {}

	public static void a(Context context) {}

	public static void a(Context context, String event) {}
}
