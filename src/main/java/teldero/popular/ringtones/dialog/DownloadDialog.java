/*
 * Shows a non-cancellable download progress dialog driven by broadcasts. onCreate inflates the
 * layout, resets the views to zero and registers an inner receiver for the DIALOG_DOWNLOAD action
 * on the context passed in. The receiver rewrites the bar and labels from the COMMAND extra, and
 * the Cancel button unregisters that receiver and dismisses, so onCreate must have run before it
 * is pressed.
 */
package teldero.popular.ringtones.dialog;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import teldero.popular.ringtones.R;

public class DownloadDialog extends AlertDialog {

	private Context context;
	private BroadcastReceiver commandReceiver;
	
	public DownloadDialog(Context context) {
		super(context);
		
		this.context = context;
	}
	
	private ProgressBar progress;
	private TextView text_size;
	private TextView persent;
	private Button cancel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_download);
		// Back presses cannot close it, so the Cancel button is the one path here that unregisters
		// the receiver.
		setCancelable(false);
		
		cancel = (Button) findViewById(R.id.DIALOG_PROGRESS_CANCEL);
		progress = (ProgressBar) findViewById(R.id.DIALOG_PROGRESS_PROGRESS);
		text_size  = (TextView) findViewById(R.id.DIALOG_PROGRESS_KB_SIZE);
		persent  = (TextView) findViewById(R.id.DIALOG_PROGRESS_PERSENT);
		
		persent.setText("0%");
		progress.setProgress(0);
		text_size.setText(context.getString(R.string.dialog_waitings));
		
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				context.unregisterReceiver(commandReceiver);
				DownloadDialog.this.dismiss();
				
			}
		});
		
		IntentFilter filter = new IntentFilter("DIALOG_DOWNLOAD");
	    // The field is assigned before registering, so the Cancel listener unregisters this same
	    // instance.
	    commandReceiver = new commandReceiver();
	    context.registerReceiver(commandReceiver,filter);

	}
	
	public class commandReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context receiverContext, Intent intent) {
			
			// Any exception while reading extras or updating views is caught and ignored, leaving
			// the views as they were.
			try {
				
				String command = intent.getStringExtra("COMMAND");
				if (command != null) {
					if (command.equals("download_update")) {
						
						int download = intent.getIntExtra("download", 0);
						int size = intent.getIntExtra("size", 0);
						
						// A size of -1 marks an unknown total: the bar goes indeterminate and only
						// the downloaded amount is shown.
						if (size == -1) {
							progress.setIndeterminate(true);
							persent.setText("");
							text_size.setText(String.valueOf(download/1024)+"kb");
						} else {
							
							// With size 2048000 and download 512000, 100/2048000*512000 = 25.0, so
							// the bar gets 25 and the labels read 25% and 500kb of 2000kb.
							float prog = (float)100/size;
							prog = prog * download;
							
							progress.setProgress((int)prog);
							
							// Math.round of a float returns an int, so the division by 10 is
							// integer division and drops decimals: 25.37 gives 253/10 = 25.
							persent.setText(String.valueOf(Math.round(prog * 10)/10)+"%");
							
							text_size.setText(String.valueOf(download/1024)+"kb of "+String.valueOf(size/1024)+"kb");
						}
						
						
					} else if (command.equals("download_compleate")) {
						progress.setIndeterminate(false);
						progress.setProgress(progress.getMax());
						persent.setText("100%");
						text_size.setText("Compleat");
						// The button keeps its listener, so after completion it still unregisters
						// and dismisses.
						cancel.setText(context.getString(R.string.dialog_done));
					}
				}
			} catch (Exception e) {}
		}
	}

}
