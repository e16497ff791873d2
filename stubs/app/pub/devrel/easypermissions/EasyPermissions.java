// Stand-in for easypermissions: checks, requests and dispatches runtime permission results.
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

	public static boolean hasPermissions(Context context, String... perms) {
		for (String perm : perms) {
			if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * In this stub the rationale is ignored and the system request is always made. easypermissions
	 * itself first shows the rationale when the system asks for one, and runs the annotated method
	 * at once when every permission is already held.
	 */
	public static void requestPermissions(Activity activity, String rationale, int requestCode, String... perms) {
		ActivityCompat.requestPermissions(activity, perms, requestCode);
	}

	/** Tells the receivers, and once all are granted runs their @AfterPermissionGranted(requestCode) method. */
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
		List<String> granted = new ArrayList<>(), denied = new ArrayList<>();
		for (int i = 0; i < permissions.length; i++) {
			boolean isGranted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
			(isGranted ? granted : denied).add(permissions[i]);
		}
		for (Object receiver : receivers) {
			if (receiver instanceof PermissionCallbacks) {
				PermissionCallbacks callbacks = (PermissionCallbacks) receiver;
				if (!granted.isEmpty()) {
					callbacks.onPermissionsGranted(requestCode, granted);
				}
				if (!denied.isEmpty()) {
					callbacks.onPermissionsDenied(requestCode, denied);
				}
			}
			if (receiver != null && denied.isEmpty() && !granted.isEmpty()) {
				runAnnotatedMethod(receiver, requestCode);
			}
		}
	}

	private static void runAnnotatedMethod(Object receiver, int requestCode) {
		for (Class<?> type = receiver.getClass(); type != null; type = type.getSuperclass()) {
			for (Method method : type.getDeclaredMethods()) {
				AfterPermissionGranted annotation = method.getAnnotation(AfterPermissionGranted.class);
				// Methods that take parameters are skipped here, whereas easypermissions rejects
				// such a method with an exception.
				if (annotation == null || annotation.value() != requestCode || method.getParameterTypes().length != 0) {
					continue;
				}
				try {
					method.setAccessible(true);
					method.invoke(receiver);
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}
}
