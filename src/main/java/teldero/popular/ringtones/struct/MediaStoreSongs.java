/*
 * Plain record for one song: string id, artist, album and track title, track number, url and an
 * integer duration.
 */
package teldero.popular.ringtones.struct;

public class MediaStoreSongs {
	public String id;
	public String artist;
	public String album;
	public String track;
	public int n_track;
	public String url;
	public int duration;
	
	/**
	 * Copies each argument into the field of the same name.
	 */
	public MediaStoreSongs(String id, String artist, String album, String track, 
			int n_track, String url, int duration) {
		this.id = id;
		this.artist = artist;
		this.album = album;
		this.track = track;
		this.n_track = n_track;
		this.url = url;
		this.duration = duration;
	}
}
