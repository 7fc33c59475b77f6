/*
 * Plays one audio source through MediaPlayer and reports its state in RINGTONE_VIEW broadcasts.
 * StartLoad builds and synchronously prepares a new player. play starts it and begins a progress
 * report that repeats every 200 ms, and a completion report follows 300 ms after the end. The
 * Handler binds to the constructing thread's Looper, so the object must be created on a thread
 * that has one.
 */
package teldero.popular.ringtones;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Handler;

import java.io.IOException;

public class MStreamer {
	
	private MediaPlayer mp = null;
	private Handler handler  = new Handler();
	private Context context;
	
	public MStreamer(Context cntx) {
		context = cntx;
	}
	
	public void StartLoad(String Url) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException{
		mp = new MediaPlayer();
	    mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
	    mp.setDataSource(Url);
	    mp.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Runnable ru = new Runnable() {					
					@Override
					public void run() {
						Intent it = new Intent("RINGTONE_VIEW");
						it.putExtra("COMMAND", "lisen_compleate");
						context.sendBroadcast(it);
					}
				};
				handler.postDelayed(ru, 300);
			}
		});	    
	    mp.prepare();		
	}
	
	public void play(){
		if(mp != null){
	    	mp.start();
	    	statusUpdate();
	    }
	}
	
	public void pause(){
		if(mp != null){
			mp.pause();	    	
	    }
	}
	
	public void reset(){
		if(mp != null){
			mp.reset();
	    }
	}
	
	public void reliase(){
		if(mp != null){
			mp.release();
			// Nulling the field makes isNull report true and turns play, pause and reset into
			// no-ops until StartLoad runs again.
			mp = null;
	    }
	}
	
	public boolean isNull(){
		if(mp == null)return true;
			else return false;
	}
	
	public boolean isPlaying(){
		if(mp == null)return false;
		return mp.isPlaying();
	}
		
	private void statusUpdate(){		
		try{
			// Both values count 200 ms steps, so a 30000 ms ringtone at 1000 ms gives duration 150
			// and progress 5.
			int currentPosition = mp.getCurrentPosition()/200;
			int duration = mp.getDuration()/200;
			
			Intent it = new Intent("RINGTONE_VIEW");
			it.putExtra("COMMAND", "rington_progress");
			it.putExtra("DURATION", duration);
			it.putExtra("progress", currentPosition);
			context.sendBroadcast(it);
			
			// The loop reposts only while playing, so a pause or the end stops it and play
			// restarts it. Any exception ends the loop silently.
			if(mp.isPlaying()) {
				Runnable notification = new Runnable() {
	                public void run() {
	                	statusUpdate();
	                }
				};
				handler.postDelayed(notification,200);
			}
		}catch(Exception ex){}		
	}
	
}
