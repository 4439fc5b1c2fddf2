package in.prirero.messenger;

/**
 * Uncaught-exception handler with a tag; logs and passes the failure on like arge7.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final String Tag;

    public ExceptionHandler(String tag) {
        Tag = tag;
        arge7.remember();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        arge7.log(Tag, t, e);
        arge7.pass(t, e);
    }
}
