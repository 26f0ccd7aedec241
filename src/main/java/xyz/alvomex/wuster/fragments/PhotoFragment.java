/*
 * Full-screen image viewer that is built from either a local File or an image URL stored in its
 * arguments. initView reads that source, shows it, and wires taps to close the viewer and long
 * presses or the more button to a bottom menu. The menu leads to save, share or load-original.
 * Save and share first get a local file (the given file, or a download via ApiUtils.downloadImage
 * tied to this fragment through RxLife). Below API 29 they also ask for storage permissions before
 * writing through ImageUtils.saveToMediaStore. The url field is shared state: loadOriginal swaps
 * it for the origin URL, which hides the preview-only button and menu entry afterwards.
 */
package xyz.alvomex.wuster.fragments;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;

import app.binding.PhotoViewerBinding;

import com.hjq.toast.ToastUtils;
import com.kongzue.dialogx.dialogs.BottomMenu;
import com.kongzue.dialogx.dialogs.PopTip;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import app.support.ApiUtils;
import app.support.ImageUtils;
import app.support.PermissionHelper;

import app.ui.DialogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import xyz.alvomex.wuster.R;

public class PhotoFragment extends ChildFragment {
    public PhotoViewerBinding binding;
    /**
     * Filled from the arguments in initView; when it is non-null it takes precedence over url in
     * initView, saveImage and shareImage.
     */
    public File file;

    /**
     * Also rewritten by loadOriginal to the "-origin" URL once that download delivers a file.
     */
    public String url;

    /**
     * Each factory puts only one key into the arguments, so initView finds either "file" or "url"
     * and the other reads back as null.
     */
    public static PhotoFragment newInstanceFromFile(File file) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("file", file);
        PhotoFragment fragment = new PhotoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static PhotoFragment newInstanceFromUrl(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        PhotoFragment fragment = new PhotoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Adds the viewer on top of mainFrame rather than replacing it, under the back-stack name
     * "photo". popBackStack in the click handlers therefore removes just this viewer and uncovers
     * the page beneath.
     */
    @Override
    public void show2(FragmentManager fm) {
        fm.beginTransaction().setCustomAnimations(R.anim.fragment_fade_in, R.anim.fragment_fade_out)
                .addToBackStack("photo")
                .add(R.id.mainFrame, this, "photo")
                .commit();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_photo;
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public boolean isPaddingSkipped() {
        return true;
    }

    /**
     * Glide.with(this) ties the request to this fragment, and the placeholder drawable is shown
     * until the file is decoded.
     */
    public final void showFileImage(File f) {
        binding.photoView.setVisibility(View.VISIBLE);
        Glide.with(this)
                .load(f)
                .placeholder(R.drawable.img_placeholder)
                .into(binding.photoView);
    }

    /**
     * Used for ".gif" URLs so Glide can play them in photoView; every other URL goes to
     * scaleImageView instead.
     */
    public final void showGifUrl(String url) {
        binding.photoView.setVisibility(View.VISIBLE);
        Glide.with(this)
                .load(url)
                .placeholder(R.drawable.img_placeholder)
                .into(binding.photoView);
    }

    @Override
    public void initView() {
        // Without arguments nothing is bound and no listeners are attached.
        if (getArguments() == null) return;
        binding = PhotoViewerBinding.bind(getView());

        file = (File) getArguments().getSerializable("file");
        url = getArguments().getString("url");
        // Example: ".../a.gif" is shown in photoView, while ".../a-preview.webp" goes to
        // scaleImageView and also gets the original button below.
        if (file != null) {
            showFileImage(file);
        } else if (url != null) {
            if (url.endsWith(".gif")) showGifUrl(url);
            else ApiUtils.loadPreviewImage(url, binding.scaleImageView);
        }
        // This is the same "-preview.webp" test that showMenu and loadOriginal use to decide
        // whether an original exists.
        binding.btnImgOrigin.setVisibility(url != null && url.endsWith("-preview.webp") ? View.VISIBLE : View.GONE);
        // A tap on either image view closes the viewer; a long press on either opens the same menu
        // as the more button.
        binding.photoView.setOnClickListener(this::onImageClick);
        binding.scaleImageView.setOnClickListener(this::onCloseClick);
        binding.scaleImageView.setOnLongClickListener(this::onCloseLongClick);
        binding.photoView.setOnLongClickListener(this::onImageLongClick);
        binding.btnImgOrigin.setOnClickListener(this::onOriginalClick);
        binding.btnMore.setOnClickListener(this::onMoreClick);
    }

    private void onImageClick(View v) {
        getFragmentManager().popBackStack();
    }

    private void onCloseClick(View v) {
        getFragmentManager().popBackStack();
    }

    private boolean onCloseLongClick(View v) {
        showMenu();
        return true;
    }

    private boolean onImageLongClick(View v) {
        showMenu();
        return true;
    }

    private void onOriginalClick(View v) {
        loadOriginal();
    }

    private void onMoreClick(View v) {
        showMenu();
    }

    /**
     * From API 29 it saves straight away. Below that it requests both storage permissions;
     * takeUntil stops at the first denial and lastElement keeps that result, or the last grant if
     * both were granted. That single result then decides between saving, a retry toast (the user
     * can still be asked) or a dialog that opens app settings (the denial is permanent).
     */
    public final void requestSaveImage(File file, String name) {
        if (Build.VERSION.SDK_INT >= 29) {
            saveImageToAlbum(file, name);
        } else {
            getPresenter().requestEach(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .takeUntil(p -> !p.granted)
                    .lastElement()
                    .subscribe(p -> {
                        if (p.granted) {
                            saveImageToAlbum(file, name);
                        } else if (p.shouldShowRequestPermissionRationale) {
                            ToastUtils.show("请允许读取和写入内部存储权限:(");
                        } else {
                            DialogUtils.createDialog("权限申请", "您已选择永久拒绝Wuster读写内部存储的权限，你可以去App设置中允许此权限:)", "去设置页面", (d, v) -> {
                                PermissionHelper.openAppSettings(requireContext());
                                ToastUtils.show("请在权限设置中允许Wuster读写内部存储:)");
                                return false;
                            });
                        }
                    });
        }
    }

    /**
     * Decodes the whole file into a Bitmap before inserting it into MediaStore; only a missing
     * file leads to the failure tip.
     */
    public final void saveImageToAlbum(File file, String name) {
        try {
            ImageUtils.saveToMediaStore(requireContext(), BitmapFactory.decodeStream(new FileInputStream(file)));
            PopTip.show(R.drawable.ic_info, "保存成功!");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            PopTip.show(R.drawable.ic_info, "保存失败!");
        }
    }

    /**
     * The download path names the file after the URL type: a URL ending in ".gif" gives
     * "<downloaded name>.gif", and any other URL gives "<downloaded name>.webp".
     */
    public final void saveImage() {
        PopTip.show(R.drawable.ic_info, "保存中...");
        if (file != null) requestSaveImage(file, file.getName());
        else
            ApiUtils.downloadImage(requireContext(), url)
                    .to(RxLife.to(this))
                    .subscribe(file -> {
                        requestSaveImage(file, file.getName() + (url.endsWith(".gif") ? ".gif" : ".webp"));
                    }, e -> {
                        e.printStackTrace();
                        PopTip.show(R.drawable.ic_info, "加载图片失败:(");
                    });
    }

    /**
     * Shares by first inserting a copy into MediaStore and sending the returned content Uri in an
     * ACTION_SEND chooser. A null Uri means there is nothing to attach, so it stops with the
     * failure tip.
     */
    public final void shareImageFile(File file, String name) {
        try {
            Uri uri = ImageUtils.saveToMediaStore(requireContext(), BitmapFactory.decodeStream(new FileInputStream(file)));
            if (uri == null) {
                PopTip.show(R.drawable.ic_info, "保存失败:(");
                return;
            }
            Intent shareIntent = new Intent(Intent.ACTION_SEND)
                    .putExtra(Intent.EXTRA_STREAM, uri)
                    .setType("image/*");
            startActivity(Intent.createChooser(shareIntent, null));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            PopTip.show(R.drawable.ic_info, "保存失败:(");
        }
    }

    /**
     * Same permission flow as requestSaveImage, ending in shareImageFile instead of a plain save.
     */
    public final void requestShareImage(File file, String name) {
        if (Build.VERSION.SDK_INT >= 29) {
            shareImageFile(file, name);
        } else {
            getPresenter().requestEach(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .takeUntil(p -> !p.granted)
                    .lastElement()
                    .subscribe(p -> {
                        if (p.granted) {
                            shareImageFile(file, name);
                        } else if (p.shouldShowRequestPermissionRationale) {
                            ToastUtils.show("请允许读取和写入内部存储权限:(");
                        } else {
                            DialogUtils.createDialog("权限申请", "您已选择永久拒绝Wuster读写内部存储的权限，你可以去App设置中允许此权限:)", "去设置页面", (d, v) -> {
                                PermissionHelper.openAppSettings(requireContext());
                                ToastUtils.show("请在权限设置中允许Wuster读写内部存储:)");
                                return false;
                            });
                        }
                    });
        }
    }

    /**
     * Mirrors saveImage, but a failed download only shows a tip.
     */
    public final void shareImage() {
        PopTip.show(R.drawable.ic_info, "分享中...");
        if (file != null) requestShareImage(file, file.getName());
        else
            ApiUtils.downloadImage(requireContext(), url)
                    .to(RxLife.to(this))
                    .subscribe(file -> requestShareImage(file, file.getName() + (url.endsWith(".gif") ? ".gif" : ".webp")),
                            e -> PopTip.show(R.drawable.ic_info, "加载图片失败"));
    }

    /**
     * The view-original entry is added only for preview URLs, giving [original, save, share] or
     * just [save, share]. The callback therefore dispatches on the label text, since positions
     * shift when that entry is absent.
     */
    public final void showMenu() {
        List<String> menuItems = new ArrayList<>();
        if (url != null && url.endsWith("-preview.webp")) menuItems.add("查看原图");
        menuItems.add("保存到相册");
        menuItems.add("分享图片");
        BottomMenu.show("操作", null, menuItems.toArray(new String[0]), (d, t, i) -> {
            switch (t.toString()) {
                case "保存到相册":
                    saveImage();
                    break;
                case "查看原图":
                    loadOriginal();
                    break;
                case "分享图片":
                    shareImage();
                    break;
            }
            return false;
        });
    }

    public final void loadOriginal() {
        // Hidden before the download starts so it cannot be tapped again while loading. onComplete
        // or onError shows it again only if the URL is still a preview.
        binding.btnImgOrigin.setVisibility(View.GONE);
        if (url != null && url.endsWith("-preview.webp")) {
            // The bar stays visible until onComplete or onError hides it.
            binding.progressBar.setVisibility(View.VISIBLE);
            // The full-size image sits next to the preview with an "-origin" suffix
            final String originUrl = url.replaceAll("-preview.webp$", "-origin.webp");
            ApiUtils.downloadImage(requireContext(), originUrl)
                    .to(RxLife.to(this))
                    .subscribe(new Observer<File>() {
                        @Override
                        public void onNext(File file) {
                            // Switching url here makes the checks in onComplete fail, so the
                            // original button stays hidden, and later menus drop the view-original
                            // entry.
                            url = originUrl;
                            ApiUtils.displayImage(file, binding.scaleImageView);
                        }

                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onComplete() {
                            // If the download completed without delivering a file, url is still
                            // the preview and the button comes back for another try.
                            if (url != null && url.endsWith("-preview.webp")) {
                                binding.btnImgOrigin.setVisibility(View.VISIBLE);
                            }
                            binding.progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Throwable e) {
                            PopTip.show(R.drawable.ic_info, "加载原图失败");
                            // A failure before any file arrives leaves url as the preview, so the
                            // button returns for a retry.
                            if (url != null && url.endsWith("-preview.webp")) {
                                binding.btnImgOrigin.setVisibility(View.VISIBLE);
                            }
                            binding.progressBar.setVisibility(View.GONE);
                        }
                    });
        }
    }
}
