/*
 * Web fragment titled as a phone book that loads the page held in its url field.
 */
package xyz.alvomex.wuster.fragments;

public class PhoneBookFragment extends BaseWebFragment {
    public String url = "https://wuster.example/wusterV4/phoneBook.php";

    @Override
    public void initView() {
        setTitleText("电话簿");

    }

    @Override
    public String getPageUrl() {
        return url;
    }
}
