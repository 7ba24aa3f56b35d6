/*
 * Stand-in for VMware's vSphere client platform helper (not served): it keeps
 * the class patterns that AMF deserialization allows.
 */
package com.vmware.vise.util.serialization;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the class patterns that deserialization allows.
 */
public class ClassDeserializationValidatorHelper {

   private final Set<String> _allowClassPatterns = new HashSet<String>();

   /**
    * @param patterns class patterns to allow
    */
   public void addAllowClassPatterns(Set<String> patterns) {
      _allowClassPatterns.addAll(patterns);
   }

   /**
    * @return the class patterns that are allowed
    */
   public Set<String> getAllowClassPatterns() {
      return _allowClassPatterns;
   }
}
