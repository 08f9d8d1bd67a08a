// Stand-in for the SDK's values: the ordinal table that the chain step reads.
package values;

public final class ValueTables {
    public static final int[] ORDINALS = new int[0];
}
