/*
 * Computes, once at class initialization, the AMF invoke duration threshold in nanoseconds from
 * the amf.invoke.log.timeout property given in milliseconds.
 */
package com.vmware.vise.messaging.internal;

import com.vmware.vise.util.PropertyUtil;

import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Config {

   private static final Log _logger = LogFactory.getLog(Config.class);

   private static final String CONFIG_FILE_NAME = "amfext-config.properties";

   public static final long AMF_INVOKE_LOG_TIMEOUT_IN_NANOS;

   static {
      ClassLoader cl = Config.class.getClassLoader();
      Properties config = PropertyUtil.loadProperties(cl, CONFIG_FILE_NAME);

      // A missing file is only logged; the lookup below still runs with the null Properties.
      if (config == null) {
         _logger.warn("Properties file not found. Will use System properties or, if they are not " +
            "specified or not valid, will use defaults.");
      }

      long amfInvokeLogTimeoutInMillis = PropertyUtil.getLongProperty(
         config, "amf.invoke.log.timeout", 30000L);
      // The default 30000 ms becomes 30,000,000,000 ns.
      AMF_INVOKE_LOG_TIMEOUT_IN_NANOS = TimeUnit.MILLISECONDS.toNanos(amfInvokeLogTimeoutInMillis);
   }
}
