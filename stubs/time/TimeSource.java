// Stand-in for the SDK's clock.
package time;

public interface TimeSource {
    long now();
}
