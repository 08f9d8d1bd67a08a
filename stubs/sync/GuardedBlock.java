// Stand-in for the SDK's synchronisation: work run under a guard.
package sync;

public interface GuardedBlock {
    Object runGuarded();
}
