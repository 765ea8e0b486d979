// Stand-in for the TopOn ad SDK (not served by any registry): plain, called members only.
package com.anythink.core.c;

/**
 * Ad error: a() code, b() description, c() platform code, d() platform message, e() all of them
 * in one line.
 */
public class i {
    private final String code;
    private final String desc;
    private final String platformCode;
    private final String platformMsg;

    public i(String code, String desc, String platformCode, String platformMsg) {
        this.code = code;
        this.desc = desc;
        this.platformCode = platformCode;
        this.platformMsg = platformMsg;
    }

    public String a() {
        return code;
    }

    public String b() {
        return desc;
    }

    public String c() {
        return platformCode;
    }

    public String d() {
        return platformMsg;
    }

    public String e() {
        return "code[" + code + "], desc[" + desc + "], platformCode[" + platformCode
                + "], platformMSG[" + platformMsg + "]";
    }
}
