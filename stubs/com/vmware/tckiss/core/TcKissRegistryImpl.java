/*
 * Stand-in for VMware's plugin registry of the vSphere client server (not
 * served): it holds the application contexts of the deployed plugins.
 */
package com.vmware.tckiss.core;

import java.util.Map;

import org.springframework.context.ApplicationContext;

/**
 * Registry of the plugin application contexts.
 */
public class TcKissRegistryImpl {

   private final Map<String, ApplicationContext> _applicationContexts;

   /**
    * @param applicationContexts the plugin application contexts by name
    */
   public TcKissRegistryImpl(
         Map<String, ApplicationContext> applicationContexts) {
      _applicationContexts = applicationContexts;
   }

   /**
    * @return the plugin application contexts by name
    */
   public Map<String, ApplicationContext> getApplicationContexts() {
      return _applicationContexts;
   }
}
