package com.torsadex.frame.blog.ui.home;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.torsadex.frame.R;
import com.torsadex.frame.blog.utils.CityAdapter;

import java.util.ArrayList;
import java.util.List;

import org.wang.frame.KJActivity;
import org.wang.frame.ui.BindView;

/**
 * Chooses a district (SearchShopActivity asks for it with GETCITYCODE).
 * Lists the districts of R.array.date; typing in filter_edit keeps those whose name holds the
 * text. A tap finishes with RESULT_OK and the district's code as the extra "code"; back finishes
 * with no result.
 */
public class CitiesActivity extends KJActivity {

	@BindView(id = R.id.titlebar_img_back, click = true)
	private ImageView titlebar_img_back;
	// 过滤输入
	@BindView(id = R.id.filter_edit)
	private EditText filter_edit;
	// 区县列表
	@BindView(id = R.id.country_lvcountry)
	private ListView country_lvcountry;

	// 全部区县
	private String[] downNames;
	// 当前显示的区县
	private List<String> shownNames = new ArrayList<String>();

	private ArrayAdapter<String> adapter;

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_cities);
	}

	@Override
	public void initData() {
		super.initData();
		downNames = getResources().getStringArray(R.array.date);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		filterNames("");
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, shownNames);
		country_lvcountry.setAdapter(adapter);
		country_lvcountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("code", CityAdapter.getDownCodeByName(CitiesActivity.this,
						shownNames.get(position)));
				setResult(RESULT_OK, data);
				finish();
			}
		});
		filter_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				filterNames(s.toString());
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Keeps in shownNames the districts whose name contains text; "" keeps all of them.
	 */
	private void filterNames(String text) {
		shownNames.clear();
		for (String name : downNames) {
			if (name.contains(text)) {
				shownNames.add(name);
			}
		}
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
			case R.id.titlebar_img_back:
				finish();
				break;
		}
	}
}
