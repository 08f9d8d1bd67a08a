// Stand-in for the deep-link client: what a pending link points at.
package linkdata;

public final class LinkData {
    public final String deepLink;

    public LinkData(final String deepLink) {
        this.deepLink = deepLink;
    }
}
