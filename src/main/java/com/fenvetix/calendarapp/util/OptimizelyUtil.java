/*
 * Binds app-wide Optimizely live variables to static fields: two co-registration checkbox switches
 * and two app-rater thresholds. The fields stay null until initLiveVariables runs, so it must be
 * called before any of them are read.
 */
package com.fenvetix.calendarapp.util;

import com.optimizely.Optimizely;
import com.optimizely.Variable.LiveVariable;

public class OptimizelyUtil {
  public static LiveVariable<Boolean> optimizelyShowCoRegCheckBox;
  public static LiveVariable<Boolean> optimizelyCoRegCheckBoxDefaultChecked;
  public static LiveVariable<Integer> optimizelyAppRaterPromptDays;
  public static LiveVariable<Integer> optimizelyAppRaterPromptLaunches;

  /**
   * The two checkbox flags default to false.
   */
  public static final String OPTIMIZELY_SHOW_CO_REG_KEY = "Show Co-Reg Checkbox";
  public static final String OPTIMIZELY_CO_REG_CHECKED_KEY = "Co-Reg Checked By Defaut";
  public static final String OPTIMIZELY_APP_RATER_DAYS_UNTIL_PROMPT  = "app_rater_days_until_prompt";
  public static final String OPTIMIZELY_APP_RATER_LAUNCHES_UNTIL_PROMPT = "app_rater_uses_until_prompt";
  
  public static void initLiveVariables() {
    optimizelyShowCoRegCheckBox = Optimizely.booleanVariable(OPTIMIZELY_SHOW_CO_REG_KEY, false);
    optimizelyCoRegCheckBoxDefaultChecked = Optimizely.booleanVariable(OPTIMIZELY_CO_REG_CHECKED_KEY, false);
    
    // app rater: defaults to 3 days or 5 app loads before prompting
    optimizelyAppRaterPromptDays = Optimizely.integerVariable(OPTIMIZELY_APP_RATER_DAYS_UNTIL_PROMPT, 3);
    optimizelyAppRaterPromptLaunches = Optimizely.integerVariable(OPTIMIZELY_APP_RATER_LAUNCHES_UNTIL_PROMPT, 5);
  }

}
