/*
 * Shows a web page whose address, optional form parameters and page name come from a serializable
 * Builder stored in the fragment's arguments. The static factories and Builder.build all end in
 * buildFragment, which puts the builder and the page name into a Bundle. initView later reads the
 * builder back and POSTs the URL-encoded parameters if there are any; otherwise it loads the URL
 * with GET.
 */
package xyz.alvomex.wuster.fragments;

import android.os.Bundle;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 *  Web页面
 */
public class WebFragment extends BaseWebFragment {

    @Override
    public void initView() {

        // With no arguments or no builder, nothing is loaded.
        if (getArguments() == null) return;
        Builder builder = (Builder) getArguments().getSerializable("builder");
        if (builder == null) return;

        // A form body is sent only when at least one parameter was added, which is also what
        // buildQueryString needs.
        if (builder.getParams().size() != 0) {
            getWebView().postUrl(builder.url, builder.buildQueryString().getBytes()); // post方法传参
        } else {
            String url = builder.url;
            getWebView().loadUrl(url); // get方法传参
        }
    }

    @Override
    public String getPageName() {
        if (getArguments() == null) return null;
        return getArguments().getString("pageName");
    }

    @Override
    public String getPageUrl() {
        // No fixed URL is reported here; the address is kept only in the builder.
        return null;
    }

    /**
     * 以 网址+网页名 构建通用网页Fragment
     *
     * @param url         网址
     * @param builderName 网页名
     * @return WebFragment
     */
    public static WebFragment createPage(String url, String builderName) {
        return Builder.of(url).setPageName(builderName).build();
    }

    /**
     * 以 网址+网页名+主题 构建通用网页Fragment
     *
     * @param url         网址
     * @param builderName 网页名
     * @param layoutId    主题
     * @return WebFragment
     */
    public static WebFragment createWithTheme(String url, String builderName, int layoutId) {
        return Builder.of(url).setPageName(builderName).setTheme(layoutId).build();
    }

    /**
     * 将Builder转化为WebFragment
     *
     * @param builder 构造器
     * @return WebFragment
     */
    public static WebFragment create(Builder builder) {
        return buildFragment(builder);
    }

    public static WebFragment buildFragment(Builder builder) {
        Bundle args = new Bundle();
        // The whole builder is serialized into the arguments, params included. The page name is
        // stored separately so getPageName can read it without the builder.
        args.putSerializable("builder", builder);
        args.putString("pageName", builder.pageName);
        WebFragment webFragment = new WebFragment();
        webFragment.setArguments(args);
        return webFragment;
    }

    /**
     * 通用网页Fragment构造器
     */
    public static class Builder implements Serializable {

        /**
         * Read when each Builder is constructed, so changing it affects only builders created
         * afterwards.
         */
        public static int defaultTheme;     // 默认主题

        /**
         * Adding a key again replaces its value, and HashMap iteration order is unspecified, so
         * the order of parameters in the body is not fixed.
         */
        private final Map<String, String> params = new HashMap<>(); // 网址参数
        private final String url;                                   // 网址
        private String pageName;                                    // 网页名
        private int theme = defaultTheme;                           // 主题

        public Builder(String url) {
            this.url = url;
        }

        public static Builder of(String url) {
            return new Builder(url);
        }

        public WebFragment build() {
            return WebFragment.create(this);
        }

        public Builder addParam(String key, String value) {
            params.put(key, value);
            return this;
        }

        /**
         * 网址参数进行URL编码
         */
        public final String encodeParam(String param) {
            try {
                // Every Java platform must support UTF-8, so the empty-string fallback is not
                // reached in practice.
                return URLEncoder.encode(param, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return "";
        }

        public Map<String, String> getParams() {
            return params;
        }

        public final String buildQueryString() {
            StringBuilder build = new StringBuilder();
            for (String key : params.keySet()) {
                build.append(key);
                build.append("=");
                build.append(encodeParam(params.get(key))); // URL编码
                build.append("&");
            }
            // Drops the trailing '&'. For example, {q: "a b"} gives "q=a+b". At least one entry is
            // required; initView checks this before calling.
            return build.substring(0, build.length() - 1);
        }

        public Builder setPageName(String name) {
            pageName = name;
            return this;
        }

        public Builder setTheme(int theme) {
            this.theme = theme;
            return this;
        }
    }
}
