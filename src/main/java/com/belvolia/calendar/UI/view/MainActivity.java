package com.belvolia.calendar.UI.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belvolia.calendar.R;
import com.belvolia.calendar.base.BaseActivity;
import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

import java.util.Calendar;

/**
 * 首页：今天的黄历
 */
public class MainActivity extends BaseActivity {

    @BindView(R.id.tv_slogan_cn)
    TextView tvSloganCN;
    @BindView(R.id.tv_slogan_en)
    TextView tvSloganEN;
    @BindView(R.id.tv_anim_day)
    TextView tvAnimDay;
    @BindView(R.id.tv_avoid)
    TextView tvAvoid;
    @BindView(R.id.tv_suit)
    TextView tvSuit;
    @BindView(R.id.view_anim_breathe)
    View viewAnimBreathe;
    @BindView(R.id.tv_lunar)
    TextView tvLunar;
    @BindView(R.id.tv_detail)
    TextView tvDetail;
    @BindView(R.id.tv_type_des)
    TextView tvTypeDes;

    @Override
    public boolean isToolbarEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        showAlmanac(Solar.fromCalendar(Calendar.getInstance()));
        startBreathe();
    }

    private void showAlmanac(Solar solar) {
        Lunar lunar = solar.getLunar();
        tvAnimDay.setText(String.valueOf(solar.getDay()));
        tvDetail.setText(solar.getYear() + "年" + solar.getMonth() + "月" + solar.getDay() + "日 星期" + solar.getWeekInChinese());
        tvLunar.setText("农历" + lunar.getMonthInChinese() + "月" + lunar.getDayInChinese());
        tvTypeDes.setText(lunar.getYearInGanZhi() + "年 属" + lunar.getYearShengXiao());
        tvSuit.setText("宜：" + TextUtils.join(" ", lunar.getDayYi()));
        tvAvoid.setText("忌：" + TextUtils.join(" ", lunar.getDayJi()));
    }

    private void startBreathe() {
        AlphaAnimation breathe = new AlphaAnimation(1f, 0.4f);
        breathe.setDuration(1500);
        breathe.setRepeatMode(Animation.REVERSE);
        breathe.setRepeatCount(Animation.INFINITE);
        viewAnimBreathe.startAnimation(breathe);
    }

    @OnClick({R.id.menu_calendar, R.id.menu_setting})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menu_calendar:
                startActivity(new Intent(context, HistoryListActivity.class));
                break;
            case R.id.menu_setting:
                startActivity(new Intent(context, AboutActivity.class));
                break;
        }
    }
}
