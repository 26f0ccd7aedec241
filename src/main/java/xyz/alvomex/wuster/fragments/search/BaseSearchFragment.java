package xyz.alvomex.wuster.fragments.search;

import xyz.alvomex.wuster.fragments.BaseFragment;

/**
 * A result page of SearchActivity. search is called on every page for each query, also on pages
 * whose view does not exist yet.
 */
public abstract class BaseSearchFragment extends BaseFragment {

    /**
     * type is the page's tab: 0 all, 1 posts, 2 tree holes, 3 tags, 4 users.
     */
    public abstract void search(String keyword, int type);
}
