package com.brivelor.ibb.server;

import static com.brivelor.ibb.server.CloudServer.z;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * 回忆: 内容、评论、点赞。
 * 内容 {cid, uid, ty (1 内容 2 链接 3 分享 4 hiyo), lv (0 公开 1 私密), txt, pic, url, tm (秒)};
 * 本人看到自己的全部内容, 好友只看到公开的内容。
 */
class MemoryApi {

	/** cid -> 内容 */
	static final Map<String, JSONObject> posts = new LinkedHashMap<>();
	/** cid -> 评论 {id, uid, txt, tm}, 按时间先后 */
	static final Map<String, List<JSONObject>> comments = new LinkedHashMap<>();
	/** cid -> 点赞 {uid, tm}, 按时间先后 */
	static final Map<String, List<JSONObject>> likes = new LinkedHashMap<>();
	static int lastCid, lastCmtId;

	static void register() {
		JSONObject seed = Store.seed.getJSONObject("memory");
		for (Object o : seed.getJSONArray("posts")) {
			JSONObject c = (JSONObject) o;
			String pic = c.getString("pic");
			if (!pic.isEmpty() && !pic.startsWith("http")) {
				// 种子图片: 一张小图, 由 /files/ 提供下载
				Store.files.put(pic, picture(c.getString("cid")));
				c.put("pic", CloudServer.fileUrl(pic));
			}
			posts.put(c.getString("cid"), c);
			comments.put(c.getString("cid"), new ArrayList<>());
			likes.put(c.getString("cid"), new ArrayList<>());
			lastCid = Math.max(lastCid, c.getIntValue("cid"));
		}
		for (Object o : seed.getJSONArray("comments")) {
			JSONObject c = (JSONObject) o;
			comments.get(c.remove("cid")).add(c);
			lastCmtId = Math.max(lastCmtId, c.getIntValue("id"));
		}
		for (Object o : seed.getJSONArray("likes")) {
			JSONObject l = (JSONObject) o;
			likes.get(l.remove("cid")).add(l);
		}
		Map<String, CloudServer.Endpoint> m = CloudServer.ENDPOINTS;
		m.put("GetContents", MemoryApi::getContents);
		m.put("GetContentInfo", MemoryApi::getContentInfo);
		m.put("GetComments", MemoryApi::getComments);
		m.put("CommentContent", MemoryApi::commentContent);
		m.put("SetLike", MemoryApi::setLike);
		m.put("GetLikes", MemoryApi::getLikes);
		m.put("PublishContent", MemoryApi::publishContent);
		m.put("DelContent", MemoryApi::delContent);
		m.put("GetContentTypeCount", MemoryApi::getContentTypeCount);
	}

	/** 该内容对此用户可见: 自己的, 或好友公开的 */
	private static boolean visible(JSONObject c, String id) {
		if (c == null || id == null) {
			return false;
		}
		if (c.getString("uid").equals(id)) {
			return true;
		}
		List<String> f = SocialApi.friends.get(id);
		return c.getIntValue("lv") == 0 && f != null && f.contains(c.getString("uid"));
	}

	/** 请求的内容, 不存在或不可见则 null */
	private static JSONObject post(Map<String, String> p) {
		JSONObject c = posts.get(p.get("cid"));
		return visible(c, p.get("id")) ? c : null;
	}

	private static int count(String cnt, int def) {
		return cnt == null || cnt.isEmpty() ? def : Integer.parseInt(cnt);
	}

	/** 评论 (ContentComment): id, uid, na, ic, txt, tm */
	private static JSONObject comment(JSONObject c) {
		JSONObject a = Store.accounts.get(c.getString("uid"));
		JSONObject r = new JSONObject(true);
		r.put("id", c.getString("id"));
		r.put("uid", c.getString("uid"));
		r.put("na", a.getString("na"));
		r.put("ic", a.getString("ic"));
		r.put("txt", c.getString("txt"));
		r.put("tm", c.getString("tm"));
		return r;
	}

	/** 点赞 (ContentLike): na, ic, tm (显示用的时间文字) */
	private static JSONObject like(JSONObject l) {
		JSONObject a = Store.accounts.get(l.getString("uid"));
		JSONObject r = new JSONObject(true);
		r.put("uid", l.getString("uid"));
		r.put("na", a.getString("na"));
		r.put("ic", a.getString("ic"));
		r.put("tm", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(l.getLongValue("tm") * 1000)));
		return r;
	}

	/** 新的在前 */
	private static <T> List<T> newestFirst(List<T> li) {
		List<T> r = new ArrayList<>(li);
		java.util.Collections.reverse(r);
		return r;
	}

	/** 内容 (Content): 拥有者的 at/na/ic, 全部评论与点赞 (新的在前) 及其数量 */
	private static JSONObject content(JSONObject c) {
		JSONObject a = Store.accounts.get(c.getString("uid"));
		JSONObject r = new JSONObject(true);
		r.putAll(c);
		r.put("at", a.getString("at"));
		r.put("na", a.getString("na"));
		r.put("ic", a.getString("ic"));
		JSONArray cmt = new JSONArray();
		for (JSONObject cm : newestFirst(comments.get(c.getString("cid")))) {
			cmt.add(comment(cm));
		}
		r.put("cmts", cmt.size());
		r.put("cmt", cmt);
		JSONArray lk = new JSONArray();
		for (JSONObject l : newestFirst(likes.get(c.getString("cid")))) {
			lk.add(like(l));
		}
		r.put("lks", lk.size());
		r.put("lk", lk);
		return r;
	}

	/**
	 * id, oid (拥有者: 自己; 某个好友; 空为全部好友), cid (空为最新, 否则早于此 cid 的), cnt (空为 10):
	 * 可见的内容, 新的在前
	 */
	private static JSONObject getContents(Map<String, String> p) {
		String id = p.get("id");
		if (!Store.accounts.containsKey(id)) {
			return z(0);
		}
		String oid = p.get("oid") == null ? "" : p.get("oid");
		List<String> friends = SocialApi.friends.get(id);
		int before = count(p.get("cid"), Integer.MAX_VALUE);
		int cnt = count(p.get("cnt"), 10);
		JSONArray li = new JSONArray();
		for (JSONObject c : newestFirst(new ArrayList<>(posts.values()))) {
			String uid = c.getString("uid");
			boolean owner = oid.isEmpty() ? friends != null && friends.contains(uid) : oid.equals(uid);
			if (li.size() < cnt && owner && c.getIntValue("cid") < before && visible(c, id)) {
				li.add(content(c));
			}
		}
		JSONObject r = z(1);
		r.put("li", li);
		return r;
	}

	/** id, cid: 一条内容, 字段在顶层 */
	private static JSONObject getContentInfo(Map<String, String> p) {
		JSONObject c = post(p);
		if (c == null) {
			return z(0);
		}
		JSONObject r = z(1);
		r.putAll(content(c));
		return r;
	}

	/** id, cid, cmtid (空为最新, 否则早于此 id 的), cnt (空为 10): 评论 cmt, 新的在前 */
	private static JSONObject getComments(Map<String, String> p) {
		JSONObject c = post(p);
		if (c == null) {
			return z(0);
		}
		int before = count(p.get("cmtid"), Integer.MAX_VALUE);
		int cnt = count(p.get("cnt"), 10);
		JSONArray cmt = new JSONArray();
		for (JSONObject cm : newestFirst(comments.get(c.getString("cid")))) {
			if (cmt.size() < cnt && cm.getIntValue("id") < before) {
				cmt.add(comment(cm));
			}
		}
		JSONObject r = z(1);
		r.put("cmt", cmt);
		return r;
	}

	/** id, cid, txt: 评论 (回复也是一条评论, 文字里带 "回复 某人:") */
	private static JSONObject commentContent(Map<String, String> p) {
		JSONObject c = post(p);
		String txt = p.get("txt") == null ? "" : p.get("txt").trim();
		if (c == null || txt.isEmpty()) {
			return z(0);
		}
		JSONObject cm = new JSONObject(true);
		cm.put("id", String.valueOf(++lastCmtId));
		cm.put("uid", p.get("id"));
		cm.put("txt", txt);
		cm.put("tm", String.valueOf(System.currentTimeMillis() / 1000));
		comments.get(c.getString("cid")).add(cm);
		JSONObject r = z(1);
		r.put("cmtid", cm.getString("id"));
		return r;
	}

	/** id, cid: 点赞, 回复点赞数 lk; 已赞过为 39 */
	private static JSONObject setLike(Map<String, String> p) {
		JSONObject c = post(p);
		if (c == null) {
			return z(0);
		}
		List<JSONObject> li = likes.get(c.getString("cid"));
		for (JSONObject l : li) {
			if (l.getString("uid").equals(p.get("id"))) {
				return z(39);
			}
		}
		JSONObject l = new JSONObject(true);
		l.put("uid", p.get("id"));
		l.put("tm", String.valueOf(System.currentTimeMillis() / 1000));
		li.add(l);
		JSONObject r = z(1);
		r.put("lk", li.size());
		return r;
	}

	/** id, cid, lid (未用), cnt (空为全部): 点赞的人 li, 新的在前 */
	private static JSONObject getLikes(Map<String, String> p) {
		JSONObject c = post(p);
		if (c == null) {
			return z(0);
		}
		int cnt = count(p.get("cnt"), Integer.MAX_VALUE);
		JSONArray li = new JSONArray();
		for (JSONObject l : newestFirst(likes.get(c.getString("cid")))) {
			if (li.size() < cnt) {
				li.add(like(l));
			}
		}
		JSONObject r = z(1);
		r.put("li", li);
		return r;
	}

	/** id, lv, txt, type, url, pic (上传的图片地址): 发表; 没有文字也没有图片的不收 */
	private static JSONObject publishContent(Map<String, String> p) {
		String txt = p.get("txt") == null ? "" : p.get("txt").trim();
		String pic = p.get("pic") == null ? "" : p.get("pic");
		if (!Store.accounts.containsKey(p.get("id")) || txt.isEmpty() && pic.isEmpty()) {
			return z(0);
		}
		JSONObject c = new JSONObject(true);
		c.put("cid", String.valueOf(++lastCid));
		c.put("uid", p.get("id"));
		c.put("ty", count(p.get("type"), 1));
		c.put("lv", count(p.get("lv"), 0));
		c.put("txt", txt);
		c.put("pic", pic);
		c.put("url", p.get("url") == null ? "" : p.get("url"));
		c.put("tm", String.valueOf(System.currentTimeMillis() / 1000));
		posts.put(c.getString("cid"), c);
		comments.put(c.getString("cid"), new ArrayList<>());
		likes.put(c.getString("cid"), new ArrayList<>());
		JSONObject r = z(1);
		r.put("cid", c.getString("cid"));
		return r;
	}

	/** id, cid: 删除自己的内容 */
	private static JSONObject delContent(Map<String, String> p) {
		JSONObject c = posts.get(p.get("cid"));
		if (c == null || !c.getString("uid").equals(p.get("id"))) {
			return z(0);
		}
		posts.remove(c.getString("cid"));
		comments.remove(c.getString("cid"));
		likes.remove(c.getString("cid"));
		return z(1);
	}

	/** uid: 自己各类内容的条数, 键为类型 1..4 */
	private static JSONObject getContentTypeCount(Map<String, String> p) {
		if (!Store.accounts.containsKey(p.get("uid"))) {
			return z(0);
		}
		JSONObject r = z(1);
		for (int ty = 1; ty <= 4; ty++) {
			int n = 0;
			for (JSONObject c : posts.values()) {
				if (c.getString("uid").equals(p.get("uid")) && c.getIntValue("ty") == ty) {
					n++;
				}
			}
			r.put(String.valueOf(ty), n);
		}
		return r;
	}

	/** 种子内容的图片: 一张 64x48 的 PNG, 颜色随 cid 不同 */
	private static byte[] picture(String cid) {
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(Integer.parseInt(cid) * 0x3f5a17 & 0xffffff));
		g.fillRect(0, 0, 64, 48);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}
}
