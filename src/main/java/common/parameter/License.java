package common.parameter;

/**
 * Stand-in for the licence, which is issued outside this project: it answers the unlicensed
 * limits, so no idle database connection is kept.
 */
public class License {
    /**
     * One shared instance; maxdbconcount is public, so tests raise it and put 0 back.
     */
    private static final License license = new License();

    /**
     * 最大数据库连接数，未授权为0
     */
    public int maxdbconcount = 0;

    public static License get() {
        return license;
    }

    public int getMaxDBConCount() {
        return maxdbconcount;
    }
}
