/*
 * Shows a list of contacts passed in through the launching intent and opens a detail screen for
 * the tapped entry. onCreate registers the activity with the application, reads the list, then
 * builds the views so the adapter receives that list. A tap is routed by the entry's getS value: 0
 * and 1 open CallForActivity with the bean itself, 2 copies fields into a Friend and opens
 * GroupFriendsDetailActivity, and any other value does nothing.
 */
package com.brivelor.ibb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.activity.shortCut.BaseActivity;
import com.brivelor.ibb.adapter.ContractAdapter;
import com.brivelor.ibb.bean.ContractBean;
import com.brivelor.ibb.bean.Friend;
import com.mivevel.ibb.R;

import java.util.ArrayList;

/**
 * 联系人
 *
 */
public class ContractActivity extends BaseActivity implements
		android.view.View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView contactList;
	private ContractAdapter adapter;
	/**
	 * Read from the "contracts" extra; the adapter and onItemClick both work from this same list,
	 * so a tapped row's position is an index into it.
	 */
	private ArrayList<ContractBean> contracts;

	//左边按钮
	private ImageView main_left_icon;
	//右边按钮
	private ImageView main_right_icon;
    //标题
    private TextView tx_TopBarTitle;
    //右边文字
	private TextView main_right_text;

	@Override
	public int getContentViewResourceID() {
		return R.layout.contact_list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		// Must run before initView, otherwise setList would receive null.
		getContactList();
		initView();
	}

	private void initView() {
		main_left_icon = (ImageView) findViewById(R.id.main_left_icon);
		main_left_icon.setImageDrawable(getResources().getDrawable(R.drawable.img_back_on));
		main_left_icon.setOnClickListener(this);
		main_right_icon = (ImageView) findViewById(R.id.main_right_icon);
		main_right_icon.setVisibility(View.GONE);
        tx_TopBarTitle = (TextView) findViewById(R.id.tx_TopBarTitle);
        tx_TopBarTitle.setText(getString(R.string.contacts));
		//右边文字
		main_right_text = (TextView) findViewById(R.id.main_right_text);
		//展示控件隐藏
		main_right_text.setVisibility(View.GONE);
		contactList = (ListView) findViewById(R.id.contactList);
		contactList.setOnItemClickListener(this);
		adapter = new ContractAdapter(this);
		// Cleared before setList so the adapter holds only this list.
		adapter.clearData();
		adapter.setList(contracts);
		contactList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void getContactList() {
		if(contracts==null){
			// Read only when not already set, as a parcelable list, matching ContractBean being
			// passed as a parcelable extra in onItemClick.
			contracts = getIntent().getParcelableArrayListExtra("contracts");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.main_left_icon:
				ContractActivity.this.finish();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Indexes the list directly by row position, which assumes the adapter shows the entries
		// in list order.
		ContractBean bean = contracts.get(position);
		if (bean!=null) {
			// s values 1 and 0 take the same path, handing the whole bean to CallForActivity under
			// "contractBean".
			if (1==bean.getS()) {
				Intent intent = new Intent(this, CallForActivity.class);
				intent.putExtra("contractBean", bean);
				startActivity(intent);
			} else if(bean.getS()==0) {
				Intent intent = new Intent(this, CallForActivity.class);
				intent.putExtra("contractBean", bean);
				startActivity(intent);
			} else if (2 == bean.getS()) {
				// The bean is mapped into a Friend: English name to at, nm to nm, contract photo
				// to ic, and oid to uid. It is then passed as a serializable "friend" extra.
				Friend user = new Friend();
                user.setAt(bean.getEnglishName());
                user.setNm(bean.getNm());
                user.setIc(bean.getContractPhoto());
                user.setUid(bean.getOid());


				Intent intent = new Intent(this, GroupFriendsDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("friend", user);
				intent.putExtras(bundle);
				startActivity(intent);

			}
		} else {
			// A null entry at the tapped position shows the request-failed toast instead of
			// opening anything.
			Toast.makeText(this, getString(R.string.request_fail), Toast.LENGTH_LONG).show();
		}

	}



}
