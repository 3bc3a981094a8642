package io.toro.coder.core.inject;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

/**
 * Looks up OSGi services through the plug-in's BundleContext.
 */
public final class CoderServiceUtil {

  private CoderServiceUtil() {
  }

  /**
   * Returns the service of the given type. Where no bundle has registered one yet, one shared
   * instance made with the type's no-argument constructor is registered, so later callers get the
   * same one.
   */
  public static synchronized <T> T getBundleService(Class<T> type) {
    BundleContext context = FrameworkUtil.getBundle(CoderServiceUtil.class).getBundleContext();
    ServiceReference<T> reference = context.getServiceReference(type);
    if (reference == null) {
      try {
        reference = context.registerService(type, type.getConstructor().newInstance(), null)
            .getReference();
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException("Cannot create service " + type.getName(), e);
      }
    }
    return context.getService(reference);
  }
}
