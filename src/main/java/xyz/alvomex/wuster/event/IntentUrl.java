/*
 * Turns an in-app jump string into an action plus a URI, then opens the matching fragment on an
 * activity. parse keeps the url argument as origin and parses the intent string into a URI. The
 * URI's last path segment becomes the action, or the whole string when there is no segment.
 * doAction switches on that action and reads query parameters through getParams. It then opens a
 * web page, a tree-hole detail or list, or a post detail, each pushed with show2.
 */
package xyz.alvomex.wuster.event;

import android.net.Uri;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import xyz.alvomex.wuster.fragments.WebFragment;
import xyz.alvomex.wuster.fragments.community.PostDetailFragment;
import xyz.alvomex.wuster.fragments.community.TreeHoleDetailFragment;
import xyz.alvomex.wuster.fragments.community.TreeHoleFragment;

/**
 * app内部跳转
 */
public class IntentUrl {

    private final String action;
    private final Uri data;
    private final String origin;

    private IntentUrl(String origin, String action, Uri data) {
        this.action = action;
        this.data = data;
        this.origin = origin;
    }

    public static IntentUrl parse(String url, String intent) {
        if (TextUtils.isEmpty(intent)) {
            // An empty intent leaves action and data null, so doAction returns at once and
            // getParams gives "".
            return new IntentUrl(url, null, null);
        }
        Uri uri = Uri.parse(intent);
        String action = uri.getLastPathSegment();
        if (TextUtils.isEmpty(action)) {
            return new IntentUrl(url, intent, uri);
        }
        return new IntentUrl(url, action, uri);
    }

    public void doAction(AppCompatActivity activity) {
        if (TextUtils.isEmpty(getAction())) return;
        switch (getAction()) {
            case "web":
                String link = getParams("url");
                WebFragment.createPage(link, "外部链接页面").show2(activity.getSupportFragmentManager());
                break;
            case "treeHole":
                String treeHoleId = getParams("postId");
                // Only an all-digit id is parsed. For example, postId=12 opens detail 12, while a
                // missing id or postId=abc opens the tree-hole list instead.
                if (!TextUtils.isEmpty(treeHoleId) && TextUtils.isDigitsOnly(treeHoleId)) {
                    TreeHoleDetailFragment.newInstance(Integer.parseInt(treeHoleId)).show2(activity.getSupportFragmentManager());
                } else {
                    new TreeHoleFragment().show2(activity.getSupportFragmentManager());
                }
                break;
            case "post":
                String postId = getParams("postId");
                // Unlike the treeHole case, a missing or non-numeric id opens nothing here.
                if (!TextUtils.isEmpty(postId) && TextUtils.isDigitsOnly(postId)) {
                    PostDetailFragment.newInstance(Integer.parseInt(postId)).show2(activity.getSupportFragmentManager());
                }
                break;
        }
    }

    public String getAction() {
        return action;
    }

    public Uri getData() {
        return data;
    }

    public String getOrigin() {
        return origin;
    }

    public String getParams(String key) {
        // The "" applies only when there is no URI; an existing URI without the key makes
        // getQueryParameter return null, so callers check with TextUtils.isEmpty.
        if (getData() == null) return "";
        return getData().getQueryParameter(key);
    }
}
