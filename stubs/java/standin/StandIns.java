package standin;

/**
 * Stand-in settings: the one place where the stand-ins of outside services (stubs/java) read
 * what a run or a test sets. Each is a system property with the default given here.
 */
public final class StandIns {
    private StandIns() {
    }

    /** The account that the sign-in stand-in signs in when its page is shown; none by default. */
    public static String account() {
        return System.getProperty("standin.account");
    }

    /** The API level that the WeChat stand-in reports; 0 (WeChat not installed) by default. */
    public static int wechatApi() {
        return Integer.getInteger("standin.wechat.api", 0);
    }
}
