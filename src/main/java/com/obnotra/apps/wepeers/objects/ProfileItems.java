/*
 * Extends the ExpertItem profile with social and activity values: follower and following counts,
 * followed expert, favourite questions, topic count, meeting count and a cover picture. The full
 * constructor fills only these seven fields; inherited ExpertItem values still need their own
 * setters.
 */
package com.obnotra.apps.wepeers.objects;

public class ProfileItems extends ExpertItem {
    /**
     * Counts are stored as text except meetingCount, which is an int, so only meetingCount can be
     * used in arithmetic without conversion.
     */
    private String followerCount;
    private String followingCount;
    private String followingExpert;
    private String favouriteQuestions;
    private String topicCount;
    private int meetingCount;
    private String coverPicture;

    /**
     * Leaves the text fields null and meetingCount at 0.
     */
    public ProfileItems() {
    }

    /**
     * The implicit super() leaves the inherited fields at ExpertItem's defaults, for example
     * averageRating 0 and expId null, until they are set.
     */
    public ProfileItems(String followerCount, String followingCount, String followingExpert, String favouriteQuestions, String topicCount, int meetingCount, String coverPicture) {
        this.followerCount = followerCount;
        this.followingCount = followingCount;
        this.followingExpert = followingExpert;
        this.favouriteQuestions = favouriteQuestions;
        this.topicCount = topicCount;
        this.meetingCount = meetingCount;
        this.coverPicture = coverPicture;
    }

    public int getMeetingCount() {
        return meetingCount;
    }

    public void setMeetingCount(int meetingCount) {
        this.meetingCount = meetingCount;
    }

    public String getCoverPicture() {
        return coverPicture;
    }

    public void setCoverPicture(String coverPicture) {
        this.coverPicture = coverPicture;
    }

    public String getTopicCount() {
        return topicCount;
    }

    public void setTopicCount(String topicCount) {
        this.topicCount = topicCount;
    }

    public String getFollowerCount() {
        return followerCount;
    }

    public void setFollowerCount(String followerCount) {
        this.followerCount = followerCount;
    }

    public String getFollowingCount() {
        return followingCount;
    }

    public void setFollowingCount(String followingCount) {
        this.followingCount = followingCount;
    }

    public String getFollowingExpert() {
        return followingExpert;
    }

    public void setFollowingExpert(String followingExpert) {
        this.followingExpert = followingExpert;
    }

    public String getFavouriteQuestions() {
        return favouriteQuestions;
    }

    public void setFavouriteQuestions(String favouriteQuestions) {
        this.favouriteQuestions = favouriteQuestions;
    }

}
