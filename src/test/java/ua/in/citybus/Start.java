package ua.in.citybus;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * The README's start: runs AppStart, which launches the app in Robolectric. The argument is where
 * the screenshot goes.
 */
public class Start
{
  public static void main(String[] args)
  {
    AppStart.screenshot = args.length > 0 ? args[0] : "target/screenshot.png";
    final Result result = JUnitCore.runClasses(AppStart.class);
    result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
    System.exit(result.wasSuccessful() ? 0 : 1);
  }
}
