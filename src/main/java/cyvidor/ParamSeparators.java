/*
 * Separators: '&' goes between request parameters and ',' goes between list values.
 */
package cyvidor;

public final class ParamSeparators {
    public static final char PARAM_SEPARATOR = '&';
    public static final String LIST_SEPARATOR = ",";
}
