/*
 * Wraps an array of CategoriesStruct records in a single public field.
 */
package teldero.popular.ringtones.struct;

public class CategoriesList {
	public CategoriesStruct[] categories;
}
