/*
 * Each call flushes the client link and ticks, flushes and expires room state, then deletes stored
 * logs and traffic rows older than fixed offsets before the room config's sync key. Daily
 * deletions run once per new sync key per instance, while the weekly, monthly and yearly marks are
 * static fields shared by every instance.
 */
package unnamed;

/**
 * 定期清理过期数据
 */
public final class DataCleanupScheduler {

    private long lastRunTime = 0;
    private ChatGroup session = null;
    private static long lastWeeklyCleanup = 0;
    private static long lastMonthlyCleanup = 0;
    private static long lastYearlyCleanup = 0;

    public DataCleanupScheduler(ChatGroup session) {
        this.session = session;
    }

    /**
     * 先执行刷新操作，再按周期删除过期数据
     */
    public final void runCleanup() {

        long startTime = this.session.getRoomConfig().getSyncKey();
        this.session.getClientLink().flush();
        this.session.tickRooms();
        this.session.flushRooms();
        this.session.expireCooldowns();
        // Runs on the first call and whenever the sync key moves; group logs, message logs and
        // daily traffic are each cut at the key minus their own retention.
        if (this.lastRunTime != startTime || this.lastRunTime == 0) {
            this.lastRunTime = startTime;

            long time = this.lastRunTime - this.session.getDispatcher().getRetentionMillis();
            Marker marker = new Marker();
            marker.setVersion(time);
            this.session.getServerLink().deleteGroupLogs(marker);

            time = this.lastRunTime - this.session.getConfig().getCutoff();
            MessageLogQuery query = new MessageLogQuery();
            query.setEndTime(time);
            this.session.getServerLink().deleteMessageLogs(query);

            time = this.lastRunTime - 259200000L;
            this.session.getServerLink().deleteGroupTrafficDaily(time);
            this.session.getServerLink().deleteRoomTrafficDaily(time);
        }

        // The static marks take lastRunTime, which equals startTime after the block above. Each
        // retention is a multiple of its period: weekly 1209600000 is twice 604800000, monthly
        // four times, yearly twice.
        if (startTime - lastWeeklyCleanup > 604800000L || lastWeeklyCleanup == 0) {
            lastWeeklyCleanup = this.lastRunTime;

            long time = lastWeeklyCleanup - 1209600000L;
            this.session.getServerLink().deleteGroupTrafficWeekly(time);
            this.session.getServerLink().deleteRoomTrafficWeekly(time);
        }
        if (startTime - lastMonthlyCleanup > 2592000000L || lastMonthlyCleanup == 0) {
            lastMonthlyCleanup = this.lastRunTime;

            long time = lastMonthlyCleanup - 10368000000L;
            this.session.getServerLink().deleteGroupTrafficMonthly(time);
            this.session.getServerLink().deleteRoomTrafficMonthly(time);
        }
        if (startTime - lastYearlyCleanup > 31536000000L || lastYearlyCleanup == 0) {
            lastYearlyCleanup = this.lastRunTime;

            long time = lastYearlyCleanup - 63072000000L;
            this.session.getServerLink().deleteGroupTrafficYearly(time);
            this.session.getServerLink().deleteRoomTrafficYearly(time);
        }
    }
}
