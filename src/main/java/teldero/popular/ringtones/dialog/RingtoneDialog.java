/*
 * Shows a menu for one downloaded ringtone, titled "title - artist". Remove deletes nothing
 * itself: it broadcasts a DOWNLOADACTIVITY intent carrying the DELETE_RINGTONE command, the
 * ringtone object and its list position, then closes; Cancel only closes.
 */
package teldero.popular.ringtones.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import teldero.popular.ringtones.R;
import teldero.popular.ringtones.struct.RingtonesStuct;

public class RingtoneDialog extends AlertDialog {

	private Context context;
	private RingtonesStuct ringtone;
	/**
	 * Index in the caller's list, returned untouched in the POSITION extra so the receiver can
	 * find the item.
	 */
	private int position;
	
	public RingtoneDialog(Context context, RingtonesStuct ringtone, int position) {
		super(context);
		
		this.ringtone = ringtone;
		this.context = context;
		this.position = position;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_menu_ringtone);
		
		TextView title = (TextView) findViewById(R.id.DIALOG_TITLE);
		title.setText(ringtone.title + " - " + ringtone.artist);
		
		
		Button remove = (Button) findViewById(R.id.DIALOG_RINGTONE_REMOVE);
		remove.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent removeRingtone = new Intent("DOWNLOADACTIVITY");
				removeRingtone.putExtra("COMMAND", "DELETE_RINGTONE");
				removeRingtone.putExtra("item", ringtone);
				removeRingtone.putExtra("POSITION", position);
				// The broadcast goes out through the constructor's context before the dialog is
				// dismissed.
				context.sendBroadcast(removeRingtone);
				
				RingtoneDialog.this.dismiss();
				
				
			}
		});
		
		Button cancel = (Button) findViewById(R.id.DIALOG_CANCEL);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RingtoneDialog.this.dismiss(); 
			}
		});
	}
	
}
