package com.ixlerel.dev14664.app832671;

import android.app.Service;
import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * The binder a service hands to the screens that bind to it. It holds the service only weakly,
 * so a connection the system keeps after the service is gone does not keep the service alive;
 * callers must therefore expect get() to return null.
 */
public class ServiceBinder extends Binder {

    public final WeakReference<Service> serviceReference;

    public ServiceBinder(Service service) {
        serviceReference = new WeakReference<Service>(service);
    }
}
