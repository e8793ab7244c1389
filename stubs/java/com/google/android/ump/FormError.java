package com.google.android.ump;

/** Plain stand-in for UMP's form error: carries a message. */
public class FormError {

    private final String message;

    public FormError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
