/*
 * Shows one car series from the map in the "data" extra. It shows a picture fetched through
 * myImageSDCardCache by CarSeriesID, the series name, a struck-through min-max price and a count
 * from SaleParameter.getPerson drawn in two text sizes. The button forwards the same map to
 * BargainDetailRegActivity. With an empty map no view is filled and the button gets no listener.
 */
package com.my.wisdomcity.haoche;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.file.DisplayUtil;
import com.file.MyApplication;
import com.file.MyString;
import com.file.myImageSDCardCache;
import com.my.customView.CustomImageAndText;
import com.my.customView.CustomTitleBar;
import com.my.customView.SwipeBackActivity;
import com.my.parameter.SaleParameter;

import java.util.HashMap;

public class BargainDetailActivity extends SwipeBackActivity {
    private HashMap<String, String> map = null;
    private CustomTitleBar ctb = null;
    private CustomImageAndText leftCiat = null;

    private TextView tname = null;
    private TextView tprice = null;
    private TextView tperson = null;
    private ImageView ipic = null;
    private Button btn = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.sale_bargain_detail);

        map = (HashMap<String, String>) getIntent().getSerializableExtra("data");
        initTitleBar();
        init();

        MyApplication.getInstance().addActivity(this);
    }

    private void initTitleBar() {
        ctb = (CustomTitleBar) findViewById(R.id.sale_bargain_detail_titlebar);
        leftCiat = new CustomImageAndText(this, R.drawable.arrow_white_left, -1, R.drawable.textview_useby_button, "",
                this.getResources().getColorStateList(R.color.white),
                this.getResources().getDimension(R.dimen.text_title_size));
        ctb.leftAddView(leftCiat);
        leftCiat.setonClick(new com.my.customView.CustomImageAndText.ICallBack() {
            @Override
            public void onClick() {
                finish();
            }
        });
    }

    public void init() {
        tname = (TextView) findViewById(R.id.sale_bargain_detail_carname);
        tprice = (TextView) findViewById(R.id.sale_bargain_detail_price);
        tperson = (TextView) findViewById(R.id.sale_bargain_detail_person);
        ipic = (ImageView) findViewById(R.id.sale_bargain_detail_pic);
        btn = (Button) findViewById(R.id.sale_bargain_detail_btn);

        // With an empty map the views keep their layout defaults and btn stays without a click
        // listener.
        if (!map.isEmpty()) {
            if (map.get("CarSeriesID") != null && map.get("CarSeriesID").length() > 0) {
                // The image address is built from CarSeriesID plus ".jpg" and passed with ipic to
                // the cache's get.
                myImageSDCardCache.getMyImageSDCardCache().IMAGE_SD_CACHE
                        .get("http://img.carsite.example/car/" + map.get("CarSeriesID") + ".jpg", ipic);
            } else {
                // Clears the picture when there is no series ID.
                ipic.setImageBitmap(null);
            }

            if (map.get("SeriesName") != null && map.get("SeriesName").length() > 0) {
                tname.setText(map.get("SeriesName"));
            } else {
                tname.setText("");
            }

            // Both bounds must be present and non-empty; if either is missing the price text is
            // blanked and no strike-through is set.
            if (map.get("minPrice") != null && map.get("minPrice").length() > 0 && map.get("maxPrice") != null
                    && map.get("maxPrice").length() > 0) {
                tprice.setText(MyString.doubleDelzero(map.get("minPrice")) + "-"
                        + MyString.doubleDelzero(map.get("maxPrice")) + "万");
                // setFlags replaces all of the paint's flags, so only strike-through and
                // anti-alias stay on.
                tprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            } else {
                tprice.setText("");
            }

            // The count is turned into a string because its length sets the span ranges below.
            String num = String.valueOf(SaleParameter.getPerson(map.get("CarSeriesID"), map.get("cnt")));
            SpannableString personText = new SpannableString(Html
                    .fromHtml("<font color=\"#F74B4B\">" + num + "</font><font color=\"#808080\">人</font>"));
            // fromHtml drops the tags, leaving the digits followed by one unit character. For num
            // "128", characters 0-3 get 25sp and character 3 (the unit) gets 13sp, each size
            // converted to pixels.
            personText.setSpan(new AbsoluteSizeSpan(DisplayUtil.sp2px(this, 25f)), 0, num.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            personText.setSpan(new AbsoluteSizeSpan(DisplayUtil.sp2px(this, 13f)), num.length(), num.length() + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tperson.setText(personText);

            btn.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), BargainDetailRegActivity.class);
                    // The same map is passed on under the same "data" key.
                    intent.putExtra("data", map);
                    startActivity(intent);
                }
            });
        }
    }
}
