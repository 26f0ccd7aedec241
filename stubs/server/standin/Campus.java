/*
 * Serves imitation HTML pages for three campus systems, all built from one JSON seed: the academic
 * system (bkjx), the physics-experiment system (physics) and the library search (library). The
 * academic and physics parts share one map of sessions, keyed by a random id held in a cookie.
 * Each lookup refreshes a session, and a session is dropped once it has been idle longer than
 * SESSION_SECONDS. An academic login only works after a key request (flag=sess) has stored key2 in
 * the session. A logon then sends the credentials scrambled with that key2, and only after that do
 * the data pages answer. The library pages keep no state and need no login.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the school's own systems: the academic system bkjx.wust.edu.cn (key exchange and
 * login, student profile, timetable, scores, credit and training-plan pages, a session that
 * expires), the physics-experiment system (ASP.NET login and experiment timetable) and the library
 * OPAC (search and copy availability). Part of {@link StandInServer}.
 */
public class Campus {
    /** Idle seconds after which an academic or physics session expires. */
    static final long SESSION_SECONDS = Long.getLong("standin.sessionSeconds", 1800);
    /**
     * Sent instead of any academic page when no student is signed in; it carries the login page
     * title 用户登录.
     */
    private static final String EXPIRED = "<html><head><title>用户登录</title></head><body>用户登录</body></html>";
    private final SecureRandom random = new SecureRandom();
    /**
     * Keyed by studentId; with duplicate ids the later seed entry wins. The values are the seed's
     * own objects, so the password change in bkjx alters what later logons check.
     */
    private final Map<String, JsonObject> students = new HashMap<>();
    private final JsonObject seed;
    /** Session id → {key1, key2, studentId, seen}. */
    private final Map<String, Map<String, Object>> sessions = new HashMap<>();

    /**
     * Expects a "students" array of objects in the seed.
     */
    Campus(JsonObject seed) {
        this.seed = seed;
        for (JsonElement s : seed.getAsJsonArray("students")) {
            students.put(str(s, "studentId"), s.getAsJsonObject());
        }
    }

    /**
     * A missing key or a JSON null gives "", so the comparisons below never meet null.
     */
    static String str(JsonElement o, String key) {
        JsonElement v = o.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    /**
     * Scans the named seed array in seed order and keeps the entries whose studentId matches.
     */
    private List<JsonObject> rows(String list, String studentId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(list)) {
            if (str(e, "studentId").equals(studentId)) out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** The session named by the cookie, creating one when asked; null if none or expired. */
    private Map<String, Object> session(StandInServer.Req r, String cookie, boolean create) {
        String id = r.cookie(cookie);
        Map<String, Object> s = id == null ? null : sessions.get(id);
        long now = System.currentTimeMillis();
        // "seen" holds epoch milliseconds; with the default 1800 seconds, an idle gap over
        // 1,800,000 ms removes the session, and it then counts as absent.
        if (s != null && now - (long) s.get("seen") > SESSION_SECONDS * 1000) {
            sessions.remove(id);
            s = null;
        }
        // A new id is a UUID with its dashes removed (32 hex characters), stored both here and in
        // the response cookie.
        if (s == null && create) {
            id = UUID.randomUUID().toString().replace("-", "");
            s = new HashMap<>();
            sessions.put(id, s);
            r.setCookie(cookie, id);
        }
        // Every successful lookup, including a fresh one, moves the idle timer forward, so expiry
        // is counted from the last request.
        if (s != null) s.put("seen", now);
        return s;
    }

    /** The student signed in to this session, or null. */
    private JsonObject signedIn(StandInServer.Req r, String cookie) {
        // A session that fetched keys but never logged in, or whose last logon failed, has no
        // studentId and counts as signed out.
        Map<String, Object> s = session(r, cookie, false);
        return s == null || s.get("studentId") == null ? null : students.get((String) s.get("studentId"));
    }

    /** Undoes the login scramble: each of the first 20 characters is followed by key2[i] characters of key1. */
    static String unscramble(String encoded, String key2) {
        // Example with key2 starting "21": the character at pos 0 is kept and pos moves by 1+2 to
        // 3, then the character at 3 is kept and pos moves by 1+1 to 5. Only the counts in key2
        // matter; the skipped characters are not checked.
        StringBuilder raw = new StringBuilder();
        int pos = 0;
        // The loop stops early when pos passes the end, so a short input yields fewer characters.
        // After 20 kept characters, the rest is taken verbatim.
        for (int i = 0; pos < encoded.length(); i++) {
            if (i >= 20) {
                raw.append(encoded.substring(pos));
                break;
            }
            raw.append(encoded.charAt(pos));
            pos += 1 + (key2.charAt(i) - '0');
        }
        return raw.toString();
    }

    void bkjx(StandInServer.Req r) throws IOException {
        String method = r.param("method");
        // Key exchange: creates or reuses the session and replaces its keys with 60 random
        // lowercase letters (key1) and 20 digits from 1 to 3 (key2). A studentId already in the
        // session stays.
        if (r.path.equals("/Logon.do") && r.param("flag").equals("sess")) {
            Map<String, Object> s = session(r, "JSESSIONID", true);
            StringBuilder key1 = new StringBuilder(), key2 = new StringBuilder();
            for (int i = 0; i < 60; i++) key1.append((char) ('a' + random.nextInt(26)));
            for (int i = 0; i < 20; i++) key2.append(1 + random.nextInt(3));
            s.put("key1", key1.toString());
            s.put("key2", key2.toString());
            r.send(200, "text/plain", (key1 + "#" + key2).getBytes());
            return;
        }
        if (r.path.equals("/Logon.do") && method.equals("logon")) {
            Map<String, Object> s = session(r, "JSESSIONID", false);
            // Without a session or key2 the array is empty and the logon fails. The split limit of
            // 2 lets the password itself contain "%%%".
            String[] idPass = s == null || s.get("key2") == null ? new String[0]
                    : unscramble(r.param("encoded"), (String) s.get("key2")).split("%%%", 2);
            JsonObject student = idPass.length == 2 ? students.get(idPass[0]) : null;
            // A failed logon also removes any studentId, so it signs out a session that was signed
            // in.
            if (student == null || !str(student, "password").equals(idPass[1])) {
                if (s != null) s.remove("studentId");
                r.html("<html><body><font color='red'>用户名或密码错误</font></body></html>");
                return;
            }
            s.put("studentId", idPass[0]);
            r.html("<html><head><title>学生个人中心</title></head><body>我的桌面 " + str(student, "name") + "</body></html>");
            return;
        }
        // Every other path needs a signed-in student.
        JsonObject st = signedIn(r, "JSESSIONID");
        if (st == null) {
            r.html(EXPIRED);
            return;
        }
        switch (r.path) {
            case "/jsxsd/grxx/xsxx" -> r.html(profile(st));
            case "/jsxsd/xskb/xskb_list.do" -> r.html(timetable(st, r.param("xnxq01id")));
            // Scores appear only when the seed marks the student as "evaluated"; otherwise the
            // page asks for the evaluation to be done first.
            case "/jsxsd/kscj/cjcx_list" -> r.html(st.get("evaluated").getAsBoolean()
                    ? scores(st) : "<html><body>请先完成评教</body></html>");
            case "/jsxsd/xxwcqk/xxwcqkOnkcxz.do" -> r.html(credits(st));
            case "/jsxsd/pyfa/topyfamx" -> r.html(plan(st));
            case "/yhxigl.do" -> {
                // A password change uses the same scramble and key2 as the logon. The id must be
                // the signed-in student's and the new password must have at least 6 characters.
                String[] idPass = unscramble(r.param("encoded"), (String) session(r, "JSESSIONID", false).get("key2")).split("%%%", 2);
                if (idPass.length == 2 && idPass[0].equals(str(st, "studentId")) && idPass[1].length() >= 6) {
                    st.addProperty("password", idPass[1]);
                    r.html("<html><body>修改密码成功</body></html>");
                } else {
                    r.html("<html><body>修改密码失败</body></html>");
                }
            }
            // An unknown path answers 404 only to a signed-in student; a signed-out one gets
            // EXPIRED first.
            default -> r.send(404, "text/plain", new byte[0]);
        }
    }

    private static String page(String title, String body) {
        return "<html><head><title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    /**
     * cell is the tag name, "td" or "th"; each value becomes one cell, inserted as it stands.
     */
    private static String tr(String cell, String... cols) {
        StringBuilder b = new StringBuilder("<tr>");
        for (String c : cols) b.append('<').append(cell).append('>').append(c).append("</").append(cell).append('>');
        return b.append("</tr>").toString();
    }

    /**
     * One label and value row per field; a field missing from the seed gives an empty cell.
     */
    private String profile(JsonObject st) {
        StringBuilder b = new StringBuilder("<table id=\"xjkpTable\">");
        String[][] fields = {{"学号", "studentId"}, {"姓名", "name"}, {"性别", "gender"}, {"年级", "grade"},
                {"院系", "college"}, {"专业", "major"}, {"班级", "clazz"}, {"入学日期", "enrolled"}};
        for (String[] f : fields) b.append(tr("td", f[0], str(st, f[1])));
        return page("学籍卡片", b.append("</table>").toString());
    }

    /**
     * The current term, the one today falls in, and the term before it, newest first. A term is
     * named as the app names it (2026-2027-1 for the autumn term of 2026, 2026-2027-2 for the
     * spring term of 2027) and begins on the first Monday of September or of March.
     */
    public static JsonArray semesters(LocalDate today) {
        // Four candidates are built, the autumn and spring terms named for this year and for last
        // year, in newest-first order. In January before the first Monday of March, the two terms
        // of this year start later and are removed, which leaves exactly two. So at least two
        // always remain and get(1) exists.
        List<JsonObject> terms = new ArrayList<>();
        for (int y = today.getYear(); y >= today.getYear() - 1; y--) {
            // An autumn term named for year Y begins in September of Y; a spring term named for
            // year Y begins in March of Y and carries the academic year (Y-1)-Y.
            terms.add(term(y + "-" + (y + 1) + "-1", y, 9));
            terms.add(term((y - 1) + "-" + y + "-2", y, 3));
        }
        terms.removeIf(t -> LocalDate.parse(str(t, "beginDate")).isAfter(today));
        // The objects are new on each call, so marking the first as current changes no shared
        // state.
        terms.get(0).addProperty("current", true);
        JsonArray out = new JsonArray();
        out.add(terms.get(0));
        out.add(terms.get(1));
        return out;
    }

    private static JsonObject term(String name, int year, int month) {
        JsonObject t = new JsonObject();
        t.addProperty("name", name);
        // The first Monday on or after the 1st; nextOrSame keeps the 1st itself when it is a
        // Monday.
        t.addProperty("beginDate", LocalDate.of(year, month, 1).with(TemporalAdjusters.nextOrSame(DayOfWeek.MONDAY)).toString());
        t.addProperty("current", false);
        return t;
    }

    /** The seeded lessons belong to the current term. */
    static String currentTerm() {
        // Recomputed from today's date on every call.
        return str(semesters(LocalDate.now()).get(0), "name");
    }

    /**
     * The week grid: 6 rows of two-period blocks by 7 days; one cell may hold several lessons. The
     * practical courses, lessons without a day and block, are listed under it in the remark row.
     */
    private String timetable(JsonObject st, String semester) {
        // Indexed [section-1][day-1], so a lesson's section must be 1 to 6 and its day 1 to 7,
        // with 1 as Monday.
        String[][] cells = new String[6][7];
        StringBuilder practical = new StringBuilder();
        // Only the current term has lessons; any other term gives an empty grid and an empty
        // remark row.
        for (JsonObject l : semester.equals(currentTerm()) ? rows("lessons", str(st, "studentId")) : List.<JsonObject>of()) {
            if (!l.has("day")) {
                // A lesson without "day" adds "name teacher weeks周;" to the remark row.
                practical.append(str(l, "name")).append(' ').append(str(l, "teacher")).append(' ').append(str(l, "weeks")).append("周;");
                continue;
            }
            int sec = l.get("section").getAsInt(), day = l.get("day").getAsInt();
            // Block n covers periods 2n-1 and 2n; section 3 gives "05-06".
            String entry = str(l, "name") + "<br><font title='老师'>" + str(l, "teacher") + "</font><br>"
                    + "<font title='周次(节次)'>" + str(l, "weeks") + "(周)[" + String.format("%02d-%02d", sec * 2 - 1, sec * 2)
                    + "节]</font><br><font title='教室'>" + str(l, "room") + "</font><br>";
            String old = cells[sec - 1][day - 1];
            // A second lesson in the same block is appended after a dashed separator line.
            cells[sec - 1][day - 1] = old == null ? entry : old + "---------------------<br>" + entry;
        }
        StringBuilder b = new StringBuilder("<table id=\"kbtable\">")
                .append(tr("th", "", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"));
        for (int i = 0; i < 6; i++) {
            // Row headers run from 第一大节 to 第六大节, taking the i-th character of the string.
            b.append("<tr><th>第").append("一二三四五六".charAt(i)).append("大节</th>");
            for (int d = 0; d < 7; d++) {
                b.append("<td><div class=\"kbcontent\">").append(cells[i][d] == null ? "&nbsp;" : cells[i][d]).append("</div></td>");
            }
            b.append("</tr>");
        }
        b.append("<tr><th>备注</th><td colspan=\"7\">").append(practical).append("</td></tr>");
        return page("学期理论课表 " + semester + " " + str(st, "clazz"), b.append("</table>").toString());
    }

    private String scores(JsonObject st) {
        // Fifteen columns. The group, mark flag, grade point and resit-term columns stay empty,
        // and rows are numbered from 1 in seed order.
        StringBuilder b = new StringBuilder("<table id=\"dataList\">").append(tr("th", "序号", "开课学期", "课程编号",
                "课程名称", "分组名", "成绩", "成绩标识", "学分", "总学时", "绩点", "补重学期", "考核方式", "考试性质", "课程属性", "课程性质"));
        int n = 0;
        for (JsonObject s : rows("scores", str(st, "studentId"))) {
            b.append(tr("td", String.valueOf(++n), str(s, "semester"), str(s, "code"), str(s, "name"), "", str(s, "mark"),
                    "", str(s, "credit"), str(s, "hours"), "", "", str(s, "method"), str(s, "status"), str(s, "attribute"), str(s, "type")));
        }
        return page("学生个人考试成绩", b.append("</table>").toString());
    }

    static boolean passed(String mark) {
        try {
            // A numeric mark passes at 60 or more: "60" passes and "59.5" fails.
            return Double.parseDouble(mark) >= 60;
        } catch (NumberFormatException e) {
            // A letter mark passes if it is A to D with an optional + or -, except D-. Any other
            // text, such as "" or "F", fails.
            return mark.matches("[ABCD][+-]?") && !mark.equals("D-");
        }
    }

    /** Credits earned (passed courses) against the required credits, by course attribute. */
    private String credits(JsonObject st) {
        // A failed course still creates its attribute with 0. Keeping insertion order does not
        // affect the output, which follows requiredCredits.
        Map<String, Double> earned = new LinkedHashMap<>();
        for (JsonObject s : rows("scores", str(st, "studentId"))) {
            double c = passed(str(s, "mark")) ? Double.parseDouble(str(s, "credit")) : 0;
            earned.merge(str(s, "attribute"), c, Double::sum);
        }
        StringBuilder b = new StringBuilder("<div class=\"title\">学业完成情况</div><table id=\"dataList\">")
                .append(tr("th", "课程属性", "要求学分", "已修学分", "未修学分"));
        // Only attributes listed in requiredCredits appear, in that order. Credits earned under an
        // unlisted attribute are not shown.
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("requiredCredits").entrySet()) {
            double need = e.getValue().getAsDouble(), got = earned.getOrDefault(e.getKey(), 0.0);
            // The remaining credits never go below zero: with 10 required and 12.5 earned, the
            // page shows 0.
            b.append(tr("td", e.getKey(), fmt(need), fmt(got), fmt(Math.max(0, need - got))));
        }
        return page("学业完成情况", b.append("</table>").toString());
    }

    private static String fmt(double d) {
        // Whole values lose their decimals: 4.0 gives "4", while 2.5 stays "2.5".
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    /** The training plan: every course the student has taken or is taking, by semester. */
    private String plan(JsonObject st) {
        StringBuilder b = new StringBuilder("<div class=\"title\">培养方案</div><table id=\"dataList\">")
                .append(tr("th", "开课学期", "课程编号", "课程名称", "学分", "总学时", "课程属性"));
        // Scored courses are listed first and block current lessons with the same name. Duplicate
        // score names are all listed, while duplicate lesson names appear once.
        List<String> seen = new ArrayList<>();
        for (JsonObject s : rows("scores", str(st, "studentId"))) {
            seen.add(str(s, "name"));
            b.append(tr("td", str(s, "semester"), str(s, "code"), str(s, "name"), str(s, "credit"), str(s, "hours"), str(s, "attribute")));
        }
        String term = currentTerm();
        for (JsonObject l : rows("lessons", str(st, "studentId"))) {
            if (seen.contains(str(l, "name"))) continue;
            seen.add(str(l, "name"));
            // A lesson is placed under the current term with code, credit and hours empty and
            // attribute 必修.
            b.append(tr("td", term, "", str(l, "name"), "", "", "必修"));
        }
        return page("培养方案", b.append("</table>").toString());
    }

    void physics(StandInServer.Req r) throws IOException {
        // Logon looks up txtUsername as a studentId and compares txtPassword with physicsPassword,
        // which is separate from the academic password. A GET here falls through to the signed-in
        // check.
        if (r.path.equals("/Page/BI/BI000.aspx") && r.method.equals("POST")) {
            JsonObject st = students.get(r.param("txtUsername"));
            if (st == null || !str(st, "physicsPassword").equals(r.param("txtPassword"))) {
                r.html(page("用户登录", "<script>alert('用户名或者密码有误！')</script>"));
                return;
            }
            // On success, the session under the ASP.NET cookie is created or reused and linked to
            // the student. The page returned links to the student home on port 7101 of the
            // requested host, with the id as uid.
            session(r, "ASP.NET_SessionId", true).put("studentId", str(st, "studentId"));
            r.html(page("大学物理实验教学管理与选排课系统", "<a id=\"main\"\nhref=\"http://" + r.host
                    + ":7101/Page/PEE/PEE00/PEE0000BI.aspx?uid=" + str(st, "studentId") + "\">进入系统</a>"));
            return;
        }
        JsonObject st = signedIn(r, "ASP.NET_SessionId");
        if (st == null) {
            // A signed-out request to any path, even an unknown one, gets this error page rather
            // than 404.
            r.html(page("系统出错页面", "会话已过期，请重新登录"));
        } else if (r.path.equals("/Page/PEE/PEE00/PEE0000BI.aspx")) {
            r.html(page("学生主页", "<div>我的课程</div><div>" + str(st, "name") + "</div>"));
        } else if (r.path.equals("/Page/PEE/PEECM/PEECM0001.aspx")) {
            StringBuilder b = new StringBuilder("<div id=\"tblist\"><table class=\"tab2\">")
                    .append(tr("td", "序号", "实验名称", "班级", "教师", "上课时间", "实验室", "成绩"));
            int n = 0;
            for (JsonObject e : rows("experiments", str(st, "studentId"))) {
                // day 1 to 7 picks a character of 一二三四五六日, so day 3 gives 星期三. The score cell
                // stays empty.
                b.append(tr("td", String.valueOf(++n), str(e, "name"), str(e, "className"), str(e, "teacher"),
                        "星期" + "一二三四五六日".charAt(e.get("day").getAsInt() - 1) + " 第" + str(e, "sections") + "节 第" + str(e, "week") + "周",
                        str(e, "room"), ""));
            }
            r.html(page("我的实验课表", b.append("</table></div>").toString()));
        } else {
            r.send(404, "text/plain", new byte[0]);
        }
    }

    /** OPAC: openlink.php lists matching books 10 a page; ajax_item.php lists one book's copies. */
    void library(StandInServer.Req r) throws IOException {
        // Lists every copy of each book whose marcNo equals marc_no; an unknown number gives the
        // header row only.
        if (r.path.endsWith("/ajax_item.php")) {
            StringBuilder b = new StringBuilder("<table>").append(tr("td", "索书号", "条码号", "年卷期", "馆藏地", "书刊状态"));
            for (JsonElement e : seed.getAsJsonArray("books")) {
                if (!str(e, "marcNo").equals(r.param("marc_no"))) continue;
                for (JsonElement c : e.getAsJsonObject().getAsJsonArray("copies")) {
                    b.append(tr("td", str(e, "callNo"), str(c, "barcode"), "-", str(c, "location"), str(c, "status")));
                }
            }
            r.html(b.append("</table>").toString());
            return;
        }
        if (!r.path.endsWith("/openlink.php")) {
            r.send(404, "text/plain", new byte[0]);
            return;
        }
        // Matching ignores case and looks for the query in title, author and ISBN joined by
        // spaces, so a query can span that space. An empty query matches nothing.
        String q = r.param("s2_text").trim().toLowerCase();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("books")) {
            if (!q.isEmpty() && (str(e, "title") + " " + str(e, "author") + " " + str(e, "isbn")).toLowerCase().contains(q)) {
                found.add(e.getAsJsonObject());
            }
        }
        // A page below 1 counts as 1. With 23 matches, page 3 shows entries 21 to 23, numbered on
        // from the earlier pages; page 4 shows none.
        int page = Math.max(1, r.intParam("page", 1));
        StringBuilder b = new StringBuilder("<div id=\"search_book_list\">");
        for (int i = (page - 1) * 10; i < Math.min(found.size(), page * 10); i++) {
            JsonObject book = found.get(i);
            JsonArray copies = book.getAsJsonArray("copies");
            int free = 0;
            // Only copies whose status is 可借 count as free.
            for (JsonElement c : copies) if (str(c, "status").equals("可借")) free++;
            b.append("<li class=\"book_list_info\"><h3><span>").append(str(book, "type")).append("</span><a href=\"item.php?marc_no=")
                    .append(str(book, "marcNo")).append("\">").append(i + 1).append('.').append(str(book, "title")).append("</a> ")
                    .append(str(book, "callNo")).append("</h3><p><span>馆藏复本：").append(copies.size()).append("<br>可借复本：")
                    .append(free).append("</span>").append(str(book, "author")).append("<br>").append(str(book, "publisher"))
                    .append(' ').append(str(book, "pubYear")).append("<br>ISBN ").append(str(book, "isbn"))
                    .append("<br></p><p><a href=\"#\" onmouseover=\"getItem('").append(str(book, "marcNo")).append("')\">馆藏</a></p></li>");
        }
        // The total counts all matches, not just this page, and is shown in both the title and
        // strong#total.
        r.html(page("书目检索 " + found.size(), "<strong id=\"total\">" + found.size() + "</strong>" + b.append("</div>")));
    }
}
