package mx.cydeno.stickers.util;

import java.util.Calendar;

/**
 * Helper class for validating requirements for providing Victoria video
 * functions
 */
public class VideoValidationUtils {
    private static final int FINAL_CONTEST_DAY = 22;
    private static final int FINAL_CONTEST_MONTH = Calendar.SEPTEMBER;
    private static final int FINAL_CONTEST_YEAR = 2014;

    private VideoValidationUtils() {

    }

    /**
     * Does this current app instance support shooting video? Criteria: API
     * Level 11 and the current date is less than some configure date
     *
     * @return True if the criteria are met; False otherwise
     */
    public static boolean isVideoShootingAvailable() {
        // Pre-Honeycomb devices never get video, whatever the date.
        if (!BuildVersionUtils.isHoneycombOrUp()) {
            return false;
        }

        // Only year, month and day are set, so the time of day stays that of this call.
        Calendar finalDateForContest = Calendar.getInstance();
        finalDateForContest.set(FINAL_CONTEST_YEAR, FINAL_CONTEST_MONTH,
                FINAL_CONTEST_DAY);

        Calendar nowDate = Calendar.getInstance();

        // The cutoff is exclusive: from the final contest day onward this returns false.
        return nowDate.before(finalDateForContest);
    }
}
