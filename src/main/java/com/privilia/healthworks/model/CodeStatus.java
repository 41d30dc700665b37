package com.privilia.healthworks.model;

/**
 * A pass's status; the value is the status string the server sends.
 */
public enum CodeStatus {
    /**
     * Also what User.getCodeStatus gives for a null or unknown status.
     */
    NONE("none"),
    PENDING_WORK("pending"),
    DENIED("denied"),
    APPROVED("approved");

    private final String value;

    CodeStatus(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
