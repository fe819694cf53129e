/*
 * Closes the given dialog when the clicked view is pressed.
 */
package jalvonia.FractalAnimation6Lite;

import android.app.AlertDialog;
import android.view.View;

final class CloseDialogClickListener implements android.view.View.OnClickListener {
	private AlertDialog dialog;
	
	CloseDialogClickListener(AlertDialog dialog) {
    	this.dialog = dialog;
    }
	
	@Override public void onClick(View arg0) {
		dialog.cancel();
	}
}
