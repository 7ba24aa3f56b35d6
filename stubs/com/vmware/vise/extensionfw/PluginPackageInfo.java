/*
 * Stand-in for VMware's vSphere client extension framework (not served).
 */
package com.vmware.vise.extensionfw;

import java.io.File;

/**
 * A plugin package: its id and the directory it is deployed in.
 */
public class PluginPackageInfo {

   private final String _id;
   private final File _directory;

   /**
    * @param id the id of the package
    * @param directory the directory of the package
    */
   public PluginPackageInfo(String id, File directory) {
      _id = id;
      _directory = directory;
   }

   /**
    * @return the id of the package
    */
   public String getId() {
      return _id;
   }

   /**
    * @return the directory of the package
    */
   public File getDirectory() {
      return _directory;
   }
}
