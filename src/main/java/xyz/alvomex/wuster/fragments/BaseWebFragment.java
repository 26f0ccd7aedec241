/*
 * Hosts a web page inside a child fragment and routes what the page asks for out to the rest of
 * the app. Subclasses supply only the address through getPageUrl; onViewCreated builds the WebView
 * and WebManager, and the lifecycle, key and activity-result callbacks are then forwarded to that
 * manager. Link clicks go through handleUrl. Downloads and long-pressed images go through
 * confirmation dialogs or menus to FileDownloader, Glide and ImageUtils, and image work runs on
 * new background threads.
 */
package xyz.alvomex.wuster.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;

import com.hjq.toast.ToastUtils;
import com.kongzue.dialogx.dialogs.BottomMenu;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;

import app.input.KeyDownListener;

import app.support.ImageUtils;
import app.support.ProgressListener;

import web.PageFinishedListener;
import web.UrlInterceptor;
import web.WebManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.event.IntentUrl;
import xyz.alvomex.wuster.views.BaseWebView;

/**
 * Web页面模块
 */
public abstract class BaseWebFragment extends ChildFragment implements KeyDownListener {

	//加载网页库
	@SuppressLint("SetJavaScriptEnabled")
	public final void initWebView() {
		// setTitleRes does nothing while toolbar is still null, and on a first creation the
		// toolbar is looked up by super.onViewCreated only after this method returns.
		setTitleRes(R.string.loading);
		FrameLayout frameLayout = findView(R.id.fragment_webFrame);
		webView = new BaseWebView(requireContext());

		//构造WebManager
		webManager = WebManager.with(getAppActivity()).setParent(frameLayout, new FrameLayout.LayoutParams(-1, -1))
				.setWebView(webView).setIndicatorColor(getResources().getColor(R.color.colorPrimaryDark))
				//设置拦截器
				.setUrlInterceptor(new UrlInterceptor() {
					@Override
					public boolean shouldOverride(String url) {
						// Every intercepted URL is handled here first, including plain http links;
						// handleUrl builds no intent for those.
						dispatchUrl(BaseWebFragment.this, url);
						return super.shouldOverride(url);
					}
				}).setPageFinishedListener(new PageFinishedListener() {
					@Override
					public void onPageFinished(String url) {
						updateTitle(url);
					}
				})
				//执行加载
				.load(getPageUrl());

		//设置UA
		WebSettings settings = webView.getSettings();
		String userAgent = settings.getUserAgentString();
		// Appends the app version to the WebView's default agent string rather than replacing it,
		// so pages still see the normal browser identity.
		settings.setUserAgentString(userAgent + " WusterApp/" + App.getVersionName());

		//打开图片加载
		settings.setLoadsImagesAutomatically(true);

		//设置下载监听
		webView.setDownloadListener(this::onDownloadRequested);

		//设置图片长按监听
		webView.setOnLongClickListener(this::onImageLongClick);
	}

	//更新标题
	public void updateTitle(String title) {
		// Spaces are stripped before the emptiness test, so a title of only blanks also falls back
		// to the loading text.
		if (TextUtils.isEmpty(title.replace(" ", ""))) {
			setTitleRes(R.string.loading);
		} else setTitleText(title);
	}

	/**
	 * 获取页面地址
	 *
	 * @return url
	 */
	public abstract String getPageUrl();


	@Override
	public void onPause() {
		super.onPause();

		if (webManager != null) webManager.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (webManager != null) webManager.onResume();
	}

	@Override
	public void onDestroy() {
		// The web manager is destroyed before the fragment's own teardown runs.
		if (webManager != null) webManager.destroy();
		super.onDestroy();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		//布局中没有网页容器时不初始化
		if (view.findViewById(R.id.fragment_webFrame) == null) return;

		// A view can be created again for the same fragment instance, so any earlier manager is
		// destroyed before a new WebView replaces it.
		if (webManager != null) webManager.destroy();
		initWebView();

		// For layouts without the web frame the method returns above, so this parent setup
		// (toolbar, status bar, bottom padding) does not run for them.
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
		try {
			// If inflation throws, the page is handed to an external viewer instead, and the blank
			// View returned below has no web frame, so onViewCreated skips WebView setup.
			return super.onCreateView(layoutInflater, viewGroup, bundle);
		} catch (Exception e) {//如果无法使用webview则使用浏览器打开
			if (getPageUrl() != null) {
				Uri uri = Uri.parse(getPageUrl());
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
				Toast.makeText(viewGroup.getContext(), "当前设备未支持WebView，尝试使用浏览器打开..." + e.getClass().getSimpleName(), Toast.LENGTH_LONG).show();
			} else
				Toast.makeText(viewGroup.getContext(), "当前设备未支持WebView，无法打开此页面..." + e.getClass().getSimpleName(), Toast.LENGTH_LONG).show();
		}
		return new View(viewGroup.getContext());
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_web;
	}

	//注入Web工具类
	public WebManager webManager;

	//注入WebView
	public BaseWebView webView;

	public static void dispatchUrl(BaseWebFragment baseWebFragment, String url) {
		baseWebFragment.handleUrl(url);
	}

	public final void handleUrl(String url) {
		// Links in the app's own scheme never leave the app: they are parsed together with the
		// current page address and posted as an event.
		if (url.startsWith("wuster")) {// wuster 协议
			if(App.isDebugMode(App.getContext()))
				ToastUtils.show(url);
			IntentUrl intentUrl = IntentUrl.parse(getWebView().getUrl(), url);
			postEvent(intentUrl);
			return;
		}
		Intent intent = null;
		if (url.startsWith("intent://")) {
			try {
				// If parsing fails, intent stays null and the URL then falls through to the
				// generic ACTION_VIEW branch below, because it does not start with http.
				intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				// Clearing the component and selector removes any explicit target from the URI, so
				// the intent resolves only through its action, data and the browsable category.
				intent.setComponent(null);
				intent.setSelector(null);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}

		//Other Intent
		if (intent == null && !url.startsWith("http")) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		if (intent != null) {
			// For these two schemes the app is launched at once without asking, after checking
			// that some activity can handle it; every other external intent first needs the user's
			// confirmation.
			if (url.startsWith("tel:") || url.startsWith("tencent:")) {
				if (getAppActivity().getPackageManager().queryIntentActivities(intent, 0).size() > 0)
					startActivity(intent);
				else ToastUtils.show("未安装可处理该链接的应用");
			} else {
				Intent finalIntent = intent;
				MessageDialog.show("打开外部应用", "此网页将打开外部应用，确定继续？", "确定", "取消")
						.setOkButton((dialog, view) -> launchExternalIntent(finalIntent, dialog, view));
			}
		}
	}

	private boolean launchExternalIntent(Intent intent, MessageDialog dialog, View view) {
		if (getAppActivity().getPackageManager().queryIntentActivities(intent, 0).size() > 0)
			startActivity(intent);
		else ToastUtils.show("未安装可处理该链接的应用");
		// Called from the dialog's OK button after the same handler check, so a link with no
		// matching app shows a toast instead of throwing.
		return false;
	}

	//下载文件
	private void onDownloadRequested(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
		// A length of 2,621,440 gives sizeK 2560, then 2560/1024*100 = 250, which prints as
		// "2.5M"; 512,000 gives "500K"; a negative length means the server sent no size.
		final float sizeK = contentLength / 1024f;
		String readableSize;
		if (contentLength < 0) readableSize = "未知";
		else if (sizeK >= 1024)
			readableSize = (int) (sizeK / 1024 * 100) / 100f + "M";
		else readableSize = (int) sizeK + "K";
		String name = URLUtil.guessFileName(url, contentDisposition, mimeType);
		// The file name is guessed from the URL, the Content-Disposition header and the MIME type,
		// and the file goes into the public Downloads directory.
		File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);

		new AlertDialog.Builder(requireContext()).setTitle("文件下载")
				.setMessage("文件名:" + name + "\n文件大小:" + readableSize + "\n下载路径:内部存储/Download/Wuster/" + name + "\n确认下载该文件？")
				.setPositiveButton("下载", (dialog, which) -> {
					startDownload(url, path, name, dialog, which);
				}).setNegativeButton(R.string.cancel, null)
				.setNeutralButton("使用浏览器下载", (dialog, which) -> openInBrowser(url, dialog, which)).show();
	}

	private void startDownload(String url, File path, String name, DialogInterface dialog, int which) {
		// Setup is repeated on every download request before the downloader singleton is used.
		FileDownloader.setup(getAppActivity());

		// Failed transfers are retried up to three times before error() reports the failure.
		FileDownloader.getImpl().create(url).setPath(path.getAbsolutePath()).setAutoRetryTimes(3).setCallbackProgressTimes(100)
				.setListener(new ProgressListener() {
					@Override
					public void onPercentChanged(int currentProgress) {

					}

					@Override
					public void completed(BaseDownloadTask task) {
						ToastUtils.show("下载完成!");
					}

					@Override
					public void error(BaseDownloadTask task, Throwable e) {
						ToastUtils.show("下载失败!建议使用浏览器下载");
					}
				}).start();

		// The snackbar appears as soon as the task is queued, not when the transfer ends.
		Snackbar.make(getView(), "开始下载文件：" + name, 3000).show();
	}


	private void openInBrowser(String url, DialogInterface dialog, int which) {
		ToastUtils.show("若弹出打开应用询问框请点击运行");
		try {
			Uri uri = Uri.parse(url);
			// startActivity throws when no app can handle the view intent; that case is shown as
			// the toast below.
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (Exception e) {
			ToastUtils.show("跳转失败，手机没有安装浏览器");
		}
	}

	//图片长按监听
	private boolean onImageLongClick(View v) {
		WebView.HitTestResult hitTestResult = webView.getHitTestResult();
		// Only plain images and linked images are handled; returning false for other targets lets
		// the WebView handle the long press as usual.
		if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE
				|| hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
			// 获取图片地址
			String imgSrc = hitTestResult.getExtra();
			if (imgSrc != null) {
				String[] itemTitles = new String[]{"保存图片到相册", "保存并分享"};
				BottomMenu.show(itemTitles, (dialog, itemView, which) -> onImageMenuItem(imgSrc, dialog, itemView, which));
			}
			// The press is consumed even when the hit result carries no image address.
			return true;
		}
		return false;
	}

	//图片长按菜单监听
	private boolean onImageMenuItem(String imgSrc, BottomMenu dialog, CharSequence itemView, int which) {
		// which is the menu index: 0 saves the image, 1 saves and shares it.
		saveOrDownloadImage(imgSrc, which);
		return false;
	}

	//保存/下载图片
	public final void saveOrDownloadImage(String imgSrc, int which) {
		// The snackbar is shown before the source type is checked, so a source that is neither a
		// data URI nor http starts no work and the snackbar simply times out.
		Snackbar snackbar = Snackbar.make(getView(), "正在" + (which == 0 ? "保存" : "获取") + "图片...", 3000);
		snackbar.show();
		if (imgSrc.startsWith("data:image"))
			new Thread(() -> saveImageFromData(imgSrc, which, snackbar)).start();
		else if (imgSrc.startsWith("http"))
			new Thread(() -> downloadImage(imgSrc, which, snackbar)).start();
	}

	private void saveImageFromData(String imgSrc, int which, Snackbar snackbar) {
		// Runs on a worker thread; a data URI that cannot be decoded yields null and only a
		// failure toast.
		Bitmap bitmap = ImageUtils.decodeBase64Image(imgSrc);
		if (bitmap != null) {
			if (which == 1) {
				Uri photoUri = ImageUtils.saveToMediaStore(getAppActivity(), bitmap);
				// For sharing, the bitmap is written to the MediaStore to obtain a content Uri
				// that the share intent can pass on.
				snackbar.dismiss();
				ImageUtils.shareImage(getAppActivity(), photoUri);
			} else {
				ImageUtils.saveToGallery(getAppActivity(), bitmap);
			}
		} else ToastUtils.show("获取图片失败!");
	}

	private void downloadImage(String imgSrc, int which, Snackbar snackbar) {
		try {
			Context context = App.getContext();
			// submit().get() blocks until Glide has the file in its cache, which is why this
			// method runs on its own thread.
			File imgFile = Glide.with(context).downloadOnly().load(imgSrc).submit().get();
			String name = ImageUtils.createPhotoFileName();
			File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
			// renameTo can fail, for example when source and target lie on different file systems,
			// so the bytes are copied instead; the cache file is then deleted in either case.
			if (!imgFile.renameTo(path)) copyFile(imgFile, path);
			imgFile.delete();
			// Asks the media scanner to index the new file so that gallery apps can see it.
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(path)));
			ToastUtils.show("保存成功");

			// The saved file is decoded again so that the same bitmap paths as for data URIs can
			// be used for sharing or the gallery.
			Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(path));
			if (bitmap != null) {
				if (which == 1) {//分享
					snackbar.dismiss();
					Uri photoUri = ImageUtils.saveToMediaStore(App.getContext(), bitmap);
					ImageUtils.shareImage(getAppActivity(), photoUri);
				} else {//保存
					// The gallery write runs on yet another thread, even though this method is
					// already off the main thread.
					new Thread(() -> saveBitmapToGallery(bitmap)).start();
				}
			} else ToastUtils.show("获取图片失败:空");
		} catch (Exception e) {
			// Download, file and decode failures all end in this single toast.
			ToastUtils.show("获取图片失败");
			e.printStackTrace();
		}
	}

	private static void copyFile(File src, File dst) throws IOException {
		try (FileInputStream in = new FileInputStream(src); FileOutputStream out = new FileOutputStream(dst)) {
			// Copies in 8 KB blocks until read returns -1 at end of stream; the try-with-resources
			// closes both streams even on error.
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
		}
	}

	//保存图片到相册
	public static void saveBitmapToGallery(Bitmap bitmap) {
		ImageUtils.saveToGallery(App.getContext(), bitmap);
	}

	//返回按键处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// webView and webManager are set together in initWebView, so a null webView means neither
		// exists and the key is not consumed.
		if (webView == null) return false;
		return webManager.handleKeyEvent(keyCode, event);
	}

	//交给WebManager处理Activity返回结果
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		webManager.onActivityResult(requestCode, resultCode, intent);
	}

	public BaseWebView getWebView() {
		return webView;
	}
}
