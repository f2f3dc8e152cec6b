package discovery;

import com.mitevo.phoenix.devicediscovery.Device;

import java.io.IOException;
import java.net.InetAddress;

/**
 * The UDP unicast probe of one address. Its packet format is not known, so it always fails and
 * callers use the TCP lookup.
 */
public final class DeviceProbe {
    private DeviceProbe() {
    }

    public static Device probe(int timeout, InetAddress address) throws IOException {
        throw new IOException("UDP probe not available: " + address);
    }
}
