// Stand-in for the SDK's values: the value a chained step receives.
package values;

public final class ChainInput {
}
