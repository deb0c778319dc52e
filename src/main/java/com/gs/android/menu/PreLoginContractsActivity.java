/*
 * Shows a pre-login terms screen only when the server config and the locally saved agreement call
 * for it, then reports the outcome to the game through GSCallbackHelper. onCreate starts loadData,
 * whose reply either finishes at once with the ignore callback or calls showView and adds one
 * checkbox row per server terms item through addTermsView. Each row's checkbox goes into the
 * required or optional set, and onCheckStateChanged enables the start button from the required
 * set. Either button leads to syncData, which posts the state of each shown item; on any reply,
 * returnToGame saves the agreement under itemVersion and sends the success callback, while close
 * sends the refuse callback instead.
 */
package com.gs.android.menu;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.annotation.annotation.Route;
import com.base.commonlib.toast.ToastUtils;
import com.base.router.launcher.Router;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.gs.android.base.BaseActivity;
import com.gs.android.base.GSCallbackHelper;
import com.gs.android.base.model.CollectionApi;
import com.gs.android.base.model.SimpleDataModel;
import com.gs.android.base.model.TermsReadModel;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.model.BasicHttpCallback;
import com.gs.android.base.utils.LogUtils;
import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.base.utils.Utils;
import com.gs.android.menu.model.TermsItem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Route(path = "/loginMenu/PreLoginContractsActivity")
public class PreLoginContractsActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private String TAG = this.getClass().getSimpleName();
    /**
     * Time in ms of the last tap that onClick accepted; it stays 0 until the first accepted tap.
     */
    private long firstClicked;
    /**
     * Set to true in syncData, and nothing resets it while the activity lives.
     */
    private boolean syncing;
    private LinearLayout gs_id_terms_container;
    private Button gs_id_btn_all_agree;
    private Button gs_id_btn_start;
    /**
     * Each of these four holds the checkbox for one agreement type and stays null if the server
     * sent no item of that type; syncData leaves out the status of a null one.
     */
    private CheckBox gs_id_terms_user_contracts;
    private CheckBox gs_id_terms_private_policy;
    private CheckBox gs_id_terms_third_policy;
    private CheckBox gs_id_terms_night_push_checkbox;
    /**
     * Checkboxes of items with must_select 1; the start button is enabled only when this set is
     * non-empty and every member is checked.
     */
    private Set<CheckBox> requiredCheckBoxSet = new HashSet<>();
    /**
     * Checkboxes of all other items; only the all-agree button touches them as a group.
     */
    private Set<CheckBox> optionalCheckBoxSet = new HashSet<>();
    /**
     * Terms version from the server config. It stays "0" when the config request fails, and
     * returnToGame saves it with the agreement so loadData can compare it next time.
     */
    private String itemVersion = "0";

    /**
     * Values matched against agreement_type in addTermsView; an item of any other type gets no
     * row.
     */
    private static final int terms_usage = 3;//用户服务条款
    private static final int terms_personal_privacy = 4;//隐私保护
    private static final int terms_third_privacy = 5;//第三方SDK隐私保护
    private static final int terms_night_push = 6;//夜间推送

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No layout is set here; showView sets it only once loadData decides the terms must be
        // shown, so a skipped check finishes without drawing the screen.
        super.onCreate(savedInstanceState);
        loadData();
    }

    private void showView() {
        setContentView(ResourceUtil.getLayoutId(mContext, "gs_activity_pre_login_contracts_new"));
        // initView must run before any addTermsView call, because it finds the container that the
        // rows are added to.
        initView();
        initEvent();
    }

    private void initView() {
        gs_id_terms_container = findViewById(ResourceUtil.getId(this, "gs_id_terms_container"));
        gs_id_btn_all_agree = findViewById(ResourceUtil.getId(this, "gs_id_btn_all_agree"));
        gs_id_btn_all_agree.setOnClickListener(this);
        gs_id_btn_start = findViewById(ResourceUtil.getId(this, "gs_id_btn_start"));
        gs_id_btn_start.setOnClickListener(this);
        // This runs while both sets are still empty, so the start button begins disabled and grey;
        // each later checkbox toggle re-evaluates it.
        onCheckStateChanged();
    }

    private void loadData() {
        NetworkUtil.execute(Host.contractsConfigHost, "/gapi/client/config", null, new BasicHttpCallback(this) {
            @Override
            public void onRequestSuccess(Map<String, Object> dict) {
                try {
                    // The numbers come back as Double, so each is cast and then truncated. A
                    // missing key makes the cast or intValue throw, which lands in the catch below
                    // and finishes with the ignore callback.
                    int agreementState = ((Double) dict.get("show_agreement_state")).intValue();
                    int itemState = ((Double) dict.get("show_item_state")).intValue();
                    int showUpdate = ((Double) dict.get("show_update")).intValue();
                    itemVersion = (String) dict.get("item_version");
                    // Either server flag skips the screen: an agreement state of 1 or an item
                    // state of 0.
                    if (agreementState == 1) {
                        GSCallbackHelper.onGameTermsIgnore();
                        finish();
                    } else if (itemState == 0) {
                        GSCallbackHelper.onGameTermsIgnore();
                        finish();
                    } else {
                        SimpleDataModel simpleDataModel = new SimpleDataModel(PreLoginContractsActivity.this);

                        Gson gson = new Gson();
                        // When nothing was saved yet, localResultModel is null and both checks
                        // below fail, so the screen is shown.
                        String localAPPJson = simpleDataModel.getAgreeTermsResult();
                        TermsReadModel localResultModel = gson.fromJson(localAPPJson, TermsReadModel.class);
                        // Example: saved version "2" marked read, server item_version "3". With
                        // show_update 0 this branch skips the screen. With show_update 1 the next
                        // check also fails on the version, so the screen is shown again for
                        // re-agreement.
                        if (showUpdate == 0 && localResultModel != null && localResultModel.isIs_read() && !itemVersion.equals(localResultModel.getTerms_version())) {
                            //用户之前已经进行过同意 但是由于不弹框 这里需要用之前同意的服务条款进行回调
                            GSCallbackHelper.onGameTermsIgnore();
                            finish();
                        } else if (localResultModel != null && localResultModel.isIs_read() && itemVersion.equals(localResultModel.getTerms_version())) {
                            //用户之前已经进行过同意
                            GSCallbackHelper.onGameTermsIgnore();
                            finish();
                        } else {
                            // The view is shown before the items are parsed, so the container
                            // exists when addTermsView adds rows to it.
                            showView();
                            Object agreementConfig = dict.get("agreement_config_list");
                            // The list arrives in the map as a generic object, so it is turned
                            // back into JSON and re-parsed as TermsItem objects.
                            String str = new Gson().toJson(agreementConfig);
                            LogUtils.d(TAG, "agreement_config_list=" + str);
                            List<TermsItem> termsItemList = new Gson().fromJson(str, new TypeToken<List<TermsItem>>() {
                            }.getType());
                            // On an empty list get(0) throws after the view is already shown, and
                            // the catch then sends ignore and finishes; apart from that, this item
                            // is only logged.
                            final TermsItem termsItem = termsItemList.get(0);
                            LogUtils.d(TAG, "termsItem=" + termsItem.toString());
                            for (TermsItem newTermsItem : termsItemList
                            ) {
                                addTermsView(newTermsItem);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.printThrowableStackTrace("terms_load", e);
                    GSCallbackHelper.onGameTermsIgnore();
                    finish();
                }
            }

            @Override
            public void onRequestFailed(int code, String message) {
                // The failure is logged under the action "game_terms" with the server code and
                // message.
                CollectionApi.simpleLogWithAction("game_terms", false, code, message);
                SimpleDataModel simpleDataModel = new SimpleDataModel(PreLoginContractsActivity.this);
                String agreeTermsResult = simpleDataModel.getAgreeTermsResult();
                TermsReadModel termsReadModel = new Gson().fromJson(agreeTermsResult,TermsReadModel.class);
                // Falls back to the saved result: any earlier agreement, of any version, skips the
                // screen.
                if (termsReadModel != null && termsReadModel.isIs_read()){
                    GSCallbackHelper.onGameTermsIgnore();
                    finish();
                }else {
                    ToastUtils.showToast(message);
                    // The screen is shown with no rows here, so the required set stays empty and
                    // only the all-agree button can go on; itemVersion stays "0".
                    showView();
                }
            }
        });
    }

    /**
     * Inflates one row, binds its checkbox to the field for the item's type, renders show_content
     * as HTML and files the checkbox into the required or optional set by must_select. Rows of
     * types 3 to 5 open agreement_detail_url through the router, while type 6 hides the detail
     * text and arrow. A type outside 3 to 6 is inflated but never added or tracked.
     */
    private void addTermsView(final TermsItem termsItem) {
        View itemView = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId(this, "gs_game_terms_item_layout"), null);
        CheckBox gs_id_terms_name_checkbox = itemView.findViewById(ResourceUtil.getId(this, "gs_id_terms_name_checkbox"));
        TextView gs_id_terms_btn_detail = itemView.findViewById(ResourceUtil.getId(this, "gs_id_terms_btn_detail"));
        ImageView gs_id_terms_usage_btn_detail_arrow = itemView.findViewById(ResourceUtil.getId(this, "gs_id_terms_usage_btn_detail_arrow"));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A 16 dp top margin between rows. The usage row in case 3 is added without these params,
        // so it gets no margin.
        layoutParams.topMargin = Utils.dip2px(PreLoginContractsActivity.this, 16f);
        int type = termsItem.getAgreement_type();
        switch (type) {
            case terms_usage:
                // If two items share a type, this field keeps the later checkbox, while both
                // checkboxes stay in the sets.
                gs_id_terms_user_contracts = gs_id_terms_name_checkbox;
                // The two-argument Html.fromHtml with FROM_HTML_MODE_COMPACT needs API 24; older
                // devices use the one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    gs_id_terms_user_contracts.setText(Html.fromHtml(termsItem.getShow_content(), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    gs_id_terms_user_contracts.setText(Html.fromHtml(termsItem.getShow_content()));
                }
                // Every toggle re-runs onCheckStateChanged through onCheckedChanged.
                gs_id_terms_user_contracts.setOnCheckedChangeListener(this);
                gs_id_terms_btn_detail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Router.getInstance().build("/web/AgreementFullActivity")
                                .withString("url", termsItem.getAgreement_detail_url())
                                .navigation();
                    }
                });
                gs_id_terms_container.addView(itemView);
                // A must_select value other than 1, including 0, puts the checkbox in the optional
                // set.
                if (termsItem.getMust_select() == 1) {
                    //加入必选
                    requiredCheckBoxSet.add(gs_id_terms_name_checkbox);
                } else {
                    //加入可选
                    optionalCheckBoxSet.add(gs_id_terms_name_checkbox);
                }
                break;
            case terms_personal_privacy:
                gs_id_terms_private_policy = gs_id_terms_name_checkbox;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    gs_id_terms_private_policy.setText(Html.fromHtml(termsItem.getShow_content(), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    gs_id_terms_private_policy.setText(Html.fromHtml(termsItem.getShow_content()));
                }
                gs_id_terms_private_policy.setOnCheckedChangeListener(this);
                gs_id_terms_btn_detail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Router.getInstance().build("/web/AgreementFullActivity")
                                .withString("url", termsItem.getAgreement_detail_url())
                                .navigation();
                    }
                });
                gs_id_terms_container.addView(itemView, layoutParams);
                if (termsItem.getMust_select() == 1) {
                    //加入必选
                    requiredCheckBoxSet.add(gs_id_terms_name_checkbox);
                } else {
                    //加入可选
                    optionalCheckBoxSet.add(gs_id_terms_name_checkbox);
                }
                break;
            case terms_third_privacy:
                gs_id_terms_third_policy = gs_id_terms_name_checkbox;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    gs_id_terms_third_policy.setText(Html.fromHtml(termsItem.getShow_content(), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    gs_id_terms_third_policy.setText(Html.fromHtml(termsItem.getShow_content()));
                }
                gs_id_terms_third_policy.setOnCheckedChangeListener(this);
                gs_id_terms_btn_detail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Router.getInstance().build("/web/AgreementFullActivity")
                                .withString("url", termsItem.getAgreement_detail_url())
                                .navigation();
                    }
                });
                gs_id_terms_container.addView(itemView, layoutParams);
                if (termsItem.getMust_select() == 1) {
                    //加入必选
                    requiredCheckBoxSet.add(gs_id_terms_name_checkbox);
                } else {
                    //加入可选
                    optionalCheckBoxSet.add(gs_id_terms_name_checkbox);
                }
                break;
            case terms_night_push:
                gs_id_terms_night_push_checkbox = gs_id_terms_name_checkbox;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    gs_id_terms_night_push_checkbox.setText(Html.fromHtml(termsItem.getShow_content(), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    gs_id_terms_night_push_checkbox.setText(Html.fromHtml(termsItem.getShow_content()));
                }
                gs_id_terms_night_push_checkbox.setOnCheckedChangeListener(this);
                // The night push row has no detail page, so its detail text and arrow are hidden.
                gs_id_terms_btn_detail.setVisibility(View.GONE);
                gs_id_terms_usage_btn_detail_arrow.setVisibility(View.GONE);
                gs_id_terms_container.addView(itemView, layoutParams);
                if (termsItem.getMust_select() == 1) {
                    //加入必选
                    requiredCheckBoxSet.add(gs_id_terms_name_checkbox);
                } else {
                    //加入可选
                    optionalCheckBoxSet.add(gs_id_terms_name_checkbox);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Called by showView after initView.
     */
    private void initEvent() {

    }

    /**
     * Sends the refuse callback and finishes; unlike the buttons, it neither syncs nor saves
     * anything.
     */
    public void close(View view) {
        GSCallbackHelper.onGameTermsRefuse();
        // 退出
        finish();
    }

    @Override
    public void onClick(View v) {
        // Taps on either button within 1000 ms of the last accepted tap are dropped. firstClicked
        // 0 means no tap yet. Once a sync is sent, every later tap is dropped, so one result is
        // given however slow the reply.
        if (syncing) {
            return;
        }
        if (firstClicked != 0) {
            if ((System.currentTimeMillis() - firstClicked) < 1000) {
                return;
            }
        }
        LogUtils.d("PreLoginContractsActivity", "clicked");
        firstClicked = System.currentTimeMillis();
        // All-agree checks every row, and each setChecked fires onCheckedChanged. It then syncs
        // even when no required row exists.
        if (v.equals(gs_id_btn_all_agree)) {
            //全选
            for (CheckBox checkBox : requiredCheckBoxSet) {
                checkBox.setChecked(true);
            }
            for (CheckBox checkBox : optionalCheckBoxSet) {
                checkBox.setChecked(true);
            }
            // When no night push row was shown, a checked CheckBox that is never added to the
            // layout is created, so syncData sends night_agreement_status 1 and returnToGame
            // reports night push as enabled.
            if (gs_id_terms_night_push_checkbox == null) {
                gs_id_terms_night_push_checkbox = new CheckBox(this);
                gs_id_terms_night_push_checkbox.setChecked(true);
            }
            syncData();
        } else if (v.equals(gs_id_btn_start)) {
            // The start button reaches here only when onCheckStateChanged has enabled it; the
            // night push checkbox then stays null if no row was shown.
            syncData();
        }
    }

    /**
     * Example: required set {user, privacy} with only user checked leaves the button grey and
     * disabled; checking privacy switches it to the outline background with the main text color
     * and enables it.
     */
    private void onCheckStateChanged() {
        boolean isAllChecked = true;
        for (CheckBox checkBox : requiredCheckBoxSet) {
            if (!checkBox.isChecked()) {
                isAllChecked = false;
                break;
            }
        }
        if (!isAllChecked || requiredCheckBoxSet.size() == 0) {
            gs_id_btn_start.setBackgroundResource(ResourceUtil.getDrawableId(PreLoginContractsActivity.this, "gs_gray_bg"));
            gs_id_btn_start.setTextColor(getResources().getColor(ResourceUtil.getColorId(PreLoginContractsActivity.this, "gs_color_C0C0C0")));
            gs_id_btn_start.setEnabled(false);
        } else {
            gs_id_btn_start.setBackgroundResource(ResourceUtil.getDrawableId(PreLoginContractsActivity.this, "gs_outline_bg"));
            gs_id_btn_start.setTextColor(getResources().getColor(ResourceUtil.getColorId(PreLoginContractsActivity.this, "gs_color_main")));
            gs_id_btn_start.setEnabled(true);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        onCheckStateChanged();
    }

    private void syncData() {
        // This is set before the request, so taps during a slow reply are dropped by onClick.
        syncing = true;
        Map<String, String> paramsMap = new HashMap<>();
        JsonObject jsonObject = new JsonObject();
        // Each status key is 1 for checked, 0 for unchecked, and left out when its row was never
        // shown. For example, with only user and privacy rows and only user checked, the data is
        // {"user_agreement_status":1,"privacy_agreement_status":0}.
        if (gs_id_terms_night_push_checkbox != null && gs_id_terms_night_push_checkbox.isChecked()) {
            jsonObject.addProperty("night_agreement_status", 1);
        } else if (gs_id_terms_night_push_checkbox != null) {
            jsonObject.addProperty("night_agreement_status", 0);
        }
        if (gs_id_terms_user_contracts != null && gs_id_terms_user_contracts.isChecked()) {
            jsonObject.addProperty("user_agreement_status", 1);
        } else if (gs_id_terms_user_contracts != null) {
            jsonObject.addProperty("user_agreement_status", 0);
        }
        if (gs_id_terms_private_policy != null && gs_id_terms_private_policy.isChecked()) {
            jsonObject.addProperty("privacy_agreement_status", 1);
        } else if (gs_id_terms_private_policy != null) {
            jsonObject.addProperty("privacy_agreement_status", 0);
        }
        if (gs_id_terms_third_policy != null && gs_id_terms_third_policy.isChecked()) {
            jsonObject.addProperty("third_agreement_status", 1);
        } else if (gs_id_terms_third_policy != null) {
            jsonObject.addProperty("third_agreement_status", 0);
        }
        paramsMap.put("agreement_data", jsonObject.toString());
        // The current time in ms is sent alongside the agreement data.
        paramsMap.put("ts", String.valueOf(System.currentTimeMillis()));
        NetworkUtil.execute(Host.contractsConfigHost, "/gapi/client/sync_agreement_status", paramsMap, new BasicHttpCallback(this) {
            @Override
            public void onRequestSuccess(Map<String, Object> dict) {
                // Success and failure both return to the game, so the agreement is saved locally
                // and reported even when the server did not record it.
                returnToGame();
            }

            @Override
            public void onRequestFailed(int code, String message) {
                returnToGame();
            }
        });

    }

    /**
     * Stores is_read true with itemVersion, which loadData compares on a later launch to skip the
     * screen, then sends the success callback with the night push choice and finishes.
     */
    private void returnToGame() {
        // no night push item was shown when the start button is used without one
        boolean enableNightPush = gs_id_terms_night_push_checkbox != null && gs_id_terms_night_push_checkbox.isChecked();
        SimpleDataModel simpleDataModel = new SimpleDataModel(PreLoginContractsActivity.this);
        TermsReadModel termsReadModel = new TermsReadModel();
        termsReadModel.setIs_read(true);
        termsReadModel.setTerms_version(itemVersion);
        termsReadModel.setEnable_night_push(enableNightPush);
        simpleDataModel.saveTermsAgreeResult(new Gson().toJson(termsReadModel));

        GSCallbackHelper.onGameTermsSuccess(enableNightPush);
        finish();
    }
}
