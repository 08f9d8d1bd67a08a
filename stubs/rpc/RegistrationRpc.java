// Stand-in for the push SDK's registration call, whose replies DispatchCallback.mapResult reads.
package rpc;

public final class RegistrationRpc {
}
