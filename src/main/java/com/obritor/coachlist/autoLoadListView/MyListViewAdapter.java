/*
 * Binds a list of coaches to rows showing avatar, name, training-field district, prices, rating,
 * years of experience and passed-student count. The list is set by setData and extended by
 * updataValue, and getView reads it by position for every field. The district is not stored on the
 * coach: each bind starts a background lookup in getTransAddress whose result is cached on the
 * coach. The address tap handler later reads that cache to open a shared map dialog. Row views and
 * their holders are recycled, so every bind rewrites each field.
 */
package com.obritor.coachlist.autoLoadListView;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.obritor.R;
import com.obritor.coachlist.MapDialog;
import com.obritor.data.Coach;
import com.obritor.data.TrainingField;
import com.obritor.util.Util;
import com.obritor.widget.CircleImageView;
import com.obritor.widget.ScoreView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MyListViewAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied; updataValue adds into this same list.
	 */
	private List<Coach> mDatas;
	private MapDialog mMapDialog;
	private final Context mContext;
	private final LayoutInflater mLayoutInflater;

	public MyListViewAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
	}

	public void setData(List<Coach> datas) {
		mDatas = datas;
		this.notifyDataSetChanged();
	}

	/**
	 * Appends into the list given to setData, so setData must have been called first with a
	 * non-null list that supports addAll; the caller's list grows as well.
	 */
	public void updataValue(List<Coach> datas) {
		mDatas.addAll(datas);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDatas != null ? mDatas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.coach_list_item,
					parent, false);
			holder = new ViewHolder();
			holder.contentLayout = (LinearLayout) convertView
					.findViewById(R.id.id_list_item_content);
			holder.userIcon = (CircleImageView) convertView
					.findViewById(R.id.id_user_icon);
			holder.userName = (TextView) convertView
					.findViewById(R.id.id_user_name);
			holder.addressLayout = (LinearLayout) convertView
					.findViewById(R.id.id_address_layout);
			holder.userAddress = (TextView) convertView
					.findViewById(R.id.id_user_address);
			holder.userPrice = (TextView) convertView
					.findViewById(R.id.id_user_price);
			holder.actualPrice = (TextView) convertView
					.findViewById(R.id.id_user_actual_price);
			holder.userStarNum = (TextView) convertView
					.findViewById(R.id.id_user_star_num);
			holder.userTeachAge = (TextView) convertView
					.findViewById(R.id.id_user_teach_age);
			holder.userPassNum = (TextView) convertView
					.findViewById(R.id.id_user_pass_num);
			holder.userTeachType = (TextView) convertView
					.findViewById(R.id.id_user_teach_type);
			holder.userRating = (ScoreView) convertView
					.findViewById(R.id.id_coach_rating);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Log.v("lgx", "position == " + position);
		Log.v("lgx", "mDatas.size() == " + mDatas.size());
		Log.v("lgx", "mDatas.getFullName() == "
				+ mDatas.get(position).getFullName());
		LinearLayout.LayoutParams item_p = (LinearLayout.LayoutParams) holder.contentLayout
				.getLayoutParams();
		// The first row gets a 10dp top margin and the others 5dp, converted to pixels on each
		// bind.
		if (position == 0) {
			item_p.topMargin = Util.instence(mContext).dip2px(10.0F);
			holder.contentLayout.setLayoutParams(item_p);
		} else {
			item_p.topMargin = Util.instence(mContext).dip2px(5.0F);
			holder.contentLayout.setLayoutParams(item_p);
		}
		// The strike-through flag is set on the listed-price view's paint, so it stays on that
		// view when the row is recycled.
		holder.userPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		// 加载图片
		getUserIcon(mDatas.get(position).getAvatarURL(), holder);
		// 填充数据
		holder.userName.setText(mDatas.get(position).getFullName());
		// The position travels to addressClickListener as the layout's view id.
		holder.addressLayout.setId(position);
		holder.addressLayout.setOnClickListener(addressClickListener);
		// Runs one background query per bind. The first match is cached on the coach, where the
		// map popup reads it. The text is cleared first and written only while the row still shows
		// this coach; an empty result leaves it blank, and errors are only logged.
		holder.userAddress.setText("");
		holder.userAddress.setTag(mDatas.get(position));
		getTransAddress(mDatas.get(position), holder.userAddress);
		holder.userTeachType.setText(mDatas.get(position).getCourse());
		String pass = mContext.getResources()
				.getString(R.string.coach_teach_num_1)
				+ mDatas.get(position).getPassedStudentAmount()
				+ mContext.getResources().getString(R.string.coach_teach_num_2);
		// Bolds from index 4 up to 4 plus the amount's digit count; for example, 128 bolds indices
		// 4 to 6. This lines up with the number only when the coach_teach_num_1 text is four
		// characters long.
		holder.userPassNum.setText(getStringVlaue(pass, 4, String.valueOf(
				mDatas.get(position).getPassedStudentAmount()).length() + 4));

		if (!TextUtils.isEmpty(String.valueOf(mDatas.get(position).getPrice()))) {
			holder.userPrice.setText("￥" + mDatas.get(position).getPrice());
		}
		if (!TextUtils.isEmpty(String.valueOf(mDatas.get(position)
				.getActualPrice()))) {
			// The cast drops the fraction, so 299.9 shows as ￥299.
			holder.actualPrice.setText("￥"
					+ (int) mDatas.get(position).getActualPrice());
		}

		// Rounds to one decimal: 4.26 becomes 42.6, rounds to 43, and divides back to 4.3.
		float rating = Math.round(mDatas.get(position).getAverageRating() * 10) / (float) 10;
		holder.userRating.setScore(rating, false);
		holder.userStarNum.setText("" + rating);
		String age = mDatas.get(position).getExperienceYear()
				+ mContext.getResources().getString(R.string.coach_teach_age);
		// Bolds the leading years text; for example, "8" followed by the suffix bolds only the
		// first character.
		holder.userTeachAge.setText(getStringVlaue(age, 0, mDatas.get(position)
				.getExperienceYear().length()));
		return convertView;
	}

	/**
	 * Returns a new span over the whole value with bold applied to [start, end); end must not
	 * exceed the value's length, or setSpan throws.
	 */
	public SpannableString getStringVlaue(String value, int start, int end) {
		SpannableString span = new SpannableString(value);
		span.setSpan(new StyleSpan(Typeface.BOLD), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

	private void getTransAddress(final Coach coach, final TextView textView) {

		AVQuery<AVObject> query = new AVQuery<AVObject>("TrainingField");
		// Matches on objectId, so the first result is taken as the coach's field.
		query.whereEqualTo("objectId", coach.getTrainingFieldId());

		query.findInBackground(new FindCallback<AVObject>() {
			public void done(List<AVObject> avObjects, AVException e) {
				if (e == null) {
					Log.d("成功", "查询到" + avObjects.size() + " 条符合条件的数据");
					if (!avObjects.isEmpty()) {
						coach.setTrainingField(new TrainingField(avObjects.get(0)));
						if (textView.getTag() == coach) textView.setText(coach.getTrainingField().getDistrict());
					}

				} else {
					Log.d("失败", "查询错误: " + e.getMessage());
				}
			}
		});
	}

	View.OnClickListener addressClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Reads the training field cached by getTransAddress, so the map gets whatever that
			// query had stored at the moment of the tap.
			Coach coach = mDatas.get(id);
			TrainingField trainingField = coach.getTrainingField();
			// One map dialog is created lazily and reused, then refilled and repositioned from the
			// tapped view on each tap.
			if (mMapDialog == null) {
				mMapDialog = new MapDialog(mContext, R.style.map_dialog);
			}
			mMapDialog.initMap(trainingField);
			mMapDialog.setDialogPosition(v);
			mMapDialog.show();
		}
	};

	private void getUserIcon(String url, ViewHolder holder) {
		// Avatars are resized to a 60dp square, converted to pixels, before being loaded into the
		// circular view.
		int size = Util.instence(mContext).dip2px(60.0F);
		Picasso.with(mContext).load(url).resize(size, size)
				.into(holder.userIcon);

	}

	static class ViewHolder {
		LinearLayout contentLayout;
		CircleImageView userIcon;
		TextView userName;
		LinearLayout addressLayout;
		TextView userAddress;
		TextView userPrice;
		TextView actualPrice;
		TextView userStarNum;
		TextView userTeachAge;
		TextView userPassNum;
		TextView userTeachType;
		ScoreView userRating;
	}

}
