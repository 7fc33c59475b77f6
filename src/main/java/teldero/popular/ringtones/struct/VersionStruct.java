/*
 * Holds five strings, a title, a message, a market URL and two button labels, all set once by the
 * constructor.
 */
package teldero.popular.ringtones.struct;

public class VersionStruct {
	public String title;
	public String message;
	public String marketUrl;
	public String yesButton;
	public String noButton;
	
	/**
	 * The argument order puts marketUrl first, unlike the field order.
	 */
	public VersionStruct(String marketUrl, String title, String message, String yesButton, String noButton){
		this.marketUrl = marketUrl;
		this.title = title;
		this.message = message;
		this.yesButton = yesButton;
		this.noButton = noButton;
	}
}
