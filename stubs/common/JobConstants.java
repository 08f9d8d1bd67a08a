// Stand-in for the push SDK's job constants.
package common;

public final class JobConstants {
    public static final int initMarker = 0;
}
