/*
 * Stand-in for VMware's vSphere client extension framework (not served).
 */
package com.vmware.vise.extensionfw;

/**
 * Listens to the deployment of plugin packages.
 */
public interface ExtensionListener {

   /**
    * @param event a plugin package event
    * @throws Exception when the event cannot be handled
    */
   void handleEvent(PluginPackageEvent event) throws Exception;
}
