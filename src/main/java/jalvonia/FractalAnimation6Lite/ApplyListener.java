package jalvonia.FractalAnimation6Lite;

import android.app.AlertDialog;
import android.view.View;

/**
 * The OK button of the settings dialog applies the control values to the view, closes the dialog
 * and replaces the animation timer with one at the new interval.
 */
final class ApplyListener implements View.OnClickListener {
	private FractalAnimation6Lite activity;
	private AlertDialog dialog;
	
	ApplyListener(FractalAnimation6Lite activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	
	public final void onClick(View v) {
		activity.readControls();
	    dialog.cancel();
	    activity.view.createAnimTimer();
	}
}
