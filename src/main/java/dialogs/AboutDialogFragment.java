package dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Shows the icon, title and message given in the arguments resource_icon, resource_title and
 * message.
 */
public class AboutDialogFragment extends DialogFragment
{
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    final Bundle args = requireArguments();
    return new AlertDialog.Builder(requireContext())
            .setIcon(args.getInt("resource_icon"))
            .setTitle(args.getInt("resource_title"))
            .setMessage(args.getString("message"))
            .setPositiveButton(android.R.string.ok, null)
            .create();
  }
}
