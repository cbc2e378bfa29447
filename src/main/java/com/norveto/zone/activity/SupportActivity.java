/*
 * Shows the support screen, built from two lists. The top list holds a row for the product picked
 * by the "productIndex" extra, followed by an app row. The bottom list holds a single contact row.
 * Tapping the first top row opens ProductInSupportActivity with the same index, and any other top
 * row shows a coming-soon toast. The contact row opens a dialog at the bottom of the screen, where
 * three entries each dial the number that follows the '+' in their own text.
 */
package com.norveto.zone.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norveto.zone.R;
import com.norveto.zone.utils.DensityUtil;
import com.norveto.zone.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户支持页面
 */
public class SupportActivity extends BaseActivity {
	private ImageView mIv_back;
	private ListView mListView_one;
	private ListView mListView_two;
	private Dialog mContactDialog;

	/**
	 * Read once in initData and passed on unchanged when the product page opens.
	 */
	private int productIndex; // 产品索引值

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_support);
		initView();
		initData();
		initListener();
	}

	private void initView() {
		mIv_back = (ImageView) findViewById(R.id.iv_support_back);
		mListView_one = (ListView) findViewById(R.id.support_listview1);
		mListView_two = (ListView) findViewById(R.id.support_listview2);
		mListView_one.setDivider(new ColorDrawable(Color
				.parseColor("#ADAAAD")));
		mListView_one.setDividerHeight(1);
		mListView_two.setDivider(new ColorDrawable(Color
				.parseColor("#ADAAAD")));
		mListView_two.setDividerHeight(1);
	}

	private void initData() {
		productIndex = getIntent().getIntExtra("productIndex", 0);

		List<String> list_one = new ArrayList<String>();
		// Indexes 0 to 3 each add one product row. Any other index adds none, so the app row
		// becomes position 0 and the click at position 0 opens the product page.
		if (productIndex == 0) {
			list_one.add(getResources().getString(R.string.CONDOR));
		} else if (productIndex == 1) {
			list_one.add(getResources().getString(R.string.SPARROW));
		} else if (productIndex == 2) {
			list_one.add(getResources().getString(R.string.support_gimbal));
		} else if (productIndex == 3) {
			list_one.add(getResources().getString(R.string.support_camera));
		}
		list_one.add(getResources().getString(R.string.support_app));
		mListView_one.setAdapter(new MyAdapter(list_one));

		final List<String> list_two = new ArrayList<String>();
		list_two.add(getResources().getString(R.string.support_contact));
		// Each row is a new TextView padded in dp through DensityUtil, so the spacing stays the
		// same across screen densities.
		mListView_two.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, list_two) {
			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				TextView textView_two = new TextView(SupportActivity.this);
				textView_two.setTextSize(16);
				textView_two.setPadding(
						DensityUtil.dp2px(SupportActivity.this, 15), DensityUtil.dp2px(SupportActivity.this, 10), 0,
						DensityUtil.dp2px(SupportActivity.this, 10));
				textView_two.setText(list_two.get(position));
				return textView_two;
			}
		});
	}

	private void initListener() {
		// The activity itself handles the back image, through the onClick override below.
		mIv_back.setOnClickListener(this);
		mListView_one.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The branch goes by position only, because MyAdapter returns no items or ids.
				if (position == 0) {
					Intent intent = new Intent(SupportActivity.this,
							ProductInSupportActivity.class);
					intent.putExtra("productIndex", productIndex);
					startActivity(intent);
				} else {
					ToastUtil.showInfo(R.string.coming_soon, true);
				}
			}
		});
		mListView_two.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (position == 0) {
					showContactDialog();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the back image is registered to this activity as its listener, so other ids are
		// ignored.
		if (v.getId() == R.id.iv_support_back) {
			finish();
		}
	}

	/**
	 * Inflates item_supportactivity for each row and fills its text from the list. getItem returns
	 * null and getItemId returns 0, and no shown code depends on them.
	 */
	private class MyAdapter extends BaseAdapter {

		private List<String> list_one;

		public MyAdapter(List<String> list_one) {
			this.list_one = list_one;
		}

		@Override
		public int getCount() {
			return list_one.size();
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			View supportView = View.inflate(SupportActivity.this,
					R.layout.item_supportactivity, null);
			TextView tv_support = (TextView) supportView
					.findViewById(R.id.tv_item_support);
			tv_support.setText(list_one.get(position));
			return supportView;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

	}

	/**
	 * Builds a new dialog each time and keeps it in mContactDialog, so the cancel row dismisses
	 * the dialog opened most recently.
	 */
	private void showContactDialog() {
		View inflate = View.inflate(this, R.layout.contactdialog_layout, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(inflate);
		mContactDialog = builder.create();
		Window window = mContactDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.DeleteDialogStyle);
		mContactDialog.show();

		// The views are looked up on the inflated layout, so this works whether it runs before or
		// after show().
		TextView tv_one = (TextView) inflate.findViewById(R.id.tv_contact_one);
		TextView tv_two = (TextView) inflate.findViewById(R.id.tv_contact_two);
		TextView tv_three = (TextView) inflate
				.findViewById(R.id.tv_contact_three);
		TextView tv_cancel = (TextView) inflate
				.findViewById(R.id.tv_cancelcontact);

		setContactDialogListener(tv_one, tv_two, tv_three, tv_cancel);
	}

	private void setContactDialogListener(final TextView tv_one, final TextView tv_two,
			final TextView tv_three, TextView tv_cancel) {
		tv_one.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				photoCall(tv_one);
			}
		});
		tv_two.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				photoCall(tv_two);
			}
		});
		tv_three.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				photoCall(tv_three);
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mContactDialog.dismiss();
			}
		});
	}

	// 取出文本中"+"之后的号码并拨打
	private void photoCall(TextView tv) {
		// The text must contain a '+', or split returns one element and index 1 throws. For
		// example, "Tel +123" splits into "Tel " and "123", which dials tel:123. With a second
		// '+', only the part between the two is used.
		String number = tv.getText().toString().split("\\+")[1];

		Intent intent = new Intent();
		// ACTION_CALL places the call directly instead of opening the dialer. The platform allows
		// this only when the app holds the call-phone permission.
		intent.setAction(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:" + number));
		startActivity(intent);
	}
}
