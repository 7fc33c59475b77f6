/*
 * Holds one ringtone's id, text fields, counts and rating, and implements Parcelable so it can
 * travel in an Intent extra. writeToParcel and the Parcel constructor handle the ten fields in the
 * same fixed order. CREATOR is how the platform rebuilds an instance from that stream. The two
 * orders must stay matched, or fields are read into the wrong slots.
 */
package teldero.popular.ringtones.struct;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("ParcelCreator")
public class RingtonesStuct implements Parcelable {

    /**
     * Argument names differ from fields: url goes to ringtone, pic to thumbnail.
     */
    public RingtonesStuct(long _id, String name, String artist_name,
            String url, String pic, int downloadCount, float avgRating,
            int totalVotes, String userName, String categoryName) {
        id = _id;
        title = name;
        artist = artist_name;
        ringtone = url;
        thumbnail = pic;
        download_count = downloadCount;
        avg_rating = avgRating;
        total_votes = totalVotes;
        user_name = userName;
        category_name = categoryName;
    }
    
    /**
     * Reads fields in exactly the order writeToParcel writes them; a string read where an int was
     * written would misalign every later field.
     */
    public RingtonesStuct(Parcel in){
    	this.id = in.readLong();
    	this.title = in.readString();
    	this.artist = in.readString();
    	this.ringtone = in.readString();
    	this.thumbnail = in.readString();
    	this.download_count = in.readInt();
    	this.avg_rating = in.readFloat();
    	this.total_votes = in.readInt();
    	this.user_name = in.readString();
    	this.category_name = in.readString();
    }

	public long id;
    public String title;
    public String artist;
    public String ringtone;
    public String thumbnail;
    public int download_count;
    public float avg_rating;
    public int total_votes;
    public String user_name;
    public String category_name;
	@Override
	public int describeContents() {
		// Zero means the parcel carries no file descriptors.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(title);
		dest.writeString(artist);
    	dest.writeString(ringtone);
    	dest.writeString(thumbnail);
    	dest.writeInt(download_count);
    	dest.writeFloat(avg_rating);
    	dest.writeInt(total_votes);
    	dest.writeString(user_name);
    	dest.writeString(category_name);
	}
	
	/**
	 * Parcel reads look up this static field by name; newArray lets typed arrays of this class be
	 * created.
	 */
	public static final Creator<RingtonesStuct> CREATOR = new Creator<RingtonesStuct>() {
        @Override
        public RingtonesStuct createFromParcel(Parcel in) {
            return new RingtonesStuct(in);
        }

        @Override
        public RingtonesStuct[] newArray(int size) {
            return new RingtonesStuct[size];
        }
    };
}
