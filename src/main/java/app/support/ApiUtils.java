/*
 * Bundles network and display helpers: like toggling that updates a LikeButton at once and then
 * matches it to the server reply, image download through Glide wrapped in an Observable and shown
 * in a SubsamplingScaleImageView, school-page and update-check requests whose results go out as
 * events on the app event bus, and synchronous OkHttp calls whose body is checked and decoded. The
 * update check is the widest path: one form POST, then each optional field of the reply drives a
 * preference, a database write or an event. All methods are static, and calls share no state apart
 * from preferences, the database and the event bus.
 */
package app.support;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.toast.ToastUtils;
import com.rxjava.rxlife.RxLife;

import action.FollowAction;
import action.LikeAction;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import rxhttp.RxHttp;
import rxhttp.RxHttpPlugins;

import session.UserSession;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.APIResult;
import xyz.alvomex.wuster.bean.AppInfo;
import xyz.alvomex.wuster.bean.SchoolImageInfo;
import xyz.alvomex.wuster.entity.Semester;
import xyz.alvomex.wuster.event.CheckUpdate;
import xyz.alvomex.wuster.event.NoticeEvent;
import xyz.alvomex.wuster.event.RefreshSchedule;
import xyz.alvomex.wuster.event.SchoolListEvent;
import xyz.alvomex.wuster.event.SemesterEvent;
import xyz.alvomex.wuster.event.VersionUpdate;
import xyz.alvomex.wuster.utils.LoadingObserver;
import xyz.alvomex.wuster.views.like.LikeButton;

public class ApiUtils {
	/**
	 * Callback with empty defaults, so callers override only the hook for the item type they
	 * toggle.
	 */
	public static class LikeListener {
		public void onLikeToggled(FollowAction item) {

		}

		public void onItemLiked(LikeAction item) {

		}
	}

	/**
	 * Shows the new state before the request: an unliked item at count 5 makes the button show
	 * liked and 6 at once. The item itself changes only from the server reply, so every revert
	 * path can restore the button from it. The button stays disabled until onComplete or onError,
	 * so a second tap can't send a request against a state the server hasn't confirmed.
	 */
	public static void toggleLikeItem(LikeButton btnLike, FollowAction item, LikeListener listener) {
		btnLike.setLiked(!item.isLiked());
		btnLike.setCount(item.getLikeCount() + (item.isLiked() ? -1 : 1));
		btnLike.setEnabled(false);
		// isLiked carries the state from before the tap, which the item still holds at this point.
		RxHttp.postForm("https://api.service.example/community/like")
				.add("contentId", item.getId())
				.add("isLiked", item.isLiked() ? 1 : 0)
				.add("type", item.getLikeType())
				.asResult(null)
				.observeOn(AndroidSchedulers.mainThread())
				.to(RxLife.as(btnLike))
				.subscribe(new LoadingObserver<APIResult>(null) {
					@Override
					public void handleResult(APIResult result) throws Throwable {
						if (result.isSuccessful()){
							// The server's liked flag becomes the item's state, then the count
							// moves by one in that direction: 5 becomes 6 when the reply says
							// liked.
							item.setLiked(result.getData().getBoolean("liked"));
							item.setLikeCount(item.getLikeCount() + (item.isLiked() ? 1 : -1));
							btnLike.setCount(item.getLikeCount());
							btnLike.setLiked(item.isLiked());

							if (listener != null) listener.onLikeToggled(item);
						} else {
							// Unsuccessful reply: the item was never changed, so copying it back
							// undoes the early display.
							btnLike.setCount(item.getLikeCount());
							btnLike.setLiked(item.isLiked());
						}
					}

					@Override
					public void onError(Throwable throwable) {
						super.onError(throwable);
						btnLike.setCount(item.getLikeCount());
						btnLike.setLiked(item.isLiked());
						btnLike.setEnabled(true);
					}

					@Override
					public void onComplete() {
						super.onComplete();
						btnLike.setEnabled(true);
					}
				});
	}

	/**
	 * Same flow as toggleLikeItem, for LikeAction items, ending in onItemLiked instead of
	 * onLikeToggled.
	 */
	public static void toggleLike(LikeButton btnLike, LikeAction item, LikeListener listener) {
		btnLike.setLiked(!item.isLiked());
		btnLike.setCount(item.getLikeCount() + (item.isLiked() ? -1 : 1));
		btnLike.setEnabled(false);
		RxHttp.postForm("https://api.service.example/community/like")
				.add("contentId", item.getId())
				.add("isLiked", item.isLiked() ? 1 : 0)
				.add("type", item.getLikeType())
				.asResult(null)
				.observeOn(AndroidSchedulers.mainThread())
				.to(RxLife.as(btnLike))
				.subscribe(new LoadingObserver<APIResult>(null) {
					@Override
					public void handleResult(APIResult result) throws Throwable {
						if (result.isSuccessful()){
							item.setLiked(result.getData().getBoolean("liked"));
							item.setLikeCount(item.getLikeCount() + (item.isLiked() ? 1 : -1));
							btnLike.setCount(item.getLikeCount());
							btnLike.setLiked(item.isLiked());

							if (listener != null) listener.onItemLiked(item);
						} else {
							btnLike.setCount(item.getLikeCount());
							btnLike.setLiked(item.isLiked());
						}
					}

					@Override
					public void onError(Throwable throwable) {
						super.onError(throwable);
						btnLike.setCount(item.getLikeCount());
						btnLike.setLiked(item.isLiked());
						btnLike.setEnabled(true);
					}

					@Override
					public void onComplete() {
						super.onComplete();
						btnLike.setEnabled(true);
					}
				});
	}

	public static void loadPreviewImage(String url, SubsamplingScaleImageView ivImage) {
		// The placeholder shows until the file arrives; download errors are only printed, which
		// leaves the placeholder in place.
		ivImage.setImage(ImageSource.resource(R.drawable.img_placeholder));
		downloadImage(ivImage.getContext(), url)
				.subscribe(file -> {
					showImage(ivImage, file);
				}, Throwable::printStackTrace);
	}

	public static void showImage(SubsamplingScaleImageView ivImage, File file) throws Throwable {
		displayImage(file, ivImage);
	}

	/**
	 * UTF-8 is always supported by the Java platform, so the empty-string fallback is not reached
	 * in practice.
	 */
	public static String urlEncode(String url){
		try {
			return URLEncoder.encode(url, "utf-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}


	public static Observable<SchoolListEvent> getSchoolList() {
		System.out.println("getSchoolList");
		// The request runs on the IO scheduler and the reply is mapped through parseSchoolList, so
		// a failed reply reaches the subscriber as an error.
		return RxHttp.postForm("https://api.service.example/school/getSchoolPageInfo")
				.add("univUID", UserSession.getInstance().getUnivUid())
				.asResult(null)
				.map((result) -> parseSchoolList(result))
				.subscribeOn(Schedulers.io());
	}

	public static SchoolListEvent parseSchoolList(APIResult result) throws Throwable {
		if (result.isSuccessful()) {
			SchoolListEvent event = new SchoolListEvent(0);
			Gson gson = new Gson();
			// bannerImages arrives as a JSON string inside data and is parsed a second time, as a
			// list of SchoolImageInfo.
			event.bannerImages = gson.fromJson(
					result.getData().getString("bannerImages"),
					new TypeToken<ArrayList<SchoolImageInfo>>() {
					}.getType());
			return event;
		} else {
			// A plain Exception with no message turns an unsuccessful reply into an error of the
			// Observable from getSchoolList.
			throw new Exception();
		}
	}

	public static Observable<File> downloadImage(Context context, String s) {
		// Bridges Glide's callback target into a single-item Observable: onResourceReady emits the
		// downloaded file and completes, and onLoadFailed errors. Threading comes from
		// ThreadSchedulers' transformer.
		return Observable.create((ObservableOnSubscribe<File>) emitter -> {
			if (s != null){
				Glide.with(context).download(s).into(new SimpleTarget<File>() {
					@Override
					public void onLoadFailed(Drawable drawable) {
						super.onLoadFailed(drawable);
						emitter.onError(new Exception("图片下载失败"));
					}

					@Override
					public void onResourceReady(File file, Transition<? super File> glideTransition) {
						emitter.onNext(file);
						emitter.onComplete();
					}
				});
			}
		}).compose(ThreadSchedulers.getTransformer());
	}

	/**
	 * Relative paths get the CDN prefix and, except for GIFs, a preview suffix: "a/b.JPG" becomes
	 * the CDN base plus "a/b.JPG-preview.webp", while "a/c.GIF" keeps its name because the check
	 * lower-cases the path. A URL beginning with "http" is returned unchanged, and null or empty
	 * input gives "".
	 */
	public static String toPreviewUrl(String url){
		if (TextUtils.isEmpty(url)){
			return "";
		} else if (!url.startsWith("http")) {
			return "https://cdn.service.example/" + url + (url.toLowerCase().endsWith(".gif") ? "" : "-preview.webp");
		} else {
			return url;
		}
	}

	/**
	 * Blocks the calling thread on the client from App.sharedService(), so it must not run on the
	 * Android main thread.
	 */
	public static String executeSync(Request request) throws Exception {
		Call call = App.sharedService().newCall(request);
		Response response = call.execute();
		return readBody(response);
	}

	public static String readBody(Response response) throws Exception {
		System.out.println(response.request().url() + " code:" + response.code());
		// 403 and 404 pages are read like successes, so their body reaches the decoder. Any other
		// non-2xx code fails with -22, and a missing or empty body falls through to -26.
		if (response.isSuccessful() || response.code() == 403 || response.code() == 404) {
			ResponseBody body = response.body();
			if (body != null) {
				String html = body.string();
				if (!TextUtils.isEmpty(html)) {
					body.close();
					response.close();
					// The body text passes through RxHttp's configured result decoder, so callers
					// get the same decoded form as RxHttp requests give.
					return RxHttpPlugins.onResultDecoder(html);
				}
			}
		} else  {
			throw new ApiException(-22);
		}
		throw new ApiException(-26);

	}

	/**
	 * Asks the server for a new app version, new semesters, notices and cache/schedule versions.
	 *
	 * @param singleVersion also report an ignored version and show errors
	 */
	public static void checkUpdate2(boolean singleVersion) {
		System.out.println("checkUpdate()");
		final Gson gson = new Gson();
		AppInfo appInfo = AppInfo.getInstance();

		// In debug mode the URL gets a debug query flag.
		RxHttp.postForm("https://api.service.example/app/update" + (App.isDebugMode(App.getContext()) ? "?debug" : ""))
				.add("versionCode", appInfo.getVersionCode())
				.add("noticeTime", AppPrefs.getNoticeTime())
				.asResult(null)
				.subscribeOn(Schedulers.io())
				.subscribe(new LoadingObserver<APIResult>(null) {
					// Set once a newVersion arrives. Both handleResult and onError read it when
					// they post the closing CheckUpdate event.
					public boolean updated = false;

					@Override
					public void handleResult(APIResult result) throws Throwable {
						JSONObject data = result.getData();
						if (result.isSuccessful()) {
							if (!result.getData().isNull("newVersion")) {
								updated = true;
								VersionUpdate obj = gson.fromJson(data.getString("newVersion"), VersionUpdate.class);
								// A version the user chose to ignore is posted only when
								// singleVersion is true. With no stored value the default 0 lets
								// any nonzero version code through.
								if (obj.code != AppPrefs.store.getInt("ignoreVersion", 0)) {
									postEvent(obj);
								} else if (singleVersion) {
									// 显示该通知
									postEvent(obj);
								}
							}
							if (!data.isNull("newSemester")) {
								// New semesters are stored in the database and posted sticky, so
								// subscribers that register later still receive them.
								JSONArray array = data.getJSONArray("newSemester");
								if (array.length() != 0) {
									Semester[] ss = gson.fromJson(array.toString(), new TypeToken<Semester[]>() {
									}.getType());
									App.database.semesterDao().insertSemesters(ss);
									App.eventBus().postSticky(new SemesterEvent(ss));
								}
							}
							if (!data.isNull("noticeList")) {
								NoticeEvent[] obj = gson.fromJson(data.getString("noticeList"), NoticeEvent[].class);
								System.out.println("noticeList=" + Arrays.toString(obj));
								if (obj.length > 0) {
									// The stored notice time is seeded from the first notice only
									// when none has been saved yet.
									if (!AppPrefs.store.contains("noticeTime"))
										AppPrefs.setNoticeTime(obj[0].pubTime);
								}
								for (NoticeEvent noticeEvent : obj) {
									postEvent(noticeEvent);
								}
							}
							if (!data.isNull("cacheVersion")) {
								int serverCacheVersion = data.getInt("cacheVersion");
								// updateCacheVersion decides whether the server's number calls for
								// clearing; only then is the web cache cleared.
								if (AppPrefs.updateCacheVersion(serverCacheVersion)) {
									System.out.println("=====================Clear WEB Cache====================");
									App.getContext().clearWebCache();
								}
							}
							if (!data.isNull("scheduleVersion")) {
								String newVersion = data.getString("scheduleVersion");
								// RefreshSchedule is sticky, like the semester event, so a
								// subscriber that registers later still gets the new version.
								if (AppPrefs.isScheduleUpdateNeeded(newVersion)) {
									App.eventBus().postSticky(new RefreshSchedule(newVersion));
								}
							}
						} else {
							if (singleVersion) ToastUtils.show(result.getMsg());
						}

						// Posted after every handled reply, successful or not, so listeners always
						// get one CheckUpdate per reply.
						postEvent(new CheckUpdate(updated));
					}

					@Override
					public void onError(Throwable throwable) {
						super.onError(throwable);
						if (singleVersion) ToastUtils.show("检查更新失败，请检查网络:)");
						// Errors also post CheckUpdate, carrying whatever value updated held when
						// the failure came.
						postEvent(new CheckUpdate(updated));

					}
				});
	}

	public static void postEvent(Object event) {
		App.eventBus().post(event);
	}

	/**
	 * Sets up zoom, then reads only the image bounds (inJustDecodeBounds decodes no pixels) to
	 * choose the layout.
	 */
	public static void displayImage(File file, SubsamplingScaleImageView image) {
		image.setQuickScaleEnabled(true);
		image.setMaxScale(15);
		image.setZoomEnabled(true);
		image.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CUSTOM);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.toString(), options);
		int width = options.outWidth;
		int height = options.outHeight;
		options.inJustDecodeBounds = false;

		// A long screenshot is at least one screen tall and at least three times as tall as wide,
		// by integer division: 1080×4000 gives 3 and counts as long, while 1080×3000 gives 2 and
		// shows as a normal image. Long images fill the width and open at scale 0.5 anchored at
		// the top-left; normal ones fit inside the view.
		if (height >= DisplayUtils.getScreenHeight(image.getContext()) && height / width >= 3) {
			//长截图强制保持宽度铺满
			image.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
			image.setImage(ImageSource.uri(Uri.fromFile(file)),
					new ImageViewState(0.5f, new PointF(0, 0), 0));
		} else {
			// 普通图片
			image.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE);
			image.setImage(ImageSource.uri(Uri.fromFile(file)));
			image.setDoubleTapZoomStyle(SubsamplingScaleImageView.ZOOM_FOCUS_CENTER_IMMEDIATE);
		}
	}

}
