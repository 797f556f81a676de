package app.ui2;

import com.talbebex.services.pojo.ProfileResponse;

/**
 * Holds profile response data.
 */

public class ProfileHolder {

    /**
     * Starts as an empty response, so readers never see null unless it is reassigned.
     */
    public static ProfileResponse profile = new ProfileResponse();
}
