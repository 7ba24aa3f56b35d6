/*
 * Stand-in for VMware's vSphere client extension framework (not served): what
 * a bundle manifest names and exports.
 */
package com.vmware.vise.extensionfw;

import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
 * The symbolic name and exported packages of a bundle.
 */
public class BundlePackageInfo {

   private final String _bundleSymbolicName;
   private final List<String> _exportPackages = new ArrayList<String>();

   /**
    * @param manifest the manifest of the bundle
    */
   public BundlePackageInfo(Manifest manifest) {
      Attributes attributes = manifest.getMainAttributes();
      String name = attributes.getValue("Bundle-SymbolicName");
      _bundleSymbolicName = name != null ? name.split(";")[0].trim() : null;
      String exports = attributes.getValue("Export-Package");
      if (exports != null) {
         for (String clause : splitClauses(exports)) {
            // a clause is package;package;attribute=value;directive:=value
            for (String part : clause.split(";")) {
               part = part.trim();
               if (!part.isEmpty() && part.indexOf('=') < 0) {
                  _exportPackages.add(part);
               }
            }
         }
      }
   }

   /**
    * @return the symbolic name of the bundle, without its directives
    */
   public String getBundleSymbolicName() {
      return _bundleSymbolicName;
   }

   /**
    * @return the names of the packages that the bundle exports
    */
   public List<String> getExportPackages() {
      return _exportPackages;
   }

   // Splits at the commas that are not inside quotes.
   private static List<String> splitClauses(String header) {
      List<String> clauses = new ArrayList<String>();
      boolean quoted = false;
      int start = 0;
      for (int i = 0; i < header.length(); i++) {
         char c = header.charAt(i);
         if (c == '"') {
            quoted = !quoted;
         } else if (c == ',' && !quoted) {
            clauses.add(header.substring(start, i));
            start = i + 1;
         }
      }
      clauses.add(header.substring(start));
      return clauses;
   }
}
