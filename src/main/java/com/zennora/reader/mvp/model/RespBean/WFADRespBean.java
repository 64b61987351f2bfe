package com.zennora.reader.mvp.model.RespBean;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import com.zennora.openapi.common.utils.Md5Util;
import com.zennora.reader.ad.core.base.WXAdvNativeAd;
import com.zennora.reader.download.AdDownloadManager;
import com.zennora.reader.engine.ad.AdInfoBean;
import com.zennora.reader.engine.ad.AdModel;
import com.zennora.reader.network.service.ServiceGenerator;
import com.zennora.reader.util.IntentUtil;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public class WFADRespBean extends BaseRespBean<WFADRespBean.DataBean> {
    public static class DataBean {
        private List<AdsBean> ads;
        private String qid;

        public List<AdsBean> getAds() {
            return ads;
        }

        public String getQid() {
            return qid;
        }

        public static class AdBook {
            private String cover;

            public String getCover() {
                return cover;
            }
        }

        public static class AdsBean {
            private boolean WIfi;
            private int adFromType;
            private AdInfoBean adInfoBean;
            private boolean adIsDownload;
            private AdModel adModel;
            private int adPageType;
            private AdAppInfoBean ad_app_info;
            private String ad_id;
            private String ad_type;
            private boolean adxShowed;
            private String appIconLocalPath;
            private AttachDetailBean attach_detail;
            private boolean autoPlay;
            private AdBook book_info;
            private String btnDownloadADID;
            private boolean btnToDownLoad;
            private boolean btnToH5;
            private int bubbleAdType;
            private int chapterid;
            private long createTime;
            private int creative_type;
            private String dl_confirm;
            private String downloadADID;
            private String downloadFileName;
            private boolean downloadType;
            private int dspId;
            private int ecpm;
            private boolean effective;
            private boolean guangDianTongSource;
            private String id;
            private String imgUrl;
            private String insertContent;
            private String insertIMG;
            private int invalid;
            private long inviewTime;
            private ArrayList<String> local_path = new ArrayList<>();
            private String logo_url;
            private MaterialBean material;
            private String qid;
            private boolean redirectType;
            private int render_type;
            private boolean reportPlayBegin;
            private boolean reportPlayEnd;
            private RptUrlsBean rpt_urls;
            private String sid;
            private int slot_id;
            private String source;
            private boolean supportPreLoadWeb;
            private String uniqid;
            private boolean videoAdBean;
            private int videoDuration;
            private int videoSeekIndex;
            private String videoUrl;

            public boolean isWIfi() {
                return WIfi;
            }

            public void setWIfi(boolean WIfi) {
                this.WIfi = WIfi;
            }

            public int getAdFromType() {
                return adFromType;
            }

            public void setAdFromType(int adFromType) {
                this.adFromType = adFromType;
            }

            public AdInfoBean getAdInfoBean() {
                return adInfoBean;
            }

            public void setAdInfoBean(AdInfoBean adInfoBean) {
                this.adInfoBean = adInfoBean;
            }

            public boolean isAdIsDownload() {
                return adIsDownload;
            }

            public void setAdIsDownload(boolean adIsDownload) {
                this.adIsDownload = adIsDownload;
            }

            public AdModel getAdModel() {
                return adModel;
            }

            public void setAdModel(AdModel adModel) {
                this.adModel = adModel;
            }

            public int getAdPageType() {
                return adPageType;
            }

            public void setAdPageType(int adPageType) {
                this.adPageType = adPageType;
            }

            public AdAppInfoBean getAd_app_info() {
                return ad_app_info;
            }

            public void setAd_app_info(AdAppInfoBean ad_app_info) {
                this.ad_app_info = ad_app_info;
            }

            public String getAd_id() {
                return ad_id;
            }

            public void setAd_id(String ad_id) {
                this.ad_id = ad_id;
            }

            public String getAd_type() {
                return ad_type;
            }

            public void setAd_type(String ad_type) {
                this.ad_type = ad_type;
            }

            public boolean isAdxShowed() {
                return adxShowed;
            }

            public String getAppIconLocalPath() {
                return appIconLocalPath;
            }

            public void setAppIconLocalPath(String appIconLocalPath) {
                this.appIconLocalPath = appIconLocalPath;
            }

            public AttachDetailBean getAttach_detail() {
                return attach_detail;
            }

            public void setAttach_detail(AttachDetailBean attach_detail) {
                this.attach_detail = attach_detail;
            }

            public boolean isAutoPlay() {
                return autoPlay;
            }

            public void setAutoPlay(boolean autoPlay) {
                this.autoPlay = autoPlay;
            }

            public AdBook getBook_info() {
                return book_info;
            }

            public String getBtnDownloadADID() {
                return btnDownloadADID;
            }

            public boolean isBtnToDownLoad() {
                return btnToDownLoad;
            }

            public boolean isBtnToH5() {
                return btnToH5;
            }

            public int getBubbleAdType() {
                return bubbleAdType;
            }

            public void setChapterid(int chapterid) {
                this.chapterid = chapterid;
            }

            public void setCreateTime(long createTime) {
                this.createTime = createTime;
            }

            public int getCreative_type() {
                return creative_type;
            }

            public String getDl_confirm() {
                return dl_confirm;
            }

            public String getDownloadADID() {
                return downloadADID;
            }

            public String getDownloadFileName() {
                return downloadFileName;
            }

            public boolean isDownloadType() {
                return downloadType;
            }

            public int getDspId() {
                return dspId;
            }

            public void setDspId(int dspId) {
                this.dspId = dspId;
            }

            public int getEcpm() {
                return ecpm;
            }

            public void setEcpm(int ecpm) {
                this.ecpm = ecpm;
            }

            public boolean isEffective() {
                return effective;
            }

            public boolean isGuangDianTongSource() {
                return guangDianTongSource;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getImgUrl() {
                return imgUrl;
            }

            public String getInsertContent() {
                return insertContent;
            }

            public String getInsertIMG() {
                return insertIMG;
            }

            public int getInvalid() {
                return invalid;
            }

            public long getInviewTime() {
                return inviewTime;
            }

            public ArrayList<String> getLocal_path() {
                return local_path;
            }

            public String getLogo_url() {
                return logo_url;
            }

            public MaterialBean getMaterial() {
                return material;
            }

            public void setMaterial(MaterialBean material) {
                this.material = material;
            }

            public String getQid() {
                return qid;
            }

            public void setQid(String qid) {
                this.qid = qid;
            }

            public boolean isRedirectType() {
                return redirectType;
            }

            public int getRender_type() {
                return render_type;
            }

            public void setRender_type(int render_type) {
                this.render_type = render_type;
            }

            public boolean isReportPlayBegin() {
                return reportPlayBegin;
            }

            public boolean isReportPlayEnd() {
                return reportPlayEnd;
            }

            public RptUrlsBean getRpt_urls() {
                return rpt_urls;
            }

            public String getSid() {
                return sid;
            }

            public void setSid(String sid) {
                this.sid = sid;
            }

            public int getSlot_id() {
                return slot_id;
            }

            public void setSlot_id(int slot_id) {
                this.slot_id = slot_id;
            }

            public String getSource() {
                return source;
            }

            public void setSource(String source) {
                this.source = source;
            }

            public boolean isSupportPreLoadWeb() {
                return supportPreLoadWeb;
            }

            public void setSupportPreLoadWeb(boolean supportPreLoadWeb) {
                this.supportPreLoadWeb = supportPreLoadWeb;
            }

            public String getUniqid() {
                return uniqid;
            }

            public void setUniqid(String uniqid) {
                this.uniqid = uniqid;
            }

            public boolean isVideoAdBean() {
                return videoAdBean;
            }

            public int getVideoDuration() {
                return videoDuration;
            }

            public void setVideoDuration(int videoDuration) {
                this.videoDuration = videoDuration;
            }

            public int getVideoSeekIndex() {
                return videoSeekIndex;
            }

            public void setVideoSeekIndex(int videoSeekIndex) {
                this.videoSeekIndex = videoSeekIndex;
            }

            public String getVideoUrl() {
                return videoUrl;
            }

            public void reportShow() {
                reportAdxUrl(rpt_urls != null ? rpt_urls.getShow_urls() : null);
            }

            public void reportInView() {
                reportAdxUrl(rpt_urls != null ? rpt_urls.getInview_urls() : null);
            }

            public void reportClick() {
                reportAdxUrl(rpt_urls != null ? rpt_urls.getClick_urls() : null);
            }

            public void reportBtnClick() {
                reportAdxUrl(rpt_urls != null ? rpt_urls.getBtn_click_urls() : null);
            }

            public void reportDeepClick() {
                reportAdxUrl(rpt_urls != null ? rpt_urls.getDeeplink_click_urls() : null);
            }

            public void reportDeepLinkPreClick() {
                reportAdxUrl(rpt_urls != null ? rpt_urls.getDeeplink_pre_click_urls() : null);
            }

            public void reportDeepLinkSuccess() {
                reportAdxUrl(rpt_urls != null ? rpt_urls.getDeeplink_success_urls() : null);
            }

            public void reportDeepLink5sFail() {
                reportAdxUrl(rpt_urls != null ? rpt_urls.getDeeplink_5s_fail_urls() : null);
            }

            public void reportDeepLinkUninstalledFail() {
                reportAdxUrl(rpt_urls != null ? rpt_urls.getDeeplink_uninstalled_fail_urls() : null);
            }

            public void reportDeeplinkAppInstalledUrls() {
                reportAdxUrl(rpt_urls != null ? rpt_urls.getDeeplink_installed_urls() : null);
            }

            public void reportDeepLinkAppUninstalledUrls() {
                reportAdxUrl(rpt_urls != null ? rpt_urls.getDeeplink_uninstalled_urls() : null);
            }

            public void reportDeepLinkAppNoInstallInfoUrls() {
                reportAdxUrl(rpt_urls != null ? rpt_urls.getDeeplink_no_install_info_urls() : null);
            }

            public void reportPlayBegin() {
                reportAdxUrl(rpt_urls != null ? rpt_urls.getVideo_begin_urls() : null);
            }

            public void reportPlayQuit() {
                reportAdxUrl(rpt_urls != null ? rpt_urls.getVideo_quit_urls() : null);
            }

            public void reportPlayPause() {
                reportAdxUrl(rpt_urls != null ? rpt_urls.getVideo_pause_urls() : null);
            }

            public void reportAdxUrl(List<String> urls) {
                reportUrls(urls);
            }

            public static void reportUrls(List<String> urls) {
                if (urls == null) {
                    return;
                }
                for (String url : urls) {
                    HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
                    if (httpUrl == null) {
                        continue;
                    }
                    ServiceGenerator.getClient().newCall(new Request.Builder().url(httpUrl).build()).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            response.close();
                        }
                    });
                }
            }

            public void injectAdInfoBean(AdInfoBean adInfoBean) {
                this.adInfoBean = adInfoBean;
            }

            private String getDownloadUrl(boolean isButtonDownload) {
                if (isGuangDianTongSource()) {
                    GDTDownloadRespBean gdt = isButtonDownload ? (attach_detail != null ? attach_detail.getGDTDownloadRespBean() : null)
                            : (material != null ? material.getGDTDownloadRespBean() : null);
                    return gdt != null && gdt.getData() != null ? gdt.getData().getDstlink() : null;
                }
                if (isButtonDownload) {
                    return attach_detail != null ? attach_detail.getClick_url() : null;
                }
                return material != null ? material.getDownload_url() : null;
            }

            public String getRealMd5(boolean isButtonDownload) {
                String url = getDownloadUrl(isButtonDownload);
                return TextUtils.isEmpty(url) ? "" : Md5Util.md5(url);
            }

            public void executeDownloadClick(FragmentActivity activity, int from) {
                AdDownloadManager.getInstance().startDownload(this, false);
            }

            public void executeBtnDownloadClick(FragmentActivity activity, int from) {
                AdDownloadManager.getInstance().startDownload(this, true);
            }

            public void executeRedirectClick(FragmentActivity activity) {
                if (activity != null && material != null && !TextUtils.isEmpty(material.getLanding_url())) {
                    IntentUtil.openUrl(activity, material.getLanding_url());
                }
            }

            public boolean equals(Object o) {
                // the same ad of the same request: a cached copy and a refetched one are duplicates
                if (this == o) {
                    return true;
                }
                if (!(o instanceof AdsBean)) {
                    return false;
                }
                AdsBean other = (AdsBean) o;
                return id != null && id.equals(other.id) && (uniqid == null ? other.uniqid == null : uniqid.equals(other.uniqid));
            }

            public int hashCode() {
                return (id == null ? 0 : id.hashCode()) * 31 + (uniqid == null ? 0 : uniqid.hashCode());
            }

            public static class AdAppInfoBean {
                private String app_icon;
                private String app_name;
                private AppPermissionBean app_permission;
                private String app_version;
                private int permissionStyle;
                private String pkg_name;

                public String getApp_icon() {
                    return app_icon;
                }

                public void setApp_icon(String app_icon) {
                    this.app_icon = app_icon;
                }

                public String getApp_name() {
                    return app_name;
                }

                public void setApp_name(String app_name) {
                    this.app_name = app_name;
                }

                public AppPermissionBean getApp_permission() {
                    return app_permission;
                }

                public String getApp_version() {
                    return app_version;
                }

                public void setApp_version(String app_version) {
                    this.app_version = app_version;
                }

                public int getPermissionStyle() {
                    return permissionStyle;
                }

                public String getPkg_name() {
                    return pkg_name;
                }

                public static class AppPermissionBean {
                    private List<WFADRespBean.DataBean.AdsBean.PermissionDisplayBean.PermissionKVsBean> display_kvs;

                    public List<WFADRespBean.DataBean.AdsBean.PermissionDisplayBean.PermissionKVsBean> getDisplay_kvs() {
                        return display_kvs;
                    }
                }
            }

            public static class AdModelBean {
                private WXAdvNativeAd nativeAd;

                public WXAdvNativeAd getNativeAd() {
                    return nativeAd;
                }
            }

            public static class AttachDetailBean {
                private GDTDownloadRespBean GDTDownloadRespBean;
                private AdInfoBean adInfoBean;
                private String attach_deeplink_url;
                private String button_text;
                private int button_type;
                private String click_url;
                private String sub_title;

                public GDTDownloadRespBean getGDTDownloadRespBean() {
                    return GDTDownloadRespBean;
                }

                public void setGDTDownloadRespBean(GDTDownloadRespBean GDTDownloadRespBean) {
                    this.GDTDownloadRespBean = GDTDownloadRespBean;
                }

                public void setAdInfoBean(AdInfoBean adInfoBean) {
                    this.adInfoBean = adInfoBean;
                }

                public void setAttach_deeplink_url(String attach_deeplink_url) {
                    this.attach_deeplink_url = attach_deeplink_url;
                }

                public String getButton_text() {
                    return button_text;
                }

                public void setButton_text(String button_text) {
                    this.button_text = button_text;
                }

                public void setButton_type(int button_type) {
                    this.button_type = button_type;
                }

                public String getClick_url() {
                    return click_url;
                }

                public String getSub_title() {
                    return sub_title;
                }

                public void setSub_title(String sub_title) {
                    this.sub_title = sub_title;
                }
            }

            public static class MaterialBean {
                private GDTDownloadRespBean GDTDownloadRespBean;
                private AdInfoBean adInfoBean;
                private String content;
                private String deeplink_url;
                private String download_url;
                private List<String> image_urls;
                private String landing_url;
                private String title;
                private VideoInfoBean video_info;

                public GDTDownloadRespBean getGDTDownloadRespBean() {
                    return GDTDownloadRespBean;
                }

                public void setGDTDownloadRespBean(GDTDownloadRespBean GDTDownloadRespBean) {
                    this.GDTDownloadRespBean = GDTDownloadRespBean;
                }

                public void setAdInfoBean(AdInfoBean adInfoBean) {
                    this.adInfoBean = adInfoBean;
                }

                public String getContent() {
                    return content;
                }

                public void setContent(String content) {
                    this.content = content;
                }

                public String getDeeplink_url() {
                    return deeplink_url;
                }

                public void setDeeplink_url(String deeplink_url) {
                    this.deeplink_url = deeplink_url;
                }

                public String getDownload_url() {
                    return download_url;
                }

                public List<String> getImage_urls() {
                    return image_urls;
                }

                public String getLanding_url() {
                    return landing_url;
                }

                public String getTitle() {
                    return title;
                }

                public void setTitle(String title) {
                    this.title = title;
                }

                public VideoInfoBean getVideo_info() {
                    return video_info;
                }
            }

            public static class PermissionDisplayBean {
                public static class PermissionKVsBean {
                    private String key;
                    private String value;

                    public String getKey() {
                        return key;
                    }

                    public String getValue() {
                        return value;
                    }
                }
            }

            public static class RptUrlsBean {
                private List<String> btn_click_urls;
                private List<String> click_urls;
                private List<String> deeplink_5s_fail_urls;
                private List<String> deeplink_click_urls;
                private List<String> deeplink_installed_urls;
                private List<String> deeplink_no_install_info_urls;
                private List<String> deeplink_pre_click_urls;
                private List<String> deeplink_success_urls;
                private List<String> deeplink_uninstalled_fail_urls;
                private List<String> deeplink_uninstalled_urls;
                private List<String> download_finish_urls;
                private List<String> download_start_urls;
                private List<String> h5_start_urls;
                private List<String> h5_success_urls;
                private List<String> install_urls;
                private List<String> inview_urls;
                private List<String> show_urls;
                private List<String> video_begin_urls;
                private List<String> video_pause_urls;
                private List<String> video_quit_urls;

                public List<String> getBtn_click_urls() {
                    return btn_click_urls;
                }

                public List<String> getClick_urls() {
                    return click_urls;
                }

                public List<String> getDeeplink_5s_fail_urls() {
                    return deeplink_5s_fail_urls;
                }

                public List<String> getDeeplink_click_urls() {
                    return deeplink_click_urls;
                }

                public List<String> getDeeplink_installed_urls() {
                    return deeplink_installed_urls;
                }

                public List<String> getDeeplink_no_install_info_urls() {
                    return deeplink_no_install_info_urls;
                }

                public List<String> getDeeplink_pre_click_urls() {
                    return deeplink_pre_click_urls;
                }

                public List<String> getDeeplink_success_urls() {
                    return deeplink_success_urls;
                }

                public List<String> getDeeplink_uninstalled_fail_urls() {
                    return deeplink_uninstalled_fail_urls;
                }

                public List<String> getDeeplink_uninstalled_urls() {
                    return deeplink_uninstalled_urls;
                }

                public List<String> getDownload_finish_urls() {
                    return download_finish_urls;
                }

                public List<String> getDownload_start_urls() {
                    return download_start_urls;
                }

                public List<String> getH5_start_urls() {
                    return h5_start_urls;
                }

                public List<String> getH5_success_urls() {
                    return h5_success_urls;
                }

                public List<String> getInstall_urls() {
                    return install_urls;
                }

                public List<String> getInview_urls() {
                    return inview_urls;
                }

                public List<String> getShow_urls() {
                    return show_urls;
                }

                public List<String> getVideo_begin_urls() {
                    return video_begin_urls;
                }

                public List<String> getVideo_pause_urls() {
                    return video_pause_urls;
                }

                public List<String> getVideo_quit_urls() {
                    return video_quit_urls;
                }
            }

            public static class VideoInfoBean {
                private int video_cover_height;
                private String video_cover_url;
                private int video_cover_width;
                private int video_duration;
                private String video_url;

                public int getVideo_cover_height() {
                    return video_cover_height;
                }

                public String getVideo_cover_url() {
                    return video_cover_url;
                }

                public int getVideo_cover_width() {
                    return video_cover_width;
                }

                public int getVideo_duration() {
                    return video_duration;
                }

                public String getVideo_url() {
                    return video_url;
                }
            }
        }
    }
}
