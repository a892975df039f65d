/*
 * Lists the load and show errors. Each pairs a fixed number with a message text that toString
 * returns and modifyMessage can change while the app runs.
 */
package com.lansania.mobileads;

/**
 * The errors of loading and showing ads. toString() is the message. modifyMessage replaces the
 * message of the constant for every holder of it.
 */
public enum LansaNiaErrorCode implements LansaNiaError {
    NO_FILL(1, "No ads found."),
    INTERNAL_ERROR(2, "Unable to serve ad due to invalid internal state."),
    UNSPECIFIED(3, "Unspecified error."),
    NETWORK_TIMEOUT(4, "Third-party network failed to respond in a timely manner."),
    NO_CONNECTION(5, "No internet connection detected."),
    SERVER_ERROR(6, "Unable to connect to the ad server."),
    ADAPTER_NOT_FOUND(7, "Unable to find the adapter class."),
    ADAPTER_CONFIGURATION_ERROR(8, "Adapter configuration error."),
    ADAPTER_INITIALIZATION_SUCCESS(9, "Adapter initialization success."),
    VIDEO_PLAYBACK_ERROR(10, "Error playing a video.");

    private final int intCode;
    /**
     * Not final. Once modifyMessage runs, toString no longer gives the constructor's text, while
     * name() still gives the constant's name.
     */
    private String message;

    LansaNiaErrorCode(int intCode, String message) {
        this.intCode = intCode;
        this.message = message;
    }

    /**
     * Stays the same when the message is changed.
     */
    public int getIntCode() {
        return intCode;
    }

    public void modifyMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        // After modifyMessage(null) this returns null.
        return message;
    }
}
