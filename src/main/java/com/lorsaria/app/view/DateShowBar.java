/*
 * A compound bar with a minimum date, a maximum date and a search button, inflated from
 * view_taxis_date. All three views share one DateBarClickListener, and a DateSelectionListener is
 * created alongside it. Both listeners receive this bar, and the bar's package-private date, sort,
 * params and search fields are open to same-package classes. setTaxisChangeListener stores a
 * ValueCallback in taxisListener, which stays null until it is set.
 */
package com.lorsaria.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsaria.app.Singleton.UserSingleton;
import com.lorsaria.common.callback.ResultListener;
import com.lorsaria.common.callback.ValueCallback;
import com.lorsaria.mpos_individual.R;

import java.util.HashMap;
import java.util.Map;

public class DateShowBar extends LinearLayout {

	int dateMode;
	String minDate;
	String maxDate;
	TaxisDateDialog dateSelector;
	ValueCallback taxisListener = null;
	TextView minDateView;
	TextView maxDateView;
	String orderBy = "";
	String sortOrder = "";
	String sortKey = "date";
	private TextView searchButton;
	String searchText;

	private int currentMode = 0;

	UserSingleton userSingleton = UserSingleton.INSTANCE;

	/**
	 * Field initialisers run before the constructor body, so this listener is built before the
	 * layout is inflated and before the views it serves exist.
	 */
	private OnClickListener clickListener = new DateBarClickListener(this);

	Map params = new HashMap();
	ResultListener selectListener = new DateSelectionListener(this);

	public DateShowBar(Context context) {
		this(context, null);
	}

	public DateShowBar(final Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_taxis_date, this,
				true);
		initView(context, this);
	}

	private void initView(Context context, View view) {
		minDateView = (TextView) view.findViewById(R.id.min_date);
		maxDateView = (TextView) view.findViewById(R.id.max_date);
		searchButton = (Button) view.findViewById(R.id.date_search);
		minDateView.setText("-");
		maxDateView.setText("-");
		minDateView.setOnClickListener(clickListener);
		maxDateView.setOnClickListener(clickListener);
		searchButton.setOnClickListener(clickListener);
	}

	public void setTaxisChangeListener(ValueCallback c) {
		this.taxisListener = c;
	}
}
