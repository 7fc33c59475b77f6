/*
 * Displays a non-cancellable dialog whose title, message and two button labels come from the
 * constructor and are copied into the layout in onCreate; it attaches no click listeners.
 */
package teldero.popular.ringtones.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import teldero.popular.ringtones.R;

public class NewAppDialog extends AlertDialog {

	private String tx_title, tx_message, tx_ok, tx_cancel;
	
	public NewAppDialog(Context context, String title, String message, String ok, String cancel) {
		super(context);
		tx_title = title;
		tx_message = message;
		tx_ok = ok;
		tx_cancel = cancel;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_new_app);
		
		// Neither back presses nor outside taps close it.
		setCancelable(false);
		
		TextView title = (TextView) findViewById(R.id.DIALOG_NEWAPP_TITLE);
		TextView text = (TextView) findViewById(R.id.DIALOG_NEWAPP_TEXT);
		Button ok = (Button) findViewById(R.id.DIALOG_NEWAPP_OK);
		Button cancel = (Button) findViewById(R.id.DIALOG_NEWAPP_CANCEL);
		
		title.setText(tx_title);
		text.setText(tx_message);
		ok.setText(tx_ok);
		cancel.setText(tx_cancel);
	}
	
}
