/*
 * Shows a subscription paywall with week, month and year plans, a looping strip of feature tips,
 * and links to restore, terms and privacy. initData fills the price labels from the hard-coded
 * prices and the precomputed saving. initClick tracks the chosen plan in index, and the subscribe
 * button maps that index to a SKU and calls the base class's subscribe. When the base class
 * reports a purchase through onSubSuccess, the purchase is posted to the server, an expiry is
 * stored in MMKV, and the screen closes. A Handler loop scrolls the tips list a few pixels every
 * 10 ms until onStop sets flag.
 */
package com.fenledex.vpn.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.fenledex.vpn.App;
import com.fenledex.vpn.R;
import com.fenledex.vpn.data.AdsCacheData;
import com.fenledex.vpn.utils.AppAPI;
import com.fenledex.vpn.utils.DensityUtil;
import com.fenledex.vpn.utils.GetSomeUniqueKeys;
import com.fenledex.vpn.utils.LanguageUtils;
import com.fenledex.vpn.utils.LogUtils;
import com.fenledex.vpn.utils.SingleVolleyRequestQueue;
import com.fenledex.vpn.utils.XJsonObjectRequest;
import com.tencent.mmkv.MMKV;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import per.goweii.anylayer.AnyLayer;

public class SubActivity extends SubBaseActivity {
    public static final String SUBLINK = "app/v2/user/sub";
    public static final String UNSUBLINK = "app/v2/user/unsub";
    private LinearLayout rlWeek, rlMonth, rlYear;
    private Button btnSub;
    private TextView tvRestore, tvTerms, tvPrivacy, tvMonthPrice, tvYearPrice, tvYearSinglePrice, tvWeekPrice, tvSave;
    private ImageView ivClose;
    private RecyclerView reTips;
    /**
     * Holds the selected plan as WEEK, MONTH or YEAR; it starts at 2, so the year plan is chosen
     * if the user never taps a card.
     */
    private int index = 2;
    /**
     * Records the SKU last passed to subscribe; it is written after the subscribe call starts.
     */
    private String subSku = "";
    private BillingProcessor billingProcess;
    private static final int WEEK = 0, MONTH = 1, YEAR = 2;
    /**
     * These prices only feed the labels and the saving figure; the amount charged comes from the
     * SKU chosen in the button handler.
     */
    private double monthPrice = 4.99, yearPrice = 29.99, weekPrice = 3.99;
    /**
     * Whole-number percentage the year plan saves over twelve monthly payments, computed once in
     * onCreate.
     */
    private int save = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Worked example: 4.99 × 12 = 59.88, and (59.88 − 29.99) / 59.88 × 100 ≈ 49.92, which the
        // int cast truncates to 49. It runs before super.onCreate, so the value is already set if
        // the base onCreate leads to initView.
        save = (int) Math.abs(((monthPrice * 12 - yearPrice) / (monthPrice * 12)) * 100);
        super.onCreate(savedInstanceState);
    }


    @Override
    public void initView() {
        setContentView(R.layout.activity_sub_new);
        rlWeek = findViewById(R.id.rl_week);
        rlMonth = findViewById(R.id.rl_month);
        rlYear = findViewById(R.id.rl_year);
        btnSub = findViewById(R.id.btn_sub);
        ivClose = findViewById(R.id.iv_close);
        reTips = findViewById(R.id.re_tips);
        tvRestore = findViewById(R.id.tv_restore);
        tvTerms = findViewById(R.id.tv_terms);
        tvPrivacy = findViewById(R.id.tv_privacy);
        tvMonthPrice = findViewById(R.id.tv_month_price);
        tvYearPrice = findViewById(R.id.tv_year_price);
        tvYearSinglePrice = findViewById(R.id.tv_year_single_price);
        tvWeekPrice = findViewById(R.id.tv_week_price);
        tvSave = findViewById(R.id.tv_save);
        initData();
        initClick();
        // The layout manager and adapter are attached inside post, which runs after the view is
        // attached. The first scroll tick is queued 500 ms after that, which gives the list time
        // to lay out.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        if (reTips != null) {
            reTips.post(new Runnable() {
                @Override
                public void run() {
                    reTips.setLayoutManager(linearLayoutManager);
                    reTips.setAdapter(new MyAdapter());
                    handler.sendEmptyMessageDelayed(MOVE, 500);
                }
            });

        }


    }

    private void initData() {
        // 设置价格
        tvMonthPrice.setText(String.format(getString(R.string.string_sub_price), monthPrice + ""));
        // Concatenating a double with "" gives its plain Java text, so 29.99 shows as "29.99".
        tvYearPrice.setText(String.format(getString(R.string.string_sub_price), yearPrice + ""));
        tvWeekPrice.setText(String.format(getString(R.string.string_sub_price), weekPrice + ""));
        // Shows the year price spread over twelve months: 29.99 / 12 ≈ 2.499, which formats as
        // "2.5/mo" with one decimal.
        tvYearSinglePrice.setText(String.format(
                getString(R.string.string_sub_price), String.format("%.1f", yearPrice / 12.0) + "/mo"));
        // 设置省多少
        tvSave.setText(String.format(getString(R.string.string_sub_save), save + "%"));
    }

    /**
     * styleBgs, styleIcons and styleLabels are parallel arrays indexed together by
     * onBindViewHolder, so all three must keep the same length and order.
     */
    int[] styleBgs = {
            R.drawable.tips_sub_speed,
            R.drawable.tips_sub_stream,
            R.drawable.tips_sub_local,
            R.drawable.tips_sub_tech,
            R.drawable.tips_sub_encryption,
            R.drawable.tips_sub_linked,
            R.drawable.tips_sub_noad
    };
    int[] styleIcons = {
            R.drawable.ic_speed_sub,
            R.drawable.ic_hd_sub,
            R.drawable.ic_local_sub,
            R.drawable.ic_tech_sub,
            R.drawable.ic_encryption_sub,
            R.drawable.ic_device_sub,
            R.drawable.ic_no_ad_sub
    };
    int[] styleLabels = {
            R.string.string_sub_connection_speed,
            R.string.string_sub_streaming_hd,
            R.string.string_sub_virtual_locations,
            R.string.string_sub_tech,
            R.string.string_sub_encryption,
            R.string.string_sub_linked,
            R.string.string_sub_no_ad
    };

    @Override
    protected void onSubSuccess(Purchase purchase) {
        // A null purchase skips the server update and the local record but still reaches finish.
        // Exceptions from either step are caught, so the screen always closes.
        if (purchase != null) {
            try {
                AdsCacheData.subUser = true;
                //更新订阅状态
                upDateSubStatus(purchase);
                recordSub(purchase);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finish();
    }

    private void recordSub(Purchase purchase) {
        if (purchase != null) {
            // Reads the first SKU; purchase.getSku is the older single-SKU accessor of the billing
            // library.
            String subId = purchase.getSku();
            long times_all = Calendar.getInstance().getTimeInMillis();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(purchase.getPurchaseTime());
            MMKV mmkv = MMKV.mmkvWithID("sub_user_info");
            // start_time is written only when no earlier value exists (0 is the default). It
            // therefore keeps the first subscription's moment, and that moment is device time, not
            // purchase time.
            long start_long = mmkv.decodeLong("start_time", 0);
            mmkv.encode("active", "true");
            if (start_long == 0) {
                mmkv.encode("start_time", times_all);
            }
            // end_time is the purchase time plus the plan length. For example, a monthly purchase
            // at time T gives T + 30 days. A SKU not listed here leaves end_time unchanged,
            // although active is still set to "true".
            switch (subId) {
                case "fastvpn.3.99.week.0dayfree.0grace":
                    calendar.add(Calendar.DAY_OF_YEAR, 7);
                    mmkv.encode("end_time", calendar.getTimeInMillis());
                    break;
                case "fastvpn.4.99.month.3dayfree.0grace":
                    calendar.add(Calendar.DAY_OF_YEAR, 30);
                    mmkv.encode("end_time", calendar.getTimeInMillis());
                    break;
                case "fastvpn.29.99.year.3dayfree.0grace":
                    calendar.add(Calendar.DAY_OF_YEAR, 365);
                    mmkv.encode("end_time", calendar.getTimeInMillis());
                    break;
            }

        }
    }


    private void upDateSubStatus(Purchase purchase) {
        String subId = purchase.getSku();
        // Falls back to "0.0" when getSkuDetails has nothing for this SKU or reading the price
        // throws.
        String unitPrice = "0.0";
        SkuDetails skuDetails = getSkuDetails(subId);
        try {
            if (skuDetails != null) {
                unitPrice = skuDetails.getOriginalPrice();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.Companion.d("Billing", "OrderJson---" + purchase.getOriginalJson());
        String currency = "";
        boolean autoSubStatus = purchase.isAutoRenewing();
        long purchaseTime = purchase.getPurchaseTime();
        String deviceId = GetSomeUniqueKeys.getUniqueId(this);
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("deviceId", deviceId);
        paramsMap.put("appId", "10003");
        paramsMap.put("subscribeId", subId);
        paramsMap.put("unitPrice", unitPrice);
        paramsMap.put("currency", currency);
        paramsMap.put("autoSubStatus", autoSubStatus);
        paramsMap.put("subscribeTime", purchaseTime);
        // The body is built from a Map, so autoSubStatus and subscribeTime go out as JSON boolean
        // and number rather than strings.
        JSONObject jsonObject = new JSONObject(paramsMap);
        String urlData = AppAPI.API + SUBLINK;
        // Both listeners are empty, so a failed or rejected report is neither retried nor shown,
        // and the flow continues to recordSub either way.
        Response.Listener<JSONObject> responseListener = response -> {

        };
        Response.ErrorListener errorListener = error -> {
        };
        XJsonObjectRequest jsonObjectRequest = new XJsonObjectRequest(Request.Method.POST,
                urlData, jsonObject, responseListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return GetSomeUniqueKeys.getHead();
            }
        };
        // The request is only queued here and sent asynchronously, so onSubSuccess can finish the
        // activity before the server answers.
        SingleVolleyRequestQueue.getInstance(this).addToRequestQueue(jsonObjectRequest);

    }


    private void initClick() {
        ivClose.setOnClickListener(v -> finish());
        rlWeek.setOnClickListener(v -> {
            rlWeek.setBackgroundResource(R.drawable.bg_sub_selected);
            rlMonth.setBackgroundResource(R.drawable.bg_sub_unselected);
            rlYear.setBackgroundResource(R.drawable.bg_sub_unselected);
            setMargins(rlWeek, 0, 0, 0, 0);
            // The selected card gets a top margin of 0 and the other two get 3 dp, so the
            // selection sits slightly higher. Each plan listener sets all three cards, so no
            // earlier state carries over.
            setMargins(rlMonth, 0, DensityUtil.dip2px(SubActivity.this, 3), 0, 0);
            setMargins(rlYear, 0, DensityUtil.dip2px(SubActivity.this, 3), 0, 0);
            index = WEEK;
        });
        rlMonth.setOnClickListener(v -> {
            rlWeek.setBackgroundResource(R.drawable.bg_sub_unselected);
            rlMonth.setBackgroundResource(R.drawable.bg_sub_selected);
            rlYear.setBackgroundResource(R.drawable.bg_sub_unselected);
            setMargins(rlMonth, 0, 0, 0, 0);
            setMargins(rlWeek, 0, DensityUtil.dip2px(SubActivity.this, 3), 0, 0);
            setMargins(rlYear, 0, DensityUtil.dip2px(SubActivity.this, 3), 0, 0);
            index = MONTH;
        });
        rlYear.setOnClickListener(v -> {
            rlWeek.setBackgroundResource(R.drawable.bg_sub_unselected);
            rlMonth.setBackgroundResource(R.drawable.bg_sub_unselected);
            rlYear.setBackgroundResource(R.drawable.bg_sub_selected);
            setMargins(rlYear, 0, 0, 0, 0);
            setMargins(rlWeek, 0, DensityUtil.dip2px(SubActivity.this, 3), 0, 0);
            setMargins(rlMonth, 0, DensityUtil.dip2px(SubActivity.this, 3), 0, 0);
            index = YEAR;
        });
        tvRestore.setOnClickListener(view -> {
            AnyLayer.toast(SubActivity.this)
                    .duration(2500)
                    .marginBottom(300)
                    .message(R.string.string_main_restore_text)
                    .show();
            // The toast is shown before restore is called, regardless of what restore finds.
            restore();
        });
        tvTerms.setOnClickListener(view -> {
            // terms url
            String termsLink = "https://docs.vpnapp.example/doc/android/fastvpn/" +
                    LanguageUtils.getSetLocale(SubActivity.this).getLanguage().toLowerCase() +
                    "/TermsOfService.html";
            Intent it = new Intent(SubActivity.this, WebActivity.class);
            it.putExtra("intent_url", termsLink);
            startActivity(it);
        });
        tvPrivacy.setOnClickListener(view -> {
            // privacy url
            String privacyLink = "https://docs.vpnapp.example/doc/android/fastvpn/" +
                    LanguageUtils.getSetLocale(SubActivity.this).getLanguage().toLowerCase() +
                    "/PrivacyPolicy.html";
            Intent it = new Intent(SubActivity.this, WebActivity.class);
            it.putExtra("intent_url", privacyLink);
            startActivity(it);
        });
        btnSub.setOnClickListener(view -> {
            // Stops before any SKU is chosen when billing is not ready. It uses the application
            // context so the toast does not depend on this activity.
            if (!isReady()) {
                LogUtils.Companion.d("SUB", "In-app billing service is unavailable");
                Toast.makeText(App.applicationContext
                        , getString(R.string.string_sub_error_no_gp), Toast.LENGTH_LONG).show();
                return;
            }
            // Any index other than the three constants matches no case, so nothing is subscribed.
            switch (index) {
                case WEEK:
                    subscribe("fastvpn.3.99.week.0dayfree.0grace");
                    subSku = "fastvpn.3.99.week.0dayfree.0grace";
                    break;
                case MONTH:
                    subscribe("fastvpn.4.99.month.3dayfree.0grace");
                    subSku = "fastvpn.4.99.month.3dayfree.0grace";
                    break;
                case YEAR:
                    subscribe("fastvpn.29.99.year.3dayfree.0grace");
                    subSku = "fastvpn.29.99.year.3dayfree.0grace";
                    break;
            }
        });
    }


    /**
     * Does nothing when the view's layout params lack margins. When they have them, the params are
     * changed in place and requestLayout makes the change take effect.
     */
    public static void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }


    /**
     * Set to true in onStop so the scroll loop stops scheduling itself, and cleared in onRestart.
     */
    private boolean flag = false;

    @Override
    protected void onRestart() {
        flag = false;
        // Restarts the scroll loop after returning from the background, because onStop let the
        // previous chain end.
        handler.sendEmptyMessageDelayed(MOVE, 10);
        super.onRestart();
    }

    @Override
    protected void onStop() {
        flag = true;
        super.onStop();
    }

    private static final int MOVE = 26;
    // Keeps the tips list scrolling slowly until the activity is stopped
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == MOVE) {
                // Clearing pending MOVE messages first keeps only one scroll chain alive, even if
                // onRestart and the posted start both queue one.
                handler.removeMessages(MOVE);
                // Moves the list horizontally by its scrollX plus 3 pixels on each tick. At one
                // tick per 10 ms this gives the slow drift.
                reTips.scrollBy(reTips.getScrollX() + 3, reTips.getScrollY());
                // The next tick is queued only while flag is false, so the loop ends on its own
                // after onStop.
                if (!flag) {
                    handler.sendEmptyMessageDelayed(MOVE, 10);
                }

            }
        }
    };

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvLabel;
        private ImageView ivPhoto;
        private ConstraintLayout clBg;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            ivPhoto = itemView.findViewById(R.id.iv_icon);
            tvLabel = itemView.findViewById(R.id.tv_tips);
            clBg = itemView.findViewById(R.id.cl_bg);

        }
    }

    class MyAdapter extends RecyclerView.Adapter<MyViewHolder> {

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(SubActivity.this).inflate(
                    R.layout.sub_tips_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            // Wraps the position onto the seven tips: position 9 gives 9 % 7 = 2, the
            // virtual-locations entry. The content therefore repeats every seven items.
            int index = position % styleLabels.length;
            holder.tvLabel.setText(getString(styleLabels[index]));
            holder.ivPhoto.setImageResource(styleIcons[index]);
            holder.clBg.setBackgroundResource(styleBgs[index]);
        }

        // Large count so the tips appear to loop endlessly
        @Override
        public int getItemCount() {
            // At one item per row, 100000 rows cycle through the seven tips more than 14000 times
            // before the end is reached.
            return 100000;
        }
    }
}
