package in.prirero.messenger;

/**
 * Uncaught-exception handler with a tag; logs and passes the failure on like TaggedExceptionHandler.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final String Tag;

    public ExceptionHandler(String tag) {
        Tag = tag;
        TaggedExceptionHandler.remember();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        TaggedExceptionHandler.log(Tag, t, e);
        TaggedExceptionHandler.pass(t, e);
    }
}
