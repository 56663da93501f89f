package com.landalia.entity;

import java.io.Serializable;

/**
 * The device's alarm e-mail settings (RET_GET_ALARM_EMAIL_WITHSMTP).
 */
public class AlarmEmailResult implements Serializable {
    private int result;
    private String email;
    private String[] smtpMessage;
    private int smtpPort;
    private int encrypt;
    private int isSupport;

    public AlarmEmailResult(int result, String email, String[] smtpMessage, int smtpPort, int encrypt, int isSupport) {
        this.result = result;
        this.email = email;
        this.smtpMessage = smtpMessage;
        this.smtpPort = smtpPort;
        this.encrypt = encrypt;
        this.isSupport = isSupport;
    }

    /** A receiving address is set on the device ("0" or empty means none). */
    public boolean isBound() {
        return email != null && email.trim().length() > 0 && !"0".equals(email.trim());
    }

    public String getReceiveEmail() {
        return email;
    }

    /** The device accepts a hand-entered SMTP server. */
    public boolean isSupportManual() {
        return isSupport == 1;
    }

    public int getResult() {
        return result;
    }

    public String[] getSmtpMessage() {
        return smtpMessage;
    }

    public int getSmtpPort() {
        return smtpPort;
    }

    public int getEncrypt() {
        return encrypt;
    }
}
