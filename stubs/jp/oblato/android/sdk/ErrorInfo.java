// Stand-in for the mixi SDK's ErrorInfo: a plain sign-in stand-in, no network.
package jp.oblato.android.sdk;

public class ErrorInfo {

    private final String message;

    ErrorInfo(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
