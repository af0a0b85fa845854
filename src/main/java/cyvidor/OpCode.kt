package cyvidor

/**
 * The operation an OrbuCode instruction performs; [value] is the 10-bit code in bits 16-25 of the
 * instruction header.
 */
enum class OpCode(val value: Int) {
    Header(0x001),
    BlockEnd(0x002),
    Sample(0x003),
    BucketConfig(0x004),
    HasProperty(0x010),
    HasCookieName(0x011),
    HasCookies(0x012),
    HasBody(0x013),
    HasFragment(0x014),
    HasHeader(0x015),
    HasPort(0x016),
    HasPath(0x017),
    HasQuery(0x018),
    HasUser(0x019),
    HostCIDRCheck(0x01A),
    FragmentCheck(0x020),
    HeaderCheck(0x021),
    HostCheck(0x022),
    MethodCheck(0x023),
    PasswordCheck(0x024),
    PathCheck(0x025),
    PortCheck(0x026),
    QueryParamCount(0x027),
    QueryParamCheck(0x028),
    SchemeCheck(0x029),
    UserCheck(0x02A);

    companion object {
        fun fromValue(value: Int): OpCode? = values().firstOrNull { it.value == value }
    }
}

typealias OperationType = OpCode

/**
 * What happens after an instruction ran (bits 0-2 of the header): go on, or, when the result
 * matches the instruction's return code, jump forward by operand B or return operand B as the
 * request's result code.
 */
enum class ControlFlow(val value: Int) {
    Continue(0),
    JumpIf(1),
    ReturnCodeIf(2);

    companion object {
        fun fromValue(value: Int): ControlFlow? = values().firstOrNull { it.value == value }
    }
}
