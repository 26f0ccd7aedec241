package q.rorbin.badgeview;

import android.view.View;

/** Stand-in for BadgeView's Badge (q.rorbin.badgeview, not served here). */
public interface Badge {
    /**
     * Declares only some of the library's Badge methods.
     */
    Badge setBadgeText(String text);

    /** Space between the text and the badge's edge, in dp when isDpValue, else in pixels. */
    Badge setBadgePadding(float padding, boolean isDpValue);

    /** Moves the badge from the target's top-right corner towards its centre. */
    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);

    Badge bindTarget(View targetView);

    void hide(boolean animate);
}
