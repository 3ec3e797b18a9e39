/*
 * Unchecked exception whose four constructors pass the message and cause straight to
 * RuntimeException.
 */
package moye.dynamoye.crashui.miuix;

public final class CrashUiException extends RuntimeException {
    public CrashUiException() {super();}
    public CrashUiException(String message) {super(message);}
    public CrashUiException(String message, Throwable cause) {super(message, cause);}
    public CrashUiException(Throwable cause) {super(cause);}
}
