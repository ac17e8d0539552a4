package sg.vallavio.service;

import android.app.Notification;
import android.app.Service;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import sg.vallavio.app.common.RadioactiveApp;

/**
 * Puts the service in and out of the foreground with its playback notification. The
 * startForeground/stopForeground methods are looked up by reflection.
 */
public class ServiceReflection {

	private static final Class<?>[] startForegroundSignature = new Class[] { int.class, Notification.class };
	private static final Class<?>[] stopForegroundSignature = new Class[] { boolean.class };

	/**
	 * The notification id is the one the app gives for DrawableRes.serviceNotifyId.
	 */
	private static int notificationId() {
		return RadioactiveApp.shared.app__getResourceId(RadioactiveApp.DrawableRes.serviceNotifyId);
	}

	public static void startForeground(Service service, Notification notification) {
		int id = notificationId();
		Method startForeground = getMethod(service, "startForeground", startForegroundSignature);
		invokeMethod(service, startForeground, Integer.valueOf(id), notification);
	}

	/**
	 * Leaves the foreground and removes the notification.
	 */
	public static void stopForeground(Service service) {
		Method stopForeground = getMethod(service, "stopForeground", stopForegroundSignature);
		invokeMethod(service, stopForeground, Boolean.TRUE);
	}

	private static Method getMethod(Service service, String name, Class<?>[] signature) {
		try {
			return service.getClass().getMethod(name, signature);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	private static void invokeMethod(Service service, Method method, Object... args) {
		if (method == null)
			return;
		try {
			method.invoke(service, args);
		} catch (InvocationTargetException e) {
			Log.w(RadioactiveApp.LOG_TAG, "Unable to invoke " + method.getName(), e.getTargetException());
		} catch (IllegalAccessException e) {
			Log.w(RadioactiveApp.LOG_TAG, "Unable to invoke " + method.getName(), e);
		}
	}
}
