/* Stand-in for the instagram4android client library (not served here), answered by InstagramStandIn: see Instagram4Android and the README. */
package dev.niekirk.com.instagram4android.requests.payload;

/** A user's full profile, as InstagramStandIn holds it and a username lookup gives it. */
public class InstagramUser {
    public long pk;
    public String username;
    public String full_name;
    public String profile_pic_url;
    public int follower_count;
    public int following_count;
    public int media_count;
    public String biography = "";
    public String public_email = "";
    public String public_phone_country_code = "";
    public String public_phone_number = "";
    public boolean is_private;

    public long getPk() {
        return pk;
    }

    public String getUsername() {
        return username;
    }

    public String getFull_name() {
        return full_name;
    }

    public String getProfile_pic_url() {
        return profile_pic_url;
    }

    public int getFollower_count() {
        return follower_count;
    }

    public int getFollowing_count() {
        return following_count;
    }

    public int getMedia_count() {
        return media_count;
    }

    public String getBiography() {
        return biography;
    }

    public String getPublic_email() {
        return public_email;
    }

    public String getPublic_phone_country_code() {
        return public_phone_country_code;
    }

    public String getPublic_phone_number() {
        return public_phone_number;
    }
}
