// Stand-in for the analytics SDK: page and event tracking do nothing.
package com.b.a;

import android.content.Context;

public class b {
	public static void b(Context c) {}

	public static void a(Context c) {}

	public static void a(Context c, String event) {}
}
