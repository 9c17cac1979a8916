package ua.in.citybus.materialshowcaseview;

import utils.AppSettings;

/**
 * The tutorial hints: while enabled, MainActivity shows its hint once and then turns them off.
 */
public class ShowcaseHelper
{
  public static void setTutorialEnabled(boolean enabled)
  {
    AppSettings.setTutorialEnabled(enabled);
  }
}
