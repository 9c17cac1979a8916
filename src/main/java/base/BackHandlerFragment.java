package base;

import androidx.fragment.app.Fragment;

/**
 * A fragment that is offered the Back press before its activity.
 */
public abstract class BackHandlerFragment extends Fragment
{
  /**
   * True when the fragment has handled the press.
   */
  public abstract boolean handleBackPressed();
}
