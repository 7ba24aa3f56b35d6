/*
 * Stand-in for VMware's vSphere client extension framework (not served).
 */
package com.vmware.vise.extensionfw;

/**
 * The deployment or undeployment of plugin packages.
 */
public class PluginPackageEvent {

   /**
    * The kinds of event.
    */
   public enum Type {
      DEPLOYED, UNDEPLOYED
   }

   private final Type _type;
   private final PluginPackageInfo[] _pluginPackageInfos;

   /**
    * @param type the kind of event
    * @param pluginPackageInfos the plugin packages concerned
    */
   public PluginPackageEvent(Type type,
         PluginPackageInfo... pluginPackageInfos) {
      _type = type;
      _pluginPackageInfos = pluginPackageInfos;
   }

   /**
    * @return the kind of event
    */
   public Type getType() {
      return _type;
   }

   /**
    * @return the plugin packages concerned
    */
   public PluginPackageInfo[] getPluginPackageInfos() {
      return _pluginPackageInfos;
   }
}
