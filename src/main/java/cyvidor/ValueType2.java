/*
 * Enumerates eight value kinds, from Int to Object, each carrying a label that getLabel returns.
 */
package cyvidor;

public enum ValueType2 {
    IntType("Int"),
    LongType("Long"),
    BooleanType("Boolean"),
    StringType("String"),
    FloatType("Float"),
    DoubleType("Double"),
    ArrayType("Array"),
    ObjectType("Object");

    public final String label;

    ValueType2(String label) {
        this.label = label;
    }

    public final String getLabel() {
        return this.label;
    }
}
