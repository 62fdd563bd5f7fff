/*
 * Builds the content URI of the analytics_data table; its authority is a fixed package prefix
 * followed by the class name of mvc.
 */
package unnamed;

import mac.os.road.ab.spring.mvc;

public class AnalyticsUris {
  public static final String ANALYTICS_URI =
      "content://funny.voice.changer.celebrity.alient.lovely.call.recorder."
          + mvc.class.getName()
          + "/analytics_data";
}
