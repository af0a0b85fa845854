/*
 * Checks whether the request's client IP falls in any CIDR listed in the rule's first string-array
 * operand. Addresses and CIDR bases become unsigned BigIntegers. IPv4 values are written in the
 * ::ffff: mapped form, and IPv4 prefix lengths move up by 96, so every range is computed against
 * 128 bits. A missing operand, a request without an IP, or any parse error yields Undefined rather
 * than True or False.
 */
package cyvidor

import java.math.BigInteger
import java.net.Inet4Address
import java.net.InetAddress
import ttp.orbu.sdk.requestvalidator.Request

class HostCidrCheckInstruction(operands: List<UInt>) : Rule(OpCode.HostCIDRCheck, operands) {
    override fun execute(
        runner: RequestRunner,
        context: RequestContext2
    ): ComparisonResult {
        // runCatching turns every exception from parsing or matching, including bad CIDR strings,
        // into Undefined.
        return runSafely("HostCIDRCheckInstruction.run") {
            runCatching {
                val cidrs = readFirstStringArrayOperand(runner) ?: return@runCatching ComparisonResult.Undefined

                // Only HTTP and web-router requests carry an IP address, and any other request
                // kind gives Undefined.
                val ipAddress = when (val request = context.request) {
                    is Request.Http -> request.requestDetails.value.ipAddress
                    is Request.WebRouter -> request.requestDetails.value.ipAddress
                    else -> null
                } ?: return@runCatching ComparisonResult.Undefined
                // One matching CIDR is enough, and an empty list gives False.
                val matched = cidrs.any { IpCidrMatcher.isInCidr(ipAddress, it) }
                if (matched) ComparisonResult.True else ComparisonResult.False
            }.getOrElse { ComparisonResult.Undefined }
        }
    }
    object IpCidrMatcher {
        fun toBigInteger(ipAddress: String): BigInteger {
            if (ipAddress.isEmpty()) {
                throw IpCidrException("Empty IpAddress for $ipAddress")
            }

            val inetAddress = InetAddress.getByName(ipAddress)
            // Signum 1 reads the address bytes as an unsigned number, so addresses whose first
            // byte is 128 or more never become negative.
            return BigInteger(1, inetAddress.address)
        }

        fun toMappedIpv6(ipAddress: String): String {
            if (ipAddress.isEmpty()) {
                throw IpCidrException("Wrong IpAddress format")
            }

            val ipV6Prefix = "::ffff:"
            return if (ipAddress.startsWith(ipV6Prefix)) {
                ipAddress
            } else {
                "$ipV6Prefix$ipAddress"
            }
        }

        fun isInCidr(ipAddress: String, cidr: String): Boolean {
            // Convert the IP address string to a BigInteger.
            val ipToCheck = if (InetAddress.getByName(ipAddress) is Inet4Address) {
                toMappedIpv6(ipAddress)
            } else {
                ipAddress
            }
            val ipAddressBigInt = toBigInteger(ipToCheck)

            // Check if the CIDR notation is valid and extract the base IP and prefix length.
            val cidrParts = cidr.split("/")
            if (cidrParts.size != 2) {
                throw IpCidrException("Wrong cidr format")
            }

            val maxMask = 128
            // A prefix that is not numeric throws here, and the caller maps that to Undefined.
            var prefixLength = cidrParts[1].toInt()
            if (prefixLength < 0 || prefixLength > maxMask) {
                throw IpCidrException("Wrong cidr format")
            }

            val cidrIpAddr = cidrParts[0]

            // Parse the CIDR base IP and prefix length into IPv6-mapped address.
            val prefixAddress = if (InetAddress.getByName(cidrIpAddr) is Inet4Address) {
                val cidrIPv6: String
                // Adjust the prefix length for IPv4 to IPv6 mapping.
                if (cidrIpAddr.startsWith("::ffff:")) {
                    cidrIPv6 = cidrIpAddr
                } else {
                    // An IPv4 prefix above 32 (maxMask / 4) is rejected before the shift by 96.
                    if (prefixLength > maxMask / 4) {
                        throw IpCidrException("Wrong cidr format")
                    }
                    prefixLength += 96
                    cidrIPv6 = toMappedIpv6(cidrIpAddr)
                }
                toBigInteger(cidrIPv6)
            } else {
                val cidrIPv6 = cidrIpAddr
                toBigInteger(cidrIPv6)
            }

            // Calculate the subnet mask.
            var subnetMask =
                if (prefixLength == 0) { BigInteger.ZERO } else BigInteger.ONE.shiftLeft(maxMask
                    - prefixLength
                ).subtract(BigInteger.ONE).not()

            // Calculate the lower and upper bounds of the CIDR range.
            var lowerBound = prefixAddress.and(subnetMask)
            var upperBound = lowerBound.add(BigInteger.ONE.shiftLeft(maxMask
                - prefixLength
            ).subtract(BigInteger.ONE))
            return ipAddressBigInt >= lowerBound && ipAddressBigInt <= upperBound
        }
    }
}
