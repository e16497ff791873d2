// Stand-in for easypermissions: check, request and dispatch runtime permission results.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EasyPermissions {
	public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {
		void onPermissionsGranted(int requestCode, List<String> perms);

		void onPermissionsDenied(int requestCode, List<String> perms);
	}

	public static boolean hasPermissions(Context c, String... perms) {
		for (String p : perms) if (ContextCompat.checkSelfPermission(c, p) != PackageManager.PERMISSION_GRANTED) return false;
		return true;
	}

	public static void requestPermissions(Activity a, String rationale, int requestCode, String... perms) {
		ActivityCompat.requestPermissions(a, perms, requestCode);
	}

	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
		List<String> g = new ArrayList<>(), d = new ArrayList<>();
		for (int i = 0; i < permissions.length; i++)
			(i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED ? g : d).add(permissions[i]);
		for (Object o : receivers) {
			if (o instanceof PermissionCallbacks) {
				PermissionCallbacks c = (PermissionCallbacks) o;
				if (!g.isEmpty()) c.onPermissionsGranted(requestCode, g);
				if (!d.isEmpty()) c.onPermissionsDenied(requestCode, d);
			}
			if (o != null && d.isEmpty() && !g.isEmpty()) runAnnotated(o, requestCode);
		}
	}

	private static void runAnnotated(Object o, int code) {
		for (Class<?> k = o.getClass(); k != null; k = k.getSuperclass())
			for (Method m : k.getDeclaredMethods()) {
				AfterPermissionGranted a = m.getAnnotation(AfterPermissionGranted.class);
				if (a == null || a.value() != code || m.getParameterTypes().length != 0) continue;
				try {
					m.setAccessible(true);
					m.invoke(o);
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException(e);
				}
			}
	}
}
