package xyz.alvomex.wuster.event;

/**
 * 显示视频广告
 */
public class ShowVideoAd {
}
