/*
 * Holds the textual prefix that marks an IPv4-mapped IPv6 address.
 */
package cyvidor;

public final class Ipv4MappedPrefix {

    public static final String prefix = "::ffff:";
}
