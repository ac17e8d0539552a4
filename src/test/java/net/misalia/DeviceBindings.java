package net.misalia;

import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * A device delivers one connect to a connection bound to a service: binding it again while it is bound delivers none
 * (the host delivers a connect for every bind call).
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class DeviceBindings extends ShadowContextImpl {

	@Implementation
	@Override
	protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
		if (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().contains(connection)) {
			return true;
		}
		return super.bindService(intent, connection, flags);
	}
}
