/*
 * Web fragment whose view setup does nothing and whose getPageUrl returns null.
 */
package xyz.alvomex.wuster.fragments;

public class ArticleFragment extends BaseWebFragment {

    @Override
    public void initView() {
    }

    @Override
    public String getPageUrl() {
        return null;
    }
}
