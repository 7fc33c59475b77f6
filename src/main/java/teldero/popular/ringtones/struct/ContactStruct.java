/*
 * Plain record for one contact: id, custom ringtone, display name, contact statistics kept as
 * strings, and a Bitmap image.
 */
package teldero.popular.ringtones.struct;

import android.graphics.Bitmap;

public class ContactStruct {
	
	/**
	 * _id is stored in id and ringtone in custom_ringtone; the other arguments go to fields of the
	 * same name, and the Bitmap is kept by reference.
	 */
	public ContactStruct(int _id, String ringtone, String display_name, String last_time_contacted, String starred, String times_contacted, Bitmap image){
		id = _id;
		custom_ringtone = ringtone;
		this.display_name = display_name;
		this.last_time_contacted = last_time_contacted;
		this.starred = starred;
		this.times_contacted = times_contacted;
		this.image = image;
	}
	
	public int id;
	public String custom_ringtone;
	public String display_name;
	public String last_time_contacted;
	public String starred;
	public String times_contacted;
	public Bitmap image; 
}
