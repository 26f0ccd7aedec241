/*
 * Searches the library catalogue by scraping its HTML. search requests one result page, turns each
 * listed book into a JSON object through book, and lets Gson map the whole into a BookResult.
 * Every book costs a second request for its copy table, so one page makes one request plus one per
 * book. All of these requests run synchronously inside a callable subscribed on the io scheduler.
 */
package search;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;

import java.util.ArrayList;
import java.util.List;

import app.support.ApiUtils;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.HttpUrl;
import okhttp3.Request;
import xyz.alvomex.wuster.bean.BookResult;

/**
 * Library search on the library's OPAC: one page of the books that match, each with its copies
 * (call number, where it stands, whether it is lent) from the OPAC's copy list.
 */
public class BookSearcher {
    private static final String OPAC = "http://122.205.143.145:8780/opac/";

    private static String fetch(HttpUrl url) throws Exception {
        // Blocks until the body arrives; it is only ever called from within the callable in
        // search, directly or through book.
        return ApiUtils.executeSync(new Request.Builder().url(url).build());
    }

    /**
     * @param type the OPAC's search field (s2_type), null for the title
     */
    public Observable<BookResult> search(String keyword, String type, int page) {
        return Observable.fromCallable(() -> {
            // A null type searches by title; the page number is passed through unchanged and
            // echoed back in the result.
            HttpUrl url = HttpUrl.get(OPAC + "openlink.php").newBuilder()
                    .addQueryParameter("s2_type", type == null ? "title" : type).addQueryParameter("s2_text", keyword)
                    .addQueryParameter("search_bar", "new").addQueryParameter("doctype", "ALL")
                    .addQueryParameter("match_flag", "forward").addQueryParameter("showmode", "list")
                    .addQueryParameter("location", "ALL").addQueryParameter("page", String.valueOf(page)).build();
            JsonArray books = new JsonArray();
            // Each .book_list_info element is one book; a page without any gives an empty books
            // array.
            for (Element item : Jsoup.parse(fetch(url)).select(".book_list_info")) {
                books.add(book(item));
            }
            JsonObject result = new JsonObject();
            result.add("books", books);
            result.addProperty("page", page);
            // The JSON keys built here and in book must match BookResult's field names for Gson to
            // fill them.
            return new Gson().fromJson(result, BookResult.class);
        }).subscribeOn(Schedulers.io());
    }

    /** A list entry: "N.title" with the call number after it, then author, publisher and year, ISBN. */
    private static JsonObject book(Element item) throws Exception {
        JsonObject book = new JsonObject();
        Element link = item.selectFirst("h3 a");
        String title = link.text();
        // Drops the list number before the first dot, so "3.Data Structures" gives "Data
        // Structures"; with no dot, indexOf is -1 and the whole title stays.
        book.addProperty("title", title.substring(title.indexOf('.') + 1));
        List<String> lines = new ArrayList<>();
        // Keeps the paragraph's non-blank text nodes, trimmed, as the author, publisher and ISBN
        // lines in that order.
        for (TextNode t : item.selectFirst("p").textNodes()) if (!t.text().isBlank()) lines.add(t.text().trim());
        book.addProperty("author", lines.size() > 0 ? lines.get(0) : "");
        String publisher = lines.size() > 1 ? lines.get(1) : "";
        // The year is whatever follows the last space: "Some Press 2015" splits into "Some Press"
        // and "2015"; without a space the year is empty.
        int space = publisher.lastIndexOf(' ');
        book.addProperty("publisher", space < 0 ? publisher : publisher.substring(0, space));
        book.addProperty("pubYear", space < 0 ? "" : publisher.substring(space + 1));
        book.addProperty("isbn", lines.size() > 2 ? lines.get(2).replace("ISBN", "").trim() : "");
        book.addProperty("cover", "");
        // The greedy match strips everything up to and including the last "marc_no=", leaving the
        // record number.
        String marcNo = link.attr("href").replaceAll(".*marc_no=", "");
        JsonArray holdings = new JsonArray(), findIds = new JsonArray();
        List<Element> rows = Jsoup.parse(fetch(HttpUrl.get(OPAC + "ajax_item.php").newBuilder()
                .addQueryParameter("marc_no", marcNo).build())).select("table tr");
        // Row 0 is the table header; rows with fewer than five cells carry no copy and are
        // skipped.
        for (int i = 1; i < rows.size(); i++) {
            List<Element> td = rows.get(i).select("td");
            if (td.size() < 5) continue;
            JsonObject copy = new JsonObject();
            copy.addProperty("id", td.get(0).text().trim());
            copy.addProperty("position", td.get(3).text().trim());
            // Any state that contains the lent marker is reduced to that marker alone; other
            // states are kept as trimmed text.
            copy.addProperty("lendState", td.get(4).text().contains("借出") ? "借出" : td.get(4).text().trim());
            holdings.add(copy);
            // findIds keeps each call number once, in the order first seen, even when several
            // copies share it.
            if (!findIds.contains(copy.get("id"))) findIds.add(copy.get("id"));
        }
        // Holdings go in as a JSON string, not as an array, unlike findIds.
        book.addProperty("holdings", holdings.toString());
        book.add("findIds", findIds);
        return book;
    }
}
