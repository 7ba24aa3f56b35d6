/*
 * Refreshes the serialization context's thread-local objects once at construction and again each
 * time a bundle reports that it has stopped, so the refresh follows bundle lifecycle changes.
 */
package com.vmware.vise.messaging.amf.vapi;

import flex.messaging.io.SerializationContext;

import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.BundleListener;

public class VapiAmfProxyRegistry {

   public VapiAmfProxyRegistry(BundleContext bundleContext) {
      registerCustomProxies();
      // A null context skips listener registration, so the refresh then happens only once, at
      // construction.
      if (bundleContext != null) {
         initBundleListener(bundleContext);
      }
   }

   private void initBundleListener(BundleContext bundleContext) {
      bundleContext.addBundleListener(new BundleListener() {
         @Override
         public void bundleChanged(BundleEvent event) {
            // Only STOPPED events trigger a refresh; every other bundle event type falls to the
            // default branch and is ignored.
            switch (event.getType()) {
            case BundleEvent.STOPPED:
               registerCustomProxies();
               break;

            default:
               break;
            }
         }
      });
   }

   private void registerCustomProxies() {
      // Re-creates the thread-local objects of the SerializationContext.
      SerializationContext.createThreadLocalObjects();
   }

}
