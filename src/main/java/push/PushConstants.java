package push;

/**
 * The kinds of push a notification carries in its "notification" extra.
 */
public class PushConstants {
    public static final String PUSH_TYPE_MESSAGE = "message";
    public static final String PUSH_TYPE_NOTICE = "notice";
    public static final String PUSH_TYPE_MAIN = "main";
}
