/*
 * Wraps an array of RingtonesStuct records in a single public field.
 */
package teldero.popular.ringtones.struct;

public class RingtonesList {
	public RingtonesStuct[] ringtones;
}
