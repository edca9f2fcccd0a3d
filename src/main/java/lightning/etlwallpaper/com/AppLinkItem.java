/*
 * Pairs a display name with a link target. toString returns the name so an ArrayAdapter row shows
 * it, while getPackageName gives the target that a tap opens.
 */
package lightning.etlwallpaper.com;

/**
 * One app link: the name the list shows, and a store package name or an http(s) link.
 */
public class AppLinkItem {
    private String name;
    private String packageName;

    public AppLinkItem(String name, String packageName) {
        this.name = name;
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * The list adapter shows this text.
     */
    @Override
    public String toString() {
        return name;
    }
}
