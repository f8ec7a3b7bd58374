package app.ads;

/**
 * Gets the result of a full-screen ad request: 1 when an ad was shown (or ads may not show), 2
 * when nothing was shown.
 */
public interface AdShowCallback {
    void onResult(int result);
}
