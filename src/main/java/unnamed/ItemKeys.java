/*
 * Key names shared by the code that fills the free apps maps and by ItemAdapter, which reads all
 * of them except packageKey.
 */
package unnamed;

/**
 * The key names of one entry of the free apps list.
 */
public class ItemKeys {
    public static final String titleKey = "title";
    public static final String descKey = "description";
    public static final String packageKey = "packageName";
    public static final String linkKey = "link";
    public static final String imageKey = "image";
}
