/*
 * Reads every audio entry on external storage from the MediaStore provider, ordered by title key.
 * Each row becomes a MediaStoreSongs, with null columns replaced by defaults.
 */
package teldero.popular.ringtones;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import teldero.popular.ringtones.struct.MediaStoreSongs;

public class MediaLib {
	public List<MediaStoreSongs> getTracks(Activity activity){
		// The array positions fix the indexes read below, so reordering this array shifts every
		// getString and getInt index.
		String field[] = new String[] { 
	            MediaStore.Audio.Media._ID, // 0 
	            MediaStore.Audio.Media.TRACK, // 1 
	            MediaStore.Audio.Media.DATA, // 2 
	            MediaStore.Audio.Media.ARTIST, // 3 
	            MediaStore.Audio.Media.ALBUM, // 4 
	            MediaStore.Audio.Media.TITLE, // 5 
	            MediaStore.Audio.Media.DURATION // 6 
	        }; 
		// A null selection and null arguments apply no filter, so all rows are returned.
		String selection = null;
		String[] selectionArgs = null;
		String sortType = MediaStore.Audio.Media.TITLE_KEY; 
		ContentResolver contentresolver = activity.getContentResolver(); 
		        Cursor songCursor = contentresolver.query( 
		                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
		                field, 
		                selection, 
		                selectionArgs, 
		                sortType); 
		        List<MediaStoreSongs> ret = new ArrayList<MediaStoreSongs>(); 
		        if (songCursor.moveToFirst()) { 
		            do {  
		            	// Null columns fall back to an empty string for text and 0 for the track
		            	// number.
		            	String c_id = (songCursor.isNull(0)?"":songCursor.getString(0));
		                int n_track = (songCursor.isNull(1)?0:songCursor.getInt(1));
		                String c_data = (songCursor.isNull(2)?"":songCursor.getString(2));
		                String c_artist = (songCursor.isNull(3)?"":songCursor.getString(3));
		                String c_album = (songCursor.isNull(4)?"":songCursor.getString(4));
		                String c_title = (songCursor.isNull(5)?"":songCursor.getString(5));
		                // Converts milliseconds to whole seconds by integer division, so 185400
		                // becomes 185; -1 marks an unknown duration.
		                int c_duration = (songCursor.isNull(6)?-1:(songCursor.getInt(6)/1000));
		                
		                ret.add(new MediaStoreSongs(c_id,c_artist,
		                		c_album,c_title,n_track,c_data,c_duration));
		            }while(songCursor.moveToNext());
		        } 
		        // The cursor is closed after the loop; with no rows the returned list is empty.
		        songCursor.close();
		        return ret;
	}
}
