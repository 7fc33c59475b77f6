/*
 * Plain record for one category: numeric id, name, and an active value kept as text.
 */
package teldero.popular.ringtones.struct;

public class CategoriesStruct {
	public int cat_id;
	public String category_name;
	public String active;
}
