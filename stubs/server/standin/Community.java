/*
 * Holds every user, post, tree hole, comment, tag, like and follow in memory, deep-copied from the
 * seed JSON, so nothing a request changes survives a restart or touches the seed. api routes each
 * call by the last two segments of its path; public calls are answered first, and any other call
 * needs the token from the header, then the cookie, then the parameter, or it gets code -30 (404
 * for paths outside known). Posts and tree holes share one list told apart by kind 0 or 1, and
 * likes and comments use that number as their type, with 2 meaning a comment. Counts, like flags
 * and author names are recomputed from the lists on every view, and one nextId counter numbers new
 * users, posts and comments alike.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import static standin.Campus.str;

/**
 * Stand-in for the community ("星球") and app JSON API (api.campus.example, api.campusapp.example,
 * server.example, api.service.example and the relative base): sign-in and registration with a
 * captcha image, posts, tree holes, comments and replies, likes (which are also the favourites),
 * follows of users and tags, tag pages, search tips, user pages and profile edits, the message
 * feed, upload credentials, update check, notices, semesters, school banners and news. Replies are
 * {code, msg, data}; lists are {list, page}, paged by latestTime and page. Part of
 * {@link StandInServer}.
 */
class Community {
    private static final Pattern TAG = Pattern.compile("#([^#\\s]{1,20})#");
    private final SecureRandom random = new SecureRandom();
    private final JsonObject seed;
    private final Map<Integer, JsonObject> users = new HashMap<>();
    private final List<JsonObject> posts = new ArrayList<>(), comments = new ArrayList<>(), tags = new ArrayList<>();
    private final List<JsonObject> likes = new ArrayList<>(), follows = new ArrayList<>();
    private final Map<String, String> captchas = new HashMap<>();
    /** Upload credentials handed out, by session token. */
    private final Map<String, JsonObject> credentials = new HashMap<>();
    private int nextId = 100;

    Community(JsonObject seed) {
        this.seed = seed;
        for (JsonElement u : seed.getAsJsonArray("users")) users.put(u.getAsJsonObject().get("id").getAsInt(), u.getAsJsonObject().deepCopy());
        for (JsonElement t : seed.getAsJsonArray("tags")) tag(t.getAsString());
        for (String list : new String[]{"posts", "comments", "likes", "follows"}) {
            for (JsonElement e : seed.getAsJsonArray(list)) {
                (list.equals("posts") ? posts : list.equals("comments") ? comments : list.equals("likes") ? likes : follows)
                        .add(e.getAsJsonObject().deepCopy());
            }
        }
    }

    private static int num(JsonObject o, String key) {
        JsonElement v = o.get(key);
        return v == null || v.isJsonNull() ? 0 : v.getAsInt();
    }

    private JsonObject tag(String name) {
        for (JsonObject t : tags) if (str(t, "name").equals(name)) return t;
        JsonObject t = new JsonObject();
        t.addProperty("id", tags.size() + 1);
        t.addProperty("name", name);
        tags.add(t);
        return t;
    }

    private JsonObject me(StandInServer.Req r) {
        String token = r.header("token");
        if (token == null || token.isEmpty()) token = r.cookie("token");
        if (token == null || token.isEmpty()) token = r.param("token");
        for (JsonObject u : users.values()) if (!token.isEmpty() && token.equals(str(u, "token"))) return u;
        return null;
    }

    private int id(JsonObject o) {
        return o == null ? 0 : num(o, "id");
    }

    private JsonObject find(List<JsonObject> list, Predicate<JsonObject> p) {
        for (JsonObject o : list) if (p.test(o)) return o;
        return null;
    }

    private long count(List<JsonObject> list, Predicate<JsonObject> p) {
        return list.stream().filter(p).count();
    }

    private boolean liked(int type, int contentId, JsonObject me) {
        return find(likes, l -> num(l, "type") == type && num(l, "contentId") == contentId && num(l, "userId") == id(me)) != null;
    }

    private boolean following(int type, int followId, JsonObject me) {
        return find(follows, f -> num(f, "type") == type && num(f, "followId") == followId && num(f, "userId") == id(me)) != null;
    }

    JsonObject userView(JsonObject u, JsonObject me) {
        JsonObject v = u.deepCopy();
        v.remove("password");
        if (u != me) v.remove("token");
        v.addProperty("itemType", "user");
        v.addProperty("fansCount", count(follows, f -> num(f, "type") == 0 && num(f, "followId") == id(u)));
        v.addProperty("followCount", count(follows, f -> num(f, "type") == 0 && num(f, "userId") == id(u)));
        v.addProperty("isFollowing", following(0, id(u), me));
        return v;
    }

    private JsonObject postView(JsonObject p, JsonObject me) {
        int kind = num(p, "kind"), pid = id(p);
        JsonObject v = p.deepCopy(), author = users.get(num(p, "userId"));
        v.remove("kind");
        v.addProperty("itemType", kind == 0 ? "post" : "treeHole");
        boolean anonymous = num(p, "anonymous") == 1;
        v.addProperty("nickname", anonymous ? "匿名用户" : str(author, "nickname"));
        v.addProperty("avatar", anonymous ? "" : str(author, "avatar"));
        v.addProperty("gender", num(author, "gender"));
        v.addProperty("rank", num(author, "rank"));
        v.addProperty("commentCount", count(comments, c -> num(c, "type") == kind && num(c, "contentId") == pid));
        long likeCount = count(likes, l -> num(l, "type") == kind && num(l, "contentId") == pid);
        v.addProperty("likeCount", likeCount);
        v.addProperty("favoriteCount", likeCount);
        v.addProperty("isLiked", liked(kind, pid, me));
        v.addProperty("isFavorite", liked(kind, pid, me));
        return v;
    }

    private JsonObject commentView(JsonObject c, JsonObject me) {
        JsonObject v = c.deepCopy(), author = users.get(num(c, "userId"));
        v.addProperty("itemType", "comment");
        v.addProperty("nickname", str(author, "nickname"));
        v.addProperty("avatar", str(author, "avatar"));
        v.addProperty("gender", num(author, "gender"));
        JsonObject replied = users.get(num(c, "replyUser"));
        v.addProperty("replyUserNickname", replied == null ? "" : str(replied, "nickname"));
        v.addProperty("likeCount", count(likes, l -> num(l, "type") == 2 && num(l, "contentId") == id(c)));
        v.addProperty("isLiked", liked(2, id(c), me));
        JsonArray replies = new JsonArray();
        if (num(c, "replyComment") == 0) {
            for (JsonObject r : comments) if (num(r, "replyComment") == id(c)) replies.add(commentView(r, me));
        }
        v.add("replyList", replies);
        v.addProperty("replyCount", replies.size());
        return v;
    }

    private JsonObject tagView(JsonObject t, JsonObject me) {
        JsonObject v = t.deepCopy();
        String mark = "#" + str(t, "name") + "#";
        v.addProperty("itemType", "tag");
        long n = count(posts, p -> num(p, "kind") == 0 && str(p, "content").contains(mark));
        v.addProperty("count", n);
        v.addProperty("fansCount", count(follows, f -> num(f, "type") == 1 && num(f, "followId") == id(t)));
        v.addProperty("trendScore", n * 10 + count(likes, l -> {
            JsonObject p = find(posts, x -> id(x) == num(l, "contentId"));
            return num(l, "type") == 0 && p != null && str(p, "content").contains(mark);
        }));
        v.addProperty("isFollowing", following(1, id(t), me));
        return v;
    }

    private List<JsonObject> hotTags(JsonObject me) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject t : tags) all.add(tagView(t, me));
        all.sort(Comparator.comparingLong(t -> -t.get("trendScore").getAsLong()));
        return all;
    }

    /** Newest first, at or before latestTime, `size` a page: {list, page}. */
    private JsonObject page(StandInServer.Req r, List<JsonObject> items, String timeKey, int size, boolean oldestFirst) {
        String latest = r.param("latestTime");
        int page = Math.max(1, r.intParam("page", 1));
        List<JsonObject> in = new ArrayList<>();
        for (JsonObject o : items) if (latest.isEmpty() || str(o, timeKey).compareTo(latest) <= 0) in.add(o);
        Comparator<JsonObject> byTime = Comparator.comparing(o -> str(o, timeKey));
        in.sort(oldestFirst ? byTime : byTime.reversed());
        JsonObject data = new JsonObject();
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(in.size(), page * size); i++) list.add(in.get(i));
        data.add("list", list);
        data.addProperty("page", page);
        return data;
    }

    private List<JsonObject> postViews(JsonObject me, int kind, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : posts) if (num(o, "kind") == kind && p.test(o)) out.add(postView(o, me));
        return out;
    }

    private JsonObject parse(StandInServer.Req r, String name) {
        try {
            return JsonParser.parseString(r.param(name)).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    void api(StandInServer.Req r) throws IOException {
        String[] parts = r.path.split("/");
        String path = parts.length < 2 ? "" : parts[parts.length - 2] + "/" + parts[parts.length - 1];
        JsonObject me = me(r);
        switch (path) {
            case "user/login" -> {
                JsonObject u = find(new ArrayList<>(users.values()), x -> str(x, "username").equals(r.param("user")));
                if (u == null || !str(u, "password").equals(r.param("password"))) {
                    r.json(1, "用户名或密码错误", null);
                    return;
                }
                if (str(u, "token").isEmpty()) u.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
                r.setCookie("token", str(u, "token"));
                r.json(0, "登录成功", userView(u, u));
                return;
            }
            case "user/captcha" -> {
                captcha(r);
                return;
            }
            case "user/reg" -> {
                register(r);
                return;
            }
            case "user/getUserInfo" -> {
                JsonObject u = users.get(r.intParam("userId", id(me)));
                if (u == null) r.json(1, "用户不存在", null);
                else r.json(0, "ok", userView(u, me));
                return;
            }
            case "community/getPostList" -> {
                JsonObject data = page(r, postViews(me, 0, p -> true), "createdTime", 10, false);
                if (data.get("page").getAsInt() == 1) {
                    JsonObject banner = new JsonObject(), hot = new JsonObject();
                    banner.addProperty("itemType", "webBanner");
                    banner.add("bannerList", seed.get("webBanners"));
                    hot.addProperty("itemType", "hotTags");
                    hot.addProperty("title", "热门话题");
                    hot.add("tags", StandInServer.GSON.toJsonTree(hotTags(me).subList(0, Math.min(5, tags.size()))));
                    JsonArray list = new JsonArray();
                    list.add(banner);
                    list.add(hot);
                    list.addAll(data.getAsJsonArray("list"));
                    data.add("list", list);
                }
                r.json(0, "ok", data);
                return;
            }
            case "community/queryPostList" -> {
                String mark = "#" + r.param("tag") + "#";
                int userId = r.intParam("userId", 0);
                r.json(0, "ok", page(r, postViews(me, 0, p -> (r.param("tag").isEmpty() || str(p, "content").contains(mark))
                        && (userId == 0 || num(p, "userId") == userId && (num(p, "anonymous") == 0 || userId == id(me)))), "createdTime", 10, false));
                return;
            }
            case "community/getTreeHoleList" -> {
                r.json(0, "ok", page(r, postViews(me, 1, p -> true), "createdTime", 10, false));
                return;
            }
            case "community/getPostInfo", "community/getTreeHoleInfo" -> {
                int kind = path.endsWith("getPostInfo") ? 0 : 1, cid = r.intParam("contentId", 0);
                JsonObject p = find(posts, x -> id(x) == cid && num(x, "kind") == kind);
                if (p != null) p.addProperty("visitCount", num(p, "visitCount") + 1);
                r.json(0, "ok", p == null ? JsonNull.INSTANCE : postView(p, me));
                return;
            }
            case "community/getCommentList" -> {
                int cid = r.intParam("contentId", 0), type = r.intParam("type", 0);
                List<JsonObject> top = new ArrayList<>();
                for (JsonObject c : comments) {
                    if (num(c, "contentId") == cid && num(c, "type") == type && num(c, "replyComment") == 0) top.add(commentView(c, me));
                }
                r.json(0, "ok", page(r, top, "createdTime", 20, true));
                return;
            }
            case "community/getTagInfo" -> {
                JsonObject t = find(tags, x -> str(x, "name").equals(r.param("tagName")));
                if (t == null) r.json(1, "话题不存在", null);
                else r.json(0, "ok", tagView(t, me));
                return;
            }
            case "community/search" -> {
                // SearchActivity's tabs: 0 all, 1 posts, 2 tree holes, 3 tags, 4 users.
                String key = r.param("keyword");
                int type = r.intParam("type", 0);
                List<JsonObject> found = new ArrayList<>();
                for (int kind = 0; kind < 2; kind++) {
                    if (type == 0 || type == kind + 1) found.addAll(postViews(me, kind, p -> str(p, "content").contains(key)));
                }
                for (JsonObject t : tags) if ((type == 0 || type == 3) && str(t, "name").contains(key)) found.add(tagView(t, me));
                for (JsonObject u : users.values()) {
                    if ((type == 0 || type == 4) && (str(u, "nickname").contains(key) || str(u, "username").contains(key))) found.add(userView(u, me));
                }
                r.json(0, "ok", page(r, found, "createdTime", 10, false));
                return;
            }
            case "community/getSearchTips" -> {
                JsonArray names = new JsonArray();
                for (JsonObject t : hotTags(me)) names.add(str(t, "name"));
                r.json(0, "ok", names);
                return;
            }
            case "app/update" -> {
                JsonObject data = new JsonObject(), version = seed.getAsJsonObject("version");
                data.add("newVersion", num(version, "code") > r.intParam("versionCode", 0) ? version : JsonNull.INSTANCE);
                data.add("newSemester", Campus.semesters(LocalDate.now()));
                JsonArray notices = new JsonArray();
                for (JsonElement n : seed.getAsJsonArray("notices")) {
                    if (str(n, "pubTime").compareTo(r.param("noticeTime")) > 0) notices.add(n);
                }
                data.add("noticeList", notices);
                data.add("cacheVersion", seed.get("cacheVersion"));
                data.add("scheduleVersion", seed.get("scheduleVersion"));
                r.json(0, "ok", data);
                return;
            }
            case "school/getSchoolPageInfo" -> {
                JsonObject data = new JsonObject();
                data.add("bannerImages", seed.get("schoolBanners"));
                r.json(0, "ok", data);
                return;
            }
            case "school/getNews" -> {
                JsonObject data = new JsonObject();
                int page = Math.max(1, r.intParam("page", 1));
                JsonArray news = seed.getAsJsonArray("news"), list = new JsonArray();
                for (int i = (page - 1) * 10; i < Math.min(news.size(), page * 10); i++) list.add(news.get(i));
                data.add("list", list);
                data.addProperty("page", page);
                r.json(0, "ok", data);
                return;
            }
            default -> {
            }
        }
        if (me == null) {
            if (!known(path)) r.send(404, "text/plain", new byte[0]);
            else r.json(-30, "Token无效，请重新登录", null);
            return;
        }
        signedIn(r, path, me);
    }

    private static boolean known(String path) {
        return List.of("user/setUserInfo", "user/queryFollowList", "user/queryFansList", "user/getEvents", "user/getCredential",
                "community/getFollowedList", "community/queryFollowedTag", "community/queryFavoriteList", "community/post",
                "community/treeHole", "community/deletePost", "community/deleteTreeHole", "community/comment",
                "community/deleteComment", "community/like", "community/follow").contains(path);
    }

    /** The calls that need a signed-in user. */
    private void signedIn(StandInServer.Req r, String path, JsonObject me) throws IOException {
        int uid = id(me);
        switch (path) {
            case "user/setUserInfo" -> {
                JsonObject in = parse(r, "user");
                String nick = in.has("nickname") ? str(in, "nickname") : str(me, "nickname");
                if (nick.isEmpty() || nick.length() > 15 || nick.contains(" ")) {
                    r.json(1, "昵称不能为空、含空格或超过15个字", null);
                    return;
                }
                for (String k : new String[]{"nickname", "gender", "birthday", "mbti", "avatar"}) {
                    if (in.has(k) && !in.get(k).isJsonNull()) me.add(k, in.get(k));
                }
                r.json(0, "修改成功", userView(me, me));
            }
            case "user/queryFollowList", "user/queryFansList" -> {
                boolean fans = path.endsWith("FansList");
                int who = r.intParam("userId", uid);
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject f : follows) {
                    if (num(f, "type") != 0 || num(f, fans ? "followId" : "userId") != who) continue;
                    JsonObject v = userView(users.get(num(f, fans ? "userId" : "followId")), me);
                    v.add("followTime", f.get("time"));
                    list.add(v);
                }
                r.json(0, "ok", page(r, list, "followTime", 20, false));
            }
            case "community/queryFollowedTag" -> {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject f : follows) {
                    if (num(f, "type") != 1 || num(f, "userId") != uid) continue;
                    JsonObject v = tagView(find(tags, t -> id(t) == num(f, "followId")), me);
                    v.add("followTime", f.get("time"));
                    list.add(v);
                }
                r.json(0, "ok", page(r, list, "followTime", 20, false));
            }
            case "community/getFollowedList" -> r.json(0, "ok", page(r, postViews(me, 0, p -> num(p, "anonymous") == 0
                    && following(0, num(p, "userId"), me) || tags.stream().anyMatch(t -> following(1, id(t), me)
                    && str(p, "content").contains("#" + str(t, "name") + "#"))), "createdTime", 10, false));
            case "community/queryFavoriteList" -> {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject l : likes) {
                    JsonObject p = find(posts, x -> id(x) == num(l, "contentId") && num(x, "kind") == num(l, "type"));
                    if (num(l, "userId") != uid || num(l, "type") > 1 || p == null) continue;
                    JsonObject v = postView(p, me);
                    v.add("favoriteTime", l.get("time"));
                    list.add(v);
                }
                r.json(0, "ok", page(r, list, "favoriteTime", 10, false));
            }
            case "community/post", "community/treeHole" -> {
                boolean hole = path.endsWith("treeHole");
                JsonObject in = parse(r, hole ? "treeHole" : "post");
                String content = str(in, "content").trim();
                if (content.isEmpty() || content.length() > 800) {
                    r.json(1, "内容不能为空或超过800字", null);
                    return;
                }
                JsonObject p = new JsonObject();
                p.addProperty("id", nextId++);
                p.addProperty("kind", hole ? 1 : 0);
                p.addProperty("userId", uid);
                p.addProperty("content", content);
                p.addProperty("createdTime", StandInServer.now());
                p.addProperty("anonymous", num(in, "anonymous"));
                p.addProperty("images", in.has("images") && !in.get("images").isJsonNull() ? str(in, "images") : "[]");
                p.addProperty("visitCount", 0);
                if (hole) p.addProperty("toUser", str(in, "toUser"));
                else p.addProperty("category", num(in, "category"));
                Matcher m = TAG.matcher(content);
                while (m.find()) tag(m.group(1));
                posts.add(p);
                r.json(0, "发布成功", postView(p, me));
            }
            case "community/deletePost", "community/deleteTreeHole" -> {
                int kind = path.endsWith("deletePost") ? 0 : 1, pid = r.intParam(kind == 0 ? "postId" : "treeHoleId", 0);
                JsonObject p = find(posts, x -> id(x) == pid && num(x, "kind") == kind);
                if (p == null || num(p, "userId") != uid) {
                    r.json(1, "无权删除", null);
                    return;
                }
                posts.remove(p);
                comments.removeIf(c -> num(c, "type") == kind && num(c, "contentId") == pid);
                likes.removeIf(l -> num(l, "type") == kind && num(l, "contentId") == pid);
                r.json(0, "删除成功", null);
            }
            case "community/comment" -> {
                JsonObject in = parse(r, "comment");
                int type = num(in, "type"), cid = num(in, "contentId");
                if (find(posts, x -> id(x) == cid && num(x, "kind") == type) == null || str(in, "content").trim().isEmpty()) {
                    r.json(1, "评论失败：内容不存在或评论为空", null);
                    return;
                }
                JsonObject c = new JsonObject();
                c.addProperty("id", nextId++);
                c.addProperty("userId", uid);
                c.addProperty("contentId", cid);
                c.addProperty("type", type);
                c.addProperty("content", str(in, "content"));
                c.addProperty("image", str(in, "image"));
                c.addProperty("replyComment", num(in, "replyComment"));
                c.addProperty("replyUser", num(in, "replyUser"));
                c.addProperty("createdTime", StandInServer.now());
                comments.add(c);
                r.json(0, "评论成功", commentView(c, me));
            }
            case "community/deleteComment" -> {
                int cid = num(parse(r, "comment"), "id");
                JsonObject c = find(comments, x -> id(x) == cid);
                if (c == null || num(c, "userId") != uid) {
                    r.json(1, "无权删除", null);
                    return;
                }
                comments.removeIf(x -> id(x) == cid || num(x, "replyComment") == cid);
                r.json(0, "删除成功", null);
            }
            case "community/like" -> {
                int type = r.intParam("type", 0), cid = r.intParam("contentId", 0);
                boolean exists = type == 2 ? find(comments, c -> id(c) == cid) != null
                        : find(posts, p -> id(p) == cid && num(p, "kind") == type) != null;
                if (!exists) {
                    r.json(1, "内容不存在", null);
                    return;
                }
                likes.removeIf(l -> num(l, "type") == type && num(l, "contentId") == cid && num(l, "userId") == uid);
                boolean like = r.intParam("isLiked", 0) == 0;
                if (like) likes.add(record("contentId", cid, type, uid));
                JsonObject data = new JsonObject();
                data.addProperty("liked", like);
                r.json(0, "ok", data);
            }
            case "community/follow" -> {
                int type = r.intParam("type", 0) == 1 ? 1 : 0, fid = r.intParam("followId", 0);
                if (type == 0 ? !users.containsKey(fid) || fid == uid : find(tags, t -> id(t) == fid) == null) {
                    r.json(1, "无法关注", null);
                    return;
                }
                follows.removeIf(f -> num(f, "type") == type && num(f, "followId") == fid && num(f, "userId") == uid);
                boolean follow = r.intParam("isFollowing", 0) == 0;
                if (follow) follows.add(record("followId", fid, type, uid));
                JsonObject data = new JsonObject();
                data.addProperty("isFollowing", follow);
                r.json(0, "ok", data);
            }
            case "user/getEvents" -> r.json(0, "ok", events(me, r.param("lastEventTime")));
            case "user/getCredential" -> {
                JsonObject data = new JsonObject(), cred = new JsonObject();
                cred.addProperty("tmpSecretId", "standin-" + uid);
                cred.addProperty("tmpSecretKey", UUID.randomUUID().toString());
                cred.addProperty("sessionToken", UUID.randomUUID().toString());
                long now = System.currentTimeMillis() / 1000;
                data.add("credentials", cred);
                data.addProperty("startTime", now);
                data.addProperty("expiredTime", now + 1800);
                credentials.put(str(cred, "sessionToken"), data);
                r.json(0, "ok", data);
            }
            default -> r.send(404, "text/plain", new byte[0]);
        }
    }

    /**
     * A bucket PUT signed with credentials handed out here and not expired: the signature is the
     * HMAC-SHA1, under HMAC-SHA1(secret key, key time), of "sha1\n<key time>\n<sha1 of
     * "put\n<path>\n\nhost=<host>\n">\n".
     */
    boolean authorizedUpload(StandInServer.Req r) {
        JsonObject data = credentials.get(String.valueOf(r.header("x-cos-security-token")));
        Map<String, String> auth = new HashMap<>();
        for (String kv : String.valueOf(r.header("Authorization")).split("&")) {
            String[] p = kv.split("=", 2);
            if (p.length == 2) auth.put(p[0], p[1]);
        }
        if (data == null || data.get("expiredTime").getAsLong() < System.currentTimeMillis() / 1000) return false;
        JsonObject cred = data.getAsJsonObject("credentials");
        String keyTime = auth.getOrDefault("q-key-time", "");
        String http = "put\n" + r.ex.getRequestURI().getRawPath() + "\n\nhost=" + r.host + "\n";
        String toSign = "sha1\n" + keyTime + "\n" + hex("SHA-1", null, http) + "\n";
        return str(cred, "tmpSecretId").equals(auth.get("q-ak"))
                && hex("HmacSHA1", hex("HmacSHA1", str(cred, "tmpSecretKey"), keyTime), toSign).equals(auth.get("q-signature"));
    }

    /** Hex digest of text, or hex HMAC under key. */
    private static String hex(String algorithm, String key, String text) {
        try {
            byte[] in = text.getBytes(StandardCharsets.UTF_8), out;
            if (key == null) {
                out = MessageDigest.getInstance(algorithm).digest(in);
            } else {
                Mac mac = Mac.getInstance(algorithm);
                mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm));
                out = mac.doFinal(in);
            }
            StringBuilder b = new StringBuilder();
            for (byte x : out) b.append(String.format("%02x", x));
            return b.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject record(String key, int target, int type, int userId) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty(key, target);
        o.addProperty("userId", userId);
        o.addProperty("time", StandInServer.now());
        return o;
    }

    /** Likes, replies and new fans that reached the user after `since`. */
    private JsonObject events(JsonObject me, String since) {
        int uid = id(me);
        Map<String, JsonObject> items = new HashMap<>();
        JsonObject data = new JsonObject();
        for (String k : new String[]{"likedPostList", "likedCommentList", "repliedPostList", "repliedCommentList"}) data.add(k, new JsonArray());
        JsonArray fans = new JsonArray();
        int total = 0;
        for (JsonObject l : likes) {
            if (num(l, "userId") == uid || str(l, "time").compareTo(since) <= 0) continue;
            int type = num(l, "type");
            JsonObject target = type == 2 ? find(comments, c -> id(c) == num(l, "contentId"))
                    : find(posts, p -> id(p) == num(l, "contentId") && num(p, "kind") == type);
            if (target == null || num(target, "userId") != uid) continue;
            total += event(data, items, type == 2 ? "likedCommentList" : "likedPostList", target, type == 2);
        }
        for (JsonObject c : comments) {
            if (num(c, "userId") == uid || str(c, "createdTime").compareTo(since) <= 0) continue;
            JsonObject parent = find(comments, x -> id(x) == num(c, "replyComment"));
            JsonObject post = find(posts, p -> id(p) == num(c, "contentId") && num(p, "kind") == num(c, "type"));
            if (num(c, "replyUser") == uid || parent != null && num(parent, "userId") == uid) {
                total += event(data, items, "repliedCommentList", parent != null ? parent : c, true);
            } else if (post != null && num(post, "userId") == uid) {
                total += event(data, items, "repliedPostList", post, false);
            }
        }
        for (JsonObject f : follows) {
            if (num(f, "type") == 0 && num(f, "followId") == uid && str(f, "time").compareTo(since) > 0) {
                fans.add(userView(users.get(num(f, "userId")), me));
            }
        }
        data.add("newFansList", fans);
        data.addProperty("newMsgCount", total + fans.size());
        return data;
    }

    /** Counts one event into the list's item for that post or comment; returns 1. */
    private int event(JsonObject data, Map<String, JsonObject> items, String list, JsonObject target, boolean comment) {
        String key = list + id(target);
        JsonObject item = items.get(key);
        if (item == null) {
            item = new JsonObject();
            item.addProperty("id", id(target));
            item.addProperty("contentId", comment ? num(target, "contentId") : id(target));
            item.addProperty("itemType", comment ? num(target, "type") : num(target, "kind"));
            String text = str(target, "content");
            item.addProperty("contentSummary", text.length() > 30 ? text.substring(0, 30) : text);
            item.addProperty("sectionType", list.startsWith("liked") ? "like" : "reply");
            item.addProperty("count", 0);
            items.put(key, item);
            data.getAsJsonArray(list).add(item);
        }
        item.addProperty("count", num(item, "count") + 1);
        return 1;
    }

    /** A PNG of 4 random characters; the code is kept for the session's next registration. */
    private void captcha(StandInServer.Req r) throws IOException {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) code.append(chars.charAt(random.nextInt(chars.length())));
        String id = r.cookie("captchaId");
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            r.setCookie("captchaId", id);
        }
        captchas.put(id, code.toString());
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 40);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 26));
        for (int i = 0; i < 4; i++) {
            g.setColor(new Color(random.nextInt(150), random.nextInt(150), random.nextInt(150)));
            g.drawString(String.valueOf(code.charAt(i)), 8 + i * 22, 28 + random.nextInt(6) - 3);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        r.send(200, "image/png", out.toByteArray());
    }

    private void register(StandInServer.Req r) throws IOException {
        String id = r.cookie("captchaId");
        String code = id == null ? null : captchas.remove(id);
        JsonObject in = parse(r, "user");
        String name = str(in, "username"), pass = str(in, "password");
        if (code == null || !code.equalsIgnoreCase(r.param("validateCode").trim())) {
            r.json(1, "验证码错误", null);
        } else if (!name.matches("^[a-zA-Z][-_a-zA-Z0-9]{4,19}$") || pass.length() < 6) {
            r.json(1, "用户名或密码格式不正确", null);
        } else if (users.values().stream().anyMatch(u -> str(u, "username").equalsIgnoreCase(name))) {
            r.json(1, "用户名已被注册", null);
        } else {
            JsonObject u = new JsonObject();
            u.addProperty("id", nextId++);
            u.addProperty("username", name);
            u.addProperty("password", pass);
            u.addProperty("nickname", name);
            u.addProperty("gender", 2);
            u.addProperty("univId", str(in, "univId"));
            u.addProperty("avatar", "");
            users.put(id(u), u);
            r.json(0, "注册成功", userView(u, null));
        }
    }
}
