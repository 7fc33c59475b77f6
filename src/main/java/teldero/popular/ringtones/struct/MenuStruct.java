/*
 * Menu entry record: numeric id, title, image resource id and an optional target class.
 */
package teldero.popular.ringtones.struct;

public class MenuStruct {
	
	/**
	 * picRes is stored in image; cls stays null with this constructor.
	 */
	public MenuStruct(int ID, String title, int picRes){
		this.ID = ID; this.title = title; image = picRes;
	}
	
	public MenuStruct(int ID, String title, int picRes, Class<?> cls){
		this.ID = ID; this.title = title; image = picRes; this.cls = cls;
	}
	
	public int ID;
	public String title;
	public int image;
	public Class<?> cls;
	
}
