/*
 * Shows a list of cities in which any city also found in tags acts as a section header. Headers
 * are drawn as 32-pixel rows with a divider background and are disabled. All other cities get
 * 64-pixel rows with 24-size text and can be selected. Every row is a new TextView built in code,
 * and the view passed in is never reused.
 */
package com.dorranix.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorranix.android.ui.R;
import com.dorranix.background.entity.City;

import java.util.List;

public class CityListAdapter extends BaseAdapter {

    private Context context;

    private List<City> cityList, tags;

    /**
     * Both row builders use black text indented 36 pixels from the left and vertically centred.
     */
    public TextView getGenericView() {
        // Layout parameters for the ViewGroup
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 64);
        TextView textView = new TextView(context);
        textView.setLayoutParams(lp);
        textView.setTextSize(24);
        textView.setTextColor(Color.BLACK);
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        textView.setPadding(36, 0, 0, 0);
        return textView;
    }

    public TextView getTitleView() {
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 32);
        TextView textView = new TextView(context);
        textView.setLayoutParams(lp);
        textView.setTextColor(Color.BLACK);
        textView.setBackgroundResource(R.drawable.listview_line);
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        textView.setPadding(36, 0, 0, 0);
        return textView;
    }

    /**
     * @param cityList 要展示的城市列表
     */
    public CityListAdapter(Context context, List<City> tags, List<City> cityList) {
        super();
        this.context = context;
        this.cityList = cityList;
        this.tags = tags;
    }

    @Override
    public int getCount() {
        return cityList.size();
    }

    @Override
    public Object getItem(int index) {
        return cityList.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {
        City city = cityList.get(index);
        TextView textView;
        // tags.contains decides between header and city both here and in isEnabled, so the way a
        // row looks and whether it can be clicked always agree for each position.
        if (tags.contains(city)) {
            textView = getTitleView();
        } else {
            textView = getGenericView();
        }
        textView.setText(city.getNameCN());
        return textView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false keeps header rows from being clicked or selected.
        return tags.contains(cityList.get(position)) ? false : super.isEnabled(position);
    }
}
