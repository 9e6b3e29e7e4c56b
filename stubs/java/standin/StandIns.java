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

    /** The folder that plays the Baidu netdisk; a folder in the temporary directory by default. */
    public static java.io.File baiduDisk() {
        return new java.io.File(System.getProperty("standin.baidu.dir",
                new java.io.File(System.getProperty("java.io.tmpdir"), "standin-baidu-pcs").getPath()));
    }

    /** Where the location stand-in puts the device: "latitude,longitude" (Beijing by default). */
    public static double[] location() {
        String[] parts = System.getProperty("standin.location", "39.915,116.404").split(",");
        return new double[] { Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()) };
    }

    /** The address that the map stand-in gives any point: "province,city,district,street". */
    public static String[] address() {
        return System.getProperty("standin.address", "Beijing,Beijing,Dongcheng,Chang'an Avenue").split(",");
    }

    /** The picture file that the QR scanner stand-in reads as what its camera sees; none by default. */
    public static String qrPicture() {
        return System.getProperty("standin.qr");
    }
}
