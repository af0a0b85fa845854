/*
 * Lists the modules, each paired with a lowercase hyphenated string that getValue returns.
 */
package cyvidor;

public enum OrbuModule {
    ACTIVATION("activation"),
    ORBU_SDK("orbu-sdk"),
    ORBU_NETWORK("orbu-network"),
    ORBU_WEB("orbu-web"),
    ORBU_WEBROUTER("orbu-webrouter"),
    ORBU_SOCKET("orbu-socket"),
    /**
     * Referenced in code as ORUB_APPTOAPP, though its string value is orbu-apptoapp.
     */
    ORUB_APPTOAPP("orbu-apptoapp"),
    ORBU_SETTINGS("orbu-settings"),
    ORBU_PREDEFINED("orbu-predefined"),
    ORBU_GECKO("orbu-gecko"),
    ORBU_SYSTEM("orbu-system");
    public final String value;

    public final String getValue() {
        return this.value;
    }

    private OrbuModule(String value) {
        this.value = value;
    }
}
