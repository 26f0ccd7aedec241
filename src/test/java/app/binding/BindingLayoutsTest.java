/*
 * Checks each compiled binding class against the layout named for it. A static table maps fully
 * qualified binding names to layout names. The test lists binding class files under target/classes
 * and looks each one up in the table. It inflates that layout in a Robolectric context wrapped in
 * AppTheme, calls the class's static bind(View) by reflection, and requires the returned root to
 * be the inflated view. Errors are gathered per binding, so one run reports every broken pair in a
 * single failure message.
 */
package app.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.viewbinding.ViewBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import xyz.alvomex.wuster.R;

/** Every compiled binding finds all its views, of its types, in the layout its callers inflate. */
@RunWith(RobolectricTestRunner.class)
public class BindingLayoutsTest {
    /**
     * A binding found in the build but missing here is reported, while a row here whose class was
     * not compiled is never checked.
     */
    private static final Map<String, String> LAYOUTS = new TreeMap<>();

    static {
        // Read as name, layout pairs, so the array must keep an even length or the static loop
        // reads past its end.
        String[] pairs = {
            "AboutBinding", "fragment_about", "ArrowTextBinding", "item_section_text",
            "AvatarGroupBinding", "item_team_count", "BannerBinding", "fragment_lesson_card",
            "BarDetailBinding", "fragment_tag", "BindAccountBinding", "dialog_bind_account",
            "BlurSettingsBinding", "fragment_skin", "BookCardBinding", "item_book",
            "BookInfoBinding", "layout_book_info", "CardTextItemBinding", "item_week_selector",
            "ChangePasswordBinding", "fragment_password", "ChartPageBinding", "fragment_chart",
            "CommentInputBinding", "fragment_comment_input", "CommentItemBinding", "item_comment",
            "CourseEditBinding", "fragment_lesson_input", "EmptyStatusBarLayoutBinding", "empty_status_bar_layout",
            "EventItemBinding", "item_event", "FavoriteHeaderBinding", "header_favorite",
            "FilterDialogBinding", "fragment_week_selector", "FollowHeaderBinding", "header_follow",
            "GradeListBinding", "fragment_score", "HomeBinding", "fragment_login",
            "HomeFragmentBinding", "fragment_community", "IconTextBinding", "item_section",
            "IconTitleItemBinding", "function_list_header", "KeyValueItemBinding", "item_user_info",
            "ListWithBottomBarBinding", "fragment_post_detail", "LoginBinding", "dialog_bottle_name",
            "LoginBinding2", "fragment_experiment_login", "PhotoPagerBinding", "fragment_image_preview",
            "PhotoViewerBinding", "fragment_photo", "PostActionsBinding", "layout_post_actions",
            "PostEditBinding", "fragment_tree_hole_input", "PostEditBinding2", "fragment_post_input",
            "PostHeaderBinding", "header_post_detail", "PostItemBinding", "item_post",
            "PostItemBinding2", "item_tree_hole", "PostItemBinding3", "item_web_post",
            "ProfileBinding", "fragment_user", "ProfileEditBinding", "fragment_user_edit",
            "RecyclerPageBinding", "fragment_user_info", "RecyclerRefreshBinding", "fragment_news",
            "RefreshListBinding", "fragment_tree_hole", "RefreshListBinding2", "fragment_child_list",
            "RecommendBinding", "fragment_recommend", "RegisterBinding", "fragment_community_login",
            "RoomItemBinding", "item_schedule", "ScheduleFragmentBinding", "schedule_fragment",
            "SchoolCardBinding", "header_school_img_card", "SearchBinding", "fragment_lib",
            "SettingsBinding", "fragment_settings", "TagItemBinding", "item_tag",
            "TipHeaderBinding", "header_tip", "TreeHoleDetailHeaderBinding", "header_tree_hole_detail",
            "TreeHoleHeaderBinding", "tree_hole_header", "UpdateDialogBinding", "fragment_update",
            "UserCardBinding", "item_user", "UserProfileBinding", "fragment_user_page",
            "WeekCardBinding", "item_week", "WidgetConfigureBinding", "activity_widget_configure",
            "IncludeBinding", "tool_bar", "MainActivityBinding", "activity_main",
            "CrashActivityBinding", "activity_crash", "CourseCardBinding", "item_lesson_card",
            "ArticleDetailBinding", "fragment_school_image", "IconTitleBinding", "item_function",
            "ImageListItemBinding", "item_hot_tags", "SearchActivityBinding", "activity_search",
            "ToolbarListBinding", "fragment_school", "LoginActivityBinding", "fragment_school_login",
            "binding.RegisterBinding", "fragment_register",
            "ActivityPostBinding", "activity_post", "FragmentSchoolPhotoBinding", "fragment_school_photo",
        };
        for (int i = 0; i < pairs.length; i += 2) {
            // "AboutBinding" becomes app.binding.AboutBinding, while "binding.RegisterBinding" is
            // kept as written and so matches a class found under the top-level binding directory.
            String name = pairs[i].contains(".") ? pairs[i] : "app.binding." + pairs[i];
            LAYOUTS.put(name, pairs[i + 1]);
        }
    }

    @Test
    public void everyBindingBindsItsLayout() throws Exception {
        // The app theme lets layout attributes that refer to theme values resolve during
        // inflation.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        FrameLayout parent = new FrameLayout(context);
        List<String> failures = new ArrayList<>();
        List<String> compiled = compiledBindings();
        assertNotNull(compiled);
        for (String name : compiled) {
            String layout = LAYOUTS.get(name);
            if (layout == null) {
                failures.add(name + ": no layout known");
                continue;
            }
            // An unknown layout name gives id 0, and inflating 0 throws a RuntimeException, which
            // is recorded below as a failure.
            int id = context.getResources().getIdentifier(layout, "layout", context.getPackageName());
            try {
                // Inflated against the parent without attaching, so the result is the layout's own
                // root view, which binding.getRoot must return.
                View root = LayoutInflater.from(context).inflate(id, parent, false);
                ViewBinding binding = (ViewBinding) Class.forName(name)
                        .getMethod("bind", View.class).invoke(null, root);
                // An AssertionError here is not caught, so a wrong root stops the test at once
                // instead of joining the list.
                assertEquals(name, root, binding.getRoot());
            } catch (InvocationTargetException e) {
                // Whatever bind throws arrives wrapped in InvocationTargetException; its cause is
                // what gets recorded.
                failures.add(name + " (" + layout + "): " + e.getCause());
            } catch (RuntimeException | LinkageError e) {
                // Covers failures outside bind, such as a class that cannot be linked. Checked
                // exceptions from Class.forName or getMethod are not caught and fail the test
                // directly.
                failures.add(name + " (" + layout + "): " + e);
            }
        }
        if (!failures.isEmpty()) fail(String.join("\n", failures));
    }

    /** The binding classes that this build compiled (the pom may still leave some out). */
    private static List<String> compiledBindings() {
        List<String> names = new ArrayList<>();
        for (String pkg : new String[] {"app/binding", "binding"}) {
            // The path is relative to the working directory, so the test expects to run from the
            // module root after compilation.
            File dir = new File("target/classes/" + pkg);
            String[] files = dir.list();
            // A missing directory is skipped; if both are missing the list is empty and the loop
            // checks nothing.
            if (files == null) continue;
            for (String f : files) {
                // Accepts names like LoginBinding.class and LoginBinding2.class. substring drops
                // the six characters of ".class", giving app.binding.LoginBinding2.
                if (f.endsWith("Binding.class") || f.matches(".*Binding\\d\\.class")) {
                    names.add(pkg.replace('/', '.') + "." + f.substring(0, f.length() - 6));
                }
            }
        }
        return names;
    }
}
