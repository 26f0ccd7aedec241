/*
 * Holds one academic-office notice in public fields that are read and written directly. The nested
 * NewsItemBinder binds it into a card showing its title and date, with tap handling inherited from
 * ClickableItemBinder.
 */
package xyz.alvomex.wuster.bean;

import android.view.ViewGroup;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import home.ClickableItemBinder;
import xyz.alvomex.wuster.R;

/**
 * A notice of the academic office. type 0 is a file to download from url (relative to the office's
 * site); other types open url as a page. intentUrl is where the school page's list sends a tap.
 */
public class News {

    public int id, type;
    public String title, date, url, intentUrl;

    /**
     * A notice in a list: its title and date. A tap on the card is a child click.
     */
    public static class NewsItemBinder extends ClickableItemBinder<News, BaseViewHolder> {

        public NewsItemBinder() {
            addChildClickViewIds(R.id.newsCard);
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // A plain BaseViewHolder is enough here, since convert only sets two texts by view id.
            return createBaseViewHolder(parent, R.layout.item_news);
        }

        @Override
        public void convert(BaseViewHolder holder, News news) {
            holder.setText(R.id.tvNewsTitle, news.title);
            holder.setText(R.id.tvNewsDate, news.date);
        }
    }
}
