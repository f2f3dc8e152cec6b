// Stand-in for the system's screen-capture consent (a host part that Robolectric lacks): the result
// the consent screen hands back when the user allows the capture. Its extra carries a binder whose
// interface is a proxy of IMediaProjection, so the framework's own MediaProjectionManager under
// Robolectric makes a real MediaProjection of it. stop() tells the projection's callbacks, as the
// system does.
package standin;

import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.os.Binder;
import android.os.Bundle;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ScreenCaptureConsent {
    private ScreenCaptureConsent() {
    }

    /** The consent result's data for "allow": hand it with RESULT_OK. */
    public static Intent grant() {
        Binder binder = new Binder();
        List<IMediaProjectionCallback> callbacks = new CopyOnWriteArrayList<>();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[] { IMediaProjection.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "asBinder": return binder;
                        case "equals": return proxy == args[0];
                        case "start": case "registerCallback": callbacks.add((IMediaProjectionCallback) args[0]); return null;
                        case "unregisterCallback": callbacks.remove(args[0]); return null;
                        case "stop": for (IMediaProjectionCallback c : callbacks) c.onStop(); return null;
                        case "applyVirtualDisplayFlags": return args[0];
                    }
                    Class<?> type = method.getReturnType();
                    // the user allowed it: the projection is valid and may capture
                    return type == boolean.class ? Boolean.TRUE : type == int.class ? 0 : null;
                });
        binder.attachInterface(projection, "android.media.projection.IMediaProjection");
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
        return new Intent().putExtras(extras);
    }
}
