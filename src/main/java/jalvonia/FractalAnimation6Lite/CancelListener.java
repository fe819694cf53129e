/*
 * Closes the dialog given at construction when its button is clicked, without reading any of the
 * dialog's controls.
 */
package jalvonia.FractalAnimation6Lite;

import android.app.AlertDialog;
import android.view.View;

final class CancelListener implements View.OnClickListener {
	private AlertDialog dialog;
	
	CancelListener(AlertDialog dialog) {
		this.dialog = dialog;
	}
	
	public final void onClick(View v) {
	    dialog.cancel();
	}
}
