/*
 * Callback through which an implementer receives credentials for a device and a top-down on or off
 * setting.
 */
package meeting;

import com.mitevo.phoenix.devicediscovery.Device;
import com.mitevo.phoenix.meeting.provider.model.OAuthCredentials;

public interface DeviceAuthCallback {

    void onDeviceCredentials(final Device device, final OAuthCredentials credentials);

    void setUseTopDown(final boolean status);
}
